/*
 * Edits one post for a group of kids and hands the values back to the calling screen as extras on
 * the result intent. onCreate builds the form in a fixed order. It reads the intent extras, falls
 * back to a stored document named by EXTRA_ACTIVITY_ID and to the subtype's daily schedule, shows
 * or hides layouts for the post subtype, and last restores any saved instance state. The two times
 * live in mTimeStart and mTimeStop as database-format strings, kept in step with their buttons by
 * the two setters. There are three exits. The menu action validates and returns RESULT_OK. Back or
 * up returns RESULT_CANCELED but still carries every current value. Pausing without finishing
 * returns RESULT_CANCELED with only the cancel flag and the two pass-through params.
 */
package com.obsatix.kindertap.activities;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.PlaceInfo;
import com.obsatix.kindertap.components.PrefsInfo;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FoodCourseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.PlaceUtils;
import com.obsatix.kindertap.utils.PostUtils;
import com.obsatix.kindertap.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class PostEditActivity extends AppCompatActivity {

    /**
     * Keys the caller uses to fill the form; the string stored in EXTRA_POST_SUBTYPE differs from
     * the constant's own name, so callers must use the constant rather than a literal.
     */
    public static final String EXTRA_IS_EDIT = "EXTRA_IS_EDIT";
    public static final String EXTRA_POST_SUBTYPE = "EXTRA_OPT_POST_SUBTYPE";
    public static final String EXTRA_ACTIVITY_ID = "EXTRA_ACTIVITY_ID";
    public static final String EXTRA_ACTIVITY_NAME = "EXTRA_ACTIVITY_NAME";
    public static final String EXTRA_KID_LIST = "EXTRA_KID_LIST";
    public static final String EXTRA_FOOD_COURSE = "EXTRA_FOOD_COURSE";
    public static final String EXTRA_TEXT = "EXTRA_TEXT";
    public static final String EXTRA_TIME_START = "EXTRA_TIME_START";
    public static final String EXTRA_TIME_STOP = "EXTRA_TIME_STOP";
    public static final String EXTRA_PLACE_ID = "EXTRA_PLACE_ID";
    public static final String EXTRA_ON_TOP = "EXTRA_ON_TOP";
    public static final String EXTRA_PARAM_1 = "EXTRA_PARAM_1";
    public static final String EXTRA_PARAM_2 = "EXTRA_PARAM_2";
    public static final String EXTRA_CANCEL_ON_PAUSE = "EXTRA_CANCEL_ON_PAUSE";

    /**
     * Result keys: the save and back/up exits put all nine of them, while the pause exit puts only
     * RETURN_CANCELED_ON_PAUSE, RETURN_PARAM_1 and RETURN_PARAM_2.
     */
    public static final String RETURN_FOOD_COURSE = "RETURN_FOOD_COURSE";
    public static final String RETURN_TEXT = "RETURN_TEXT";
    public static final String RETURN_TIME_START = "RETURN_TIME_START";
    public static final String RETURN_TIME_STOP = "RETURN_TIME_STOP";
    public static final String RETURN_PLACE_ID = "RETURN_PLACE_ID";
    public static final String RETURN_ON_TOP = "RETURN_ON_TOP";
    public static final String RETURN_PARAM_1 = "RETURN_PARAM_1";
    public static final String RETURN_PARAM_2 = "RETURN_PARAM_2";
    public static final String RETURN_CANCELED_ON_PAUSE = "RETURN_CANCELED_ON_PAUSE";


    private Button mTimeStartButton;

    /**
     * Turns the picked hour and minute into the database time format and goes through
     * setTimeStart, so the stored value and the button label cannot drift apart.
     */
    protected TimePickerDialog.OnTimeSetListener mTimeStartPickerSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            setTimeStart(FormatUtils.getStringTime_dbFormat(hourOfDay, minute));
        }
    };
    /**
     * Database-format start time; this string, not the button label, is what the result intent
     * carries.
     */
    private String mTimeStart;

    /**
     * Depends on mTimeStartButton, so it may only run after onCreate has bound the views; the
     * restore step in onCreate passes whatever string the saved bundle holds.
     */
    public void setTimeStart(String timeStart) {
        mTimeStart = timeStart;
        mTimeStartButton.setText(FormatUtils.printTimeFromDBFormat(timeStart));
    }

    private Button mTimeStopButton;

    /**
     * Same as the start listener, but routes through setTimeStop.
     */
    protected TimePickerDialog.OnTimeSetListener mTimeStopPickerSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            setTimeStop(FormatUtils.getStringTime_dbFormat(hourOfDay, minute));
        }
    };

    /**
     * Database-format stop time; it is returned only for subtypes that use a stop time (see
     * onSupportNavigateUp).
     */
    private String mTimeStop;

    /**
     * Needs mTimeStopButton bound first, like setTimeStart.
     */
    public void setTimeStop(String timeStop) {
        mTimeStop = timeStop;
        mTimeStopButton.setText(FormatUtils.printTimeFromDBFormat(timeStop));
    }

    /**
     * Parsed once in onCreate; it decides which layouts are shown, which checks validateForm runs
     * and which result extras hold real values rather than null.
     */
    private PostUtils.PostSubtype mPostSubtype;

    private Spinner mCourseSpinner;

    private EditText mTextEdit;

    private CheckBox mTimeStopCheck;

    private Spinner mPlaceSpinner;

    private CheckBox mOnTopCheckBox;

    /**
     * mParam1 and mParam2 are opaque to this screen: taken from the intent and copied unchanged
     * into every result, including the pause-cancel one.
     */
    private String mParam1;

    private String mParam2;

    /**
     * Steps run in a set order: views are bound, fields are filled from extras and fallbacks,
     * subtype layouts are applied, and saved state is restored last so the user's edits win over
     * defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_activity_edit);

        mCourseSpinner = findViewById(R.id.course_spinner);

        mTextEdit = findViewById(R.id.text_edit);

        mTimeStartButton = findViewById(R.id.time_start_button);
        mTimeStopButton = findViewById(R.id.time_stop_button);
        mTimeStopCheck = findViewById(R.id.time_stop_check_box);

        mPlaceSpinner = findViewById(R.id.place_spinner);

        mOnTopCheckBox = findViewById(R.id.on_top_check_box);

        mPostSubtype = PostUtils.parsePostSubtype(getIntent().getStringExtra(EXTRA_POST_SUBTYPE));

        mParam1 = getIntent().getStringExtra(EXTRA_PARAM_1);
        mParam2 = getIntent().getStringExtra(EXTRA_PARAM_2);

        // The stored document is read only when an id was passed; it serves as a fallback for the
        // name, the place and the food course.
        Map<String, Object> referenceDocument = null;
        String referenceDocumentId = getIntent().getStringExtra(EXTRA_ACTIVITY_ID);
        if (referenceDocumentId != null) {
            referenceDocument = DatabaseUtils.readDocument(referenceDocumentId);
        }

        TextView activityDescriptionView = findViewById(R.id.activity_description);
        // A non-empty EXTRA_ACTIVITY_NAME wins over the document's "name" field; if neither is
        // present, the description keeps its layout text.
        if (getIntent().getStringExtra(EXTRA_ACTIVITY_NAME) != null && !getIntent().getStringExtra(EXTRA_ACTIVITY_NAME).isEmpty()) {
            activityDescriptionView.setText(FormatUtils.printActivityName(getIntent().getStringExtra(EXTRA_ACTIVITY_NAME)));
        } else if (referenceDocument != null && referenceDocument.containsKey("name")) {
            activityDescriptionView.setText(FormatUtils.printActivityName((String)referenceDocument.get("name")));
        }

        TextView listDescriptionView = findViewById(R.id.kids_list_description);

        // Picks the kids with the passed ids out of the list held by MainActivity and shows their
        // names.
        ArrayList<String> kidsIds = getIntent().getStringArrayListExtra(EXTRA_KID_LIST);
        listDescriptionView.setText(KidUtils.getKidsNames(KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, kidsIds)));

        // getExtras() is used directly here and below, so the launching intent must carry at least
        // one extra.
        String text = getIntent().getExtras().containsKey(EXTRA_TEXT) ? getIntent().getStringExtra(EXTRA_TEXT) : null;
        if (text == null) {
            text = "";
        }
        mTextEdit.setText(text);

        // Text is marked optional for every subtype except NOTICE and GENERIC, which matches
        // validateForm requiring text only for those two.
        mTextEdit.setHint(mPostSubtype != PostUtils.PostSubtype.NOTICE && mPostSubtype != PostUtils.PostSubtype.GENERIC ? R.string.post_edit_text_optional_hint : R.string.post_edit_text_hint);

        // Per-subtype schedule from preferences, used for default times and, for a nap insert, to
        // decide whether the stop row shows at all.
        PrefsInfo.DailySchedule dailySchedule = MainActivity.sPrefsInfo.getSchedule(mPostSubtype);

        // Start time fallback chain: a non-empty extra, then the schedule's start, then the
        // current time. With no extra and an empty schedule start, the current time is used.
        String timeStart = getIntent().getExtras().containsKey(EXTRA_TIME_START) ? getIntent().getStringExtra(EXTRA_TIME_START) : null;
        if (timeStart == null || timeStart.isEmpty()) {
            timeStart = dailySchedule.getTimeStart();
        }
        if (timeStart == null || timeStart.isEmpty()) {
            timeStart = FormatUtils.getStringTime_dbFormat(FormatUtils.getCurrentDateTime());
        }
        if (timeStart != null) {
            setTimeStart(timeStart);
        }

        // The stop checkbox is ticked before its listener is attached, so this does not touch the
        // stop layout; only the nap insert branch can untick it later.
        mTimeStopCheck.setChecked(true);

        // Stop time fallback chain: a non-empty extra, then the schedule's stop, then the start
        // plus 60 minutes, then the current time plus 60 minutes.
        String timeStop = getIntent().getExtras().containsKey(EXTRA_TIME_STOP) ? getIntent().getStringExtra(EXTRA_TIME_STOP) : null;
        if (timeStop == null || timeStop.isEmpty()) {
            timeStop = dailySchedule.getTimeStop();
        }
        if ((timeStop == null || timeStop.isEmpty()) && (timeStart != null && !timeStart.isEmpty())) {
            // Fixed reference date, only the time of day matters here
            Date startDate = FormatUtils.getDateTime(2000,1,1, FormatUtils.getHourOfDay(timeStart), FormatUtils.getMinuteOfHour(timeStart));
            // A null startDate means the start time could not be turned into a date, so the next
            // block falls back to the current time. Otherwise a 9:30 start with no stop gives
            // 10:30.
            if (startDate != null) {
                startDate = FormatUtils.addMinutesInSameDay(startDate, 60);
                timeStop = FormatUtils.getStringTime_dbFormat(startDate);
            }
        }
        // Reached when both extra and schedule lack a stop time and the start-based step produced
        // nothing.
        if (timeStop == null || timeStop.isEmpty()) {
            Date startDate = FormatUtils.getCurrentDateTime();
            startDate = FormatUtils.addMinutesInSameDay(startDate, 60);
            timeStop = FormatUtils.getStringTime_dbFormat(startDate);
        }
        if (timeStop != null) {
            setTimeStop(timeStop);
        }

        // Seeds the picker from the current mTimeStart; a negative hour or minute from parsing
        // means it is unusable, so the current time is used instead. Clicks already arrive on the
        // UI thread, so runOnUiThread runs the block at once.
        mTimeStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostEditActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        int hour = FormatUtils.getHourOfDay(mTimeStart);
                        int minute = FormatUtils.getMinuteOfHour(mTimeStart);
                        if (hour < 0 || minute < 0) {
                            hour = FormatUtils.getHourOfDay(FormatUtils.getCurrentDateTime());
                            minute = FormatUtils.getMinuteOfHour(FormatUtils.getCurrentDateTime());
                        }
                        TimePickerDialog timePickerDialog = AppUtils.createTimePickerDialog(PostEditActivity.this, mTimeStartPickerSetListener, hour, minute, true);
                        timePickerDialog.show();
                    }
                });
            }
        });

        // Same as the start button, seeded from mTimeStop and reporting to the stop listener.
        mTimeStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostEditActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        int hour = FormatUtils.getHourOfDay(mTimeStop);
                        int minute = FormatUtils.getMinuteOfHour(mTimeStop);
                        if (hour < 0 || minute < 0) {
                            hour = FormatUtils.getHourOfDay(FormatUtils.getCurrentDateTime());
                            minute = FormatUtils.getMinuteOfHour(FormatUtils.getCurrentDateTime());
                        }
                        TimePickerDialog timePickerDialog = AppUtils.createTimePickerDialog(PostEditActivity.this, mTimeStopPickerSetListener, hour, minute, true);
                        timePickerDialog.show();
                    }
                });
            }
        });

        // Keeps the stop-time row in line with the checkbox; any later setChecked call, such as
        // the nap insert untick or the state restore, fires this listener.
        mTimeStopCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                findViewById(R.id.time_stop_layout).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Defaults to off when the extra is missing; NOTICE forces it on below.
        mOnTopCheckBox.setChecked(getIntent().getBooleanExtra(EXTRA_ON_TOP, false));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // GENERIC shows only kids, text, a single time and the on-top choice; the title depends on
        // whether an existing post is being edited.
        if (mPostSubtype == PostUtils.PostSubtype.GENERIC) {
            if (getIntent().getBooleanExtra(EXTRA_IS_EDIT, false)) {
                setTitle(getString(R.string.post_edit_generic_title_activity));
            } else {
                setTitle(getString(R.string.post_insert_generic_title_activity));
            }

            findViewById(R.id.title_layout).setVisibility(View.GONE);

            ((ViewGroup.MarginLayoutParams)findViewById(R.id.kids_list_layout).getLayoutParams()).topMargin = 0;

            ((TextView)findViewById(R.id.text_title)).setText(getString(R.string.post_generic_edit_title_text));

            ((TextView)findViewById(R.id.time_start_title)).setText(getString(R.string.time_title));

            findViewById(R.id.time_stop_layout).setVisibility(View.GONE);

            findViewById(R.id.on_top_layout).setVisibility(View.VISIBLE);

            findViewById(R.id.place_layout).setVisibility(View.GONE);
        }

        // NOTICE keeps only kids and text. It is always on top, and the on-top row is hidden
        // because the result hard-codes true.
        if (mPostSubtype == PostUtils.PostSubtype.NOTICE) {
            if (getIntent().getBooleanExtra(EXTRA_IS_EDIT, false)) {
                setTitle(getString(R.string.post_edit_notice_title_activity));
            } else {
                setTitle(getString(R.string.post_insert_notice_title_activity));
            }

            mOnTopCheckBox.setChecked(true);

            findViewById(R.id.title_layout).setVisibility(View.GONE);

            ((ViewGroup.MarginLayoutParams)findViewById(R.id.kids_list_layout).getLayoutParams()).topMargin = 0;

            ((TextView)findViewById(R.id.text_title)).setText(getString(R.string.post_generic_edit_title_text));

            findViewById(R.id.time_start_layout).setVisibility(View.GONE);

            findViewById(R.id.time_stop_layout).setVisibility(View.GONE);

            findViewById(R.id.on_top_layout).setVisibility(View.GONE);

            findViewById(R.id.place_layout).setVisibility(View.GONE);
        }

        // When editing, ACTIVITY uses the activity description shown above as the title.
        if (mPostSubtype == PostUtils.PostSubtype.ACTIVITY) {
            if (getIntent().getBooleanExtra(EXTRA_IS_EDIT, false)) {
                setTitle(activityDescriptionView.getText());
            } else {
                setTitle(getString(R.string.post_insert_activity_title_activity));
            }

            mPlaceSpinner.setAdapter(PlaceUtils.getPlacesAdapter(PostEditActivity.this));

            // Place comes from the extra, or from the document's "place" when the extra is missing
            // or null. It is selected only if the adapter finds it (position 0 or more); otherwise
            // the spinner keeps its default item.
            String placeId = null;
            if (getIntent().getExtras().containsKey(EXTRA_PLACE_ID)) {
                placeId = getIntent().getStringExtra(EXTRA_PLACE_ID);
                LogUtils.e("PLACE", "passed " + placeId);
            }
            if (placeId == null) {
                LogUtils.e("PLACE", "not passed");
                if (referenceDocument != null && referenceDocument.containsKey("place")) {
                    placeId = (String) referenceDocument.get("place");
                    LogUtils.e("PLACE", "from activity " + placeId);
                }
            }
            if (placeId != null) {
                int placePosition = ((PlaceUtils.PlacesAdapter)mPlaceSpinner.getAdapter()).getPosition(placeId);
                if (placePosition >= 0) {
                    mPlaceSpinner.setSelection(placePosition);
                }
            }

            findViewById(R.id.place_layout).setVisibility(View.VISIBLE);
        } else if (mPostSubtype == PostUtils.PostSubtype.SNACK_MORNING || mPostSubtype == PostUtils.PostSubtype.LUNCH|| mPostSubtype == PostUtils.PostSubtype.SNACK_AFTERNOON|| mPostSubtype == PostUtils.PostSubtype.DINNER) {
            ((TextView)findViewById(R.id.activity_title)).setText(getResources().getString(R.string.post_edit_food_title_food));
            setTitle(activityDescriptionView.getText());

            findViewById(R.id.place_layout).setVisibility(View.GONE);

            if (mPostSubtype == PostUtils.PostSubtype.LUNCH || mPostSubtype == PostUtils.PostSubtype.DINNER) {
                mCourseSpinner.setAdapter(FoodCourseUtils.getFoodCoursesAdapter(PostEditActivity.this));

                // ND stands for a course that was not given: if the extra is missing or parses to
                // ND, the document's "course" field is tried. The spinner is set only when the
                // adapter finds the course.
                FoodCourseUtils.FoodCourse foodCourse = FoodCourseUtils.FoodCourse.ND;
                if (getIntent().getExtras().containsKey(EXTRA_FOOD_COURSE)) {
                    foodCourse = FoodCourseUtils.parseFoodCourse(getIntent().getStringExtra(EXTRA_FOOD_COURSE));
                    LogUtils.e("FOOD_COURSE", "passed " + foodCourse.toString());
                }
                if (foodCourse == FoodCourseUtils.FoodCourse.ND) {
                    LogUtils.e("FOOD_COURSE", "not passed");
                    if (referenceDocument != null && referenceDocument.containsKey("course")) {
                        foodCourse = FoodCourseUtils.parseFoodCourse((String) referenceDocument.get("course"));
                        LogUtils.e("FOOD_COURSE", "from food " + foodCourse);
                    }
                }
                if (foodCourse != null) {
                    int coursePosition = ((FoodCourseUtils.FoodCoursesAdapter)mCourseSpinner.getAdapter()).getPosition(foodCourse);
                    if (coursePosition >= 0) {
                        mCourseSpinner.setSelection(coursePosition);
                    }
                }

                findViewById(R.id.course_layout).setVisibility(View.VISIBLE);
            }
        } else if (mPostSubtype == PostUtils.PostSubtype.NAP) {
            // Nap edit hides the stop row but leaves the checkbox ticked, so the result still
            // carries mTimeStop.
            if (getIntent().getBooleanExtra(EXTRA_IS_EDIT, false)) {
                setTitle(getString(R.string.post_edit_nap_title_activity));

                ((ViewGroup.MarginLayoutParams) findViewById(R.id.kids_list_layout).getLayoutParams()).topMargin = 0;

                findViewById(R.id.time_stop_layout).setVisibility(View.GONE);
            } else {
                // Nap insert hides the kids list and element rows. It unticks the stop checkbox
                // when a start time was passed without a stop time, which also hides the stop row
                // through the listener.
                setTitle(getString(R.string.post_insert_nap_title_activity));

                findViewById(R.id.kids_list_layout).setVisibility(View.GONE);

                findViewById(R.id.element_layout).setVisibility(View.GONE);

                ((ViewGroup.MarginLayoutParams)findViewById(R.id.time_start_layout).getLayoutParams()).topMargin = 0;

                LogUtils.e("TIME_START", getIntent().getStringExtra(EXTRA_TIME_START) + " - " + getIntent().getStringExtra(EXTRA_TIME_STOP));
                if (getIntent().getExtras().containsKey(EXTRA_TIME_START) && getIntent().getStringExtra(EXTRA_TIME_START) != null && !getIntent().getStringExtra(EXTRA_TIME_START).isEmpty()) {
                    if (!getIntent().getExtras().containsKey(EXTRA_TIME_STOP) || getIntent().getStringExtra(EXTRA_TIME_STOP) == null || getIntent().getStringExtra(EXTRA_TIME_STOP).isEmpty()) {
                        mTimeStopCheck.setChecked(false);
                    }
                }
                findViewById(R.id.time_stop_check_layout).setVisibility(View.VISIBLE);

                // With no scheduled stop time the stop row starts hidden, even if the checkbox is
                // ticked; toggling the checkbox shows it again.
                if (dailySchedule.getTimeStop() == null || dailySchedule.getTimeStop().isEmpty()) {
                    findViewById(R.id.time_stop_layout).setVisibility(View.GONE);
                }
            }

            findViewById(R.id.title_layout).setVisibility(View.GONE);

            findViewById(R.id.place_layout).setVisibility(View.GONE);
        }

        // Runs after all intent-based setup so restored values replace the defaults; restoring the
        // checkbox fires its listener and resyncs the stop row.
        if (savedInstanceState != null) {
            mCourseSpinner.setSelection(savedInstanceState.getInt("mCourseSpinner", mCourseSpinner.getSelectedItemPosition()));
            mTextEdit.setText(savedInstanceState.getString("mTextEdit", mTextEdit.getText().toString()));
            mTimeStopCheck.setChecked(savedInstanceState.getBoolean("mTimeStopCheck", mTimeStopCheck.isChecked()));
            mPlaceSpinner.setSelection(savedInstanceState.getInt("mPlaceSpinner", mPlaceSpinner.getSelectedItemPosition()));
            setTimeStart(savedInstanceState.getString("mTimeStart"));
            setTimeStop(savedInstanceState.getString("mTimeStop"));
        }
    }

    /**
     * The keys match the field names and are read back at the end of onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outInstanceState) {
        super.onSaveInstanceState(outInstanceState);

        outInstanceState.putInt("mCourseSpinner", mCourseSpinner.getSelectedItemPosition());
        outInstanceState.putString("mTextEdit", mTextEdit.getText().toString());
        outInstanceState.putBoolean("mTimeStopCheck", mTimeStopCheck.isChecked());
        outInstanceState.putInt("mPlaceSpinner", mPlaceSpinner.getSelectedItemPosition());
        outInstanceState.putBoolean("mOnTopCheckBox", mOnTopCheckBox.isChecked());
        outInstanceState.putString("mTimeStart", mTimeStart);
        outInstanceState.putString("mTimeStop", mTimeStop);
    }

    /**
     * Ends the screen as canceled when it is paused without finishing and the caller did not pass
     * false. A rotation also pauses without finishing, so under the default the saved state is
     * restored only when the caller opts out. The other exits call finish() first, so this does
     * not overwrite their result.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (!this.isFinishing()) {
            if (getIntent().getBooleanExtra(EXTRA_CANCEL_ON_PAUSE, true)) {
                LogUtils.e("POST_ACTIVITY_EDIT", "Canceled onPause");
                Intent result = new Intent();
                result.putExtra(RETURN_CANCELED_ON_PAUSE, true);
                result.putExtra(RETURN_PARAM_1, mParam1);
                result.putExtra(RETURN_PARAM_2, mParam2);
                setResult(RESULT_CANCELED, result);
                finish();
            }
        }
    }

    /**
     * Sends back to the up handler, so both return the current field values.
     */
    @Override
    public void onBackPressed() {
        onSupportNavigateUp();
    }

    /**
     * Returns every current value but with RESULT_CANCELED; RETURN_CANCELED_ON_PAUSE false lets
     * the caller tell a user exit apart from the pause exit.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent result = new Intent();
        result.putExtra(RETURN_CANCELED_ON_PAUSE, false);
        result.putExtra(RETURN_TEXT, mTextEdit.getText().toString());
        // A course is returned only for LUNCH and DINNER, the subtypes whose course spinner has an
        // adapter.
        if (mPostSubtype == PostUtils.PostSubtype.LUNCH || mPostSubtype == PostUtils.PostSubtype.DINNER) {
            result.putExtra(RETURN_FOOD_COURSE, FoodCourseUtils.getFoodCourse_dbFormat((FoodCourseUtils.FoodCourse) mCourseSpinner.getSelectedItem()));
        } else {
            result.putExtra(RETURN_FOOD_COURSE, (String) null);
        }
        result.putExtra(RETURN_TIME_START, mTimeStart);
        // A stop time is returned only for subtypes that use one. A NAP with the box unticked, or
        // any GENERIC or NOTICE, gets null.
        if ((mPostSubtype != PostUtils.PostSubtype.NAP || mTimeStopCheck.isChecked()) && mPostSubtype != PostUtils.PostSubtype.GENERIC && mPostSubtype != PostUtils.PostSubtype.NOTICE) {
            result.putExtra(RETURN_TIME_STOP, mTimeStop);
        } else {
            result.putExtra(RETURN_TIME_STOP, (String) null);
        }
        // On-top is the user's choice only for GENERIC; NOTICE is always true and every other
        // subtype false.
        if (mPostSubtype == PostUtils.PostSubtype.GENERIC) {
            result.putExtra(RETURN_ON_TOP, mOnTopCheckBox.isChecked());
        } else if (mPostSubtype == PostUtils.PostSubtype.NOTICE) {
            result.putExtra(RETURN_ON_TOP, true);
        } else {
            result.putExtra(RETURN_ON_TOP, false);
        }
        // Only ACTIVITY has a place spinner with an adapter; its selected item is cast to
        // PlaceInfo.
        if (mPostSubtype == PostUtils.PostSubtype.ACTIVITY) {
            result.putExtra(RETURN_PLACE_ID, ((PlaceInfo)mPlaceSpinner.getSelectedItem()).getId());
        } else {
            result.putExtra(RETURN_PLACE_ID, (String) null);
        }
        result.putExtra(RETURN_PARAM_1, mParam1);
        result.putExtra(RETURN_PARAM_2, mParam2);
        setResult(RESULT_CANCELED, result);
        finish();
        return true;
    }

    /**
     * The action reads "forward" only when inserting a nap; every other case reads "save".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_action, menu);
        if (mPostSubtype != PostUtils.PostSubtype.NAP || getIntent().getBooleanExtra(EXTRA_IS_EDIT, false)) {
            menu.findItem(R.id.single_action).setTitle(R.string.action_save);
        } else {
            menu.findItem(R.id.single_action).setTitle(R.string.action_forward);
        }
        return true;
    }

    /**
     * Builds the same extras as onSupportNavigateUp but with RESULT_OK, and only after
     * validateForm passes. On a failed check the screen stays open and the event still counts as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.single_action) {
            if (validateForm()) {
                Intent result = new Intent();
                result.putExtra(RETURN_CANCELED_ON_PAUSE, false);
                result.putExtra(RETURN_TEXT, mTextEdit.getText().toString());
                if (mPostSubtype == PostUtils.PostSubtype.LUNCH || mPostSubtype == PostUtils.PostSubtype.DINNER) {
                    result.putExtra(RETURN_FOOD_COURSE, FoodCourseUtils.getFoodCourse_dbFormat((FoodCourseUtils.FoodCourse) mCourseSpinner.getSelectedItem()));
                } else {
                    result.putExtra(RETURN_FOOD_COURSE, (String) null);
                }
                result.putExtra(RETURN_TIME_START, mTimeStart);
                if ((mPostSubtype != PostUtils.PostSubtype.NAP || mTimeStopCheck.isChecked()) && mPostSubtype != PostUtils.PostSubtype.GENERIC && mPostSubtype != PostUtils.PostSubtype.NOTICE) {
                    result.putExtra(RETURN_TIME_STOP, mTimeStop);
                } else {
                    result.putExtra(RETURN_TIME_STOP, (String) null);
                }
                if (mPostSubtype == PostUtils.PostSubtype.GENERIC) {
                    result.putExtra(RETURN_ON_TOP, mOnTopCheckBox.isChecked());
                } else if (mPostSubtype == PostUtils.PostSubtype.NOTICE) {
                    result.putExtra(RETURN_ON_TOP, true);
                } else {
                    result.putExtra(RETURN_ON_TOP, false);
                }
                if (mPostSubtype == PostUtils.PostSubtype.ACTIVITY) {
                    result.putExtra(RETURN_PLACE_ID, ((PlaceInfo)mPlaceSpinner.getSelectedItem()).getId());
                } else {
                    result.putExtra(RETURN_PLACE_ID, (String) null);
                }
                result.putExtra(RETURN_PARAM_1, mParam1);
                result.putExtra(RETURN_PARAM_2, mParam2);
                setResult(RESULT_OK, result);
                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Text is required for GENERIC and NOTICE. The start/stop check runs for every other subtype
     * except PEE and POO, and only while the stop checkbox is ticked, which it is by default; the
     * validation helper shows its own alert on failure.
     */
    private boolean validateForm() {
        if ((mPostSubtype == PostUtils.PostSubtype.GENERIC || mPostSubtype == PostUtils.PostSubtype.NOTICE) && (mTextEdit.getText() == null || mTextEdit.getText().length() <= 0)) {
            AppUtils.showAlertDialog(this, getString(R.string.post_generic_edit_text_empty_error));
            return false;
        }
        if (mPostSubtype != PostUtils.PostSubtype.GENERIC && mPostSubtype != PostUtils.PostSubtype.NOTICE && mPostSubtype != PostUtils.PostSubtype.PEE && mPostSubtype != PostUtils.PostSubtype.POO && mTimeStopCheck.isChecked() && !ValidationUtils.validateStartStopTimesWithAlert(mTimeStart, mTimeStop, this)) {
            return false;
        }
        return true;
    }
}
