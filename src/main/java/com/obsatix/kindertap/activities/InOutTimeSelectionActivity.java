/*
 * Lets the user pick an arrival time and an optional departure time for a group of kids, and
 * returns them as result extras. onCreate keeps only the requested kids who have no in time yet
 * and shows their names. It seeds both times from the extras or the attendance defaults, and wires
 * the buttons to time picker dialogs whose listeners go through setInTime and setOutTime. The
 * toolbar action validates the form and returns RESULT_OK. Back or up returns RESULT_CANCELED but
 * still carries the current times, while leaving the screen without finishing cancels with
 * RETURN_CANCELED_ON_PAUSE set to true.
 */
package com.obsatix.kindertap.activities;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class InOutTimeSelectionActivity extends AppCompatActivity {

    public static final String EXTRA_IN_TIME = "EXTRA_IN_TIME";
    public static final String EXTRA_OUT_TIME = "EXTRA_OUT_TIME";
    public static final String EXTRA_KID_LIST = "EXTRA_KID_LIST";
    public final static String RETURN_IN_TIME = "RETURN_IN_TIME";
    public final static String RETURN_OUT_TIME = "RETURN_OUT_TIME";
    //flag to return no times if activity is paused before a selection is confirmed
    public final static String RETURN_CANCELED_ON_PAUSE = "RETURN_CANCELED_ON_PAUSE";

    /**
     * Times are kept in the database string format produced by getStringTime_dbFormat, and are
     * written only through the setters so the button labels stay in step.
     */
    private String mInTime;
    private String mOutTime;
    private Button mInTimeButton;
    private Button mOutTimeButton;
    private CheckBox mOutTimeCheckBox;
    private View mOutTimeBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_out_time_selection);

        mInTimeButton = findViewById(R.id.in_time_button);
        mOutTimeButton = findViewById(R.id.out_time_button);
        mOutTimeCheckBox = findViewById(R.id.out_time_check_box);
        mOutTimeBox = findViewById(R.id.out_time_box);

        TextView kidsDescription = findViewById(R.id.kids_list_description);
        //extract in time
        String inTime;
        String outTime;

        //extract in and out times OR use default
        ArrayList<String> kidsId = getIntent().getStringArrayListExtra(EXTRA_KID_LIST);
        //create custom kidsList with already in kids removed and set name
        List<KidInfo> paramKidInfoList = KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, kidsId);
        // Kids whose in time is null or empty are kept; kids who already have an in time are
        // dropped from the list.
        List<KidInfo> customKidInfoList = new ArrayList<>();
        for(KidInfo kid : paramKidInfoList){
            if(kid.getKidInTime() == null||kid.getKidInTime().isEmpty()){
                customKidInfoList.add(kid);
            }
        }
        // Rebuilds the id list and sublist from the filtered kids. For ids a, b and c where b
        // already has an in time, only a and c are named in the description.
        kidsId = KidUtils.getIdList(customKidInfoList);
        paramKidInfoList = KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, kidsId);
        kidsDescription.setText(KidUtils.getKidsNames(paramKidInfoList));
        //obtain in and out times
        inTime = (getIntent().getExtras().containsKey(EXTRA_IN_TIME))? getIntent().getStringExtra(EXTRA_IN_TIME) : MainActivity.sPrefsInfo.getAttendanceDefaultInTime();
        outTime = (getIntent().getExtras().containsKey(EXTRA_OUT_TIME))? getIntent().getStringExtra(EXTRA_OUT_TIME) : MainActivity.sPrefsInfo.getAttendanceDefaultOutTime();

        //initializing check box
        mOutTimeCheckBox.setChecked(outTime != null && !outTime.isEmpty());
        // An empty out time is replaced by the default so the picker and button have a value if
        // the user later checks the box.
        if(outTime==null || outTime.isEmpty()){
            //set default out time, after mOutTimeCheckBox is set
            outTime = MainActivity.sPrefsInfo.getAttendanceDefaultOutTime();
        }

        //initizlize current times using setters
        if(inTime != null) setInTime(inTime);
        // A null time skips its setter, so that button keeps its label from the layout.
        if(outTime != null) setOutTime(outTime);

        //enable internal clicks
        mInTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks already arrive on the UI thread, so runOnUiThread runs the block at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int hour = FormatUtils.getHourOfDay(mInTime);
                        int minute = FormatUtils.getMinuteOfHour(mInTime);
                        // A negative hour or minute is treated as an unusable time, and the dialog
                        // opens at the default in time instead.
                        if(hour<0||minute<0){
                            hour = FormatUtils.getHourOfDay(MainActivity.sPrefsInfo.getAttendanceDefaultInTime());
                            minute = FormatUtils.getMinuteOfHour(MainActivity.sPrefsInfo.getAttendanceDefaultInTime());
                        }
                        TimePickerDialog dialog = AppUtils.createTimePickerDialog(InOutTimeSelectionActivity.this, mInTimePickerSetListener, hour, minute, true);
                        dialog.show();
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
                        int minute = FormatUtils.getMinuteOfHour(mOutTime);
                        // Same fallback as the in-time button, but to the default out time.
                        if(hour<0||minute<0) {
                            hour = FormatUtils.getHourOfDay(MainActivity.sPrefsInfo.getAttendanceDefaultOutTime());
                            minute = FormatUtils.getMinuteOfHour(MainActivity.sPrefsInfo.getAttendanceDefaultOutTime());
                        }
                        TimePickerDialog dialog = AppUtils.createTimePickerDialog(InOutTimeSelectionActivity.this, mOutTimePickerSetListener, hour, minute, true);
                        dialog.show();
                    }
                });
            }
        });
        mOutTimeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the box does not clear mOutTime; the out time is only left out of the
                // returned result.
                mOutTimeBox.setVisibility((mOutTimeCheckBox.isChecked())? View.VISIBLE : View.GONE);
            }
        });
        // Sets the starting visibility to match the checkbox state chosen above.
        mOutTimeBox.setVisibility((mOutTimeCheckBox.isChecked())? View.VISIBLE : View.GONE);


        //customize ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.in_out_time_selection_title_activity));
    }

    /**
     * Stores the picked time in database format through the setter, which also updates the button
     * label.
     */
    protected TimePickerDialog.OnTimeSetListener mInTimePickerSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            setInTime(FormatUtils.getStringTime_dbFormat(hourOfDay, minute));
        }
    };

    protected TimePickerDialog.OnTimeSetListener mOutTimePickerSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            setOutTime(FormatUtils.getStringTime_dbFormat(hourOfDay, minute));
        }
    };


    /*  --- CANCEL --- */
    @Override
    protected void onPause() {
        super.onPause();
        // Back, up and OK all call finish() before the pause, so this branch runs only when the
        // screen is left some other way. The result is then marked canceled-on-pause with no
        // times.
        if(!isFinishing()){
            LogUtils.e("IN_OUT_TIME_SELECTION", "Canceled onPause");
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RETURN_CANCELED_ON_PAUSE, true);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        // Back is handled exactly like the up arrow.
        onSupportNavigateUp();
    }

    @Override
    public boolean onSupportNavigateUp(){
        Intent returnIntent = new Intent();
        // The flag is false here, which lets the caller tell this case from a pause. The current
        // times are returned even though the result code is canceled.
        returnIntent.putExtra(RETURN_CANCELED_ON_PAUSE, false);
        returnIntent.putExtra(RETURN_IN_TIME, mInTime);
        // The out time is sent only while the box is checked; otherwise the extra is null.
        returnIntent.putExtra(RETURN_OUT_TIME, (mOutTimeCheckBox.isChecked())? mOutTime : null);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        return true;
    }

    /* --- TOP MENU OK --- */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_single_action, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        LogUtils.e("IN_OUT_TIME_SELECTION", "onOptionsItemSelected!! " + item.getItemId());
        //return selected times if accept
        if (id == R.id.single_action) {
            //check correct data
            if(!validateForm()) {
                // An invalid form keeps the activity open and sets no result.
                return true;
            }
            //return intent
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RETURN_IN_TIME, mInTime);
            returnIntent.putExtra(RETURN_OUT_TIME, (mOutTimeCheckBox.isChecked())? mOutTime : null);
            // RESULT_OK is set only on this path, after validation has passed.
            setResult(RESULT_OK, returnIntent);
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private boolean validateForm(){
        // The form is valid whenever the out-time box is unchecked; otherwise it is valid only if
        // the in/out time check passes.
        boolean error = false;
        //validate out time only if the out time check box is checked
        error |= (mOutTimeCheckBox.isChecked() && !ValidationUtils.validateInOutTimesWithAlert(mInTime, mOutTime, this));

        return !error;
    }


    /* --- SETTERS --- */

    public void setInTime(String pInTime){
        mInTime = pInTime;
        // The stored value stays in database format; only the button shows the printed form.
        mInTimeButton.setText(FormatUtils.printTimeFromDBFormat(mInTime));
    }

    public void setOutTime(String pOutTime){
        mOutTime = pOutTime;
        mOutTimeButton.setText(FormatUtils.printTimeFromDBFormat(mOutTime));
    }

}
