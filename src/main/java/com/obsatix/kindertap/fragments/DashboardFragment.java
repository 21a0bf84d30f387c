/*
 * Builds a home dashboard of cards: a notifications card, an upcoming-birthdays card, and one card
 * per class with today's attendances, diary counts, media and observations. Six Couchbase Lite
 * live queries (kids, adults, today's attendances, diary posts, media, observations) fill static
 * lists from their listeners; each change calls updateNotifications, updateBirthdays or
 * updateClasses. Those methods debounce through short static Timers, build Item objects off the UI
 * thread, and hand them back on the UI thread to refreshDashboard. refreshDashboard merges the
 * latest items into DashboardAdapter, whose holders bind nested adapters for notification,
 * birthday, attendance and media rows. A minute timer, running from onResume until onStop, redraws
 * the cards and rebuilds date-bound queries once the day changes.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.couchbase.lite.DataSource;
import com.couchbase.lite.Expression;
import com.couchbase.lite.ListenerToken;
import com.couchbase.lite.Meta;
import com.couchbase.lite.Ordering;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.QueryChange;
import com.couchbase.lite.QueryChangeListener;
import com.couchbase.lite.SelectResult;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.EmailSettingsActivity;
import com.obsatix.kindertap.activities.GalleryActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.AdultInfo;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.components.MetricsInfo;
import com.obsatix.kindertap.components.PostInfo;
import com.obsatix.kindertap.components.SubscriptionInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.ContextRecyclerViewViewHolder;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.ControlUtils;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.ModuleUtils;
import com.obsatix.kindertap.utils.PostUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: onCreateView creates the views and mItemAdapter, onViewCreated
 * then starts the live queries whose listeners end up using that adapter and those views, and
 * onDestroy stops the same queries again. Most data and timer fields are static, so their values
 * outlive one fragment instance and are seen by any instance created later.
 */
public class DashboardFragment extends MainFragment {
	public static final String TAG = "DASHBOARD";
	
	//alla prima attivazione il timer attende 1m prima del primo aggiornamento, le volte successive parte subito (poi ogni 1m)
	private boolean mAttendancesRefreshTimerFirstStart = true;
	/**
	 * Debounce delays in milliseconds for the three card builders and the final merge. Because
	 * each builder waits its own delay, a burst of requests settles with notifications first, then
	 * birthdays, then classes; each of them ends in refreshDashboard, whose 1 ms delay merges
	 * requests that arrive within the same millisecond into one.
	 */
	private static final int UPDATE_NOTIFICATIONS_DELAY_MS = 5;
	private static final int UPDATE_BIRTHDAYS_DELAY_MS = 100;
	private static final int UPDATE_CLASSES_DELAY_MS = 150;
	private static final int REFRESH_DASHBOARD_DELAY_MS = 1;
	
	/**
	 * Views looked up once in onCreateView; mEmptyLayout and mRecyclerView are also toggled by
	 * DashboardAdapter when inflating a card runs out of memory.
	 */
	private View mEmptyLayout;
	private View mProgressLayout;
	private RecyclerView mRecyclerView;
	private DashboardAdapter mItemAdapter;
	private View mNoKidsMessageCard;
	private Button mGoToWebsite;
	
	/**
	 * Collapse state of the notifications card, kept static so it survives view-holder recycling
	 * and re-creation of the fragment; false means expanded, which is the starting state.
	 * sBirthdaysCollapsed below works the same way for the birthdays card.
	 */
	private static boolean sNotificationsCollapsed = false;
	/**
	 * Latest built card items. They are written only on the UI thread by the update methods and
	 * read by refreshDashboard; each stays null until its first build finishes, and null cards are
	 * left out of the merge.
	 */
	private Item mItemNotifications;
	private static boolean sBirthdaysCollapsed = false;
	private Item mItemBirthdays;
	/**
	 * Ids of the class cards that are currently expanded. A class card is collapsed by default and
	 * is shown open only while its id is in this list; DashboardClassViewHolder.setCollapsed keeps
	 * it in step.
	 */
	private static ArrayList<String> sClassNotCollapsedList = new ArrayList<>();
	private List<Item> mItemClasses;
	
	/**
	 * Each static slot holds the pending single-shot Timer of one debounced step, or the repeating
	 * minute timer. A new request cancels the pending Timer before scheduling its own, so only the
	 * last request of a burst does the work.
	 */
	private static Timer sAttendancesRefreshTimer;
	private static Timer sNotificationsUpdateTimer;
	private static Timer sBirthdaysUpdateTimer;
	private static Timer sClassesUpdateTimer;
	private static Timer sDashboardRefreshTimer;
	
	/**
	 * Each data source keeps three things: the live query, the listener token needed to stop it,
	 * and a static result list that the Item builders read from the Timer threads.
	 */
	private Query mKidsLQ = null;
	private ListenerToken mKidsLQToken = null;
	/**
	 * Unlike the other result lists, this one is assigned even when empty, so null means no result
	 * has arrived yet and an empty list means the query ran and found no kids;
	 * updateNoKidsMessageCard depends on that difference.
	 */
	private static List<KidInfo> sKidInfoList = null;
	
	private Query mAdultsLQ = null;
	private ListenerToken mAdultsLQToken = null;
	private static List<AdultInfo> sAdultInfoList = null;
	
	private static boolean sClassListCompleted = false;
	private static List<Map<String, Object>> sClassList = null;
	
	/**
	 * Day the attendances query was built for; the minute timer compares it with today and
	 * rebuilds the query when it no longer matches. mMediasDate, mObsDate and mPostsDate play the
	 * same role for their queries.
	 */
	private Date mKidAttendancesDate = null;
	private Query mKidAttendancesLQ = null;
	private ListenerToken mKidAttendancesLQToken = null;
	private static List<Map<String, Object>> sKidAttendancesListData = null;
	
	private Date mMediasDate = null;
	private Query mMediaLQ = null;
	private ListenerToken mMediaLQToken = null;
	private static List<MediaInfo> sMediaInfoList = null; //indica tutti i media del giorno
	
	private Date mObsDate = null;
	private Query mObsLQ = null;
	private ListenerToken mObsLQToken = null;
	private static List<Map<String, Object>> sObsListData = null;
	
	private Date mPostsDate = null;
	private Query mPostsLQ = null;
	private ListenerToken mPostsLQToken = null;
	private static List<PostInfo> sPostInfoList = null;
	/**
	 * Window sizes: birthdays from today through 6 days ahead, attendance events stamped within
	 * the last 30 minutes, and at most 6 attendance rows before the list is shortened and a
	 * show-other button appears.
	 */
	public static final int SHOW_BIRTHDAYS_OF_NEXT_DAYS = 6;
	public static final int SHOW_ATTENDANCES_OF_LAST_MINUTES = 30;
	public static final int SHOW_ATTENDANCES_MAX_VISIBLE_ROWS = 6;
	
	public static DashboardFragment newInstance() {
		LogUtils.e(TAG, "newInstance");
		return new DashboardFragment();
	}
	
	@Override
	public String getTitle() {
		return App.getContext().getString(R.string.title_section_dashboard);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.e(TAG, "onCreate");
	}
	
	/**
	 * Inflates the layout, sets up the card list and its adapter, then asks for a first build of
	 * every card. The static lists may still be null here; builders that depend on them then
	 * produce empty items, which refreshDashboard leaves out.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtils.e(TAG, "onCreateView");
		
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
		
		mEmptyLayout = rootView.findViewById(R.id.empty_layout);
		mNoKidsMessageCard = rootView.findViewById(R.id.no_kids_message_card);
		mGoToWebsite = (Button) rootView.findViewById(R.id.go_to_website_button);
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		mProgressLayout = rootView.findViewById(R.id.progress_layout);
		
		mEmptyLayout.setVisibility(View.GONE);
		mNoKidsMessageCard.setVisibility(View.GONE);
		
		// One column in portrait and two in landscape; cards have different heights, so a
		// staggered grid lets each column stack its cards independently.
		StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(App.isPortrait(getResources()) ? 1 : 2, StaggeredGridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
		// Starts with a null list, which getItemCount reports as zero cards until refreshDashboard
		// supplies the first merged list.
		mItemAdapter = new DashboardAdapter(getContext(), null);
		mRecyclerView.setAdapter(mItemAdapter);
		// Spacing comes from a dimension resource; ItemOffsetDecoration splits it between the
		// sides of each card.
		ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getContext(), R.dimen.dashboard_item_spacing);
		mRecyclerView.addItemDecoration(itemDecoration);
		
		// Opens the login link from resources in the device's default browser.
		mGoToWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openUrlInDefaultWebBrowser(getString(R.string.link_login));
			}
		});
		
		// Each of these returns at once when getActivity is null; otherwise it posts its work to
		// the UI thread and the builds run after their debounce delays.
		updateNoKidsMessageCard();
		updateNotifications();
		updateBirthdays();
		updateClasses();
		
		return rootView;
	}
	/**
	 * Starts or stops the shared minute timer. Calling it with true while the timer already runs,
	 * or with false while none runs, does nothing. The timer is static, so it keeps running for
	 * whichever instance started it until some instance calls this with false.
	 */
	private void enabledTimer_refresh(boolean enabled) {
		LogUtils.e(TAG, "enabledTimer_refresh - enabled="+enabled);
		
		//1m
		if (enabled && sAttendancesRefreshTimer == null) {
			sAttendancesRefreshTimer = new Timer();
			// First scheduling in this instance waits 60,000 ms; any later scheduling starts at
			// once. Either way the period is 60,000 ms.
			sAttendancesRefreshTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Each tick redraws every card so text that depends on the current time is
					// bound again, then rebuilds each date-bound query whose stored day is no
					// longer today. The rebuild resets the stored day, so each query is rebuilt
					// once per day change, not on every tick.
					if (mItemAdapter != null)
						mItemAdapter.refreshData(); //aggiorna le diverse grafiche con le ore
					if (!ControlUtils.isToday(mKidAttendancesDate))
						startLQ_kidAttendances();
					if (!ControlUtils.isToday(mPostsDate))
						startLQ_posts();
					if (!ControlUtils.isToday(mMediasDate))
						startLQ_medias();
					if (!ControlUtils.isToday(mObsDate))
						startLQ_obs();
				}
			}, (mAttendancesRefreshTimerFirstStart ? 60 * 1000L : 0), 60 * 1000L);
			
			mAttendancesRefreshTimerFirstStart = false;
		} else if (!enabled && sAttendancesRefreshTimer != null) {
			// Nulling the slot lets the next enable create a fresh Timer, because a cancelled
			// java.util.Timer cannot take new tasks.
			sAttendancesRefreshTimer.cancel();
			sAttendancesRefreshTimer = null;
		}
	}
	
	/**
	 * Shows the toolbar without tabs or floating button, takes the current class list from
	 * MainActivity's static fields, and then starts the six live queries; every result their
	 * listeners receive triggers the matching card rebuild.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtils.e(TAG, "onViewCreated");
		
		setToolbarVisibility(View.VISIBLE);
		hideTabLayout();
		hideFAB();
		
		// The class list is not queried here; it is read from MainActivity, and
		// onClassesOfCurrentUserChanged reads it again whenever it changes.
		sClassList = MainActivity.sClassListData;
		sClassListCompleted = MainActivity.sClassListCompleted;
		
		//carica tutti i dati necessari per generare la lista dashboard
		startLQ_kidsData();
		startLQ_adultsData();
		
		startLQ_kidAttendances();
		startLQ_posts();
		startLQ_medias();
		startLQ_obs();
	}
	
	/**
	 * Stops every live query so no listener keeps replacing the static lists or scheduling card
	 * rebuilds after the fragment is destroyed, then releases the screen orientation.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.e(TAG, "onDestroy");
		
		stopLQ_kidsData();
		stopLQ_adultsData();
		stopLQ_kidAttendances();
		stopLQ_posts();
		stopLQ_medias();
		stopLQ_obs();
		
		//rotazione libera
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	/**
	 * The minute timer runs from onResume until onStop, when it is cancelled.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.e(TAG, "onResume");
		enabledTimer_refresh(true);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LogUtils.e(TAG, "onStop");
		enabledTimer_refresh(false);
	}
	
	/**
	 * Clearing first keeps the menu resources from being added twice when the menu is rebuilt; the
	 * shared customer menu is inflated before the dashboard one.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clear menu items to properly update it
		menu.clear();
		
		inflater.inflate(R.menu.customer_main, menu);
		inflater.inflate(R.menu.dashboard, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Only logs the chosen item; handling is left to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		LogUtils.e(TAG, "onOptionsItemSelected!! " + item.getItemId());
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Subscription and metrics changes only affect the notifications card, so only that card is
	 * rebuilt; onMetricsChanged below does the same.
	 */
	@Override
	public void onSubscriptionChanged(SubscriptionInfo subscriptionInfo) {
		updateNotifications();
	}
	
	@Override
	public void onMetricsChanged(MetricsInfo metricsInfo) {
		updateNotifications();
	}
	
	/**
	 * Restarts all six live queries, each stopping its previous instance first; their listeners
	 * then rebuild the cards that depend on them.
	 */
	@Override
	public void onCurrentLocationSelected() {
		startLQ_kidsData();
		startLQ_adultsData();
		
		startLQ_kidAttendances();
		startLQ_posts();
		startLQ_medias();
		startLQ_obs();
	}
	
	/**
	 * Rebuilds the notifications and class cards, which read MainActivity's current user, group
	 * policy and the preferences keyed by the current user.
	 */
	@Override
	public void onCurrentUserChanged(AdultInfo adultInfo) {
		updateNotifications();
		updateClasses();
	}
	
	/**
	 * Reads the class list and its completed flag again from MainActivity, then rebuilds every
	 * card that depends on classes: notifications for the no-classes message, birthdays because
	 * only kids in a class count, and the class cards themselves.
	 */
	@Override
	public void onClassesOfCurrentUserChanged(List<Map<String, Object>> classesListData) {
		sClassList = MainActivity.sClassListData;
		sClassListCompleted = MainActivity.sClassListCompleted;
		
		updateNotifications();
		updateBirthdays();
		updateClasses();
	}
	
	//METODI DI UPDATE WIDGET
	private void updateNoKidsMessageCard() {
		// The kids listener may call this from the query executor's thread, so the visibility
		// change is posted to the UI thread.
		Activity activity = getActivity();
		if (activity != null)
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The card shows only after the kids query has delivered an empty result; a
					// null list, meaning no result yet, keeps it hidden.
					if (sKidInfoList != null && sKidInfoList.isEmpty()) {
						mNoKidsMessageCard.setVisibility(View.VISIBLE);
					} else {
						mNoKidsMessageCard.setVisibility(View.GONE);
					}
				}
			});
	}
	
	/**
	 * Debounced rebuild of the notifications card. On the UI thread it cancels any pending build
	 * and schedules a single-shot task 5 ms later; that task builds the item on its Timer thread
	 * and posts the result back to the UI thread, where it is stored and a merge is requested. Ten
	 * calls within 5 ms therefore lead to one build.
	 */
	private void updateNotifications() {
		Activity activity = getActivity();
		if (activity != null)
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sNotificationsUpdateTimer != null) {
						LogUtils.e(TAG, "sNotificationsUpdateTimer - CANCEL");
						sNotificationsUpdateTimer.cancel();
					}
					
					LogUtils.e(TAG, "sNotificationsUpdateTimer - START");
					// The local reference lets the task cancel its own Timer even after the static
					// slot has been replaced by a newer request.
					final Timer notificationsUpdateTimer = new Timer();
					sNotificationsUpdateTimer = notificationsUpdateTimer;
					sNotificationsUpdateTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							LogUtils.e(TAG, "sNotificationsUpdateTimer - TICK");
							// Cancelling its own Timer from inside the task lets the Timer's
							// thread end once this single run finishes, since nothing else is
							// scheduled on it.
							notificationsUpdateTimer.cancel();

							// Built on the Timer thread because createNotifications reads
							// preferences, a database document and metrics maps.
							final Item itemNotifications = Item.createNotifications(App.getContext());
							
							// The activity is fetched again because the fragment may have been
							// detached during the delay; in that case the built item is dropped.
							Activity activity = getActivity();
							if (activity != null)
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Slot clearing and the item swap both happen on the UI
										// thread, the same thread that fills the slot, before the
										// merge is requested.
										sNotificationsUpdateTimer = null;
										mItemNotifications = itemNotifications;
										refreshDashboard();
									}
								});
						}
					}, UPDATE_NOTIFICATIONS_DELAY_MS);
				}
			});
	}
	
	/**
	 * Same debounce scheme as updateNotifications with a 100 ms delay; both the kids and the
	 * adults listener call it, so results from both queries arriving close together lead to a
	 * single birthdays build.
	 */
	private void updateBirthdays() {
		Activity activity = getActivity();
		if (activity != null)
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sBirthdaysUpdateTimer != null) {
						LogUtils.e(TAG, "sBirthdaysUpdateTimer - CANCEL");
						sBirthdaysUpdateTimer.cancel();
					}
					
					LogUtils.e(TAG, "sBirthdaysUpdateTimer - START");
					final Timer birthdaysUpdateTimer = new Timer();
					sBirthdaysUpdateTimer = birthdaysUpdateTimer;
					sBirthdaysUpdateTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							LogUtils.e(TAG, "sBirthdaysUpdateTimer - TICK");
							birthdaysUpdateTimer.cancel();
							
							// Built on the Timer thread; it reads sKidInfoList, sAdultInfoList and
							// sClassList as they are at that moment.
							final Item itemBirthdays = Item.createBirthdays(App.getContext());
							
							Activity activity = getActivity();
							if (activity != null)
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										sBirthdaysUpdateTimer = null;
										mItemBirthdays = itemBirthdays;
										refreshDashboard();
									}
								});
						}
					}, UPDATE_BIRTHDAYS_DELAY_MS);
				}
			});
	}
	
	/**
	 * Same debounce scheme with a 150 ms delay. The attendances, posts, media and observations
	 * listeners all call it, as do class and user changes, so results arriving together usually
	 * collapse into one rebuild of all class cards.
	 */
	private void updateClasses() {
		Activity activity = getActivity();
		if (activity != null)
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sClassesUpdateTimer != null) {
						LogUtils.e(TAG, "sClassesUpdateTimer - CANCEL");
						sClassesUpdateTimer.cancel();
					}
					
					LogUtils.e(TAG, "sClassesUpdateTimer - START");
					final Timer classesUpdateTimer = new Timer();
					sClassesUpdateTimer = classesUpdateTimer;
					sClassesUpdateTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							LogUtils.e(TAG, "sClassesUpdateTimer - TICK");
							classesUpdateTimer.cancel();
							
							// One class Item per entry of sClassList, in list order;
							// ClassData.newInstance does the per-class aggregation of the static
							// query lists here on the Timer thread. A null class list gives no
							// class cards.
							final List<Item> itemClasses = new ArrayList<>();
							if (sClassList != null)
								for (Map<String, Object> classData : sClassList) {
									Item classItem = Item.createClass(App.getContext(), classData);
									itemClasses.add(classItem);
								}
							
							Activity activity = getActivity();
							if (activity != null)
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										sClassesUpdateTimer = null;
										mItemClasses = itemClasses;
										refreshDashboard();
									}
								});
						}
					}, UPDATE_CLASSES_DELAY_MS);
				}
			});
	}
	
	/**
	 * Debounced merge of the latest card items into the adapter with a 1 ms delay; the pending
	 * merge is cancelled and replaced, and the actual merge is posted back to the UI thread.
	 */
	private void refreshDashboard() {
		Activity activity = getActivity();
		if (activity != null)
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sDashboardRefreshTimer != null) {
						LogUtils.e(TAG, "sDashboardRefreshTimer - CANCEL");
						sDashboardRefreshTimer.cancel();
					}
					
					LogUtils.e(TAG, "sDashboardRefreshTimer - START");
					final Timer dashboardRefreshTimer = new Timer();
					sDashboardRefreshTimer = dashboardRefreshTimer;
					sDashboardRefreshTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							LogUtils.e(TAG, "sDashboardRefreshTimer - TICK");
							dashboardRefreshTimer.cancel();
							//non e' in activity.runOnUiThread perche' la schermata puo' essere stata chiusa durante il delay
							if (getActivity() != null)
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Card order is notifications, birthdays, then one card
										// per class. Notifications and birthdays are included only
										// with at least one row, and class cards only while the
										// customer is enabled. Each item is copied so the adapter
										// holds its own list objects, separate from fields that
										// later builds replace.
										ArrayList<Item> itemList = new ArrayList<>();
										//notifications
										if (mItemNotifications != null)
											if (mItemNotifications.getNumNotifications() > 0)
												itemList.add(mItemNotifications.copy());
										//birthdays
										if (mItemBirthdays != null)
											if (mItemBirthdays.getNumBirthdays() > 0)
												itemList.add(mItemBirthdays.copy());
										//classes
										if (MainActivity.sSubscriptionInfo.isCustomerEnable())
											if (mItemClasses != null && mItemClasses.size() > 0)
												for (Item itemClass : mItemClasses)
													itemList.add(itemClass.copy());
										//replace all
										mItemAdapter.setItemList(itemList);
										// The progress layout stays visible while the merged list
										// is empty, for example before any build has finished or
										// when no card qualifies.
										mProgressLayout.setVisibility((itemList.size() > 0 ? View.GONE : View.VISIBLE));
										
										sDashboardRefreshTimer = null;
									}
								});
						}
					}, REFRESH_DASHBOARD_DELAY_MS);
				}
			});
	}
	//CARICA LISTA DASHBOARD - FINO QUI
	
	public static boolean notificationIsHidden(int preferenceKey, String userId, double value) {
		// Hidden state is stored per preference key as a JSON object from user id to the value the
		// notification had when it was hidden. A notification counts as hidden only while its
		// current value equals the stored one: hiding at 45 stores {userId: 45}, and a later value
		// of 46 makes it visible again. A negative key or null user means not hidden.
		boolean isHide = false;
		if (preferenceKey < 0 || userId == null)
			return isHide;
		
		JSONObject jsonValue = PreferenceUtils.getJSONObjectValue(preferenceKey);
		try {
			// A JSON read error is reported as not hidden, so the notification is shown.
			isHide = (jsonValue.has(userId) && jsonValue.getDouble(userId) == value);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return isHide;
	}
	
	/**
	 * Saves the notification's current value for the user under the key and writes the JSON back,
	 * replacing any earlier value for that user; a negative key or null user does nothing.
	 */
	public static void notificationHide(int preferenceKey, String userId, double value) {
		if (preferenceKey < 0 || userId == null)
			return;
		
		JSONObject jsonValue = PreferenceUtils.getJSONObjectValue(preferenceKey);
		try {
			jsonValue.put(userId, value);
			PreferenceUtils.setJSONObjectValue(preferenceKey, jsonValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the user's entry so the notification shows again whatever its value; the preference
	 * is written back only when an entry existed.
	 */
	public static void notificationRemoveHidden(int preferenceKey, String userId) {
		if (preferenceKey < 0 || userId == null)
			return;
		
		JSONObject jsonValue = PreferenceUtils.getJSONObjectValue(preferenceKey);
		if (jsonValue.has(userId)) {
			jsonValue.remove(userId);
			PreferenceUtils.setJSONObjectValue(preferenceKey, jsonValue);
		}
	}
	
	/**
	 * Fills the attendance section of a class card. It is hidden unless the location has the
	 * attendances, manual attendances or diary module and the group policy allows class
	 * attendances. The counter is the number of class kids with any attendance record today over
	 * the class size, for example "3/12". The rows are the recent entry and exit events, newest
	 * first.
	 */
	private static void loadAttendances(ClassData classData, final String locationId, List<String> kidIdsList) {
		if ((!MainActivity.sSubscriptionInfo.verifyModule(locationId, SubscriptionInfo.ModuleType.ATTENDANCES) &&
			!MainActivity.sSubscriptionInfo.verifyModule(locationId, SubscriptionInfo.ModuleType.MANUAL_ATTENDANCES) &&
			!MainActivity.sSubscriptionInfo.verifyModule(locationId, SubscriptionInfo.ModuleType.DIARY)) ||
			!MainActivity.getAdultGroupPolicy().policyClassAttendances) {
			classData.attendancesLayoutVisible = false;
			return;
		}
		classData.attendancesLayoutVisible = true;
		classData.attendancesList = new ArrayList<>();

		// All events of one build are measured against this single instant.
		long currentDateTimeMs = FormatUtils.getCurrentDateTime().getTime();

		// sKidAttendancesListData holds one grouped entry per kid across all classes, so only
		// entries whose kid belongs to this class are counted and listed.
		int kidsPresentCounter = 0;
		if (sKidAttendancesListData != null)
			for (Map<String, Object> privateClassAttendance : sKidAttendancesListData) {
				String kidId = (String) privateClassAttendance.get("id");
				
				boolean currentKidMustBeCounted = kidIdsList.contains(kidId);
				
				if (currentKidMustBeCounted) {
					kidsPresentCounter ++;
					List<List<String>> attendances = (List<List<String>>) privateClassAttendance.get("attendances");
					if (attendances != null)
						for (List<String> attendanceData : attendances) {
							//entrata: [1]=data, [3]=manuale
							Date inDate = FormatUtils.getDateTimeFromString(attendanceData.get(1));
							if (inDate != null) {
								boolean inManual = (attendanceData.get(3) != null && attendanceData.get(3).compareTo("1") == 0);
								// The difference is in milliseconds. An entry is listed when it
								// lies up to 30 minutes (1,800,000 ms) in the past: with now at
								// 10:00, an entry at 09:45 gives 900,000 ms and is shown, one at
								// 09:15 gives 2,700,000 ms and is not. An entry stamped in the
								// future is listed only when it is not manual.
								long numSecondsInDate = (currentDateTimeMs - inDate.getTime());
								if ((numSecondsInDate < 0 && !inManual) ||
									(numSecondsInDate > 0 && numSecondsInDate <= (SHOW_ATTENDANCES_OF_LAST_MINUTES * 60 * 1000))) {
									// Each Attendance reads its kid's document for name and photo,
									// so every listed event costs one document read.
									classData.attendancesList.add(new Attendance(inDate, AttendanceType.IN, kidId));
								}
							}
							//uscita: [4]=data, [6]=manuale
							Date outDate = FormatUtils.getDateTimeFromString(attendanceData.get(4));
							if (outDate != null) {
								boolean outManual = (attendanceData.get(6) != null && attendanceData.get(6).compareTo("1") == 0);
								// Exits follow the same test, except that an exit stamped at
								// exactly this instant, a difference of 0, is also listed.
								long numSecondsOutDate = (currentDateTimeMs - outDate.getTime());
								if ((numSecondsOutDate < 0 && !outManual) ||
									(numSecondsOutDate >= 0 && numSecondsOutDate <= (SHOW_ATTENDANCES_OF_LAST_MINUTES * 60 * 1000))) {
									classData.attendancesList.add(new Attendance(outDate, AttendanceType.OUT, kidId));
								}
							}
						}
				}
			}
		// A class without kids gives "0/0".
		classData.attendancesCounter = String.valueOf(kidsPresentCounter) + "/" + String.valueOf(kidIdsList.size());
		// Sorted newest first by Attendance.compareTo; AttendanceAdapter keeps the leading rows
		// when it shortens the list, so this order decides which events stay visible.
		Collections.sort(classData.attendancesList);
	}
	/**
	 * Fills the diary section, shown only when the location has the diary module and the group
	 * policy allows class diaries. For each subtype it counts distinct kids over today's posts of
	 * this class: two lunch posts tagging kids {a, b} and {b, c} give a lunch count of 3.
	 */
	private static void loadDiaries(ClassData classData, final String locationId, final String classId) {
		if (!MainActivity.sSubscriptionInfo.verifyModule(locationId, SubscriptionInfo.ModuleType.DIARY) ||
			!MainActivity.getAdultGroupPolicy().policyClassDiary) {
			classData.diariesLayoutVisible = false;
			return;
		}
		classData.diariesLayoutVisible = true;
		Map<Object, List<String>> subtypeAndKidIdsMap = new HashMap<>();
		// A null class id or no posts leaves the map empty, so every count below is 0.
		if (classId != null && sPostInfoList != null)
			for (PostInfo postInfo : sPostInfoList) {
				if (classId.compareTo(postInfo.getClassId()) == 0) {
					if (!subtypeAndKidIdsMap.containsKey(postInfo.getSubtype()))
						subtypeAndKidIdsMap.put(postInfo.getSubtype(), new ArrayList<String>());
					for (String kidId : postInfo.getKidList())
						if (!subtypeAndKidIdsMap.get(postInfo.getSubtype()).contains(kidId))
							subtypeAndKidIdsMap.get(postInfo.getSubtype()).add(kidId);
				}
			}
		// Subtypes with no posts count 0; the lookups use the PostUtils.PostSubtype constants, so
		// they find only keys equal to those constants as returned by PostInfo.getSubtype.
		classData.diariesGenericNum = (subtypeAndKidIdsMap.containsKey(PostUtils.PostSubtype.GENERIC) ? subtypeAndKidIdsMap.get(PostUtils.PostSubtype.GENERIC).size() : 0);
		classData.diariesNoticeNum = (subtypeAndKidIdsMap.containsKey(PostUtils.PostSubtype.NOTICE) ? subtypeAndKidIdsMap.get(PostUtils.PostSubtype.NOTICE).size() : 0);
		classData.diariesSnackMorningNum = (subtypeAndKidIdsMap.containsKey(PostUtils.PostSubtype.SNACK_MORNING) ? subtypeAndKidIdsMap.get(PostUtils.PostSubtype.SNACK_MORNING).size() : 0);
		classData.diariesActivityNum = (subtypeAndKidIdsMap.containsKey(PostUtils.PostSubtype.ACTIVITY) ? subtypeAndKidIdsMap.get(PostUtils.PostSubtype.ACTIVITY).size() : 0);
		classData.diariesLunchNum = (subtypeAndKidIdsMap.containsKey(PostUtils.PostSubtype.LUNCH) ? subtypeAndKidIdsMap.get(PostUtils.PostSubtype.LUNCH).size() : 0);
		classData.diariesNapNum = (subtypeAndKidIdsMap.containsKey(PostUtils.PostSubtype.NAP) ? subtypeAndKidIdsMap.get(PostUtils.PostSubtype.NAP).size() : 0);
		classData.diariesPeeNum = (subtypeAndKidIdsMap.containsKey(PostUtils.PostSubtype.PEE) ? subtypeAndKidIdsMap.get(PostUtils.PostSubtype.PEE).size() : 0);
		classData.diariesPooNum = (subtypeAndKidIdsMap.containsKey(PostUtils.PostSubtype.POO) ? subtypeAndKidIdsMap.get(PostUtils.PostSubtype.POO).size() : 0);
		classData.diariesSnackAfternoonNum = (subtypeAndKidIdsMap.containsKey(PostUtils.PostSubtype.SNACK_AFTERNOON) ? subtypeAndKidIdsMap.get(PostUtils.PostSubtype.SNACK_AFTERNOON).size() : 0);
		classData.diariesDinnerNum = (subtypeAndKidIdsMap.containsKey(PostUtils.PostSubtype.DINNER) ? subtypeAndKidIdsMap.get(PostUtils.PostSubtype.DINNER).size() : 0);
		
		// Whether each subtype's slot is shown comes from MainActivity.sPrefsInfo; without it
		// every subtype counts as disabled and its slot is hidden.
		classData.diariesGenericEnabled = (MainActivity.sPrefsInfo != null ? MainActivity.sPrefsInfo.isDiarySubtypeEnabled(PostUtils.PostSubtype.GENERIC) : false);
		classData.diariesNoticeEnabled = (MainActivity.sPrefsInfo != null ? MainActivity.sPrefsInfo.isDiarySubtypeEnabled(PostUtils.PostSubtype.NOTICE) : false);
		classData.diariesSnackMorningEnabled = (MainActivity.sPrefsInfo != null ? MainActivity.sPrefsInfo.isDiarySubtypeEnabled(PostUtils.PostSubtype.SNACK_MORNING) : false);
		classData.diariesActivityEnabled = (MainActivity.sPrefsInfo != null ? MainActivity.sPrefsInfo.isDiarySubtypeEnabled(PostUtils.PostSubtype.ACTIVITY) : false);
		classData.diariesLunchEnabled = (MainActivity.sPrefsInfo != null ? MainActivity.sPrefsInfo.isDiarySubtypeEnabled(PostUtils.PostSubtype.LUNCH) : false);
		classData.diariesNapEnabled = (MainActivity.sPrefsInfo != null ? MainActivity.sPrefsInfo.isDiarySubtypeEnabled(PostUtils.PostSubtype.NAP) : false);
		classData.diariesPeeEnabled = (MainActivity.sPrefsInfo != null ? MainActivity.sPrefsInfo.isDiarySubtypeEnabled(PostUtils.PostSubtype.PEE) : false);
		classData.diariesPooEnabled = (MainActivity.sPrefsInfo != null ? MainActivity.sPrefsInfo.isDiarySubtypeEnabled(PostUtils.PostSubtype.POO) : false);
		classData.diariesSnackAfternoonEnabled = (MainActivity.sPrefsInfo != null ? MainActivity.sPrefsInfo.isDiarySubtypeEnabled(PostUtils.PostSubtype.SNACK_AFTERNOON) : false);
		classData.diariesDinnerEnabled = (MainActivity.sPrefsInfo != null ? MainActivity.sPrefsInfo.isDiarySubtypeEnabled(PostUtils.PostSubtype.DINNER) : false);
	}
	/**
	 * Fills the media section, shown whenever the group policy allows class media, with no module
	 * check. It keeps today's visible media that include this class and sorts them.
	 */
	private static void loadMedias(ClassData classData, final String locationId, final String classId) {
		if (!MainActivity.getAdultGroupPolicy().policyClassMedia) {
			classData.mediasLayoutVisible = false;
			return;
		}
		classData.mediasLayoutVisible = true;
		classData.mediasList = new ArrayList<>();
		if (sMediaInfoList != null)
			for (MediaInfo mediaInfo : sMediaInfoList) {
				if (mediaInfo.containsClass(classId)) {
					classData.mediasList.add(mediaInfo);
				}
			}
		// The counter counts every matching media, before MediaAdapter narrows the cells to
		// synchronized or this device's media, so it can be larger than the number of cells shown.
		classData.mediasCounter = String.valueOf(classData.mediasList.size());
		Collections.sort(classData.mediasList);
	}
	/**
	 * Fills the observations section, shown only with the observations module and the matching
	 * group policy. It counts today's observation records whose kid belongs to the class, so two
	 * records for the same kid count as 2.
	 */
	private static void loadObs(ClassData classData, final String locationId, List<String> kidIdsList) {
		if (!MainActivity.sSubscriptionInfo.verifyModule(locationId, SubscriptionInfo.ModuleType.OBSERVATIONS) ||
			!MainActivity.getAdultGroupPolicy().policyClassObservations) {
			classData.obsLayoutVisible = false;
			return;
		}
		classData.obsLayoutVisible = true;
		
		// Each observation row carries its kid as a map whose key entry is the kid id.
		int kidsObsCounter = 0;
		if (sObsListData != null)
			for (Map<String, Object> observedKid : sObsListData) {
				if (kidIdsList.contains((String) ((Map) observedKid.get("kid")).get("key"))) {
					kidsObsCounter ++;
				}
			}
		classData.obsCounter = String.valueOf(kidsObsCounter);
	}
	
	//====kidsData
	private void stopLQ_kidsData() {
		DatabaseUtils.stopLiveQuery(mKidsLQ, mKidsLQToken);
	}
	/**
	 * Restarts the kids live query: the previous query and its listener are stopped first, so each
	 * restart replaces the listener instead of adding one. The database name is read once and used
	 * both for the data source and for converting the results.
	 */
	private void startLQ_kidsData() {
		stopLQ_kidsData();
		
		final String databaseName = DatabaseUtils.getDatabaseName();
		Query queryBuilder = QueryBuilder
				.select(SelectResult.expression(Meta.id), SelectResult.all())
				.from(DataSource.database(DatabaseUtils.getDatabase(databaseName)))
				.where(Expression.property("type").equalTo(Expression.string("kid")))
				;
		
		mKidsLQ = queryBuilder;
		// Results arrive on App.getQueryChangedExecutor(); the listener only swaps the static list
		// and schedules card work through the update methods, which post to the UI thread.
		mKidsLQToken = mKidsLQ.addChangeListener(App.getQueryChangedExecutor(), new QueryChangeListener() {
			@Override
			public void changed(QueryChange change) {
				List<KidInfo> infoList = new ArrayList<>();
				for (Map<String, Object> pairsData : DatabaseQueryUtils.returnListMap_allData(change.getResults(), "kid", databaseName)) {
					infoList.add(new KidInfo(pairsData));
				}
				// Assigned even when empty, see sKidInfoList; both the birthdays card and the
				// no-kids card depend on this list.
				sKidInfoList = infoList;
				
				//aggiorno i compleanni
				updateBirthdays();
				updateNoKidsMessageCard();
			}
		});
		
		// Started after the listener is attached, so the listener is in place before results are
		// delivered.
		DatabaseUtils.startLiveQuery(mKidsLQ);
	}
	
	//====adultsData
	private void stopLQ_adultsData() {
		DatabaseUtils.stopLiveQuery(mAdultsLQ, mAdultsLQToken);
	}
	/**
	 * Adults query selecting a fixed set of properties rather than whole documents; each result
	 * replaces sAdultInfoList and rebuilds the birthdays card.
	 */
	private void startLQ_adultsData() {
		stopLQ_adultsData();
		
		Query queryBuilder = QueryBuilder
				.select(SelectResult.expression(Meta.id)
						, SelectResult.property("username")
						, SelectResult.property("name")
						, SelectResult.property("lastName")
						
						, SelectResult.property("locations")
						, SelectResult.property("employeeRole")
						, SelectResult.property("groupPolicy")
						
						, SelectResult.property("photo")
						, SelectResult.property("gender")
						, SelectResult.property("birthDate")
						, SelectResult.property("email")
				)
				.from(DataSource.database(DatabaseUtils.getDatabase()))
				.where(Expression.property("type").equalTo(Expression.string("adult")))
				;
		
		mAdultsLQ = queryBuilder;
		mAdultsLQToken = mAdultsLQ.addChangeListener(App.getQueryChangedExecutor(), new QueryChangeListener() {
			@Override
			public void changed(QueryChange change) {
				List<AdultInfo> infoList = new ArrayList<>();
				for (Map<String, Object> pairsData : DatabaseQueryUtils.returnListMap_customData(change.getResults(), "adult")) {
					infoList.add(new AdultInfo(pairsData));
				}
				sAdultInfoList = infoList;
				
				//aggiorno i compleanni
				updateBirthdays();
			}
		});
		
		DatabaseUtils.startLiveQuery(mAdultsLQ);
	}
	
	//====kidAttendances
	private void stopLQ_kidAttendances() {
		DatabaseUtils.stopLiveQuery(mKidAttendancesLQ, mKidAttendancesLQToken);
	}
	/**
	 * Today's kid attendances, filtered by entry date in the half-open range from today to
	 * tomorrow by string comparison of the ISO date strings, and ordered by kid id so the listener
	 * can group each kid's rows, which arrive next to each other.
	 */
	private void startLQ_kidAttendances() {
		stopLQ_kidAttendances();
		
		// The day is stored so the minute timer can tell when it is no longer today;
		// DateUtils.addDays gives the next day for the exclusive upper bound.
		mKidAttendancesDate = FormatUtils.getCurrentDate();
		String dateStart = FormatUtils.getISO8601_yyyyMMdd(mKidAttendancesDate);
		String dateStop = FormatUtils.getISO8601_yyyyMMdd(DateUtils.addDays(mKidAttendancesDate, 1));
		
		Query queryBuilder = QueryBuilder
				.select(SelectResult.expression(Meta.id).as("attendanceId")
						, SelectResult.property("kid")
						, SelectResult.property("inDate")
						, SelectResult.property("inAdult")
						, SelectResult.property("inManual")
						, SelectResult.property("outDate")
						, SelectResult.property("outAdult")
						, SelectResult.property("outManual")
				)
				.from(DataSource.database(DatabaseUtils.getDatabase()))
				.where(Expression.property("type").equalTo(Expression.string("attendanceKid"))
						.and(Expression.property("inDate").greaterThanOrEqualTo(Expression.string(dateStart)))
						.and(Expression.property("inDate").lessThan(Expression.string(dateStop)))
				)
				.orderBy(Ordering.property("kid").ascending())
				;
		
		mKidAttendancesLQ = queryBuilder;
		mKidAttendancesLQToken = mKidAttendancesLQ.addChangeListener(App.getQueryChangedExecutor(), new QueryChangeListener() {
			@Override
			public void changed(QueryChange change) {
				List<Map<String, Object>> listMap = DatabaseQueryUtils.returnListMap_customData(change.getResults(), "attendanceKid");
				List<Map<String, Object>> privateClassAttendancesListData = new ArrayList<>();
				// Groups consecutive rows by kid. Rows ordered kidA, kidA, kidB give two entries:
				// kidA with two attendance lists and kidB with one. Each attendance list has seven
				// strings: id, entry date, entry adult, entry manual flag, exit date, exit adult
				// and exit manual flag, with the flags written as "1" or "0".
				String kidId = null;
				List<List<String>> kidAttendances = null;
				//raggruppo le presenze per bambino (i risultati sono ordinati per kid)
				for (int index = 0 ; index < listMap.size() ; index ++) {
					Map<String, Object> pairsData = listMap.get(index);
					if (kidId == null || !kidId.equals(pairsData.get("kid"))) {
						kidId = (String) pairsData.get("kid");
						kidAttendances = new ArrayList<>();
					}
					// A missing manual property becomes "0"; a present one is read as a boolean.
					kidAttendances.add(Arrays.asList((String) pairsData.get("attendanceId")
							, (String) pairsData.get("inDate"), (String) pairsData.get("inAdult"), (pairsData.containsKey("inManual") && (boolean)pairsData.get("inManual") ? "1" : "0")
							, (String) pairsData.get("outDate"), (String) pairsData.get("outAdult"), (pairsData.containsKey("outManual") && (boolean)pairsData.get("outManual") ? "1" : "0")
					));
					//ultima presenza del bambino corrente
					if (index == listMap.size() -1 || (kidId != null && !kidId.equals(listMap.get(index +1).get("kid")))) {
						// Reached only at the kid's last row, after all of that kid's rows have
						// been collected into kidAttendances.
						Map<String, Object> privateClassAttendance = new HashMap<>();
						privateClassAttendance.put("id", kidId);
						privateClassAttendance.put("attendances", kidAttendances);
						privateClassAttendancesListData.add(privateClassAttendance);
					}
				}
				
				// An empty result is stored as null, which loadAttendances treats as no
				// attendances at all.
				sKidAttendancesListData = (privateClassAttendancesListData.size() > 0 ? privateClassAttendancesListData : null);
				
				updateClasses();
			}
		});
		
		DatabaseUtils.startLiveQuery(mKidAttendancesLQ);
	}
	
	//====media
	private void stopLQ_medias() {
		DatabaseUtils.stopLiveQuery(mMediaLQ, mMediaLQToken);
	}
	/**
	 * Today's media by the date property from today up to tomorrow, excluding media whose hidden
	 * flag is true; a missing or false flag both pass.
	 */
	private void startLQ_medias() {
		stopLQ_medias();
		
		mMediasDate = FormatUtils.getCurrentDate();
		String mediaSelectQueryDateStart = FormatUtils.getISO8601_yyyyMMdd(mMediasDate);
		String mediaSelectQueryDateStop = FormatUtils.getISO8601_yyyyMMdd(DateUtils.addDays(mMediasDate, 1));
		
		final String databaseName = DatabaseUtils.getDatabaseName();
		Query queryBuilder = QueryBuilder
				.select(SelectResult.expression(Meta.id), SelectResult.all())
				.from(DataSource.database(DatabaseUtils.getDatabase(databaseName)))
				.where(Expression.property("type").equalTo(Expression.string("media"))
						.and(Expression.property("date").greaterThanOrEqualTo(Expression.string(mediaSelectQueryDateStart)))
						.and(Expression.property("date").lessThan(Expression.string(mediaSelectQueryDateStop)))
						.and((Expression.property("hidden").isNullOrMissing()).or(Expression.property("hidden").equalTo(Expression.booleanValue(false))))
				)
				;
		
		mMediaLQ = queryBuilder;
		mMediaLQToken = mMediaLQ.addChangeListener(App.getQueryChangedExecutor(), new QueryChangeListener() {
			@Override
			public void changed(QueryChange change) {
				List<MediaInfo> infoList = new ArrayList<>();
				for (Map<String, Object> pairsData : DatabaseQueryUtils.returnListMap_allData(change.getResults(), "media", databaseName)) {
					infoList.add(new MediaInfo(pairsData));
				}
				// Empty results are stored as null; every change rebuilds the class cards, which
				// pick the media of each class from this list.
				sMediaInfoList = (infoList.size() > 0 ? infoList : null);
				updateClasses();
			}
		});
		
		DatabaseUtils.startLiveQuery(mMediaLQ);
	}
	
	//====obs
	private void stopLQ_obs() {
		DatabaseUtils.stopLiveQuery(mObsLQ, mObsLQToken);
	}
	/**
	 * Today's observation records with the same date and hidden filters as media, selecting id,
	 * model, date, kid and draft.
	 */
	private void startLQ_obs() {
		stopLQ_obs();
		
		mObsDate = FormatUtils.getCurrentDate();
		String obsSelectDateStart = FormatUtils.getISO8601_yyyyMMdd(mObsDate);
		String obsSelectDateStop = FormatUtils.getISO8601_yyyyMMdd(DateUtils.addDays(mObsDate, 1));
		
		Query queryBuilder = QueryBuilder
				.select(SelectResult.expression(Meta.id)
						, SelectResult.property("obsModel")
						, SelectResult.property("date")
						, SelectResult.property("kid")
						, SelectResult.property("draft")
				)
				.from(DataSource.database(DatabaseUtils.getDatabase()))
				.where(Expression.property("type").equalTo(Expression.string("obs"))
						.and(Expression.property("date").greaterThanOrEqualTo(Expression.string(obsSelectDateStart)))
						.and(Expression.property("date").lessThan(Expression.string(obsSelectDateStop)))
						.and((Expression.property("hidden").isNullOrMissing()).or(Expression.property("hidden").equalTo(Expression.booleanValue(false))))
				)
				;
		
		mObsLQ = queryBuilder;
		mObsLQToken = mObsLQ.addChangeListener(App.getQueryChangedExecutor(), new QueryChangeListener() {
			@Override
			public void changed(QueryChange change) {
				List<Map<String, Object>> listMap = DatabaseQueryUtils.returnListMap_customData(change.getResults(), "obs");
				// Raw row maps are stored as they come, null when empty; loadObs reads only the
				// kid field.
				sObsListData = (listMap.size() > 0 ? listMap : null);
				updateClasses();
			}
		});
		
		DatabaseUtils.startLiveQuery(mObsLQ);
	}
	
	//====posts/diaries
	private void stopLQ_posts() {
		DatabaseUtils.stopLiveQuery(mPostsLQ, mPostsLQToken);
	}
	/**
	 * Today's diary posts by date from today up to tomorrow, with no hidden filter; the converted
	 * list feeds loadDiaries.
	 */
	private void startLQ_posts() {
		stopLQ_posts();
		
		mPostsDate = FormatUtils.getCurrentDate();
		String diarySelectQueryDateStart = FormatUtils.getISO8601_yyyyMMdd(mPostsDate);
		String diarySelectQueryDateStop = FormatUtils.getISO8601_yyyyMMdd(DateUtils.addDays(mPostsDate, 1));
		
		final String databaseName = DatabaseUtils.getDatabaseName();
		Query queryBuilder = QueryBuilder
				.select(SelectResult.expression(Meta.id), SelectResult.all())
				.from(DataSource.database(DatabaseUtils.getDatabase(databaseName)))
				.where(Expression.property("type").equalTo(Expression.string("diary"))
						.and(Expression.property("date").greaterThanOrEqualTo(Expression.string(diarySelectQueryDateStart)))
						.and(Expression.property("date").lessThan(Expression.string(diarySelectQueryDateStop)))
				)
				;
		
		mPostsLQ = queryBuilder;
		mPostsLQToken = mPostsLQ.addChangeListener(App.getQueryChangedExecutor(), new QueryChangeListener() {
			@Override
			public void changed(QueryChange change) {
				List<PostInfo> infoList = new ArrayList<>();
				for (Map<String, Object> pairsData : DatabaseQueryUtils.returnListMap_allData(change.getResults(), "diary", databaseName)) {
					infoList.add(new PostInfo(pairsData));
				}
				// Empty results are stored as null, which loadDiaries treats as no posts.
				sPostInfoList = (infoList.size() > 0 ? infoList : null);
				updateClasses();
			}
		});
		
		DatabaseUtils.startLiveQuery(mPostsLQ);
	}
	
	//====MODELS Item
	private enum DashboardItemType {
		/**
		 * DashboardAdapter uses each value's ordinal as the RecyclerView view type and maps it
		 * back in onCreateViewHolder; any value past the first two gets the class layout.
		 */
		NOTIFICATIONS,
		BIRTHDAYS,
		CLASS
	}

	/**
	 * One dashboard card. Only the fields of its type are filled: a notifications item has
	 * notificationsList, a birthdays item birthdaysList, and a class item a title and classData.
	 * Items come from the static factories and are copied before reaching the adapter.
	 */
	public static class Item {
		private DashboardItemType type;
		
		//notifications
		private ArrayList<Notification> notificationsList;
		/**
		 * Builds the notifications card from current state: customer status, email verification, a
		 * no-classes hint, and metrics warnings or disables for kids modules, other location
		 * modules and global modules. When the stored current-user id is empty it returns an item
		 * whose list is null, which counts as zero notifications.
		 */
		public static Item createNotifications(Context context) {
			Item item = new Item();
			item.type = DashboardItemType.NOTIFICATIONS;
			
			final String userId = PreferenceUtils.getStringValue(R.string.preference_login_current_user);
			if (userId.isEmpty()) {
				return item;
			}
			
			item.notificationsList = new ArrayList<>();
			
			String customerNotificationTitle;
			String customerNotificationText;
			if (!MainActivity.sSubscriptionInfo.isCustomerEnable()) {
				customerNotificationTitle = context.getString(R.string.dashboard_notification_customer_disable_message_title);
				customerNotificationText = context.getString(R.string.dashboard_notification_customer_disable_message_text);
				
				// Raised while the customer is disabled; its HIGHEST_PRIORITY type sorts it first,
				// and it is not hideable, so it always stays visible.
				item.notificationsList.add(new Notification(customerNotificationTitle, customerNotificationText, MainActivity.sSubscriptionInfo.getCustomerDisableDate(), Notification.Type.HIGHEST_PRIORITY, R.drawable.ic_customer_disable, false, R.string.preference_dashboard_notification_metrics_kids_active_warning, userId, 0));
			}
			
			String currentUserNotificationTitle;
			String currentUserNotificationText;
			// Raised when the current user has no verified email; the EMAIL type sorts it last,
			// and it is not hideable.
			if (MainActivity.sCurrentUserInfo != null && MainActivity.sCurrentUserInfo.getNumEmailsVerified() <= 0) {
				currentUserNotificationTitle = context.getString(R.string.dashboard_notification_email_not_verified_message_title);
				currentUserNotificationText = context.getString(R.string.email_not_verified_message_text);
				
				item.notificationsList.add(new Notification(currentUserNotificationTitle, currentUserNotificationText, FormatUtils.getCurrentDateTime(), Notification.Type.EMAIL, R.drawable.ic_email, false, R.string.preference_dashboard_notification_email_not_verified, userId, 0));
			}
			
			// The no-classes hint needs the class list to be known complete and empty, and at
			// least one class section that would otherwise be shown: the same module and policy
			// tests that loadAttendances, loadDiaries, loadMedias and loadObs apply.
			if (MainActivity.sSubscriptionInfo.isCustomerEnable()) {
				//NESSUNA CLASSE VISIBILE
				if (sClassListCompleted && (sClassList == null || sClassList.isEmpty())) {
					String currentLocation = PreferenceUtils.getStringValue(R.string.preference_login_current_location);
					
					boolean attendancesModuleActive = (MainActivity.sSubscriptionInfo.verifyModule(currentLocation, SubscriptionInfo.ModuleType.ATTENDANCES) ||
														MainActivity.sSubscriptionInfo.verifyModule(currentLocation, SubscriptionInfo.ModuleType.MANUAL_ATTENDANCES) ||
														MainActivity.sSubscriptionInfo.verifyModule(currentLocation, SubscriptionInfo.ModuleType.DIARY)) &&
														MainActivity.getAdultGroupPolicy().policyClassAttendances;
					boolean diaryModuleActive = MainActivity.sSubscriptionInfo.verifyModule(currentLocation, SubscriptionInfo.ModuleType.DIARY) &&
												MainActivity.getAdultGroupPolicy().policyClassDiary;
					boolean mediaPermissionActive = MainActivity.getAdultGroupPolicy().policyClassMedia;
					boolean observationsModuleActive = MainActivity.sSubscriptionInfo.verifyModule(currentLocation, SubscriptionInfo.ModuleType.OBSERVATIONS) &&
														MainActivity.getAdultGroupPolicy().policyClassObservations;
					// Hideable: it is stored under the no-classes key with value 0, so once hidden
					// it stays hidden for this user until the record is cleared.
					if (attendancesModuleActive || diaryModuleActive || mediaPermissionActive ||observationsModuleActive) {
						String noClassesTitle;
						String noClassesText;
						noClassesTitle = context.getString(R.string.dashboard_notification_no_classes_message_title);
						noClassesText = context.getString(R.string.dashboard_notification_no_classes_message_text);
						
						item.notificationsList.add(new Notification(noClassesTitle, noClassesText, FormatUtils.getCurrentDateTime(), Notification.Type.GENERAL, R.drawable.ic_placeholder_class, true, R.string.preference_dashboard_notification_no_classes, userId, 0));
					}
				}
			}
			
			//location names
			final boolean canManageSubscriptions = MainActivity.sSubscriptionInfo.canManageSubscriptions();
			// Capability flags that decide which global-module notices a user sees: storage and
			// messaging notices also go to users with the matching flag, not only to users who
			// manage subscriptions.
			final boolean ia_cloudStorage = MainActivity.sSubscriptionInfo.storageIA();
			final boolean ia_sendMessages = MainActivity.sSubscriptionInfo.messagingIA();
			final String currentLocationId = PreferenceUtils.getStringValue(R.string.preference_login_current_location);
			Map<String, Object> currentLocationData = DatabaseUtils.readDocument(currentLocationId);
			String currentLocationName = (currentLocationData != null && currentLocationData.get("name") != null ? (String) currentLocationData.get("name") : "");
			// Metrics maps keyed by module name; each module maps to value, maxValue, date and
			// boolean status flags. A null map makes the sections below skip every module.
			Map<String, Object> modulesLocationData = MainActivity.sMetricsInfo.getModulesOfLocation(currentLocationId);
			Map<String, Object> modulesGlobalData = MainActivity.sMetricsInfo.getModulesGlobal();
			LogUtils.e("METRICS-Loc", currentLocationId);
			LogUtils.e("METRICS-Modules", (modulesLocationData == null ? "NULL" : modulesLocationData.toString()));
			LogUtils.e("METRICS-ModulesGlobal", (modulesGlobalData == null ? "NULL" : modulesGlobalData.toString()));
			
			String metricsNotificationTitle = "";
			String metricsNotificationText = "";
			if (canManageSubscriptions) {
				//kids
				for (String status : MetricsInfo.METRICS_STATUS_LIST) {
					//ottengo i dati da piu' moduli dei bambini
					Date modulesValueDate = FormatUtils.getDate(1900, 1, 1);
					// For each status, the kids modules are scanned for the most recent one that
					// has that status flag set, and its value and maxValue drive a single
					// notification. If two kids modules both have warning set, dated day 1 and day
					// 3, the day-3 module's numbers are used. The 1900 starting date is never
					// compared while nothing has been found.
					boolean modulesValueFound = false;
					double modulesValueActive = 0;
					double modulesValueMax = 0;
					for (String moduleKidsActive : ModuleUtils.MODULES_KIDS) {
						//sostituzione del moduleValue con quello piu recente
						if (modulesLocationData == null || !modulesLocationData.containsKey(moduleKidsActive) || modulesLocationData.get(moduleKidsActive) == null)
							continue;
						Map<String, Object> moduleMetricsData = (Map<String, Object>) modulesLocationData.get(moduleKidsActive);
						Date moduleDate = FormatUtils.getDateTimeFromString((String) moduleMetricsData.get("date"));
						if (moduleMetricsData.containsKey(status) && (boolean) moduleMetricsData.get(status)) {
							if (!modulesValueFound || moduleDate.getTime() > modulesValueDate.getTime()) {
								modulesValueDate = moduleDate;
								modulesValueFound = true;
								modulesValueActive = Double.valueOf(moduleMetricsData.get("value").toString());
								modulesValueMax = Double.valueOf(moduleMetricsData.get("maxValue").toString());
							}
						}
					}
					
					//warning
					if (modulesValueFound && status.compareTo("warning") == 0) {
						// The resource text has {{locationName}}, {{value}} and {{maxValue}}
						// placeholders, replaced by the location name and the friendly-printed
						// numbers.
						metricsNotificationTitle = context.getString(R.string.dashboard_notification_metrics_kids_active_warning_message_title);
						metricsNotificationText = context.getString(R.string.dashboard_notification_metrics_kids_active_warning_message_text)
								.replace("{{locationName}}", currentLocationName)
								.replace("{{value}}", FormatUtils.printDoubleFriendly(modulesValueActive))
								.replace("{{maxValue}}", FormatUtils.printDoubleFriendly(modulesValueMax));
						
						// Hideable under the kids-warning key with the active value, so hiding
						// holds only until that value changes.
						item.notificationsList.add(new Notification(metricsNotificationTitle, metricsNotificationText, modulesValueDate, Notification.Type.WARNING, R.drawable.ic_metrics_warning, true, R.string.preference_dashboard_notification_metrics_kids_active_warning, userId, modulesValueActive));
					}
					
					//disable
					if (modulesValueFound && status.compareTo("disable") == 0) {
						metricsNotificationTitle = context.getString(R.string.dashboard_notification_metrics_kids_active_disable_message_title);
						metricsNotificationText = context.getString(R.string.dashboard_notification_metrics_kids_active_disable_message_text)
								.replace("{{locationName}}", currentLocationName)
								.replace("{{value}}", FormatUtils.printDoubleFriendly(modulesValueActive))
								.replace("{{maxValue}}", FormatUtils.printDoubleFriendly(modulesValueMax));
						
						// Disable notices pass key -1 and are not hideable, so they always show.
						item.notificationsList.add(new Notification(metricsNotificationTitle, metricsNotificationText, modulesValueDate, Notification.Type.DISABLE, R.drawable.ic_metrics_disable, false, -1, userId, modulesValueActive));
					}
				}
			}
			
			//modules location (non kids)
			if (canManageSubscriptions) {
				// Remaining location modules, skipping those that are also kids modules because
				// they were handled above; of these only attendancesPlus produces notices.
				for (String moduleData : ModuleUtils.MODULES_LOCATION) {
					if (Arrays.asList(ModuleUtils.MODULES_KIDS).indexOf(moduleData) >= 0)
						continue;
					
					if (modulesLocationData == null || !modulesLocationData.containsKey(moduleData) || modulesLocationData.get(moduleData) == null)
						continue;
					
					Map<String, Object> moduleMetricsData = (Map<String, Object>) modulesLocationData.get(moduleData);
					double moduleValue = Double.valueOf(moduleMetricsData.get("value").toString());
					double moduleMaxValue = Double.valueOf(moduleMetricsData.get("maxValue").toString());
					Date moduleDate = FormatUtils.getDateTimeFromString((String) moduleMetricsData.get("date"));
					
					//warning
					if (moduleMetricsData.containsKey("warning") && (boolean) moduleMetricsData.get("warning")) {
						if (moduleData.compareTo("attendancesPlus") == 0 && canManageSubscriptions) {
							metricsNotificationTitle = context.getString(R.string.dashboard_notification_metrics_attendances_plus_warning_message_title);
							metricsNotificationText = context.getString(R.string.dashboard_notification_metrics_attendances_plus_warning_message_text)
									.replace("{{locationName}}", currentLocationName)
									.replace("{{value}}", FormatUtils.printDoubleFriendly(moduleValue))
									.replace("{{maxValue}}", FormatUtils.printDoubleFriendly(moduleMaxValue));
							
							item.notificationsList.add(new Notification(metricsNotificationTitle, metricsNotificationText, moduleDate, Notification.Type.WARNING, R.drawable.ic_metrics_warning, true, R.string.preference_dashboard_notification_metrics_attendances_plus_warning, userId, moduleValue));
						}
					}
					
					//disable
					if (moduleMetricsData.containsKey("disable") && (boolean) moduleMetricsData.get("disable")) {
						if (moduleData.compareTo("attendancesPlus") == 0 && canManageSubscriptions) {
							metricsNotificationTitle = context.getString(R.string.dashboard_notification_metrics_attendances_plus_disable_message_title);
							metricsNotificationText = context.getString(R.string.dashboard_notification_metrics_attendances_plus_disable_message_text)
									.replace("{{locationName}}", currentLocationName)
									.replace("{{value}}", FormatUtils.printDoubleFriendly(moduleValue))
									.replace("{{maxValue}}", FormatUtils.printDoubleFriendly(moduleMaxValue));
							
							item.notificationsList.add(new Notification(metricsNotificationTitle, metricsNotificationText, moduleDate, Notification.Type.DISABLE, R.drawable.ic_metrics_disable, false, -1, userId, moduleValue));
						}
					}
				}
			}
			
			//global modules
			for (String moduleData : ModuleUtils.MODULES_GLOBAL) {
				// Global modules: obsPlus notices need subscription management, storage notices
				// also go to users with the storage flag, and messaging notices to users with the
				// messaging flag. A module flagged both warning and disable gives two notices.
				if (modulesGlobalData == null || !modulesGlobalData.containsKey(moduleData) || modulesGlobalData.get(moduleData) == null)
					continue;
				
				Map<String, Object> moduleMetricsData = (Map<String, Object>) modulesGlobalData.get(moduleData);
				double moduleValue = Double.valueOf(moduleMetricsData.get("value").toString());
				double moduleMaxValue = Double.valueOf(moduleMetricsData.get("maxValue").toString());
				Date moduleDate = FormatUtils.getDateTimeFromString((String) moduleMetricsData.get("date"));
				
				//warning
				if (moduleMetricsData.containsKey("warning") && (boolean) moduleMetricsData.get("warning")) {
					if (moduleData.compareTo("obsPlus") == 0 && canManageSubscriptions) {
						metricsNotificationTitle = context.getString(R.string.dashboard_notification_metrics_obs_plus_warning_message_title);
						metricsNotificationText = context.getString(R.string.dashboard_notification_metrics_obs_plus_warning_message_text)
								.replace("{{value}}", FormatUtils.printDoubleFriendly(moduleValue))
								.replace("{{maxValue}}", FormatUtils.printDoubleFriendly(moduleMaxValue));
						Notification notification = new Notification(metricsNotificationTitle, metricsNotificationText, moduleDate, Notification.Type.WARNING, R.drawable.ic_metrics_warning, true, R.string.preference_dashboard_notification_metrics_obs_plus_warning, userId, moduleValue);
						item.notificationsList.add(notification);
					} else if (moduleData.compareTo("storage") == 0 && (canManageSubscriptions || ia_cloudStorage)) {
						metricsNotificationTitle = context.getString(R.string.dashboard_notification_metrics_storage_warning_message_title);
						metricsNotificationText = context.getString(R.string.dashboard_notification_metrics_storage_warning_message_text)
								.replace("{{value}}", FormatUtils.printDoubleFriendly(moduleValue))
								.replace("{{maxValue}}", FormatUtils.printDoubleFriendly(moduleMaxValue));
						Notification notification = new Notification(metricsNotificationTitle, metricsNotificationText, moduleDate, Notification.Type.WARNING, R.drawable.ic_metrics_warning, true, R.string.preference_dashboard_notification_metrics_storage_warning, userId, moduleValue);
						item.notificationsList.add(notification);
					} else if (moduleData.compareTo("messaging") == 0 && (canManageSubscriptions || ia_sendMessages)) {
						metricsNotificationTitle = context.getString(R.string.dashboard_notification_metrics_messaging_warning_message_title);
						metricsNotificationText = context.getString(R.string.dashboard_notification_metrics_messaging_warning_message_text)
								.replace("{{value}}", FormatUtils.printDoubleFriendly(moduleValue))
								.replace("{{maxValue}}", FormatUtils.printDoubleFriendly(moduleMaxValue));
						
						item.notificationsList.add(new Notification(metricsNotificationTitle, metricsNotificationText, moduleDate, Notification.Type.WARNING, R.drawable.ic_metrics_warning, true, R.string.preference_dashboard_notification_metrics_messaging_warning, userId, moduleValue));
					}
				}
				
				//disable
				if (moduleMetricsData.containsKey("disable") && (boolean) moduleMetricsData.get("disable")) {
					if (moduleData.compareTo("obsPlus") == 0 && canManageSubscriptions) {
						metricsNotificationTitle = context.getString(R.string.dashboard_notification_metrics_obs_plus_disable_message_title);
						metricsNotificationText = context.getString(R.string.dashboard_notification_metrics_obs_plus_disable_message_text)
								.replace("{{value}}", FormatUtils.printDoubleFriendly(moduleValue))
								.replace("{{maxValue}}", FormatUtils.printDoubleFriendly(moduleMaxValue));
						Notification notification = new Notification(metricsNotificationTitle, metricsNotificationText, moduleDate, Notification.Type.DISABLE, R.drawable.ic_metrics_disable, false, -1, userId, moduleValue);
						item.notificationsList.add(notification);
					} else if (moduleData.compareTo("storage") == 0 && (canManageSubscriptions || ia_cloudStorage)) {
						metricsNotificationTitle = context.getString(R.string.dashboard_notification_metrics_storage_disable_message_title);
						metricsNotificationText = context.getString(R.string.dashboard_notification_metrics_storage_disable_message_text)
								.replace("{{value}}", FormatUtils.printDoubleFriendly(moduleValue))
								.replace("{{maxValue}}", FormatUtils.printDoubleFriendly(moduleMaxValue));
						Notification notification = new Notification(metricsNotificationTitle, metricsNotificationText, moduleDate, Notification.Type.DISABLE, R.drawable.ic_metrics_disable, false, -1, userId, moduleValue);
						item.notificationsList.add(notification);
					} else if (moduleData.compareTo("messaging") == 0 && (canManageSubscriptions || ia_sendMessages)) {
						metricsNotificationTitle = context.getString(R.string.dashboard_notification_metrics_messaging_disable_message_title);
						metricsNotificationText = context.getString(R.string.dashboard_notification_metrics_messaging_disable_message_text)
								.replace("{{value}}", FormatUtils.printDoubleFriendly(moduleValue))
								.replace("{{maxValue}}", FormatUtils.printDoubleFriendly(moduleMaxValue));
						
						item.notificationsList.add(new Notification(metricsNotificationTitle, metricsNotificationText, moduleDate, Notification.Type.DISABLE, R.drawable.ic_metrics_disable, false, -1, userId, moduleValue));
					}
				}
			}
			
			// Sorted by Notification.compareTo: type priority first, then newest first.
			Collections.sort(item.notificationsList);
			return item;
		}
		
		//birthdays
		private ArrayList<Birthday> birthdaysList;
		/**
		 * Builds the birthdays card from kids and adults whose next birthday falls today or within
		 * the next 6 days. Nothing is added unless the kids, adults and class lists are all
		 * loaded. Only kids assigned to some class are considered, and adults only when related to
		 * such a kid.
		 */
		public static Item createBirthdays(Context context) {
			Item item = new Item();
			item.type = DashboardItemType.BIRTHDAYS;
			item.birthdaysList = new ArrayList<>();
			
			// todayDate is compared with each next-birthday date; startDateTime only measures how
			// long the build took, for the log line at the end.
			Date todayDate = FormatUtils.getCurrentDate();
			Date startDateTime = FormatUtils.getCurrentDateTime();
			
			LogUtils.e(TAG, "BIRTHDAYS_CREATE Kids="+ (sKidInfoList != null ? sKidInfoList.size() : "null") +" Adults="+ (sAdultInfoList != null ? sAdultInfoList.size() : "null") +" Classes="+ (sClassList != null ? sClassList.size() : "null"));
			if (sKidInfoList != null && sAdultInfoList != null && sClassList != null) {
				// Collects the kid ids of every class; a kid in two classes appears twice, which
				// only affects lookup cost.
				List<String> classesKidIdsList = new ArrayList<>();
				for (Map<String, Object> classData :sClassList) {
					if (classData.get("kids") != null)
						for (Map<String, Object> classKidData : (List<Map<String, Object>>) classData.get("kids"))
							classesKidIdsList.add((String) classKidData.get("kid"));
				}
				
				
				for (KidInfo kidInfo : sKidInfoList) {
					// Kids not in any visible class are skipped.
					if (!classesKidIdsList.contains(kidInfo.getKidId())) {
						continue;
					}
					Date kidBirthDate = kidInfo.getKidBirthDate();
					if (kidBirthDate != null) {
						Date nextBirthday = kidInfo.getNextBirthday();
						Date nextBirthdayDate = FormatUtils.getDate(nextBirthday);
						
						// Window check in whole days: the difference must lie between 0 and 6 ×
						// 86,400,000 ms. A birthday today (0) or 6 days ahead (518,400,000 ms)
						// passes; 7 days ahead does not.
						if ((nextBirthdayDate.getTime() - todayDate.getTime()) >= 0 && (nextBirthdayDate.getTime() - todayDate.getTime()) <= (24 * 60 * 60 * 1000L * SHOW_BIRTHDAYS_OF_NEXT_DAYS)) {
							item.birthdaysList.add(new Birthday(kidInfo.printKidName(), null, kidBirthDate, nextBirthday, FormatUtils.printAgeInYears(kidBirthDate, nextBirthday), kidInfo.getKidPhoto(), kidInfo.getKidPhotoPlaceholder()));
						}
					}
				}
				// Adults use the same window, and are added only when related to a class kid.
				for (AdultInfo adultInfo : sAdultInfoList) {
					Date birthDate = adultInfo.getBirthDate();
					if (birthDate != null) {
						Date nextBirthday = adultInfo.getNextBirthday();
						Date nextBirthdayDate = FormatUtils.getDate(nextBirthday);
						
						if ((nextBirthdayDate.getTime() - todayDate.getTime()) >= 0 && (nextBirthdayDate.getTime() - todayDate.getTime()) <= (24 * 60 * 60 * 1000L * SHOW_BIRTHDAYS_OF_NEXT_DAYS)) {
							// Employees start with their printed role as description; other adults
							// start with an empty one.
							String actionDescription = (adultInfo.isEmployee() ? adultInfo.printEmployeeRole() : "");
							
							List<String> kidNamesParentsList = new ArrayList<>();
							List<String> kidNamesNotParentsList = new ArrayList<>();
							
							// Relations of kind mother or father, ignoring case, go to the parent
							// list; any other kind goes to the generic list.
							boolean adultIsRelative = false;
							for (KidInfo kidInfo : sKidInfoList) {
								if (!classesKidIdsList.contains(kidInfo.getKidId()))
									continue;
								
								List<Map<String, Object>> kidRelations = kidInfo.getRelations();
								if (kidRelations != null)
									for (Map<String, Object> relationData : kidRelations)
										if (adultInfo.getId().compareToIgnoreCase((String) relationData.get("adult")) == 0) {
											adultIsRelative = true;
											String kidRelationKind = (String) relationData.get("kind");
											if ("mother".compareToIgnoreCase(kidRelationKind) == 0 || "father".compareToIgnoreCase(kidRelationKind) == 0)
												kidNamesParentsList.add(kidInfo.printKidName());
											else
												kidNamesNotParentsList.add(kidInfo.printKidName());
										}
							}
							if (adultIsRelative) {
								actionDescription = (actionDescription != null ? actionDescription : "");
								// Parts are joined with the translated "and" word: role, then the
								// parent-of phrase, then the relative-of phrase, each with
								// {{valueList}} replaced by the joined kid names.
								if (kidNamesParentsList.size() > 0)
									actionDescription += (actionDescription.length() <= 0 ? "" : " "+ context.getString(R.string.translate_and).trim() +" ") + context.getString(R.string.translate_relations_parent_of).replace("{{valueList}}", KidUtils.getKidsNames_fromStringList(kidNamesParentsList, false));
								if (kidNamesNotParentsList.size() > 0)
									actionDescription += (actionDescription.length() <= 0 ? "" : " "+ context.getString(R.string.translate_and).trim() +" ") + context.getString(R.string.translate_relations_generic_of).replace("{{valueList}}", KidUtils.getKidsNames_fromStringList(kidNamesNotParentsList, false));
								
								item.birthdaysList.add(new Birthday(adultInfo.printName(), actionDescription, birthDate, nextBirthday, FormatUtils.printAgeInYears(birthDate, nextBirthday), adultInfo.getPhoto(), adultInfo.getPhotoPlaceholder()));
							}
						}
					}
				}
			}
			
			// Sorted by Birthday.compareTo: month and day first, then name.
			Collections.sort(item.birthdaysList);
			LogUtils.e(TAG, "BIRTHDAYS_CREATE_END "+ String.valueOf((FormatUtils.getCurrentDateTime().getTime() - startDateTime.getTime()) / 1000.0));
			return item;
		}
		
		//class
		private ClassData classData;
		private String title;
		/**
		 * Class card: the title is the formatted class name, and the aggregated section data comes
		 * from ClassData.newInstance.
		 */
		public static Item createClass(Context context, Map<String, Object> classDataMap) {
			Item item = new Item();
			item.type = DashboardItemType.CLASS;
			item.title = FormatUtils.printClassName((String) classDataMap.get("name"));
			item.classData = ClassData.newInstance(classDataMap);
			return item;
		}
		
		public DashboardItemType getType() {
			return type;
		}
		/**
		 * Counts are 0 for items of another type or without a list, which is how refreshDashboard
		 * drops empty cards.
		 */
		public int getNumNotifications() {
			return (getType() == DashboardItemType.NOTIFICATIONS && notificationsList != null ? notificationsList.size() : 0);
		}
		public int getNumBirthdays() {
			return (getType() == DashboardItemType.BIRTHDAYS && birthdaysList != null ? birthdaysList.size() : 0);
		}
		
		/**
		 * Creates new list objects for notifications and birthdays but shares their elements and
		 * the ClassData instance; later builds assign new items rather than changing these, so the
		 * adapter's copies stay as merged.
		 */
		public Item copy() {
			Item newItem = new Item();
			newItem.type = type;
			newItem.title = title;
			if (notificationsList != null) {
				newItem.notificationsList = new ArrayList<>();
				newItem.notificationsList.addAll(notificationsList);
			}
			if (birthdaysList != null) {
				newItem.birthdaysList = new ArrayList<>();
				newItem.birthdaysList.addAll(birthdaysList);
			}
			if (classData != null) {
				newItem.classData = classData;
			}
			
			return newItem;
		}
	}
	
	//NOTIFICATIONS
	public static class Notification implements Comparable<Notification> {
		/**
		 * Declaration order is the display priority: Notification.compareTo puts lower ordinals
		 * first, so HIGHEST_PRIORITY comes before DISABLE, WARNING, GENERAL and EMAIL.
		 */
		public enum Type {
			HIGHEST_PRIORITY,
			DISABLE,
			WARNING,
			GENERAL,
			EMAIL
		}
		
		private int drawable;
		private String title;
		private String text;
		private Date dateTime;
		//action
		private boolean isHideaway;
		/**
		 * isHideaway, preferenceKey, userId and value drive hiding: the key and user id locate the
		 * stored record and value is compared with it, see notificationIsHidden; a key of -1
		 * cannot be hidden.
		 */
		private Type type;
		private int preferenceKey;
		private String userId;
		private double value;
		
		public Notification(String title, String text, Date dateTime, Type type, int drawable, boolean isHideaway, int preferenceKey, String userId, double value) {
			this.title = title;
			this.text = text;
			this.dateTime = dateTime;
			
			this.drawable = drawable;
			this.isHideaway = isHideaway;
			this.type = type;
			this.preferenceKey = preferenceKey;
			this.userId = userId;
			this.value = value;
		}
		
		/**
		 * Orders by type priority, then by date with newer first; two WARNING notices from day 3
		 * and day 1 sort day 3 first.
		 */
		@Override
		public int compareTo(Notification compareItem) {
			//priorita
			if (this.type.ordinal() > compareItem.type.ordinal()) {
				return 1;
			}
			else if (this.type.ordinal() < compareItem.type.ordinal()) {
				return -1;
			}
			
			//data
			if (this.dateTime == null && compareItem.dateTime == null) {
				return 0;
			} else if (this.dateTime == null) {
				return 0;
			} else if (compareItem.dateTime == null) {
				return -1;
			} else if (this.dateTime.getTime() > compareItem.dateTime.getTime()) {
				return -1;
			} else if (this.dateTime.getTime() < compareItem.dateTime.getTime()) {
				return 1;
			}
			return 0;
		}
	}
	
	//BIRTHDAYS
	public static class Birthday implements Comparable<Birthday> {
		/**
		 * Display fields for one birthday row; nextBirthday decides whether the row shows the age
		 * or the upcoming date.
		 */
		private String photo;
		private int placeholder;
		
		private String fullName;
		private String optionalDescription;
		private String age;
		private Date birthDate;
		private Date nextBirthday;
		
		public Birthday(String fullName, String optionalDescription, Date birthDate, Date nextBirthday, String age, String photo, int placeholder) {
			this.photo = photo;
			this.placeholder = placeholder;
			this.fullName = fullName;
			this.optionalDescription = optionalDescription;
			this.birthDate = birthDate;
			this.nextBirthday = nextBirthday;
			this.age = age;
		}
		
		/**
		 * Orders by the birthday's month and day placed in the current year, then by full name
		 * ignoring case; a missing birth date makes two entries compare equal.
		 */
		@Override
		public int compareTo(Birthday compareItem) {
			//compleanno
			Date thisBirthdayDayInCurrentYear = this.getDayOfBirthdayInCurrentYear();
			Date compareBirthdayDayInCurrentYear = compareItem.getDayOfBirthdayInCurrentYear();
			if (thisBirthdayDayInCurrentYear == null || compareBirthdayDayInCurrentYear == null) {
				return 0;
			} else if (thisBirthdayDayInCurrentYear.compareTo(compareBirthdayDayInCurrentYear) != 0) {
				return thisBirthdayDayInCurrentYear.compareTo(compareBirthdayDayInCurrentYear);
			}
			//nome completo
			if (this.fullName != null && compareItem.fullName != null) {
				return this.fullName.compareToIgnoreCase(compareItem.fullName);
			}
			
			return 0;
		}
		
		/**
		 * Uses the current year with the birth month and day, so people born on the same day in
		 * different years compare equal here.
		 */
		private Date getDayOfBirthdayInCurrentYear() {
			if (birthDate == null) return null;
			return FormatUtils.getDate(FormatUtils.getYear(FormatUtils.getCurrentDateTime()), FormatUtils.getMonth(birthDate), FormatUtils.getDay(birthDate));
		}
	}
	
	//CLASS
	private static class ClassData {
		//dati generali
		String classId;
		String className;
		String classPhoto;
		String classDescription;
		
		public ClassData() {
		}
		
		/**
		 * Copies id, formatted name and photo, builds the date-range description, collects the
		 * class's kid ids, and then fills the attendance, diary, media and observations sections
		 * from the static query lists. It runs on the class-build Timer thread.
		 */
		public static ClassData newInstance(Map<String, Object> classDataMap) {
			ClassData classData = new ClassData();
			//dati generali
			classData.classId = (String) classDataMap.get("id");
			classData.className = FormatUtils.printClassName((String) classDataMap.get("name"));
			classData.classPhoto = (String) classDataMap.get("photo");
			
			String dateStart = FormatUtils.printDate(FormatUtils.getDateFromString_yyyyMMdd((String) classDataMap.get("dateStart")));
			String dateStop = FormatUtils.printDate(FormatUtils.getDateFromString_yyyyMMdd((String) classDataMap.get("dateStop")));
			// The description is "start - stop" with either side left empty when missing; both
			// missing gives " - ".
			classData.classDescription = "";
			classData.classDescription += (dateStart != null && !dateStart.isEmpty() ? dateStart : "");
			classData.classDescription += " - ";
			classData.classDescription += (dateStop != null && !dateStop.isEmpty() ? dateStop : "");
			
			//controlli moduli
			String currentLocationId = PreferenceUtils.getStringValue(R.string.preference_login_current_location);
			// Kid ids of this class from each entry's kid field; a class without kids gives an
			// empty list.
			List<String> kidIdsList = new ArrayList<>();
			if (classDataMap.get("kids") != null)
				for (Map<String, Object> classKidData : (List<Map<String, Object>>) classDataMap.get("kids"))
					kidIdsList.add((String)classKidData.get("kid"));
			
			loadAttendances(classData, currentLocationId, kidIdsList);
			loadDiaries(classData, currentLocationId, classData.classId);
			loadMedias(classData, currentLocationId, classData.classId);
			loadObs(classData, currentLocationId, kidIdsList);
			return classData;
		}
		
		//attendances
		boolean attendancesLayoutVisible;
		/**
		 * Pre-formatted counter such as "3/12", and the events sorted newest first.
		 */
		String attendancesCounter;
		ArrayList<Attendance> attendancesList;
		
		//diary
		boolean diariesLayoutVisible;
		/**
		 * For each diary subtype, the distinct-kid count and whether its slot is enabled in
		 * preferences.
		 */
		int diariesGenericNum;
		boolean diariesGenericEnabled;
		int diariesNoticeNum;
		boolean diariesNoticeEnabled;
		int diariesSnackMorningNum;
		boolean diariesSnackMorningEnabled;
		int diariesActivityNum;
		boolean diariesActivityEnabled;
		int diariesLunchNum;
		boolean diariesLunchEnabled;
		int diariesNapNum;
		boolean diariesNapEnabled;
		int diariesPeeNum;
		boolean diariesPeeEnabled;
		int diariesPooNum;
		boolean diariesPooEnabled;
		int diariesSnackAfternoonNum;
		boolean diariesSnackAfternoonEnabled;
		int diariesDinnerNum;
		boolean diariesDinnerEnabled;
		
		//media
		boolean mediasLayoutVisible;
		/**
		 * Counter text and the matching media list for the media strip.
		 */
		String mediasCounter;
		ArrayList<MediaInfo> mediasList;
		
		//OBS
		boolean obsLayoutVisible;
		/**
		 * Number of today's observation records for the class's kids, as text.
		 */
		String obsCounter;
	}
	
	//ATTENDANCE
	private enum AttendanceType {
		IN,
		OUT
	}
	/**
	 * One entry or exit event of a kid; name and photo are resolved when it is constructed.
	 */
	public static class Attendance implements Comparable<Attendance> {
		private AttendanceType type;
		private Date dateTime;
		
		private int placeholder;
		private String photo;
		private String fullName;
		
		public Attendance(Date dateTime, AttendanceType type, String kidId) {
			this.dateTime = dateTime;
			this.type = type;
			
			// Reads the kid document on the calling thread, the class-build Timer thread.
			Map<String, Object> kidData = DatabaseUtils.readDocument(kidId);
			KidInfo kidInfo = new KidInfo(kidData);
			photo = kidInfo.getKidPhoto();
			placeholder = kidInfo.getKidPhotoPlaceholder();
			fullName = kidInfo.printKidName();
		}
		
		/**
		 * Newest first, so after sorting the first rows are the latest events.
		 */
		@Override
		public int compareTo(Attendance compareItem) {
			//data (dal piu recente al piu remoto)
			if (this.dateTime == null && compareItem.dateTime == null) {
				return 0;
			} else if (this.dateTime == null) {
				return 0;
			} else if (compareItem.dateTime == null) {
				return -1;
			} else if (this.dateTime.getTime() > compareItem.dateTime.getTime()) {
				return -1;
			} else if (this.dateTime.getTime() < compareItem.dateTime.getTime()) {
				return 1;
			}
			return 0;
		}
	}
	
	//ANDROID - BUILTIN FUNCTION
	public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Main card adapter; one per fragment view, created with a null list and given a whole new
		 * list on each merge.
		 */
		private Context mContext = null;
		private List<Item> mItemList = null;
		
		private DashboardAdapter(Context context, ArrayList<Item> items) {
			mContext = context;
			mItemList = items;
		}
		
		/**
		 * Replaces the whole list and redraws all cards on the UI thread; there are no per-item
		 * change notifications.
		 */
		public synchronized void setItemList(ArrayList<Item> itemList) {
			mItemList = itemList;
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		
		/**
		 * Returns null for positions past the end instead of throwing.
		 */
		public Item getItem(int position) {
			return (mItemList != null && mItemList.size() > position ? mItemList.get(position) : null);
		}
		/**
		 * Redraws every card without changing the list; the minute timer uses this so
		 * time-dependent text is bound again.
		 */
		public void refreshData() {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		
		/**
		 * The item type's ordinal, mapped back to a layout in onCreateViewHolder.
		 */
		@Override
		public int getItemViewType(int position) {
			super.getItemViewType(position);
			return mItemList.get(position).getType().ordinal();
		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Every new holder first hides the out-of-memory message, so a later successful
			// inflation brings the list back after an earlier failure.
			try {
				mEmptyLayout.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.VISIBLE);
				
				if (viewType == DashboardItemType.NOTIFICATIONS.ordinal()) {
					View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_dashboard_notifications, parent, false);
					return new DashboardNotificationsViewHolder(mContext, view);
				} else if (viewType == DashboardItemType.BIRTHDAYS.ordinal()) {
					View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_dashboard_birthdays, parent, false);
					return new DashboardBirthdaysViewHolder(mContext, view);
				} else {
					View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_dashboard_class, parent, false);
					return new DashboardClassViewHolder(mContext, view);
				}
			} catch (OutOfMemoryError e) {
				// On out-of-memory the list is hidden and the empty layout shows an explanation; a
				// holder is still returned because RecyclerView needs one.
				e.printStackTrace();
				LogUtils.e(TAG, "Catched \"OutOfMemoryError\"");
				
				((TextView) mEmptyLayout.findViewById(R.id.empty_title)).setText(getString(R.string.dashboard_out_of_memory_error_message_title));
				((TextView) mEmptyLayout.findViewById(R.id.empty_description)).setText(getString(R.string.dashboard_out_of_memory_error_message_text));
				mEmptyLayout.findViewById(R.id.empty_description).setVisibility(View.VISIBLE);
				mRecyclerView.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
				
				//view fittizie per continuare il ciclo
				if (viewType == DashboardItemType.NOTIFICATIONS.ordinal()) {
					// These holders wrap a plain TextView; DashboardClassViewHolder detects it and
					// skips its setup.
					return new DashboardNotificationsViewHolder(mContext, new TextView(getContext()));
				} else if (viewType == DashboardItemType.BIRTHDAYS.ordinal()) {
					return new DashboardBirthdaysViewHolder(mContext, new TextView(getContext()));
				} else {
					return new DashboardClassViewHolder(mContext, new TextView(getContext()));
				}
			}
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			// Logs every bound position.
			Item item = getItem(position);
			LogUtils.e("ITEM_POSITION", String.valueOf(position));
			// Dispatches on the item type to the matching holder's bind method; the casts rely on
			// getItemViewType having given this position the same type.
			if (item.getType() == DashboardItemType.NOTIFICATIONS) {
				((DashboardNotificationsViewHolder) viewHolder).bindDashboardNotifications(item.notificationsList);
			} else if (item.getType() == DashboardItemType.BIRTHDAYS) {
				((DashboardBirthdaysViewHolder) viewHolder).bindDashboardBirthdays(item.birthdaysList);
			} else if (item.getType() == DashboardItemType.CLASS) {
				((DashboardClassViewHolder) viewHolder).bindDashboardClass(item.classData);
			}
		}
		/**
		 * A null list counts as no cards.
		 */
		@Override
		public int getItemCount() {
			return (mItemList != null ? mItemList.size() : 0);
		}
	}
	
	/**
	 * Birthdays card: a header with title and today-count, and a nested list of rows that the
	 * header toggles.
	 */
	public static class DashboardBirthdaysViewHolder extends ContextRecyclerViewViewHolder {
		private final View mHeaderLayout;
		private final ImageView mItemImageArrow;
		private final ImageView mItemImage;
		private final TextView mItemTitle;
		private final TextView mItemDescription;
		private final RecyclerView mBirthdaysRecyclerView;
		private final View mContentLayout;
		
		private final BirthdayAdapter mBirthdayAdapter;
		
		public DashboardBirthdaysViewHolder(Context context, View view) {
			super(context, view);
			
			mHeaderLayout = view.findViewById(R.id.header_layout);
			mItemImageArrow = (ImageView) view.findViewById(R.id.selection_image);
			mItemImage = (ImageView) view.findViewById(R.id.identity_image);
			mItemTitle = (TextView) view.findViewById(R.id.identity_title);
			mItemDescription = (TextView) view.findViewById(R.id.identity_description);
			
			mBirthdaysRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
			// Here the nested list itself is the collapsible content, while the other cards toggle
			// a separate content layout.
			mContentLayout = mBirthdaysRecyclerView;
			
			view.findViewById(R.id.menu_more).setVisibility(View.GONE);
			
			mItemImage.setColorFilter(ContextCompat.getColor(context, R.color.color11));
			
			mHeaderLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collapses when the content is visible and expands otherwise, with the arrow
					// animated.
					setCollapsed(mContentLayout.getVisibility() == View.VISIBLE, true);
				}
			});
			
			((RecyclerView) mContentLayout).setLayoutManager(new LinearLayoutManager(context));
			// Nested scrolling is off for the inner list, so scrolling is left to the outer
			// dashboard list.
			ViewCompat.setNestedScrollingEnabled(mContentLayout, false);
			
			mBirthdayAdapter = new BirthdayAdapter(context, null);
			((RecyclerView) mContentLayout).setAdapter(mBirthdayAdapter);
		}
		
		/**
		 * Sets icon and title, restores the shared collapse state without animation, counts
		 * today's birthdays for the subtitle, and gives the rows to the nested adapter.
		 */
		public void bindDashboardBirthdays(ArrayList<Birthday> birthdaysList) {
			mItemImage.setImageDrawable(ContextCompat.getDrawable(getHolderContext(), R.drawable.ic_cake));
			mItemTitle.setText(getHolderContext().getString(R.string.dashboard_birthdays_title));
			
			setCollapsed(sBirthdaysCollapsed, false);
			
			// Three subtitle strings: none today, exactly one, or n today with {{value}} replaced,
			// for example 3.
			int birthdaysTodayNum = 0;
			for (Birthday birthday : birthdaysList) {
				birthdaysTodayNum += (ControlUtils.isToday(birthday.nextBirthday) ? 1 : 0);
			}
			if (birthdaysTodayNum <= 0) {
				mItemDescription.setText(getHolderContext().getString(R.string.dashboard_birthdays_subtitle_no_birthdays));
			} else if (birthdaysTodayNum == 1) {
				mItemDescription.setText(getHolderContext().getString(R.string.dashboard_birthdays_subtitle_one_birthday));
			} else {
				mItemDescription.setText(getHolderContext().getString(R.string.dashboard_birthdays_subtitle_n_birthdays).replace("{{value}}", Integer.toString(birthdaysTodayNum)));
			}
			
			mBirthdayAdapter.setBirthdaysList(birthdaysList);
		}
		
		/**
		 * Saves the state in the static flag, then changes visibility only when it differs. The
		 * arrow sits at 0 degrees when collapsed and at 90 when expanded, animated over 300 ms on
		 * taps and set directly when binding.
		 */
		private void setCollapsed(boolean isCollapsed, boolean withAnimation) {
			sBirthdaysCollapsed = isCollapsed;
			if (isCollapsed && mContentLayout.getVisibility() == View.VISIBLE) {
				mContentLayout.setVisibility(View.GONE);
				if (withAnimation)
					mItemImageArrow.animate().rotation(0).setDuration(300);
				else
					mItemImageArrow.setRotation(0);
			} else if (!isCollapsed && mContentLayout.getVisibility() == View.GONE) {
				mContentLayout.setVisibility(View.VISIBLE);
				if (withAnimation)
					mItemImageArrow.animate().rotation(90).setDuration(300);
				else
					mItemImageArrow.setRotation(90);
			}
		}
	}
	
	/**
	 * Notifications card: a header with a visible-over-total counter, an overflow menu to show
	 * hidden notices again, and a nested list whose empty state says all notices are hidden.
	 */
	public static class DashboardNotificationsViewHolder extends ContextRecyclerViewViewHolder {
		private final View mHeaderLayout;
		private final View mContentLayout;
		private final ImageView mItemImageArrow;
		private final ImageView mItemImage;
		private final TextView mItemTitle;
		private final TextView mItemDescription;
		private final ImageButton mItemMenuMore;
		private final View mEmptyLayout;
		private final TextView mEmptyDescription;
		private final RecyclerView mNotificationsRecyclerView;
		
		private final NotificationAdapter mNotificationAdapter;
		
		/**
		 * Looks up the header and content views, wires the collapse toggle, the nested list and
		 * the overflow menu.
		 */
		public DashboardNotificationsViewHolder(Context context, View view) {
			super(context, view);
			
			//take header
			mHeaderLayout = view.findViewById(R.id.header_layout);
			mContentLayout = view.findViewById(R.id.content_layout);
			mItemImageArrow = (ImageView) view.findViewById(R.id.selection_image);
			mItemImage = (ImageView) view.findViewById(R.id.identity_image);
			mItemTitle = (TextView) view.findViewById(R.id.identity_title);
			mItemDescription = (TextView) view.findViewById(R.id.identity_description);
			mItemMenuMore = (ImageButton) view.findViewById(R.id.menu_more);
			
			//take content
			mEmptyLayout = view.findViewById(R.id.empty_layout);
			mEmptyDescription = (TextView) view.findViewById(R.id.empty_description);
			mNotificationsRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
			
			mItemImage.setColorFilter(ContextCompat.getColor(context, R.color.color7));
			
			mHeaderLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCollapsed(mContentLayout.getVisibility() == View.VISIBLE, true);
				}
			});
			
			mNotificationsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
			ViewCompat.setNestedScrollingEnabled(mNotificationsRecyclerView, false);
			mNotificationAdapter = new NotificationAdapter(context, null);
			mNotificationsRecyclerView.setAdapter(mNotificationAdapter);
			
			//tap-menu
			mItemMenuMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The popup's show-all item is enabled only when some notices are hidden, that
					// is when fewer are visible than exist, for example 3 of 5.
					PopupMenu popup = new PopupMenu(context, view);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.dashboard_notifications, popup.getMenu());
					popup.getMenu().findItem(R.id.action_show_all).setActionView(view);
					
					boolean hasOtherNotifications = (mNotificationAdapter.notificationsVisibleList != null && mNotificationAdapter.notificationsCompleteList != null && mNotificationAdapter.notificationsVisibleList.size() < mNotificationAdapter.notificationsCompleteList.size());
					popup.getMenu().findItem(R.id.action_show_all).setEnabled(hasOtherNotifications);
					
					//registering popup with OnMenuItemClickListener
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
							if (menuItem.getItemId() == R.id.action_show_all) {
								// Show-all clears the current user's hidden records for seven
								// keys, filters the list again and expands the card.
								String userId = PreferenceUtils.getStringValue(R.string.preference_login_current_user);
								DashboardFragment.notificationRemoveHidden(R.string.preference_dashboard_notification_email_not_verified, userId);
								DashboardFragment.notificationRemoveHidden(R.string.preference_dashboard_notification_no_classes, userId);
								DashboardFragment.notificationRemoveHidden(R.string.preference_dashboard_notification_metrics_kids_active_warning, userId);
								DashboardFragment.notificationRemoveHidden(R.string.preference_dashboard_notification_metrics_attendances_plus_warning, userId);
								DashboardFragment.notificationRemoveHidden(R.string.preference_dashboard_notification_metrics_obs_plus_warning, userId);
								DashboardFragment.notificationRemoveHidden(R.string.preference_dashboard_notification_metrics_storage_warning, userId);
								DashboardFragment.notificationRemoveHidden(R.string.preference_dashboard_notification_metrics_messaging_warning, userId);
								
								mNotificationAdapter.updateVisibleNotificationsList();
								
								setCollapsed(false, true);
							}
							
							return true;
						}
					});
					
					popup.show();//showing popup menu
				}
			});
		}
		
		/**
		 * Restores the shared collapse state without animation and gives the full list to the
		 * adapter, which filters out hidden entries.
		 */
		public void bindDashboardNotifications(ArrayList<Notification> notificationsList) {
			mItemImage.setImageDrawable(ContextCompat.getDrawable(getHolderContext(), R.drawable.ic_notifications));
			mItemTitle.setText(getHolderContext().getString(R.string.dashboard_notifications_title));
			
			setCollapsed(sNotificationsCollapsed, false);
			mNotificationAdapter.setNotificationsList(notificationsList, this);
		}
		
		/**
		 * Same collapse logic as the birthdays card, stored in sNotificationsCollapsed and applied
		 * to the separate content layout.
		 */
		private void setCollapsed(boolean isCollapsed, boolean withAnimation) {
			sNotificationsCollapsed = isCollapsed;
			
			if (isCollapsed && mContentLayout.getVisibility() == View.VISIBLE) {
				mContentLayout.setVisibility(View.GONE);
				if (withAnimation)
					mItemImageArrow.animate().rotation(0).setDuration(300);
				else
					mItemImageArrow.setRotation(0);
			} else if (!isCollapsed && mContentLayout.getVisibility() == View.GONE) {
				mContentLayout.setVisibility(View.VISIBLE);
				if (withAnimation)
					mItemImageArrow.animate().rotation(90).setDuration(300);
				else
					mItemImageArrow.setRotation(90);
			}
		}
	}
	
	/**
	 * Class card: a header with photo, name and date range, and sections for attendances, diary
	 * counters, media and observations, each shown according to the ClassData flags.
	 */
	public static class DashboardClassViewHolder extends ContextRecyclerViewViewHolder {
		//header
		private final View mHeaderLayout;
		private final View mContentLayout;
		private final ImageView mItemImageArrow;
		private final ImageView mItemImage;
		private final TextView mItemTitle;
		private final TextView mItemDescription;
		
		//attendances
		private final View mAttendancesLayout;
		private final Button mAttendancesShowOtherButtun;
		private final AttendanceAdapter mAttendanceAdapter;
		private final TextView mAttendancesCounter;
		private final RecyclerView mAttendanceRecyclerView;
		/**
		 * Set by the show-other button to list every attendance event instead of the first five.
		 */
		private boolean mShowAllAttendances = false;
		
		//diaries
		private final View mDiariesLayout;
		private final View mDiaryGenericLayout;
		private final View mDiaryNoticeLayout;
		private final View mDiarySnackMorningLayout;
		private final View mDiaryActivityLayout;
		private final View mDiaryLunchLayout;
		private final View mDiaryNapLayout;
		private final View mDiaryPeeLayout;
		private final View mDiaryPooLayout;
		private final View mDiarySnackAfternoonLayout;
		private final View mDiaryDinnerLayout;
		private final ImageView mDiaryGenericImage;
		private final ImageView mDiaryNoticeImage;
		private final ImageView mDiarySnackMorningImage;
		private final ImageView mDiaryActivityImage;
		private final ImageView mDiaryLunchImage;
		private final ImageView mDiaryNapImage;
		private final ImageView mDiaryPeeImage;
		private final ImageView mDiaryPooImage;
		private final ImageView mDiarySnackAfternoonImage;
		private final ImageView mDiaryDinnerImage;
		private final TextView mDiaryGenericCounter;
		private final TextView mDiaryNoticeCounter;
		private final TextView mDiarySnackMorningCounter;
		private final TextView mDiaryActivityCounter;
		private final TextView mDiaryLunchCounter;
		private final TextView mDiaryNapCounter;
		private final TextView mDiaryPeeCounter;
		private final TextView mDiaryPooCounter;
		private final TextView mDiarySnackAfternoonCounter;
		private final TextView mDiaryDinnerCounter;
		
		//medias
		private final View mMediasLayout;
		private final TextView mMediasCounter;
		private final RecyclerView mMediaRecyclerView;
		private final TextView mMediaLabel;
		private ImageButton mMediaCameraButton;
		private final MediaAdapter mMediaAdapter;
		
		//obs
		private final View mObsLayout;
		private final TextView mObsCounter;
		
		//data
		private ClassData classData;
		
		/**
		 * Looks up every view, then, unless the view is the out-of-memory placeholder, wires the
		 * header toggle, the attendance and media lists and the camera button.
		 */
		private DashboardClassViewHolder(Context context, View view) {
			super(context, view);
			
			//take header
			mHeaderLayout = view.findViewById(R.id.header_layout);
			mContentLayout = view.findViewById(R.id.content_layout);
			mItemImageArrow = (ImageView) view.findViewById(R.id.selection_image);
			mItemImage = (ImageView) view.findViewById(R.id.identity_image);
			mItemTitle = (TextView) view.findViewById(R.id.identity_title);
			mItemDescription = (TextView) view.findViewById(R.id.identity_description);
			
			//take content
			mAttendancesLayout = view.findViewById(R.id.attendances_layout);
			mAttendancesShowOtherButtun = (Button) view.findViewById(R.id.attendance_show_other);
			
			mDiariesLayout = view.findViewById(R.id.diaries_layout);
			mMediasLayout = view.findViewById(R.id.medias_layout);
			mObsLayout = view.findViewById(R.id.obs_layout);
			
			//take data
			mAttendancesCounter = (TextView) view.findViewById(R.id.attendances_counter);
			mAttendanceRecyclerView = (RecyclerView) view.findViewById(R.id.attendance_recycler_view);
			mMediasCounter = (TextView) view.findViewById(R.id.medias_counter);
			mMediaLabel = (TextView) view.findViewById(R.id.media_label);
			mMediaRecyclerView = (RecyclerView) view.findViewById(R.id.media_recycler_view);
			mMediaCameraButton = (ImageButton) view.findViewById(R.id.media_camera_button);
			mObsCounter = (TextView)view.findViewById(R.id.obs_counter);
			
			mDiaryGenericLayout = view.findViewById(R.id.diary_generic_layout);
			mDiaryNoticeLayout = view.findViewById(R.id.diary_notice_layout);
			mDiarySnackMorningLayout = view.findViewById(R.id.diary_snack_morning_layout);
			mDiaryActivityLayout = view.findViewById(R.id.diary_activity_layout);
			mDiaryLunchLayout = view.findViewById(R.id.diary_lunch_layout);
			mDiaryNapLayout = view.findViewById(R.id.diary_nap_layout);
			mDiaryPeeLayout = view.findViewById(R.id.diary_pee_layout);
			mDiaryPooLayout = view.findViewById(R.id.diary_poo_layout);
			mDiarySnackAfternoonLayout = view.findViewById(R.id.diary_snack_afternoon_layout);
			mDiaryDinnerLayout = view.findViewById(R.id.diary_dinner_layout);
			mDiaryGenericImage = (ImageView) view.findViewById(R.id.diary_generic_image);
			mDiaryNoticeImage = (ImageView) view.findViewById(R.id.diary_notice_image);
			mDiarySnackMorningImage = (ImageView) view.findViewById(R.id.diary_snack_morning_image);
			mDiaryActivityImage = (ImageView) view.findViewById(R.id.diary_activity_image);
			mDiaryLunchImage = (ImageView) view.findViewById(R.id.diary_lunch_image);
			mDiaryNapImage = (ImageView) view.findViewById(R.id.diary_nap_image);
			mDiaryPeeImage = (ImageView) view.findViewById(R.id.diary_pee_image);
			mDiaryPooImage = (ImageView) view.findViewById(R.id.diary_poo_image);
			mDiarySnackAfternoonImage = (ImageView) view.findViewById(R.id.diary_snack_afternoon_image);
			mDiaryDinnerImage = (ImageView) view.findViewById(R.id.diary_dinner_image);
			mDiaryGenericCounter = (TextView) view.findViewById(R.id.diary_generic_counter);
			mDiaryNoticeCounter = (TextView) view.findViewById(R.id.diary_notice_counter);
			mDiarySnackMorningCounter = (TextView) view.findViewById(R.id.diary_snack_morning_counter);
			mDiaryActivityCounter = (TextView) view.findViewById(R.id.diary_activity_counter);
			mDiaryLunchCounter = (TextView) view.findViewById(R.id.diary_lunch_counter);
			mDiaryNapCounter = (TextView) view.findViewById(R.id.diary_nap_counter);
			mDiaryPeeCounter = (TextView) view.findViewById(R.id.diary_pee_counter);
			mDiaryPooCounter = (TextView) view.findViewById(R.id.diary_poo_counter);
			mDiarySnackAfternoonCounter = (TextView) view.findViewById(R.id.diary_snack_afternoon_counter);
			mDiaryDinnerCounter = (TextView) view.findViewById(R.id.diary_dinner_counter);
			
			// With a placeholder TextView every lookup above by another id returns null; the
			// adapters stay null, no listeners are set, and bindDashboardClass returns early on
			// the null content layout.
			if (view instanceof TextView) {
				mAttendanceAdapter = null;
				mMediaAdapter = null;
				return;
			}
			
			// Class cards hide the header's overflow menu.
			view.findViewById(R.id.menu_more).setVisibility(View.GONE);
			
			//header
			mHeaderLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCollapsed(mContentLayout.getVisibility() == View.VISIBLE, true);
				}
			});
			
			//attendance - content
			mAttendanceRecyclerView.setLayoutManager(new LinearLayoutManager(context));
			ViewCompat.setNestedScrollingEnabled(mAttendanceRecyclerView, false);
			
			//attendance
			mAttendancesShowOtherButtun.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Binding again with the stored ClassData makes AttendanceAdapter show the
					// full list and hide the button.
					mShowAllAttendances = true;
					
					//refresh
					bindDashboardClass(classData);
				}
			});
			
			// Created with a null list; setAttendancesList supplies the events on each bind.
			mAttendanceAdapter = new AttendanceAdapter(context, null);
			mAttendanceRecyclerView.setAdapter(mAttendanceAdapter);
			
			//medias - content
			LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context);
			// Media cells scroll horizontally in one row.
			horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mMediaRecyclerView.setLayoutManager(horizontalLayoutManager);
			mMediaAdapter = new MediaAdapter((Activity)context);
			mMediaRecyclerView.setAdapter(mMediaAdapter);
			
			//medias - camera
			mMediaCameraButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Sets this class as MainActivity's selected class, then starts photo or video
					// capture from this view; a class without id does nothing.
					if (classData.classId != null) {
						MainActivity mainActivity = (MainActivity) getHolderContext();
						mainActivity.setSelectedClassId(classData.classId);
						mainActivity.initAndSelectTakePhotoOrRecordVideo(view);
					}
				}
			});
		}
		
		/**
		 * Fills the card from ClassData; each section is shown or hidden by its own flag, so a
		 * recycled holder keeps no section from a previous class.
		 */
		public void bindDashboardClass(ClassData classData) {
			//non ci sono nella versione testo (view fittizia)
			if (mContentLayout == null) {
				return;
			}
			
			// Stored before setCollapsed, which reads the class id from it; the card opens
			// collapsed unless its id is in the static expanded list.
			this.classData = classData;
			
			//header
			setCollapsed(DashboardFragment.sClassNotCollapsedList == null || !DashboardFragment.sClassNotCollapsedList.contains(classData.classId), false);
			MediaUtils.loadMediaCircle(getHolderContext(), mItemImage, MediaUtils.getMediaSizeSmallSquare(), classData.classPhoto, R.drawable.ic_placeholder_class_colored);
			mItemTitle.setText(classData.className);
			mItemDescription.setText(classData.classDescription);
			
			
			//attendances
			if (classData.attendancesLayoutVisible) {
				// The adapter receives this holder so it can read the show-all flag and drive the
				// show-other button.
				mAttendancesLayout.setVisibility(View.VISIBLE);
				mAttendancesCounter.setText(classData.attendancesCounter);
				mAttendanceAdapter.setAttendancesList(classData.attendancesList, this);
			} else {
				mAttendancesLayout.setVisibility(View.GONE);
			}
			
			//diaries
			if (classData.diariesLayoutVisible) {
				mDiariesLayout.setVisibility(View.VISIBLE);
				
				// Counters are set for every subtype. A counter is shown only when non-zero, the
				// icon gets a light gray filter when zero and a transparent one otherwise, and the
				// whole slot is hidden when its subtype is disabled in preferences.
				mDiaryGenericCounter.setText(String.valueOf(classData.diariesGenericNum));
				mDiaryNoticeCounter.setText(String.valueOf(classData.diariesNoticeNum));
				mDiarySnackMorningCounter.setText(String.valueOf(classData.diariesSnackMorningNum));
				mDiaryActivityCounter.setText(String.valueOf(classData.diariesActivityNum));
				mDiaryLunchCounter.setText(String.valueOf(classData.diariesLunchNum));
				mDiaryNapCounter.setText(String.valueOf(classData.diariesNapNum));
				mDiaryPeeCounter.setText(String.valueOf(classData.diariesPeeNum));
				mDiaryPooCounter.setText(String.valueOf(classData.diariesPooNum));
				mDiarySnackAfternoonCounter.setText(String.valueOf(classData.diariesSnackAfternoonNum));
				mDiaryDinnerCounter.setText(String.valueOf(classData.diariesDinnerNum));
				
				//counter presence
				mDiaryGenericCounter.setVisibility(classData.diariesGenericNum != 0 ? View.VISIBLE : View.GONE);
				mDiaryNoticeCounter.setVisibility(classData.diariesNoticeNum != 0 ? View.VISIBLE : View.GONE);
				mDiarySnackMorningCounter.setVisibility(classData.diariesSnackMorningNum != 0 ? View.VISIBLE : View.GONE);
				mDiaryActivityCounter.setVisibility(classData.diariesActivityNum != 0 ? View.VISIBLE : View.GONE);
				mDiaryLunchCounter.setVisibility(classData.diariesLunchNum != 0 ? View.VISIBLE : View.GONE);
				mDiaryNapCounter.setVisibility(classData.diariesNapNum != 0 ? View.VISIBLE : View.GONE);
				mDiaryPeeCounter.setVisibility(classData.diariesPeeNum != 0 ? View.VISIBLE : View.GONE);
				mDiaryPooCounter.setVisibility(classData.diariesPooNum != 0 ? View.VISIBLE : View.GONE);
				mDiarySnackAfternoonCounter.setVisibility(classData.diariesSnackAfternoonNum != 0 ? View.VISIBLE : View.GONE);
				mDiaryDinnerCounter.setVisibility(classData.diariesDinnerNum != 0 ? View.VISIBLE : View.GONE);
				
				//icon enabled
				mDiaryGenericImage.setColorFilter(ContextCompat.getColor(getHolderContext(), classData.diariesGenericNum != 0 ? R.color.colorTransparent : R.color.colorLightGray));
				mDiaryNoticeImage.setColorFilter(ContextCompat.getColor(getHolderContext(), classData.diariesNoticeNum != 0 ? R.color.colorTransparent : R.color.colorLightGray));
				mDiarySnackMorningImage.setColorFilter(ContextCompat.getColor(getHolderContext(), classData.diariesSnackMorningNum != 0 ? R.color.colorTransparent : R.color.colorLightGray));
				mDiaryActivityImage.setColorFilter(ContextCompat.getColor(getHolderContext(), classData.diariesActivityNum != 0 ? R.color.colorTransparent : R.color.colorLightGray));
				mDiaryLunchImage.setColorFilter(ContextCompat.getColor(getHolderContext(), classData.diariesLunchNum != 0 ? R.color.colorTransparent : R.color.colorLightGray));
				mDiaryNapImage.setColorFilter(ContextCompat.getColor(getHolderContext(), classData.diariesNapNum != 0 ? R.color.colorTransparent : R.color.colorLightGray));
				mDiaryPeeImage.setColorFilter(ContextCompat.getColor(getHolderContext(), classData.diariesPeeNum != 0 ? R.color.colorTransparent : R.color.colorLightGray));
				mDiaryPooImage.setColorFilter(ContextCompat.getColor(getHolderContext(), classData.diariesPooNum != 0 ? R.color.colorTransparent : R.color.colorLightGray));
				mDiarySnackAfternoonImage.setColorFilter(ContextCompat.getColor(getHolderContext(), classData.diariesSnackAfternoonNum != 0 ? R.color.colorTransparent : R.color.colorLightGray));
				mDiaryDinnerImage.setColorFilter(ContextCompat.getColor(getHolderContext(), classData.diariesDinnerNum != 0 ? R.color.colorTransparent : R.color.colorLightGray));
				
				//enabled
				mDiaryGenericLayout.setVisibility(classData.diariesGenericEnabled ? View.VISIBLE : View.GONE);
				mDiaryNoticeLayout.setVisibility(classData.diariesNoticeEnabled ? View.VISIBLE : View.GONE);
				mDiarySnackMorningLayout.setVisibility(classData.diariesSnackMorningEnabled ? View.VISIBLE : View.GONE);
				mDiaryActivityLayout.setVisibility(classData.diariesActivityEnabled ? View.VISIBLE : View.GONE);
				mDiaryLunchLayout.setVisibility(classData.diariesLunchEnabled ? View.VISIBLE : View.GONE);
				mDiaryNapLayout.setVisibility(classData.diariesNapEnabled ? View.VISIBLE : View.GONE);
				mDiaryPeeLayout.setVisibility(classData.diariesPeeEnabled ? View.VISIBLE : View.GONE);
				mDiaryPooLayout.setVisibility(classData.diariesPooEnabled ? View.VISIBLE : View.GONE);
				mDiarySnackAfternoonLayout.setVisibility(classData.diariesSnackAfternoonEnabled ? View.VISIBLE : View.GONE);
				mDiaryDinnerLayout.setVisibility(classData.diariesDinnerEnabled ? View.VISIBLE : View.GONE);
			} else {
				mDiariesLayout.setVisibility(View.GONE);
			}
			
			//medias
			if (classData.mediasLayoutVisible) {
				mMediasLayout.setVisibility(View.VISIBLE);
				mMediasCounter.setText(classData.mediasCounter);
				// With no media the strip is replaced by an empty-state label.
				if (classData.mediasList.size() > 0) {
					mMediaLabel.setVisibility(View.GONE);
					mMediaRecyclerView.setVisibility(View.VISIBLE);
				} else {
					mMediaLabel.setText(App.getContext().getString(R.string.post_media_empty));
					mMediaLabel.setVisibility(View.VISIBLE);
					mMediaRecyclerView.setVisibility(View.GONE);
				}
				// The adapter is updated either way, so it always holds the current class id used
				// by cell taps.
				mMediaAdapter.setItemList(classData.mediasList, classData.classId);
			} else {
				mMediasLayout.setVisibility(View.GONE);
			}
			
			//OBS
			if (classData.obsLayoutVisible) {
				mObsLayout.setVisibility(View.VISIBLE);
				mObsCounter.setText(classData.obsCounter);
			} else {
				mObsLayout.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Keeps sClassNotCollapsedList in step, adding the id on expand and removing it on
		 * collapse, then applies the same visibility and arrow logic as the other cards.
		 */
		private void setCollapsed(boolean isCollapsed, boolean withAnimation) {
			if (isCollapsed && sClassNotCollapsedList.contains(classData.classId))
				sClassNotCollapsedList.remove(classData.classId);
			if (!isCollapsed && !sClassNotCollapsedList.contains(classData.classId))
				sClassNotCollapsedList.add(classData.classId);
			
			if (isCollapsed && mContentLayout.getVisibility() == View.VISIBLE) {
				mContentLayout.setVisibility(View.GONE);
				if (withAnimation)
					mItemImageArrow.animate().rotation(0).setDuration(300);
				else
					mItemImageArrow.setRotation(0);
			} else if (!isCollapsed && mContentLayout.getVisibility() == View.GONE) {
				mContentLayout.setVisibility(View.VISIBLE);
				if (withAnimation)
					mItemImageArrow.animate().rotation(90).setDuration(300);
				else
					mItemImageArrow.setRotation(90);
			}
		}
	}
	
	//BIRTHDAYS
	private static class BirthdayAdapter extends RecyclerView.Adapter<BirthdayViewHolder> {
		/**
		 * Adapter for the birthday rows inside the birthdays card.
		 */
		private Context context = null;
		private ArrayList<Birthday> birthdaysList = null;
		
		public BirthdayAdapter(Context context, ArrayList<Birthday> itemList) {
			this.context = context;
			birthdaysList = itemList;
		}
		
		/**
		 * Replaces the list and redraws on the UI thread; the list object is the one held by the
		 * card item.
		 */
		public void setBirthdaysList(ArrayList<Birthday> birthdaysList) {
			this.birthdaysList = birthdaysList;
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		
		public Birthday getItem(int position) {
			return (birthdaysList != null && birthdaysList.size() > position ? birthdaysList.get(position) : null);
		}
		
		@Override
		public BirthdayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_dashboard_birthday_row, parent, false);
			BirthdayViewHolder viewHolder = new BirthdayViewHolder(context, view);
			return viewHolder;
		}
		@Override
		public void onBindViewHolder(BirthdayViewHolder viewHolder, int position) {
			Birthday item = getItem(position);
			viewHolder.bindBirthday(item);
		}
		@Override
		public int getItemCount() {
			if (birthdaysList != null)
				return birthdaysList.size();
			
			return 0;
		}
	}
	/**
	 * Birthday row: photo, name, and either the age with an icon on the birthday itself or the
	 * friendly next-birthday date; tapping the row expands or shortens the description.
	 */
	private static class BirthdayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		//view
		private final View mRowLayout;
		private final ImageView mImage;
		private final TextView mName;
		private final ImageView mIcon;
		private final TextView mAge;
		private final TextView mDescription;
		
		//data
		private Context context;
		private Birthday birthday;
		
		public BirthdayViewHolder(Context context, View view) {
			super(view);
			this.context = context;
			
			mRowLayout = view.findViewById(R.id.row_layout);
			mImage = (ImageView) view.findViewById(R.id.image);
			mName = (TextView) view.findViewById(R.id.name);
			mIcon = (ImageView) view.findViewById(R.id.icon);
			mAge = (TextView) view.findViewById(R.id.age);
			mDescription = (TextView) view.findViewById(R.id.description);
			
			mRowLayout.setOnClickListener(this);
		}
		
		/**
		 * Out-of-memory while loading the photo is caught so the row still shows its text.
		 */
		public void bindBirthday(Birthday childItem) {
			birthday = childItem;
			
			try {
				MediaUtils.loadMediaCircle(context, mImage, MediaUtils.getMediaSizeSmallSquare(), birthday.photo, birthday.placeholder);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			mName.setText(birthday.fullName);
			
			if (ControlUtils.isToday(birthday.nextBirthday)) {
				mIcon.setVisibility(View.VISIBLE);
				mAge.setText(birthday.age);
			} else {
				mIcon.setVisibility(View.GONE);
				mAge.setText(FormatUtils.printDateFriendly(birthday.nextBirthday));
			}
			
			// The description line is shown only for non-empty text, which only adult rows carry.
			if (childItem.optionalDescription != null && !childItem.optionalDescription.isEmpty()) {
				mDescription.setText(childItem.optionalDescription);
				mDescription.setVisibility(View.VISIBLE);
			} else {
				mDescription.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onClick(View view) {
			if (view == mRowLayout) {
				// Toggles the description between one line and unlimited lines.
				mDescription.setMaxLines(mDescription.getMaxLines() == Integer.MAX_VALUE ? 1 : Integer.MAX_VALUE);
			}
		}
	}
	
	//NOTIFICATIONS
	private static class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
		/**
		 * Keeps the complete list from the card item and a filtered visible list without hidden
		 * entries; the card holder is kept to update its counter and empty state.
		 */
		private Context context = null;
		private ArrayList<Notification> notificationsVisibleList;
		private ArrayList<Notification> notificationsCompleteList;
		private DashboardNotificationsViewHolder dashboardNotificationsViewHolder;

		public NotificationAdapter(Context context, ArrayList<Notification> itemList) {
			this.context = context;
			this.notificationsVisibleList = itemList;
		}
		
		public void setNotificationsList(ArrayList<Notification> notificationsList, DashboardNotificationsViewHolder dashboardNotificationsViewHolder) {
			this.dashboardNotificationsViewHolder = dashboardNotificationsViewHolder;
			
			//aggiorno la lista completa
			this.notificationsCompleteList = notificationsList;
			
			//aggiorno la lista visibile
			updateVisibleNotificationsList();
		}
		
		/**
		 * Rebuilds the visible list without hideable notices whose hidden record matches their
		 * value, then redraws and updates the header counter: 5 notices with 2 hidden give "3/5".
		 * With nothing visible, the empty layout says all are hidden. setNotificationsList must
		 * have set the card holder first.
		 */
		public void updateVisibleNotificationsList() {
			//tolgo quelle nascoste
			this.notificationsVisibleList = new ArrayList<>();
			if (this.notificationsCompleteList != null) {
				for (Notification notification : this.notificationsCompleteList) {
					// Non-hideable notices are never looked up, so they always stay visible.
					if (notification.isHideaway && notificationIsHidden(notification.preferenceKey, notification.userId, notification.value))
						continue;
					
					this.notificationsVisibleList.add(notification);
				}
			}
			
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
					
					//descrizione
					if (notificationsCompleteList == null || notificationsCompleteList.size() <= 0) {
						dashboardNotificationsViewHolder.mItemDescription.setText("");
					} else {
						// An empty or missing complete list clears the counter text instead.
						dashboardNotificationsViewHolder.mItemDescription.setText(Integer.toString(notificationsVisibleList.size()) +
								"/" + Integer.toString(notificationsCompleteList.size()));
					}
					
					//tabella VUOTA
					if (notificationsVisibleList != null && !notificationsVisibleList.isEmpty()) {
						dashboardNotificationsViewHolder.mEmptyLayout.setVisibility(View.GONE);
					} else {
						dashboardNotificationsViewHolder.mEmptyDescription.setText(context.getString(R.string.dashboard_notification_all_hide_message_text));
						dashboardNotificationsViewHolder.mEmptyLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		
		public Notification getItem(int position) {
			return (notificationsVisibleList != null && notificationsVisibleList.size() > position ? notificationsVisibleList.get(position) : null);
		}
		
		@Override
		public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_dashboard_notification_row, parent, false);
			NotificationViewHolder viewHolder = new NotificationViewHolder(context, view);
			return viewHolder;
		}
		@Override
		public void onBindViewHolder(NotificationViewHolder viewHolder, int position) {
			Notification item = getItem(position);
			viewHolder.bindNotification(item, this);
		}
		@Override
		public int getItemCount() {
			if (notificationsVisibleList != null)
				return notificationsVisibleList.size();
			
			return 0;
		}
	}
	/**
	 * Notification row: tapping expands or shortens the text and actions, and the hide button
	 * stores the hidden record and filters the list again.
	 */
	private static class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		//view
		private final View mRowLayout;
		private final ImageView mImage;
		private final TextView mTitle;
		private final TextView mTime;
		private final TextView mText;
		private final View mButtonLayout;
		private final Button mHideButton;
		private final Button mFirstActionButton;
		
		//data
		private Context context;
		private NotificationAdapter notificationAdapter;
		private Notification notification;
		
		public NotificationViewHolder(Context context, View view) {
			super(view);
			this.context = context;
			
			mRowLayout = view.findViewById(R.id.row_layout);
			mImage = (ImageView) view.findViewById(R.id.image);
			mTitle = (TextView) view.findViewById(R.id.title);
			mTime = (TextView) view.findViewById(R.id.time);
			mText = (TextView) view.findViewById(R.id.text);
			mButtonLayout = view.findViewById(R.id.button_layout);
			mHideButton = (Button) view.findViewById(R.id.hide_button);
			mFirstActionButton = (Button) view.findViewById(R.id.first_action_button);
			mHideButton.setText(context.getString(R.string.action_hide).toUpperCase());
			
			mRowLayout.setOnClickListener(this);
			mHideButton.setOnClickListener(this);
		}
		
		/**
		 * Out-of-memory while loading the icon is caught so the row still shows its text.
		 */
		public void bindNotification(Notification notification, NotificationAdapter notificationAdapter) {
			this.notification = notification;
			this.notificationAdapter = notificationAdapter;
			
			try {
				mImage.setImageDrawable(ContextCompat.getDrawable(context, notification.drawable));
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			mTitle.setText(notification.title);
			// A notice without date shows no time.
			if (notification.dateTime != null) {
				mTime.setText(FormatUtils.printDateOrTimeFriendly(notification.dateTime));
			} else {
				mTime.setText("");
			}
			mText.setText(notification.text);
			
			//sfondo
			if (notification.type == Notification.Type.HIGHEST_PRIORITY) {
				// Background by type: highest-priority and disable share one color, warnings have
				// another, the rest are transparent.
				mRowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorNotificationDisableBackground));
			} else if (notification.type == Notification.Type.DISABLE) {
				mRowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorNotificationDisableBackground));
			} else if (notification.type == Notification.Type.WARNING) {
				mRowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorNotificationWarningBackground));
			} else {
				mRowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTransparent));
			}
		}
		
		@Override
		public void onClick(View view) {
			// The expanded state is recognized by unlimited max lines.
			if (view == mRowLayout) {
				if (mText.getMaxLines() == Integer.MAX_VALUE)
					closeNotification();
				else
					openNotification();
			} else if (view == mHideButton) {
				hideNotification();
			}
		}
		
		/**
		 * Expands the text and the action bar: email notices get a button to the email settings
		 * screen, hideable notices a hide button.
		 */
		private void openNotification() {
			mText.setMaxLines(Integer.MAX_VALUE);
			
			if (notification.type == Notification.Type.EMAIL) {
				mFirstActionButton.setText(context.getString(R.string.email_settings_title).toUpperCase());
				mFirstActionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, EmailSettingsActivity.class);
						context.startActivity(intent);
					}
				});
				mFirstActionButton.setVisibility(View.VISIBLE);
			} else {
				mFirstActionButton.setVisibility(View.GONE);
			}
			mHideButton.setVisibility(notification.isHideaway ? View.VISIBLE : View.GONE);
			// The bar shows only when at least one of its buttons is visible.
			mButtonLayout.setVisibility(mFirstActionButton.getVisibility() == View.VISIBLE || mHideButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		}
		
		/**
		 * Back to two lines with no buttons.
		 */
		private void closeNotification() {
			mText.setMaxLines(2);
			mButtonLayout.setVisibility(View.GONE);
		}
		
		/**
		 * Shortens the row, since bindNotification does not reset its expanded state, then stores
		 * the hidden record with the current value and filters the adapter again.
		 */
		private void hideNotification() {
			closeNotification();
			DashboardFragment.notificationHide(notification.preferenceKey, notification.userId, notification.value);
			notificationAdapter.updateVisibleNotificationsList();
		}
	}
	
	//CLASS
	private static class AttendanceAdapter extends RecyclerView.Adapter<AttendanceViewHolder> {
		/**
		 * Keeps the complete event list and the visible prefix; the class holder supplies the
		 * show-all flag and the show-other button.
		 */
		private Context context = null;
		private ArrayList<Attendance> attendancesCompleteList;
		private ArrayList<Attendance> attendancesVisibleList;
		private DashboardClassViewHolder dashboardClassViewHolder;
		
		public AttendanceAdapter(Context context, ArrayList<Attendance> itemList) {
			this.context = context;
			this.attendancesVisibleList = itemList;
		}
		
		/**
		 * Sets the holder before updateVisibleAttendancesList runs, because that method reads the
		 * holder's flag and button.
		 */
		public void setAttendancesList(ArrayList<Attendance> itemList, DashboardClassViewHolder dashboardClassViewHolder) {
			this.dashboardClassViewHolder = dashboardClassViewHolder;
			
			attendancesCompleteList = itemList;
			updateVisibleAttendancesList();
			
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		public void updateVisibleAttendancesList() {
			attendancesVisibleList = new ArrayList<>();
			
			if (attendancesCompleteList != null) {
				// Up to 6 events are shown in full; longer lists keep only the first 5 so the
				// show-other button takes the sixth row's place. Nine events show 5 rows and a
				// button for 4 more.
				if (dashboardClassViewHolder.mShowAllAttendances || attendancesCompleteList.size() <= SHOW_ATTENDANCES_MAX_VISIBLE_ROWS) {
					attendancesVisibleList = attendancesCompleteList;
				} else {
					for (int index = 0; index < SHOW_ATTENDANCES_MAX_VISIBLE_ROWS -1; index++) {
						attendancesVisibleList.add(attendancesCompleteList.get(index));
					}
				}
			}
			
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
					
					if (attendancesCompleteList != null && attendancesVisibleList != null && attendancesCompleteList.size() > attendancesVisibleList.size()) {
						// The button count is the total minus 5, matching the five rows kept
						// above.
						dashboardClassViewHolder.mAttendancesShowOtherButtun.setText(context.getString(R.string.action_show_other_n_attendances).replace("{{value}}", String.valueOf(attendancesCompleteList.size() - (SHOW_ATTENDANCES_MAX_VISIBLE_ROWS -1))));
						dashboardClassViewHolder.mAttendancesShowOtherButtun.setVisibility(View.VISIBLE);
					} else {
						dashboardClassViewHolder.mAttendancesShowOtherButtun.setVisibility(View.GONE);
					}
				}
			});
		}
		
		public Attendance getItem(int position) {
			return (attendancesVisibleList != null && attendancesVisibleList.size() > position ? attendancesVisibleList.get(position) : null);
		}
		
		@Override
		public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_dashboard_class_attendance_row, parent, false);
			AttendanceViewHolder viewHolder = new AttendanceViewHolder(context, view);
			return viewHolder;
		}
		@Override
		public void onBindViewHolder(AttendanceViewHolder viewHolder, int position) {
			Attendance item = getItem(position);
			viewHolder.bindAttendance(item);
		}
		@Override
		public int getItemCount() {
			if (attendancesVisibleList != null)
				return attendancesVisibleList.size();
			
			return 0;
		}
	}
	/**
	 * Attendance row: kid photo, name, time, and an entry arrow (accent color, rotated −90°) or
	 * exit arrow (error color, rotated 90°).
	 */
	private static class AttendanceViewHolder extends RecyclerView.ViewHolder {
		//view
		private final View mRowLayout;
		private final ImageView mImage;
		private final TextView mName;
		private final ImageView mIcon;
		private final TextView mTime;
		
		//data
		private Context context;
		private Attendance attendance;
		
		public AttendanceViewHolder(Context context, View view) {
			super(view);
			this.context = context;
			
			mRowLayout = view.findViewById(R.id.row_layout);
			mImage = (ImageView) view.findViewById(R.id.image);
			mName = (TextView) view.findViewById(R.id.name);
			mIcon = (ImageView) view.findViewById(R.id.icon);
			mTime = (TextView) view.findViewById(R.id.time);
		}
		
		/**
		 * Out-of-memory while loading the photo is caught so the row still shows name and time.
		 */
		public void bindAttendance(Attendance attendance) {
			this.attendance = attendance;
			
			try {
				MediaUtils.loadMediaCircle(context, mImage, MediaUtils.getMediaSizeSmallSquare(), attendance.photo, attendance.placeholder);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			mName.setText(attendance.fullName);
			mTime.setText(FormatUtils.printTime(attendance.dateTime));
			
			if (attendance.type == AttendanceType.IN) {
				mIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_attendance_in));
				mIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
				mIcon.setRotation(-90);
			} else {
				mIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_attendance_out));
				mIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorError));
				mIcon.setRotation(90);
			}
		}
	}
	
	/**
	 * Horizontal media strip of a class card; it keeps the class id for the gallery and a
	 * filtered, newest-order copy of the media.
	 */
	private static class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Activity mActivity = null;
		private List<MediaInfo> mMediaInfoList = null;
		private String mClassId = null;
		
		/**
		 * Starts with an empty list rather than null.
		 */
		public MediaAdapter(Activity activity) {
			mActivity = activity;
			mClassId = null;
			setItemListWithoutNotSynchronized(null);
		}
		
		public void setItemList(ArrayList<MediaInfo> mediaList, String classId) {
			mClassId = classId;
			setItemListWithoutNotSynchronized(mediaList);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		/**
		 * Sorts the given list in place and reverses it, then keeps only media that are
		 * synchronized or from this device. The given list is the ClassData list, so its order
		 * changes too.
		 */
		private void setItemListWithoutNotSynchronized(List<MediaInfo> mediaList) {
			ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
			if (mediaList != null) {
				Collections.sort(mediaList);
				Collections.reverse(mediaList);
				//prendo quelle gia sincronizzate online o quelle di questo device
				for (MediaInfo mediaInfo : mediaList) {
					if (mediaInfo.isSynchronized() || mediaInfo.isCurrentDevice()) {
						mediaInfoList.add(mediaInfo);
					}
				}
			}
			mMediaInfoList = mediaInfoList;
		}
		
		public MediaInfo getItem(int position) {
			return (mMediaInfoList != null && mMediaInfoList.size() > position ? mMediaInfoList.get(position) : null);
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_diary_post_media_cell, parent, false);
			return new MediaViewHolder(mActivity, view);
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			MediaInfo item = getItem(position);
			((MediaViewHolder) viewHolder).bindMedia(item, this);
		}
		
		@Override
		public int getItemCount() {
			return (mMediaInfoList != null ? mMediaInfoList.size() : 0);
		}
		
		/**
		 * Ids of the shown media in display order, passed to the gallery.
		 */
		public ArrayList<String> getMediaList() {
			ArrayList<String> mediaList = new ArrayList<>();
			for (int i = 0 ; i < mMediaInfoList.size() ; i ++) {
				mediaList.add(mMediaInfoList.get(i).getId());
			}
			return mediaList;
		}
		
		public String getClassId() {
			return mClassId;
		}
	}
	
	/**
	 * Media cell: thumbnail, an error badge when the media policy check reports an error, and
	 * duration for videos; tapping opens the gallery.
	 */
	private static class MediaViewHolder extends ContextRecyclerViewViewHolder implements View.OnClickListener {
		private final Activity mActivity;
		private final ImageView mImage;
		private final ImageView mErrorState;
		private final View mItemLayout;
		private final TextView mDuration;
		
		private MediaInfo mMediaInfo;
		private MediaAdapter mMediaAdapter;
		
		private MediaViewHolder(Activity activity, View view) {
			super(activity, view);
			mActivity = activity;
			
			mImage = (ImageView) view.findViewById(R.id.media_image);
			mErrorState = (ImageView) view.findViewById(R.id.error_image);
			mItemLayout = view.findViewById(R.id.cell_layout);
			mDuration = (TextView) view.findViewById(R.id.duration);
			
			mItemLayout.setOnClickListener(this);
		}
		
		public void bindMedia(MediaInfo mediaInfo, MediaAdapter mediaAdapter) {
			mMediaInfo = mediaInfo;
			mMediaAdapter = mediaAdapter;
			
			// Photos load their own file and videos their thumbnail, each sized from its own width
			// and height.
			if (mediaInfo.getMediaType() == MediaInfo.MediaType.PHOTO) {
				MediaUtils.loadMediaSquare(getHolderContext(), mImage, MediaUtils.getMediaSizeStandard(mediaInfo.getWidth(), mediaInfo.getHeight()), mediaInfo.getPhotoFileUrl(),
						R.drawable.ic_placeholder_transparent
						);
			} else if (mediaInfo.getMediaType() == MediaInfo.MediaType.VIDEO) {
				MediaUtils.loadMediaSquare(getHolderContext(), mImage, MediaUtils.getMediaSizeStandard(mediaInfo.getVideoThumbnailWidth(), mediaInfo.getVideoThumbnailHeight()),
						mediaInfo.getVideoThumbnailFileUrl(),
						R.drawable.ic_placeholder_transparent
						);
			}
			mErrorState.setVisibility(mediaInfo.checkMediaPolicyToShare().error ? View.VISIBLE : View.GONE);
			mDuration.setText(mediaInfo.printVideoDuration());
			mDuration.setVisibility(mediaInfo.getMediaType() == MediaInfo.MediaType.VIDEO ? View.VISIBLE : View.GONE);
		}
		
		/**
		 * Sets MainActivity's date to today and its selected class before opening the gallery with
		 * the tapped media id and the strip's id list; FLAG_ACTIVITY_SINGLE_TOP reuses a gallery
		 * already on top.
		 */
		@Override
		public void onClick(View view) {
			((MainActivity)mActivity).setDate(FormatUtils.getCurrentDate(), true);
			((MainActivity)mActivity).setSelectedClassId(mMediaAdapter.getClassId());
			Intent intent = new Intent(mActivity, GalleryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("EXTRA_SELECTED_MEDIA", mMediaInfo.getId());
			intent.putExtra("EXTRA_MEDIA_LIST", mMediaAdapter.getMediaList());
			mActivity.startActivity(intent);
		}
	}
	
	/**
	 * Spacing around dashboard cards, given in pixels or as a dimension resource id.
	 */
	public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
		private int mItemOffset;
		
		public ItemOffsetDecoration(int itemOffset) {
			mItemOffset = itemOffset;
		}
		
		public ItemOffsetDecoration(Context context, int itemOffsetId) {
			this(context.getResources().getDimensionPixelSize(itemOffsetId));
		}
		
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Each side gets half the offset, so cards in adjacent columns are a full offset
			// apart: 16 px gives 8 px left and right and 16 px between columns, while an odd 15
			// gives 7 each. The bottom gets the full offset and the top none.
			super.getItemOffsets(outRect, view, parent, state);
			//meta' offset per lato sx/dx
			outRect.left = mItemOffset / 2;
			outRect.right = mItemOffset / 2;
			outRect.top = 0;
			outRect.bottom = mItemOffset;
		}
	}
}
