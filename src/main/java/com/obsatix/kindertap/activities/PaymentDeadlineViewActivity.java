/*
 * Shows one payment deadline in full. onCreate either rebuilds the deadline from the saved-state
 * bundle or starts RequestGetPaymentDeadlineTask, which GETs the deadline by the id from the
 * intent. On success it turns the JSON reply into a map and hands a PaymentDeadlineInfo to
 * setData. setData stores it in mDeadlineInfo, fills the header views, shows or hides each section
 * and feeds three RecyclerView adapters: attachments, payment accounts and transactions. The row
 * holders read the activity's mDeadlineInfo and mClickedAttachments directly. onSaveInstanceState
 * stores both, so a recreated screen skips the request; a failed request shows a dialog that
 * closes the screen.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.PaymentDeadlineInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FileUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Inner adapter and holder classes are non-static, so they read the activity's fields and call its
 * getString and getResources; the request task also writes back into
 * mRequestGetPaymentDeadlineTask.
 */
public class PaymentDeadlineViewActivity extends AppCompatActivity
{
    /**
     * Intent key for the int deadline id; when the extra is absent onCreate passes -1, which is
     * substituted into the request URL as the id.
     */
    public final static String EXTRA_DEADLINE_ID = "EXTRA_DEADLINE_ID";

    // Data
    private ArrayList<String> mClickedAttachments;

    /**
     * Stays null until setData runs; onSaveInstanceState saves it only when set, and the payment
     * and transaction holders check it for null before use.
     */
    private PaymentDeadlineInfo mDeadlineInfo;

    // UI references
    private View mContentLayout;
    /**
     * Shown from onCreate until setData swaps it for mContentLayout; the request task also hides
     * it after finishing or being cancelled.
     */
    private View mLoadingLayout;
    private TextView mTitle;
    private TextView mTitleNoDeadlineDate;
    private TextView mDescription;
    private TextView mKid;
    private TextView mDetails;
    private TextView mPrice;
    private TextView mPaid;
    private View mAttachmentsLayout;
    private RecyclerView mAttachmentsRecyclerView;
    /**
     * Each of the three adapters is created on the first setData call whose data has items, then
     * reused with new lists on later calls.
     */
    private AttachmentAdapter mAttachmentAdapter;
    private View mAutoPaymentLayout;
    private TextView mAutoPaymentDescription;
    private View mPaymentInstructionsLayout;
    private TextView mPaymentInstructionsMultiple;
    private TextView mPaymentInstructionsNoDetails;
    private RecyclerView mPaymentInstructionsRecyclerView;
    private PaymentInstructionsAdapter mPaymentInstructionsAdapter;
    private View mTransactionsLayout;
    private RecyclerView mTransactionsRecyclerView;
    private TransactionsAdapter mTransactionsAdapter;

    // Tasks
    private RequestGetPaymentDeadlineTask mRequestGetPaymentDeadlineTask = null;

    /**
     * Order matters: views are looked up before anything touches them, and the RecyclerViews get
     * layout managers before setData may attach adapters on the restore path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_deadline_view);

        // Clear data payload info from last notification
        NotificationUtils.clearLastDataPayload();

        // Initialize UI references
        mContentLayout = findViewById(R.id.content_layout);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mTitle = (TextView) findViewById(R.id.title);
        mTitleNoDeadlineDate = (TextView) findViewById(R.id.title_no_date);
        mDescription = (TextView) findViewById(R.id.description);
        mKid = (TextView) findViewById(R.id.kid);
        mDetails = (TextView) findViewById(R.id.details);
        mPrice = (TextView) findViewById(R.id.price);
        mPaid = (TextView) findViewById(R.id.paid);
        mAttachmentsLayout = findViewById(R.id.attachments_layout);
        mAttachmentsRecyclerView = (RecyclerView) findViewById(R.id.attachments_recycler_view);
        mAutoPaymentLayout = findViewById(R.id.auto_payment_layout);
        mAutoPaymentDescription = (TextView) findViewById(R.id.auto_payment_description);
        mPaymentInstructionsLayout = findViewById(R.id.payment_instructions_layout);
        mPaymentInstructionsMultiple = (TextView) findViewById(R.id.payment_instructions_multiple);
        mPaymentInstructionsNoDetails = (TextView) findViewById(R.id.payment_instructions_no_details);
        mPaymentInstructionsRecyclerView = (RecyclerView) findViewById(R.id.payment_instructions_recycler_view);
        mTransactionsLayout = findViewById(R.id.transactions_layout);
        mTransactionsRecyclerView = (RecyclerView) findViewById(R.id.transactions_recycler_view);

        // Enable back action
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Update screen title
        setTitle(getString(R.string.translate_deadline_date));

        // Update loading layout
        mContentLayout.setVisibility(View.GONE);
        // Content stays hidden until setData fills it, so half-filled views are never shown while
        // the request runs.
        mLoadingLayout.setVisibility(View.VISIBLE);

        // Setup attachments recyclerview
        LinearLayoutManager attachmentsLinearLayoutManager = new LinearLayoutManager(this);
        mAttachmentsRecyclerView.setLayoutManager(attachmentsLinearLayoutManager);
        // Turns off nested scrolling for this list; the same is done for the two lists below.
        ViewCompat.setNestedScrollingEnabled(mAttachmentsRecyclerView, false);

        // Setup payment instructions recyclerview
        LinearLayoutManager paymentInstructionsLinearLayoutManager = new LinearLayoutManager(this);
        mPaymentInstructionsRecyclerView.setLayoutManager(paymentInstructionsLinearLayoutManager);
        ViewCompat.setNestedScrollingEnabled(mPaymentInstructionsRecyclerView, false);

        // Setup transactions recyclerview
        LinearLayoutManager transactionsLinearLayoutManager = new LinearLayoutManager(this);
        mTransactionsRecyclerView.setLayoutManager(transactionsLinearLayoutManager);
        ViewCompat.setNestedScrollingEnabled(mTransactionsRecyclerView, false);

        // Initialize data
        mClickedAttachments = new ArrayList<>();

        // Get data and load content
        if (savedInstanceState != null && savedInstanceState.containsKey("mDeadlineInfo")) {
            // Restore path runs only when the bundle holds "mDeadlineInfo", which
            // onSaveInstanceState writes only after data arrived. In that case
            // "mClickedAttachments" was written too, so the visited marks on attachments survive
            // recreation.
            mClickedAttachments = savedInstanceState.getStringArrayList("mClickedAttachments");

            // The bundle holds the plain map from getMapAllData, so it is cast back and wrapped in
            // a new PaymentDeadlineInfo. No network request is made on this path.
            setData(new PaymentDeadlineInfo((HashMap<String, Object>) savedInstanceState.getSerializable("mDeadlineInfo")));
        }
        else {
            // Execute get request
            mRequestGetPaymentDeadlineTask = new RequestGetPaymentDeadlineTask(this);
            // Without saved data the deadline is fetched; a missing extra gives id -1.
            mRequestGetPaymentDeadlineTask.execute(getIntent().getIntExtra(EXTRA_DEADLINE_ID, -1));
        }
    }

    /**
     * Runs on every return to the foreground, so a notification that arrives while this screen is
     * paused can still close it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Close view if going to a specific section because of a notification received
        if (NotificationUtils.needGoToSpecificSection()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) also interrupts the background thread; AsyncTask then calls onCancelled
        // instead of onPostExecute, so no view is touched after destruction.
        if (mRequestGetPaymentDeadlineTask != null) {
            mRequestGetPaymentDeadlineTask.cancel(true);
            mRequestGetPaymentDeadlineTask = null;
        }

        super.onDestroy();
    }

    /**
     * Fills the screen from one deadline, called from the restore path in onCreate or from
     * onPostExecute. It can run more than once, so every section sets its visibility in both
     * branches and existing adapters only receive new lists.
     */
    private void setData(PaymentDeadlineInfo deadlineInfo) {
        // Set class variable
        mDeadlineInfo = deadlineInfo;

        // Update title, date and description
        if (deadlineInfo.getDeadlineDate() != null) {
            mTitle.setText(deadlineInfo.printTitle());
            mTitle.setVisibility(View.VISIBLE);
            mTitleNoDeadlineDate.setVisibility(View.GONE);
        } else {
            mTitleNoDeadlineDate.setText(deadlineInfo.printTitle());
            mTitle.setVisibility(View.GONE);
            mTitleNoDeadlineDate.setVisibility(View.VISIBLE);
        }

        mDescription.setText(deadlineInfo.printDescription());
        // Visibility follows the printed text, so an empty description leaves no blank gap;
        // details below use the same rule.
        mDescription.setVisibility(mDescription.getText().length() > 0 ? View.VISIBLE : View.GONE);

        // Update kid
        mKid.setText(deadlineInfo.printKid());
        mKid.setVisibility(deadlineInfo.hasKid() ? View.VISIBLE : View.GONE);

        // Update details
        mDetails.setText(deadlineInfo.printDetails());
        mDetails.setVisibility(mDetails.getText().length() > 0 ? View.VISIBLE : View.GONE);

        // Update price and paid status
        mPrice.setText(deadlineInfo.printPrice());
        mPaid.setText(deadlineInfo.printPaidStatus());
        // The paid label needs both flags true; isPaid alone with getParentDeadlinePaymentStatus
        // false keeps it hidden.
        mPaid.setVisibility(deadlineInfo.getParentDeadlinePaymentStatus() && deadlineInfo.isPaid() ? View.VISIBLE : View.GONE);

        // Update attachments
        if (deadlineInfo.getAttachments().size() <= 0) {
            mAttachmentsLayout.setVisibility(View.GONE);
        } else {
            mAttachmentsLayout.setVisibility(View.VISIBLE);
            // The adapter is built only the first time; later calls replace its list, and
            // setAttachmentsData posts the redraw.
            if (mAttachmentAdapter == null) {
                mAttachmentAdapter = new AttachmentAdapter(this, deadlineInfo.getAttachments());

                mAttachmentsRecyclerView.setAdapter(mAttachmentAdapter);
            } else {
                mAttachmentAdapter.setAttachmentsData(deadlineInfo.getAttachments());
            }
        }

        // Update auto payment
        if (deadlineInfo.getAutoPayment()) {
            mAutoPaymentLayout.setVisibility(View.VISIBLE);
            // Puts the formatted deadline date into the "{{date}}" placeholder of the auto-payment
            // text.
            mAutoPaymentDescription.setText(App.getContext().getString(R.string.translate_auto_payment_description).replace("{{date}}", FormatUtils.printDate(deadlineInfo.getDeadlineDate())));
        } else {
            mAutoPaymentLayout.setVisibility(View.GONE);
        }

        // Update payment instructions
        if (deadlineInfo.getAmount() > 0) {
            mPaymentInstructionsLayout.setVisibility(View.VISIBLE);
            if (deadlineInfo.getPaymentAccounts().size() == 0) {
                mPaymentInstructionsMultiple.setVisibility(View.GONE);
                mPaymentInstructionsNoDetails.setVisibility(View.VISIBLE);
            } else {
                mPaymentInstructionsMultiple.setVisibility(deadlineInfo.getPaymentAccounts().size() > 1 ? View.VISIBLE : View.GONE);
                mPaymentInstructionsNoDetails.setVisibility(View.GONE);

                if (mPaymentInstructionsAdapter == null) {
                    mPaymentInstructionsAdapter = new PaymentInstructionsAdapter(this, deadlineInfo.getPaymentAccounts());

                    mPaymentInstructionsRecyclerView.setAdapter(mPaymentInstructionsAdapter);
                } else {
                    mPaymentInstructionsAdapter.setPaymentAccountsData(deadlineInfo.getPaymentAccounts());
                }
            }
        } else {
            mPaymentInstructionsLayout.setVisibility(View.GONE);
        }

        // Update transactions
        if (deadlineInfo.getTransactions().size() > 0) {
            mTransactionsLayout.setVisibility(View.VISIBLE);
            if (mTransactionsAdapter == null) {
                mTransactionsAdapter = new TransactionsAdapter(this, deadlineInfo.getTransactions());

                mTransactionsRecyclerView.setAdapter(mTransactionsAdapter);
            } else {
                mTransactionsAdapter.setTransactionsData(deadlineInfo.getTransactions());
            }
        }
        else {
            mTransactionsLayout.setVisibility(View.GONE);
        }

        // Update loading layout
        mContentLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * The deadline is saved as its plain map so it can go into the bundle as a Serializable. The
     * clicked-attachments list is written every time, even before data arrived.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save current state
        super.onSaveInstanceState(outState);
        if (mDeadlineInfo != null) {
            outState.putSerializable("mDeadlineInfo", mDeadlineInfo.getMapAllData());
        }

        outState.putStringArrayList("mClickedAttachments", mClickedAttachments);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finish Activity
        setResult(RESULT_CANCELED);
        finish();

        // Action successfully handled
        return true;
    }

    /**
     * Called when the request fails. The dialog is built non-cancelable, so pressing OK, which
     * finishes the activity, is the way out.
     */
    public void showErrorAndFinish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.msg_an_error_occurred));
        builder.setMessage(getString(R.string.msg_check_connection_and_try_again));

        builder.setPositiveButton(getString(R.string.action_ok),
            (dialog, which) -> finish());

        builder.setOnCancelListener(
            dialog -> finish()
        );

        builder.show();
    }

    /**
     * Rows are maps describing payment accounts. The list is held by reference, not copied.
     * setPaymentAccountsData and redraw cast context to Activity to post notifyDataSetChanged on
     * the UI thread, so context must be an Activity, as it is here.
     */
    public class PaymentInstructionsAdapter extends RecyclerView.Adapter<PaymentInstructionsViewHolder>
    {
        private Context context = null;
        private ArrayList<HashMap<String, Object>> paymentAccounts = null;

        public PaymentInstructionsAdapter(Context context, ArrayList<HashMap<String, Object>> paymentAccounts) {
            this.context = context;
            this.paymentAccounts = paymentAccounts;
        }

        public void setPaymentAccountsData(ArrayList<HashMap<String, Object>> paymentAccounts)
        {
            this.paymentAccounts = paymentAccounts;

            // Redraw cards on UI thread
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null when no list is set or position is past its end, instead of throwing.
         */
        public Object getItem(int position)
        {
            if ((paymentAccounts != null) && (paymentAccounts.size() > position))
            {
                return paymentAccounts.get(position);
            }
            else
            {
                return null;
            }
        }

        @Override
        public PaymentInstructionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            // attachToRoot is false because RecyclerView adds the row view itself; the parent is
            // passed only so the row's layout params are resolved.
            View view = layoutInflater.inflate(R.layout.activity_payment_deadline_account_row, parent, false);

            PaymentInstructionsViewHolder viewHolder = new PaymentInstructionsViewHolder(this.context, view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(PaymentInstructionsViewHolder holder, int position)
        {
            holder.bindPaymentAccount((HashMap<String, Object>) getItem(position), position);
        }

        @Override
        public int getItemCount()
        {
            if (paymentAccounts != null)
            {
                return paymentAccounts.size();
            }
            else
            {
                return 0;
            }
        }

        /**
         * Rebinds all rows with the current list, without replacing it.
         */
        public void redraw() {
            // Redraw cards on UI thread
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Binds one payment-account row: a name, optional details and a pay button whose visibility
     * depends on both the account and the loaded deadline.
     */
    public class PaymentInstructionsViewHolder extends RecyclerView.ViewHolder
    {
        private Context context;

        private final TextView mName;
        private final TextView mDetails;
        private final AppCompatButton mPayButton;

        private HashMap<String, Object> paymentAccount;

        private int position;

        public PaymentInstructionsViewHolder(Context context, View itemView)
        {
            super(itemView);

            this.context = context;

            mName = (TextView) itemView.findViewById(R.id.name);
            mDetails = (TextView) itemView.findViewById(R.id.details);
            mPayButton = (AppCompatButton) itemView.findViewById(R.id.pay_button);

            // The listener is set once per holder, not per bind, and does not read the bound
            // account. Every pay button opens the same dialog.
            mPayButton.setOnClickListener(v -> {
                // The dialog itself is made non-cancelable below, so one of its two buttons must
                // be used to close it.
                AlertDialog.Builder builder = AppUtils.createAlertDialog(context, getString(R.string.fee_execute_payment_instructions), null, -1);
                builder.setPositiveButton(App.getContext().getString(R.string.action_go_to_website),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the link_login string resource in the default browser;
                                // AlertDialog closes itself after any button click, so the empty
                                // Cancel handler is enough to dismiss.
                                AppUtils.openUrlInDefaultWebBrowser(getString(R.string.link_login));
                            }
                        });
                builder.setNegativeButton(App.getContext().getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();
            });
        }

        /**
         * position is stored alongside the account; neither field is read again inside this class.
         */
        public void bindPaymentAccount(HashMap<String, Object> paymentAccount, int position)
        {
            this.paymentAccount = paymentAccount;

            this.position = position;

            // Set name
            String accountName = (String) paymentAccount.get("name");
            String deadlineName = (String) paymentAccount.get("deadlineName");

            // A non-empty deadlineName wins over the account name: deadlineName "" and name
            // "School" gives "School"; deadlineName null falls back the same way.
            mName.setText((deadlineName != null) && !deadlineName.isEmpty() ? deadlineName : accountName);

            // Set details
            mDetails.setText((String) paymentAccount.get("deadlineDetails"));
            mDetails.setVisibility(mDetails.getText().length() > 0 ? View.VISIBLE : View.GONE);

            // Pay button shows only when a deadline is loaded, the account has a non-empty
            // ktPaymentMethodId, the amount is above zero and the deadline is not paid. setData
            // assigns mDeadlineInfo before attaching adapters, so rows see the current deadline.
            String ktPaymentMethodId = (String) paymentAccount.get("ktPaymentMethodId");
            if ((mDeadlineInfo != null) && (ktPaymentMethodId != null) && (mDeadlineInfo.getAmount() > 0) && !mDeadlineInfo.isPaid() && !ktPaymentMethodId.isEmpty()) {
                mPayButton.setVisibility(View.VISIBLE);
            }
            else {
                mPayButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same structure as the payment-instructions adapter, for the transaction list; each item is a
     * transaction map bound by TransactionsViewHolder.
     */
    public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsViewHolder>
    {
        private Context context = null;
        private ArrayList<HashMap<String, Object>> transactions = null;

        public TransactionsAdapter(Context context, ArrayList<HashMap<String, Object>> transactions) {
            this.context = context;
            this.transactions = transactions;
        }

        public void setTransactionsData(ArrayList<HashMap<String, Object>> transactions)
        {
            this.transactions = transactions;

            // Redraw cards on UI thread
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        public Object getItem(int position)
        {
            if ((transactions != null) && (transactions.size() > position))
            {
                return transactions.get(position);
            }
            else
            {
                return null;
            }
        }

        @Override
        public TransactionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            View view = layoutInflater.inflate(R.layout.activity_payment_deadline_transaction_row, parent, false);

            TransactionsViewHolder viewHolder = new TransactionsViewHolder(this.context, view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(TransactionsViewHolder holder, int position)
        {
            holder.bindTransaction((HashMap<String, Object>) getItem(position), position);
        }

        @Override
        public int getItemCount()
        {
            if (transactions != null)
            {
                return transactions.size();
            }
            else
            {
                return 0;
            }
        }

        public void redraw() {
            // Redraw cards on UI thread
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Binds one transaction row: date, account name, amount in the deadline's currency and a
     * status with an optional colored icon.
     */
    public class TransactionsViewHolder extends RecyclerView.ViewHolder
    {
        private Context context;

        private final TextView mDate;
        private final TextView mAccountName;
        private final TextView mPrice;
        private final TextView mStatus;

        private HashMap<String, Object> transaction;

        private int position;

        public TransactionsViewHolder(Context context, View itemView)
        {
            super(itemView);

            this.context = context;

            mDate = (TextView) itemView.findViewById(R.id.date_label);
            mAccountName = (TextView) itemView.findViewById(R.id.name_label);
            mPrice = (TextView) itemView.findViewById(R.id.price_label);
            mStatus = (TextView) itemView.findViewById(R.id.status_label);
        }

        /**
         * The "date" string is parsed by FormatUtils.getDateTimeFromString and then printed as
         * date and time.
         */
        public void bindTransaction(HashMap<String, Object> transaction, int position)
        {
            this.transaction = transaction;

            this.position = position;

            // Set date
            mDate.setText(FormatUtils.printDateTime(FormatUtils.getDateTimeFromString((String) transaction.get("date"))));

            // Set name
            String accountName = (String) transaction.get("paymentAccountName");
            String deadlineName = (String) transaction.get("paymentAccountDeadlineName");

            // Same name rule as the account rows, using the transaction's
            // paymentAccountDeadlineName and paymentAccountName keys.
            mAccountName.setText((deadlineName != null) && !deadlineName.isEmpty() ? deadlineName : accountName);

            // Set price
            mPrice.setText(printPrice());

            // Set status
            mStatus.setText(printStatus());
        }

        /**
         * Two switches work together. The first picks an icon and color for "completed", "pending"
         * and "error" only. The second picks the label for seven status values. So "failed" shows
         * a black label with no icon, "completed" an accent-colored label after a check icon, and
         * an unknown status an empty text.
         */
        private SpannableStringBuilder printStatus() {
            SpannableStringBuilder result = new SpannableStringBuilder();

            int iconDrawable = -1, iconColor = -1;
            String statusTxt = (String) transaction.get("status");
            // A switch on a null String throws NullPointerException, so a missing status is
            // switched on as "" and falls to default.
            switch (statusTxt != null ? statusTxt : "") {
                case "completed":
                    iconDrawable = R.drawable.ic_check_circle;
                    iconColor = R.color.colorAccent;
                    break;
                case "pending":
                    iconDrawable = R.drawable.ic_loop_circle;
                    iconColor = R.color.colorTextWarning;
                    break;
                case "error":
                    iconDrawable = R.drawable.ic_minus_circle;
                    iconColor = R.color.colorError;
                    break;
                default:
                    break;
            }

            // The icon is sized to the text. 15 sp goes through FormatUtils.convertSpToPixel and
            // is truncated to int; dividing by 1 keeps the width equal to the height. A result of
            // 30.0 gives bounds 0,0,30,30.
            if (iconDrawable != -1) {
                // Append icon
                float textSize = (int) FormatUtils.convertSpToPixel(App.getContext(), 15);
                Drawable drawable = AppUtils.getTintedDrawable(iconDrawable, iconColor);
                int drawableSize = (int) (textSize);
                int drawableWidth = (int) (textSize / 1.F);
                drawable.setBounds(0, 0, drawableWidth, drawableSize);

                // ImageSpan needs characters to replace, so the drawable's toString text is
                // appended as a placeholder. The span ends one before the end, leaving the
                // trailing space as a visible gap before the label.
                String tempText = drawable.toString() + " ";
                result.append(tempText);
                result.setSpan(new ImageSpan(drawable),
                        result.length() - tempText.length(),
                        result.length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Label color reuses the icon color when the first switch set one, otherwise
            // colorBlack; the span covers just the appended label.
            if (statusTxt != null) {
                String statusString = "";

                switch (statusTxt) {
                    case "pending":
                        statusString = App.getContext().getString(R.string.translate_payment_status_pending);
                        break;
                    case "failed":
                        statusString = App.getContext().getString(R.string.translate_payment_status_failed);
                        break;
                    case "pendingBB":
                        statusString = App.getContext().getString(R.string.translate_payment_status_pending_bb);
                        break;
                    case "notVerified":
                        statusString = App.getContext().getString(R.string.translate_payment_status_not_verified);
                        break;
                    case "completed":
                        statusString = App.getContext().getString(R.string.translate_payment_status_completed);
                        break;
                    case "error":
                        statusString = App.getContext().getString(R.string.translate_payment_status_error);
                        break;
                    case "aborted":
                        statusString = App.getContext().getString(R.string.translate_payment_status_aborted);
                        break;
                    default:
                        break;
                }

                if (statusString.length() > 0) {
                    result.append(statusString);
                    result.setSpan(new ForegroundColorSpan(ContextCompat.getColor(App.getContext(), iconColor != -1 ? iconColor : R.color.colorBlack)),
                            result.length() - statusString.length(),
                            result.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            return result;
        }

        /**
         * Only the currency "eur" is printed; the compare is case-sensitive, so "EUR", another
         * currency or an empty price gives "". If printPriceDouble returns "12.50", the
         * "{{value}}" placeholder of the EUR template becomes "12.50".
         */
        private String printPrice() {
            String price = FormatUtils.printPriceDouble(getAmount());
            String currency = mDeadlineInfo != null ? mDeadlineInfo.getCurrency() : null;

            if ((price.length() > 0) && (currency != null) && (currency.compareTo("eur") == 0))
            {
                return App.getContext().getString(R.string.translate_currency_eur_value).replace("{{value}}", price);
            }

            return "";
        }

        /**
         * Turns any Number under "amount" into a Double, so an Integer 5 becomes 5.0. A missing
         * key or a non-numeric value gives null; the specific Double, Float and Integer branches
         * give the same result the Number branch would.
         */
        private Double getAmount() {
            if (transaction.containsKey("amount")) {
                Object val = transaction.get("amount");
                if (val instanceof Double) {
                    return ((Double) val).doubleValue();
                }
                else if (val instanceof Float) {
                    return ((Float) val).doubleValue();
                }
                else if (val instanceof Integer) {
                    return ((Integer) val).doubleValue();
                }
                else if (val instanceof Number) {
                    return ((Number) val).doubleValue();
                }
            }

            return null;
        }
    }

    /**
     * Same structure as the other two adapters, for attachment maps; rows are bound by
     * AttachmentViewHolder and inflated from the parent_activity_calendar_event_attachment layout.
     */
    public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentViewHolder>
    {
        private Context context = null;
        private ArrayList<HashMap<String, Object>> attachments = null;

        public AttachmentAdapter(Context context, ArrayList<HashMap<String, Object>> attachments) {
            this.context = context;
            this.attachments = attachments;
        }

        public void setAttachmentsData(ArrayList<HashMap<String, Object>> attachments)
        {
            this.attachments = attachments;

            // Redraw cards on UI thread
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        public Object getItem(int position)
        {
            if ((attachments != null) && (attachments.size() > position))
            {
                return attachments.get(position);
            }
            else
            {
                return null;
            }
        }

        @Override
        public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            View view = layoutInflater.inflate(R.layout.parent_activity_calendar_event_attachment, parent, false);

            AttachmentViewHolder viewHolder = new AttachmentViewHolder(this.context, view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AttachmentViewHolder holder, int position)
        {
            holder.bindAttachment((HashMap<String, Object>) getItem(position), position);
        }

        @Override
        public int getItemCount()
        {
            if (attachments != null)
            {
                return attachments.size();
            }
            else
            {
                return 0;
            }
        }

        public void redraw() {
            // Redraw cards on UI thread
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Binds one attachment row: a thumbnail chosen by file extension and an underlined, clickable
     * name. Tapping it opens the remote file and records it in the activity's mClickedAttachments,
     * which drives the visited color and is saved across recreation.
     */
    public class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AppUtils.DelayCallback
    {
        private final Context context;

        private final ImageView mImage;
        private final TextView mName;

        private HashMap<String, Object> attachment;

        private int position;

        public AttachmentViewHolder(Context context, View itemView)
        {
            super(itemView);

            this.context = context;

            mImage = (ImageView) itemView.findViewById(R.id.image);
            mName = (TextView) itemView.findViewById(R.id.text);

            // Adds the underline flag to the existing paint flags instead of replacing them.
            mName.setPaintFlags(mName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mName.setOnClickListener(this);
        }

        /**
         * position is stored because getIdentifier builds the visited key from it.
         */
        public void bindAttachment(HashMap<String, Object> attachment, int position)
        {
            this.attachment = attachment;

            this.position = position;

            // Set image
            mImage.setImageResource(FileUtils.getFileThumbnailDrawable((String) attachment.get("ext")));

            // Set name
            mName.setText(printName());

            // Set name color
            if (mClickedAttachments.contains(getIdentifier())) {
                mName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextDescription, null));
            }
            else {
                mName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
            }
        }

        /**
         * Falls back to the translated generic word for attachment when the name is null or empty.
         */
        public String printName() {
            String result = (String) attachment.get("name");

            if ((result == null) || result.isEmpty()) {
                result = App.getContext().getString(R.string.translate_attachment);
            }

            return result;
        }

        /**
         * The visited key is the MD5 of position followed by name: position 0 and "menu.pdf" hash
         * "0menu.pdf". Two attachments with the same name at different positions get different
         * keys.
         */
        private String getIdentifier() {
            return FormatUtils.md5(position + printName());
        }

        /**
         * A first tap adds the key and sets the visited color. A later tap sets the unvisited
         * color and schedules afterDelay after 300 ms to restore the visited color, which makes
         * the name flash. Both paths then open the file from the "file" and "ext" entries.
         */
        @Override
        public void onClick(View view) {
            if (mClickedAttachments.contains(getIdentifier())) {
                mName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
                // This holder is passed as the DelayCallback, so afterDelay is the method that
                // runs when the delay ends.
                AppUtils.delay(300, this);
            }
            else {
                mClickedAttachments.add(getIdentifier());
                mName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextDescription, null));
            }

            FileUtils.openRemoteDocument((String) attachment.get("file"), (String) attachment.get("ext"), "");
        }

        @Override
        public void afterDelay()
        {
            mName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextDescription, null));
        }
    }

    /**
     * Fetches one deadline off the UI thread. doInBackground only makes the request and keeps its
     * result in tConnResult; onPostExecute and onCancelled run on the UI thread and touch the
     * activity's views.
     */
    private class RequestGetPaymentDeadlineTask extends AsyncTask<Integer, Void, Boolean>
    {
        private RequestResult tConnResult;
        private final Context tContext;

        RequestGetPaymentDeadlineTask(Context context)
        {
            tContext = context;
        }

        @Override
        protected void onPreExecute()
        {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Integer... params)
        {
            // Builds the path from a string resource by substituting the current customer code for
            // "$CUSTOMER", "android-parent" for "(device)" and the deadline id for "(id)". With
            // the extra missing, the id is -1.
            String urlPath = App.getContext().getString(R.string.request_path_paymentsDeadlines_id).replace("$CUSTOMER", ParentAppUtils.getCurrentCustomerCode()).replace("(device)", "android-parent").replace("(id)", String.valueOf(params[0]));
            String strUrl = RequestUtils.REQUEST_URL_API_BASE + urlPath;

            // GET with a form content type and a null body.
            tConnResult = RequestUtils.makeRequest(tContext, "GET", strUrl, "application/x-www-form-urlencoded", null);

            // Success requires HTTP 200 and a parsed JSON object; the analytics event is sent only
            // then, from the background thread.
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null)
            {
                GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.PAYMENT_DEADLINE, GoogleAnalyticsUtils.Action.GET);

                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            // Clearing the reference first means onDestroy will not try to cancel a task that has
            // already finished.
            mRequestGetPaymentDeadlineTask = null;

            if (success)
            {
                // On a JSONException the stack trace is printed and setData is never reached.
                try {
                    // Get deadline info and update UI
                    setData(new PaymentDeadlineInfo(JsonUtils.jsonToHashMap(tConnResult.responseJSONObject)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                // Show popup and finish
                showErrorAndFinish();
            }

            // Hides the loading view on every outcome; on success setData has already done so.
            mLoadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled()
        {
            // Runs instead of onPostExecute after cancel, so the reference is cleared here too.
            mRequestGetPaymentDeadlineTask = null;

            mLoadingLayout.setVisibility(View.GONE);
        }
    }
}
