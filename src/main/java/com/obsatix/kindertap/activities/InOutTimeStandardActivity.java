/*
 * Lets the user edit one kid's standard check-in and check-out times and write them back to that
 * kid's database document. onCreate looks the kid up in MainActivity.sKidInfoList by id, taken
 * from saved state on recreation or from the launching intent otherwise. It then fills the two
 * time buttons from the kid's own times or from the attendance defaults in
 * MainActivity.sPrefsInfo. The two checkboxes drive setComponentVisibility, and an out time can
 * only be shown and saved while the in time is checked. Time pickers write through setInTime and
 * setOutTime, and the menu action validates, edits the document map, saves and finishes.
 */
package com.obsatix.kindertap.activities;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.UsersLogsUtils;
import com.obsatix.kindertap.utils.ValidationUtils;

import java.util.Map;

public class InOutTimeStandardActivity extends AppCompatActivity {

    private static final String TAG = "IN_OUT_TIME_STANDARD";

    /**
     * Intent extra key holding the id of the kid to edit; if it is absent or no kid in
     * MainActivity.sKidInfoList matches, the activity finishes at once.
     */
    public static final String EXTRA_KID_ID = "EXTRA_KID_ID";

    /**
     * Kid being edited; once onCreate returns without finishing it is non-null, and later code
     * uses it without checking.
     */
    private KidInfo mKidInfo;

    private CheckBox mInTimeCheckBox;
    private View mInTimeBox;
    private View mInTimeDescription;
    private Button mInTimeButton;
    /**
     * In time in the string format produced by FormatUtils.getStringTime_dbFormat; stays null when
     * neither the kid nor the defaults supply one.
     */
    private String mInTime;

    private CheckBox mOutTimeCheckBox;
    private View mOutTimeBox;
    private View mOutTimeDescription;
    private Button mOutTimeButton;
    /**
     * Out time in the same format as mInTime; also null until a kid value, a default or a picker
     * sets it.
     */
    private String mOutTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_out_time_standard);

        mInTimeCheckBox = findViewById(R.id.in_time_check_box);
        mInTimeDescription = findViewById(R.id.in_time_description_layout);
        mInTimeBox = findViewById(R.id.in_time_box);
        mInTimeButton = findViewById(R.id.in_time_button);
        mOutTimeCheckBox = findViewById(R.id.out_time_check_box);
        mOutTimeDescription = findViewById(R.id.out_time_description_layout);
        mOutTimeBox = findViewById(R.id.out_time_box);
        mOutTimeButton = findViewById(R.id.out_time_button);

        // On recreation the checkbox states and times come from the bundle written by
        // onSaveInstanceState, not from the kid or the defaults, so edits not yet saved survive a
        // rotation.
        if(savedInstanceState != null){
            // retrieve
            String mKidId = savedInstanceState.getString("KID_ID");
            mKidInfo = KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, mKidId);
            if (mKidInfo == null) {
                finish();
                return;
            }
            // The checkbox listeners are attached further down, so visibility is applied
            // explicitly by setComponentVisibility once both states are restored.
            mInTimeCheckBox.setChecked(savedInstanceState.getBoolean("IN_TIME_CHECKED"));
            setInTime(savedInstanceState.getString("IN_TIME"));
            mOutTimeCheckBox.setChecked(savedInstanceState.getBoolean("OUT_TIME_CHECKED"));
            setOutTime(savedInstanceState.getString("OUT_TIME"));
            setComponentVisibility();
        } else {
            if (getIntent().getExtras().containsKey(EXTRA_KID_ID)) {
                String mKidId = getIntent().getStringExtra(EXTRA_KID_ID);
                mKidInfo = KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, mKidId);
            }

            if (mKidInfo == null) {
                finish();
                return;
            }

            String inTimeDefault = MainActivity.sPrefsInfo.getAttendanceDefaultInTime();
            String outTimeDefault = MainActivity.sPrefsInfo.getAttendanceDefaultOutTime();
            String inTimeKid = mKidInfo.getKidInTime();
            String outTimeKid = mKidInfo.getKidOutTime();

            // A kid with an in time gets it checked. The out box is checked only if the kid also
            // has an out time; otherwise the out button is prefilled with the default. Example:
            // the kid has an in time but no out time, so in is checked, out is unchecked, and
            // checking out starts from the default out time.
            if(inTimeKid != null){
                mInTimeCheckBox.setChecked(true);
                mOutTimeCheckBox.setChecked(outTimeKid != null);
                setInTime(inTimeKid);
                if(outTimeKid != null) {
                    setOutTime(outTimeKid);
                } else if(outTimeDefault != null) {
                    setOutTime(outTimeDefault);
                }
            } else {
                // A kid without an in time starts with both boxes unchecked, even if it has an out
                // time, and the buttons show only the defaults.
                mInTimeCheckBox.setChecked(false);
                mOutTimeCheckBox.setChecked(false);
                if(inTimeDefault != null) {
                    setInTime(inTimeDefault);
                }
                if(outTimeDefault != null) {
                    setOutTime(outTimeDefault);
                }
            }
            setComponentVisibility();
        }

        mInTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int hour = FormatUtils.getHourOfDay(mInTime);
                        int minutes = FormatUtils.getMinuteOfHour(mInTime);
                        // The code treats a negative hour or minute as an unusable mInTime and
                        // opens the picker at the default in time instead.
                        if (hour < 0 || minutes < 0) {
                            hour = FormatUtils.getHourOfDay(MainActivity.sPrefsInfo.getAttendanceDefaultInTime());
                            minutes = FormatUtils.getMinuteOfHour(MainActivity.sPrefsInfo.getAttendanceDefaultInTime());
                        }
                        AppUtils.createTimePickerDialog(InOutTimeStandardActivity.this,
                                mInTimePickerSetListener, hour, minutes, true).show();
                    }
                });
            }
        });

        mOutTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int hour = FormatUtils.getHourOfDay(mOutTime);
                        int minutes = FormatUtils.getMinuteOfHour(mOutTime);
                        // Same fallback as the in picker, using the default out time.
                        if (hour < 0 || minutes < 0) {
                            hour = FormatUtils.getHourOfDay(MainActivity.sPrefsInfo.getAttendanceDefaultOutTime());
                            minutes = FormatUtils.getMinuteOfHour(MainActivity.sPrefsInfo.getAttendanceDefaultOutTime());
                        }
                        AppUtils.createTimePickerDialog(InOutTimeStandardActivity.this,
                                mOutTimePickerSetListener, hour, minutes, true).show();
                    }
                });
            }
        });

        // Both checkboxes share one listener that only recomputes visibility. Unchecking a box
        // keeps the stored time, so checking it again shows the earlier value.
        mInTimeCheckBox.setOnClickListener(mCheckBoxOnClickListener);
        mOutTimeCheckBox.setOnClickListener(mCheckBoxOnClickListener);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The {{name}} placeholder in the title resource is replaced by the kid's printed name.
        setTitle(getString(R.string.in_out_time_standard_title_activity)
                .replace("{{name}}", mKidInfo.printKidName()));
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // These keys must match the ones read in onCreate's restore branch.
        savedState.putString("KID_ID", mKidInfo.getKidId());
        savedState.putBoolean("IN_TIME_CHECKED", mInTimeCheckBox.isChecked());
        savedState.putString("IN_TIME", mInTime);
        savedState.putBoolean("OUT_TIME_CHECKED", mOutTimeCheckBox.isChecked());
        savedState.putString("OUT_TIME", mOutTime);
    }

    /**
     * Example: in checked and out unchecked shows the in box, the out checkbox and the out
     * description, and hides the in description and the out box. With in unchecked, every out view
     * is gone whatever the out box says.
     */
    private void setComponentVisibility() {
        mInTimeDescription.setVisibility(mInTimeCheckBox.isChecked() ? View.GONE : View.VISIBLE);
        mInTimeBox.setVisibility(mInTimeCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        mOutTimeCheckBox.setVisibility(mInTimeCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        mOutTimeDescription.setVisibility(
                mInTimeCheckBox.isChecked() && !mOutTimeCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        mOutTimeBox.setVisibility(
                mInTimeCheckBox.isChecked() && mOutTimeCheckBox.isChecked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back, so leaving this way discards edits without writing anything.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_action, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.single_action) {
            // When validation fails, the event is consumed and the activity stays open so the user
            // can correct the times.
            if (!validateForm()) {
                return true;
            }
            // Reads the kid's whole document, changes only the inTime and outTime entries, and
            // writes the full map back. If the read returns null, nothing is written or logged and
            // the activity stays open.
            Map<String, Object> mapValues = DatabaseUtils.readDocument(mKidInfo.getKidId());
            if (mapValues != null) {
                if(mInTimeCheckBox.isChecked()){
                    mapValues.put("inTime", mInTime);
                } else {
                    mapValues.remove("inTime");
                }
                // outTime is kept only when both boxes are checked, so an out time never survives
                // without an in time, matching the UI that hides the out checkbox.
                if(mInTimeCheckBox.isChecked() && mOutTimeCheckBox.isChecked()){
                    mapValues.put("outTime", mOutTime);
                } else {
                    mapValues.remove("outTime");
                }
                // The user-log entry is recorded before the document update is issued.
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.KIDS,
                        "Change standard in/out times for kid " + mKidInfo.getKidId());
                DatabaseUtils.updateDocument(mKidInfo.getKidId(), mapValues);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The pair is checked only when both boxes are checked. ValidationUtils shows its own alert on
     * failure, and a false return stops the save.
     */
    private boolean validateForm() {
        boolean hasError = false;
        if(mInTimeCheckBox.isChecked() && mOutTimeCheckBox.isChecked()) {
            hasError |= !ValidationUtils.validateInOutTimesWithAlert(mInTime, mOutTime, this);
        }
        return !hasError;
    }

    protected TimePickerDialog.OnTimeSetListener mInTimePickerSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Converts the picked hour and minute to the stored string format, then goes through
            // setInTime so the button text follows.
            setInTime(FormatUtils.getStringTime_dbFormat(hourOfDay, minute));
        }
    };

    /**
     * setInTime and setOutTime are the only writers of mInTime and mOutTime, so each string and
     * its button label always change together.
     */
    public void setInTime(String inTime) {
        mInTime = inTime;
        mInTimeButton.setText(FormatUtils.printTimeFromDBFormat(inTime));
    }

    protected TimePickerDialog.OnTimeSetListener mOutTimePickerSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            setOutTime(FormatUtils.getStringTime_dbFormat(hourOfDay, minute));
        }
    };

    public void setOutTime(String outTime) {
        mOutTime = outTime;
        mOutTimeButton.setText(FormatUtils.printTimeFromDBFormat(outTime));
    }

    protected View.OnClickListener mCheckBoxOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setComponentVisibility();
        }
    };
}
