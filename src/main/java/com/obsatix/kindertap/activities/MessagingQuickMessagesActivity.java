/*
 * Shows the current customer's saved quick messages in a list, lets the user add and delete them
 * on the server, and returns the chosen message's text to the calling activity. Three AsyncTasks
 * fetch, insert and delete rows through RequestUtils. Each one shows the loading layout before its
 * request and, on success, changes the shared mList and calls refreshData. refreshData toggles the
 * empty and list layouts and hands the rows to the adapter, which keeps its own copy. A view
 * holder click either returns the row's title as the result or opens a menu to insert or delete
 * it, and fetched rows survive recreation only after a load has completed.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MessagingQuickMessagesActivity extends AppCompatActivity
{
	public static final String TAG = "MessagingQuickMessagesActivity";

	/**
	 * Extra key under which returnIntentWithMessageTextAndFinish puts the chosen row's title in
	 * the result intent.
	 */
	public static final String RETURN_TEXT = "RETURN_TEXT";

	/**
	 * These three layouts are switched by refreshData and the tasks: the list when rows exist, the
	 * empty layout when there are none, and the loading layout while a request runs.
	 */
	private View mQuickMessagesLayout;

	private View mEmptyLayout;

	private View mLoadingLayout;

	private RecyclerView mRecyclerView;
	private ListAdapter mAdapter;

	/**
	 * Shared row list that every task changes on the UI thread in onPostExecute; the adapter holds
	 * a separate copy, so changes here appear on screen only after refreshData.
	 */
	private ArrayList<SelectionRowInfo> mList = new ArrayList<>();

	/**
	 * Set once rows come from the server or from saved state; onSaveInstanceState stores mList
	 * only then, so a recreation during the first fetch fetches again instead of restoring an
	 * unloaded list.
	 */
	private boolean mListLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messaging_quick_messages);

		mQuickMessagesLayout = this.findViewById(R.id.quick_messages_layout);
		mEmptyLayout = this.findViewById(R.id.empty_layout);
		mLoadingLayout = this.findViewById(R.id.loading_layout);
		FloatingActionButton fab = this.findViewById(R.id.fab);

		TextView emptyTitleTextView = mEmptyLayout.findViewById(R.id.empty_title);
		// The empty layout shows only the description text here; its title is hidden.
		emptyTitleTextView.setVisibility(View.GONE);
		TextView emptyDescTextView = mEmptyLayout.findViewById(R.id.empty_description);
		emptyDescTextView.setText(getString(R.string.messaging_quick_messages_empty_info));

		// Set the adapter
		mRecyclerView = findViewById(R.id.recycler_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
		mRecyclerView.addItemDecoration(dividerItemDecoration);
		ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);
		mAdapter = new ListAdapter(this);
		mRecyclerView.setAdapter(mAdapter);

		/* set up the floating button */
		fab.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fab_open));
		final Activity activity = this;
		fab.setOnClickListener(view ->
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle(activity.getString(R.string.action_add_to_quick_messages));

			final EditText postEditText = new EditText(activity);
			// Sentence capitalisation and multi-line input, so a quick message can span several
			// lines.
			postEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			postEditText.setHint(activity.getString(R.string.hint_type_a_message));
			postEditText.setText("");

			final FrameLayout container = new FrameLayout(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Each margin is 20 dp converted to pixels for the screen density, insetting the edit
			// field inside the dialog.
			params.leftMargin = (int)(FormatUtils.convertDpToPixel(activity, 20));
			params.rightMargin = (int)(FormatUtils.convertDpToPixel(activity, 20));
			params.topMargin = (int)(FormatUtils.convertDpToPixel(activity, 20));
			params.bottomMargin = (int)(FormatUtils.convertDpToPixel(activity, 20));
			postEditText.setLayoutParams(params);
			container.addView(postEditText);

			dialogBuilder.setView(container);

			dialogBuilder.setPositiveButton(activity.getString(R.string.action_add), (dialog, which) ->
			{
				// The text is trimmed, so input of only spaces or newlines has length 0 and sends
				// no request; the dialog closes either way.
				String message = postEditText.getText().toString().trim();
				if (message.length() > 0)
				{
					new RequestInsertQuickMessageTask(activity, message).execute();
				}
			});
			dialogBuilder.setNegativeButton(activity.getString(R.string.action_cancel), (dialog, which) ->
			{
				dialog.cancel();
			});

			dialogBuilder.show();
		});

		// Show the Up button in the action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The list is fetched unless rows were saved after a completed load. After recreation
		// the saved rows are shown again without a network call.
		if (savedInstanceState == null || !savedInstanceState.containsKey("mList"))
		{
			new RequestQuickMessagesTask(this).execute();
		}
		else
		{
			// Restored rows count as loaded, so they are saved again if the activity is recreated
			// once more.
			mList = savedInstanceState.getParcelableArrayList("mList");
			mListLoaded = true;
			refreshData();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mListLoaded)
		{
			outState.putParcelableArrayList("mList", mList);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// close this activity when a notification needs a specific section to be opened
		if (NotificationUtils.needGoToSpecificSection())
		{
			finish();
			return;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Just finish this activity
		onSupportNavigateUp();
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		finish();
		return true;
	}

	/**
	 * Called by a row tap and by the menu's insert action; the caller receives RESULT_OK with the
	 * row's title under RETURN_TEXT, then this activity closes.
	 */
	void returnIntentWithMessageTextAndFinish(SelectionRowInfo selectionRowInfo)
	{
		Intent result = new Intent();
		result.putExtra(RETURN_TEXT, selectionRowInfo.title);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	private void refreshData()
	{
		// Example: with 3 rows the empty layout is GONE and the list VISIBLE; with 0 rows or a
		// null list it is the reverse. The loading layout is hidden at the end in every case.
		mEmptyLayout.setVisibility(mList != null && mList.size() != 0 ? View.GONE : View.VISIBLE);
		mQuickMessagesLayout.setVisibility(mList == null || mList.size() <= 0 ? View.GONE : View.VISIBLE);
		// The adapter sorts the list it is given in place, so mList itself ends up in display
		// order.
		mAdapter.setSelectionRowInfoList(mList);
		mLoadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Fetches every quick message for the current customer; a failed fetch closes the screen.
	 */
	private class RequestQuickMessagesTask extends AsyncTask<Void, Void, Boolean>
	{
		private final Context tContext;

		private RequestResult tConnResult;

		RequestQuickMessagesTask(Context pContext)
		{
			tContext = pContext;
		}

		@Override
		protected void onPreExecute()
		{
			mLoadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// The path resource holds placeholders: "$CUSTOMER" becomes the current customer code,
			// and "(device)" becomes android-parent in PARENT state and android-customer
			// otherwise. The other two tasks build their URLs the same way.
			String urlString = RequestUtils.REQUEST_URL_API_BASE
					+ App.getContext().getString(R.string.request_path_messaging_quickMessages)
							.replace("$CUSTOMER", App.getCurrentCustomerCode())
							.replace("(device)", (App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer"));

			tConnResult = RequestUtils.makeRequest(tContext, "GET", urlString, "application/x-www-form-urlencoded", null);

			// Success needs HTTP 200 and a body that parsed as a JSON array; a 200 with an object
			// or no body counts as failure.
			return (tConnResult.responseCode == HttpURLConnection.HTTP_OK && tConnResult.responseJSONArray != null);
		}

		@Override
		protected void onPostExecute(final Boolean success)
		{
			mLoadingLayout.setVisibility(View.GONE);

			if (success && tConnResult.responseJSONArray != null)
			{
				ArrayList<SelectionRowInfo> messagingQuickMessageList = new ArrayList<>();

				ArrayList<HashMap<String, Object>> list = new ArrayList<>();
				try
				{
					// If parsing throws, list keeps its empty initial value, so the screen is
					// marked loaded and shows the empty layout instead of the error dialog.
					list = JsonUtils.jsonArrayToArrayList(tConnResult.responseJSONArray);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				if (list != null && list.size() > 0)
				{
					for (HashMap<String, Object> map : list)
					{
						// Each JSON object becomes one row of type MESSAGING_QUICK_MESSAGE.
						messagingQuickMessageList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.MESSAGING_QUICK_MESSAGE, map));
					}
				}

				mList = messagingQuickMessageList;
				mListLoaded = true;
				refreshData();
			}
			else if (!(((Activity)tContext).isFinishing() || ((Activity)tContext).isDestroyed()))
			{
				// Reached only while the activity is neither finishing nor destroyed. Both OK and
				// cancel finish the activity, so the screen closes whenever the fetch fails.
				AlertDialog.Builder builder = new AlertDialog.Builder(tContext);
				builder.setCancelable(false);
				builder.setTitle(getString(R.string.msg_error_while_loading_data));
				builder.setMessage(getString(R.string.msg_check_connection_and_try_again));
				builder.setPositiveButton(getString(R.string.action_ok), (dialog, id) -> finish());
				builder.setOnCancelListener(dialog -> finish());
				builder.show();
			}
		}

		@Override
		protected void onCancelled()
		{
			mLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts one new message text and appends the object the server returns as a new row.
	 */
	private class RequestInsertQuickMessageTask extends AsyncTask<Void, Void, Boolean>
	{
		private final Context tContext;

		private final String tMessageText;

		private RequestResult tConnResult;

		RequestInsertQuickMessageTask(Context pContext, String pMessageText)
		{
			tContext = pContext;
			tMessageText = pMessageText;
		}

		@Override
		protected void onPreExecute()
		{
			mLoadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// The body is a single "text" field encoded as JSON, matching the JSON content type of
			// the request below.
			HashMap<String, Object> data = new HashMap<>();
			data.put("text", tMessageText);
			String postData = RequestUtils.buildPostParameters(data, RequestUtils.MimeType.JSON);

			String urlString = RequestUtils.REQUEST_URL_API_BASE
					+ App.getContext().getString(R.string.request_path_messaging_quickMessages)
							.replace("$CUSTOMER", App.getCurrentCustomerCode())
							.replace("(device)", (App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer"));

			tConnResult = RequestUtils.makeRequest(tContext, "POST", urlString, "application/json; charset=utf-8", postData);

			// A JSON object must come back because that object, not the typed text, becomes the
			// new row.
			return (tConnResult.responseCode == HttpURLConnection.HTTP_OK && tConnResult.responseJSONObject != null);
		}

		@Override
		protected void onPostExecute(final Boolean success)
		{
			mLoadingLayout.setVisibility(View.GONE);

			if (success)
			{
				try
				{
					// The row is appended to mList, and refreshData sorts it into place; if
					// conversion throws, nothing is added and no error appears, the loading layout
					// already being hidden.
					mList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.MESSAGING_QUICK_MESSAGE, JsonUtils.jsonToHashMap(tConnResult.responseJSONObject)));
					refreshData();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				if (!(((Activity)tContext).isFinishing() || ((Activity)tContext).isDestroyed()))
				{
					// Unlike a failed fetch, OK only closes the dialog, and the screen stays open
					// so the user can try again.
					new AlertDialog.Builder(tContext).setCancelable(false).setTitle(App.getContext().getString(R.string.msg_an_error_occurred))
							.setMessage(App.getContext().getString(R.string.msg_check_connection_and_try_again))
							.setPositiveButton(App.getContext().getString(R.string.action_ok), null).show();
				}
			}
		}

		@Override
		protected void onCancelled()
		{
			mLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Deletes one row on the server by its id and removes it from the local list on success.
	 */
	private class RequestDeleteQuickMessageTask extends AsyncTask<String, Void, Boolean>
	{
		private final Context tContext;

		private final SelectionRowInfo tSelectionRowInfo;

		private RequestResult tConnResult;

		RequestDeleteQuickMessageTask(Context pContext, SelectionRowInfo pSelectionRowInfo)
		{
			tContext = pContext;
			tSelectionRowInfo = pSelectionRowInfo;
		}

		@Override
		protected void onPreExecute()
		{
			mLoadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			// Besides the customer and device placeholders, "(id)" is replaced with the row's id.
			String urlString = RequestUtils.REQUEST_URL_API_BASE
					+ App.getContext().getString(R.string.request_path_messaging_quickMessages_id)
							.replace("$CUSTOMER", App.getCurrentCustomerCode())
							.replace("(id)", tSelectionRowInfo.id)
							.replace("(device)", (App.getAppState() == App.AppState.PARENT ? "android-parent" : "android-customer"));

			tConnResult = RequestUtils.makeRequest(tContext, "DELETE", urlString, "application/x-www-form-urlencoded", null);

			// Only the status code decides success; the response body is not read.
			return (tConnResult.responseCode == HttpURLConnection.HTTP_OK);
		}

		@Override
		protected void onPostExecute(final Boolean success)
		{
			mLoadingLayout.setVisibility(View.GONE);

			if (success)
			{
				// The row came from the adapter's copy, which holds the same objects as mList, so
				// remove finds it through the list's equals comparison.
				mList.remove(tSelectionRowInfo);
				refreshData();
			}
			else if (!(((Activity)tContext).isFinishing() || ((Activity)tContext).isDestroyed()))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(tContext);
				builder.setCancelable(false);
				builder.setTitle(getString(R.string.msg_error_while_loading_data));
				builder.setMessage(getString(R.string.msg_check_connection_and_try_again));
				builder.setPositiveButton(getString(R.string.action_ok), null);
				builder.show();
			}
		}

		@Override
		protected void onCancelled()
		{
			mLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds a sorted snapshot of the rows; every change reaches it through
	 * setSelectionRowInfoList.
	 */
	private class ListAdapter extends RecyclerView.Adapter<ListViewHolder>
	{
		private final Context mContext;

		private List<SelectionRowInfo> mSelectionRowInfoList;

		public ListAdapter(Context context)
		{
			this.mContext = context;
			this.mSelectionRowInfoList = new ArrayList<>();
		}

		public void setSelectionRowInfoList(List<SelectionRowInfo> selectionRowInfoList)
		{
			if (selectionRowInfoList != null)
			{
				// Sorts the caller's list in place, using SelectionRowInfo's natural ordering.
				Collections.sort(selectionRowInfoList);
			}

			// A fresh list is built on each call, so later changes to mList do not reach the
			// adapter until the next call.
			this.mSelectionRowInfoList = new ArrayList<>();
			if (selectionRowInfoList != null && selectionRowInfoList.size() > 0)
			{
				this.mSelectionRowInfoList.addAll(selectionRowInfoList);
			}

			((Activity)this.mContext).runOnUiThread(this::notifyDataSetChanged);
		}

		public void redraw()
		{
			((Activity)this.mContext).runOnUiThread(this::notifyDataSetChanged);
		}

		/**
		 * Returns null for any position at or past the end instead of throwing; bindRow and
		 * onClick treat a null row as blank.
		 */
		public Object getItem(int position)
		{
			if (this.mSelectionRowInfoList != null && this.mSelectionRowInfoList.size() > position)
			{
				return this.mSelectionRowInfoList.get(position);
			}

			return null;
		}

		@Override
		@NonNull
		public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			// The inflated row is not attached here because the RecyclerView adds it itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_messaging_quick_messages_row, parent, false);
			return new ListViewHolder(mContext, view);
		}

		@Override
		public void onBindViewHolder(final ListViewHolder holder, final int position)
		{
			holder.bindRow((SelectionRowInfo)this.getItem(position));
		}

		@Override
		public int getItemCount()
		{
			if (this.mSelectionRowInfoList == null)
			{
				return 0;
			}
			else
			{
				return this.mSelectionRowInfoList.size();
			}
		}
	}

	/**
	 * Binds one row's text and handles its clicks: tapping the row returns its text, and the menu
	 * button offers insert or delete.
	 */
	private class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private final Context mContext;

		private final TextView mMessageText;

		private final ImageView mMenuMoreButton;

		private SelectionRowInfo mSelectionRowInfo;

		public ListViewHolder(Context context, View view)
		{
			super(view);
			this.mContext = context;

			this.mMessageText = view.findViewById(R.id.message_text);
			this.mMenuMoreButton = view.findViewById(R.id.menu_more);

			// One listener serves both the row and the button; onClick tells them apart by
			// comparing the view.
			view.setOnClickListener(this);
			this.mMenuMoreButton.setOnClickListener(this);
		}

		public void bindRow(SelectionRowInfo selectionRowInfo)
		{
			// The row is stored before the null check, so a holder bound to null drops its old row
			// and onClick ignores it.
			this.mSelectionRowInfo = selectionRowInfo;

			if (selectionRowInfo == null)
			{
				this.mMessageText.setText("");
				return;
			}

			this.mMessageText.setText(selectionRowInfo.title);
		}

		@Override
		public void onClick(View view)
		{
			if (this.mSelectionRowInfo == null)
			{
				return;
			}
			if (view == this.mMenuMoreButton)
			{
				PopupMenu popupMenu = new PopupMenu(this.mContext, this.mMenuMoreButton);
				popupMenu.getMenuInflater().inflate(R.menu.messaging_quick_message, popupMenu.getMenu());
				popupMenu.setOnMenuItemClickListener(item ->
				{
					// Insert does the same as tapping the row: it returns the title and finishes.
					if (item.getItemId() == R.id.action_insert)
					{
						returnIntentWithMessageTextAndFinish(this.mSelectionRowInfo);
					}
					if (item.getItemId() == R.id.action_delete)
					{
						// Deletion asks for confirmation first; only confirm starts the delete
						// task, and cancel does nothing.
						AlertDialog.Builder builder = AppUtils.createAlertDialog(this.mContext, App.getContext().getString(R.string.post_delete_confirm_question), null, -1);
						builder.setPositiveButton(App.getContext().getString(R.string.action_confirm), (dialog, which) ->
						{
							new RequestDeleteQuickMessageTask(this.mContext, this.mSelectionRowInfo).execute();
						});
						builder.setNegativeButton(App.getContext().getString(R.string.action_cancel), (dialog, which) -> {});
						builder.create().show();
					}
					// Returning true marks every menu item as handled.
					return true;
				});
				popupMenu.show();
			}
			else
			{
				returnIntentWithMessageTextAndFinish(this.mSelectionRowInfo);
			}
		}
	}
}
