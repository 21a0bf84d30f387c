/*
 * Shows one class's attendance for a selected date as two tab pages, and lets the user add
 * attendances for kids who have none yet. The factory stores the class id and date in the
 * arguments, and onCreate passes them to the base fragment. The pager then builds two
 * AttendancesTabFragment pages, which get the new date each time the selected date changes. The
 * FAB starts a kid selection screen and, when needed, an in/out time screen; both answer through
 * onActivityResult, and the fields keep the chosen kids and default times between the two steps. A
 * static tab index carries the current page across recreation.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.InOutTimeSelectionActivity;
import com.obsatix.kindertap.activities.KidOfClassSelectionActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.interfaces.PagerFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.AttendancesUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.UsersLogsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public class AttendancesFragment extends MainFragment {

	public static final String TAG = "AttendancesFragment";

	private static final String STATE_TAB_INDEX = "STATE_TAB_INDEX";
	/**
	 * Static, so every instance shares it. newInstance resets it to 0, onViewStateRestored sets it
	 * from saved state, and setupAdapterAndPager reads it to choose the opening page.
	 */
	private static int startTabIndex = 0;

	private static final String ARG_CLASS_ID = "ARG_CLASS_ID";
	private static final String ARG_SELECTED_DATE = "ARG_SELECTED_DATE";

	/**
	 * Request codes that onActivityResult uses to tell the kid selection result from the time
	 * selection result.
	 */
	private static final int SELECT_KIDS = 1;
	private static final int SELECT_DEFAULT_IN_OUT_TIME = 2;

	/**
	 * Holds the picked kids from the kid selection result until the time selection result arrives.
	 * startKidSelection(true) clears it, and a canceled time screen keeps it, so the kid screen
	 * reopens with the earlier picks.
	 */
	private List<KidInfo> mKidInfoSelectedList;
	/**
	 * Default times offered to the time selection screen. They start from the preferences and are
	 * overwritten by the values a canceled time screen returns.
	 */
	private String mInTimeDefault;
	private String mOutTimeDefault;


	public AttendancesFragment() {
		// Required empty public constructor
	}

	public static AttendancesFragment newInstance(String classId, Date selectedDate) {
		LogUtils.e(TAG, "newInstance " + classId + " - " + selectedDate.toString());
		// Resetting here makes a freshly created fragment open on the first tab instead of the tab
		// a previous instance saved.
		AttendancesFragment.startTabIndex = 0;

		AttendancesFragment fragment = new AttendancesFragment();
		Bundle args = new Bundle();
		args.putString(ARG_CLASS_ID, classId);
		// The date travels as an ISO 8601 string, and onCreate parses it back into a Date.
		args.putString(ARG_SELECTED_DATE, FormatUtils.getISO8601(selectedDate));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.e(TAG, "onCreate");

		if (getArguments() != null) {
			setClassId(getArguments().getString(ARG_CLASS_ID));
			Date selectedDate = FormatUtils.getDateTimeFromString(getArguments().getString(ARG_SELECTED_DATE));
			setSelectedDate(selectedDate);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtils.e(TAG, "onCreateView");

		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.fragment_pager, container, false);

		// Toolbar
		setToolbarVisibility(View.VISIBLE);
		setToolbarTitleClickable(true, ToolbarTitleClickFunction.SELECT_DATE);
		setToolbarSpinnerEnabled(true, ToolbarSpinnerClickFunction.SELECT_DATE);

		// FAB
		setFAB(View.VISIBLE);

		// Pager
		mPager = (ViewPager) root.findViewById(R.id.viewpager);
		setupAdapterAndPager();
		setTabLayout(mPager);

		return root;
	}

	@Override
	public void onClickFAB() {
		startKidSelection(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		int currentTabIndex = mPager.getCurrentItem();
		outState.putInt(STATE_TAB_INDEX, currentTabIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_TAB_INDEX)) {
			// Stored in the static field too, so setupAdapterAndPager opens the restored page if
			// it runs again.
			AttendancesFragment.startTabIndex = savedInstanceState.getInt(STATE_TAB_INDEX);
			mPager.setCurrentItem(AttendancesFragment.startTabIndex);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.e(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		logRead();
	}

	@Override
	public String getTitle() {
		// Picks the title from the selected day. If it equals the current day, the title says
		// today. If it is one day earlier, the title says yesterday. Any other day, earlier or
		// later, replaces the {{date}} placeholder with the printed date. With no date set, the
		// plain section title is used.
		Date selectedDate = getSelectedDate();
		if (selectedDate == null) {
			return getActivity().getString(R.string.title_section_attendances);
		}

		Date selectedDay = FormatUtils.getDate(selectedDate);
		Date currentDay = FormatUtils.getCurrentDate();
		if (selectedDay.compareTo(currentDay) == 0) {
			return getActivity().getString(R.string.title_section_attendances_today);
		} else if (selectedDay.compareTo(DateUtils.addDays(currentDay, -1)) == 0) {
			return getActivity().getString(R.string.title_section_attendances_yesterday);
		} else {
			String title = getActivity().getString(R.string.title_section_attendances_of_date);
			return title.replace("{{date}}", FormatUtils.printDate(selectedDay));
		}
	}

	@Override
	protected void onSelectedDateChanged(Date selectedDate) {
		super.onSelectedDateChanged(selectedDate);
		LogUtils.e(TAG, "onSelectedDateChanged");

		// Only acts when the adapter holds exactly the two pages built in setupAdapterAndPager;
		// each page then reloads for the new date before the read is logged again.
		if (mAdapter != null && mAdapter.getCount() == 2) {
			AttendancesTabFragment fragment1 = (AttendancesTabFragment) mAdapter.getItem(0);
			AttendancesTabFragment fragment2 = (AttendancesTabFragment) mAdapter.getItem(1);
			if (fragment1 != null && fragment2 != null) {
				fragment1.setDate(getSelectedDate());
				fragment2.setDate(getSelectedDate());
			}
		}

		logRead();
	}

	@Override
	protected void setupAdapterAndPager() {
		mAdapter = new PagerFragment.MyFragmentPagerAdapter(getChildFragmentManager());
		// The two pages differ only in the two boolean flags passed after the date.
		mAdapter.addFragment(AttendancesTabFragment.newInstance(getClassId(), getSelectedDate(), true, false));
		mAdapter.addFragment(AttendancesTabFragment.newInstance(getClassId(), getSelectedDate(), false, true));

		// With two pages this gives a limit of 1, so the pager keeps both pages alive, and date
		// and kid list changes can reach both of them.
		mPager.setOffscreenPageLimit(Math.max(1, mAdapter.getCount() - 1));
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(AttendancesFragment.startTabIndex);
	}

	@Override
	public void onKidsOfSelectedClassChanged(List<KidInfo> kidInfoList) {
		LogUtils.e(TAG, "onKidsOfSelectedClassChanged");

		// Passes the new kid list of the class on to both pages in turn.
		AttendancesTabFragment fragment1 = (AttendancesTabFragment) mAdapter.getItem(0);
		fragment1.onKidsOfSelectedClassChanged(kidInfoList);
		AttendancesTabFragment fragment2 = (AttendancesTabFragment) mAdapter.getItem(1);
		fragment2.onKidsOfSelectedClassChanged(kidInfoList);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.attendances, menu);

		// The camera action is shown only when the adult group policy allows class media.
		menu.findItem(R.id.action_camera).setVisible(MainActivity.getAdultGroupPolicy().policyClassMedia);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtils.e(TAG, "onOptionsItemSelected!! " + item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Maps the returned kid ids back to KidInfo objects from the shared kid list.
		if (requestCode == SELECT_KIDS && resultCode == Activity.RESULT_OK) {
			ArrayList<String> selectedKidList = data.getStringArrayListExtra("RETURN_KID_SELECTED_LIST");
			mKidInfoSelectedList = KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, selectedKidList);
			// Ask for in/out times only if some selected kid has no in time yet
			boolean anyKidWithoutInTime = false;
			for (KidInfo kidInfo : mKidInfoSelectedList) {
				if (kidInfo.getKidInTime() == null || kidInfo.getKidInTime().isEmpty()) {
					anyKidWithoutInTime = true;
					break;
				}
			}
			if (anyKidWithoutInTime) {
				startInOutTimeSelection();
			} else {
				// When every selected kid already has an in time, attendances are inserted at once
				// with the preference default times, not with mInTimeDefault or mOutTimeDefault.
				AttendancesUtils.insertAttendances(mKidInfoSelectedList, getSelectedDate(), MainActivity.sPrefsInfo.getAttendanceDefaultInTime(), MainActivity.sPrefsInfo.getAttendanceDefaultOutTime());
			}
		}

		// OK inserts attendances for the kids kept from the kid selection step, using the times
		// the time screen returned.
		if (requestCode == SELECT_DEFAULT_IN_OUT_TIME) {
			if (resultCode == Activity.RESULT_OK) {
				String inTime = data.getStringExtra("RETURN_IN_TIME");
				String outTime = data.getStringExtra("RETURN_OUT_TIME");
				AttendancesUtils.insertAttendances(mKidInfoSelectedList, getSelectedDate(), inTime, outTime);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancel caused by the time screen pausing changes nothing. Any other cancel
				// takes the returned times as the new defaults and reopens kid selection with
				// newSelection false. That keeps the picked kids, so the user steps back one
				// screen instead of starting over.
				boolean canceledOnPause = data.getBooleanExtra("RETURN_CANCELED_ON_PAUSE", false);
				if (!canceledOnPause) {
					if (data.getExtras().containsKey("RETURN_IN_TIME")) {
						mInTimeDefault = data.getStringExtra("RETURN_IN_TIME");
					}
					if (data.getExtras().containsKey("RETURN_OUT_TIME")) {
						LogUtils.e(TAG, "Return: " + data.getStringExtra("RETURN_OUT_TIME"));
						mOutTimeDefault = data.getStringExtra("RETURN_OUT_TIME");
					}
					startKidSelection(false);
				}
			}
		}
	}


	/**
	 * Writes two READ entries to the user log, one for kid attendances and one for justifications,
	 * each with the class id and the day. It runs on every resume and every date change.
	 */
	private void logRead() {
		UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.READ, UsersLogsUtils.Category.ATTENDANCES_KIDS,
				String.format("Get kid attendances of class %s - date %s", getClassId(), FormatUtils.getISO8601_yyyyMMdd(getSelectedDate())));
		UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.READ, UsersLogsUtils.Category.ATTENDANCES_KIDS,
				String.format("Get attendance justifications of class %s - date %s", getClassId(), FormatUtils.getISO8601_yyyyMMdd(getSelectedDate())));
	}

	/**
	 * With newSelection true, it clears the picked kids and reloads both default times from the
	 * preferences. With false, it keeps them and only fills in a null list or a null in time; the
	 * out time is not refilled here.
	 */
	private void startKidSelection(boolean newSelection) {
		if (newSelection) {
			mKidInfoSelectedList = new ArrayList<>();
			mInTimeDefault = MainActivity.sPrefsInfo.getAttendanceDefaultInTime();
			mOutTimeDefault = MainActivity.sPrefsInfo.getAttendanceDefaultOutTime();
		}

		if (mKidInfoSelectedList == null) { mKidInfoSelectedList = new ArrayList<>(); }
		if (mInTimeDefault == null) { mInTimeDefault = MainActivity.sPrefsInfo.getAttendanceDefaultInTime(); }

		List<KidInfo> kidInfoList = MainActivity.sKidInfoList;
		// Only kids with no attendances are offered. An empty or null class list shows the empty
		// message, and a class where every kid already has attendances shows the all present
		// message.
		if (MainActivity.sKidInfoList != null && MainActivity.sKidInfoList.size() > 0) {
			ArrayList<String> kidListWithoutAttendances = new ArrayList<>();
			for (int i = 0; i < kidInfoList.size(); i++) {
				KidInfo kidInfo = kidInfoList.get(i);
				if (!kidInfo.hasAttendances()) {
					kidListWithoutAttendances.add(kidInfo.getKidId());
				}
			}

			if (kidListWithoutAttendances.size() > 0) {
				// The already picked ids go in as the preselected list, so a return from a
				// canceled time screen shows the earlier choices; the result comes back as
				// SELECT_KIDS.
				getActivity().runOnUiThread(() -> {
					Intent intent = new Intent(AttendancesFragment.this.getContext(), KidOfClassSelectionActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("EXTRA_PERSONALIZED_TITLE_NO_SELECTION", getActivity().getString(R.string.kid_of_class_selection_from_attendances_title_activity));
					intent.putExtra("EXTRA_KID_LIST", kidListWithoutAttendances);
					intent.putExtra("EXTRA_KID_SELECTED_LIST", KidUtils.getIdList(mKidInfoSelectedList));
					intent.putExtra("EXTRA_OPT_GROUP_BY_ATTENDANCES", false);
					intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", true);
					AttendancesFragment.this.startActivityForResult(intent, SELECT_KIDS);
				});
			} else {
				AppUtils.showToast(getContext(), getActivity().getString(R.string.attendances_all_kid_present));
			}
		} else {
			AppUtils.showToast(getContext(), getActivity().getString(R.string.kid_of_class_selection_empty_msg));
		}
	}

	/**
	 * Passes the selected kid ids and the current default times; the result comes back as
	 * SELECT_DEFAULT_IN_OUT_TIME.
	 */
	private void startInOutTimeSelection() {
		Intent intent = new Intent(AttendancesFragment.this.getContext(), InOutTimeSelectionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("EXTRA_KID_LIST", KidUtils.getIdList(mKidInfoSelectedList));
		intent.putExtra("EXTRA_IN_TIME", mInTimeDefault);
		intent.putExtra("EXTRA_OUT_TIME", mOutTimeDefault);
		startActivityForResult(intent, SELECT_DEFAULT_IN_OUT_TIME);
	}

}
