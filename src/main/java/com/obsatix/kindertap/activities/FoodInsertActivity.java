/*
 * Screen where the user adds a note to each food in a list for a group of kids, picks a course for
 * lunch or dinner, and sets a start and stop time. onCreate reads the subtype, kid ids, food list
 * and optional times from the launching intent. Missing times are filled from the subtype's meal
 * schedule in MainActivity.sPrefsInfo, and then from the current time. The adapter and view
 * holders write edits straight into the FoodInfo objects of the list the adapter holds, and that
 * list is what goes back to the caller. Save checks the times and returns RESULT_OK; up, back and
 * pause all return RESULT_CANCELED.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.FoodInfo;
import com.obsatix.kindertap.components.PrefsInfo;
import com.obsatix.kindertap.interfaces.ContextRecyclerViewViewHolder;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FoodCourseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.PostUtils;
import com.obsatix.kindertap.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Date;

public class FoodInsertActivity extends AppCompatActivity {

	/**
	 * Keys read from the launching intent. EXTRA_KID_LIST holds universal ids that are looked up
	 * in MainActivity.sKidInfoList, and the times are strings in FormatUtils' db format.
	 */
	public static final String EXTRA_POST_SUBTYPE = "EXTRA_POST_SUBTYPE";
	public static final String EXTRA_KID_LIST = "EXTRA_KID_LIST";
	public static final String EXTRA_FOOD_INFO_LIST = "EXTRA_FOOD_INFO_LIST";
	public static final String EXTRA_TIME_START = "EXTRA_TIME_START";
	public static final String EXTRA_TIME_STOP = "EXTRA_TIME_STOP";
	public static final String EXTRA_CANCEL_ON_PAUSE = "EXTRA_CANCEL_ON_PAUSE";

	/**
	 * Keys of the result intent. RETURN_CANCELED_ON_PAUSE is true only when the screen closed
	 * itself in onPause, and false when the user left through back, up or save.
	 */
	public static final String RETURN_CANCELED_ON_PAUSE = "RETURN_CANCELED_ON_PAUSE";
	public static final String RETURN_FOOD_INFO_LIST = "RETURN_FOOD_INFO_LIST";
	public static final String RETURN_TIME_START = "RETURN_TIME_START";
	public static final String RETURN_TIME_STOP = "RETURN_TIME_STOP";

	/**
	 * Both picker listeners go through the setters, so the stored string and the button label
	 * always change together.
	 */
	protected TimePickerDialog.OnTimeSetListener mTimeStartPickerSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
			setTimeStart(FormatUtils.getStringTime_dbFormat(hourOfDay, minute));
		}
	};
	protected TimePickerDialog.OnTimeSetListener mTimeStopPickerSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
			setTimeStop(FormatUtils.getStringTime_dbFormat(hourOfDay, minute));
		}
	};
	private RecyclerView mRecyclerView;
	private FoodInsertAdapter mAdapter;
	private Button mTimeStartButton;
	/**
	 * Raw db-format time strings; these, not the button texts, are what get validated, saved
	 * across recreation and returned.
	 */
	private String mTimeStart;
	private Button mTimeStopButton;
	private String mTimeStop;
	private PostUtils.PostSubtype mPostSubtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_food_insert);
		mTimeStartButton = (Button) findViewById(R.id.time_start_button);
		mTimeStopButton = (Button) findViewById(R.id.time_stop_button);
		mPostSubtype = PostUtils.parsePostSubtype(getIntent().getStringExtra(EXTRA_POST_SUBTYPE));
		TextView kidsList = (TextView) findViewById(R.id.kids_list_description);
		ArrayList<String> kidUniversalIdList = getIntent().getStringArrayListExtra(EXTRA_KID_LIST);
		kidsList.setText(KidUtils.getKidsNames(KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, kidUniversalIdList)));
		mRecyclerView = (RecyclerView) findViewById(R.id.food_list);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(this, mLayoutManager.getOrientation());
		mRecyclerView.addItemDecoration(dividerItemDecoration);
		ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);
		// Unchecked cast, so the extra must be a serialized ArrayList of FoodInfo. A missing extra
		// gives an empty list on screen, because getItemCount treats null as zero.
		ArrayList<FoodInfo> foodInfoList = (ArrayList<FoodInfo>) getIntent().getSerializableExtra(EXTRA_FOOD_INFO_LIST);
		mAdapter = new FoodInsertAdapter(this, foodInfoList);
		mRecyclerView.setAdapter(mAdapter);

		//Start & Stop info
		PrefsInfo.DailySchedule mealSchedule = MainActivity.sPrefsInfo.getSchedule(mPostSubtype);
		// Start time falls back in order: the intent extra, then the schedule start for this
		// subtype, then the current time. An empty string counts as missing at every step.
		String timeStart = getIntent().getExtras().containsKey(EXTRA_TIME_START) ? getIntent().getStringExtra(EXTRA_TIME_START) : null;
		//if information is no present then load defaults
		timeStart = (timeStart == null || timeStart.isEmpty()) ? mealSchedule.getTimeStart() : timeStart;
		timeStart = (timeStart == null || timeStart.isEmpty()) ? FormatUtils.getStringTime_dbFormat(FormatUtils.getCurrentDateTime()) : timeStart;
		if (timeStart != null) {
			setTimeStart(timeStart);
		}
		String timeStop = getIntent().getExtras().containsKey(EXTRA_TIME_STOP) ? getIntent().getStringExtra(EXTRA_TIME_STOP) : null;
		//if information is no present then load defaults
		timeStop = (timeStop == null || timeStop.isEmpty()) ? mealSchedule.getTimeStop() : timeStop;
		// With no stop time given, stop defaults to one hour after start; for example, start 12:30
		// gives stop 13:30. The fixed date only carries the hour and minute into a Date.
		if ((timeStop == null || timeStop.isEmpty()) && (timeStart != null && !timeStart.isEmpty())) { //In case adding 1 hour over time start
			Date mTimeStartDate = FormatUtils.getDateTime(2000, 1, 1, FormatUtils.getHourOfDay(timeStart), FormatUtils.getMinuteOfHour(timeStart));
			if (mTimeStartDate != null) {
				timeStop = FormatUtils.getStringTime_dbFormat(FormatUtils.addMinutesInSameDay(mTimeStartDate, 60));
			}
		}
		// Last fallback is the current time plus 60 minutes.
		timeStop = (timeStop == null || timeStop.isEmpty()) ? FormatUtils.getStringTime_dbFormat(FormatUtils.addMinutesInSameDay(FormatUtils.getCurrentDateTime(), 60)) : timeStop;
		if (timeStop != null) {
			setTimeStop(timeStop);
		}

		mTimeStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A negative hour or minute from the parser marks mTimeStart as
						// unreadable, and the picker then opens at the current time instead.
						int hour = FormatUtils.getHourOfDay(mTimeStart);
						int minute = FormatUtils.getMinuteOfHour(mTimeStart);
						if (hour < 0 || minute < 0) {
							hour = FormatUtils.getHourOfDay(FormatUtils.getCurrentDateTime());
							minute = FormatUtils.getMinuteOfHour(FormatUtils.getCurrentDateTime());
						}
						TimePickerDialog timePicker = AppUtils.createTimePickerDialog(FoodInsertActivity.this, mTimeStartPickerSetListener,
								hour, minute, true);
						timePicker.show();
					}
				});
			}
		});

		mTimeStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Same as the start button, but it seeds the picker from mTimeStop and
						// reports to the stop listener.
						int hour = FormatUtils.getHourOfDay(mTimeStop);
						int minute = FormatUtils.getMinuteOfHour(mTimeStop);
						if (hour < 0 || minute < 0) {
							hour = FormatUtils.getHourOfDay(FormatUtils.getCurrentDateTime());
							minute = FormatUtils.getMinuteOfHour(FormatUtils.getCurrentDateTime());
						}
						TimePickerDialog timePicker = AppUtils.createTimePickerDialog(FoodInsertActivity.this, mTimeStopPickerSetListener,
								hour, minute, true);
						timePicker.show();
					}
				});
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		//Restore fields
		if (savedInstanceState != null) {
			// Saved times replace the intent-derived defaults set above, so a recreated screen
			// keeps what the user picked.
			setTimeStart(savedInstanceState.getString("mTimeStart"));
			setTimeStop(savedInstanceState.getString("mTimeStop"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mTimeStart", mTimeStart);
		outState.putString("mTimeStop", mTimeStop);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag defaults to true when absent. In that case any pause that is not already part
		// of finishing closes the screen with RESULT_CANCELED and the pause flag set.
		boolean cancelOnPause = getIntent().getBooleanExtra(EXTRA_CANCEL_ON_PAUSE, true);
		if (!isFinishing() && cancelOnPause) {
			LogUtils.e("FOOD_INSERT_ACTIVITY", "Canceled onPause");
			Intent data = new Intent();
			data.putExtra(RETURN_CANCELED_ON_PAUSE, true);
			setResult(Activity.RESULT_CANCELED, data);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// Back does exactly what the up arrow does.
		onSupportNavigateUp();
	}

	@Override
	public boolean onSupportNavigateUp() {
		//Return without modify
		Intent data = new Intent();
		// The result code is RESULT_CANCELED, but the edited list and both times are still
		// attached, so the caller can keep them.
		data.putExtra(RETURN_CANCELED_ON_PAUSE, false);
		data.putExtra(RETURN_FOOD_INFO_LIST, mAdapter.getFoodInfoList());
		data.putExtra(RETURN_TIME_START, mTimeStart);
		data.putExtra(RETURN_TIME_STOP, mTimeStop);
		setResult(Activity.RESULT_CANCELED, data);
		finish();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_single_action, menu);
		// The shared one-item menu is relabelled as Save for this screen.
		menu.findItem(R.id.single_action).setTitle(R.string.action_save);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.single_action) { //Save
			// An invalid start/stop pair keeps the screen open; the validator shows its own alert.
			if (!validateForm()) {
				return true;
			}
			//back to early activity
			Intent data = new Intent();
			data.putExtra(RETURN_CANCELED_ON_PAUSE, false);
			data.putExtra(RETURN_FOOD_INFO_LIST, mAdapter.getFoodInfoList());
			data.putExtra(RETURN_TIME_START, mTimeStart);
			data.putExtra(RETURN_TIME_STOP, mTimeStop);
			setResult(Activity.RESULT_OK, data);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean validateForm() {
		boolean hasError = false;
		// hasError collects failures, so the method returns true only when the start/stop check
		// passes.
		hasError |= !ValidationUtils.validateStartStopTimesWithAlert(mTimeStart, mTimeStop, FoodInsertActivity.this);
		return !hasError;
	}

	/**
	 * Called from onCreate, the picker listeners and state restore. The button shows the db-format
	 * string after printTimeFromDBFormat formats it.
	 */
	public void setTimeStart(String timeStart) {
		mTimeStart = timeStart;
		mTimeStartButton.setText(FormatUtils.printTimeFromDBFormat(timeStart));
	}


	public void setTimeStop(String timeStop) {
		mTimeStop = timeStop;
		mTimeStopButton.setText(FormatUtils.printTimeFromDBFormat(timeStop));
	}

	//*********************************************************************************************
	//*********************************************************************************************
	//**********************************  LIST    *************************************************
	//*********************************************************************************************
	//*********************************************************************************************

	public class FoodInsertAdapter extends RecyclerView.Adapter<FoodInsertViewHolder> {

		/**
		 * Must be an Activity, because setFoodInfoList casts it to post work on the UI thread.
		 */
		private Context mContext = null;
		private ArrayList<FoodInfo> mFoodInfoList = null;

		public FoodInsertAdapter(Context context, ArrayList<FoodInfo> dataForList) {
			mContext = context;
			mFoodInfoList = dataForList;
		}

		/**
		 * The list is swapped at once, but notifyDataSetChanged is posted to the UI thread so the
		 * method can be called from any thread.
		 */
		public void setFoodInfoList(ArrayList<FoodInfo> foodInfoList) {
			mFoodInfoList = foodInfoList;
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}

		public ArrayList<FoodInfo> getFoodInfoList() {
			return mFoodInfoList;
		}

		public FoodInfo getItem(int position) {
			// Positions past the end give null rather than throwing.
			if (mFoodInfoList != null && mFoodInfoList.size() > position) {
				return mFoodInfoList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public FoodInsertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_post_food_insert_row, parent, false);
			return new FoodInsertViewHolder(mContext, v);
		}

		@Override
		public void onBindViewHolder(FoodInsertViewHolder holder, int position) {
			holder.bindFoodSelection(getItem(position));
		}

		@Override
		public int getItemCount() {
			return mFoodInfoList != null ? mFoodInfoList.size() : 0;
		}

	}

	/**
	 * Each holder writes the spinner choice and text edits into the FoodInfo it is currently bound
	 * to, so edits land directly in the adapter's list.
	 */
	public class FoodInsertViewHolder extends ContextRecyclerViewViewHolder {

		private final TextView mFoodName;
		private FoodInfo mFoodInfo;
		private View mCourseLayout;
		private Spinner mCourseSpinner;
		private EditText mTextEdit;

		public FoodInsertViewHolder(Context context, View v) {
			super(context, v);
			mFoodName = (TextView) v.findViewById(R.id.category_description);
			mCourseLayout = v.findViewById(R.id.course_layout);
			mCourseSpinner = (Spinner) v.findViewById(R.id.course_spinner);
			mTextEdit = (EditText) v.findViewById(R.id.text_edit);
			// Listeners are attached once per holder and read mFoodInfo only when an event fires,
			// so after rebinding they follow the new item.
			mCourseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mFoodInfo.setFoodCourse((FoodCourseUtils.FoodCourse) mCourseSpinner.getSelectedItem());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			mTextEdit.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {

				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The whole text is copied into the food on every change, not only when
					// editing ends.
					mFoodInfo.setPostText(mTextEdit.getText().toString());
				}
			});
		}

		public void bindFoodSelection(FoodInfo foodInfo) {
			// mFoodInfo must be set before the setText below, because setText fires the text
			// watcher, which writes into mFoodInfo; in the other order the previous item would get
			// this item's text.
			mFoodInfo = foodInfo;
			mFoodName.setText(mFoodInfo.getName());
			mTextEdit.setText(mFoodInfo.getPostText());
			//Managing FoodCourse
			if (mPostSubtype == PostUtils.PostSubtype.LUNCH || mPostSubtype == PostUtils.PostSubtype.DINNER) {
				mCourseSpinner.setAdapter(FoodCourseUtils.getFoodCoursesAdapter(getHolderContext()));
				// A food without a course starts at ND. If the course is not found in the spinner
				// adapter (negative position), the spinner keeps its current selection.
				FoodCourseUtils.FoodCourse course = FoodCourseUtils.FoodCourse.ND;
				if (mFoodInfo.getFoodCourse() != null) {
					course = mFoodInfo.getFoodCourse();
				}
				if (course != null) {
					int positionToSelect = ((FoodCourseUtils.FoodCoursesAdapter) mCourseSpinner.getAdapter()).getPosition(course);
					if (positionToSelect >= 0) {
						mCourseSpinner.setSelection(positionToSelect);
					}
				}
				mCourseLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
