/*
 * Shows the parent's calendar events as a paged, sectioned list fetched from the server 25 rows at
 * a time, with a switch between all events and only bookable ones. attemptRequestCalendarEvent
 * starts a RequestCalendarEventTask and returns early while one is pending; the task builds the
 * URL from mMode and mRequestNextPage, updates the paging state, then parses the rows, appends
 * them to mEventInfoList and calls updateEventList. updateEventList flattens the events into
 * header and event Items for ParentCalendarEventAdapter. Scrolling near the end asks for the next
 * page until mRequestEnd is set, and onResume refreshes after 180 seconds, a calendar notification
 * or a change reported by the event screen. While resumed, a timer redraws the rows each minute in
 * bookable mode.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.ParentCalendarEventActivity;
import com.obsatix.kindertap.components.ParentCalendarEventInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.ContextRecyclerViewViewHolder;
import com.obsatix.kindertap.interfaces.EndlessRecyclerViewScrollListener;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentCalendarMainFragment extends MainFragment {
	public static final String TAG = "ParentCalendarMainFragment";

	/**
	 * Page size sent as rowsPerPage, and also the end-of-list test: a page with fewer rows than
	 * this means there are no more pages.
	 */
	private static final int CALENDAR_EVENT_REQUEST_ROWS_PER_PAGE = 25;

	public static ParentCalendarMainFragment newInstance() {
		ParentCalendarMainFragment parentCalendarMainFragment = new ParentCalendarMainFragment();
		return parentCalendarMainFragment;
	}

	/**
	 * The mode sets the onlyBookable query flag, whether rows show booking availability, whether
	 * the book info banner is shown and whether the "only bookable" menu item is offered.
	 */
	private enum Mode {ALL_EVENTS, ONLY_BOOKABLE}

	/**
	 * Stays null until a page with at least one event arrives; a new request clears it in place
	 * rather than setting it back to null.
	 */
	private List<ParentCalendarEventInfo> mEventInfoList = null;
	/**
	 * Set when a request starts, not when it succeeds, so a failed load also delays the next
	 * automatic refresh.
	 */
	private Date mLastUpdate;

	private View mEmptyLayout;
	private View mErrorLayout;
	private View mCalendarEventLayout;
	private View mBookInfoLayout;
	private View mLoadingLayout;
	private RecyclerView mRecyclerView;

	private ParentCalendarEventAdapter mItemAdapter;
	private EndlessRecyclerViewScrollListener mScrollListener;

	/**
	 * Exists only between onResume and onPause; enabledRedrawTimer creates and cancels it.
	 */
	private Timer mRedrawTimer;

	/**
	 * Compared in onResume in milliseconds: a resume 200 seconds after the last request start
	 * gives 200000 > 180000 and triggers a reload.
	 */
	private static final int UPDATE_CALENDAR_EVENT_LIST_ON_RESUME_AFTER_SEC = 180;

	@Override
	public String getTitle() {
		return getString(R.string.parent_title_section_calendar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.parent_fragment_calendar_main, container, false);

		mEmptyLayout = rootView.findViewById(R.id.empty_layout);
		mErrorLayout = rootView.findViewById(R.id.error_layout);
		mCalendarEventLayout = rootView.findViewById(R.id.calendar_event_layout);
		mBookInfoLayout = rootView.findViewById(R.id.book_info_layout);
		mLoadingLayout = rootView.findViewById(R.id.loading_layout);
		mRecyclerView = rootView.findViewById(R.id.recycler_view);

		// Switches back to all events; attemptRequestCalendarEvent forces a fresh first page when
		// the mode changes.
		rootView.findViewById(R.id.all_event_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				attemptRequestCalendarEvent(Mode.ALL_EVENTS, true);
			}
		});

		// Retry repeats the current mode from page 0, discarding any pages already loaded.
		mErrorLayout.findViewById(R.id.error_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				attemptRequestCalendarEvent(mMode, true);
			}
		});

		setToolbarVisibility(View.VISIBLE);
		hideTabLayout();
		hideFAB();

		// Only the mode is kept in the saved state; the event list is not saved.
		if (savedInstanceState != null) {
			mMode = (Mode) savedInstanceState.getSerializable("mMode");
		} else {
			mMode = Mode.ALL_EVENTS;
		}

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		mRecyclerView.setLayoutManager(layoutManager);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
		mRecyclerView.addItemDecoration(dividerItemDecoration);
		// Starts with a null list, so getItemCount reports 0 until the first updateEventList.
		mItemAdapter = new ParentCalendarEventAdapter(getContext(), null);
		mRecyclerView.setAdapter(mItemAdapter);

		// Fetches the following page unless the last one already came back short;
		// attemptRequestCalendarEvent also drops the call while a request is still running.
		mScrollListener = new EndlessRecyclerViewScrollListener(layoutManager, 3) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				if (! mRequestEnd) {
					attemptRequestCalendarEvent(mMode, false);
				}
			}
		};

		mRecyclerView.addOnScrollListener(mScrollListener);

		return rootView;
	}

	/**
	 * Read by the adapter's view holders and by the background task, so a mode change affects rows
	 * bound after it.
	 */
	private Mode mMode = Mode.ALL_EVENTS;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable("mMode", mMode);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.parent_main, menu);

		inflater.inflate(R.menu.parent_calendar, menu);

		// The item is hidden while already in bookable mode; attemptRequestCalendarEvent calls
		// invalidateOptionsMenu on a mode change so this runs again.
		menu.findItem(R.id.action_only_bookable).setVisible((mMode != Mode.ONLY_BOOKABLE));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_only_bookable) {
			attemptRequestCalendarEvent(Mode.ONLY_BOOKABLE, true);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The preference is cleared before showing the dialog, so the tutorial appears only on the
		// first resume.
		if (PreferenceUtils.getBooleanValue(R.string.preference_parent_tutorial_calendar_boolean, true)) {
			PreferenceUtils.setBooleanValue(R.string.preference_parent_tutorial_calendar_boolean, false);
			AppUtils.showAlertDialog(getContext(), getString(R.string.parent_calendar_tutorial_message), getString(R.string.parent_calendar_tutorial_title), R.drawable.ic_info);
		}

		boolean autoRequest = false;

		Date currentDateTime = FormatUtils.getCurrentDateTime();

		// A first resume with no load yet, or one past the 180 second limit, requests the list
		// again from page 0.
		if (mLastUpdate == null) {
			autoRequest = true;
		} else if (currentDateTime.getTime() - mLastUpdate.getTime() > UPDATE_CALENDAR_EVENT_LIST_ON_RESUME_AFTER_SEC * 1000) {
			autoRequest = true;
		}

		Mode requestMode = mMode;

		// Arriving from a calendar notification always reloads, and in all-events mode, whatever
		// mode was active.
		if (NotificationUtils.needGoToCalendar()) {
			requestMode = Mode.ALL_EVENTS;
			autoRequest = true;
		}

		// mRefreshNeeded comes from onActivityResult and is consumed here, so an edit in the event
		// screen reloads once.
		if (mRefreshNeeded || autoRequest) {
			mRefreshNeeded = false;
			attemptRequestCalendarEvent(requestMode, true);
		}

		// The timer runs only while the fragment is resumed and is stopped in onPause.
		enabledRedrawTimer(true);
	}

	@Override
	public void onPause() {
		super.onPause();

		enabledRedrawTimer(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// The event screen sets RETURN_REFRESH_NEEDED when the list should be reloaded; the reload
		// itself waits for onResume.
		if (requestCode == EDIT_EVENT) {
			if (intent != null) {
				if (intent.getBooleanExtra("RETURN_REFRESH_NEEDED", false)) {
					mRefreshNeeded = true;
				}
			}
		}
	}

	private boolean mRefreshNeeded = false;

	private static final int EDIT_EVENT = 1;

	/**
	 * Enabling twice does not add a second timer, because a timer is created only when none
	 * exists.
	 */
	private void enabledRedrawTimer(boolean enabled) {
		if (enabled) {
			if (mRedrawTimer == null) {
				mRedrawTimer = new Timer();

				// First run aligned to the start of the next minute, then every minute
				mRedrawTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						// Runs on the timer's thread; redraw posts notifyDataSetChanged to the UI
						// thread. In all-events mode the tick does nothing.
						if (mMode == Mode.ONLY_BOOKABLE) {
							if (mItemAdapter != null) {
								mItemAdapter.redraw();
							}
						}
					}
				}, (60 - FormatUtils.getSecondOfMinute(FormatUtils.getCurrentDateTime())) * 1000, 60 * 1000);
			}
		} else {
			if (mRedrawTimer != null) {
				mRedrawTimer.cancel();
				mRedrawTimer = null;
			}
		}
	}

	/**
	 * Replaces loading, list and empty views with the error view, whose button retries the current
	 * mode.
	 */
	private void showError(String title, String description) {
		((TextView) mErrorLayout.findViewById(R.id.error_title)).setText(title);
		((TextView) mErrorLayout.findViewById(R.id.error_description)).setText(description);

		mLoadingLayout.setVisibility(View.GONE);
		mCalendarEventLayout.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the whole adapter list from mEventInfoList, adding a header row whenever the
	 * section title changes from the previous event's.
	 */
	private void updateEventList() {
		ArrayList<Item> itemList = new ArrayList<>();

		mBookInfoLayout.setVisibility((mMode == Mode.ONLY_BOOKABLE) ? View.VISIBLE : View.GONE);

		if (mEventInfoList != null) {
			String lastSectionTitle = "";

			for (ParentCalendarEventInfo eventInfo : mEventInfoList) {
				// A null title becomes "", which equals the initial lastSectionTitle, so leading
				// events without a title get no header. Titles compare case-insensitively: "Mon",
				// "mon", "Tue" give one "Mon" header and one "Tue" header.
				String sectionTitle = (eventInfo.getSectionTitle() != null) ? eventInfo.getSectionTitle() : "";

				if (sectionTitle.compareToIgnoreCase(lastSectionTitle) != 0) {
					itemList.add(Item.createSection(sectionTitle));
					lastSectionTitle = sectionTitle;
				}

				itemList.add(Item.createCalendarEvent(eventInfo));
			}
		}

		if (mItemAdapter != null) {
			mItemAdapter.setItemList(itemList);

			// No items, from a null or emptied list, shows the empty message instead of the list.
			if (mItemAdapter.getItemCount() <= 0) {
				mCalendarEventLayout.setVisibility(View.GONE);
				((TextView) mEmptyLayout.findViewById(R.id.empty_title)).setText(App.getContext().getString(R.string.parent_title_section_calendar));
				((TextView) mEmptyLayout.findViewById(R.id.empty_description)).setText(App.getContext().getString(R.string.parent_calendar_empty_info));
				mEmptyLayout.findViewById(R.id.empty_description).setVisibility(View.VISIBLE);
				mEmptyLayout.setVisibility(View.VISIBLE);
			} else {
				mCalendarEventLayout.setVisibility(View.VISIBLE);
				mEmptyLayout.setVisibility(View.GONE);
			}
		}
	}

	private RequestCalendarEventTask mRequestCalendarEventTask = null;
	private int mRequestNextPage = 0;
	private boolean mRequestEnd = false;

	/**
	 * Synchronized and guarded by the pending task, so at most one request runs; a tap or mode
	 * switch during a load is dropped, not queued.
	 */
	private synchronized void attemptRequestCalendarEvent(Mode mode, boolean newRequest) {
		if (mRequestCalendarEventTask != null) {
			return;
		}

		// A mode change always restarts from page 0, even when called for the next page, and
		// rebuilds the menu.
		if (mMode != mode) {
			mMode = mode;
			newRequest = true;
			getActivity().invalidateOptionsMenu();
		}

		// A new request resets paging and scroll state so the endless listener counts from the top
		// again.
		if (newRequest) {
			if (mEventInfoList != null) {
				mEventInfoList.clear();
			}

			mRequestNextPage = 0;
			mRequestEnd = false;

			mRecyclerView.scrollToPosition(0);
			mScrollListener.resetState();
		}

		mLastUpdate = FormatUtils.getCurrentDateTime();

		// While appending a page the list stays visible; for a new request it is hidden until the
		// result arrives.
		mCalendarEventLayout.setVisibility((! newRequest && ! mRequestEnd) ? View.VISIBLE : View.GONE);
		mEmptyLayout.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.GONE);

		mRequestCalendarEventTask = new RequestCalendarEventTask(getActivity());
		mRequestCalendarEventTask.execute((Void) null);
	}

	private class RequestCalendarEventTask extends AsyncTask<Void, Void, Boolean> {
		private final Context tContext;
		private RequestResult tConnResult;
		private JSONArray tResultEvents;

		RequestCalendarEventTask(Context context) {
			tContext = context;
			tResultEvents = null;
		}

		@Override
		protected void onPreExecute() {
			mLoadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Fills the path placeholders; mMode and mRequestNextPage are read on the background
			// thread as they were when the task started.
			String requestURL = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_calendarsEvents)
					.replace("$CUSTOMER", ParentAppUtils.getCurrentCustomerCode())
					.replace("(onlyBookable)", (mMode == Mode.ONLY_BOOKABLE) ? "yes" : "no")
					.replace("(page)", String.valueOf(mRequestNextPage))
					.replace("(rowsPerPage)", String.valueOf(CALENDAR_EVENT_REQUEST_ROWS_PER_PAGE));

			tConnResult = RequestUtils.makeRequest(tContext, "GET", requestURL, "application/x-www-form-urlencoded", null);

			if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
				tResultEvents = tConnResult.responseJSONObject.optJSONArray("rows");

				if (tResultEvents == null) {
					tResultEvents = new JSONArray();
				}

				// Paging state is written here, off the UI thread. Example: 25 rows with page 0
				// gives next page 1 and more to load; 10 rows ends the list. A missing page field
				// counts as 0, so the next page is 1.
				mRequestEnd = (tResultEvents.length() < CALENDAR_EVENT_REQUEST_ROWS_PER_PAGE);
				mRequestNextPage = tConnResult.responseJSONObject.optInt("page", 0) + 1;

				GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.CALENDAR, GoogleAnalyticsUtils.Action.GET);
				return true;
			}

			// A failure leaves the paging state unchanged, so scrolling asks for the same page
			// again.
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mRequestCalendarEventTask = null;

			// Entries in rows that are not JSON objects are skipped.
			if (success) {
				List<ParentCalendarEventInfo> eventInfoList = new ArrayList<>();
				for (int i = 0; i < tResultEvents.length(); i++) {
					JSONObject eventObject = tResultEvents.optJSONObject(i);

					if (eventObject != null) {
						eventInfoList.add(new ParentCalendarEventInfo(eventObject));
					}
				}

				// A first page with no events leaves the list null; later pages are appended to
				// the existing list.
				if (mEventInfoList == null) {
					mEventInfoList = (eventInfoList.size() > 0) ? eventInfoList : null;
				} else {
					mEventInfoList.addAll(eventInfoList);
				}

				updateEventList();
			} else {
				showError(tConnResult.getErrorTitle(), tConnResult.getErrorDescription());

				if (tConnResult.error == RequestResult.RequestError.NOT_REACHABLE) {
					GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.CALENDAR_UNREACHABLE, GoogleAnalyticsUtils.Action.GET);
				} else if (tConnResult.error == RequestResult.RequestError.TIMEOUT) {
					GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.CALENDAR_TIMEOUT, GoogleAnalyticsUtils.Action.GET);
				}
			}

			// Hidden on both success and failure, after the list or error view has been set.
			mLoadingLayout.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
			// Clears the pending task so a later attempt can start.
			mRequestCalendarEventTask = null;
			mLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * One adapter row: either a section header or an event, told apart by isEvent; the factory
	 * methods fill only the matching field.
	 */
	public static class Item {
		private ParentCalendarEventInfo eventInfo;
		private String sectionTitle;
		private boolean isEvent;

		public static Item createCalendarEvent(ParentCalendarEventInfo eventInfo) {
			Item item = new Item();
			item.eventInfo = eventInfo;
			item.isEvent = true;
			return item;
		}

		public static Item createSection(String sectionTitle) {
			Item item = new Item();
			item.sectionTitle = sectionTitle;
			item.isEvent = false;
			return item;
		}

		public ParentCalendarEventInfo getCalendarEventInfo() {
			return eventInfo;
		}

		public String getSectionTitle() {
			return sectionTitle;
		}

		public boolean isEvent() {
			return isEvent;
		}
	}


	/**
	 * Inner class; the view holders it creates read the fragment's mMode and start the event
	 * screen.
	 */
	public class ParentCalendarEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context mContext = null;
		private List<Item> mItemList = null;

		public ParentCalendarEventAdapter(Context context, List<Item> itemList) {
			mContext = context;
			mItemList = itemList;
		}

		/**
		 * The list reference is replaced, not copied. The refresh is posted to the UI thread,
		 * which requires mContext to be an Activity.
		 */
		public void setItemList(ArrayList<Item> itemList) {
			mItemList = itemList;
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}

		public Item getItem(int position) {
			if (mItemList != null && mItemList.size() > position) {
				return mItemList.get(position);
			} else {
				return null;
			}
		}

		/**
		 * Type 1 is an event row and type 0 a header; onCreateViewHolder inflates the matching
		 * layout for each.
		 */
		@Override
		public int getItemViewType(int position) {
			super.getItemViewType(position);

			if (mItemList.get(position).isEvent()) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 0) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_fragment_calendar_header, parent, false);
				return new SectionTitleViewHolder(mContext, view);
			} else {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_fragment_calendar_row, parent, false);
				return new CalendarViewHolder(mContext, view);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The holder type matches the item because both come from the same position's isEvent.
			Item item = getItem(position);

			if (! item.isEvent()) {
				((SectionTitleViewHolder) holder).bindSection(item.getSectionTitle());
			} else {
				((CalendarViewHolder) holder).bindMedia(item.getCalendarEventInfo(), this);
			}
		}

		@Override
		public int getItemCount() {
			if (mItemList != null) {
				return mItemList.size();
			} else {
				return 0;
			}
		}

		/**
		 * Collects only event rows, skipping headers; expects the list to have been set.
		 */
		public JSONArray getCalendarEventJSON() {
			JSONArray calendarEventArray = new JSONArray();

			for (int i = 0; i < mItemList.size(); i++) {
				if (mItemList.get(i).isEvent()) {
					calendarEventArray.put(mItemList.get(i).getCalendarEventInfo().getCalendarEventJSON());
				}
			}

			return calendarEventArray;
		}

		/**
		 * Rebinds every row on the UI thread without changing the list; used by the minute timer.
		 */
		public void redraw() {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Inner class so it can read the current mode and start the event screen for a result.
	 */
	public class CalendarViewHolder extends ContextRecyclerViewViewHolder implements View.OnClickListener {
		private ParentCalendarEventAdapter mItemAdapter = null;
		private ParentCalendarEventInfo mEventInfo = null;
		private final View mItemLayout;

		private final View mColorLayout;
		private final TextView mTitle;
		private final TextView mDescription;
		private final TextView mTimeStart;
		private final TextView mTimeStop;

		private final View mSeparator1;

		private final View mInterestedKidsLayout;
		private final TextView mInterestedKids;
		private final View mBookedKidsLayout;
		private final TextView mBookedKids;

		private final View mBookAvailabilityLayout;
		private final ImageView mBookAvailabilityImage;
		private final TextView mBookAvailability;
		private final TextView mBookAvailabilityOpening;

		public CalendarViewHolder(Context context, View view) {
			super(context, view);
			mItemLayout = view.findViewById(R.id.cell_layout);

			mColorLayout = view.findViewById(R.id.color);

			mTitle = view.findViewById(R.id.title);
			mDescription = view.findViewById(R.id.description);
			mTimeStart = view.findViewById(R.id.time_start);
			mTimeStop = view.findViewById(R.id.time_stop);

			mSeparator1 = view.findViewById(R.id.separator_1);

			mInterestedKidsLayout = view.findViewById(R.id.interested_kids_layout);
			mInterestedKids = view.findViewById(R.id.interested_kids);
			mBookedKidsLayout = view.findViewById(R.id.booked_kids_layout);
			mBookedKids = view.findViewById(R.id.booked_kids);

			mBookAvailabilityLayout = view.findViewById(R.id.book_availability_layout);
			mBookAvailabilityImage = view.findViewById(R.id.book_availability_image);
			mBookAvailability = view.findViewById(R.id.book_availability);
			mBookAvailabilityOpening = view.findViewById(R.id.book_availability_opening);

			mItemLayout.setOnClickListener(this);
		}

		/**
		 * Each optional field is shown only when its printed text is non-empty, so a recycled row
		 * never keeps an earlier event's values.
		 */
		public void bindMedia(final ParentCalendarEventInfo eventInfo, ParentCalendarEventAdapter itemAdapter) {
			mEventInfo = eventInfo;
			mItemAdapter = itemAdapter;

			mColorLayout.setBackgroundColor(eventInfo.getColor());

			mTitle.setText(eventInfo.printTitle());
			mTitle.setVisibility(View.VISIBLE);

			mDescription.setText(eventInfo.printDescription());
			mDescription.setVisibility((mDescription.getText().length() > 0) ? View.VISIBLE : View.GONE);

			mTimeStart.setText(eventInfo.printTimeStart());
			mTimeStop.setText(eventInfo.printTimeStop());
			mTimeStop.setVisibility((mTimeStop.getText().length() > 0) ? View.VISIBLE : View.GONE);

			mInterestedKids.setText(eventInfo.printInterestedKids());
			boolean showInterestedKids = mInterestedKids.getText().length() > 0;
			mInterestedKidsLayout.setVisibility(showInterestedKids ? View.VISIBLE : View.GONE);

			mBookedKids.setText(eventInfo.printBookedKids());
			boolean showBookedKids = mBookedKids.getText().length() > 0;
			mBookedKidsLayout.setVisibility(showBookedKids ? View.VISIBLE : View.GONE);

			// The separator appears only when at least one of the two kid lines is shown.
			mSeparator1.setVisibility(showInterestedKids || showBookedKids ? View.VISIBLE : View.GONE);

			// Booked events get a gray icon and no opening text; unbooked ones are green only when
			// both available and opened, otherwise the error color.
			if (mMode == Mode.ONLY_BOOKABLE) {
				int icoBookAvailability = R.color.colorError;
				if (eventInfo.isBooked()) {
					icoBookAvailability = R.color.colorGray;
					mBookAvailabilityOpening.setVisibility(View.GONE);
				} else {
					if (eventInfo.isBookAvailable() && eventInfo.isBookOpened()) {
						icoBookAvailability = R.color.colorGreen;
					}

					mBookAvailabilityOpening.setText(eventInfo.printBookOpening());
					mBookAvailabilityOpening.setVisibility((mBookAvailabilityOpening.getText().length() > 0) ? View.VISIBLE : View.GONE);
				}

				mBookAvailabilityImage.setColorFilter(ContextCompat.getColor(App.getContext(), icoBookAvailability));
				mBookAvailability.setText(eventInfo.printBookAvailability());

				mBookAvailabilityLayout.setVisibility(View.VISIBLE);
			} else {
				mBookAvailabilityLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			if (mEventInfo != null) {
				Intent intent = new Intent(ParentCalendarMainFragment.this.getContext(), ParentCalendarEventActivity.class);
				intent.putExtra("EXTRA_EVENT_ID", mEventInfo.getId());
				startActivityForResult(intent, EDIT_EVENT);
			}
		}
	}

	/**
	 * Static because it needs no fragment state; header taps are accepted and ignored.
	 */
	public static class SectionTitleViewHolder extends ContextRecyclerViewViewHolder implements View.OnClickListener {
		private final TextView mTextView;
		private final View mItemLayout;
		private String mSectionTitle;

		public SectionTitleViewHolder(Context context, View view) {
			super(context, view);
			mTextView = view.findViewById(R.id.section_title);
			mItemLayout = view.findViewById(R.id.header_layout);

			mItemLayout.setOnClickListener(this);
		}

		public void bindSection(String sectionTitle) {
			mSectionTitle = sectionTitle;
			mTextView.setText(sectionTitle);
		}

		@Override
		public void onClick(View v) {}
	}
}
