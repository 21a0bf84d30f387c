/*
 * Pages through one kid's diary, one day per page, where the page index is the number of days
 * since Jan 1 of mStartYear. newInstance stores the kid id and an ISO date in the arguments and
 * resets mStartYear to ten years before the current year. onCreateView restores the kid and date
 * from saved state or arguments, builds the pager, jumps to the selected day's index, and on each
 * page change pushes the new date to the toolbar title and the host activity.
 * onSelectedDateChanged goes the other way: it maps a date chosen elsewhere to a page, or rejects
 * it with a toast. The adapter tracks the primary DiaryPreviewFragment so that onResume can switch
 * its kid preview on or off depending on how long the fragment was paused.
 */
package com.obsatix.kindertap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.activities.ParentMainActivity;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Hashtable;

import org.apache.commons.lang3.time.DateUtils;

public class ParentDiaryMainFragment extends MainFragment {

    private static final String TAG = "ParentDiaryMainFragment";
    private static final String ARG_KID_ID = "ARG_KID_ID";
    private static final String ARG_SELECTED_DATE = "ARG_SELECTED_DATE";
    /**
     * Adding half a day before integer division by a day rounds a difference to the nearest whole
     * day. A midnight that is shifted by an hour, as across a daylight-saving change, still maps
     * to the intended index.
     */
    private static int mSlackHours = 12;
    /**
     * This is static, so all instances share it. It stays 2000 until newInstance sets it to the
     * current year minus 10, and every index and page date is measured from Jan 1 of this year.
     */
    private static int mStartYear = 2000;
    /**
     * Pages run past today so future days can be opened. See getCount for how many.
     */
    private static final int NUM_OF_FUTURE_DAYS = 30;

    /**
     * Seconds; onResume multiplies by 1000 to compare with a millisecond difference, so the
     * threshold is 300000 ms.
     */
    private static final int UPDATE_PREVIEW_ON_RESUME_AFTER_SEC=300;

    private Date mLastPauseAt;
    ViewPager mPager;
    MyAdapter mAdapter;

    public ParentDiaryMainFragment() {
    }

    public static ParentDiaryMainFragment newInstance(String kidId, Date date) {
        LogUtils.e(TAG, "newInstance " + kidId + " - " + date.toString());
        // Writes a static field, which also moves the day origin for every other instance.
        mStartYear = FormatUtils.getYear(FormatUtils.getCurrentDateTime()) - 10;

        ParentDiaryMainFragment fragment = new ParentDiaryMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KID_ID, kidId);
        // Arguments carry the date as an ISO 8601 string, while onSaveInstanceState stores a
        // serializable Date. onCreateView reads each form accordingly.
        args.putString(ARG_SELECTED_DATE, FormatUtils.getISO8601(date));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_SELECTED_DATE, getSelectedDate());
        outState.putString(ARG_KID_ID, getKidId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.e(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_pager, container, false);

        mAdapter = new MyAdapter(getChildFragmentManager());
        mPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Keeps up to 10 day pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(10);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}
            @Override
            public void onPageSelected(int i) {
                LogUtils.e("onPageSelected", FormatUtils.printDate(mAdapter.getDateFromPosition(i)));
                setSelectedDate(mAdapter.getDateFromPosition(i));
                setToolbarTitle(getTitle());

                if (getActivity() instanceof MainActivity) {
                    LogUtils.e("onPageSelected", "instanceof MainActivity");
                    ((MainActivity) getActivity()).setDate(mAdapter.getDateFromPosition(i), true);
                }

                if (getActivity() instanceof ParentMainActivity) {
                    LogUtils.e("onPageSelected", "instanceof ParentMainActivity");
                    ((ParentMainActivity) getActivity()).setDate(mAdapter.getDateFromPosition(i), true);
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {}
        });

        // Saved state takes precedence over the construction arguments.
        if(savedInstanceState != null){
            setKidId(savedInstanceState.getString(ARG_KID_ID));
            setSelectedDate((Date) savedInstanceState.getSerializable(ARG_SELECTED_DATE));
        }else {
            if (getArguments() != null) {
                setKidId(getArguments().getString(ARG_KID_ID));
                setSelectedDate(FormatUtils.getDateTimeFromString(getArguments().getString(ARG_SELECTED_DATE)));
            }
        }

        // Pager position is the number of days since Jan 1 of mStartYear
        Date startDateTime = FormatUtils.getDate(mStartYear, 1, 1);
        // Worked example: if the selected day is 3 days after the origin, (3 days + 12 h) / 1 day
        // = 3. If that midnight is one hour early, (3 days − 1 h + 12 h) / 1 day is still 3.
        int startIndex = (int) ((FormatUtils.getDate(getSelectedDate()).getTime() + mSlackHours * 60L * 60L * 1000L - startDateTime.getTime()) / (24L * 60L * 60L * 1000L));
        // These log lines only print the difference and the index with and without the 12-hour
        // slack, for comparison; paging uses startIndex.
        LogUtils.e("CHECK_DATE", "Selected date: " + FormatUtils.printDateTime(getSelectedDate()));
        LogUtils.e("CHECK_DATE", "Start date: " + FormatUtils.printDateTime(startDateTime));
        LogUtils.e("CHECK_DATE", "Diff date milliseconds: " + (FormatUtils.getDate(getSelectedDate()).getTime() - startDateTime.getTime()));
        LogUtils.e("CHECK_DATE", "Diff date milliseconds new: " + (FormatUtils.getDate(getSelectedDate()).getTime() + 12L * 60 * 60 * 1000L - startDateTime.getTime()));
        LogUtils.e("CHECK_DATE", "Start index: " + (int) ((FormatUtils.getDate(getSelectedDate()).getTime() + 0 - startDateTime.getTime()) / (24L * 60L * 60L * 1000L)));
        LogUtils.e("CHECK_DATE", "Stard index new: " + (int) ((FormatUtils.getDate(getSelectedDate()).getTime() + 12L * 60 * 60 * 1000L - startDateTime.getTime()) / (24L * 60L * 60L * 1000L)));

        mPager.setCurrentItem(startIndex);

        hideTabLayout();
        hideFAB();
        setToolbarVisibility(View.VISIBLE);

        // Tapping the toolbar title or spinner starts date selection, which comes back through
        // onSelectedDateChanged.
        setToolbarTitleClickable(true, ToolbarTitleClickFunction.SELECT_DATE);
        setToolbarSpinnerEnabled(true, ToolbarSpinnerClickFunction.SELECT_DATE);

        return rootView;
    }

    @Override
    public void onResume() {
        LogUtils.e(TAG, "onResume");
        super.onResume();

        // The flag defaults to true and is cleared before the dialog appears, so the tutorial
        // shows only on the first resume.
        if(PreferenceUtils.getBooleanValue(R.string.preference_parent_tutorial_diary_boolean,true)){
            PreferenceUtils.setBooleanValue(R.string.preference_parent_tutorial_diary_boolean,false);
            AppUtils.showAlertDialog(getContext(),getString(R.string.parent_diary_tutorial_message),getString(R.string.parent_diary_tutorial_title),R.drawable.ic_info);
        }

        // The preview stays disabled unless a notification asks to open the diary or the pause
        // lasted longer than 300 s. On the first resume mLastPauseAt is null, so the disabled
        // branch runs. A pause of 400 s gives 400000 > 300000 and enables it.
        if (!NotificationUtils.needGoToDiary() && (mLastPauseAt==null || FormatUtils.getCurrentDateTime().getTime()-mLastPauseAt.getTime()<=UPDATE_PREVIEW_ON_RESUME_AFTER_SEC*1000)) {
            try {
                DiaryPreviewFragment currentFragment = mAdapter.getCurrentItem();
                if (currentFragment != null) {
                    mAdapter.getCurrentItem().enableKidPreview(false);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        } else {
            LogUtils.e(TAG, "onResume updateKidPreview");
            try {
                mAdapter.getCurrentItem().enableKidPreview(true);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        LogUtils.e(TAG, "onPause");
        super.onPause();
        // Records the pause time that onResume compares against.
        mLastPauseAt=FormatUtils.getCurrentDateTime();
    }

    @Override
    protected String getTitle() {
        Date date = getSelectedDate();
        // Without a selected date the title falls back to the plain diary section name.
        if (date == null) {
            return App.getContext().getString(R.string.parent_title_section_diary);
        }
        date = FormatUtils.getDate(date);
        Date currentDate = FormatUtils.getCurrentDate();
        // Both sides are normalised through FormatUtils before comparing, so today and yesterday
        // get fixed titles and any other day fills the {{date}} placeholder.
        if (date.compareTo(currentDate) == 0) {
            return App.getContext().getString(R.string.parent_title_section_diary_today);
        } else if (date.compareTo(DateUtils.addDays(currentDate, -1)) == 0) {
            return App.getContext().getString(R.string.parent_title_section_diary_yesterday);
        }
        return App.getContext().getString(R.string.parent_title_section_diary_of_date).replace("{{date}}", FormatUtils.printDate(date));
    }

    @Override
    protected synchronized void onSelectedDateChanged(final Date date) {
        LogUtils.e(TAG, "onSelectedDateChanged");
        if (mPager == null) {
            return;
        }

        Date startDateTime = FormatUtils.getDate(mStartYear, 1, 1);
        // Same slack rounding as in onCreateView, applied to the date's year, month and day parts.
        final int startIndex = (int) ((FormatUtils.getDate(FormatUtils.getYear(date), FormatUtils.getMonth(date), FormatUtils.getDay(date)).getTime() + mSlackHours * 60L * 60L * 1000L - startDateTime.getTime()) / (24L * 60L * 60L * 1000L));
        // Out-of-range dates put the selected date back to the current page's date and show a
        // toast. If today is 100 days after the origin, getCount is 130, so pages 0 to 129 are
        // valid: a date before the origin gives a negative index, and one 30 days ahead gives
        // index 130, which is rejected.
        if (mAdapter != null && (startIndex < 0 || startIndex >= mAdapter.getCount())) {
            setSelectedDate(mAdapter.getDateFromPosition(mPager.getCurrentItem()));
            AppUtils.showToast(getContext(),getString(R.string.parent_diary_date_out_of_range_toast));
            return;
        }

        if (mAdapter != null) {
            // Refreshes the pager so it picks up getCount, which depends on the current day.
            mAdapter.notifyDataSetChanged();
        }

        // Posted to the pager's queue so the jump runs after this call returns; false jumps
        // straight to the page without scrolling.
        mPager.post(new Runnable() {
            public void run() {
                mPager.setCurrentItem(startIndex, false);
            }
        });
    }

    private class MyAdapter extends FragmentStatePagerAdapter {
        /**
         * Set by setPrimaryItem and read by onResume.
         */
        private DiaryPreviewFragment currentItem;
        /**
         * Maps position to fragment, filled in instantiateItem. Weak references let destroyed
         * pages be collected, in which case findItemIfExist returns null.
         */
        private Hashtable<Integer, WeakReference<DiaryPreviewFragment>> fragments = new Hashtable<>();

        private MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            Date currentDate = FormatUtils.getCurrentDateTime();
            currentDate = FormatUtils.getDate(FormatUtils.getYear(currentDate), FormatUtils.getMonth(currentDate), FormatUtils.getDay(currentDate));
            Date startDate = FormatUtils.getDate(mStartYear, 1, 1);
            // Recomputed on every call from the current time: days from the origin to today, plus
            // 30, rounded with the slack.
            int diffDays = (int) ((currentDate.getTime() + mSlackHours * 60L * 60L * 1000L - startDate.getTime() + NUM_OF_FUTURE_DAYS * 24L * 60L * 60L * 1000L) / (24L * 60L * 60L * 1000L));
            return diffDays;
        }

        @Override
        public Fragment getItem(int i) {
            // A new preview fragment is built for each requested position;
            // FragmentStatePagerAdapter saves and restores state for pages it drops.
            DiaryPreviewFragment fragment = DiaryPreviewFragment.newInstance(getKidId(), getDateFromPosition(i), DiaryPreviewFragment.PreviewMode.PARENT, false, true);
            return fragment;
        }

        public Date getDateFromPosition(int position) {
            Date startDate = FormatUtils.getDate(mStartYear, 1, 1);
            // This is the inverse of the index formula, placed 12 hours into the day: position 3
            // gives the origin plus 3 days and 12 hours. That lands well inside the day, so
            // normalising it back to a date gives the same day.
            return new Date(startDate.getTime() + position * 24L * 60 * 60 * 1000 + mSlackHours * 60L * 60L * 1000L);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DiaryPreviewFragment fragment = (DiaryPreviewFragment) super.instantiateItem(container, position);
            fragments.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this whenever it repopulates, so currentItem follows the visible
            // page.
            currentItem = (DiaryPreviewFragment) object;

            // Every time a page becomes primary its kid preview is switched off; only onResume
            // turns it back on.
            currentItem.enableKidPreview(false);

            super.setPrimaryItem(container, position, object);
        }

        public DiaryPreviewFragment getCurrentItem() {
            return currentItem;
        }

        public DiaryPreviewFragment findItemIfExist(int position) {
            if (!fragments.containsKey(position)) {
                return null;
            }
            WeakReference<DiaryPreviewFragment> ref = fragments.get(position);
            DiaryPreviewFragment fragment = ref.get();
            if (fragment == null) {
                return null;
            }
            return fragment;
        }
    }
}
