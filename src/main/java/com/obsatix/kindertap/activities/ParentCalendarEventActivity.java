/*
 * Shows one calendar event, fetched from the server by the id in the launching intent, and lets a
 * parent book or cancel a booking for each listed kid. On resume, updateData either starts
 * RequestCalendarEventTask or reuses cached data; the event info the task builds feeds updateUI,
 * which fills the views and two list adapters (attachments and bookable kids). Each kid row's
 * buttons open a confirm dialog that runs RequestCalendarEventBookTask, whose response replaces
 * the event info and sets mEdited. finishActivity returns mEdited to the caller as
 * RETURN_REFRESH_NEEDED. While resumed, a timer redraws once a minute, and the edit flag, cached
 * event, fetch time and opened attachments survive recreation.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.ParentCalendarEventInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FileUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentCalendarEventActivity extends AppCompatActivity {
    public static final String TAG = "ParentCalendarEventActivity";
    public static final String EXTRA_EVENT_ID =  "EXTRA_EVENT_ID";
    /**
     * Boolean result extra put by finishActivity: true once a booking change succeeded here, so
     * the caller knows its data is stale.
     */
    public static final String RETURN_REFRESH_NEEDED = "RETURN_REFRESH_NEEDED";

    /* Models */
    private boolean mEdited;
    /**
     * Server id of the event, substituted for "(id)" in both request paths; it stays null if the
     * intent has no EXTRA_EVENT_ID.
     */
    private String mEventId;
    /**
     * Last event data received, either from the load task or from a booking response. While it is
     * null, updateUI draws nothing.
     */
    private ParentCalendarEventInfo mEventInfo;
    /**
     * MD5 identifiers (see AttachmentViewHolder.getIdentifier) of attachments opened at least
     * once. They are saved in the instance state so opened links keep their dimmed color after
     * recreation.
     */
    private ArrayList<String> mClickedAttachments;
    /**
     * Key of the kid whose booking request is running, or null. Rows matching it show a spinner
     * instead of their add or remove button.
     */
    private String mLoadingKidId;

    /* Views */
    private View mContentLayout;
    private View mLoadingLayout;
    private View mDateLayout;
    private TextView mTitle;
    private TextView mDate;
    private View mDescriptionLayout;
    private TextView mDescription;
    private View mAttachmentsLayout;
    private RecyclerView mAttachmentsRecyclerView;
    private AttachmentAdapter mAttachmentAdapter;
    private View mInterestedKidsLayout;
    private TextView mInterestedKids;
    private View mBookSeparator;
    private View mBookLayout;
    private ImageView mBookAvailabilityImage;
    private TextView mBookAvailability;
    private TextView mBookAvailabilityOpening;
    private RecyclerView mBookRecyclerView;
    private BookKidAdapter mBookKidAdapter;

    /* Tasks */
    private RequestCalendarEventTask mRequestCalendarEventTask = null;
    /**
     * Non-null only while a booking request runs. onSaveInstanceState and onDestroy both check it.
     */
    private RequestCalendarEventBookTask mRequestCalendarEventBookTask = null;

    /* Refresh */
    private static final int UPDATE_ON_RESUME_AFTER_SEC = 300; //5min
    /**
     * Time of the last successful fetch or booking. updateData compares it with the current time
     * to decide whether a resume must reload.
     */
    private Date mLastUpdate;
    /**
     * Created on resume and cancelled on pause, so it only fires while the screen is in the
     * foreground.
     */
    private Timer mRedrawTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_activity_calendar_event);

        // Clears the notification payload kept by NotificationUtils, presumably so it is not
        // handled again later.
        NotificationUtils.clearLastDataPayload();

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_EVENT_ID)) {
            mEventId = getIntent().getStringExtra(EXTRA_EVENT_ID);
        }

        // On recreation, the saved values are restored, so a resume within five minutes of the
        // last fetch redraws without a new request.
        if (savedInstanceState != null) {
            mEdited = savedInstanceState.getBoolean("mEdited");
            if (savedInstanceState.containsKey("mEventInfo")) {
                mEventInfo = (ParentCalendarEventInfo) savedInstanceState.getSerializable("mEventInfo");
            }
            // mLastUpdate is left null when the saved state has no timestamp. This forces a reload
            // in updateData.
            mLastUpdate = null;
            if (savedInstanceState.containsKey("mLastUpdate")) {
                mLastUpdate = new Date(savedInstanceState.getLong("mLastUpdate"));
            }
            mClickedAttachments = savedInstanceState.getStringArrayList("mClickedAttachments");
        } else {
            mEdited = false;
            mEventInfo = null;
            mLastUpdate = null;
            mClickedAttachments = new ArrayList<>();
        }

        mContentLayout = findViewById(R.id.content_layout);
        mLoadingLayout = findViewById(R.id.loading_layout);
        // The loading panel starts hidden; RequestCalendarEventTask.onPreExecute shows it only
        // when a fetch actually starts.
        mLoadingLayout.setVisibility(View.GONE);

        mTitle = findViewById(R.id.title);

        //Date info
        mDateLayout = findViewById(R.id.date_layout);
        mDate = mDateLayout.findViewById(R.id.text);
        ((ImageView)mDateLayout.findViewById(R.id.image)).setImageResource(R.drawable.ic_time);

        //Description
        mDescriptionLayout = findViewById(R.id.description_layout);
        mDescription = mDescriptionLayout.findViewById(R.id.text);
        ((ImageView)mDescriptionLayout.findViewById(R.id.image)).setImageResource(R.drawable.ic_text_align_left);

        //Attachments
        mAttachmentsLayout = findViewById(R.id.attachments_layout);
        // Section heading built from the translated word plus a colon, e.g. "Attachments:".
        String attachmentsTitle = getString(R.string.translate_attachments) + ":";
        ((TextView)mAttachmentsLayout.findViewById(R.id.text)).setText(attachmentsTitle);
        mAttachmentsRecyclerView = mAttachmentsLayout.findViewById(R.id.recycler_view);
        mAttachmentsRecyclerView.setVisibility(View.VISIBLE);
        ((ImageView)mAttachmentsLayout.findViewById(R.id.image)).setImageResource(R.drawable.ic_paperclip);

        //Interests
        mInterestedKidsLayout = findViewById(R.id.interested_kids_layout);
        mInterestedKids = mInterestedKidsLayout.findViewById(R.id.text);
        ((ImageView)mInterestedKidsLayout.findViewById(R.id.image)).setImageResource(R.drawable.ic_person);

        //Booking
        mBookSeparator = findViewById(R.id.book_separator);
        mBookLayout = findViewById(R.id.book_layout);
        TextView mBookTitle = findViewById(R.id.book_title);
        mBookTitle.setText( getString(R.string.translate_booking));
        mBookAvailabilityImage = findViewById(R.id.book_availability_image);
        mBookAvailability = findViewById(R.id.book_availability);
        mBookAvailabilityOpening = findViewById(R.id.book_availability_opening);
        mBookRecyclerView = findViewById(R.id.book_recycler_view);
        LinearLayoutManager mBookLinearLayoutManager = new LinearLayoutManager(this);
        mBookRecyclerView.setLayoutManager(mBookLinearLayoutManager);
        DividerItemDecoration mBookDividerItemDecoration = new DividerItemDecoration(this, mBookLinearLayoutManager.getOrientation());
        mBookRecyclerView.addItemDecoration(mBookDividerItemDecoration);
        // Turns off nested scrolling for the booking list. The attachment list below gets the same
        // setting.
        ViewCompat.setNestedScrollingEnabled(mBookRecyclerView, false);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mAttachmentsRecyclerView.setLayoutManager(mLinearLayoutManager);
        ViewCompat.setNestedScrollingEnabled(mAttachmentsRecyclerView, false);

        // Shows the Up arrow; tapping it calls onSupportNavigateUp, which returns the result like
        // the back key does.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A booking still running is cancelled in onDestroy: the new screen reloads the event and
        // reports a refresh.
        outState.putBoolean("mEdited", mEdited || mRequestCalendarEventBookTask != null);
        outState.putStringArrayList("mClickedAttachments", mClickedAttachments);
        // The timestamp is left out while a booking runs. The recreated screen then has a null
        // mLastUpdate and updateData fetches fresh data instead of showing the pre-booking copy.
        if (mLastUpdate != null && mRequestCalendarEventBookTask == null) {
            outState.putLong("mLastUpdate", mLastUpdate.getTime());
        }
        // Saved even when null; onCreate reads it back only if the key is present.
        outState.putSerializable("mEventInfo", mEventInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When NotificationUtils reports that another section must be shown, the screen closes at
        // once with its result, before any fetch or timer starts.
        if(NotificationUtils.needGoToSpecificSection()) {
            finishActivity();
            return;
        }

        updateData();
        // The timer is started after updateData, so a cached event is drawn immediately and then
        // again at each minute boundary.
        enabledRedrawTimer(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        enabledRedrawTimer(false);
    }

    @Override
    protected void onDestroy() {
        if (mRequestCalendarEventTask != null) {
            // The load is cancelled with interruption. Its onCancelled runs instead of
            // onPostExecute, so no error dialog appears on a destroyed screen.
            mRequestCalendarEventTask.cancel(true);
        }
        if (mRequestCalendarEventBookTask != null) {
            // The booking is cancelled without interruption, so a request already sent runs to
            // completion, but onCancelled replaces onPostExecute and the response is dropped.
            mRequestCalendarEventBookTask.cancel(false);
        }
        super.onDestroy();
    }

    /* Call tasks to retrieve calendar info. Check last update date*/
    private void updateData() {
        // Reloads when nothing was fetched yet or the last fetch is more than
        // UPDATE_ON_RESUME_AFTER_SEC * 1000 = 300000 ms old. For example, a fetch 240000 ms ago is
        // only redrawn, while one 360000 ms ago triggers a new request.
        Date now = FormatUtils.getCurrentDateTime();
        if (mLastUpdate == null ||
            (mLastUpdate != null && (now.getTime() - mLastUpdate.getTime()) > UPDATE_ON_RESUME_AFTER_SEC * 1000)
        ) {
            //We need to get data from server
            mRequestCalendarEventTask = new RequestCalendarEventTask(this);
            mRequestCalendarEventTask.execute();
        } else{
            updateUI();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the Up arrow, so both deliver the
        // RETURN_REFRESH_NEEDED result.
        onSupportNavigateUp();
    }
    @Override
    public boolean onSupportNavigateUp() {
        // finishActivity already closes the screen; returning false means no further Up navigation
        // is performed.
        finishActivity();
        return false;
    }

    private void finishActivity() {
        // The result is always RESULT_OK; only the extra tells the caller whether bookings
        // changed.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(RETURN_REFRESH_NEEDED, mEdited);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    //Auto update button status
    private void enabledRedrawTimer(boolean enabled) {
        if (enabled) {
            // Only one timer exists at a time, so repeated resumes without a pause do not stack
            // timers.
            if (mRedrawTimer == null) {
                mRedrawTimer = new Timer();
                // The first run is delayed to the next full minute, then it repeats every 60000
                // ms. For example, at second 45 the first redraw comes after (60 - 45) * 1000 =
                // 15000 ms. This keeps time-based booking states (opening, availability) current
                // as minutes pass.
                mRedrawTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                }, (60- FormatUtils.getSecondOfMinute(FormatUtils.getCurrentDateTime())) * 1000L, 60000L);
            }
        } else {
            if (mRedrawTimer != null) {
                mRedrawTimer.cancel();
                mRedrawTimer = null;
            }
        }
    }

    /*
    * Impact UI with event data
     */
    private void updateUI() {
        // The timer may fire before the first fetch has finished; nothing is drawn until event
        // data exists.
        if (mEventInfo == null) {
            return;
        }

        final Context context = this;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTitle.setText(mEventInfo.printTitle());

                String date;
                // An all-day event shows only the start time under the date; other events show
                // "start - stop".
                if (mEventInfo.isAllDay()){
                    date = mEventInfo.printDateFriendly() + "\n" + mEventInfo.printTimeStart();
                } else {
                    date = mEventInfo.printDateFriendly() + "\n" + mEventInfo.printTimeStart() + " - " + mEventInfo.printTimeStop();
                }

                mDate.setText(date);
                mDescription.setText(mEventInfo.printDescription());
                // Each optional section is hidden when its text or list is empty. Visibility is
                // recomputed on every redraw, so a section can reappear after new data arrives.
                mDescriptionLayout.setVisibility(mDescription.getText().length()>0?View.VISIBLE:View.GONE);
                mAttachmentsLayout.setVisibility(mEventInfo.getAttachmentsCount()>0?View.VISIBLE:View.GONE);

                // The adapter is created on the first draw and later only handed the new array.
                // This keeps the RecyclerView attached to the same adapter across reloads.
                if (mAttachmentAdapter == null) {
                    mAttachmentAdapter = new AttachmentAdapter(context, mEventInfo.getAttachments());
                    mAttachmentsRecyclerView.setAdapter(mAttachmentAdapter);
                } else {
                    mAttachmentAdapter.setAttachmentsData(mEventInfo.getAttachments());
                }

                mInterestedKids.setText(mEventInfo.printInterestedKids());
                mInterestedKidsLayout.setVisibility(mInterestedKids.getText().length()>0?View.VISIBLE:View.GONE);

                if(mEventInfo.isBookable()) {
                    // Badge color: gray when already booked, green when places are available and
                    // booking is open, and the error color in every other case. For example,
                    // available but not yet opened stays red.
                    int bookColor = R.color.colorError;
                    if (mEventInfo.isBooked()) {
                        bookColor = R.color.colorGray;
                        // When the event is already booked, the opening-time line is hidden.
                        // Otherwise it shows printBookOpening and hides itself if that text is
                        // empty.
                        mBookAvailabilityOpening.setVisibility(View.GONE);
                    } else {
                        if (mEventInfo.isBookAvailable() && mEventInfo.isBookOpened()) {
                            bookColor = R.color.colorGreen;
                        }
                        mBookAvailabilityOpening.setText(mEventInfo.printBookOpening());
                        mBookAvailabilityOpening.setVisibility(mBookAvailabilityOpening.getText().length()>0?View.VISIBLE:View.GONE);
                    }

                    // Uses the application context for the color lookup; the badge image is tinted
                    // rather than swapped.
                    mBookAvailabilityImage.setColorFilter(ContextCompat.getColor(App.getContext(), bookColor));
                    mBookAvailability.setText(mEventInfo.printBookAvailability());

                    // The kid adapter is created only once the event is bookable. The add and
                    // remove buttons exist only inside its rows, so the booking task can rely on
                    // it being set.
                    if (mBookKidAdapter == null) {
                        mBookKidAdapter = new BookKidAdapter(context, mEventInfo.getBookKids());
                        mBookRecyclerView.setAdapter(mBookKidAdapter);
                    } else {
                        mBookKidAdapter.setBookKidsData(mEventInfo.getBookKids());
                    }

                    // The separator and booking block are shown or hidden together.
                    mBookLayout.setVisibility(View.VISIBLE);
                    mBookSeparator.setVisibility(View.VISIBLE);
                } else {
                    mBookSeparator.setVisibility(View.GONE);
                    mBookLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showErrorAndFinish() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Not cancelable, so the dialog closes only through the OK button. The cancel listener
        // below leads to the same finishActivity.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setTitle(getString(R.string.msg_an_error_occurred));
        alertDialogBuilder.setMessage(getString(R.string.msg_check_connection_and_try_again));

        // Both exits close the screen and still pass mEdited, so a booking that succeeded before a
        // later failure is still reported.
        alertDialogBuilder.setPositiveButton(getString(R.string.action_ok),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishActivity();
            }
        });

        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishActivity();
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Lists the event's attachments from a JSON array; rows are bound lazily by position.
     */
    public class AttachmentAdapter
            extends RecyclerView.Adapter<AttachmentViewHolder> {

        private Context context = null;
        private JSONArray attachments = null;

        public AttachmentAdapter(Context context, JSONArray attachments) {
            this.context = context;
            this.attachments = attachments;
        }

        /**
         * Swaps the array and posts notifyDataSetChanged to the UI thread, so callers on other
         * threads can use it.
         */
        public void setAttachmentsData(JSONArray attachments) {
            this.attachments = attachments;

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns the JSON object at the position. It returns null when the array is null, too
         * short, or that entry is not an object, in which case the parse error is only printed.
         */
        public Object getItem(int position) {
            if (attachments != null && attachments.length() > position) {
                try {
                    return attachments.getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int layoutIdForListItem = R.layout.parent_activity_calendar_event_attachment;
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(layoutIdForListItem, parent, false);

            // The holder gets the adapter's context (the activity), not the parent view's context.
            AttachmentViewHolder viewHolder = new AttachmentViewHolder(this.context, view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AttachmentViewHolder holder, int position) {
            holder.bindAttachment((JSONObject) getItem(position), position);
        }

        @Override
        public int getItemCount() {
            if (this.attachments != null) {
                return this.attachments.length();
            }

            return 0;
        }

        /**
         * Re-posts a full rebind on the UI thread without changing the data.
         */
        public void redraw() {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * One attachment row: a file-type icon and an underlined, clickable name whose color shows
     * whether it was opened before.
     */
    public class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AppUtils.DelayCallback {

        private Context context = null;

        private final ImageView mImage;
        private final TextView mName;

        private JSONObject attachment;
        private int position;

        public AttachmentViewHolder(Context context, View view) {
            super(view);
            this.context = context;

            mImage = view.findViewById(R.id.image);
            mName = view.findViewById(R.id.text);
            // Adds the underline flag to the existing paint flags, so other flags are kept.
            mName.setPaintFlags(mName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mName.setOnClickListener(this);
        }

        public void bindAttachment(JSONObject attachment, int position) {
            this.attachment = attachment;
            this.position = position ;

            // The thumbnail is picked from the "ext" field; the name falls back to a translated
            // default when "name" is missing.
            mImage.setImageResource(FileUtils.getFileThumbnailDrawable(attachment.optString("ext")));
            mName.setText(getName());

            // Opened attachments are drawn in the description color and unopened ones in the dark
            // primary color, so rebinding after recreation keeps the visited look.
            if (mClickedAttachments.contains(getIdentifier())) {
                mName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextDescription, null));
            } else {
                mName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
            }
        }

        private String getName() {
            return attachment.optString("name", App.getContext().getString(R.string.translate_attachment));
        }

        private String getIdentifier() {
            // Position plus name is hashed. Two files with the same name at different positions
            // get different identifiers, and "0report" and "1report" hash separately. The same
            // name at the same position after a reload is treated as the same file.
            return FormatUtils.md5(String.valueOf(position) + attachment.optString("name", App.getContext().getString(R.string.translate_attachment)));
        }

        @Override
        public void onClick(View view) {
            // On a repeat click, the link flashes the primary color and afterDelay restores the
            // visited color after 300 ms. On a first click, the link is recorded and dimmed at
            // once.
            if (mClickedAttachments.contains(getIdentifier())) {
                mName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
                AppUtils.delay(300, this);
            } else {
                mClickedAttachments.add(getIdentifier());
                mName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextDescription, null));
            }
            // The document is opened on every click, whether or not it was opened before.
            FileUtils.openRemoteDocument(attachment.optString("fileUrl"), attachment.optString("ext"), "");
        }

        @Override
        public void afterDelay() {
            mName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextDescription, null));
        }
    }

    /**
     * Lists the kids that can be booked for the event; same structure as AttachmentAdapter, over
     * the "bookKids" array.
     */
    public class BookKidAdapter
            extends RecyclerView.Adapter<BookKidViewHolder> {

        private Context context = null;
        private JSONArray bookKids = null;

        public BookKidAdapter(Context context, JSONArray bookKids) {
            this.context = context;
            this.bookKids = bookKids;
        }

        /**
         * Replaces the array and posts notifyDataSetChanged on the UI thread.
         */
        public void setBookKidsData(JSONArray bookKids) {
            this.bookKids = bookKids;

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Null for a null array, an out-of-range position, or a non-object entry.
         */
        public Object getItem(int position) {
            if (bookKids != null && bookKids.length() > position) {
                try {
                    return bookKids.getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public BookKidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int layoutIdForListItem = R.layout.parent_activity_calendar_event_book_row;
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(layoutIdForListItem, parent, false);

            BookKidViewHolder viewHolder = new BookKidViewHolder(this.context, view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BookKidViewHolder holder, int position) {
            holder.bindKidBook((JSONObject) getItem(position), position);
        }

        @Override
        public int getItemCount() {
            if (this.bookKids != null) {
                return this.bookKids.length();
            }

            return 0;
        }

        /**
         * Used by the booking task to show or hide the spinner for mLoadingKidId without new data.
         */
        public void redraw() {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * One kid's booking row: name, booked details or not-booked state, add or remove button, and a
     * spinner while that kid's request runs.
     */
    public class BookKidViewHolder extends RecyclerView.ViewHolder {

        private Context context = null;

        private final TextView mKid;
        private final View mBookedLayout;
        private final TextView mBookedInfo;
        private final View mNotBookedLayout;
        private final Button mAddBookButton;
        private final Button mRemoveBookButton;
        private final ProgressBar mLoading;

        private JSONObject kid;
        private int position;

        public BookKidViewHolder(Context context, View view) {
            super(view);
            this.context = context;

            mKid = view.findViewById(R.id.kid);
            mBookedLayout = view.findViewById(R.id.booked_layout);
            mBookedInfo = view.findViewById(R.id.booked_info);
            mNotBookedLayout = view.findViewById(R.id.not_booked_layout);
            mAddBookButton = view.findViewById(R.id.add_book);
            mRemoveBookButton = view.findViewById(R.id.remove_book);
            mLoading = view.findViewById(R.id.loading);

            // The listeners read the kid field when clicked, so they always act on the kid most
            // recently bound to this recycled row. The kid's "key" is the id sent in the request.
            mAddBookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addBookKidWithAlertDialog(kid.optString("key"), kid.optString("name") + " " + kid.optString("lastName"));
                }
            });
            mRemoveBookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeBookKidWithAlertDialog(kid.optString("key"), kid.optString("name") + " " + kid.optString("lastName"));
                }
            });

        }

        public void bindKidBook(JSONObject kid, int position) {
            this.kid = kid;
            this.position = position ;

            // Full name is "name", a space and "lastName". Missing fields become empty strings
            // through optString.
            String kidName = kid.optString("name") + " " + kid.optString("lastName");

            mKid.setText(kidName);

            // True only for the row whose key matches the kid whose booking request is running.
            boolean isBookingInProgress = mLoadingKidId != null && mLoadingKidId.equals(kid.optString("key"));

            JSONObject infoRegistered = kid.optJSONObject("registered");
            // A non-empty "registered" object means the kid is booked. An absent or empty object
            // shows the not-booked layout.
            if (infoRegistered != null && infoRegistered.length() != 0) {
                mBookedLayout.setVisibility(View.VISIBLE);
                mNotBookedLayout.setVisibility(View.GONE);

                mAddBookButton.setVisibility(View.GONE);
                // While a request runs for this kid, the remove button is hidden so it cannot be
                // sent twice.
                mRemoveBookButton.setVisibility(!isBookingInProgress?View.VISIBLE:View.GONE);

                String registeredInfo = App.getContext().getString(R.string.translate_booked_by_in_date);
                // Fills the translated template's {{name}} with the adult who booked and {{date}}
                // with the booking time, reformatted for display.
                registeredInfo = registeredInfo.replace("{{name}}", infoRegistered.optString("adultName"));
                registeredInfo = registeredInfo.replace("{{date}}", FormatUtils.printDateTime(FormatUtils.getDateTimeFromString(infoRegistered.optString("date"))));

                mBookedInfo.setText(registeredInfo);
            } else {
                mBookedLayout.setVisibility(View.GONE);
                mNotBookedLayout.setVisibility(View.VISIBLE);

                // The add button needs three things: no request running for this kid, places
                // available, and booking open. Otherwise the row shows no button.
                mAddBookButton.setVisibility(!isBookingInProgress && mEventInfo.isBookAvailable() && mEventInfo.isBookOpened()?View.VISIBLE:View.GONE);
                mRemoveBookButton.setVisibility(View.GONE);
            }

            // The spinner takes the place of the hidden button while the request runs.
            mLoading.setVisibility(isBookingInProgress?View.VISIBLE:View.GONE);
        }
    }

    /*
    * Request calendar event data
     */
    private class RequestCalendarEventTask extends AsyncTask<Void, Void, Boolean> {

        private final Context tContext;

        RequestCalendarEventTask(Context context) {
            tContext = context;
        }

        private RequestResult tConnResult;

        @Override
        protected void onPreExecute() {
            mContentLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Builds the URL from the API base and the resource path, replacing the customer code
            // and "(id)" with the event id.
            String URL =
                    RequestUtils.REQUEST_URL_API_BASE
                            + App.getContext().getString(R.string.request_path_calendarsEvents_id)
                            .replace("$CUSTOMER", ParentAppUtils.getCurrentCustomerCode())
                            .replace("(id)", mEventId);

            // Sent with no body. The request succeeds only with HTTP 200 and a JSON object
            // response, and only then is the analytics event sent.
            tConnResult = RequestUtils.makeRequest(tContext, "GET", URL, "application/x-www-form-urlencoded", null);
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
                GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.CALENDAR_EVENT, GoogleAnalyticsUtils.Action.GET);
            } else {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so onDestroy and later resumes no longer treat a load as running.
            mRequestCalendarEventTask = null;

            if (success && tConnResult.responseJSONObject != null) {
                mContentLayout.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);

                // The response fully replaces the cached event, and the new timestamp lets resumes
                // in the next five minutes skip the request.
                mEventInfo = new ParentCalendarEventInfo(tConnResult.responseJSONObject);
                mLastUpdate = FormatUtils.getCurrentDateTime();
                updateUI();
            } else
                showErrorAndFinish();
        }

        @Override
        protected void onCancelled() {
            // Restores the content panel so the screen is not left showing only the spinner.
            mRequestCalendarEventTask = null;

            mContentLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /*
    * Add or remove a book calendar event for a kid
     */
    public void addBookKidWithAlertDialog(String kidId, String kidName) {
        // Fills {{name}} in the confirm text with the kid's full name. The request starts only
        // after the positive button is tapped.
        String alertMessage = getString(R.string.translate_confirm_new_book_for).replace("{{name}}", kidName);
        AlertDialog.Builder alertDialogBuilder = AppUtils.createAlertDialog(this, alertMessage,null,-1);

        alertDialogBuilder.setPositiveButton(getString(R.string.action_confirm),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keeps the task in the field so onSaveInstanceState and onDestroy can see a
                // booking in progress.
                mRequestCalendarEventBookTask = new RequestCalendarEventBookTask(ParentCalendarEventActivity.this, kidId, true);
                mRequestCalendarEventBookTask.execute();
            }
        });
        // The negative button only dismisses the dialog; no state changes.
        alertDialogBuilder.setNegativeButton(getString(R.string.action_cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void removeBookKidWithAlertDialog(String kidId, String kidName) {
        // Same flow as adding, but the task is created with newBook false, which sends DELETE
        // instead of POST.
        String alertMessage = getString(R.string.translate_confirm_cancel_book_for).replace("{{name}}", kidName);
        AlertDialog.Builder alertDialogBuilder = AppUtils.createAlertDialog(this, alertMessage,null,-1);

        alertDialogBuilder.setPositiveButton(getString(R.string.action_confirm),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mRequestCalendarEventBookTask = new RequestCalendarEventBookTask(ParentCalendarEventActivity.this, kidId, false);
                mRequestCalendarEventBookTask.execute();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.action_cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends one add or remove booking request for one kid and redraws from the event data returned
     * in the response.
     */
    private class RequestCalendarEventBookTask extends AsyncTask<Void, Void, Boolean> {

        private final Context tContext;
        private String tKidId;
        private boolean tNewBook;

        RequestCalendarEventBookTask(Context context, String kidId, boolean newBook) {
            tContext = context;
            tKidId = kidId;
            tNewBook = newBook;
        }

        private RequestResult tConnResult;

        @Override
        protected void onPreExecute() {
            // Marks the kid as loading and rebinds the rows before the request starts, so its
            // button turns into a spinner at once.
            mLoadingKidId = tKidId;
            mBookKidAdapter.redraw();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The path takes three substitutions: customer code, event id and the kid key.
            String URL =
                    RequestUtils.REQUEST_URL_API_BASE
                            + App.getContext().getString(R.string.request_path_calendarsEvents_book)
                            .replace("$CUSTOMER", ParentAppUtils.getCurrentCustomerCode())
                            .replace("(id)", mEventId)
                            .replace("(kid)", tKidId);

            // POST books and DELETE cancels. Success requires HTTP 200 with a JSON object, and the
            // analytics action matches the direction.
            tConnResult = RequestUtils.makeRequest(tContext, tNewBook?"POST":"DELETE", URL, "application/json; charset=utf-8", null);
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
                GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.CALENDAR_EVENT_BOOK, tNewBook?GoogleAnalyticsUtils.Action.INSERT:GoogleAnalyticsUtils.Action.DELETE);
            } else {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mRequestCalendarEventBookTask = null;

            if (success && tConnResult.responseJSONObject != null) {
                // mEdited makes finishActivity report a refresh. Clearing mLoadingKidId before
                // updateUI brings the row's buttons back in the new state.
                mEdited = true;
                mLoadingKidId = null;
                // The response body is parsed as the full updated event and replaces the cached
                // copy.
                mEventInfo = new ParentCalendarEventInfo(tConnResult.responseJSONObject);
                mLastUpdate = FormatUtils.getCurrentDateTime();
                updateUI();
            } else
                showErrorAndFinish();
        }

        @Override
        protected void onCancelled() {
            mRequestCalendarEventBookTask = null;

            // Clears the loading marker and redraws from the existing data, so the row shows its
            // buttons again without the response.
            mLoadingKidId = null;
            updateUI();
        }
    }
}
