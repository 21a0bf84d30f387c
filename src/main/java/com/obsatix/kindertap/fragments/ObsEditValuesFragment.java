/*
 * Shows and edits one observation in a fragment with three states: an empty placeholder, a panel
 * of general fields, and the element rows of one group. setGroupMap picks the state from the map
 * it gets: null shows the placeholder, an empty map shows the general panel, and any other map is
 * read as a group whose "children" become rows in GroupValuesAdapter. Row edits write into
 * mObsValueCollection under each element's key, and general edits write into mObsInfo. Each change
 * is then reported to the host activity through OnObsValuesChangedListener. Picker screens for
 * author, activity, place, media and the gallery return through onActivityResult, routed by
 * request code.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.AdultSelectionActivity;
import com.obsatix.kindertap.activities.GalleryActivity;
import com.obsatix.kindertap.activities.MediaSelectionActivity;
import com.obsatix.kindertap.activities.PlaceSelectionActivity;
import com.obsatix.kindertap.activities.PostActivitySelectionActivity;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.components.ObsElementInfo;
import com.obsatix.kindertap.components.ObsInfo;
import com.obsatix.kindertap.components.ObsItemValuesInfo;
import com.obsatix.kindertap.components.ObsMediasValInfo;
import com.obsatix.kindertap.components.ObsModelPrefsInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.ContextRecyclerViewViewHolder;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.ObsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own TextWatcher so the notes field of the general panel can report edits.
 * Each row holder registers a separate watcher for the text fields of elements.
 */
public class ObsEditValuesFragment extends Fragment implements TextWatcher {

    public static final String TAG = "ObsEditValuesFragment";

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Each must be
     * distinct, or a result would land in the wrong branch.
     */
    private static final int SELECT_AUTHOR = 1;
    private static final int SELECT_ACTIVITY = 2;
    private static final int SELECT_PLACE = 3;
    private static final int SELECT_MEDIAS = 4;
    private static final int SHOW_GALLERY = 5;

    /**
     * The host activity, cast in onAttach and set to null again in onDetach. Every edit path
     * reports through it.
     */
    private OnObsValuesChangedListener mListener;
    private View mEmptyLayout;
    private View mGeneralsLayout;
    private View mGeneralsDraftLayout;
    private CheckBox mGeneralsDraftCheckBox;
    private TextView mGeneralsKidDescription;
    private TextView mGeneralsDateDescription;
    private TextView mGeneralsModelDescription;
    private TextView mGeneralsAuthorDescription;
    private TextView mGeneralsActivityDescription;
    private TextView mGeneralsPlaceDescription;
    private TextView mGeneralsNotesDescription;
    private View mGeneralsAuthorLayout;
    private View mGeneralsActivityLayout;
    private View mGeneralsPlaceLayout;
    private View mGeneralsNotesLayout;
    private View mElementsLayout;
    private TextView mGroupTitle;
    private RecyclerView mRecyclerView;
    private ImageButton mGroupMore;
    private GroupValuesAdapter mGroupValuesAdapter;

    /**
     * General data of the observation. setGenerals sets it, onCreate restores it, and the draft
     * box, the notes field and the picker results change it.
     */
    private ObsInfo mObsInfo;
    /**
     * Model preferences that decide which general rows are visible: draft, author, activity and
     * place, plus notes.
     */
    private ObsModelPrefsInfo mObsModelPrefsInfo;
    /**
     * The value maps an ITEM element can take. When there is exactly one value, item rows become
     * check boxes and the group menu offers select all and deselect all.
     */
    private ObsItemValuesInfo mObsItemValueInfo;
    /**
     * State read by setGroupMap. Null means the placeholder, empty means the general panel, and
     * any other map is a group element whose "name" is the title and whose "children" are the
     * rows.
     */
    private HashMap<String,Object> mGroupMap;
    /**
     * Values keyed by element key. An absent key means the element has no value. Rows read this
     * map when bound, and every edit path writes into it.
     */
    private HashMap<Double,HashMap<String,Object>> mObsValueCollection;

    /**
     * Takes no arguments. Data arrives later through setGenerals or setObsElementInfo.
     */
    public static ObsEditValuesFragment newInstance() {
        return new ObsEditValuesFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model objects are stored as their plain maps and lists so they can go into the
        // Bundle as Serializable. A null member is saved as null, and onCreate wraps each entry
        // back into its model class.
        outState.putSerializable("mGroupMap",mGroupMap);
        outState.putSerializable("mObsItemValueInfo",mObsItemValueInfo==null?null:mObsItemValueInfo.getItemValuesArrayList());
        outState.putSerializable("mObsInfo",mObsInfo==null?null:mObsInfo.getMapAllData());
        outState.putSerializable("mObsModelPrefsInfo",mObsModelPrefsInfo==null?null:mObsModelPrefsInfo.getPrefsMap());
        outState.putSerializable("mObsValueCollection",mObsValueCollection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when a saved state exists. On a fresh start these fields stay null until
        // setGenerals or setObsElementInfo runs. The saved map or list is passed to each wrapper
        // constructor as is, even when it was saved as null.
        if(savedInstanceState != null){
            mGroupMap = (HashMap<String, Object>)savedInstanceState.getSerializable("mGroupMap");
            mObsItemValueInfo = new ObsItemValuesInfo((ArrayList<HashMap<String,Object>>)savedInstanceState.getSerializable("mObsItemValueInfo"));
            mObsValueCollection = (HashMap<Double,HashMap<String,Object>>)savedInstanceState.getSerializable("mObsValueCollection");
            mObsInfo = new ObsInfo((HashMap<String, Object>)savedInstanceState.getSerializable("mObsInfo"));
            mObsModelPrefsInfo = new ObsModelPrefsInfo((HashMap<String, Object>)savedInstanceState.getSerializable("mObsModelPrefsInfo"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        LogUtils.e("ObsEditValuesFragment","onCreateView");

        // attachToRoot is false because the fragment returns the root view and the container adds
        // it.
        View rootView = inflater.inflate(R.layout.fragment_obs_edit_values,container,false);

        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        mGeneralsLayout = rootView.findViewById(R.id.generals_layout);
        mElementsLayout = rootView.findViewById(R.id.elements_layout);
        mGeneralsDraftLayout = rootView.findViewById(R.id.draft_layout);
        mGeneralsDraftCheckBox = rootView.findViewById(R.id.draft_check_box);
        mGeneralsKidDescription = rootView.findViewById(R.id.kid_description);
        mGeneralsDateDescription = rootView.findViewById(R.id.date_description);
        mGeneralsModelDescription = rootView.findViewById(R.id.model_description);
        mGeneralsAuthorLayout = rootView.findViewById(R.id.author_layout);
        mGeneralsAuthorDescription = rootView.findViewById(R.id.author_description);
        mGeneralsActivityLayout = rootView.findViewById(R.id.activity_layout);
        mGeneralsActivityDescription = rootView.findViewById(R.id.activity_description);
        mGeneralsPlaceLayout = rootView.findViewById(R.id.place_layout);
        mGeneralsPlaceDescription = rootView.findViewById(R.id.place_description);
        mGeneralsNotesLayout = rootView.findViewById(R.id.notes_layout);
        mGeneralsNotesDescription = rootView.findViewById(R.id.notes_description);
        mGroupTitle = rootView.findViewById(R.id.group_title);
        mGroupMore = rootView.findViewById(R.id.menu_more);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);

        // Empty.
        final TextView mEmptyTitle = mEmptyLayout.findViewById(R.id.empty_title);
        // The placeholder texts come from string resources read through the application context.
        mEmptyTitle.setText(App.getContext().getString(R.string.obs_edit_values_empty_title));
        final TextView mEmptyDescription = mEmptyLayout.findViewById(R.id.empty_description);
        mEmptyDescription.setText(App.getContext().getString(R.string.obs_edit_values_empty_info));

        // Writes the draft flag into mObsInfo and tells the listener. It also fires when
        // setGroupMap calls setChecked with a different state, so binding the general panel can
        // itself report a change.
        mGeneralsDraftCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The check listener already runs on the UI thread, so runOnUiThread executes the
                // block at once rather than posting it.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mObsInfo.setDraft(isChecked);
                        mListener.onGeneralsChanged();
                    }
                });
            }
        });

        // The author, activity and place rows each open a picker. When a key is already set,
        // EXTRA_SET_ACTION_REMOVE asks the picker to offer removal. The chosen id comes back in
        // onActivityResult under the matching request code.
        mGeneralsAuthorDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AdultSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                /* ACTION SELECT REMOVE */
                if(mObsInfo != null && mObsInfo.getAdultKey() != null && !mObsInfo.getAdultKey().isEmpty() ) {
                    intent.putExtra("EXTRA_SET_ACTION_REMOVE",true);
                }
                startActivityForResult(intent, SELECT_AUTHOR);
            }
        });

        mGeneralsActivityDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PostActivitySelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                /* ACTION SELECT REMOVE */
                if(mObsInfo != null && mObsInfo.getActivityKey() != null && !mObsInfo.getActivityKey().isEmpty() ) {
                    intent.putExtra("EXTRA_SET_ACTION_REMOVE",true);
                }
                startActivityForResult(intent, SELECT_ACTIVITY);
            }
        });

        mGeneralsPlaceDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PlaceSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                /* ACTION SELECT REMOVE */
                if(mObsInfo != null && mObsInfo.getPlaceKey() != null && !mObsInfo.getPlaceKey().isEmpty() ) {
                    intent.putExtra("EXTRA_SET_ACTION_REMOVE",true);
                }
                startActivityForResult(intent,SELECT_PLACE);
            }
        });

        // Notes edits reach this fragment's onTextChanged. The setText call in setGroupMap
        // triggers it too.
        mGeneralsNotesDescription.addTextChangedListener(this);

        // Layout manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The list uses a vertical linear layout. Nested scrolling is off, so the list does not
        // run its own nested scroll inside the parent layout.
        mRecyclerView.setLayoutManager(layoutManager);
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);

        // Adapter
        List<ObsElementInfo> infoList = new ArrayList<>();
        // The adapter starts with an empty list. setGroupMap swaps in the group's rows later.
        mGroupValuesAdapter = new GroupValuesAdapter(getContext(),infoList);
        mRecyclerView.setAdapter(mGroupValuesAdapter);

        // The group menu is rebuilt each time it opens. For GROUP_ITEMS groups, the visible
        // actions depend on how many values an item can take. For every other group, only reset is
        // shown.
        mGroupMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.obs_edit_group, popup.getMenu());

                // The subtype comes from the group map's "subtype" entry, parsed by ObsUtils. A
                // missing or null entry falls through to the reset-only branch.
                if(mGroupMap.containsKey("subtype") && mGroupMap.get("subtype") != null && ObsUtils.parseElementSubtype(mGroupMap.get("subtype").toString()) == ObsUtils.ElementSubtype.GROUP_ITEMS){
                    if(mObsItemValueInfo == null) {
                        // This SHOULD not happen, but prevent it, items shouldn't have empty values.
                        popup.getMenu().findItem(R.id.action_obs_group_select_all).setVisible(false);
                        popup.getMenu().findItem(R.id.action_obs_group_deselect_all).setVisible(false);
                        popup.getMenu().findItem(R.id.action_obs_group_set_all).setVisible(false);
                        popup.getMenu().findItem(R.id.action_obs_group_reset_all).setVisible(false);
                    }
                    else if(mObsItemValueInfo.getSize() == 1) {
                        popup.getMenu().findItem(R.id.action_obs_group_select_all).setVisible(true);
                        popup.getMenu().findItem(R.id.action_obs_group_deselect_all).setVisible(true);
                        popup.getMenu().findItem(R.id.action_obs_group_set_all).setVisible(false);
                        popup.getMenu().findItem(R.id.action_obs_group_reset_all).setVisible(false);
                    }
                    else {
                        popup.getMenu().findItem(R.id.action_obs_group_select_all).setVisible(false);
                        popup.getMenu().findItem(R.id.action_obs_group_deselect_all).setVisible(false);
                        popup.getMenu().findItem(R.id.action_obs_group_set_all).setVisible(true);
                        popup.getMenu().findItem(R.id.action_obs_group_reset_all).setVisible(true);
                    }
                }
                else { // Other group types, only "reset".
                    popup.getMenu().findItem(R.id.action_obs_group_select_all).setVisible(false);
                    popup.getMenu().findItem(R.id.action_obs_group_deselect_all).setVisible(false);
                    popup.getMenu().findItem(R.id.action_obs_group_set_all).setVisible(false);
                    popup.getMenu().findItem(R.id.action_obs_group_reset_all).setVisible(true);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Gives each row that has no value the first value of mObsItemValueInfo.
                        // Rows that already have a value keep it and are not reported.
                        if(item.getItemId() == R.id.action_obs_group_select_all) {
                            for(ObsElementInfo obsElementInfo: mGroupValuesAdapter.obsElementInfoList){
                                // Add only no seted value.
                                if(!mObsValueCollection.containsKey(obsElementInfo.getKey()) ){
                                    mObsValueCollection.put(obsElementInfo.getKey(), mObsItemValueInfo.getItemValuesArrayList().get(0)); // Single value.
                                    mListener.onValueChanged(obsElementInfo.getKey());
                                }
                            }
                            mGroupValuesAdapter.redraw();
                        }
                        else if(item.getItemId() == R.id.action_obs_group_deselect_all || item.getItemId() == R.id.action_obs_group_reset_all) {
                            for(ObsElementInfo obsElementInfo: mGroupValuesAdapter.obsElementInfoList){
                                if (mObsValueCollection.containsKey(obsElementInfo.getKey())) {
                                    mObsValueCollection.remove(obsElementInfo.getKey());
                                    mListener.onValueChanged(obsElementInfo.getKey());
                                }
                            }
                            mGroupValuesAdapter.redraw();
                        }
                        else if(item.getItemId() == R.id.action_obs_group_set_all) {
                            AlertDialog.Builder dialogItemList = new AlertDialog.Builder(getActivity());
                            dialogItemList.setTitle(mGroupTitle.getText())
                                .setAdapter(new ItemValueArrayAdapter(getContext(), mObsItemValueInfo),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The index is checked against the value count before
                                            // use. Out-of-range clicks change nothing but still
                                            // trigger the redraw below.
                                            if (which >= 0 && which < mObsItemValueInfo.getSize()) {
                                                HashMap<String, Object> itemValue = mObsItemValueInfo.get(which);
                                                if(itemValue == null || !itemValue.containsKey("val") || itemValue.get("val") == null ){// Remove
                                                    for (ObsElementInfo obsElementInfo : mGroupValuesAdapter.obsElementInfoList) {
                                                        if (obsElementInfo.getSubtype() == ObsUtils.ElementSubtype.ITEM) {
                                                            if ( mObsValueCollection.containsKey(obsElementInfo.getKey()) ) {
                                                                mObsValueCollection.remove(obsElementInfo.getKey());
                                                                mListener.onValueChanged(obsElementInfo.getKey());
                                                            }
                                                        }
                                                    }
                                                }
                                                else { // Add
                                                    for (ObsElementInfo obsElementInfo : mGroupValuesAdapter.obsElementInfoList) {
                                                        if (obsElementInfo.getSubtype() == ObsUtils.ElementSubtype.ITEM) {
                                                            // The same map instance is stored under every ITEM
                                                            // key, so the rows share one value object.
                                                            mObsValueCollection.put(obsElementInfo.getKey(), itemValue); // Always replace.
                                                            mListener.onValueChanged(obsElementInfo.getKey());
                                                        }
                                                    }
                                                }
                                            }

                                            mGroupValuesAdapter.redraw();
                                        }
                                    });
                            dialogItemList.create().show();
                        }
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
                popup.show();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation, the restored group map redraws the same state. A fresh view starts on
        // the placeholder.
        if(savedInstanceState != null)
            setGroupMap(mGroupMap);
        else
            resetElements();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener. Otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnObsValuesChangedListener) {
            mListener = (OnObsValuesChangedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnObsValuesChangedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Stores both models and then passes an empty map, which setGroupMap treats as the general
     * panel. Both models must be non-null, because that branch reads from each of them.
     */
    public void setGenerals(ObsInfo obsInfo, ObsModelPrefsInfo obsModelPrefsInfo){
        mObsInfo = obsInfo;
        mObsModelPrefsInfo = obsModelPrefsInfo;
        setGroupMap(new HashMap<String,Object>());
    }
    /**
     * With an element, the caller's value map is kept by reference, so edits made here show up in
     * the caller's map. The element map is used as is when it is a HashMap and copied into one
     * otherwise. With a null element, setGroupMap(null) resets the view, and that also sets
     * mObsValueCollection to null.
     */
    public void setObsElementInfo(ObsElementInfo obsElementInfo, HashMap<Double, HashMap<String, Object>> obsValueCollection, ObsItemValuesInfo obsItemValuesInfo){
        if(obsElementInfo == null){
            mObsValueCollection = new HashMap(obsValueCollection);
            mObsItemValueInfo = obsItemValuesInfo;
            setGroupMap(null);
        }
        else {
            mObsValueCollection = obsValueCollection;
            mObsItemValueInfo = obsItemValuesInfo;
            setGroupMap(obsElementInfo.getElementMap() instanceof HashMap?obsElementInfo.getElementMap():new HashMap(obsElementInfo.getElementMap()));
        }
    }

    /**
     * Returns to the placeholder and drops both the group map and the value collection. Afterwards
     * getGroupMap returns null.
     */
    public void resetElements(){

        LogUtils.e("ObsEditValuesFragment","resetElements");

        mGroupMap = null;
        mObsValueCollection = null;
        mGroupTitle.setText("");
        mEmptyLayout.setVisibility(View.VISIBLE);
        mGeneralsLayout.setVisibility(View.GONE);
        mElementsLayout.setVisibility(View.GONE);
    }

    /**
     * Lets the host tell which state is shown: null, an empty map for the general panel, or a
     * group map.
     */
    public HashMap<String,Object> getGroupMap() { return mGroupMap; }

    public void setGroupMap(HashMap<String,Object> groupMap) {
        mGroupMap = groupMap;

        if(mGroupMap == null)
            resetElements();
        else if(mGroupMap.isEmpty()){

            // Calling setChecked here can fire the draft listener and report a change. Each row's
            // visibility comes from the matching model preference.
            mGeneralsDraftCheckBox.setChecked(mObsInfo.isDraft());
            mGeneralsDraftLayout.setVisibility(mObsModelPrefsInfo.getPrefsDraft() ? View.VISIBLE : View.GONE);
            mGeneralsKidDescription.setText(mObsInfo.getKidName());
            mGeneralsDateDescription.setText(mObsInfo.printDatePlusTimeFriendly());
            mGeneralsModelDescription.setText(mObsInfo.getObsModelName());
            // When a name is null, the row shows the "select" string instead.
            mGeneralsAuthorDescription.setText(mObsInfo.getAdultName()==null? getString(R.string.translate_select_suspended) : mObsInfo.getAdultName());
            mGeneralsAuthorLayout.setVisibility(mObsModelPrefsInfo.getPrefsAdult() ? View.VISIBLE : View.GONE);
            mGeneralsActivityDescription.setText(mObsInfo.getActivityName()==null? getString(R.string.translate_select_suspended) : mObsInfo.getActivityName());
            mGeneralsActivityLayout.setVisibility(mObsModelPrefsInfo.getPrefsActivity() ? View.VISIBLE : View.GONE);
            mGeneralsPlaceDescription.setText(mObsInfo.getPlaceName()==null? getString(R.string.translate_select_suspended) : mObsInfo.getPlaceName());
            mGeneralsPlaceLayout.setVisibility(mObsModelPrefsInfo.getPrefsPlace() ? View.VISIBLE : View.GONE);
            // setText fires onTextChanged. If getNotes() is null, the field shows empty text,
            // onTextChanged sees null notes, stores "" and reports a change. Equal text reports
            // nothing.
            mGeneralsNotesDescription.setText(mObsInfo.getNotes());
            mGeneralsNotesLayout.setVisibility(mObsModelPrefsInfo.getPrefsNotes() ? View.VISIBLE : View.GONE);

            mEmptyLayout.setVisibility(View.GONE);
            mGeneralsLayout.setVisibility(View.VISIBLE);
            mElementsLayout.setVisibility(View.GONE);
        }
        else {
            // Group state: the title comes from "name". Rows are built only when "children" is an
            // ArrayList; otherwise the list stays empty and the adapter shows no rows.
            mGroupTitle.setText((String) groupMap.get("name"));

            List<ObsElementInfo> infoList = new ArrayList<>();
            if(groupMap != null && groupMap.containsKey("children") && groupMap.get("children") != null && groupMap.get("children") instanceof ArrayList ) {
                // ObsUtils turns each child map into an ObsElementInfo row, given the flag true
                // and the current item values.
                infoList = ObsUtils.getObsPreviewValueInfoList((ArrayList<HashMap<String, Object>>) groupMap.get("children"), true, mObsItemValueInfo);
            }
            mGroupValuesAdapter.setObsElementInfoList(infoList);

            mEmptyLayout.setVisibility(View.GONE);
            mGeneralsLayout.setVisibility(View.GONE);
            mElementsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Stores the notes and reports only when the text differs from the stored notes, or when those
     * notes are null. compareTo returns 0 only for equal strings.
     */
    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {

        final String text = sequence.toString();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(text == null || mObsInfo.getNotes() == null || text.compareTo(mObsInfo.getNotes())!=0)
                {
                    mObsInfo.setNotes(text);
                    mListener.onGeneralsChanged();
                }
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The author, activity and place pickers return a list of ids, and only the first one is
        // stored. setGroupMap(mGroupMap) then redraws the general panel so the new name replaces
        // the old one.
        if (requestCode == SELECT_AUTHOR) {
            if (resultCode == Activity.RESULT_OK) {
                mObsInfo.setAdultId(data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").get(0));
                mListener.onGeneralsChanged();
                setGroupMap(mGroupMap);
            }
        }
        else if (requestCode == SELECT_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                mObsInfo.setActivityId( data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").get(0) );
                mListener.onGeneralsChanged();
                setGroupMap(mGroupMap);
            }
        }
        else if (requestCode == SELECT_PLACE) {
            if (resultCode == Activity.RESULT_OK) {
                mObsInfo.setPlaceId( data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").get(0) );
                mListener.onGeneralsChanged();
                setGroupMap(mGroupMap);
            }
        }
        else if (requestCode == SELECT_MEDIAS) {
            // Rebuilds the media list of the element sent back as RETURN_PARAM_1, in the order of
            // the returned ids. Ids already present reuse their stored value map. New ids get a
            // value map built from MediaInfo. Stored medias whose ids are not returned are
            // dropped.
            if (resultCode == Activity.RESULT_OK) {

                ArrayList<String> mediasIdList = data.getStringArrayListExtra("RETURN_MEDIA_SELECTED_LIST");
                // The element is rebuilt from the map sent as EXTRA_PARAM_1. Only its key is used
                // below.
                ObsElementInfo elementInfo = new ObsElementInfo((HashMap<String, Object>)data.getSerializableExtra("RETURN_PARAM_1"),-1, (ObsItemValuesInfo) null);

                LogUtils.e("EDIT_MEDIAS","PARAM_1 "+elementInfo.getKey()+" - "+mediasIdList.size());

                ArrayList<ObsMediasValInfo> oldMediasValInfoList = ObsUtils.getMediasValInfoListFromValueCollection(elementInfo.getKey(),mObsValueCollection);
                ArrayList<ObsMediasValInfo> newMediasValInfoList = new ArrayList<ObsMediasValInfo>();
                for(String mediaId:mediasIdList){
                    boolean foundMedia = false;
                    // Matching uses compareTo on the id. break stops at the first match, so if two
                    // stored entries share an id, only the first is reused.
                    for(ObsMediasValInfo mediasValInfo:oldMediasValInfoList) {
                        if (mediasValInfo.getId() != null && mediasValInfo.getId().compareTo(mediaId) == 0) {

                            MediaInfo mediaInfo = new MediaInfo(mediaId);
                            // For a reused photo, the file is filled in only when it is missing.
                            // For a reused video, "video" and "duration" are filled in only when
                            // absent or null, so stored values are kept.
                            if( mediasValInfo.getMediaType() == MediaInfo.MediaType.PHOTO ){
                                // Only overwrite if not defined.
                                if(mediasValInfo.getPhotoFile() == null )
                                    mediasValInfo.setPhotoFile(mediaInfo.getPhotoFile());
                            }
                            else if( mediasValInfo.getMediaType() == MediaInfo.MediaType.VIDEO ){
                                // Only overwrite if not defined.
                                if(!mediasValInfo.getValMap().containsKey( "video" ) || mediasValInfo.getValMap().get( "video" ) == null)
                                    mediasValInfo.getValMap().put( "video", mediaInfo.getMapAllData().get( "video" ));
                                if(!mediasValInfo.getValMap().containsKey( "duration" ) || mediasValInfo.getValMap().get( "duration" ) == null)
                                    mediasValInfo.getValMap().put( "duration", mediaInfo.getMapAllData().get( "duration" ));
                            }

                            newMediasValInfoList.add(mediasValInfo);
                            foundMedia = true;
                            break;
                        }
                    }

                    if(!foundMedia)
                    {
                        MediaInfo mediaInfo = new MediaInfo( mediaId );

                        HashMap<String, Object> values = new HashMap<>();
                        values.put( "key", mediaInfo.getId() );
                        // The date is stored in the string format from
                        // FormatUtils.getStringDate_dbFormat. "duration" and "video" are copied
                        // only when MediaInfo's data holds those keys.
                        values.put( "date", FormatUtils.getStringDate_dbFormat( mediaInfo.getDate() ) );
                        values.put( "width", mediaInfo.getWidth() );
                        values.put( "height", mediaInfo.getHeight() );
                        values.put( "mediaType", mediaInfo.getMapAllData().get( "mediaType" ) );
                        values.put( "file", mediaInfo.getPhotoFile() );

                        if(mediaInfo.getMapAllData().containsKey("duration"))
                            values.put( "duration", mediaInfo.getMapAllData().get( "duration" ) );
                        if(mediaInfo.getMapAllData().containsKey("video"))
                            values.put( "video", mediaInfo.getMapAllData().get( "video" ) );

                        ObsMediasValInfo mediasValInfo = new ObsMediasValInfo(values);
                        newMediasValInfoList.add(mediasValInfo);
                    }
                }

                // The collection stores the raw value maps under "val", not the ObsMediasValInfo
                // wrappers.
                ArrayList<Object> objMediasValInfoList = new ArrayList<>();
                for(ObsMediasValInfo mediasValInfo:newMediasValInfoList)
                    objMediasValInfoList.add(mediasValInfo.getValMap());

                // An empty selection removes the key instead of storing an empty list, so "no
                // value" always means "key absent". For example, returned ids [a, b] store {"val":
                // [mapA, mapB]}, and returned ids [] remove the key.
                if(objMediasValInfoList.size() <= 0)
                    mObsValueCollection.remove(elementInfo.getKey());
                else
                {
                    HashMap<String, Object> value = new HashMap<>();
                    value.put("val",objMediasValInfoList);
                    mObsValueCollection.put(elementInfo.getKey(), value); // replace.
                }

                // The rows are redrawn before the listener is told, so the thumbnails match the
                // stored list.
                mGroupValuesAdapter.redraw();
                mListener.onValueChanged(elementInfo.getKey());
            }
        }
        else if (requestCode == SHOW_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {

                // Falls back to -1 when the extra is absent. Together with the id check below,
                // that means nothing changed.
                double selectedElementKey = data.getDoubleExtra("RETURN_OBS_ELEMENT_KEY", -1);
                String removedMediaId = data.getStringExtra("RETURN_REMOVED_MEDIA_ID");

                if(selectedElementKey != -1 && removedMediaId != null && !removedMediaId.isEmpty() ){
                    ArrayList<ObsMediasValInfo> oldMediasValInfoList = ObsUtils.getMediasValInfoListFromValueCollection(selectedElementKey,mObsValueCollection);
                    ArrayList<ObsMediasValInfo> newMediasValInfoList = new ArrayList<>();
                    for(ObsMediasValInfo mediasValInfo:oldMediasValInfoList) {
                        // Keeps medias whose id is null and removes every media whose id equals
                        // the removed one.
                        if (mediasValInfo.getId() == null || mediasValInfo.getId().compareTo(removedMediaId) != 0) {
                            newMediasValInfoList.add(mediasValInfo);
                        }
                    }

                    ArrayList<Object> objMediasValInfoList = new ArrayList<>();
                    for(ObsMediasValInfo mediasValInfo : newMediasValInfoList ){
                        objMediasValInfoList.add(mediasValInfo.getValMap());
                    }

                    // Same rule as the media picker: an emptied list removes the element's key.
                    if(objMediasValInfoList.size() <= 0) {
                        mObsValueCollection.remove(selectedElementKey);
                    }
                    else {
                        // Replace with new list of medias.
                        HashMap<String, Object> value = new HashMap<>();
                        value.put("val",objMediasValInfoList);
                        mObsValueCollection.put(selectedElementKey,value);
                    }

                    mGroupValuesAdapter.redraw();
                    mListener.onValueChanged(selectedElementKey);
                }
            }
        }

    }

    /**
     * Rows for the current group's elements. Holders read values from mObsValueCollection when
     * they bind, so redraw refreshes every row after a change.
     */
    private class GroupValuesAdapter extends RecyclerView.Adapter<GroupValuesAdapter.GroupValuesViewHolder> {

        /**
         * Cast to Activity in setObsElementInfoList and redraw, so it must be the hosting
         * activity.
         */
        private Context context = null;
        private List<ObsElementInfo> obsElementInfoList = null;

        public GroupValuesAdapter(Context context, List<ObsElementInfo> obsElementInfoList){
            this.context = context;
            this.obsElementInfoList = obsElementInfoList;
        }

        /**
         * Keeps the given list reference without copying. The refresh runs through runOnUiThread.
         */
        public void setObsElementInfoList(List<ObsElementInfo> obsElementInfoList) {
            this.obsElementInfoList = obsElementInfoList;
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    notifyDataSetChanged(); // -> recargo todo el adapter
                }
            });
        }

        /**
         * Rebinds all rows, so any change to mObsValueCollection becomes visible.
         */
        public void redraw() {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    notifyDataSetChanged(); // -> recargo todo el adapter
                }
            });
        }

        /**
         * Returns null when the list is null or the position is past its end.
         */
        public Object getItem(int position) {
            if (obsElementInfoList != null && obsElementInfoList.size() > position)
                return obsElementInfoList.get(position);
            return null;
        }

        @Override
        public GroupValuesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_obs_edit_values_row, parent, false);
            // One layout holds both the item row and the generic element row. bindRow chooses
            // which one is visible.
            return new GroupValuesViewHolder(context, view);
        }

        @Override
        public void onBindViewHolder(final GroupValuesViewHolder holder, int position) {
            holder.bindRow((ObsElementInfo) getItem(position));
        }

        @Override
        public int getItemCount() {
            return obsElementInfoList != null? obsElementInfoList.size():0;
        }

        /**
         * Holds the views for every subtype. bindRow shows one set and hides the others, because a
         * recycled holder may have shown a different subtype before.
         */
        private class GroupValuesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TextWatcher{

            private ObsElementInfo mObsElementInfo;
            private Context mContext;

            private final View mElementRowLayout;
            private final TextView mElementTitle;
            private final TextView mElementDescription;
            private final CheckBox mElementCheckBox;
            private final TextView mElementValueText;
            private final View mElementEditTextShortLayout;
            private final EditText mElementEditTextShortText;
            private final View mElementEditTextLongLayout;
            private final EditText mElementEditTextLongText;
            private View mElementMediasLayout;
            private TextView mElementMediasLabel;
            private RecyclerView mElementMediasRecyclerView;
            private ImageButton mElementMediasGalleryButton;
            private ImageButton mElementMediasCameraButton;
            /**
             * Replaced each time a MEDIAS row is bound. The gallery button, which is visible only
             * in that layout, reads its ids.
             */
            MediaAdapter mAdapterMedia;

            private final View mItemRowLayout;
            private final AppCompatTextView mItemTitle;
            private final TextView mItemDescription;
            private final AppCompatTextView mItemValueText;
            private final ImageView mItemCheckImage;
            private final View mItemSeparator;

            public GroupValuesViewHolder(Context context, View itemView) {
                super(itemView);

                mContext = context;

                mElementRowLayout = itemView.findViewById(R.id.element_row_layout);
                mElementTitle = itemView.findViewById(R.id.element_title);
                mElementDescription = itemView.findViewById(R.id.element_description);
                mElementCheckBox = itemView.findViewById(R.id.element_check_box);
                mElementValueText = itemView.findViewById(R.id.element_value_text);
                mElementEditTextShortLayout = itemView.findViewById(R.id.element_edit_text_short_layout);
                mElementEditTextShortText = itemView.findViewById(R.id.element_edit_text_short_text);
                mElementEditTextLongLayout = itemView.findViewById(R.id.element_edit_text_long_layout);
                mElementEditTextLongText = itemView.findViewById(R.id.element_edit_text_long_text);
                mElementMediasLayout = itemView.findViewById(R.id.medias_layout);
                mElementMediasLabel = itemView.findViewById(R.id.medias_label);
                mElementMediasRecyclerView = itemView.findViewById(R.id.medias_recycler_view);
                mElementMediasGalleryButton = itemView.findViewById(R.id.medias_gallery_button);
                mElementMediasCameraButton = itemView.findViewById(R.id.medias_camera_button);

                mItemRowLayout = itemView.findViewById(R.id.item_row_layout);
                mItemTitle = itemView.findViewById(R.id.item_title);
                mItemDescription = itemView.findViewById(R.id.item_description);
                mItemValueText = itemView.findViewById(R.id.item_value_text);
                mItemCheckImage = itemView.findViewById(R.id.item_check_image);
                mItemSeparator = itemView.findViewById(R.id.item_separator);

                // The media thumbnails scroll horizontally inside the row.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mElementMediasRecyclerView.setLayoutManager(layoutManager);

                // Only gallery.
                mElementMediasCameraButton.setVisibility(View.GONE);

                // Sends the current media ids as the preselection and the element map as
                // EXTRA_PARAM_1. The map comes back as RETURN_PARAM_1, so onActivityResult knows
                // which element to update. The call resolves to the fragment's
                // startActivityForResult, so the result reaches the fragment.
                mElementMediasGalleryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), MediaSelectionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        intent.putExtra("EXTRA_MEDIA_SELECTED_LIST", mAdapterMedia.getMediaList());
                        intent.putExtra("EXTRA_OPT_ALLOW_EMPTY_SELECTION", true);
                        intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", true);
                        intent.putExtra("EXTRA_OPT_HIDE_NOT_UPLOADED_VIDEOS", true);
                        intent.putExtra("EXTRA_SET_ACTION_APPLY", true);
                        intent.putExtra("EXTRA_PARAM_1", mObsElementInfo.getElementMap());

                        startActivityForResult(intent, SELECT_MEDIAS);
                    }
                });
            }

            /**
             * Binds one element by its subtype. Subtypes not handled below change nothing, so such
             * a row keeps whatever it showed before.
             */
            public void bindRow(ObsElementInfo obsElementInfo) {
                mObsElementInfo = obsElementInfo;

                // The transparent color is written as "#" plus eight lowercase hex digits and
                // compared as text with the element colors to decide padding. A color written in
                // another form counts as non-default.
                final String defaultColor = String.format("#%08x", ContextCompat.getColor( App.getContext(), R.color.colorTransparent ));
                // The minimum width and paddings are given in dp and converted to pixels for this
                // screen.
                final int defaultMinWidth = (int) FormatUtils.convertDpToPixel(getContext(), 60);
                final int defaultHPadding = (int) FormatUtils.convertDpToPixel(getContext(), 10);
                final int defaultVPadding = (int) FormatUtils.convertDpToPixel(getContext(), 3);

                // Listeners are cleared before values are set. Otherwise the setChecked and
                // setText calls below could fire the previous element's listener and write under
                // its key.
                mItemRowLayout.setOnClickListener(null);
                mElementCheckBox.setOnCheckedChangeListener(null);
                mElementValueText.setOnClickListener(null);
                mElementEditTextShortText.removeTextChangedListener(this);
                mElementEditTextLongText.removeTextChangedListener(this);

                if (obsElementInfo.getSubtype() == ObsUtils.ElementSubtype.ITEM) {

                    final String title = obsElementInfo.getName() == null ? "" : obsElementInfo.getName();
                    // Required items get a trailing "*".
                    mItemTitle.setText( title + (obsElementInfo.isRequired()?"*":"") );
                    // Visibility uses the full text, so a required item with no name still shows
                    // "*". A nameless optional item hides the title.
                    mItemTitle.setVisibility(mItemTitle.getText().length() > 0 ? View.VISIBLE : View.GONE);

                    mItemDescription.setText(obsElementInfo.getDescription());
                    mItemDescription.setVisibility(mItemDescription.getText().length() > 0 ? View.VISIBLE : View.GONE);

                    String colorAux = obsElementInfo.getNameBackgroundColor();
                    mItemTitle.setTextColor(Color.parseColor(obsElementInfo.getNameColor()));
                    mItemTitle.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorAux)));

                    // Default, transparent color.
                    if(colorAux.compareTo(defaultColor) == 0) {
                        mItemTitle.setPadding(0, 0, 0, 0);
                    }
                    else {
                        mItemTitle.setPadding(defaultHPadding, defaultVPadding, defaultHPadding, defaultVPadding);
                    }

                    // Definir si se muestra un label o el val global.
                    if(obsElementInfo.getObsItemValuesInfo().getSize() == 1){
                        mItemValueText.setVisibility(View.GONE);
                        mItemCheckImage.setVisibility(View.VISIBLE);
                        if (mObsValueCollection.containsKey(obsElementInfo.getKey())) {
                            mItemCheckImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_check_box));
                        } else {
                            mItemCheckImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_check_box_outline));
                        }
                    }
                    else {
                        mItemValueText.setVisibility(View.VISIBLE);
                        mItemCheckImage.setVisibility(View.GONE);
                        if (mObsValueCollection.containsKey(obsElementInfo.getKey())) {
                            HashMap<String, Object> value = mObsValueCollection.get(obsElementInfo.getKey());

                            // Shows the stored value's "name", or "---" when it has none. Colors
                            // come from the value map, with colorAccent and colorTransparent used
                            // when reading fails.
                            final String name = (String) value.get("name");
                            final String valueTextColorHex = ObsUtils.getColorFromMap(value, R.color.colorAccent); // The default value in case of error.
                            colorAux = ObsUtils.getBackgroundColorFromMap(value, R.color.colorTransparent); // The default value in case of error.

                            mItemValueText.setText(name == null ? "---" : name);
                            mItemValueText.setTextColor(Color.parseColor(valueTextColorHex));
                            mItemValueText.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorAux)));
                        } else {

                            // With no stored value, the label shows the default value's name and
                            // colors from mObsItemValueInfo.
                            mItemValueText.setText(mObsItemValueInfo.getDefaultValueName());
                            mItemValueText.setTextColor(Color.parseColor(mObsItemValueInfo.getDefaultValueColor()));
                            colorAux = mObsItemValueInfo.getDefaultValueBackgroundColor();
                            mItemValueText.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorAux)));
                        }

                        // Default, transparent color.
                        if(colorAux.compareTo(defaultColor) == 0) {
                            mItemValueText.setPadding(0, 0, 0, 0);
                            mItemValueText.setMinimumWidth(0);
                        }
                        else {
                            mItemValueText.setPadding(defaultHPadding, defaultVPadding, defaultHPadding, defaultVPadding);
                            // The minimum width applies only to an empty label on a colored
                            // background. For example, an empty name on a red chip gets 60dp, so
                            // the chip stays visible.
                            mItemValueText.setMinimumWidth(mItemValueText.getText() == null || mItemValueText.getText().length() <= 0?defaultMinWidth:0);
                        }
                    }

                    mElementRowLayout.setVisibility(View.GONE);
                    mElementMediasLayout.setVisibility(View.GONE);
                    mItemRowLayout.setVisibility(View.VISIBLE);
                    mItemSeparator.setVisibility(View.VISIBLE);

                    // Listener
                    mItemRowLayout.setOnClickListener(this);
                }
                else if (obsElementInfo.getSubtype() == ObsUtils.ElementSubtype.TEXT || obsElementInfo.getSubtype() == ObsUtils.ElementSubtype.LONG_TEXT) {

                    final String title = obsElementInfo.getName() == null ? "" : obsElementInfo.getName();
                    // The title gets ":" after the optional "*". Visibility uses the name alone,
                    // so a nameless element hides ":".
                    mElementTitle.setText( title + (obsElementInfo.isRequired()?"*":"") + ":" );
                    mElementTitle.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);

                    mElementDescription.setText(obsElementInfo.getDescription());
                    mElementDescription.setVisibility(mElementDescription.getText().length() > 0 ? View.VISIBLE : View.GONE);
                    mElementCheckBox.setVisibility(View.GONE);
                    mElementValueText.setVisibility(View.GONE);

                    // TEXT uses the single-line field and LONG_TEXT the long field. The other one
                    // is hidden.
                    EditText mCurrentEditText = null;
                    if (obsElementInfo.getSubtype() == ObsUtils.ElementSubtype.TEXT){
                        mCurrentEditText = mElementEditTextShortText;
                        mElementEditTextShortLayout.setVisibility(View.VISIBLE);
                        mElementEditTextLongLayout.setVisibility(View.GONE);
                    }
                    else {
                        mCurrentEditText = mElementEditTextLongText;
                        mElementEditTextShortLayout.setVisibility(View.GONE);
                        mElementEditTextLongLayout.setVisibility(View.VISIBLE);
                    }

                    // Pre-fills the field only from a String under "val". Anything else shows
                    // empty text.
                    if (mObsValueCollection.containsKey(obsElementInfo.getKey())){

                        HashMap<String, Object> value = mObsValueCollection.get(obsElementInfo.getKey());
                        if(value.containsKey("val") && value.get("val") != null && value.get("val") instanceof String)
                            mCurrentEditText.setText((String)value.get("val"));
                        else
                            mCurrentEditText.setText("");
                    }
                    else
                        mCurrentEditText.setText("");

                    mElementRowLayout.setVisibility(View.VISIBLE);
                    mElementMediasLayout.setVisibility(View.GONE);
                    mItemRowLayout.setVisibility(View.GONE);
                    mItemSeparator.setVisibility(View.GONE);

                    // Listener
                    mCurrentEditText.addTextChangedListener(this);
                }
                else if (obsElementInfo.getSubtype() == ObsUtils.ElementSubtype.LABEL) {

                    // A LABEL shows only its name and description. It has no value, no "*" and no
                    // listener.
                    final String label = obsElementInfo.getName() == null ? "" : obsElementInfo.getName();
                    mElementTitle.setText(label);
                    mElementTitle.setVisibility(label.length() > 0 ? View.VISIBLE : View.GONE);

                    mElementDescription.setText(obsElementInfo.getDescription());
                    mElementDescription.setVisibility(mElementDescription.getText().length() > 0 ? View.VISIBLE : View.GONE);
                    mElementCheckBox.setVisibility(View.GONE);
                    mElementValueText.setVisibility(View.GONE);
                    mElementEditTextShortLayout.setVisibility(View.GONE);
                    mElementEditTextLongLayout.setVisibility(View.GONE);

                    mElementRowLayout.setVisibility(View.VISIBLE);
                    mElementMediasLayout.setVisibility(View.GONE);
                    mItemRowLayout.setVisibility(View.GONE);
                    mItemSeparator.setVisibility(View.GONE);
                }
                else if (obsElementInfo.getSubtype() == ObsUtils.ElementSubtype.CHECK_BOX) {

                    final String title = obsElementInfo.getName() == null ? "" : obsElementInfo.getName();
                    mElementTitle.setText(title + (obsElementInfo.isRequired()?"*":"") + ":");
                    mElementTitle.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);

                    mElementDescription.setText(obsElementInfo.getDescription());
                    mElementDescription.setVisibility(mElementDescription.getText().length() > 0 ? View.VISIBLE : View.GONE);
                    mElementEditTextShortLayout.setVisibility(View.GONE);
                    mElementEditTextLongLayout.setVisibility(View.GONE);
                    mElementValueText.setVisibility(View.GONE);

                    // The box is checked when the key is present, whatever value is stored.
                    mElementCheckBox.setText(mObsElementInfo.getCheckedValueName());
                    mElementCheckBox.setVisibility(View.VISIBLE);
                    if( mObsValueCollection.containsKey(obsElementInfo.getKey()))
                        mElementCheckBox.setChecked(true);
                    else
                        mElementCheckBox.setChecked(false);

                    mElementRowLayout.setVisibility(View.VISIBLE);
                    mElementMediasLayout.setVisibility(View.GONE);
                    mItemRowLayout.setVisibility(View.GONE);
                    mItemSeparator.setVisibility(View.GONE);

                    // Listener
                    mElementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(isChecked) {
                                mObsValueCollection.remove(mObsElementInfo.getKey());

                                HashMap<String, Object> value = mObsElementInfo.getCheckedValueMap();
                                if (value != null)
                                    mObsValueCollection.put(mObsElementInfo.getKey(), value);
                            }
                            else {
                                mObsValueCollection.remove(mObsElementInfo.getKey());
                            }

                            mListener.onValueChanged(mObsElementInfo.getKey());
                        }
                    });
                }
                else if (obsElementInfo.getSubtype() == ObsUtils.ElementSubtype.COMBO_BOX) {

                    final String title = obsElementInfo.getName() == null ? "" : obsElementInfo.getName();
                    mElementTitle.setText(title + (obsElementInfo.isRequired()?"*":"") + ":");
                    mElementTitle.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);

                    mElementDescription.setText(obsElementInfo.getDescription());
                    mElementDescription.setVisibility(mElementDescription.getText().length() > 0 ? View.VISIBLE : View.GONE);
                    mElementEditTextShortLayout.setVisibility(View.GONE);
                    mElementEditTextLongLayout.setVisibility(View.GONE);
                    mElementCheckBox.setVisibility(View.GONE);

                    mElementValueText.setVisibility(View.VISIBLE);
                    // Shows the stored "name" when it is a String. Otherwise it shows the "select"
                    // string.
                    if (mObsValueCollection.containsKey(obsElementInfo.getKey())){
                        HashMap<String, Object> value = mObsValueCollection.get(obsElementInfo.getKey());
                        if(value.containsKey("name") && value.get("name") != null && value.get("name") instanceof String)
                            mElementValueText.setText((String)value.get("name"));
                        else
                            mElementValueText.setText( getString(R.string.translate_select_suspended) );
                    }
                    else
                        mElementValueText.setText( getString(R.string.translate_select_suspended) );

                    mElementRowLayout.setVisibility(View.VISIBLE);
                    mElementMediasLayout.setVisibility(View.GONE);
                    mItemRowLayout.setVisibility(View.GONE);
                    mItemSeparator.setVisibility(View.GONE);

                    // Listener
                    mElementValueText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The dialog's position 0 is "not specified", and list entry i sits at
                            // position i+1. For example, elements [A, B] give items ["not
                            // specified", A, B]. Choosing 2 maps to index 1 and stores B, and
                            // choosing 0 removes the key.
                            final ArrayList<HashMap<String, Object>> elementsList = mObsElementInfo.getElementsList();

                            CharSequence[] items = new CharSequence[elementsList.size()+1];
                            items[0] = getString( R.string.translate_not_specified_male );
                            for (int i = 0; i < elementsList.size(); i++) {
                                if( elementsList.get(i).containsKey("name") && elementsList.get(i).get("name") != null )
                                    items[i+1] = (String)elementsList.get(i).get("name");
                                else
                                    items[i+1] = "";
                            }

                            AlertDialog.Builder dialogItemList = new AlertDialog.Builder(getActivity());
                            dialogItemList.setTitle(mElementTitle.getText())
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Negative positions are ignored without a redraw or
                                        // report.
                                        if(which < 0)
                                            return;

                                        if(which == 0){
                                            mObsValueCollection.remove(mObsElementInfo.getKey());
                                        }
                                        else {
                                            int eleementListIndex = which-1;
                                            if (eleementListIndex >= 0 && eleementListIndex < elementsList.size()) {
                                                mObsValueCollection.remove(mObsElementInfo.getKey());
                                                // The stored value is the list entry itself, not a
                                                // copy.
                                                HashMap<String, Object> newValue = elementsList.get(eleementListIndex);
                                                if (newValue != null) {
                                                    mObsValueCollection.put(mObsElementInfo.getKey(), newValue);
                                                }
                                            }
                                        }

                                        mGroupValuesAdapter.redraw();
                                        mListener.onValueChanged(mObsElementInfo.getKey());
                                    }
                                });
                                dialogItemList.create().show();
                        }
                    });
                 }
                else if (obsElementInfo.getSubtype() == ObsUtils.ElementSubtype.MEDIAS) {

                    final String title = obsElementInfo.getName() == null ? "" : obsElementInfo.getName();
                    mElementTitle.setText(title + (obsElementInfo.isRequired()?"*":"") + ":");
                    mElementTitle.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);

                    mElementDescription.setText(obsElementInfo.getDescription());
                    mElementDescription.setVisibility(mElementDescription.getText().length() > 0 ? View.VISIBLE : View.GONE);
                    mElementCheckBox.setVisibility(View.GONE);
                    mElementValueText.setVisibility(View.GONE);
                    mElementEditTextShortLayout.setVisibility(View.GONE);
                    mElementEditTextLongLayout.setVisibility(View.GONE);

                    // ObsUtils reads the element's media list out of the value collection.
                    ArrayList<ObsMediasValInfo> mediasValInfoList = ObsUtils.getMediasValInfoListFromValueCollection(mObsElementInfo.getKey(),mObsValueCollection);
                    if(mediasValInfoList != null && mediasValInfoList.size() > 0) {
                        // Medias.
                        mElementMediasLabel.setText("");
                        mElementMediasLabel.setVisibility(View.GONE);
                        mElementMediasRecyclerView.setVisibility(View.VISIBLE);

                        // A non-empty list shows the thumbnail strip.
                        mAdapterMedia = new MediaAdapter(getActivity(), mediasValInfoList, mObsElementInfo.getKey());
                        mElementMediasRecyclerView.setAdapter(mAdapterMedia);
                    }
                    else {
                        // Medias.
                        mElementMediasLabel.setText( getString(R.string.obs_edit_values_empty_medias) );
                        mElementMediasLabel.setVisibility(View.VISIBLE);
                        mElementMediasRecyclerView.setVisibility(View.GONE);

                        // An empty list still gets an adapter, so the gallery button has an empty
                        // id list to send.
                        mAdapterMedia = new MediaAdapter(getActivity(), new ArrayList<ObsMediasValInfo>(), mObsElementInfo.getKey());
                        mElementMediasRecyclerView.setAdapter(mAdapterMedia);
                    }

                    mElementRowLayout.setVisibility(View.VISIBLE);
                    mElementMediasLayout.setVisibility(View.VISIBLE);
                    mItemRowLayout.setVisibility(View.GONE);
                    mItemSeparator.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View v) {
                // Only ITEM rows react. With a single possible value, a click toggles the value:
                // present becomes removed, absent becomes the first value. With several values, a
                // dialog opens.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (mObsElementInfo.getSubtype() == ObsUtils.ElementSubtype.ITEM) {
                            if(mObsElementInfo.getObsItemValuesInfo().getSize() == 1){
                                if (mObsValueCollection.containsKey(mObsElementInfo.getKey())){
                                    mObsValueCollection.remove(mObsElementInfo.getKey());
                                }
                                else {
                                    mObsValueCollection.put(mObsElementInfo.getKey(), mObsElementInfo.getObsItemValuesInfo().getItemValuesArrayList().get(0)); // Single values array, get it.
                                }

                                mGroupValuesAdapter.redraw();
                                mListener.onValueChanged(mObsElementInfo.getKey());
                            }
                            else {
                                AlertDialog.Builder dialogItemList = new AlertDialog.Builder(getActivity());
                                dialogItemList.setTitle(mItemTitle.getText())
                                    .setAdapter(new ItemValueArrayAdapter(getContext(), mObsItemValueInfo),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // A chosen entry with a non-null "val" replaces the
                                                // stored value. An entry without one clears it.
                                                // Out-of-range positions change nothing but are
                                                // still redrawn and reported.
                                                if (which >= 0 && which < mObsItemValueInfo.getSize()) {
                                                    mObsValueCollection.remove(mObsElementInfo.getKey());
                                                    HashMap<String, Object> newValue = mObsItemValueInfo.get(which);
                                                    if (newValue != null && newValue.containsKey("val") && newValue.get("val") != null) {
                                                        mObsValueCollection.put(mObsElementInfo.getKey(), newValue);
                                                    }
                                                    else {
                                                        mObsValueCollection.remove(mObsElementInfo.getKey());
                                                    }
                                                }

                                                mGroupValuesAdapter.redraw();
                                                mListener.onValueChanged(mObsElementInfo.getKey());
                                            }
                                        });
                                dialogItemList.create().show();
                            }
                        }
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                // Non-empty text is stored as a new {"val": text} map, and empty text removes the
                // key. Every keystroke reports: typing "ab" reports twice and ends with {"val":
                // "ab"}, and clearing the field removes the key.
                final String text = sequence.toString();
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        // The subtype is checked again because this watcher belongs to the holder,
                        // which may be rebound to another subtype.
                        if(mObsElementInfo.getSubtype() == ObsUtils.ElementSubtype.TEXT || mObsElementInfo.getSubtype() == ObsUtils.ElementSubtype.LONG_TEXT ) {

                            if(text != null && text.length() > 0 ){
                                HashMap<String, Object> newValue = new HashMap<>();
                                newValue.put("val", text);
                                mObsValueCollection.remove(mObsElementInfo.getKey());
                                mObsValueCollection.put(mObsElementInfo.getKey(), new HashMap(newValue));
                            }
                            else if (mObsValueCollection.containsKey(mObsElementInfo.getKey())) {
                                mObsValueCollection.remove(mObsElementInfo.getKey());
                            }

                            mListener.onValueChanged(mObsElementInfo.getKey());
                        }
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            /**
             * Thumbnails for one MEDIAS element. The element key is kept with the list.
             */
            public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

                private Activity mActivity = null;
                private ArrayList<ObsMediasValInfo> mObsMediasValInfoList = null;
                private double mElementKey;

                public MediaAdapter(Activity activity, ArrayList<ObsMediasValInfo> mediasValInfoList, double elementKey){
                    mActivity = activity;
                    mElementKey = elementKey;
                    mObsMediasValInfoList = mediasValInfoList;
                }

                /**
                 * Replaces the list and key without copying, then refreshes through runOnUiThread.
                 */
                public void setItemList(ArrayList<ObsMediasValInfo> mediasValInfoList, double elementKey) {
                    mElementKey = elementKey;
                    mObsMediasValInfoList = mediasValInfoList;
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            notifyDataSetChanged(); // -> recargo todo el adapter
                        }
                    });
                }

                /**
                 * Returns null when the list is null or the position is past its end.
                 */
                public ObsMediasValInfo getItem(int position) {
                    if (mObsMediasValInfoList != null && mObsMediasValInfoList.size() > position)
                        return mObsMediasValInfoList.get(position);
                    return null;
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_diary_post_media_cell, parent, false);
                    return new MediaViewHolder(mActivity, view);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ObsMediasValInfo mediasValInfo = getItem(position);
                    ((MediaViewHolder) holder).bindMedia(mediasValInfo, GroupValuesViewHolder.MediaAdapter.this);
                }

                @Override
                public int getItemCount() {
                    return mObsMediasValInfoList != null?mObsMediasValInfoList.size():0;
                }

                /**
                 * Collects the ids in list order. Entries with a null id add null.
                 */
                public ArrayList<String> getMediaList(){
                    ArrayList<String> selectedMedias = new ArrayList<String>();
                    for (int j = 0; j < mObsMediasValInfoList.size(); j++) {
                        selectedMedias.add(mObsMediasValInfoList.get(j).getId());
                    }
                    return selectedMedias;
                }

                public double getElementKey(){
                    return mElementKey;
                }

                public class MediaViewHolder extends ContextRecyclerViewViewHolder implements View.OnClickListener {

                    private final View mItemLayout;
                    private final ImageView mImage;
                    private final ImageView mErrorState;
                    private final TextView mDuration;
                    private final Activity mActivity;
                    private ObsMediasValInfo mObsMediasValInfo;
                    private GroupValuesViewHolder.MediaAdapter mMediaAdapter;

                    public MediaViewHolder(Activity activity, View itemView) {
                        super(activity, itemView);

                        mActivity = activity;

                        mImage = itemView.findViewById(R.id.media_image);
                        mErrorState = itemView.findViewById(R.id.error_image);
                        mItemLayout = itemView.findViewById(R.id.cell_layout);
                        mDuration = itemView.findViewById(R.id.duration);

                        // OnClick event
                        mItemLayout.setOnClickListener(this);
                    }

                    /**
                     * Photos load from the photo URL and size, and videos from the thumbnail URL
                     * and size. Neither load runs for other media types. The duration is shown
                     * only for videos.
                     */
                    public void bindMedia(ObsMediasValInfo mediasValInfo, GroupValuesViewHolder.MediaAdapter mediaAdapter) {
                        mObsMediasValInfo = mediasValInfo;
                        mMediaAdapter = mediaAdapter;
                        if (mObsMediasValInfo.getMediaType() == MediaInfo.MediaType.PHOTO) {
                            MediaUtils.loadMediaSquare(getHolderContext(), mImage, MediaUtils.getMediaSizeStandard(mObsMediasValInfo.getWidth(),mObsMediasValInfo.getHeight()), mObsMediasValInfo.getPhotoFileUrl(), R.drawable.ic_placeholder_transparent);
                        }
                        else if (mObsMediasValInfo.getMediaType() == MediaInfo.MediaType.VIDEO ) {
                            MediaUtils.loadMediaSquare(getHolderContext(), mImage, MediaUtils.getMediaSizeStandard(mObsMediasValInfo.getVideoThumbnailWidth(),mObsMediasValInfo.getVideoThumbnailHeight()), mObsMediasValInfo.getVideoThumbnailFileUrl(), R.drawable.ic_placeholder_transparent);
                        }

                        // The error image is hidden at each bind, so a recycled cell does not keep
                        // an earlier error.
                        mErrorState.setVisibility(View.GONE);

                        mDuration.setText(mObsMediasValInfo.printVideoDuration());
                        mDuration.setVisibility(mObsMediasValInfo.getMediaType() == MediaInfo.MediaType.VIDEO ? View.VISIBLE: View.GONE);
                    }

                    @Override
                    public void onClick(View v) {

                        // Builds a map from id to value map for every media that has a non-empty
                        // id. If two medias share an id, the later one wins.
                        HashMap<String, HashMap<String, Object>> mediaMapCollection = new HashMap<>();
                        if (mMediaAdapter != null) {
                            for (int i = 0; i < mMediaAdapter.getItemCount(); i++) {
                                ObsMediasValInfo mediasValInfo = mMediaAdapter.getItem(i);
                                if (mediasValInfo != null && mediasValInfo.getId() != null && !mediasValInfo.getId().isEmpty()) {
                                    mediaMapCollection.put(mediasValInfo.getId(), mediasValInfo.getValMap());
                                }
                            }
                        }

                        Intent intent = new Intent(ObsEditValuesFragment.this.getContext(), GalleryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("EXTRA_SELECTED_MEDIA", mObsMediasValInfo.getId());
                        intent.putExtra("EXTRA_MEDIA_LIST", mMediaAdapter.getMediaList());
                        intent.putExtra("EXTRA_OBS_ELEMENT_KEY", mObsElementInfo.getKey());
                        intent.putExtra("EXTRA_ALTERNATIVE_MEDIA_MAP_COLLECTION", mediaMapCollection);
                        // The gallery returns the element key and the id of any removed media. The
                        // SHOW_GALLERY branch of onActivityResult applies that removal.
                        ObsEditValuesFragment.this.startActivityForResult(intent, SHOW_GALLERY);
                    }
                }
            }
        }
    }

    /**
     * Dialog rows for the possible item values, each styled with that value's name and colors.
     */
    private class ItemValueArrayAdapter extends ArrayAdapter<HashMap<String,Object>> {

        private final Context context;
        private final ObsItemValuesInfo obsItemValuesInfo;

        private ItemValueArrayAdapter(Context context, ObsItemValuesInfo obsItemValuesInfo) {
            super(context, R.layout.dialog_selection_obs_item_value_row, obsItemValuesInfo.getItemValuesArrayList());
            this.context = context;
            this.obsItemValuesInfo = obsItemValuesInfo;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated for every call. convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.dialog_selection_obs_item_value_row, parent, false);

            AppCompatTextView itemValueText = rowView.findViewById(R.id.item_value);
            itemValueText.setText(obsItemValuesInfo.getValueName(position));

            final String defaultColor = String.format("#%08x", ContextCompat.getColor( App.getContext(), R.color.colorTransparent ));
            String colorAux = obsItemValuesInfo.getValueBackgroundColor(position);
            itemValueText.setTextColor(Color.parseColor(obsItemValuesInfo.getValueColor(position)));
            itemValueText.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorAux)));

            // Default, transparent color.
            if(colorAux.compareTo(defaultColor) == 0) {
                itemValueText.setPadding(0,0,0,0);
                itemValueText.setMinimumWidth(0);
            }
            else {
                final int defaultMinWidth = (int) FormatUtils.convertDpToPixel(getContext(), 60);
                final int defaultHPadding = (int) FormatUtils.convertDpToPixel(getContext(), 10);
                final int defaultVPadding = (int) FormatUtils.convertDpToPixel(getContext(), 3);
                itemValueText.setPadding(defaultHPadding,defaultVPadding,defaultHPadding,defaultVPadding);
                itemValueText.setMinimumWidth(itemValueText.getText() == null || itemValueText.getText().length() <= 0?defaultMinWidth:0);
            }

            return rowView;
        }

        @Override
        public int getCount() {
            // The count comes from obsItemValuesInfo.getSize() rather than the list given to the
            // ArrayAdapter constructor.
            return obsItemValuesInfo.getSize();
        }
    }

    /**
     * onGeneralsChanged follows changes to mObsInfo. onValueChanged receives the key of an element
     * whose entry in the value collection was touched.
     */
    public interface OnObsValuesChangedListener {

        void onGeneralsChanged();
        void onValueChanged(double obsElementKey);

    }

}
