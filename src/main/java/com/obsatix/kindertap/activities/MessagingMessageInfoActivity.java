/*
 * Shows which adults have read a given message and which have only had it delivered, as two
 * sections each with an icon header and a row list. A fresh start launches an AsyncTask that
 * fetches the message's notifications; its onPostExecute parses the message, group and adults,
 * splits the adults into a read list and a delivered list, and calls refreshData, which hands each
 * list to its own ListAdapter. The lists, the truncation flags and whether a request was running
 * are saved to the bundle, so a recreation can rebuild the screen without refetching. Each section
 * shows at most eight rows until its show-other row is tapped. The adapters read the activity's
 * truncation flags and show-other views from getItemCount, so those views must be looked up before
 * any list is bound.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.MessagingGroupInfo;
import com.obsatix.kindertap.components.MessagingMessageInfo;
import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements OnClickListener so both show-other rows send their taps to onClick, which tells them
 * apart by comparing the clicked view's identity.
 */
public class MessagingMessageInfoActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";
    public static final String TAG = "MessagingMessageInfoActivity";

    /**
     * Row limit per section while it is truncated; with 11 rows, 8 are shown and the show-other
     * row offers the remaining 3.
     */
    private static final int MAX_ROWS_BEFORE_TRUNCATING = 8;

    private String mMessageId;
    private MessagingMessageInfo mMessageInfo;
    private MessagingGroupInfo mGroupInfo;

    private View mReadLayout, mReadHeaderLayout, mReadShowOtherLayout;
    private View mDeliveredLayout, mDeliveredHeaderLayout, mDeliveredShowOtherLayout;
    /**
     * Both lists start empty and are replaced wholesale, by onPostExecute or by the bundle
     * restore; refreshData and the adapters also accept null here.
     */
    private ArrayList<SelectionRowInfo> mReadList = new ArrayList<>();
    private ArrayList<SelectionRowInfo> mDeliveredList = new ArrayList<>();
    /**
     * Both flags start true, so every section begins truncated; only onClick sets one to false,
     * and apart from a bundle restore nothing sets it back.
     */
    private boolean mReadTruncated = true;
    private boolean mDeliveredTruncated = true;

    private View mLoadingLayout;
    private RecyclerView mReadRecyclerView;
    private RecyclerView mDeliveredRecyclerView;
    private ListAdapter mReadAdapter;
    private ListAdapter mDeliveredAdapter;

    /**
     * Non-null only while a fetch is in flight; onPostExecute and onCancelled clear it, and
     * onSaveInstanceState uses its nullness to record whether a request was running.
     */
    private RequestMessageNotificationsTask mRequestMessageNotificationsTask = null;

    //-------------------------------------------------------------------------------------------
    // Activity lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging_message_info);

        mReadLayout = findViewById(R.id.read_layout);
        mReadHeaderLayout = findViewById(R.id.read_header_layout);
        mReadShowOtherLayout = findViewById(R.id.read_show_other_layout);

        mDeliveredLayout = findViewById(R.id.delivered_layout);
        mDeliveredHeaderLayout = findViewById(R.id.delivered_header_layout);
        mDeliveredShowOtherLayout = findViewById(R.id.delivered_show_other_layout);

        mLoadingLayout = findViewById(R.id.loading_layout);

        mReadRecyclerView = findViewById(R.id.read_recycler_view);
        // Each RecyclerView gets its own LayoutManager, because one manager instance cannot be
        // attached to two RecyclerViews.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(MessagingMessageInfoActivity.this);
        mReadRecyclerView.setLayoutManager(mLayoutManager);
        // Turns off nested scrolling so the list does not take scroll gestures itself and scrolls
        // along with its parent.
        ViewCompat.setNestedScrollingEnabled(mReadRecyclerView,false);
        mReadAdapter = new ListAdapter(MessagingMessageInfoActivity.this);
        mReadRecyclerView.setAdapter(mReadAdapter);

        mDeliveredRecyclerView = findViewById(R.id.delivered_recycler_view);
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(MessagingMessageInfoActivity.this);
        mDeliveredRecyclerView.setLayoutManager(mLayoutManager2);
        ViewCompat.setNestedScrollingEnabled(mDeliveredRecyclerView,false);
        mDeliveredAdapter = new ListAdapter(MessagingMessageInfoActivity.this);
        mDeliveredRecyclerView.setAdapter(mDeliveredAdapter);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The icon is sized from 18sp rather than fixed pixels, so it scales with the user's font
        // size setting.
        int sizePx = (int) FormatUtils.convertSpToPixel(App.getContext(),18);
        // The same icon is used for both headers: tinted green for read and gray for delivered.
        Drawable drawable = AppUtils.getTintedDrawable(R.drawable.ic_read,R.color.colorGreen);
        drawable.setBounds(0, 0, sizePx, sizePx);
        // The drawable's toString is appended only as filler text; the ImageSpan set next covers
        // exactly those characters, so the icon is drawn in their place.
        String icon = drawable.toString();
        sb.append(icon);
        // The span covers from the filler's start to the current end, which is just the filler;
        // EXCLUSIVE_EXCLUSIVE keeps the spaces and title appended afterwards outside the image.
        sb.setSpan(new ImageSpan(drawable), sb.length() - icon.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sb.append("  ");
        sb.append(getString(R.string.messaging_notifications_read_title));

        SpannableStringBuilder sb2 = new SpannableStringBuilder();
        Drawable drawable2 = AppUtils.getTintedDrawable(R.drawable.ic_read,R.color.colorGray);
        drawable2.setBounds(0, 0, sizePx, sizePx);
        String icon2 = drawable2.toString();
        sb2.append(icon2);
        sb2.setSpan(new ImageSpan(drawable2), sb2.length() - icon2.length(), sb2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sb2.append("  ");
        sb2.append(getString(R.string.messaging_notifications_delivered_title));

        ((TextView)mReadHeaderLayout.findViewById(R.id.section_title)).setText(sb);
        ((TextView)mReadHeaderLayout.findViewById(R.id.section_title)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorDarkGray, null));
        ((TextView)mDeliveredHeaderLayout.findViewById(R.id.section_title)).setText(sb2);
        ((TextView)mDeliveredHeaderLayout.findViewById(R.id.section_title)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorDarkGray, null));

        // The show-other row sits below the list, so it keeps its top separator and hides its
        // bottom one.
        mReadShowOtherLayout.findViewById(R.id.top_separator).setVisibility(View.VISIBLE);
        mReadShowOtherLayout.findViewById(R.id.bottom_separator).setVisibility(View.GONE);
        mReadShowOtherLayout.setOnClickListener(this);

        mDeliveredShowOtherLayout.findViewById(R.id.top_separator).setVisibility(View.VISIBLE);
        mDeliveredShowOtherLayout.findViewById(R.id.bottom_separator).setVisibility(View.GONE);
        mDeliveredShowOtherLayout.setOnClickListener(this);

        // Both sections stay hidden and the loading view stays shown until refreshData decides,
        // from the list sizes, which sections to show.
        mReadLayout.setVisibility(View.GONE);
        mDeliveredLayout.setVisibility(View.GONE);

        mLoadingLayout.setVisibility(View.VISIBLE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read from the intent first, so the fetch started below has an id; the restore branch may
        // overwrite it.
        mMessageId = getIntent().getStringExtra(EXTRA_MESSAGE_ID);

        // A fresh start, or a recreation while the request was still running, fetches from the
        // server. Otherwise, on recreation, everything is restored from the bundle and no request
        // is made, and mMessageId is taken from the saved state rather than the intent.
        if (savedInstanceState == null || savedInstanceState.getBoolean("mRequestRunning")) {
            mRequestMessageNotificationsTask = new RequestMessageNotificationsTask(this);
            mRequestMessageNotificationsTask.execute();
        } else {
            mMessageId = savedInstanceState.getString("mMessageId");
            mMessageInfo = (MessagingMessageInfo) savedInstanceState.getSerializable("mMessageInfo");
            mGroupInfo = (MessagingGroupInfo) savedInstanceState.getSerializable("mGroupInfo");
            mReadList = savedInstanceState.getParcelableArrayList("mReadList");
            mDeliveredList = savedInstanceState.getParcelableArrayList("mDeliveredList");
            mReadTruncated = savedInstanceState.getBoolean("mReadTruncated");
            mDeliveredTruncated = savedInstanceState.getBoolean("mDeliveredTruncated");
            refreshData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // The keys match those read back in onCreate; if mRequestRunning is stored as true, the
        // recreated activity refetches instead of restoring lists that may still be empty.
        super.onSaveInstanceState(bundle);
        bundle.putString("mMessageId", mMessageId);
        bundle.putSerializable("mMessageInfo", mMessageInfo);
        bundle.putSerializable("mGroupInfo", mGroupInfo);
        bundle.putParcelableArrayList("mReadList", mReadList);
        bundle.putParcelableArrayList("mDeliveredList", mDeliveredList);
        bundle.putBoolean("mReadTruncated", mReadTruncated);
        bundle.putBoolean("mDeliveredTruncated", mDeliveredTruncated);
        bundle.putBoolean("mRequestRunning", mRequestMessageNotificationsTask != null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes this screen whenever NotificationUtils reports that a specific section must be
        // opened, including when the user comes back to it.
        if (NotificationUtils.needGoToSpecificSection()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mRequestMessageNotificationsTask != null) {
            // cancel(true) may interrupt the background thread; a cancelled AsyncTask runs
            // onCancelled instead of onPostExecute, so its result is not applied to the destroyed
            // activity.
            mRequestMessageNotificationsTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back and the up arrow behave the same: both just finish.
        onSupportNavigateUp();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        // Clearing a flag and calling refreshData rebinds the lists, so getItemCount returns the
        // full size and hides that section's show-other row.
        if(view == mReadShowOtherLayout) {
            mReadTruncated = false;
            refreshData();
        }
        if(view == mDeliveredShowOtherLayout) {
            mDeliveredTruncated = false;
            refreshData();
        }
    }

    //-------------------------------------------------------------------------------------------
    // General

    private void refreshData() {
        // A section is shown only when its list is non-null and non-empty; the flags passed to
        // each adapter decide which truncation flag it uses and which date key its rows read.
        mReadLayout.setVisibility(mReadList != null && mReadList.size() > 0 ? View.VISIBLE : View.GONE);
        mReadAdapter.setSelectionRowInfoList(mReadList,true, false);
        mDeliveredLayout.setVisibility(mDeliveredList != null && mDeliveredList.size() > 0 ? View.VISIBLE : View.GONE);
        mDeliveredAdapter.setSelectionRowInfoList(mDeliveredList, false, true);
        // The loading view is hidden last, once both sections have been set up.
        mLoadingLayout.setVisibility(View.GONE);
    }



    //-------------------------------------------------------------------------------------------
    // List builder class

    private class ListAdapter extends RecyclerView.Adapter<ListViewHolder> {
        /**
         * A single adapter class serves both sections; the isRead and isDelivered flags from the
         * last setSelectionRowInfoList call decide which section it acts for.
         */
        private final Context mContext;
        private List<SelectionRowInfo> mSelectionRowInfoList;
        private boolean mIsRead;
        private boolean mIsDelivered;

        public ListAdapter(Context context) {
            super();
            mContext = context;
            mSelectionRowInfoList = new ArrayList<>();
        }

        public void setSelectionRowInfoList(List<SelectionRowInfo> selectionRowInfoList, boolean isRead, boolean isDelivered) {
            mIsRead = isRead;
            mIsDelivered = isDelivered;
            if (selectionRowInfoList != null) {
                // Sorts the caller's list in place using SelectionRowInfo's natural order, so the
                // activity's own list also ends up sorted; the adapter then keeps a separate copy.
                Collections.sort(selectionRowInfoList);
            }
            this.mSelectionRowInfoList = new ArrayList<>();
            if (selectionRowInfoList != null && selectionRowInfoList.size() > 0) {
                this.mSelectionRowInfoList.addAll(selectionRowInfoList);
            }
            ((Activity)mContext).runOnUiThread(this::notifyDataSetChanged);
        }

        /**
         * Refreshes the views without changing the data, through the same runOnUiThread path as
         * setSelectionRowInfoList.
         */
        public void redraw() {
            ((Activity)mContext).runOnUiThread(this::notifyDataSetChanged);
        }

        public Object getItem(int position) {
            // Returns null for any position past the end; bindRow then draws a placeholder row.
            if (mSelectionRowInfoList != null && mSelectionRowInfoList.size() > position) {
                return mSelectionRowInfoList.get(position);
            }
            return null;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_messaging_message_info_row, parent, false);
            return new ListViewHolder(mContext, v);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder viewHolder, int position) {
            SelectionRowInfo info = (SelectionRowInfo) getItem(position);
            viewHolder.bindRow(info, mIsRead, mIsDelivered);
        }

        @Override
        public int getItemCount() {
            // Besides counting, this shows or hides the section's show-other row and sets its
            // label, since RecyclerView calls it during layout after each notifyDataSetChanged.
            if (mSelectionRowInfoList == null) {
                return 0;
            }
            if (mIsRead) {
                // With 12 read rows while truncated, the label's {{value}} becomes 12 - 8 = 4 and
                // 8 is returned; with exactly 8 rows the show-other row stays hidden.
                if (mReadTruncated && mSelectionRowInfoList.size() > MAX_ROWS_BEFORE_TRUNCATING) {
                    mReadShowOtherLayout.setVisibility(View.VISIBLE);
                    ((TextView)mReadShowOtherLayout.findViewById(R.id.action_title)).setText(App.getContext().getString(R.string.messaging_edit_show_other).replace("{{value}}",String.valueOf(mSelectionRowInfoList.size() - MAX_ROWS_BEFORE_TRUNCATING)));
                    return MAX_ROWS_BEFORE_TRUNCATING;
                } else {
                    mReadShowOtherLayout.setVisibility(View.GONE);
                    return mSelectionRowInfoList.size();
                }
            } else if (mIsDelivered) {
                // The same rule as the read branch, but driven by mDeliveredTruncated and the
                // delivered show-other row.
                if (mDeliveredTruncated && mSelectionRowInfoList.size() > MAX_ROWS_BEFORE_TRUNCATING) {
                    mDeliveredShowOtherLayout.setVisibility(View.VISIBLE);
                    ((TextView)mDeliveredShowOtherLayout.findViewById(R.id.action_title)).setText(App.getContext().getString(R.string.messaging_edit_show_other).replace("{{value}}",String.valueOf(mSelectionRowInfoList.size() - MAX_ROWS_BEFORE_TRUNCATING)));
                    return MAX_ROWS_BEFORE_TRUNCATING;
                } else {
                    mDeliveredShowOtherLayout.setVisibility(View.GONE);
                    return mSelectionRowInfoList.size();
                }
            } else {
                // Neither flag is set before the first setSelectionRowInfoList call; the list is
                // empty then, so this returns 0 and leaves the show-other rows alone.
                return mSelectionRowInfoList.size();
            }
        }
    }

    /**
     * Static, so it holds no reference to the activity beyond the context it is given.
     */
    private static class ListViewHolder extends RecyclerView.ViewHolder {
        private final Context mContext;
        private final ImageView mImage;
        private final ImageView mImageBadgeSmall;
        private final ImageView mImageBadgeBig;
        private final TextView mTitle;
        private final TextView mDescription;
        private final TextView mNotificationDate;
        private final View mTopSeparator;

        public ListViewHolder(Context context, @NonNull View itemView) {
            super(itemView);
            mContext = context;
            mImage = itemView.findViewById(R.id.identity_image);
            mImageBadgeSmall = itemView.findViewById(R.id.identity_image_badge);
            mImageBadgeBig = itemView.findViewById(R.id.identity_image_badge_big);
            mTitle = itemView.findViewById(R.id.identity_title);
            mDescription = itemView.findViewById(R.id.identity_description);
            mNotificationDate = itemView.findViewById(R.id.notification_date);
            mTopSeparator = itemView.findViewById(R.id.top_separator);
        }

        public void bindRow(SelectionRowInfo info, boolean isRead, boolean isDelivered) {
            // Both badges are hidden on every bind, because holders are recycled between rows.
            mImageBadgeSmall.setVisibility(View.GONE);
            mImageBadgeBig.setVisibility(View.GONE);

            // The top separator is shown only on rows after the first, so the list does not start
            // with a line.
            mTopSeparator.setVisibility(getLayoutPosition() != 0 ? View.VISIBLE : View.GONE);

            if (info == null) {
                MediaUtils.loadMediaCircle(mContext, mImage, MediaUtils.getMediaSizeSmallSquare(),null,R.drawable.ic_placeholder_base);
                mTitle.setText("");
                mDescription.setText("");
            } else {
                // The photo can be hidden per row, but the image load below still runs either way.
                mImage.setVisibility(info.photoVisibility == SelectionRowInfo.PhotoVisibility.GONE ? View.GONE : View.VISIBLE);
                MediaUtils.loadMediaCircle(mContext, mImage, MediaUtils.getMediaSizeSmallSquare(),info.photo, info.placeholderResourceId);
                mTitle.setText(info.title);
                mDescription.setText(info.description);
                mDescription.setVisibility(info.descriptionVisibility == SelectionRowInfo.DescriptionVisibility.GONE ? View.GONE : View.VISIBLE);
                // The section decides the date shown: readDate for the read list and deliveredDate
                // for the delivered list.
                String key = null;
                if (isRead) {
                    key = "readDate";
                } else if (isDelivered) {
                    key = "deliveredDate";
                }
                String value = null;
                // A missing key or a value that is not a String leaves value null; whenever no
                // Date comes out of the parse, the date view is hidden.
                if (key != null && info.mapRow != null && info.mapRow.containsKey(key) && info.mapRow.get(key) instanceof String) {
                    value = (String) info.mapRow.get(key);
                }
                Date notificationDate = FormatUtils.getDateTimeFromString_dbFormat(value);
                if (notificationDate != null) {
                    // The date goes on two lines: the friendly date, then the time.
                    String dateString = FormatUtils.printDateFriendly(notificationDate) + "\n" + FormatUtils.printTime(notificationDate);
                    mNotificationDate.setText(dateString);
                    mNotificationDate.setVisibility(View.VISIBLE);
                } else {
                    mNotificationDate.setVisibility(View.GONE);
                }
            }
        }
    }

    //-------------------------------------------------------------------------------------------
    // Tasks

    private class RequestMessageNotificationsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The activity itself, used for the request and as the owner of the error dialog.
         */
        private final Context tContext;
        private RequestResult tConnResult;

        RequestMessageNotificationsTask(Context context) {
            tContext = context;
        }

        @Override
        protected void onPreExecute() {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Fills the resource path template by replacing $CUSTOMER, (id) and (device); only the
            // device value differs, chosen by whether the app is in PARENT state.
            String url = RequestUtils.REQUEST_URL_API_BASE + ((App.getAppState() == App.AppState.PARENT) ?
                    App.getContext().getString(R.string.request_path_messaging_messages_notifications).replace("$CUSTOMER",App.getCurrentCustomerCode()).replace("(id)",mMessageId).replace("(device)","android-parent") :
                    App.getContext().getString(R.string.request_path_messaging_messages_notifications).replace("$CUSTOMER",App.getCurrentCustomerCode()).replace("(id)",mMessageId).replace("(device)","android-customer"));
            // A GET with a null body; the form content type is passed all the same.
            tConnResult = RequestUtils.makeRequest(tContext, "GET", url, "application/x-www-form-urlencoded", null);
            // Success needs both HTTP 200 and a parsed JSON object; anything else leads to the
            // error dialog.
            return (tConnResult.responseCode == 200) && (tConnResult.responseJSONObject != null);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so any state saved from now on records that no request is running.
            mRequestMessageNotificationsTask = null;
            mLoadingLayout.setVisibility(View.GONE);

            if (success && tConnResult.responseJSONObject != null) {

                try {
                    // The message and the group are parsed independently; a JSONException in
                    // either leaves that field null, and processing of the adults goes on.
                    mMessageInfo = new MessagingMessageInfo(JsonUtils.jsonToHashMap(tConnResult.responseJSONObject.optJSONObject("message")));
                } catch (JSONException e) {
                    mMessageInfo = null;
                    e.printStackTrace();
                }

                try {
                    mGroupInfo = new MessagingGroupInfo(JsonUtils.jsonToHashMap(tConnResult.responseJSONObject.optJSONObject("group")));
                } catch (JSONException e) {
                    mGroupInfo = null;
                    e.printStackTrace();
                }

                ArrayList<SelectionRowInfo> listRead = new ArrayList<>();
                ArrayList<SelectionRowInfo> listDelivered = new ArrayList<>();
                // optJSONArray gives null when the key is absent; lisPeople stays an empty list if
                // the conversion throws, and it is null-checked before the loop.
                JSONArray responseAdults = tConnResult.responseJSONObject.optJSONArray("adults");
                ArrayList<HashMap<String, Object>> lisPeople = new ArrayList<>();
                try {
                    lisPeople = JsonUtils.jsonArrayToArrayList(responseAdults);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // False when the message could not be parsed, so no adult is filtered out in that
                // case.
                boolean userIsAuthor = mMessageInfo != null && mMessageInfo.getAuthorId().equalsIgnoreCase(App.getCurrentUserId());

                if (lisPeople != null && lisPeople.size() > 0) {
                    for (HashMap<String, Object> mapPerson : lisPeople) {
                        // The author does not see their own read/delivered notification
                        if (userIsAuthor && mMessageInfo.getAuthorId().equalsIgnoreCase((String) mapPerson.get("id"))) {
                            continue;
                        }
                        // An adult with readDate goes only into the read list even if a
                        // deliveredDate is also present; an adult with neither key is left out.
                        if (mapPerson.containsKey("readDate")) {
                            listRead.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.MESSAGING_ADULT_READ_NOTIFICATION, mapPerson));
                        } else if (mapPerson.containsKey("deliveredDate")) {
                            listDelivered.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.MESSAGING_ADULT_DELIVERED_NOTIFICATION, mapPerson));
                        }
                    }
                }

                // Only the lists are replaced; the truncation flags keep their current values.
                mReadList = listRead;
                mDeliveredList = listDelivered;

                refreshData();
            } else {
                // The dialog cannot be dismissed by tapping outside it; pressing OK or cancelling
                // it both finish the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(tContext);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.msg_error_while_loading_data));
                builder.setMessage(getString(R.string.msg_check_connection_and_try_again));
                builder.setPositiveButton(getString(R.string.action_ok), (dialog, arg1) -> finish());
                builder.setOnCancelListener((dialog) -> finish());
                builder.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Hides the loading view without showing data or an error.
            mRequestMessageNotificationsTask = null;
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

}
