/*
 * Registers this device's Firebase Cloud Messaging token with the backend and removes it on
 * logout. attemptSendToken fetches the instance ID asynchronously and hands the token to
 * sendRegistrationToken. That method decides whether a POST is needed by comparing a fingerprint
 * of token, user type, platform, user id and location with the one stored in preferences, and by
 * checking how long ago the last send was. A static task reference blocks a second request while
 * one is pending, and a successful request stores the send time and fingerprint. The two delete
 * methods remove the instance ID on a background thread and clear those two preferences, so the
 * next send goes through.
 */
package com.obsatix.kindertap.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUtils {

	// CONST
	private static final int TOKEN_RESEND_PERIOD_MINUTES = 360;
	public static final int TOKEN_SEND_ON_MAIN_ACTIVITY_RESUME_WITH_DELAY_MS = 5000;

	// FCM
	public static boolean getFCMAutoInitEnabled() {
		return FirebaseMessaging.getInstance().isAutoInitEnabled();
	}

	public static void setFCMAutoInitEnabled(boolean enabled) {
		FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
	}

	/**
	 * Returns at once; the token is read in the completion callback, and a failed lookup is only
	 * logged, so nothing is sent. It passes false, so the resend throttle applies.
	 */
	public static void attemptSendToken(Context context) {
		FirebaseInstanceId.getInstance().getInstanceId()
			.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
				@Override
				public void onComplete(Task<InstanceIdResult> task) {
					if (!task.isSuccessful()) {
						LogUtils.w("FCM_GET_TOKEN", "getInstanceId failed \n" + task.getException());
						return;
					}

					String newToken = task.getResult().getToken();
					sendRegistrationToken(context, newToken, false);
				}
			});
	}

	/**
	 * No stored send time means the token counts as already deleted, and the network call is
	 * skipped unless alsoWhenAlreadyDeleted forces it.
	 */
	public static void attemptDeleteToken(boolean alsoWhenAlreadyDeleted) {
		Date tLastTokenSendAt = PreferenceUtils.getDateValue(R.string.preference_firebase_token_last_send_at);
		if (alsoWhenAlreadyDeleted || tLastTokenSendAt != null) {
			// deleteInstanceId blocks on I/O, so it runs in doInBackground. Preferences are reset
			// only on success, so after a failed delete the last-send record stays and a later
			// call tries again.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... voids) {
					try {
						FirebaseInstanceId.getInstance().deleteInstanceId();
						return true;
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean success) {
					LogUtils.e("FCM_DELETE_TOKEN", "Result: " + success.toString());
					if (success) {
						resetTokenPreferences();
					}
				}
			}.execute();
		} else {
			LogUtils.d("FCM_DELETE_TOKEN", "Token already deleted");
		}
	}

	/**
	 * Unlike attemptDeleteToken, this always deletes. Logout happens only after a successful
	 * delete; on failure an alert is shown and the user stays logged in.
	 */
	public static void deleteTokenAndDoLogout(final Context context, final App application) {
		LogUtils.e("FCM_DELETE_TOKEN_AND_DO_LOGOUT", "deleteFirebaseTokenAndDoLogout");
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... voids) {
				try {
					FirebaseInstanceId.getInstance().deleteInstanceId();
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				LogUtils.e("FCM_DELETE_TOKEN", "Result: " + success.toString());
				if (success) {
					resetTokenPreferences();
					application.logout();
				} else {
					AppUtils.showAlertDialog(
						context,
						App.getContext().getString(R.string.main_activity_logout_error_message_text)
					);
				}
			}
		}.execute();
	}

	/**
	 * With both keys cleared, the next sendRegistrationToken finds a null send time and posts
	 * whatever the fingerprint is.
	 */
	public static void resetTokenPreferences() {
		PreferenceUtils.setDateValue(R.string.preference_firebase_token_last_send_at, null);
		PreferenceUtils.setStringValue(R.string.preference_firebase_token_last_send_code, null);
	}

	/**
	 * Nulls become empty strings, so null and "" give the same code. Fields are joined without
	 * separators, so userType "ab" with platform "c" hashes the same as "a" with "bc".
	 */
	private static String composeTokenCode(String token, String userType, String platform, String userId, String location) {
		token      = (token      == null ? "" : token     );
		userType   = (userType   == null ? "" : userType  );
		platform   = (platform   == null ? "" : platform  );
		userId     = (userId     == null ? "" : userId    );
		location   = (location   == null ? "" : location  );
		return FormatUtils.md5(token + userType + platform + userId + location);
	}

	/**
	 * alwaysSubmitOnServer skips every throttle check; the only caller here passes false.
	 */
	private static void sendRegistrationToken(Context context, String registrationToken, boolean alwaysSubmitOnServer) {

		String tCurrentUserId = App.getCurrentUserId();
		String tCurrentUserType = App.getUserType();
		String tCurrentPlatform = App.getPlatform();
		String tCurrentLocationId = App.getCurrentLocationId();

		// Computed before the data checks so it can be compared with the stored code of the last
		// successful send.
		String newTokenCode = composeTokenCode(
			registrationToken,
			tCurrentUserType,
			tCurrentPlatform,
			tCurrentUserId,
			tCurrentLocationId
		);

		// Location is optional; token, user id and user type must all be non-empty.
		if (registrationToken != null && registrationToken.length() > 0
			&& tCurrentUserId != null && tCurrentUserId.length() > 0
			&& tCurrentUserType != null && tCurrentUserType.length() > 0
		) {
			LogUtils.e("FCM_SEND_TOKEN", "New FCM token: " + registrationToken);
			if (!App.isDebug() || App.isLocalTest()) { // Debug builds register the token only in local test
				Date tLastTokenSendAt = PreferenceUtils.getDateValue(R.string.preference_firebase_token_last_send_at);
				String tOldTokenCode = PreferenceUtils.getStringValue(R.string.preference_firebase_token_last_send_code);
				LogUtils.e("FCM_SEND_TOKEN", "Old token code: " + tOldTokenCode);

				// Sends when forced, never sent, due, or changed. Example: a send at 10:00 gives
				// 359 minutes at 15:59, which is below 360, so it resends only if the code
				// differs; at 16:00 it reaches 360 and resends. Integer division drops partial
				// minutes.
				if (alwaysSubmitOnServer
					|| tLastTokenSendAt == null
					|| (((FormatUtils.getCurrentDateTime().getTime() - tLastTokenSendAt.getTime()) / 60000L) >= TOKEN_RESEND_PERIOD_MINUTES)
					|| (tOldTokenCode.compareTo(newTokenCode) != 0)
				) {
					// The static field works as a guard: calls made while a request is pending are
					// dropped, not queued, and that request keeps the values captured when it was
					// created.
					if (sRequestSendRegistrationTokenTask == null) {
						LogUtils.e("FCM_SEND_TOKEN", "START REQUEST");
						sRequestSendRegistrationTokenTask = new RequestSendRegistrationTokenTask(
							context,
							tCurrentUserId,
							registrationToken,
							tCurrentUserType,
							tCurrentPlatform,
							tCurrentLocationId
						);
						// The thread-pool executor keeps this request from waiting behind other
						// AsyncTasks on the default serial executor.
						sRequestSendRegistrationTokenTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new Void[0]
						);
					} else {
						LogUtils.e("FCM_SEND_TOKEN", "REQUEST ALREADY RUNNING");
					}
				} else {
					LogUtils.d("FCM_SEND_TOKEN", "Token already sent at " + FormatUtils.printDateTime(tLastTokenSendAt));
				}
			} else {
				LogUtils.e("FCM_SEND_TOKEN", "Don't send token in Debug and not in local test");
			}
		} else {
			LogUtils.e("FCM_SEND_TOKEN", "MISSING DATA PARAMETERS");
		}
	}

	/**
	 * Set in sendRegistrationToken and cleared in onPostExecute or onCancelled, so a new request
	 * can start only after the previous one has finished.
	 */
	private static RequestSendRegistrationTokenTask sRequestSendRegistrationTokenTask;
	private static class RequestSendRegistrationTokenTask extends AsyncTask<Void, Void, Boolean> {

		private Context tContext;
		private String tAdult;
		private String tCustomerCode;
		private String tRegistrationToken;
		private String tType;
		private String tPlatform;
		private String tLocation;
		private RequestResult tConnResult;

		RequestSendRegistrationTokenTask(
			Context context,
			String adult,
			String registrationToken,
			String type,
			String platform,
			String location
		) {
			tContext = context;
			tAdult = adult;
			tRegistrationToken = registrationToken;
			tType = type;
			tPlatform = platform;
			tLocation = location;
		}

		@Override
		protected void onPreExecute() {
			// The customer code is read on the UI thread before the background work starts, then
			// substituted into the URL path.
			tCustomerCode = App.getCurrentCustomerCode();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			String uri = RequestUtils.REQUEST_URL_API_BASE
				+ App.getContext().getString(R.string.request_path_account_pushNotificationsToken)
					.replace("$CUSTOMER", tCustomerCode);

			JSONObject jsonParameters = new JSONObject();
			try {
				jsonParameters.put("adult", tAdult);
				jsonParameters.put("token", tRegistrationToken);
				jsonParameters.put("platform", tPlatform);
				jsonParameters.put("type", tType);
				// The location key is left out when empty, while the fingerprint treats a missing
				// location as an empty string.
				if (tLocation != null && tLocation.length() > 0) {
					jsonParameters.put("location", tLocation);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String params = RequestUtils.buildPostParameters(jsonParameters, RequestUtils.MimeType.JSON);
			LogUtils.e("FCM_SEND_TOKEN", "Params: " + params);

			tConnResult = RequestUtils.makeRequest(
				tContext,
				"POST",
				uri,
				"application/json; charset=utf-8",
				params
			);

			// Only HTTP 200 counts as success; any other code leaves the stored preferences
			// unchanged.
			return  tConnResult.responseCode == HttpURLConnection.HTTP_OK;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			// Cleared before anything else so later attempts are not blocked by this finished
			// task.
			sRequestSendRegistrationTokenTask = null;

			LogUtils.e("FCM_SEND_TOKEN", "Request result: " + (success ? "True" : "False"));
			if (success) {
				// Rebuilds the fingerprint from the values actually sent, with tAdult in the
				// user-id slot, in the same order as sendRegistrationToken, so the next comparison
				// matches.
				String tokenCode = composeTokenCode(
					tRegistrationToken,
					tType,
					tPlatform,
					tAdult,
					tLocation
				);
				LogUtils.e("FCM_SEND_TOKEN", "New token code: " + tokenCode);
				PreferenceUtils.setDateValue(R.string.preference_firebase_token_last_send_at, FormatUtils.getCurrentDateTime());
				PreferenceUtils.setStringValue(R.string.preference_firebase_token_last_send_code, tokenCode);
			}
		}

		@Override
		protected void onCancelled() {
			sRequestSendRegistrationTokenTask = null;
		}
	}
}
