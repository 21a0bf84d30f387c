/*
 * Shows an observation's model structure as a collapsible list of groups and reports the chosen
 * group to the host activity. onCreate loads the observation, its model, its value collection and
 * item results, either from the database by id or from saved state. onCreateView puts a generals
 * row at the top of the group list and hands the list to GroupAdapter. GroupAdapter and
 * GroupViewHolder read the fragment's shared fields: the opened keys decide which rows are visible
 * and which way each arrow points, and the selected key decides which row is highlighted. Taps on
 * leaf rows change the selection and call OnObsGroupSelectedListener, while taps on other rows
 * open or close them; save and delete go through ObsUtils and finish the activity with a result.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.ObsElementInfo;
import com.obsatix.kindertap.components.ObsInfo;
import com.obsatix.kindertap.components.ObsItemValuesInfo;
import com.obsatix.kindertap.components.ObsModelInfo;
import com.obsatix.kindertap.components.ObsModelPrefsInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.ObsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Create it through newInstance so that ARG_OBS_ID is present; without arguments or saved state,
 * mObsId stays null and onCreateView builds no adapter.
 */
public class ObsEditStructFragment extends Fragment {

    public static final String TAG = "ObsEditStructFragment";

    // Arguments
    private static final String ARG_OBS_ID = "ARG_OBS_ID";

    // Informations State
    private String mObsId;
    /**
     * Keys of the groups the user has expanded. A row is visible only while every one of its
     * parent keys is in this list, and the list survives recreation as a double array.
     */
    private ArrayList<Double> mOpenedGroupsKey;

    // Selection State
    private double mSelectedGroupKey;

    // Data Objects
    private ObsInfo mObsInfo;
    private ObsModelInfo mObsModelInfo;
    /**
     * Values entered for the observation, keyed by element key. The listener receives this same
     * map object, and saveObsWithAlert saves whatever it holds at that moment.
     */
    private HashMap<Double, HashMap<String, Object>> mValueCollection;
    /**
     * Per-item results derived from the model and mValueCollection. Rows read them to fill the
     * total label of GROUP_ITEMS groups, and updateItemResults rebuilds them.
     */
    private ArrayList<HashMap<String, Object>> mItemResults;

    // UI Objects
    private RecyclerView mRecyclerView;
    /**
     * Set in onAttach and cleared in onDetach, which is why click handling checks it for null
     * before each callback.
     */
    private OnObsGroupSelectedListener mListener;
    /**
     * Stays null until onCreateView runs with a non-null mObsId.
     */
    private GroupAdapter mGroupAdapter = null;

    /**
     * Stores the id in the arguments bundle, where onCreate reads it on a fresh start.
     */
    public static ObsEditStructFragment newInstance(String obsId) {
        ObsEditStructFragment fragment = new ObsEditStructFragment();
        Bundle args = new Bundle();
        args.putString(ARG_OBS_ID, obsId);
        fragment.setArguments(args);
        return fragment;
    }

    public ObsEditStructFragment() {
    }

    /**
     * The model itself is not saved, because onCreate derives it again from the restored ObsInfo
     * map.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("mObsId", mObsId);
        outState.putDouble("mSelectedGroupKey", mSelectedGroupKey);

        // An empty array is written when no group is open, so restoring always finds a non-null
        // array under this key.
        if (mOpenedGroupsKey != null && mOpenedGroupsKey.size() > 0) {
            double[] keys = new double[mOpenedGroupsKey.size()];
            for (int i = 0; i < mOpenedGroupsKey.size(); i++) { keys[i] = mOpenedGroupsKey.get(i); }
            outState.putDoubleArray("mOpenedGroupsKey", keys);
        }
        else { outState.putDoubleArray("mOpenedGroupsKey", new double[] {}); }

        // ObsInfo is stored in its map form and rebuilt in onCreate through the constructor that
        // takes that map.
        outState.putSerializable("mObsInfo", (mObsInfo == null ? null : mObsInfo.getMapAllData()));
        outState.putSerializable("mValueCollection", mValueCollection);
        outState.putSerializable("mItemResults", mItemResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start loads from the database by id. A restart reuses the saved maps, so values
        // entered but not yet saved in mValueCollection are kept.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mObsId = getArguments().getString(ARG_OBS_ID);

                // Selection State
                mSelectedGroupKey = -1;

                // State Data
                mOpenedGroupsKey = new ArrayList<Double>();

                // Data Data
                mObsInfo = new ObsInfo(mObsId);
                mObsModelInfo = mObsInfo.getObsModelInfo();
                mValueCollection = mObsInfo.getValueCollection();
                // Built after the value collection is read, since the results are derived from
                // those values together with the model.
                mItemResults = ObsUtils.generateItemResults(mObsModelInfo, mValueCollection);

                // Validate Model
                if (mObsModelInfo != null && mObsModelInfo.getId() != null && !mObsModelInfo.getId().isEmpty()) {
                    // If the model version differs from the one stored on the observation, the
                    // user only gets a warning dialog and editing continues with the current
                    // model.
                    if (mObsModelInfo.getModelVersion() != mObsInfo.getObsModelVersion()) {
                        LogUtils.e("MODEL_ERR", "id: " + mObsModelInfo.getId());
                        AppUtils.showAlertDialog(getContext(), getString(R.string.obs_edit_model_version_changed_message_text), getString(R.string.obs_edit_model_version_changed_message_title), -1);
                    }
                }
                else {
                    // Without a model id there is no structure to show, so a toast is shown and
                    // the activity finishes with a cancelled result.
                    AppUtils.showToast(App.getContext(), getString(R.string.obs_edit_no_model_error));
                    exitWithoutSaving();
                }
            }
        }
        else {
            // Informations State
            mObsId = savedInstanceState.getString("mObsId");

            // Information State
            mSelectedGroupKey = savedInstanceState.getDouble("mSelectedGroupKey");
            // This depends on onSaveInstanceState having written the key, which it does in both of
            // its branches.
            double[] keys = savedInstanceState.getDoubleArray("mOpenedGroupsKey");
            mOpenedGroupsKey = new ArrayList<Double>();
            for (double key : keys) { mOpenedGroupsKey.add(key); }

            // Data Data
            mObsInfo = new ObsInfo((HashMap<String,Object>)savedInstanceState.getSerializable("mObsInfo"));
            // The model comes from the restored ObsInfo, the same way the fresh path obtains it.
            mObsModelInfo = mObsInfo.getObsModelInfo();
            mValueCollection = (HashMap<Double,HashMap<String,Object>>)savedInstanceState.getSerializable("mValueCollection");
            mItemResults = (ArrayList<HashMap<String,Object>>)savedInstanceState.getSerializable("mItemResults");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_obs_edit_struct, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Guarded because mObsId is null when the fragment was created without arguments.
        if (mObsId != null) {
            getActivity().setTitle(mObsInfo.getKidName());

            // Create list manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            mRecyclerView.setLayoutManager(layoutManager);
            List<ObsElementInfo> obsGroupsInfo = new ArrayList<>();
            // If the model is null, the list holds only the generals row added below. That row has
            // level 0 and no parent keys, so bindRow always shows it without indentation, whatever
            // groups are open.
            if (mObsModelInfo != null) obsGroupsInfo = mObsModelInfo.getObsGroupInfoList();

            // Add Genereals to menu
            obsGroupsInfo.add(0, new ObsElementInfo(null, 0, new ArrayList<Double>()));

            // Add adapter into list
            mGroupAdapter = new GroupAdapter(getContext(), obsGroupsInfo);
            mRecyclerView.setAdapter(mGroupAdapter);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails at once with a
        // RuntimeException.
        if (context instanceof OnObsGroupSelectedListener) {
            mListener = (OnObsGroupSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnObsGroupSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Used when no model is found. The null id extra with RESULT_CANCELED tells the caller that
     * nothing was saved.
     */
    private void exitWithoutSaving() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("RETURN_SAVED_OBS_ID", (String) null);
        getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
        getActivity().finish();
    }

    //*** CLEAR SELECTION

    public void clearSelection() {
        // Changes only the highlight. Unlike tapping a selected row a second time, it does not
        // call the listener.
        mSelectedGroupKey = Double.MIN_VALUE;
        mGroupAdapter.redraw();
    }

    //*** LOAD OBSERVATION

    public void updateItemResults() {
        // Call this after mValueCollection changes, so the total labels show values computed from
        // the current entries.
        mItemResults = ObsUtils.generateItemResults(mObsModelInfo, mValueCollection);
        mGroupAdapter.redraw();
    }

    //*** SAVE OBSERVATION

    public String saveObsWithAlert() {

        // Save into database
        if (mObsId != null) {

            // Validate required values
            ArrayList<HashMap<String, Object>> structErrors = ObsUtils.getEmptyRequiredValues(mObsModelInfo.getModelStructJson(), mValueCollection);
            // Trace: errors [unnamed, named "Age"] show the generic dialog, then the named one,
            // then stop. Only the first named entry is reported, while each unnamed entry before
            // it shows a generic dialog of its own.
            if (structErrors != null && structErrors.size() > 0) {
                for (HashMap<String,Object> structError : structErrors) {
                    if (structError != null && structError.containsKey("name") && structError.get("name") != null) {
                        AppUtils.showAlertDialog(getContext(), getString(R.string.obs_edit_empty_required_value_name_message_text).replace("{{name}}", structError.get("name").toString()));
                        break;
                    }
                    else {
                        AppUtils.showAlertDialog(getContext(), getString(R.string.obs_edit_empty_required_value_generic_message_text));
                    }
                }
            }
            else {
                // Update database
                if (ObsUtils.updateObs(MainActivity.getAdultEdit(), mObsInfo, mObsModelInfo, mValueCollection)) {

                    // Return Id
                    return mObsId;
                }
                else {

                    // Update error
                    AppUtils.showAlertDialog(getContext(), getString(R.string.obs_update_error));
                }
            }

        } else {

            // No observation to save
            AppUtils.showAlertDialog(getContext(), getString(R.string.obs_edit_no_observation_to_save_message_text));
        }

        // Reached on every failure path: no id, missing required values, or a failed update. A
        // non-null result therefore means the update succeeded.
        return null;
    }

    //*** DELETE OBSERVATION

    public void deleteObsWithAlertDialog() {
        // The dialog only asks for confirmation; deletion happens only on the positive button.
        AlertDialog.Builder dialog = AppUtils.createAlertDialog(getContext(), getString(R.string.obs_delete_confirm_question), null, -1);
        dialog.setPositiveButton(getContext().getString(R.string.action_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // On success the activity finishes with RESULT_OK and a null id. If
                        // deleteObs returns false, the dialog closes and the screen stays as it
                        // was.
                        if (ObsUtils.deleteObs(MainActivity.getAdultEdit(), mObsInfo.getId())) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("RETURN_SAVED_OBS_ID", (String) null);
                            getActivity().setResult(Activity.RESULT_OK, returnIntent);
                            getActivity().finish();
                        }
                    }
                }
        );

        // The handler is empty; pressing the button dismisses the dialog and does nothing else.
        dialog.setNegativeButton(getContext().getString(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );

        AlertDialog alert11 = dialog.create();
        alert11.show();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnObsGroupSelectedListener {

        // General
        void onGeneralsSelected(ObsInfo obsInfo, ObsModelPrefsInfo prefs);

        // Structure Interaction
        void onGroupClearSelection();

        // Element Struct
        void onGroupOfElementsSelected(ObsElementInfo elementInfo, HashMap<Double,HashMap<String,Object>> valueCollection);

        // Item Struct
        void onGroupOfItemsSelected(ObsElementInfo elementInfo, HashMap<Double,HashMap<String,Object>> valueCollection, ObsItemValuesInfo itemValuesInfo);
    }

    /**
     * Adapter over a flat list of groups. The hierarchy shows only through indentation and hidden
     * rows, so getItemCount also counts the rows that are currently collapsed.
     */
    private class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {


        private List<ObsElementInfo> obsGroupInfoList = null;
        private Context context = null;

        public GroupAdapter(Context context, List<ObsElementInfo> obsGroupInfoList) {
            this.context = context;
            this.obsGroupInfoList = obsGroupInfoList;
        }

        /**
         * Replaces the list and refreshes on the UI thread. The cast requires the context to be an
         * Activity.
         */
        public void setObsGroupInfoList(List<ObsElementInfo> obsGroupInfoList) {
            this.obsGroupInfoList = obsGroupInfoList;
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Rebinds every row, so selection, arrows and visibility are all computed again from the
         * fragment's fields. runOnUiThread runs the refresh immediately when the caller is already
         * on the UI thread.
         */
        public void redraw() {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null rather than throwing for positions past the end; bindRow blanks the texts
         * in that case.
         */
        public Object getItem(int position) {
            if (obsGroupInfoList != null && obsGroupInfoList.size() > position) {
                return obsGroupInfoList.get(position);
            }
            return null;
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_obs_edit_struct_row, parent, false);
            // Passes the adapter's context rather than the parent's; the holder resolves the
            // theme's selectable background with it.
            return new GroupViewHolder(context, itemView);
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, final int position) {
            holder.bindRow((ObsElementInfo)getItem(position));
        }

        @Override
        public int getItemCount() {
            if (obsGroupInfoList != null) {
                return obsGroupInfoList.size();
            }
            return 0;
        }
    }

    /**
     * Binds a single group row and handles taps on it, reading and changing the fragment's
     * selection and opened keys.
     */
    private class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final private Context mContext;
        final private View mSpacerLayout;
        final private ImageView mImageArrow;
        final private TextView mTitle;
        final private TextView mDescription;
        final private TextView mTotal;
        final private View mRowLayout;
        final private View mItemView;
        /**
         * These layout params are reused on every bind to set row_layout's height to wrap content
         * or to zero.
         */
        final LinearLayout.LayoutParams params;
        final private LinearLayout layout;
        private ObsElementInfo mObsElementInfo;

        public GroupViewHolder(Context context, View itemView) {
            super(itemView);

            // Context
            mContext = context;

            // Visual Objects
            mSpacerLayout = itemView.findViewById(R.id.spacer_left);
            mImageArrow = (ImageView) itemView.findViewById(R.id.selection_image);
            mTitle = (TextView) itemView.findViewById(R.id.identity_title);
            mDescription = (TextView) itemView.findViewById(R.id.identity_description);
            mTotal = (TextView) itemView.findViewById(R.id.total_label);
            mRowLayout = (View) itemView.findViewById(R.id.row_layout);

            // Visibility Changer
            mItemView = itemView;
            layout = (LinearLayout) itemView.findViewById(R.id.row_layout);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            itemView.setOnClickListener(this);
        }

        public void bindRow(ObsElementInfo obsElementInfo) {
            mObsElementInfo = obsElementInfo;

            if (obsElementInfo == null) {
                mTitle.setText("");
                mDescription.setText("");
                mTotal.setText("");

            }
            else {

                // The generals row gets a title from a string resource in place of getName.
                if (mObsElementInfo.isGeneralsInfo()) {
                    mTitle.setText(getString(R.string.obs_struct_group_general_title));
                }
                else {
                    mTitle.setText(mObsElementInfo.getName());
                }

                mDescription.setText(mObsElementInfo.getDescription());
                // An empty description hides the line entirely instead of leaving a blank gap.
                mDescription.setVisibility(mDescription.getText().length() > 0 ? View.VISIBLE : View.GONE);

                // Totais
                if (obsElementInfo.getSubtype() == ObsUtils.ElementSubtype.GROUP_ITEMS) {
                    // Totals apply only to GROUP_ITEMS groups. The label is shown when the preview
                    // text is non-empty and containsAny finds a key of mValueCollection; other
                    // subtypes always hide it.
                    String elementLabel = ObsUtils.getItemResultPreview_String(mItemResults, mObsElementInfo.getKey());
                    mTotal.setText(elementLabel);
                    mTotal.setVisibility(mTotal.getText().length() > 0 && mObsElementInfo.containsAny(mValueCollection.keySet()) ? View.VISIBLE : View.GONE);
                } else {
                    mTotal.setVisibility(View.GONE);
                }

                if (mObsElementInfo.getLevel() <= 0) {
                    mSpacerLayout.setVisibility(View.GONE);
                } else {
                    // Indentation is 12 dp per level: level 2 gives 24 dp, which is converted to
                    // pixels. A level of 0 or below hides the spacer.
                    mSpacerLayout.getLayoutParams().width = (int) FormatUtils.convertDpToPixel(getContext(), 12 * obsElementInfo.getLevel());
                    mSpacerLayout.setVisibility(View.VISIBLE);
                }

                // Leaf rows show no arrow and can be selected; the other rows show an arrow whose
                // direction shows whether they are open.
                if (mObsElementInfo.isLastLevel()) {
                    mImageArrow.setVisibility(View.GONE);
                    mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                } else {
                    mImageArrow.setVisibility(View.VISIBLE);
                    mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));

                    if (!mOpenedGroupsKey.contains(mObsElementInfo.getKey())) {
                        // A closed group rotates the arrow 90 degrees and an opened one -90
                        // degrees.
                        mImageArrow.setRotation(90);
                    } else {
                        mImageArrow.setRotation(-90);
                    }
                }

                // Selection Color
                if (mSelectedGroupKey >= 0 && mSelectedGroupKey == mObsElementInfo.getKey()) {
                    // A key of -1 never highlights a row because of the >= 0 check. Unselected
                    // rows get the theme's selectable background, which gives touch feedback.
                    mRowLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorRowBackgroundSelected));
                    mRowLayout.setAlpha(1f);
                }
                else {
                    // Background Selection
                    TypedValue outValue = new TypedValue();
                    mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    mRowLayout.setBackgroundResource(outValue.resourceId);
                    mRowLayout.setAlpha(1f);
                }

                // Visibility based on opened groups
                boolean allParentsVisible = true;
                // Example: with parents [3, 7] and opened [3], the row is hidden; once 7 is opened
                // as well, the row shows.
                for (double key : mObsElementInfo.getParentsElementKey()) {
                    if (!mOpenedGroupsKey.contains(key)) {
                        allParentsVisible = false;
                        break;
                    }
                }

                // Both the item view's visibility and row_layout's height are set, so a hidden row
                // takes no space in the list.
                mItemView.setVisibility(allParentsVisible ? View.VISIBLE : View.GONE);

                if (allParentsVisible) {
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    layout.setLayoutParams(params);
                } else {
                    params.height = 0;
                    layout.setLayoutParams(params);
                }
            }
        }

        /**
         * Leaf rows toggle the selection and notify the host; any other row only opens or closes,
         * without a callback.
         */
        @Override
        public void onClick(View v) {

            if (mObsElementInfo != null) {

                // Interaction
                if (mObsElementInfo.isLastLevel()) {

                    // Tapping the selected leaf again clears the selection to -1 and calls
                    // onGroupClearSelection.
                    if (mSelectedGroupKey == mObsElementInfo.getKey()) {
                        mSelectedGroupKey = -1;
                        mGroupAdapter.redraw();

                        if (mListener != null) {
                            mListener.onGroupClearSelection();
                        }
                    } else {
                        mSelectedGroupKey = mObsElementInfo.getKey();
                        mGroupAdapter.redraw();

                        if (mListener != null) {

                            // The generals row passes the observation and the model's prefs. Other
                            // leaves are routed by subtype, and a subtype that is neither group
                            // kind is highlighted without any callback.
                            if (mObsElementInfo.isGeneralsInfo()) {
                                mListener.onGeneralsSelected(mObsInfo, mObsModelInfo.getPrefsInfo());
                            }
                            else {
                                if (mObsElementInfo.getSubtype() == ObsUtils.ElementSubtype.GROUP_ELEMENTS) {
                                    mListener.onGroupOfElementsSelected(mObsElementInfo, mValueCollection);
                                }
                                else if (mObsElementInfo.getSubtype() == ObsUtils.ElementSubtype.GROUP_ITEMS) {
                                    mListener.onGroupOfItemsSelected(mObsElementInfo, mValueCollection, mObsModelInfo.getItemValuesInfo());
                                }
                            }
                        }
                    }
                }
                else {
                    // Make it opened
                    if (mOpenedGroupsKey.contains(mObsElementInfo.getKey())) {
                        // Closing a group leaves the keys of its subgroups in the list, so
                        // reopening it brings them back in the state they were left in.
                        mOpenedGroupsKey.remove(mObsElementInfo.getKey());
                        mGroupAdapter.redraw();
                    } else {
                        mOpenedGroupsKey.add(mObsElementInfo.getKey());
                        mGroupAdapter.redraw();
                    }
                }
            }
        }


    }
}
