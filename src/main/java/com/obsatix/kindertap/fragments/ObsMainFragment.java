/*
 * Runs the observations screen as a list-and-preview pair: a list pane in the left container and a
 * preview pane in the right container, both held by the activity's fragment manager rather than a
 * child manager. The list reports selection, clearing and insert requests through the listener
 * callbacks. Those callbacks pass the chosen id to the preview, refresh the options menu and, on a
 * single-pane layout, switch which pane is visible. On a tablet in landscape both panes show side
 * by side; otherwise one pane shows at a time, and the drawer toggle becomes a back arrow while
 * the preview is open. Editing and inserting happen in separate activities, and the ids they
 * return are fed back to both panes.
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

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.activities.ObsEditActivity;
import com.obsatix.kindertap.activities.ObsInsertActivity;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.components.MetricsInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.UsersLogsUtils;

import java.util.List;

public class ObsMainFragment extends MainFragment implements ObsListFragment.OnObsSelectedListener, ObsPreviewFragment.OnObsEditListener {
    /**
     * Bundle key under which newInstance stores the class id that onCreateView passes on to the
     * list pane.
     */
    private static final String ARG_CLASS_ID = "ARG_CLASS_ID";
    public static final String TAG = "ObsMainFragment";

    /**
     * The class id goes into the arguments rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static ObsMainFragment newInstance(String classId) {
        LogUtils.e(TAG, "newInstance");
        ObsMainFragment fragment = new ObsMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLASS_ID, classId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getTitle() {
        // Needs an attached activity, since the string is read through getActivity().
        return getActivity().getString(R.string.title_section_observations);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The panes belong to the activity's fragment manager, so they are not destroyed with this
        // fragment and must be removed here. The removal is skipped once that manager is
        // destroyed, because a transaction cannot be committed then.
        if (!getActivity().getSupportFragmentManager().isDestroyed()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container))
                    .commit();

            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container))
                    .commit();

            LogUtils.e(TAG, "onDestroy");

            //restore back the main toggle
            ActionBarDrawerToggle toggle = getToggle();
            // Turns the drawer indicator back on and drops the back-arrow listener set by
            // showOnlyPreviewFragment, so the next screen gets the normal navigation toggle.
            if (toggle != null) {
                toggle.setDrawerIndicatorEnabled(true);
                toggle.setToolbarNavigationClickListener(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A read entry is written to the user log every time the screen comes back to the
        // foreground, not only on first display.
        logRead();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LogUtils.e(TAG, "onCreateView");

        View rootActivity =  inflater.inflate(R.layout.fragment_obs_main, container, false);

        // Panes are added only on a fresh start. After recreation the fragment manager restores
        // the existing list and preview, and replacing them would lose their restored selection.
        if (savedInstanceState == null) {
            ObsListFragment leftFragment = ObsListFragment.newInstance(getArguments().getString(ARG_CLASS_ID));

            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.left_fragment_container, leftFragment)
                    .commit();

            // The preview starts with a null id, meaning nothing is selected. onViewCreated and
            // onCreateOptionsMenu both read a null id as "no observation chosen".
            ObsPreviewFragment rightFragment = ObsPreviewFragment.newInstance(null);

            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.right_fragment_container, rightFragment)
                    .commit();
        }

        return rootActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogUtils.e(TAG, "onViewCreated");

        setToolbarVisibility(View.VISIBLE);
        hideTabLayout();
        hideFAB();

        View leftLayout = view.findViewById(R.id.left_fragment_layout);
        // In dual view the list is fixed at 320dp, converted to pixels, and the preview takes the
        // remaining width.
        if (isDualView()) {
            leftLayout.getLayoutParams().width = (int) FormatUtils.convertDpToPixel(getContext(), 320.0F);
            showBothFragments();
        } else {
            leftLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            ObsPreviewFragment previewFragment = null;

            // In single-pane mode the visible pane is chosen from the preview's current id. For
            // example, after rotating from landscape with an observation selected, only the
            // preview shows. With no selection, or if the right container does not hold a preview,
            // only the list shows.
            if (getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container) instanceof ObsPreviewFragment) {
                previewFragment = (ObsPreviewFragment) (getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container));
            }
            if (previewFragment != null && previewFragment.getObsID() != null) { //obs selected, show only right fragment
                showOnlyPreviewFragment();
            } else { //no obs selected, show only the list
                showOnlyListFragment();
            }
        }
    }

    @Override
    public void setClassId(String classId) {
        super.setClassId(classId);

        // Passes the new class on to the list pane; this expects the left container to already
        // hold an ObsListFragment.
        ObsListFragment leftFragment = (ObsListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container);
        leftFragment.setClassId(classId);
    }

    /**
     * True only for a tablet in landscape; a tablet in portrait and any non-tablet get the
     * single-pane layout.
     */
    private boolean isDualView() {
        return App.isTablet(getActivity()) && App.isLandscape(getResources());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so the observations menu replaces any items left there rather
        // than being added to them.
        menu.clear();

        inflater.inflate(R.menu.obs, menu);

        //show the edit action only when an obs is selected
        String obsID = ((ObsPreviewFragment) (getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container))).getObsID();
        // Edit is visible only while the preview holds an id. Every callback that changes that id
        // calls invalidateOptionsMenu, so this check runs again afterwards.
        menu.findItem(R.id.action_edit).setVisible(obsID != null);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() ==  R.id.action_edit) {
            // The edit target is the observation currently shown in the preview. The result comes
            // back to onActivityResult under EDIT_OBS.
            String obsID = ((ObsPreviewFragment) (getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container))).getObsID();

            Intent obsEditIntent = new Intent(getContext(), ObsEditActivity.class);
            obsEditIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            obsEditIntent.putExtra("EXTRA_OBS_ID", obsID);
            startActivityForResult(obsEditIntent, EDIT_OBS);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Request codes that tell onActivityResult which activity has returned.
     */
    private static final int EDIT_OBS = 1;
    private static final int INSERT_OBS = 2;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == EDIT_OBS) { //edit obs finished
            // On success the saved id becomes both the highlighted list row and the preview's
            // observation, so the two panes stay in agreement. On any other result the selection
            // is left as it was.
            if (resultCode == Activity.RESULT_OK) { //just highlight saved obs
                ObsListFragment leftFragment = (ObsListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container);
                leftFragment.setSelectedObsId(data.getStringExtra("RETURN_SAVED_OBS_ID"));

                ObsPreviewFragment rightFragment = (ObsPreviewFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container);
                rightFragment.setObsID(data.getStringExtra("RETURN_SAVED_OBS_ID"));
            }

            // The menu is refreshed whatever the result, so Edit visibility always matches the
            // preview's id.
            getActivity().invalidateOptionsMenu();
        }

        if (requestCode == INSERT_OBS) { //insert obs finished
            // Same as the edit case, but the inserted id is also selected in the preview. After an
            // insert from the list, the new observation is therefore shown and Edit becomes
            // visible.
            if (resultCode == Activity.RESULT_OK) { //just highlight inserted obs
                ObsListFragment leftFragment = (ObsListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container);
                leftFragment.setSelectedObsId(data.getStringExtra("RETURN_INSERTED_OBS_ID"));

                //select obs also in the right fragment
                ObsPreviewFragment rightFragment = (ObsPreviewFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container);
                rightFragment.setObsID(data.getStringExtra("RETURN_INSERTED_OBS_ID"));
            }

            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
     public void onKidsOfSelectedClassChanged(final List<KidInfo> kidsOfSelectedClass) {
        super.onKidsOfSelectedClassChanged(kidsOfSelectedClass);

        // The new kid list is handed to the list pane, and a fresh read entry is logged for the
        // class.
        ObsListFragment leftFragment = (ObsListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container);
        leftFragment.onKidsOfSelectedClassChanged(kidsOfSelectedClass);

        logRead();
    }

    /**
     * Used only in dual view. The drawer indicator stays on because the list is always visible, so
     * no back navigation is needed.
     */
    private void showBothFragments() {
        getActivity().findViewById(R.id.left_fragment_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.right_fragment_layout).setVisibility(View.VISIBLE);

        ActionBarDrawerToggle toggle = getToggle();
        if (toggle != null) {
            toggle.setDrawerIndicatorEnabled(true);
        }
    }

    /**
     * Hides the list and swaps the drawer indicator for a back arrow. Pressing the arrow clears
     * the list selection, resets the preview id, refreshes the menu so Edit disappears, and shows
     * the list again. syncState is called so the new icon is drawn at once.
     */
    private void showOnlyPreviewFragment() {
        getActivity().findViewById(R.id.left_fragment_layout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.right_fragment_layout).setVisibility(View.VISIBLE);

        ActionBarDrawerToggle toggle = getToggle();
        if (toggle != null) {
            toggle.setDrawerIndicatorEnabled(false);
            toggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
            toggle.syncState();

            toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ObsListFragment) (getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container))).clearSelection();

                            ((ObsPreviewFragment) (getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container))).resetObsID();

                            getActivity().invalidateOptionsMenu();

                            showOnlyListFragment();
                        }
                    });
                }
            });
        }
    }

    private void logRead() {
        // The logged class id comes from MainActivity's current class, not from this fragment's
        // argument.
        UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.READ, UsersLogsUtils.Category.OBS, String.format("Get kid observations of class %s", MainActivity.getCurrentClassId()));
    }

    /**
     * Re-enabling the drawer indicator returns navigation clicks to the drawer. The back-arrow
     * listener set earlier acts only while the indicator is off, so it is left in place.
     */
    private void showOnlyListFragment() {
        getActivity().findViewById(R.id.left_fragment_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.right_fragment_layout).setVisibility(View.GONE);

        //restore back the main toggle
        ActionBarDrawerToggle toggle = getToggle();
        if (toggle != null) {
            toggle.setDrawerIndicatorEnabled(true);
        }
    }

    @Override
    public void onObsSelected(String obsId) {
        LogUtils.e(TAG, "onObsSelected " + obsId);

        // Every selection reaches the preview. Only the single-pane layout then switches panes; in
        // dual view the list stays visible beside it.
        ObsPreviewFragment rightFragment = (ObsPreviewFragment) (getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container));
        rightFragment.setObsID(obsId);

        getActivity().invalidateOptionsMenu();

        if (!isDualView()) { // keep the listFragment for dual views
            showOnlyPreviewFragment();
        }
    }

    @Override
    public void onObsClearSelection() {
        LogUtils.e(TAG, "onObsClearSelection");

        // Clearing resets the preview and the menu but leaves pane visibility unchanged.
        ObsPreviewFragment rightFragment = (ObsPreviewFragment) (getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container));
        rightFragment.resetObsID();

        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onObsInsert() {
        MetricsInfo.ModuleMetricsInfo obsPlusInfo = MainActivity.sMetricsInfo.getObsPlusInfo();
        // When the user can manage subscriptions and the observations-plus metric is disabled,
        // inserting is blocked by a dialog. Its message fills the {{value}} and {{maxValue}}
        // placeholders with the metric's current value and limit. Otherwise the insert activity
        // opens, and its result arrives under INSERT_OBS.
        if (MainActivity.sSubscriptionInfo.canManageSubscriptions() && obsPlusInfo.isDisable()) {
            AppUtils.showAlertDialog(getContext(), getString(R.string.dashboard_notification_metrics_obs_plus_disable_message_text)
                    .replace("{{value}}", FormatUtils.printDoubleFriendly(obsPlusInfo.getValue()))
                    .replace("{{maxValue}}", FormatUtils.printDoubleFriendly(obsPlusInfo.getMaxValue())),
                    getString(R.string.dashboard_notification_metrics_obs_plus_disable_message_title), R.drawable.ic_metrics_disable);
        } else {
            Intent addKidIntent = new Intent(getContext(), ObsInsertActivity.class);
            addKidIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(addKidIntent, INSERT_OBS);
        }
    }

    @Override
    public void onObsEdit(String obsId) {
    }

}
