/*
 * Hosts two fragments for editing one observation: a structure pane on the left that reports what
 * the user picks, and a values pane on the right that edits the pick. On a tablet in landscape
 * both panes show side by side; otherwise only one is visible, and selection callbacks and back/up
 * switch between them. Change callbacks from the values pane set the edited flag and ask the
 * structure pane to recompute its item results. That flag decides whether leaving asks to save.
 * Saving and deleting are handed to the structure fragment, and the result intent carries the
 * saved id or null.
 */
package com.obsatix.kindertap.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.ObsElementInfo;
import com.obsatix.kindertap.components.ObsInfo;
import com.obsatix.kindertap.components.ObsItemValuesInfo;
import com.obsatix.kindertap.components.ObsModelPrefsInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.fragments.ObsEditStructFragment;
import com.obsatix.kindertap.fragments.ObsEditValuesFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;

import java.util.HashMap;

public class ObsEditActivity extends AppCompatActivity
		implements ObsEditStructFragment.OnObsGroupSelectedListener,
		ObsEditValuesFragment.OnObsValuesChangedListener {

	public static final String TAG = "ObsEditActivity";
	public static final String EXTRA_OBS_ID = "EXTRA_OBS_ID";
	public static final String RETURN_SAVED_OBS_ID = "RETURN_SAVED_OBS_ID";
	/**
	 * Set by onValueChanged and onGeneralsChanged, cleared only by a successful save, and kept
	 * across recreation under the "edited" key in onSaveInstanceState.
	 */
	private boolean edited;

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("edited", edited);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_obs_edit);

		String obsId = null;
		// getExtras() is checked first because it can be null; with no extra, obsId stays null and
		// is passed as null to the structure fragment.
		if (getIntent().getExtras() != null && getIntent().getExtras().
				containsKey(EXTRA_OBS_ID)) {
			obsId = getIntent().getStringExtra(EXTRA_OBS_ID);
		}

		// Fragments are created only on first launch; on recreation the fragment manager restores
		// them, so only the flag is read back here.
		if (savedInstanceState == null) {
			edited = false;
			ObsEditStructFragment obsEditStructFragment =
					ObsEditStructFragment.newInstance(obsId);
			getSupportFragmentManager().
					beginTransaction().
					replace(R.id.left_fragment_container,
							obsEditStructFragment).commit();
			ObsEditValuesFragment obsEditValuesFragment =
					ObsEditValuesFragment.newInstance();
			getSupportFragmentManager().
					beginTransaction().
					replace(R.id.right_fragment_container,
							obsEditValuesFragment).commit();
		} else {
			edited = savedInstanceState.getBoolean("edited");
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Dual view pins the left pane to 320dp. Single view makes it full width and picks the
		// visible pane from the values fragment's state.
		if (isDualView()) {
			LinearLayout leftLinearLayout =
					findViewById(R.id.left_fragment_layout);
			ViewGroup.LayoutParams leftLinearLayoutParams =
					leftLinearLayout.getLayoutParams();
			leftLinearLayoutParams.width =
					(int) FormatUtils.convertDpToPixel(this, 320f);
			showBothFragments();
		} else {
			LinearLayout leftLinearLayout =
					findViewById(R.id.left_fragment_layout);
			ViewGroup.LayoutParams leftLinearLayoutParams =
					leftLinearLayout.getLayoutParams();
			leftLinearLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			ObsEditValuesFragment valuesFragment =
					((ObsEditValuesFragment) getSupportFragmentManager().
							findFragmentById(R.id.right_fragment_container));
			// A non-null group map means a group was open before recreation, for example after
			// rotating to portrait, so the values pane stays in front.
			if (valuesFragment != null &&
					valuesFragment.getGroupMap() != null) {
				showOnlyValuesFragment();
			} else {
				showOnlyStructFragment();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same path as the up button, so both ask the same save question.
		onSupportNavigateUp();
	}

	@Override
	public boolean onSupportNavigateUp() {
		ObsEditValuesFragment valuesFragment =
				((ObsEditValuesFragment) getSupportFragmentManager().
						findFragmentById(R.id.right_fragment_container));
		// In single view with a group open, back only returns to the structure list, clearing the
		// selection in both panes and rebuilding the menu so save and delete show again.
		if (!isDualView()
				&& valuesFragment != null
				&& valuesFragment.getGroupMap() != null) {
			((ObsEditStructFragment) getSupportFragmentManager().
					findFragmentById(R.id.left_fragment_container)).
					clearSelection();
			((ObsEditValuesFragment) getSupportFragmentManager().
					findFragmentById(R.id.right_fragment_container)).
					resetElements();
			invalidateOptionsMenu();
			showOnlyStructFragment();
		} else {
			// Otherwise the activity is being left, and the save prompt appears only if something
			// changed.
			if (edited) {
				AlertDialog.Builder alertDialog =
						AppUtils.createAlertDialog(this,
								getString(R.string.
										obs_edit_values_exit_without_saving),
								null, -1);
				alertDialog.setPositiveButton(
						getString(R.string.action_save),
						new DialogInterface.OnClickListener() {
							@Override public void onClick(
									DialogInterface dialog,
									int which) {
								saveObs();
							}
						});
				alertDialog.setNegativeButton(
						getString(R.string.action_exit_without_saving),
						new DialogInterface.OnClickListener() {
							@Override public void onClick(
									DialogInterface dialog,
									int which) {
								exitWithoutSaving();
							}
						});
				alertDialog.create().show();
			} else {
				exitWithoutSaving();
			}
		}
		// Returns true on every branch, so the event is always treated as handled here.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first because invalidateOptionsMenu runs this again after each selection change.
		menu.clear();
		getMenuInflater().inflate(R.menu.obs_edit, menu);
		ObsEditValuesFragment valuesFragment =
				((ObsEditValuesFragment) getSupportFragmentManager().
						findFragmentById(R.id.right_fragment_container));
		MenuItem save = menu.findItem(R.id.action_save);
		// Save and delete are hidden only while single view is showing a group's values; in dual
		// view, or with no group map, both stay visible.
		save.setVisible(isDualView()
				|| valuesFragment == null
				|| valuesFragment.getGroupMap() == null);
		MenuItem delete = menu.findItem(R.id.action_delete);
		delete.setVisible(isDualView()
				|| valuesFragment == null
				|| valuesFragment.getGroupMap() == null);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_save) {
			saveObs();
		}

		if (id == R.id.action_delete) {
			deleteObs();
		}

		// Both handled ids still fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private void saveObs() {
		// The fragment returns the saved id, or null when the save did not go through.
		String newOid =
				((ObsEditStructFragment) getSupportFragmentManager().
						findFragmentById(R.id.left_fragment_container)).
						saveObsWithAlert();
		// On null the activity stays open and edited keeps its value, so a later exit still asks
		// to save.
		if (newOid != null) {
			edited = false;
			Intent returnIntent = new Intent();
			returnIntent.putExtra(RETURN_SAVED_OBS_ID, newOid);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	/**
	 * Confirmation and removal are left to the structure fragment; no result is set and finish is
	 * not called here.
	 */
	private void deleteObs() {
		((ObsEditStructFragment) getSupportFragmentManager().
					findFragmentById(R.id.left_fragment_container)).
					deleteObsWithAlertDialog();
	}

	private void exitWithoutSaving() {
		Intent returnIntent = new Intent();
		// The key is put with an explicit null, so a caller that reads RETURN_SAVED_OBS_ID gets
		// null rather than a missing extra.
		returnIntent.putExtra(RETURN_SAVED_OBS_ID, (String) null);
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

	private boolean isDualView() {
		// Checked on each call, so it follows the current configuration after a rotation.
		return App.isTablet(this) && App.isLandscape(getResources());
	}

	private void showBothFragments() {
		findViewById(R.id.left_fragment_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.right_fragment_layout).setVisibility(View.VISIBLE);
	}

	private void showOnlyValuesFragment() {
		findViewById(R.id.left_fragment_layout).setVisibility(View.GONE);
		findViewById(R.id.right_fragment_layout).setVisibility(View.VISIBLE);
	}

	private void showOnlyStructFragment() {
		findViewById(R.id.left_fragment_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.right_fragment_layout).setVisibility(View.GONE);
	}

	@Override
	public void onGeneralsSelected(
			ObsInfo obsInfo, ObsModelPrefsInfo obsModelPrefs) {
		((ObsEditValuesFragment) getSupportFragmentManager().
				findFragmentById(R.id.right_fragment_container)).
				setGenerals(obsInfo, obsModelPrefs);
		// The menu is rebuilt so save and delete visibility is worked out again from the values
		// fragment's new state.
		invalidateOptionsMenu();
		if (!isDualView()) {
			showOnlyValuesFragment();
		}
	}

	@Override
	public void onGroupOfElementsSelected(
			ObsElementInfo obsElement, HashMap<Double,
			HashMap<String, Object>> obsItemValueMap) {
		((ObsEditValuesFragment) getSupportFragmentManager().
				findFragmentById(R.id.right_fragment_container)).
				setObsElementInfo(obsElement, obsItemValueMap, null);
		// Same flow as onGeneralsSelected; a group of elements passes null item values, unlike
		// onGroupOfItemsSelected.
		invalidateOptionsMenu();
		if (!isDualView()) {
			showOnlyValuesFragment();
		}
	}

	@Override
	public void onGroupOfItemsSelected(
			ObsElementInfo obsElement,
			HashMap<Double, HashMap<String, Object>> obsItemValueMap,
			ObsItemValuesInfo obsItemValues) {
		((ObsEditValuesFragment) getSupportFragmentManager().
				findFragmentById(R.id.right_fragment_container)).
				setObsElementInfo(obsElement, obsItemValueMap, obsItemValues);
		// Same as the elements case, but the chosen item values go on to the values fragment.
		invalidateOptionsMenu();
		if (!isDualView()) {
			showOnlyValuesFragment();
		}
	}

	@Override
	public void onGroupClearSelection() {
		((ObsEditValuesFragment) getSupportFragmentManager().
				findFragmentById(R.id.right_fragment_container)).
				resetElements();
		// Only the values pane is reset and the menu rebuilt; the visible pane is not switched
		// here.
		invalidateOptionsMenu();
	}

	@Override
	public void onValueChanged(double typeId) {
		LogUtils.e("EDITEDIT", "onValueChanged: " + String.valueOf(typeId));
		// Any single value change marks the observation as edited, and the structure pane
		// recomputes its item results from the new value.
		edited = true;
		((ObsEditStructFragment) getSupportFragmentManager().
				findFragmentById(R.id.left_fragment_container)).
				updateItemResults();
	}

	@Override
	public void onGeneralsChanged() {
		LogUtils.e("EDITEDIT", "onGeneralsChanged");
		// A change to the general fields counts as an edit in the same way and triggers the same
		// recomputation.
		edited = true;
		((ObsEditStructFragment) getSupportFragmentManager().
				findFragmentById(R.id.left_fragment_container)).
				updateItemResults();
	}
}
