/*
 * Shows one tab of a day's attendance screen for a class: either the kids who have at least one
 * attendance record or the kids who have none, chosen by two boolean arguments. The kid list comes
 * from the shared MainActivity.sKidInfoList. updateKidAttendance filters and sorts it and feeds it
 * to the nested KidAttendanceAdapter, whose view holders draw each row with in and out time
 * buttons, a justification icon and an overflow menu. Record ids travel as view tags from
 * bindKidAttendance to the click handlers, which edit times through AttendancesUtils, open related
 * screens or dialogs, or start a model selection whose result comes back through onActivityResult.
 * The host pushes a new date through setDate and a new kid list through
 * onKidsOfSelectedClassChanged.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.AbsenceAlertSettingsActivity;
import com.obsatix.kindertap.activities.AnamnesisEditActivity;
import com.obsatix.kindertap.activities.AnamnesisModelSelectionActivity;
import com.obsatix.kindertap.activities.InOutTimeStandardActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.dialogs.KidRelationsDialog;
import com.obsatix.kindertap.interfaces.PageFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.AttendancesUtils;
import com.obsatix.kindertap.utils.ControlUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A PageFragment, so the host can ask getPageTitle for a tab label that includes the current row
 * count.
 */
public class AttendancesTabFragment extends PageFragment {

    /**
     * Bundle keys for the arguments. The date is stored under ARG_CURRENT_DATE as an ISO 8601
     * string, because newInstance writes it with putString.
     */
    private static final String ARG_CLASS_ID = "param1";
    private static final String ARG_CURRENT_DATE = "param2";
    private static final String ARG_PRESENCES = "presences";
    private static final String ARG_ABSENTEES = "absentees";
    private String mClassId;
    private Date mCurrentDate;
    /**
     * When true, the tab keeps kids with attendances. mAbsentees keeps kids without any. Both are
     * read from the arguments in onCreate, and row binding, menus and titles branch on them.
     */
    private boolean mPresences;
    private boolean mAbsentees;
    private RecyclerView mRecyclerView;
    private KidAttendanceAdapter mAdapter;
    private TextView mEmptyTitle;
    private TextView mEmptyDescription;
    private View mEmptyLayout;
    private View mWarningLayout;
    private View mAttendancesLayout;
    /**
     * Request code for startActivityForResult to the model selection screen; onActivityResult
     * matches against it.
     */
    private static final int SELECT_ANAMNESIS_MODEL = 1;
    /**
     * Unfiltered kid list for the class. onViewCreated sets it from the shared static list, and
     * onKidsOfSelectedClassChanged replaces it. updateKidAttendance filters it into the adapter.
     */
    private List<KidInfo> mKidInfoList;

    /**
     * Packs the arguments into a Bundle so the system can recreate the fragment with them. The
     * date goes through FormatUtils.getISO8601 and is parsed back in onCreate. currentDate must
     * not be null, because toString is called on it for the log line.
     */
    public static AttendancesTabFragment newInstance(String classId, Date currentDate,
        boolean presences, boolean absentees) {
        LogUtils.e("ATTENDANCES-DETAILS",
            "newInstance " + classId + " - " + currentDate.toString());

        AttendancesTabFragment fragment = new AttendancesTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLASS_ID, classId);
        args.putString(ARG_CURRENT_DATE, FormatUtils.getISO8601(currentDate));
        args.putBoolean(ARG_PRESENCES, presences);
        args.putBoolean(ARG_ABSENTEES, absentees);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.e("ATTENDANCES-DETAILS", "onDestroyView");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e("ATTENDANCES-DETAILS", "onCreate");

        if (getArguments() != null) {
            mClassId = getArguments().getString(ARG_CLASS_ID);
            mCurrentDate = FormatUtils.getDateTimeFromString(getArguments().getString(ARG_CURRENT_DATE));
            mPresences = getArguments().getBoolean(ARG_PRESENCES);
            mAbsentees = getArguments().getBoolean(ARG_ABSENTEES);
        }

    }

    /**
     * Looks up the views, picks the empty-state texts for this tab, and sets up a vertical list
     * with dividers. The absentee texts are set second, so they win when both flags are true.
     * setDate is called here because mWarningLayout only exists from this point, so a date stored
     * earlier is applied now.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e("ATTENDANCES-DETAILS", "onCreateView");
        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.fragment_attendances_tab, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.kids_list);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mWarningLayout = view.findViewById(R.id.warning_layout);
        mAttendancesLayout = view.findViewById(R.id.attendances_tab_layout);
        mEmptyTitle = (TextView) view.findViewById(R.id.empty_title);
        mEmptyDescription = (TextView) view.findViewById(R.id.empty_description);

        if (mPresences) {
            mEmptyTitle.setText(getContext().getString(R.string.attendances_presences_empty_title));
            mEmptyDescription.setText(getContext().getString(R.string.attendances_presences_empty_info));
        }

        if (mAbsentees) {
            mEmptyTitle.setText(getContext().getString(R.string.attendances_absentees_empty_title));
            mEmptyDescription.setText(getContext().getString(R.string.attendances_absentees_empty_info));
        }

        setDate(mCurrentDate);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(),
            layoutManager.getOrientation());
        mRecyclerView.addItemDecoration(itemDecoration);
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);

        return view;
    }

    /**
     * Builds the adapter from the shared static kid list as it stands when the view is created.
     * Later changes reach this tab only through onKidsOfSelectedClassChanged.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mKidInfoList = MainActivity.sKidInfoList;
        mAdapter = new KidAttendanceAdapter(getContext(), updateKidAttendance());
        mRecyclerView.setAdapter(mAdapter);

        // Update the empty/list visibility after a short delay.
        AppUtils.delay(200, new AppUtils.DelayCallback() {
            @Override
            public void afterDelay() {
                updateComponentVisibility();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == SELECT_ANAMNESIS_MODEL) {
            if (resultCode == Activity.RESULT_OK) {
                if (resultData.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").size() >= 1) {
                    String internalId = resultData.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").get(0);
                    insertAnamnesis(resultData.getStringExtra("RETURN_PARAM_1"), internalId);
                }
            }
        }
    }

    /**
     * Shows the list when the adapter has at least one row, otherwise the empty-state layout. A
     * null adapter counts as empty. The two layouts are always set opposite to each other.
     */
    private void updateComponentVisibility() {
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            mEmptyLayout.setVisibility(View.GONE);
            mAttendancesLayout.setVisibility(View.VISIBLE);
        }
        else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mAttendancesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the date that new justifications and anamnesis entries use, and shows the warning
     * banner when that date is not today. Before onCreateView the warning view is null, so only
     * the field changes. The list itself is not rebuilt here.
     */
    public void setDate(Date currentDate) {
        mCurrentDate = currentDate;
        if (mWarningLayout != null)
            mWarningLayout.setVisibility(ControlUtils.isToday(mCurrentDate) ? View.GONE : View.VISIBLE);
    }

    @Override
    public CharSequence getPageTitle() {
        return (mPresences ? App.getContext().getString(R.string.attendances_tab_presences) :
            App.getContext().getString(R.string.attendances_tab_absentees)) + " ("
            + (mAdapter == null ? "0" : mAdapter.getItemCount()) + ")";
    }

    /**
     * Re-filters a new kid list for this tab and hands it to the adapter. If the adapter does not
     * exist yet, only the field changes, and onViewCreated later overwrites it with
     * MainActivity.sKidInfoList.
     */
    public void onKidsOfSelectedClassChanged(List<KidInfo> kidInfoList) {
        mKidInfoList = kidInfoList;
        if (mAdapter != null) {
            mAdapter.setKidInfoList(updateKidAttendance());
        }
    }

    /**
     * Returns a new list and leaves mKidInfoList unchanged. A kid goes in when mPresences is set
     * and its attendance list is non-empty, or when mAbsentees is set and its list is null or
     * empty. For example, kid A with two attendances and kid B with none give [A] on the presences
     * tab and [B] on the absentees tab. The result is then sorted by KidUtils.sortListByName.
     */
    private List<KidInfo> updateKidAttendance() {
        List<KidInfo> kidInfoList = new ArrayList<>();

        if (mKidInfoList != null) {
            for (int i = 0; i < mKidInfoList.size(); i++) {
                KidInfo kidInfo = mKidInfoList.get(i);
                if ((mPresences && kidInfo.getKidAttendances() != null && !kidInfo.getKidAttendances().isEmpty()) ||
                    (mAbsentees && (kidInfo.getKidAttendances() == null || kidInfo.getKidAttendances().isEmpty()))) {
                    kidInfoList.add(kidInfo);
                }
            }
        }

        KidUtils.sortListByName(kidInfoList);

        return kidInfoList;
    }

    /**
     * Asks for optional free-text notes in a non-cancelable dialog that shows the selected date.
     * On Apply it stores a justification for the kid through AttendancesUtils, passing the editing
     * adult from MainActivity. Leaving the field blank passes an empty string as the notes.
     */
    private void insertJustificationWithOptionalNotes(KidInfo kidInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.attendances_action_insert_justification_absence));
        builder.setMessage(getString(R.string.translate_date) + ": " + FormatUtils.printDateFriendly(mCurrentDate));
        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setHint(getString(R.string.translate_notes));
        input.setSelection(input.getText().length());
        // The EditText is wrapped in a FrameLayout so its margins apply inside the dialog: 20 dp
        // on the left, right and bottom, converted to pixels, and none on top.
        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
        params.rightMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
        params.topMargin = (int) FormatUtils.convertDpToPixel(getContext(), 0);
        params.bottomMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
        input.setLayoutParams(params);
        container.addView(input);
        builder.setView(container);
        builder.setPositiveButton(getString(R.string.action_apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String notes = input.getText().toString();
                // mCurrentDate is read when Apply is pressed, not when the dialog opened, so a
                // setDate call in between changes the stored date.
                AttendancesUtils.insertJustification(MainActivity.getAdultEdit(), kidInfo, mCurrentDate, notes);
            }
        });
        builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Opens the anamnesis editor in add mode for the given kid and model. The anamnesis id and
     * adult id extras are explicit nulls.
     */
    private void insertAnamnesis(String kidId, String anamnesisModelInternalId) {
        // Use the selected day with the current time of day.
        String tempDate = FormatUtils.getStringDate_dbFormat(
            FormatUtils.getDateTime(FormatUtils.getYear(mCurrentDate), FormatUtils.getMonth(mCurrentDate),
                FormatUtils.getDay(mCurrentDate),
                FormatUtils.getHourOfDay(FormatUtils.getCurrentDateTime()), FormatUtils.getMinuteOfHour(FormatUtils.getCurrentDateTime())));
        // tempDate joins the calendar day of mCurrentDate with the present hour and minute. For
        // example, a selected 3 March with the clock at 14:25 yields 3 March 14:25, formatted by
        // getStringDate_dbFormat.
        Intent intent = new Intent(getContext(), AnamnesisEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_MODE", AnamnesisEditActivity.Mode.ADD_CUSTOMER);
        intent.putExtra("EXTRA_ANAMNESIS_ID", (String) null);
        intent.putExtra("EXTRA_ANAMNESIS_MODEL_INTERNAL_ID", anamnesisModelInternalId);
        intent.putExtra("EXTRA_DATE", tempDate);
        intent.putExtra("EXTRA_KID_ID", kidId);
        intent.putExtra("EXTRA_ADULT_ID", (String) null);
        startActivity(intent);
    }

    /**
     * Holds the filtered rows. setKidInfoList replaces the whole list; this class never edits it
     * in place.
     */
    public class KidAttendanceAdapter extends RecyclerView.Adapter<KidAttendanceViewHolder> {
        private List<KidInfo> kidInfoList = null;
        private Context context = null;

        public KidAttendanceAdapter(Context context, List<KidInfo> kidInfoList) {
            this.context = context;
            this.kidInfoList = kidInfoList;
        }

        /**
         * Swaps in the new list, then on the UI thread refreshes the rows, the tab title and the
         * empty/list switch. Because the notification is posted with runOnUiThread, the caller
         * need not be on the UI thread. The stored context is cast to Activity, so the adapter
         * must be built with an Activity context.
         */
        public void setKidInfoList(List<KidInfo> kidInfoList) {
            this.kidInfoList = kidInfoList;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    updatePageTitle();
                    updateComponentVisibility();
                }
            });
        }

        /**
         * Returns null for a null list and for positions at or past the end. bindKidAttendance
         * draws a placeholder row for null.
         */
        public Object getItem(int itemPos) {
            if (kidInfoList != null && kidInfoList.size() > itemPos) {
                return kidInfoList.get(itemPos);
            }
            else {
                return null;
            }
        }

        @Override
        public KidAttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_attendances_tab_row, parent, false);
            return new KidAttendanceViewHolder(this.context, itemView);
        }

        @Override
        public void onBindViewHolder(KidAttendanceViewHolder holder, int position) {
            holder.bindKidAttendance((KidInfo) getItem(position));
        }

        @Override
        public int getItemCount() {
            return kidInfoList != null ? kidInfoList.size() : 0;
        }

    }

    /**
     * Draws one kid row and owns its click handlers. bindKidAttendance sets the per-row state
     * mKidInfo, mInDate and mOutDate. The handlers read that state when a button or menu item is
     * used, so they act on the kid last bound to this holder.
     */
    class KidAttendanceViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mKidImage;
        private final ImageView mKidImageBadge;
        private final TextView mKidName;
        private final TextView mKidAge;
        private final View mDetailsInLine;
        private final Button mButtonInDate;
        private final Button mButtonOutDate;
        private final ImageButton mJustification;
        private final ImageButton mMenuMore;

        /**
         * A second copy of the in and out buttons, placed on their own line. Binding gives both
         * pairs the same text, tags and colors, so either layout can be shown.
         */
        private final View mSecondLine;
        private final Button mButtonInDateSecondary;
        private final Button mButtonOutDateSecondary;

        private Context mContext;
        private KidInfo mKidInfo;
        /**
         * Times of the chosen attendance, used to preset the time pickers. They are null when the
         * time is missing.
         */
        private Date mInDate;
        private Date mOutDate;

        private KidAttendanceViewHolder(final Context context, View itemView) {
            super(itemView);
            this.mContext = context;
            mKidImage = (ImageView) itemView.findViewById(R.id.identity_image);
            mKidImageBadge = (ImageView) itemView.findViewById(R.id.identity_image_badge);
            mKidName = (TextView) itemView.findViewById(R.id.identity_title);
            mKidAge = (TextView) itemView.findViewById(R.id.identity_description);
            mDetailsInLine = (View) itemView.findViewById(R.id.details_inline);
            mButtonInDate = (Button) itemView.findViewById(R.id.in_time_button);
            mButtonOutDate = (Button) itemView.findViewById(R.id.out_time_button);
            mJustification = (ImageButton) itemView.findViewById(R.id.justification_image_button);
            mMenuMore = (ImageButton) itemView.findViewById(R.id.menu_more);

            mSecondLine = (View) itemView.findViewById(R.id.second_line);
            mButtonInDateSecondary = (Button) itemView.findViewById(R.id.secondary_in_time_button);
            mButtonOutDateSecondary = (Button) itemView.findViewById(R.id.secondary_out_time_button);

            // On a phone in portrait, the presences tab moves the time buttons to the second line.
            // Otherwise both layouts keep the visibility set by the row layout.
            if (mPresences && App.isPhone(getActivity()) && App.isPortrait(getResources())) {
                mDetailsInLine.setVisibility(View.GONE);
                mSecondLine.setVisibility(View.VISIBLE);
            }

            // The primary and secondary buttons share one handler, so both layouts behave the
            // same.
            mButtonInDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickInDateButton();
                }
            });
            mButtonInDateSecondary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickInDateButton();
                }
            });

            mButtonOutDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     onClickOutDateButton();
                }
            });
            mButtonOutDateSecondary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     onClickOutDateButton();
                }
            });

            // The tag carries the justification id set by bindKidAttendance. The document read
            // from the database is handed to showJustificationDetails for display.
            mJustification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String justificationId = (String) view.getTag(); // Can be NULL.
                    Map<String, Object> justificationInDB =
                        (Map<String, Object>) DatabaseUtils.readDocument(justificationId);
                    AttendancesUtils.showJustificationDetails(context, justificationInDB);
                }
            });

            // Builds the overflow menu for this row. Items are enabled, disabled or hidden based
            // on the String[] tag {attendanceId, justificationId} and, on the presences tab, on
            // the stored attendance document.
            mMenuMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(context, view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.attendances_details, popup.getMenu());
                    // The clicked view is attached so its tag can be read in the item click listener.
                    popup.getMenu().findItem(R.id.action_attendance_delete_out_time).setActionView(view);
                    popup.getMenu().findItem(R.id.action_attendance_reverse_in_out_time).setActionView(view);
                    popup.getMenu().findItem(R.id.action_attendance_edit_standard_in_out_time).setActionView(view);
                    popup.getMenu().findItem(R.id.action_attendance_delete).setActionView(view);
                    popup.getMenu().findItem(R.id.action_insert_justification_absence).setActionView(view);
                    popup.getMenu().findItem(R.id.action_delete_justification_absence).setActionView(view);
                    popup.getMenu().findItem(R.id.action_add_anamnesis).setActionView(view);
                    popup.getMenu().findItem(R.id.action_edit_absence_alert_preferences).setActionView(view);
                    popup.getMenu().findItem(R.id.action_show_kid_relations).setActionView(view);

                    // Current attendanceId and justificationId are passed via ActionView Tag.
                    String[] attendanceAndJustificationIds = (String[]) view.getTag();
                    final String attendanceId = attendanceAndJustificationIds[0]; // Can be NULL.
                    final String justificationId = attendanceAndJustificationIds[1]; // Can be NULL.

                    // Insert and delete justification exclude each other: exactly one is visible,
                    // depending on whether a justification id is present.
                    popup.getMenu().findItem(R.id.action_insert_justification_absence).setVisible(justificationId == null);
                    popup.getMenu().findItem(R.id.action_delete_justification_absence).setVisible(justificationId != null);

                    // Add anamnesis shows only when the anamnesis preference is on and the editing
                    // adult's group policy allows kid anamnesis.
                    popup.getMenu().findItem(R.id.action_add_anamnesis).setVisible(
                        MainActivity.sPrefsInfo.isAnamnesisEnabled() &&
                        MainActivity.getAdultGroupPolicy().policyAnamnesisKid);

                    if (mPresences) {
                        // Disable Delete/Reverse for automatic times.
                        Map<String, Object> attendanceInDB =
                            (Map<String, Object>) DatabaseUtils.readDocument(attendanceId);
                        // For a stored attendance, an automatic in time (inManual false) disables
                        // Delete. Reverse is disabled only when both times are automatic and a
                        // non-empty out time exists. The flags are cast to Boolean. A missing key
                        // leaves the related item enabled.
                        if (attendanceInDB != null) {
                            if (attendanceInDB.containsKey("inManual") &&
                                !(Boolean) attendanceInDB.get("inManual")) {
                                popup.getMenu().findItem(R.id.action_attendance_delete).setEnabled(false);
                            }
                            if (attendanceInDB.containsKey("inManual") &&
                                !(Boolean) attendanceInDB.get("inManual") &&
                                attendanceInDB.containsKey("outDate") &&
                                attendanceInDB.get("outDate") != null &&
                                !((String) attendanceInDB.get("outDate")).isEmpty() &&
                                attendanceInDB.containsKey("outManual") &&
                                !(Boolean) attendanceInDB.get("outManual")) {
                                popup.getMenu().findItem(R.id.action_attendance_reverse_in_out_time).setEnabled(false);
                            }

                            // Disable Delete OutTime when the outDate is missing or automatic.
                            if (!attendanceInDB.containsKey("outDate") ||
                                attendanceInDB.get("outDate") == null ||
                                ((String) attendanceInDB.get("outDate")).isEmpty()) {
                                popup.getMenu().findItem(R.id.action_attendance_delete_out_time).setEnabled(false);
                            }
                            // Example: a non-empty out time with outManual false disables both
                            // Delete Out Time and Delete, even when the in time is manual.
                            if (attendanceInDB.containsKey("outDate") &&
                                attendanceInDB.get("outDate") != null &&
                                !((String) attendanceInDB.get("outDate")).isEmpty() &&
                                attendanceInDB.containsKey("outManual") &&
                                !(Boolean) attendanceInDB.get("outManual")) {
                                popup.getMenu().findItem(R.id.action_attendance_delete_out_time).setEnabled(false);
                                popup.getMenu().findItem(R.id.action_attendance_delete).setEnabled(false);
                            }
                        }
                        else {
                            // With no stored document, for instance when attendanceId is null,
                            // both delete items are disabled and Reverse stays enabled.
                            popup.getMenu().findItem(R.id.action_attendance_delete_out_time).setEnabled(false);
                            popup.getMenu().findItem(R.id.action_attendance_delete).setEnabled(false);
                        }
                    }
                    else {
                        // The absentees tab has no attendance to act on, so the three attendance
                        // actions are hidden, not just disabled.
                        popup.getMenu().findItem(R.id.action_attendance_delete_out_time).setVisible(false);
                        popup.getMenu().findItem(R.id.action_attendance_reverse_in_out_time).setVisible(false);
                        popup.getMenu().findItem(R.id.action_attendance_delete).setVisible(false);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Current attendanceId and justificationId are passed via ActionView Tag.
                            String[] attendanceAndJustificationIds = (String[]) item.getActionView().getTag();
                            final String attendanceId = attendanceAndJustificationIds[0]; // Can be NULL.
                            final String justificationId = attendanceAndJustificationIds[1]; // Can be NULL.

                            // Each branch uses the ids captured through the action view tag when
                            // the menu was built. The kid-based actions read mKidInfo at click
                            // time.
                            if (item.getItemId() == R.id.action_attendance_delete) {
                                AttendancesUtils.deleteAttendance(attendanceId);
                            }
                            else if (item.getItemId() == R.id.action_attendance_reverse_in_out_time) {
                                AttendancesUtils.reverseAttendance(attendanceId);
                            }
                            else if (item.getItemId() == R.id.action_attendance_delete_out_time) {
                                AttendancesUtils.removeOutDate(attendanceId);
                            }
                            else if (item.getItemId() == R.id.action_attendance_edit_standard_in_out_time) {
                                Intent intent = new Intent(getContext(), InOutTimeStandardActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("EXTRA_KID_ID", mKidInfo.getKidId());
                                startActivity(intent);
                            }
                            else if (item.getItemId() == R.id.action_insert_justification_absence) {
                                insertJustificationWithOptionalNotes(mKidInfo);
                            }
                            else if (item.getItemId() == R.id.action_delete_justification_absence) {
                                AttendancesUtils.deleteJustification(justificationId);
                            }
                            else if (item.getItemId() == R.id.action_add_anamnesis) {
                                String anamnesisModelInternalId = null;

                                // Use it only if exactly one model is found.
                                int anamnesisModelCounter = 0;
                                // Counts the kid forms. If policyAnamnesisKid is false, nothing
                                // matches and the counter stays 0. With two kid forms the counter
                                // reaches 2 and anamnesisModelInternalId holds the last one, but
                                // the selection screen opens. With no kid forms it opens as well.
                                List<Map<String, Object>> anamnesisFormList = MainActivity.sPrefsInfo.getAnamnesisForms();
                                if (anamnesisFormList != null) {
                                    for (Map<String, Object> anamnesisFormInfo : anamnesisFormList) {
                                        if (anamnesisFormInfo.containsKey("personType") && MainActivity.getAdultGroupPolicy().policyAnamnesisKid &&
                                            "kid".equals(anamnesisFormInfo.get("personType"))) {
                                            anamnesisModelInternalId = (String) anamnesisFormInfo.get("internalId");
                                            anamnesisModelCounter++;
                                        }
                                    }
                                }
                                if (anamnesisModelCounter == 1) {
                                    // Only one model: insert directly.
                                    insertAnamnesis(mKidInfo.getKidId(), anamnesisModelInternalId);
                                }
                                else {
                                    // Otherwise let the user pick a model.
                                    Intent intent = new Intent(getContext(), AnamnesisModelSelectionActivity.class);
                                    // The kid id travels as EXTRA_PARAM_1 so that onActivityResult
                                    // can read it back, together with the chosen model.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("EXTRA_PERSON_TYPE", "kid");
                                    intent.putExtra("EXTRA_PARAM_1", mKidInfo.getKidId());
                                    startActivityForResult(intent, SELECT_ANAMNESIS_MODEL);
                                }
                            }
                            else if (item.getItemId() == R.id.action_edit_absence_alert_preferences) {
                                Intent intent = new Intent(getContext(), AbsenceAlertSettingsActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("EXTRA_KID_ID", mKidInfo.getKidId());
                                startActivity(intent);
                            }
                            else if (item.getItemId() == R.id.action_show_kid_relations) {
                                KidRelationsDialog.showKidRelations(getActivity(), mKidInfo.getKidId());
                            }
                            // Every click is reported as handled, including item ids not matched
                            // above.
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }

        /**
         * Opens an in-time picker for the bound attendance. The button's tag is null when the in
         * time is automatic or there is no attendance, and then an error dialog is shown instead.
         * The picker starts at mInDate. When the code gets a negative hour or minute from it, it
         * falls back to the default in time from preferences; for example, a default of 08:30
         * presets 8 and 30.
         */
        private void onClickInDateButton() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //noinspection ConstantConditions
                    String attendanceId = (String) mButtonInDate.getTag();
                    if (attendanceId == null) {
                        AppUtils.showAlertDialog(mContext,
                            mContext.getString(R.string.attendances_edit_auto_error));
                    }
                    else {
                        int hourOfDay = FormatUtils.getHourOfDay(mInDate);
                        int minute = FormatUtils.getMinuteOfHour(mInDate);

                        if (hourOfDay < 0 || minute < 0) {
                            // No inDate: fall back to the default in time.
                            String attendanceDefaultInTime = MainActivity.sPrefsInfo.getAttendanceDefaultInTime();
                            hourOfDay = FormatUtils.getHourOfDay(attendanceDefaultInTime);
                            minute = FormatUtils.getMinuteOfHour(attendanceDefaultInTime);
                        }
                        AppUtils.createTimePickerDialog(mContext, mInTimePickerSetListener, hourOfDay, minute, true).show();
                    }
                }
            });
        }

        /**
         * Works like onClickInDateButton for the out time, using the out button's tag, mOutDate
         * and the default out time from preferences.
         */
        private void onClickOutDateButton() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //noinspection ConstantConditions
                    String attendanceId = (String) mButtonOutDate.getTag();
                    if (attendanceId == null) {
                        AppUtils.showAlertDialog(mContext,
                            mContext.getString(R.string.attendances_edit_auto_error));
                    }
                    else {
                        int hourOfDay = FormatUtils.getHourOfDay(mOutDate);
                        int minute = FormatUtils.getMinuteOfHour(mOutDate);

                        if (hourOfDay < 0 || minute < 0) {
                            // No outDate: fall back to the default out time.
                            String attendanceDefaultOutTime = MainActivity.sPrefsInfo.getAttendanceDefaultOutTime();
                            hourOfDay = FormatUtils.getHourOfDay(attendanceDefaultOutTime);
                            minute = FormatUtils.getMinuteOfHour(attendanceDefaultOutTime);
                        }
                        AppUtils.createTimePickerDialog(mContext, mOutTimePickerSetListener, hourOfDay, minute, true).show();
                    }
                }
            });
        }

        /**
         * Reads the attendance id from the in button's tag when a time is picked and writes the
         * new hour and minute through AttendancesUtils.updateInDate. A false result shows the
         * edit-times error dialog.
         */
        private TimePickerDialog.OnTimeSetListener mInTimePickerSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                //noinspection ConstantConditions
                String attendanceId = (String) mButtonInDate.getTag();
                boolean result = AttendancesUtils.updateInDate(attendanceId, hourOfDay, minute);
                if (!result) {
                    AppUtils.showAlertDialog(mContext,
                        mContext.getString(R.string.attendances_edit_times_error));
                }
            }
        };

        /**
         * Works like the in-time listener, using the out button's tag and
         * AttendancesUtils.updateOutDate.
         */
        private TimePickerDialog.OnTimeSetListener mOutTimePickerSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                //noinspection ConstantConditions
                String attendanceId = (String) mButtonOutDate.getTag();
                boolean result = AttendancesUtils.updateOutDate(attendanceId, hourOfDay, minute);
                if (!result) {
                    AppUtils.showAlertDialog(mContext,
                        mContext.getString(R.string.attendances_edit_times_error));
                }
            }
        };

        /**
         * Fills the row from a kid. A null kid, or a kid without attendances on the presences tab,
         * gets a placeholder photo and empty name and age, and the method returns early.
         */
        private void bindKidAttendance(KidInfo kidInfo) {
            mKidInfo = kidInfo;

            if (kidInfo == null) {
                MediaUtils.loadMediaCircle(mContext, mKidImage,
                    MediaUtils.getMediaSizeSmallSquare(), null, R.drawable.ic_placeholder_kid_male);
                mKidName.setText("");
                mKidAge.setText("");
                return;
            }

            if (mPresences &&
                (kidInfo.getKidAttendances() == null || kidInfo.getKidAttendances().isEmpty())) {
                MediaUtils.loadMediaCircle(mContext, mKidImage,
                    MediaUtils.getMediaSizeSmallSquare(), null, R.drawable.ic_placeholder_kid_male);
                mKidName.setText("");
                mKidAge.setText("");
                return;
            }

            MediaUtils.loadMediaCircle(mContext, mKidImage,
                MediaUtils.getMediaSizeSmallSquare(), kidInfo.getKidPhoto(), kidInfo.getKidPhotoPlaceholder());

            // The badge shows present or not present from getKidPresent, whatever the tab.
            mKidImageBadge.setImageResource(
                kidInfo.getKidPresent() ? R.drawable.ic_badge_present : R.drawable.ic_badge_not_present);

            mKidName.setText(kidInfo.printKidName());
            mKidAge.setText(kidInfo.printKidAge());

            // Picks the first justification entry whose "id" is not null; the loop keeps running,
            // but later entries cannot replace it.
            String justificationId = null;
            List<Map<String, Object>> justificationList = kidInfo.getKidJustifications();
            if (justificationList != null) {
                for (Map<String, Object> justificationObject : justificationList) {
                    if (justificationId == null) {
                        justificationId = (String) justificationObject.get("id");
                    }
                }
            }
            if (justificationId != null) {
                mJustification.setTag(justificationId);
                mJustification.setVisibility(View.VISIBLE);
            }
            else {
                // Without a justification the icon is GONE on a phone in portrait and INVISIBLE
                // elsewhere. INVISIBLE keeps its space in the row; GONE does not.
                mJustification.setVisibility(
                    App.isPhone(getActivity()) && App.isPortrait(getResources()) ? View.GONE : View.INVISIBLE);
            }

            // Absentees have no times, so both time layouts are hidden, and the menu tag carries a
            // null attendance id in slot 0.
            if (mAbsentees) {
                mDetailsInLine.setVisibility(View.GONE);
                mSecondLine.setVisibility(View.GONE);

                mMenuMore.setTag(new String[] {null, justificationId}); // [0] is attendanceId
                mMenuMore.setVisibility(View.VISIBLE);
            }
            else {
                // The manual flags start true. If there is no attendance, both buttons therefore
                // show the empty time in accent color, with the null attendanceId as their tag.
                String attendanceId = null;
                Date inDate = null;
                Date outDate = null;
                boolean inManual = true;
                boolean outManual = true;

                // Each attendance is a list of strings read by position: 0 is the id, 1 the in
                // time, 3 the in-manual flag, 4 the out time and 6 the out-manual flag. A flag
                // counts as manual only when it equals "1".
                List<List<String>> attendances = kidInfo.getKidAttendances();
                if (attendances != null) {
                    for (List<String> attendance : attendances) {
                        Date attendanceInDate = FormatUtils.getDateTimeFromString(attendance.get(1));
                        boolean attendanceInManual = attendance.get(3).compareTo("1") == 0;
                        Date attendanceOutDate = FormatUtils.getDateTimeFromString(attendance.get(4));
                        boolean attendanceOutManual = attendance.get(6).compareTo("1") == 0;

                        // The first attendance is always taken, because attendanceId starts null.
                        // Example: attendances with in times 08:10 and 13:30 end with the 13:30
                        // one chosen, along with its out time and flags.
                        if (attendanceId == null || attendanceInDate.compareTo(inDate) > 0) {
                            // Keep the attendance with the latest inDate.
                            attendanceId = attendance.get(0);
                            inDate = attendanceInDate;
                            inManual = attendanceInManual;
                            outDate = attendanceOutDate;
                            outManual = attendanceOutManual;
                        }
                    }
                }

                // Each time button shows the time or an empty placeholder. Its tag is the
                // attendance id only when the time is missing or manual, which is what lets a
                // click open a picker. Automatic times get a null tag and tertiary text color
                // instead of the accent color. Example: an automatic 08:10 in time and no out time
                // leave the in button tagged null and the out button tagged with the id.
                mInDate = inDate;
                mButtonInDate.setText(inDate == null ? FormatUtils.printTimeEmpty() : FormatUtils.printTime(inDate));
                mButtonInDate.setTag(inDate == null || inManual ? attendanceId : null);
                mButtonInDate.setTextColor(ContextCompat.getColor(mContext,
                    inDate == null || inManual ? R.color.colorAccent : android.R.color.tertiary_text_dark));
                mButtonInDateSecondary.setText(inDate == null ? FormatUtils.printTimeEmpty() : FormatUtils.printTime(inDate));
                mButtonInDateSecondary.setTag(inDate == null || inManual ? attendanceId : null);
                mButtonInDateSecondary.setTextColor(ContextCompat.getColor(mContext,
                    inDate == null || inManual ? R.color.colorAccent : android.R.color.tertiary_text_dark));
                mOutDate = outDate;
                mButtonOutDate.setText(outDate == null ? FormatUtils.printTimeEmpty() : FormatUtils.printTime(outDate));
                mButtonOutDate.setTag(outDate == null || outManual ? attendanceId : null);
                mButtonOutDate.setTextColor(ContextCompat.getColor(mContext,
                    outDate == null || outManual ? R.color.colorAccent : android.R.color.tertiary_text_dark));
                mButtonOutDateSecondary.setText(outDate == null ? FormatUtils.printTimeEmpty() : FormatUtils.printTime(outDate));
                mButtonOutDateSecondary.setTag(outDate == null || outManual ? attendanceId : null);
                mButtonOutDateSecondary.setTextColor(ContextCompat.getColor(mContext,
                    outDate == null || outManual ? R.color.colorAccent : android.R.color.tertiary_text_dark));

                // The menu tag pairs the chosen attendance id with the justification id; the
                // overflow menu reads both from this array.
                mMenuMore.setTag(new String[] {attendanceId, justificationId});
                mMenuMore.setVisibility(View.VISIBLE);
            }
        }
    }
}
