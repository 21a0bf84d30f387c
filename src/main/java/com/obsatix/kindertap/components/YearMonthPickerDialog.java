package com.obsatix.kindertap.components;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.utils.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog to pick a month of a year, with one wheel for the month and one for the year (layouts
 * dialog_month_year_picker_content and dialog_month_year_picker_title). As in
 * android.app.DatePickerDialog, months are counted from 0 (January) to 11.
 */
public class YearMonthPickerDialog {

    /**
     * Called when the user confirms. month is from 0 (January) to 11.
     */
    public interface OnDateSetListener {
        void onYearMonthSet(int year, int month);
    }

    // Years offered before the earlier of the initial and the current year
    private static final int YEARS_BEFORE = 10;
    // Years offered after the later of the initial and the current year
    private static final int YEARS_AFTER = 1;

    private final AlertDialog.Builder mBuilder;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mYearPicker;
    private final TextView mMonthName;
    private final TextView mYearName;
    private final String[] mMonthNames;

    /**
     * calendar gives the year and month shown first (the current month when null).
     */
    public YearMonthPickerDialog(Context context, Calendar calendar, final OnDateSetListener listener) {
        Calendar initial = calendar != null ? calendar : Calendar.getInstance();
        int initialYear = initial.get(Calendar.YEAR);
        int initialMonth = initial.get(Calendar.MONTH);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // Month names as they stand alone ("January"), in the device language
        mMonthNames = new String[12];
        SimpleDateFormat monthFormat = new SimpleDateFormat("LLLL", Locale.getDefault());
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int month = 0; month < 12; month++) {
            monthCalendar.set(Calendar.MONTH, month);
            mMonthNames[month] = FormatUtils.printCapitalize(monthFormat.format(monthCalendar.getTime()));
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_month_year_picker_content, null, false);
        View titleView = inflater.inflate(R.layout.dialog_month_year_picker_title, null, false);

        mMonthPicker = contentView.findViewById(R.id.month_picker);
        mYearPicker = contentView.findViewById(R.id.year_picker);
        mMonthName = titleView.findViewById(R.id.month_name);
        mYearName = titleView.findViewById(R.id.year_name);

        mMonthPicker.setMinValue(0);
        mMonthPicker.setMaxValue(11);
        mMonthPicker.setDisplayedValues(mMonthNames);
        mMonthPicker.setValue(initialMonth);
        mMonthPicker.setWrapSelectorWheel(true);

        mYearPicker.setMinValue(Math.min(initialYear, currentYear) - YEARS_BEFORE);
        mYearPicker.setMaxValue(Math.max(initialYear, currentYear) + YEARS_AFTER);
        mYearPicker.setValue(initialYear);
        mYearPicker.setWrapSelectorWheel(false);

        // The title follows the wheels
        NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateTitle();
            }
        };
        mMonthPicker.setOnValueChangedListener(onValueChangeListener);
        mYearPicker.setOnValueChangedListener(onValueChangeListener);
        updateTitle();

        mBuilder = new AlertDialog.Builder(context);
        mBuilder.setCustomTitle(titleView);
        mBuilder.setView(contentView);
        mBuilder.setCancelable(true);
        mBuilder.setPositiveButton(context.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Takes a value still being typed or scrolled
                mMonthPicker.clearFocus();
                mYearPicker.clearFocus();
                if (listener != null) {
                    listener.onYearMonthSet(mYearPicker.getValue(), mMonthPicker.getValue());
                }
            }
        });
        mBuilder.setNegativeButton(context.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing changes
            }
        });
    }

    /***************************************************************************************************
     * Show
     **************************************************************************************************/
    public void show() {
        mBuilder.create().show();
    }

    private void updateTitle() {
        mMonthName.setText(mMonthNames[mMonthPicker.getValue()]);
        mYearName.setText(String.valueOf(mYearPicker.getValue()));
    }
}
