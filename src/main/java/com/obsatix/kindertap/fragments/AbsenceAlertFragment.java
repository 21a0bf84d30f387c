/*
 * Shows an absence-alert report for the current class and lets the user restart the alert run.
 * When the fragment resumes, a background GET task fetches a JSON report, and refreshUI renders
 * its general message and a per-kid list through KidReportAdapter and KidViewHolder. The restart
 * button sends a background DELETE and, on success, fetches the report again. The two task fields
 * act as busy flags, so only one request of each kind runs at a time. mLastUpdate limits how often
 * onResume fetches. The views must be bound in onCreateView before any request is started.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.AbsenceAlertSettingsActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves between three screen states: full-screen progress, an error layout with a retry button,
 * and the report content. During a later refresh, a small spinner replaces the refresh button
 * while the content stays visible.
 */
public class AbsenceAlertFragment extends Fragment {

	public static final String TAG = "AbsenceAlertFragment";

	private static final String ARG_CLASS_ID = "ARG_CLASS_ID";

	/**
	 * Compared against a difference in milliseconds in onResume, so the limit is 180 * 1000 =
	 * 180000 ms.
	 */
	private static final int UPDATE_ABSENCE_ALERT_REPORT_ON_RESUME_AFTER_SEC = 180; //180 sec = 3 min

	/**
	 * Request code passed to startActivityForResult from the kid row menu and matched in
	 * onActivityResult.
	 */
	private static final int EDIT_ABSENCE_ALERT_PREFERENCES = 1;

	//UI
	private View mErrorLayout;
	private View mAbsenceAlertLayout;
	/**
	 * Full-screen progress is used while no report is on screen, and mProgressRefresh is the small
	 * spinner shown in place of mRefresh during later refreshes.
	 */
	private View mProgressLayout;
	private View mProgressRefresh;
	private ImageButton mRefresh;
	private TextView mTitle;
	private View mGeneralMessageLayout;
	private TextView mGeneralMessage;
	private View mKidReportLayout;
	private RecyclerView mRecyclerView;
	private KidReportAdapter mKidReportAdapter;
	private AppCompatButton mRestart;

	//Data
	private JSONObject mReport;

	//Internal
	private RequestAbsenceAlertReportTask mRequestAbsenceAlertReportTask = null;
	/**
	 * Like the report task field above, this is non-null only while its task runs. The attempt
	 * methods return early while it is set, and onPostExecute or onCancelled clears it.
	 */
	private RequestRestartAbsenceAlertTask mRequestRestartAbsenceAlertTask = null;
	/**
	 * Holds the time a report request was last started, not the time it finished. It is null until
	 * the first request, so the first onResume always fetches.
	 */
	private Date mLastUpdate;

	/**
	 * The class id is only stored in the arguments bundle under ARG_CLASS_ID.
	 */
	public static AbsenceAlertFragment newInstance(String classId) {
		LogUtils.e(TAG, "newInstance");
		AbsenceAlertFragment fragment = new AbsenceAlertFragment();
		Bundle args = new Bundle();
		args.putString(ARG_CLASS_ID, classId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtils.e(TAG, "onCreateView");

		View v = inflater.inflate(R.layout.fragment_absence_alert, container, false);

		// Binds every view that the later methods touch. The requests and refreshUI assume these
		// fields are set, so they must not start before this method runs.
		mErrorLayout = v.findViewById(R.id.error_layout);
		mAbsenceAlertLayout = v.findViewById(R.id.absence_alert_layout);
		mProgressLayout = v.findViewById(R.id.progress_layout);
		mProgressRefresh = v.findViewById(R.id.progress_refresh);
		mRefresh = (ImageButton) v.findViewById(R.id.refresh);
		mTitle = (TextView) v.findViewById(R.id.absence_alert_title);
		mGeneralMessageLayout = v.findViewById(R.id.general_msg_layout);
		mGeneralMessage = (TextView) v.findViewById(R.id.general_msg);
		mRestart = (AppCompatButton) v.findViewById(R.id.restart);
		mKidReportLayout = v.findViewById(R.id.kids_layout);
		mRecyclerView = (RecyclerView) v.findViewById(R.id.kids_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		mRecyclerView.setLayoutManager(layoutManager);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
		mRecyclerView.addItemDecoration(dividerItemDecoration );
		ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);

		//Init
		mErrorLayout.findViewById(R.id.error_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptRequestAbsenceAlertReport();
			}
		});
		// The error retry button and this refresh button both call
		// attemptRequestAbsenceAlertReport, so its busy check stops repeated taps from starting
		// parallel requests.
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptRequestAbsenceAlertReport();
			}
		});
		mRestart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptRequestRestartAbsenceAlert();
			}
		});

		//0. INIT: Select Layout to show
		mAbsenceAlertLayout.setVisibility(View.GONE);
		// Starts with only the progress layout visible. Because the content layout is GONE here,
		// the first request chooses the full-screen progress over the small spinner.
		mErrorLayout.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);

		return v;
	}

	@Override
	public void onResume() {
		LogUtils.e(TAG, "onResume");
		super.onResume();

		Date mCurrentDate = FormatUtils.getCurrentDateTime();
		// The request is needed if nothing was fetched yet, or if more than 180000 ms have passed.
		// For example, resuming 179 s after the last start gives 179000, which is not greater, so
		// nothing is fetched; at 181 s, 181000 > 180000 triggers a fetch. The non-short-circuit |
		// evaluates every operand, so the inner && still guards the null case.
		boolean mNeedUpdate = false |
				(mLastUpdate == null) |
				(mLastUpdate != null &&
						(mCurrentDate.getTime() - mLastUpdate.getTime() > UPDATE_ABSENCE_ALERT_REPORT_ON_RESUME_AFTER_SEC * 1000)
				)
				;

		if (mNeedUpdate) {
			attemptRequestAbsenceAlertReport();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the settings screen returns RESULT_OK for this request code. If it is
		// cancelled, the report on screen stays as it is.
		if ((requestCode == EDIT_ABSENCE_ALERT_PREFERENCES) && (resultCode == Activity.RESULT_OK)) {
			attemptRequestAbsenceAlertReport();
		}
	}

	/**
	 * Renders mReport and does nothing when no report has loaded yet or when the fragment has no
	 * context. The work is posted through the context cast to Activity, so that context must be an
	 * Activity.
	 */
	private void refreshUI() {
		if (mReport == null) {
			return;
		}
		final Context context = getContext();
		if (context == null) {
			return;
		}

		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				JSONObject generalObject = mReport.optJSONObject("general");
				if (generalObject != null) {
					// A missing "msg" shows an empty text. The colour is chosen with danger first,
					// then warning, then the default colour.
					String generalMsg = generalObject.optString("msg", "");
					mGeneralMessage.setText(generalMsg);
					if (generalObject.optBoolean("msgDanger", false)) {
						mGeneralMessage.setTextColor(ContextCompat.getColor(context, R.color.colorTextDanger));
					} else if (generalObject.optBoolean("msgWarning", false)) {
						mGeneralMessage.setTextColor(ContextCompat.getColor(context, R.color.colorTextWarning));
					} else {
						mGeneralMessage.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
					}
					mGeneralMessageLayout.setVisibility(View.VISIBLE);
					// The restart button appears only when the report sets noAttendancesReset. It
					// is clickable only if the adult group policy allows writing kid attendance.
					mRestart.setVisibility(generalObject.optBoolean("noAttendancesReset", false) ? View.VISIBLE : View.GONE);
					mRestart.setEnabled(MainActivity.getAdultGroupPolicy().policyAttendanceKid.canWrite());
				} else {
					mGeneralMessageLayout.setVisibility(View.GONE);
					mRestart.setVisibility(View.GONE);
				}

				JSONArray kidsArray = mReport.optJSONArray("kids");
				// A missing "kids" array becomes an empty one, so the adapter reports 0 items and
				// the kid section is hidden.
				if (kidsArray == null) {
					kidsArray = new JSONArray();
				}
				// A new adapter is built on every refresh, replacing the old one instead of
				// updating it.
				mKidReportAdapter = new KidReportAdapter(context, kidsArray);
				mRecyclerView.setAdapter(mKidReportAdapter);
				mKidReportLayout.setVisibility(kidsArray.length() > 0 ? View.VISIBLE : View.GONE);

				// Once content is shown, later requests take the small-spinner branch. After 1000
				// ms the spinner gives way to the refresh button again.
				mAbsenceAlertLayout.setVisibility(View.VISIBLE);
				mProgressLayout.setVisibility(View.GONE);
				AppUtils.delay(1000, new AppUtils.DelayCallback() {
					@Override
					public void afterDelay() {
						mProgressRefresh.setVisibility(View.GONE);
						mRefresh.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	/**
	 * Hides both the progress and the content layouts, so the next request falls back to
	 * full-screen progress.
	 */
	private void showError(String error_title, String error_description) {
		((TextView) mErrorLayout.findViewById(R.id.error_title)).setText(error_title);
		((TextView) mErrorLayout.findViewById(R.id.error_description)).setText(error_description);
		mProgressLayout.setVisibility(View.GONE);
		mAbsenceAlertLayout.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns without action while a report task is still running. mLastUpdate is stamped at
	 * start, so a failed request also resets the onResume timer.
	 */
	private synchronized void attemptRequestAbsenceAlertReport() {
		if (mRequestAbsenceAlertReportTask != null) {
			LogUtils.e("attemptRequestAbsenceAlertReport", "BUSY");
			return;
		}

		mLastUpdate = FormatUtils.getCurrentDateTime();

		//Init UI
		mErrorLayout.setVisibility(View.GONE);
		// If no content is visible (first load or after an error), full-screen progress is shown.
		// Otherwise the spinner takes the refresh button's place; INVISIBLE keeps the button's
		// space so the row does not shift.
		if (mAbsenceAlertLayout.getVisibility() == View.GONE) {
			mProgressLayout.setVisibility(View.VISIBLE);
			mProgressRefresh.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
		} else {
			mProgressRefresh.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.INVISIBLE);
		}

		//Start Request
		LogUtils.e(TAG, "attemptRequestAbsenceAlertReport - START REQUEST");
		mRequestAbsenceAlertReportTask = new RequestAbsenceAlertReportTask(getContext());
		mRequestAbsenceAlertReportTask.execute((Void) null);
	}

	/**
	 * Returns without action while a restart is in progress. This method does not change the
	 * report views itself; the task shows a progress dialog.
	 */
	private synchronized void attemptRequestRestartAbsenceAlert() {
		// Check for a busy task
		if (mRequestRestartAbsenceAlertTask != null) {
			LogUtils.e("attemptRequestRestartAbsenceAlert", "BUSY");
			return;
		}

		//Start Request
		LogUtils.e(TAG, "attemptRequestRestartAbsenceAlert - START REQUEST");
		mRequestRestartAbsenceAlertTask = new RequestRestartAbsenceAlertTask(getContext());
		mRequestRestartAbsenceAlertTask.execute((Void) null);
	}

	/**
	 * Fetches the report off the UI thread and hands the result back to the fragment on the UI
	 * thread in onPostExecute.
	 */
	private class RequestAbsenceAlertReportTask extends AsyncTask<Void, Void, Boolean> {

		private final Context tContext;
		private RequestResult tConnResult;

		RequestAbsenceAlertReportTask(Context context) {
			tContext = context;
		}

		@Override
		protected void onPreExecute() {
			// Repeats the full-screen progress check in case the content layout was hidden after
			// the attempt method ran.
			if (mAbsenceAlertLayout.getVisibility() == View.GONE) {
				mProgressLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			//Request
			String requestURL = RequestUtils.REQUEST_URL_API_BASE +
					(App.getContext().getString(R.string.request_path_absenceAlert_report)
							.replace("$CUSTOMER", App.getCurrentCustomerCode())
							.replace("(class)", MainActivity.getCurrentClassId())
							.replace("(location)", App.getCurrentLocationId() == null ? "" : App.getCurrentLocationId())
					);
			// The URL comes from a path template whose customer, class and location placeholders
			// are replaced. A null location id becomes an empty string.
			tConnResult = RequestUtils.makeRequest(tContext, "GET", requestURL, "application/x-www-form-urlencoded", null);
			// Counts as success only with status 200 and a parsed JSON object. The analytics event
			// is sent only in that case.
			if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
				GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.ABSENCE_ALERT_REPORT, GoogleAnalyticsUtils.Action.GET);
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The busy flag is cleared first, so refreshUI or the error retry can start a new
			// request right away.
			mRequestAbsenceAlertReportTask = null;

			// A failed request leaves mReport unchanged, so an older report can still be rendered
			// after a later success.
			final JSONObject report = (success && tConnResult.responseJSONObject != null) ? tConnResult.responseJSONObject : null;
			if (success && report != null) {
				mReport = report;
				refreshUI();
			} else {
				// The error title and description come from the RequestResult of the failed call.
				showError(tConnResult.getErrorTitle(), tConnResult.getErrorDescription());
				mProgressLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled task frees the busy flag and removes the full-screen progress without
			// showing an error.
			mRequestAbsenceAlertReportTask = null;
			mProgressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends a DELETE to the no-attendances endpoint under a blocking progress dialog. Success
	 * leads to a new report fetch.
	 */
	private class RequestRestartAbsenceAlertTask extends AsyncTask<Void, Void, Boolean> {

		private final Context tContext;
		private ProgressDialog tProgressDialog;
		private String tCustomerCode;
		private RequestResult result;

		RequestRestartAbsenceAlertTask(Context context) {
			tContext = context;
		}

		@Override
		protected void onPreExecute() {
			tProgressDialog = AppUtils.showProgress(tContext);
			// The customer code is read here on the UI thread and reused by doInBackground.
			tCustomerCode = App.getCurrentCustomerCode();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			//Request
			String requestURL = RequestUtils.REQUEST_URL_API_BASE +
					(App.getContext().getString(R.string.request_path_absenceAlert_noAttendances)
							.replace("$CUSTOMER", tCustomerCode)
							.replace("(location)", App.getCurrentLocationId() == null ? "" : App.getCurrentLocationId())
					);
			result = RequestUtils.makeRequest(tContext, "DELETE", requestURL, "application/x-www-form-urlencoded", null);

			// Success requires status 200 and a parsed JSON object, the same rule as the report
			// request.
			if (result.responseCode == 200 && result.responseJSONObject != null) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mRequestRestartAbsenceAlertTask = null;
			AppUtils.hideProgress(tProgressDialog);

			// On success the report is reloaded so the restart shows up on screen. Otherwise an
			// alert asks the user to check the connection.
			if (success) {
				attemptRequestAbsenceAlertReport();
			} else {
				AppUtils.showAlertDialog(tContext,
						App.getContext().getString(R.string.msg_check_connection_and_try_again),
						App.getContext().getString(R.string.msg_an_error_occurred),
						-1);
			}
		}

		@Override
		protected void onCancelled() {
			mRequestRestartAbsenceAlertTask = null;
			AppUtils.hideProgress(tProgressDialog);
		}
	}

	/**
	 * Exposes the kids JSON array as rows, with one KidViewHolder per kid.
	 */
	public class KidReportAdapter extends RecyclerView.Adapter<KidViewHolder> {
		private JSONArray kidsArray = null;
		private Context context = null;

		public KidReportAdapter(Context context, JSONArray kidsArray) {
			this.context = context;
			this.kidsArray = kidsArray;
		}

		/**
		 * Replaces the array and posts notifyDataSetChanged to the UI thread. With no context, the
		 * array is swapped but no redraw is requested.
		 */
		public void setReportArray(JSONArray kidsArray) {
			this.kidsArray = kidsArray;
			if (context == null) {
				return;
			}
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * Returns null when the array is null, the index is past the end, or the element is not a
		 * JSON object. For example, with 3 kids, index 3 gives null.
		 */
		public Object getItem(int index) {
			JSONObject kidObject = null;
			if (kidsArray != null && kidsArray.length() > index) {
				try {
					kidObject = this.kidsArray.getJSONObject(index);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return kidObject;
		}

		@Override
		public KidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			View listItem= layoutInflater.inflate(R.layout.fragment_absence_alert_report_kid_row, parent, false);
			KidViewHolder viewHolder = new KidViewHolder(context, listItem);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(KidViewHolder holder, int position) {
			// The item is cast back to JSONObject and bound together with its position.
			final JSONObject kidObject = (JSONObject) getItem(position);
			holder.bindKidReport(kidObject, position);
		}

		@Override
		public int getItemCount() {
			// A null array counts as 0 rows.
			if (kidsArray != null) {
				return kidsArray.length();
			} else {
				return 0;
			}
		}
	}

	/**
	 * Keeps the report bound last, so the row menu always acts on the kid now shown in that row.
	 */
	public class KidViewHolder extends RecyclerView.ViewHolder {
		private final ImageView mKidImage;
		private final ImageView mKidImageBadge;
		private final TextView mKidName;
		private final TextView mKidAge;
		private final View mKidReportInline;
		private final View mKidReportNewline;
		private final ImageButton mMenuMore;

		private Context context;
		private int position;
		private JSONObject kidReport;

		public KidViewHolder(final Context context, View listItem) {
			super(listItem);
			this.context = context;

			mKidImage = (ImageView) listItem.findViewById(R.id.identity_image);
			mKidImageBadge = (ImageView) listItem.findViewById(R.id.identity_image_badge);
			mKidName = (TextView) listItem.findViewById(R.id.identity_title);
			mKidAge = (TextView) listItem.findViewById(R.id.identity_description);
			mKidReportInline = listItem.findViewById(R.id.report_inline);
			mKidReportNewline = listItem.findViewById(R.id.report_newline);
			mMenuMore = (ImageButton) listItem.findViewById(R.id.menu_more);
			// Opens a popup whose edit entry starts the settings screen for this row's kid id. It
			// uses the fragment's startActivityForResult, so the result reaches this fragment's
			// onActivityResult.
			mMenuMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(context, v);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.absence_alert_report_kid_row, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.id.action_edit_absence_alert_preferences:
									Intent intent = new Intent(getContext(), AbsenceAlertSettingsActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent.putExtra("EXTRA_KID_ID", kidReport.optString("id"));
									startActivityForResult(intent, EDIT_ABSENCE_ALERT_PREFERENCES);
									return true;
								default:
							}
							// Every menu click is reported as handled, including items other than
							// the edit entry.
							return true;
						}
					});
					popup.show();
				}
			});
		}

		/**
		 * Fills one row from a kid's report object: identity from KidInfo, then the message, the
		 * time and the notification channel icons.
		 */
		public void bindKidReport(JSONObject kidObject, int position) {

			this.kidReport = kidObject;
			this.position = position;

			KidInfo kidInfo = null;
			try {
				// KidInfo is built from the report's own fields. On JSONException it is looked up
				// by id in MainActivity.sKidInfoList instead.
				kidInfo = new KidInfo(JsonUtils.jsonToHashMap(kidReport));
			} catch (JSONException e) {
				e.printStackTrace();
				kidInfo = KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, kidReport.optString("id"));
			}

			MediaUtils.loadMediaCircle(context, mKidImage, MediaUtils.getMediaSizeSmallSquare(),
					kidInfo.getKidPhoto(), kidInfo.getKidPhotoPlaceholder());
			mKidImageBadge.setVisibility(View.GONE);
			mKidName.setText(kidInfo.printKidName());
			mKidAge.setText(kidInfo.printKidAge());

			//Show correct layout
			boolean mKidEnabled = kidReport.optBoolean("enabled", false);
			View mKidReport = null;
			// A phone in portrait uses the layout below the identity line, and other devices use
			// the inline layout. Both provide the same child ids that are looked up below.
			if (App.isPhone(getActivity()) && App.isPortrait(getResources())) {
				mKidReport = mKidReportNewline;
				mKidReportInline.setVisibility(View.GONE);
				mKidReportNewline.setVisibility(View.VISIBLE);
			} else {
				mKidReport = mKidReportInline;
				mKidReport.setVisibility(View.VISIBLE);
				mKidReportNewline.setVisibility(View.GONE);
			}

			//Get Controls
			TextView mMessage = (TextView) mKidReport.findViewById(R.id.msg);

			//Populate Views
			mKidReport.findViewById(R.id.first_line).setVisibility(mKidEnabled ? View.VISIBLE : View.GONE);
			// A missing "msg" falls back to an empty string for enabled kids and to the
			// service-not-active text for disabled ones. An enabled kid without a message
			// therefore hides the second line, while a disabled kid shows that text.
			mMessage.setText(kidReport.optString("msg", mKidEnabled ? "" : context.getString(R.string.translate_service_not_active)));
			// The second line appears only when the message text is not empty.
			mKidReport.findViewById(R.id.second_line).setVisibility(mMessage.getText().length() > 0 ? View.VISIBLE : View.GONE);
			if (kidReport.optBoolean("msgDanger", false)) {
				mMessage.setTextColor(ContextCompat.getColor(context, R.color.colorTextDanger));
			} else if (kidReport.optBoolean("msgWarning", false)) {
				mMessage.setTextColor(ContextCompat.getColor(context, R.color.colorTextWarning));
			} else {
				mMessage.setTextColor(ContextCompat.getColor(context, R.color.colorTextDescription));
			}
			((TextView) mKidReport.findViewById(R.id.time)).setText(FormatUtils.printTimeFromDBFormat(kidReport.optString("timeStart")));

			// A missing status becomes an empty string, which matches none of the four values.
			String mPushStatus = kidReport.optString("pushNotificationStatus", "");
			String mSMSStatus = kidReport.optString("smsStatus", "");
			String mVoiceStatus = kidReport.optString("voiceStatus", "");

			// Each channel has four icons, and at most one shows: completed, enabled, running or
			// aborted. Any other status, including empty, hides all four.
			mKidReport.findViewById(R.id.push).setVisibility(mPushStatus.compareTo("completed") == 0 ? View.VISIBLE : View.GONE);
			mKidReport.findViewById(R.id.sms).setVisibility(mSMSStatus.compareTo("completed") == 0 ? View.VISIBLE : View.GONE);
			mKidReport.findViewById(R.id.voice).setVisibility(mVoiceStatus.compareTo("completed") == 0 ? View.VISIBLE : View.GONE);

			mKidReport.findViewById(R.id.push_enabled).setVisibility(mPushStatus.compareTo("enabled") == 0 ? View.VISIBLE : View.GONE);
			mKidReport.findViewById(R.id.sms_enabled).setVisibility(mSMSStatus.compareTo("enabled") == 0 ? View.VISIBLE : View.GONE);
			mKidReport.findViewById(R.id.voice_enabled).setVisibility(mVoiceStatus.compareTo("enabled") == 0 ? View.VISIBLE : View.GONE);

			mKidReport.findViewById(R.id.push_running).setVisibility(mPushStatus.compareTo("running") == 0 ? View.VISIBLE : View.GONE);
			mKidReport.findViewById(R.id.sms_running).setVisibility(mSMSStatus.compareTo("running") == 0 ? View.VISIBLE : View.GONE);
			mKidReport.findViewById(R.id.voice_running).setVisibility(mVoiceStatus.compareTo("running") == 0 ? View.VISIBLE : View.GONE);

			mKidReport.findViewById(R.id.push_aborted).setVisibility(mPushStatus.compareTo("aborted") == 0 ? View.VISIBLE : View.GONE);
			mKidReport.findViewById(R.id.sms_aborted).setVisibility(mSMSStatus.compareTo("aborted") == 0 ? View.VISIBLE : View.GONE);
			mKidReport.findViewById(R.id.voice_aborted).setVisibility(mVoiceStatus.compareTo("aborted") == 0 ? View.VISIBLE : View.GONE);

			// The justification and attendance icons follow the attendancesJ and attendances
			// flags, which default to hidden.
			mKidReport.findViewById(R.id.justification).setVisibility(kidReport.optBoolean("attendancesJ", false) ? View.VISIBLE : View.GONE);
			mKidReport.findViewById(R.id.attendance).setVisibility(kidReport.optBoolean("attendances", false) ? View.VISIBLE : View.GONE);
		}
	}

}
