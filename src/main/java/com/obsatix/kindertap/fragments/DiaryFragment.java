/*
 * Shows one class's diary for a selected day: a menu of post categories beside or above a list of
 * that category's posts, and a multi-step flow for creating new posts. A live database query keeps
 * a static post list in step with the class and day, and each change is filtered by the selected
 * category and handed to the post adapter, whose rows nest adapters for kids and media. Creating a
 * post chains child activities through startActivityForResult, keeping the draft in static fields
 * between steps while onActivityResult routes each result to the next step or to a PostUtils
 * write. The preview category swaps the list for an embedded fragment showing one chosen kid's
 * diary.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.DataSource;
import com.couchbase.lite.Expression;
import com.couchbase.lite.ListenerToken;
import com.couchbase.lite.Meta;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.QueryChange;
import com.couchbase.lite.QueryChangeListener;
import com.couchbase.lite.SelectResult;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.FoodInsertActivity;
import com.obsatix.kindertap.activities.FoodSelectionActivity;
import com.obsatix.kindertap.activities.GalleryActivity;
import com.obsatix.kindertap.activities.KidOfClassSelectionActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.activities.MediaSelectionActivity;
import com.obsatix.kindertap.activities.PostActivitySelectionActivity;
import com.obsatix.kindertap.activities.PostEditActivity;
import com.obsatix.kindertap.components.DiaryMenuInfo;
import com.obsatix.kindertap.components.FoodInfo;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.components.PostInfo;
import com.obsatix.kindertap.components.PrefsInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.ContextRecyclerViewViewHolder;
import com.obsatix.kindertap.interfaces.KidRecyclerViewViewHolder;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.ControlUtils;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.PostUtils;
import com.obsatix.kindertap.utils.PostUtils.MenuSubtype;
import com.obsatix.kindertap.utils.PostUtils.PostSubtype;
import com.obsatix.kindertap.utils.UsersLogsUtils;
import com.obsatix.kindertap.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;

public class DiaryFragment extends MainFragment {

    private final static String TAG = "DiaryFragment";

    // Parameters
    private static final String ARG_CLASS_ID = "ARG_CLASS_ID";
    /**
     * The selected date travels as an ISO 8601 string, written by newInstance and parsed back in
     * onCreate, because the bundle stores it as a String rather than a Date.
     */
    private static final String ARG_SELECTED_DATE = "ARG_SELECTED_DATE";

    // Activity requests
    private static final int SELECT_KIDS = 1;
    /**
     * Codes 1 to 8 belong to the creation chain started by the FAB handlers, and code 9 to the
     * preview button. Each result handler in onActivityResult either opens the next step of the
     * chain or writes the finished post through PostUtils.
     */
    private static final int INSERT_POST_GENERIC = 2;
    private static final int INSERT_POST_NOTICE = 3;
    private static final int SELECT_POST_ACTIVITY = 4;
    private static final int INSERT_POST_ACTIVITY = 5;
    private static final int SELECT_POST_FOOD = 6;
    private static final int INSERT_POST_FOOD = 7;
    private static final int INSERT_POST_NAP = 8;
    private static final int SELECT_KID_FOR_PREVIEW = 9;
    /**
     * Codes 20 to 24 come from the row menus and media controls of posts already in the list.
     * Their results are written straight back to the post named in RETURN_PARAM_1, except
     * SHOW_GALLERY, which only rebinds the list.
     */
    private static final int EDIT_KIDS = 20;
    private static final int EDIT_POST = 21;
    private static final int EDIT_MEDIAS = 22;
    private static final int EDIT_KID_MEDIAS = 23;
    private static final int SHOW_GALLERY = 24;

    // Preview settings
    private static final int DIARY_PREVIEW_UPDATE_AFTER_INTERVAL_SECONDS = 5 * 60;

    // Data
    private static KidInfo sPreviewKidInfo = null;
    /**
     * Every diary document of the selected class and day, as last delivered by the live query, or
     * null when the query returned nothing. Being static, it is shared by every instance and
     * outlives any one of them, and newInstance resets it.
     */
    private static List<PostInfo> sPostInfoList = null;
    /**
     * Ids of the posts whose content is expanded. bindDiaryPostItem reads it and setCollapsed
     * edits it, so expansion survives rebinding and view recycling; onSubtypeChanged(true) and
     * setDiaryPostList empty it.
     */
    private static ArrayList<String> sPostNotCollapsedList = new ArrayList<>();
    /**
     * Id of the post this fragment has just written. The next setDiaryPostList whose list contains
     * it expands that post alone and then clears the field; onSubtypeChanged also clears it.
     */
    private static String sLastInsertedPostId = null;
    /**
     * Selected menu category, shared by every instance. newInstance keeps an earlier choice and
     * sets it to GENERICS only when none has been made yet.
     */
    private static MenuSubtype selectedMenuSubtype = null;

    // Adding data
    private static PostSubtype sAddPostSubtype = null;
    /**
     * Draft of the post being created, kept between the steps of the chain. Each insert method
     * resets the fields for its subtype. Each canceled step writes back whatever its child
     * activity returned, so the step that reopens shows it again, and the final result handler
     * passes the fields to PostUtils. The kid list holds kid ids.
     */
    private static ArrayList<String> sAddKidList = null;
    private static String sAddGenericText = null;
    private static boolean sAddGenericOnTop = false;
    private static String sAddGenericTime = null;
    private static boolean sAddNoticeOnTop = false;
    private static String sAddNoticeText = null;
    private static String sAddNoticeTime = null;
    private static String sAddActivityId = null;
    private static String sAddActivityText = null;
    private static String sAddActivityTimeStart = null;
    private static String sAddActivityTimeStop = null;
    private static String sAddActivityPlaceId = null;
    /**
     * Foods chosen for a snack, lunch or dinner post. getAddKidDisabledList also stores a per-food
     * list of disabled kids on each entry.
     */
    private static ArrayList<FoodInfo> sAddFoodInfoList = null;
    private static String sAddFoodTimeStart = null;
    private static String sAddFoodTimeStop = null;
    private static String sAddNapTimeStart = null;
    private static String sAddNapTimeStop = null;

    private DiaryMenuAdapter mMenuAdapter;
    private PostAdapter mPostAdapter;

    private View mEmptyLayout;
    private View mWarningLayout;
    private View mPostsLayout;
    private RecyclerView mMenuRecyclerView;
    private RecyclerView mPostRecyclerView;
    LinearLayoutManager mPostLayoutManager;

    private View mPreviewBaseLayout;
    private TextView mPreviewKidName;

    /**
     * Preview fragment living in the activity's R.id.preview_frame; onCreateView finds or adds it
     * there and onDestroy removes it.
     */
    private DiaryPreviewFragment mDiaryPreviewFragment;

    /**
     * Live query over the class's diary documents for the selected day, and the token of its
     * listener. Both are replaced each time startLQ_postsOfSelectedClass runs.
     */
    private Query mPostsLQ = null;
    private ListenerToken mPostsLQToken = null;

    /**
     * Set in onPause and read in onResume to decide whether the preview is stale enough to reload.
     */
    private Date mOnPauseLastDate = null;
    private String mOnPauseDiaryPreviewKidId = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment DiaryFragment.
     */
    public static DiaryFragment newInstance(String classId, Date date) {
        LogUtils.e(TAG, "newInstance " + classId + " - " + date.toString());

        DiaryFragment fragment = new DiaryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLASS_ID, classId);
        args.putString(ARG_SELECTED_DATE, FormatUtils.getISO8601(date));
        fragment.setArguments(args);

        // Clearing the static post list drops posts of an earlier class or day until the new live
        // query reports.
        sPostInfoList = null;
        if(selectedMenuSubtype == null) {
            selectedMenuSubtype = MenuSubtype.GENERICS;
        }

        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all state has to
     * come from the arguments bundle set in newInstance or from the saved state.
     */
    public DiaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG, "onCreate");

        // A saved state wins over the arguments, so after recreation the class and day last shown
        // come back rather than those given to newInstance. Both paths go through setClassId,
        // which skips its preview reset here because the views do not exist yet.
        if (savedInstanceState != null) {
            // Restore last state
            setClassId(savedInstanceState.getString("classId"));
            setSelectedDate(FormatUtils.getDateTimeFromString(savedInstanceState.getString("selectedDate")));
        } else if (getArguments() != null) {
            setClassId(getArguments().getString(ARG_CLASS_ID));
            setSelectedDate(FormatUtils.getDateTimeFromString(getArguments().getString(ARG_SELECTED_DATE)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save current state
        outState.putString("classId", getClassId());
        outState.putString("selectedDate", FormatUtils.getISO8601(getSelectedDate()));
        // The preview kid name label is saved so onCreateView can restore it. The keys match those
        // read back in onCreate and onCreateView.
        outState.putString("mPreviewKidName", mPreviewKidName.getText().toString());
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_diary, container, false);

        // Preview fragment
        mDiaryPreviewFragment = (DiaryPreviewFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.preview_frame);
        // The preview fragment is looked up in the activity's fragment manager, not in a child
        // manager, so one added earlier is reused instead of a second instance being stacked in
        // preview_frame. A new one starts with no kid and no date.
        if(mDiaryPreviewFragment == null) {
            mDiaryPreviewFragment = DiaryPreviewFragment.newInstance(null, null, DiaryPreviewFragment.PreviewMode.CUSTOMER, true, false);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.preview_frame, mDiaryPreviewFragment)
                    .commit();
        }

        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mWarningLayout = view.findViewById(R.id.warning_layout);
        mPostsLayout = view.findViewById(R.id.posts_layout);
        mPreviewBaseLayout = view.findViewById(R.id.preview_base_layout);
        mPreviewKidName = view.findViewById(R.id.preview_kid_name);
        AppCompatButton mPreviewKidButton = view.findViewById(R.id.preview_kid_button);
        // The preview button opens a single-choice kid picker; its answer arrives in
        // onActivityResult as SELECT_KID_FOR_PREVIEW.
        mPreviewKidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startKidSelectionForPreview();
            }
        });

        mMenuRecyclerView = view.findViewById(R.id.menu_recycler_view);
        mPostRecyclerView = view.findViewById(R.id.post_recycler_view);
        // Prepare layouts
        LinearLayout mDiaryBaseLayout = view.findViewById(R.id.diary_base_layout);
        LinearLayout mMenuLayout = view.findViewById(R.id.diary_menu_layout);
        LinearLayoutManager linearLayoutManager;
        // A phone in portrait gets the menu as a horizontal strip above the posts with a small
        // shadow; every other device and orientation gets a vertical column beside them with a
        // larger shadow. The divider follows the menu's scroll orientation.
        if(App.isPhone(getActivity()) && App.isPortrait(getResources())) {
            linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            mDiaryBaseLayout.setOrientation(LinearLayout.VERTICAL);
            mMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
            mMenuLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Shadow
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setElevation exists only from API 21 (Lollipop), hence the version check around
                // it.
                mMenuLayout.setElevation((float) 4.0);
            }
        } else {
            linearLayoutManager = new LinearLayoutManager(getContext());
            mDiaryBaseLayout.setOrientation(LinearLayout.HORIZONTAL);
            mMenuLayout.setOrientation(LinearLayout.VERTICAL);
            mMenuLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Shadow
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mMenuLayout.setElevation((float) 12.0);
            }
        }
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
        mMenuRecyclerView.setLayoutManager(linearLayoutManager);
        mMenuRecyclerView.addItemDecoration(itemDecoration);
        ViewCompat.setNestedScrollingEnabled(mMenuRecyclerView, false);
        mPostLayoutManager = new LinearLayoutManager(getContext());
        mPostRecyclerView.setLayoutManager(mPostLayoutManager);
        ViewCompat.setNestedScrollingEnabled(mPostRecyclerView, false);

        // Toolbar state is set on every view creation, so it is restored whenever this fragment's
        // view is rebuilt.
        hideTabLayout();
        setToolbarVisibility(View.VISIBLE);
        setToolbarTitleClickable(true, MainFragment.ToolbarTitleClickFunction.SELECT_DATE);
        setToolbarSpinnerEnabled(true, MainFragment.ToolbarSpinnerClickFunction.SELECT_DATE);

        // Menu rows are built from the current preferences and later replaced by
        // onPreferencesChanged. The post adapter starts with no posts and is filled by
        // updatePostList.
        mMenuAdapter = new DiaryMenuAdapter(getContext(), getDiaryMenuItemList());
        mMenuRecyclerView.setAdapter(mMenuAdapter);
        mPostAdapter = new PostAdapter(getContext(), null);
        mPostRecyclerView.setAdapter(mPostAdapter);

        if(savedInstanceState != null) {
            mPreviewKidName.setText(savedInstanceState.getString("mPreviewKidName"));
        }

        // The live query starts before the view is returned. Its results reach updatePostList,
        // which relies on mPostAdapter and the layouts set above.
        startLQ_postsOfSelectedClass();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Applies the selected category to the FAB and layouts without collapsing posts, so
        // expansions kept in sPostNotCollapsedList survive recreation.
        onSubtypeChanged(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The preview reloads only when the pause lasted more than 300 seconds (5 × 60 × 1000 =
        // 300000 ms), the preview category is open and the same kid is still shown. A pause of 6
        // minutes gives 360000 ms and reloads; one of 4 minutes gives 240000 ms and does not.
        // mOnPauseLastDate is null before the first pause, so the first resume skips this.
        if(mOnPauseLastDate != null && FormatUtils.getCurrentDateTime().getTime() - mOnPauseLastDate.getTime() > DIARY_PREVIEW_UPDATE_AFTER_INTERVAL_SECONDS * 1000) {
            if (selectedMenuSubtype == MenuSubtype.PREVIEW && mOnPauseDiaryPreviewKidId != null && mOnPauseDiaryPreviewKidId.equals(mDiaryPreviewFragment.getKidId()) && mDiaryPreviewFragment.isAdded()) {
                mDiaryPreviewFragment.updateKidPreview();
            }
        }

        // Every resume writes a read log entry for the category shown.
        logRead();
    }

    @Override
    public void onDestroy() {
        LogUtils.e(TAG, "onDestroy");
        super.onDestroy();

        // The preview fragment was added to the activity's manager, so it would stay there after
        // this fragment unless removed here. The isDestroyed check avoids committing a transaction
        // to a manager that is being torn down.
        FragmentActivity mActivity = getActivity();
        if(mActivity != null) {
            Fragment mDiaryPreviewFragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.preview_frame);
            if(mDiaryPreviewFragment != null && !mActivity.getSupportFragmentManager().isDestroyed()) {
                mActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .remove(mDiaryPreviewFragment)
                        .commit();
            }
        }

        // Detaches the query listener so that no later database change calls back into a destroyed
        // fragment.
        stopLQ_postsOfSelectedClass();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Records when the pause began and which kid the preview showed, for the staleness check
        // in onResume.
        mOnPauseLastDate = FormatUtils.getCurrentDateTime();
        mOnPauseDiaryPreviewKidId = mDiaryPreviewFragment.getKidId();
    }

    @Override
    public String getTitle() {
        // The selected day is cut to midnight by FormatUtils.getDate and compared with today and
        // with today minus one day. Any other day fills the {{date}} placeholder of the dated
        // title, and a null date gives the plain section title.
        Date date = getSelectedDate();
        if(date == null) {
            return getActivity().getString(R.string.title_section_diary);
        } else {
            date = FormatUtils.getDate(date);
            Date currentDate = FormatUtils.getCurrentDate();
            if(date.compareTo(currentDate) == 0) {
                return getActivity().getString(R.string.title_section_diary_today);
            } else if(date.compareTo(DateUtils.addDays(currentDate, -1)) == 0) {
                return getActivity().getString(R.string.title_section_diary_yesterday);
            } else {
                return getActivity().getString(R.string.title_section_diary_of_date)
                        .replace("{{date}}", FormatUtils.printDate(date));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items inflated by another fragment do not remain. The
        // camera action shows only when the adult's group policy allows class media.
        menu.clear();
        inflater.inflate(R.menu.diary, menu);

        MenuItem cameraItem = menu.findItem(R.id.action_camera);
        cameraItem.setVisible(MainActivity.getAdultGroupPolicy().policyClassMedia);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        LogUtils.e(TAG, "onOptionsItemSelected!! " + menuItem.getItemId());
        // Check whether item events are automatically managed in the super method
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void setClassId(String classId) {
        super.setClassId(classId);

        // Changing class drops the preview kid and clears the label. The null checks skip this
        // while the views do not exist, as when onCreate calls it, and updateKidPreview runs only
        // while the preview fragment is attached.
        if(mPreviewKidName != null && mDiaryPreviewFragment != null) {
            mPreviewKidName.setText("");
            if (mDiaryPreviewFragment.isAdded()) {
                mDiaryPreviewFragment.setKidId(null);
                mDiaryPreviewFragment.updateKidPreview();
            }
        }
    }

    //-------------------------------------------------------------------------------------
    // LAYOUT CONTROL METHODS
    //-------------------------------------------------------------------------------------

    private List<DiaryMenuInfo> getDiaryMenuItemList() {
        // Builds the menu in a fixed order, adding a category only when at least one of its
        // subtypes is enabled in preferences; GENERICS covers generic and notice posts,
        // PEE_AND_POO covers pee and poo. PREVIEW is appended last unconditionally, so the list is
        // never empty. Each row's selected flag compares with selectedMenuSubtype, so at most one
        // row is selected, and none when that category has been disabled.
        PrefsInfo prefsInfo = MainActivity.sPrefsInfo;
        List<DiaryMenuInfo> diaryMenuInfoList = new ArrayList<>();
        if(prefsInfo.isDiarySubtypeEnabled(PostSubtype.GENERIC) || prefsInfo.isDiarySubtypeEnabled(PostSubtype.NOTICE))
            diaryMenuInfoList.add(new DiaryMenuInfo(MenuSubtype.GENERICS, selectedMenuSubtype == MenuSubtype.GENERICS));
        if(prefsInfo.isDiarySubtypeEnabled(PostSubtype.SNACK_MORNING))
            diaryMenuInfoList.add(new DiaryMenuInfo(MenuSubtype.SNACK_MORNING, selectedMenuSubtype == MenuSubtype.SNACK_MORNING));
        if(prefsInfo.isDiarySubtypeEnabled(PostSubtype.ACTIVITY))
            diaryMenuInfoList.add(new DiaryMenuInfo(MenuSubtype.ACTIVITIES, selectedMenuSubtype == MenuSubtype.ACTIVITIES));
        if(prefsInfo.isDiarySubtypeEnabled(PostSubtype.LUNCH))
            diaryMenuInfoList.add(new DiaryMenuInfo(MenuSubtype.LUNCH, selectedMenuSubtype == MenuSubtype.LUNCH));
        if(prefsInfo.isDiarySubtypeEnabled(PostSubtype.NAP))
            diaryMenuInfoList.add(new DiaryMenuInfo(MenuSubtype.NAPS, selectedMenuSubtype == MenuSubtype.NAPS));
        if(prefsInfo.isDiarySubtypeEnabled(PostSubtype.PEE) || prefsInfo.isDiarySubtypeEnabled(PostSubtype.POO))
            diaryMenuInfoList.add(new DiaryMenuInfo(MenuSubtype.PEE_AND_POO, selectedMenuSubtype == MenuSubtype.PEE_AND_POO));
        if(prefsInfo.isDiarySubtypeEnabled(PostSubtype.SNACK_AFTERNOON))
            diaryMenuInfoList.add(new DiaryMenuInfo(MenuSubtype.SNACK_AFTERNOON, selectedMenuSubtype == MenuSubtype.SNACK_AFTERNOON));
        if(prefsInfo.isDiarySubtypeEnabled(PostSubtype.DINNER))
            diaryMenuInfoList.add(new DiaryMenuInfo(MenuSubtype.DINNER, selectedMenuSubtype == MenuSubtype.DINNER));
        diaryMenuInfoList.add(new DiaryMenuInfo(MenuSubtype.PREVIEW, selectedMenuSubtype == MenuSubtype.PREVIEW));
        return diaryMenuInfoList;
    }

    @Override
    public void onClickFAB() {
        // One FAB action per category. For GENERICS and PEE_AND_POO the first enabled subtype
        // wins: with generic posts disabled and notices enabled, a notice is inserted. PREVIEW
        // matches no branch and does nothing.
        if(selectedMenuSubtype == MenuSubtype.GENERICS) {
            if(MainActivity.sPrefsInfo.isDiarySubtypeEnabled(PostSubtype.GENERIC)) {
                insertGeneric();
            } else if(MainActivity.sPrefsInfo.isDiarySubtypeEnabled(PostSubtype.NOTICE)) {
                insertNotice();
            }
        } else if(selectedMenuSubtype == MenuSubtype.ACTIVITIES) {
            insertActivity();
        } else if(selectedMenuSubtype == MenuSubtype.SNACK_MORNING) {
            insertSnackMorning();
        } else if(selectedMenuSubtype == MenuSubtype.LUNCH) {
            insertLunch();
        } else if(selectedMenuSubtype == MenuSubtype.SNACK_AFTERNOON) {
            insertSnackAfternoon();
        } else if(selectedMenuSubtype == MenuSubtype.DINNER) {
            insertDinner();
        } else if(selectedMenuSubtype == MenuSubtype.NAPS) {
            insertNap();
        } else if(selectedMenuSubtype == MenuSubtype.PEE_AND_POO) {
            if(MainActivity.sPrefsInfo.isDiarySubtypeEnabled(PostSubtype.PEE)) {
                insertPee();
            } else if(MainActivity.sPrefsInfo.isDiarySubtypeEnabled(PostSubtype.POO)) {
                insertPoo();
            }
        }
    }

    @Override
    public void onClickFAB1() {
        // First of the two FAB entries set up in onSubtypeChanged: a generic post under GENERICS,
        // a pee record under PEE_AND_POO; any other category does nothing.
        if(selectedMenuSubtype == MenuSubtype.GENERICS) {
            insertGeneric();
        }
        if(selectedMenuSubtype == MenuSubtype.PEE_AND_POO) {
            insertPee();
        }
    }

    @Override
    public void onClickFAB2() {
        // Second FAB entry: a notice under GENERICS, a poo record under PEE_AND_POO; any other
        // category does nothing.
        if(selectedMenuSubtype == MenuSubtype.GENERICS) {
            insertNotice();
        }
        if(selectedMenuSubtype == MenuSubtype.PEE_AND_POO) {
            insertPoo();
        }
    }

    @Override
    public void onPreferencesChanged(PrefsInfo prefsInfo) {
        LogUtils.e("FOR_FRAGMENT-DIARY", "onPreferencesChanged");
        // The menu is rebuilt from the new preferences. If the selected category has vanished, the
        // first row becomes selected and onSubtypeChanged collapses every post; while PREVIEW is
        // selected the layouts are left as they are.
        List<DiaryMenuInfo> diaryMenuInfoList = getDiaryMenuItemList();
        // Check if the previously selected diary menu exists in the updated list of diary menus
        boolean menuPreviouslySelectedExists = false;
        for (DiaryMenuInfo diaryMenuInfo : diaryMenuInfoList) {
            if(diaryMenuInfo.isSelected()) {
                menuPreviouslySelectedExists = true;
                break;
            }
        }
        // If not, select the first one
        if(!menuPreviouslySelectedExists && diaryMenuInfoList.size() > 0) {
            // The list always holds at least PREVIEW, so the size check passes; the fallback is
            // the first enabled category, or PREVIEW when every other one is disabled.
            diaryMenuInfoList.get(0).setSelected(true);
            selectedMenuSubtype = diaryMenuInfoList.get(0).getSubtype();
        }
        mMenuAdapter.setDiaryMenuList(diaryMenuInfoList);
        if(selectedMenuSubtype != MenuSubtype.PREVIEW) {
            onSubtypeChanged(!menuPreviouslySelectedExists);
        }
    }

    @Override
    public void onKidsOfSelectedClassChanged(List<KidInfo> kidInfoList) {
        LogUtils.e("FOR_FRAGMENT-DIARY", "onKidsOfSelectedClassChanged");
        // The kid list feeds row names and disabled lists, so the posts are refiltered and
        // rebound.
        updatePostList();
    }

    @Override
    protected void onSelectedDateChanged(Date date) {
        LogUtils.e(TAG, "onSelectedDateChanged");
        // The query is rebuilt for the new day first, so sPostInfoList follows the date. The
        // preview gets the date directly; other categories log the read.
        startLQ_postsOfSelectedClass();
        if(selectedMenuSubtype == MenuSubtype.PREVIEW) {
            if(mDiaryPreviewFragment != null && mDiaryPreviewFragment.isAdded()) {
                mDiaryPreviewFragment.setSelectedDate(date);
                mDiaryPreviewFragment.updateKidPreview();
            }
        } else {
            logRead();
        }
    }

    private void onPostsOfSelectedClassChanged() {
        LogUtils.e(TAG, "onPostsOfSelectedClassChanged " + (sPostInfoList != null ? sPostInfoList.size() : "NULL"));
        // Called from the live query listener right after sPostInfoList has been replaced.
        updatePostList();
    }

    private void onSubtypeChanged(boolean toCollapse) {
        LogUtils.e(TAG, "onSubtypeChanged " + (selectedMenuSubtype == null ? "NULL" : selectedMenuSubtype.toString()));
        // Forgetting the last inserted id stops a post created under another category from being
        // expanded later. With toCollapse true every post starts collapsed.
        sLastInsertedPostId = null;
        if(toCollapse) {
            sPostNotCollapsedList.clear();
        }
        // PREVIEW hides the FAB and all three list layouts, then pushes the current day to the
        // preview fragment if it is attached.
        if(selectedMenuSubtype == MenuSubtype.PREVIEW) {
            hideFAB();
            mWarningLayout.setVisibility(View.GONE);
            mPostsLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            mPreviewBaseLayout.setVisibility(View.VISIBLE);
            if(mDiaryPreviewFragment.isAdded()) {
                mDiaryPreviewFragment.setSelectedDate(getSelectedDate());
                mDiaryPreviewFragment.updateKidPreview();
            }
        } else {
            PrefsInfo prefsInfo = MainActivity.sPrefsInfo;
            // Update FAB appearance
            if (selectedMenuSubtype == MenuSubtype.GENERICS) {
                // Two FAB entries are offered only when both subtypes of a combined category are
                // enabled; the pee and poo entries get -1 as icon. Every other case uses
                // setFAB(0).
                if (prefsInfo.isDiarySubtypeEnabled(PostSubtype.GENERIC) && prefsInfo.isDiarySubtypeEnabled(PostSubtype.NOTICE)) {
                    setFAB(2);
                    setFAB1(App.getContext().getString(R.string.diary_subtype_title_generic), R.drawable.ic_post_generic);
                    setFAB2(App.getContext().getString(R.string.diary_subtype_title_notice), R.drawable.ic_post_notice);
                } else {
                    setFAB(0);
                }
            } else if(selectedMenuSubtype == MenuSubtype.PEE_AND_POO) {
                if (prefsInfo.isDiarySubtypeEnabled(PostSubtype.PEE) && prefsInfo.isDiarySubtypeEnabled(PostSubtype.POO)) {
                    setFAB(2);
                    setFAB1(App.getContext().getString(R.string.diary_subtype_title_pee), -1);
                    setFAB2(App.getContext().getString(R.string.diary_subtype_title_poo), -1);
                } else {
                    setFAB(0);
                }
            } else {
                setFAB(0);
            }

            // The posts are then filtered for the new category.
            updatePostList();
        }
    }

    private void logRead() {
        // Nothing is logged until a category exists. The entry names the class id, the day as
        // formatted by getISO8601_yyyyMMdd and the category title.
        if(selectedMenuSubtype != null) {
            UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.READ, UsersLogsUtils.Category.DIARIES, String.format("Get diary posts of class %s - date %s - type %s",
                    getClassId(),
                    FormatUtils.getISO8601_yyyyMMdd(getSelectedDate()),
                    PostUtils.getMenuSubtypeTitle(selectedMenuSubtype)));
        }
    }

    private void updatePostList() {
        // Filters the static post list for the category through
        // PostUtils.getPostListByMenuSubtype, then shows exactly one of three layouts: the
        // preview, the empty notice titled with the category, or the post list. The warning bar
        // shows whenever the selected day is not today, over the posts or over the empty notice.
        if(selectedMenuSubtype == null) {
            return;
        }
        List<PostInfo> postInfoList = PostUtils.getPostListByMenuSubtype(sPostInfoList, selectedMenuSubtype, MainActivity.sPrefsInfo, false);
        mPostAdapter.setDiaryPostList(postInfoList);

        if(selectedMenuSubtype == MenuSubtype.PREVIEW) {
            mWarningLayout.setVisibility(View.GONE);
            mPostsLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            mPreviewBaseLayout.setVisibility(View.VISIBLE);
        } else {
            mWarningLayout.setVisibility(ControlUtils.isToday(getSelectedDate()) ? View.GONE : View.VISIBLE);
            if (mPostAdapter.getItemCount() <= 0) {
                mPostsLayout.setVisibility(View.GONE);
                ((TextView)mEmptyLayout.findViewById(R.id.empty_title)).setText(PostUtils.getMenuSubtypeTitle(selectedMenuSubtype));
                ((TextView)mEmptyLayout.findViewById(R.id.empty_description)).setText(App.getContext().getString(R.string.diary_empty_info));
                mEmptyLayout.findViewById(R.id.empty_description).setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mPreviewBaseLayout.setVisibility(View.GONE);
            } else {
                mPostsLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
                mPreviewBaseLayout.setVisibility(View.GONE);
            }
        }
    }

    //-------------------------------------------------------------------------------------
    // INSERT POST METHODS
    //-------------------------------------------------------------------------------------

    private void insertGeneric() {
        // Each insert method starts a fresh draft: it sets the subtype, empties the kid list,
        // clears that subtype's fields and opens the first step. Generic posts and notices go kids
        // then PostEditActivity; activities go activity pick, kids, edit; meals go food pick,
        // kids, FoodInsertActivity; naps go times then kids; pee and poo need only kids.
        sAddPostSubtype = PostSubtype.GENERIC;
        sAddKidList = new ArrayList<>();
        sAddGenericText = null;
        sAddGenericTime = null;
        sAddGenericOnTop = false;
        startKidSelection();
    }

    private void insertNotice() {
        sAddPostSubtype = PostSubtype.NOTICE;
        sAddKidList = new ArrayList<>();
        sAddNoticeText = null;
        sAddNoticeTime = null;
        // Unlike generic posts, notices start pinned on top; the edit screen receives the flag as
        // EXTRA_ON_TOP and returns it as RETURN_ON_TOP.
        sAddNoticeOnTop = true;
        startKidSelection();
    }

    private void insertActivity() {
        sAddPostSubtype = PostSubtype.ACTIVITY;
        sAddKidList = new ArrayList<>();
        sAddActivityId = null;
        sAddActivityTimeStart = null;
        sAddActivityTimeStop = null;
        sAddActivityText = null;
        sAddActivityPlaceId = null;
        startActivitySelection();
    }

    private void insertSnackMorning() {
        sAddPostSubtype = PostSubtype.SNACK_MORNING;
        sAddKidList = new ArrayList<>();
        // The food list starts as an empty list rather than null, because startFoodSelection
        // passes it as the preselected foods and getAddKidDisabledList iterates it.
        sAddFoodInfoList = new ArrayList<>();
        sAddFoodTimeStart = null;
        sAddFoodTimeStop = null;
        startFoodSelection();
    }

    private void insertLunch() {
        sAddPostSubtype = PostSubtype.LUNCH;
        sAddKidList = new ArrayList<>();
        sAddFoodInfoList = new ArrayList<>();
        sAddFoodTimeStart = null;
        sAddFoodTimeStop = null;
        startFoodSelection();
    }

    private void insertSnackAfternoon() {
        sAddPostSubtype = PostSubtype.SNACK_AFTERNOON;
        sAddKidList = new ArrayList<>();
        sAddFoodInfoList = new ArrayList<>();
        sAddFoodTimeStart = null;
        sAddFoodTimeStop = null;
        startFoodSelection();
    }

    private void insertDinner() {
        sAddPostSubtype = PostSubtype.DINNER;
        sAddKidList = new ArrayList<>();
        sAddFoodInfoList = new ArrayList<>();
        sAddFoodTimeStart = null;
        sAddFoodTimeStop = null;
        startFoodSelection();
    }

    private void insertPee() {
        // Pee and poo keep no draft fields besides the kids; the kid picker is their only step.
        sAddPostSubtype = PostSubtype.PEE;
        sAddKidList = new ArrayList<>();
        startKidSelection();
    }

    private void insertPoo() {
        sAddPostSubtype = PostSubtype.POO;
        sAddKidList = new ArrayList<>();
        startKidSelection();
    }

    private void insertNap() {
        sAddPostSubtype = PostSubtype.NAP;
        sAddKidList = new ArrayList<>();
        // Naps take their times first, so the chosen start time exists when the kid picker opens
        // and can disable kids already in a nap at that start.
        sAddNapTimeStart = null;
        sAddNapTimeStop = null;
        startNapEdit();
    }

    //-------------------------------------------------------------------------------------
    // START ACTIVITY FOR RESULT METHODS - 1) TO SELECT FOOD INFO  2) TO INSERT A NEW POST
    //-------------------------------------------------------------------------------------

    private void startKidSelectionForPreview() {
        // With no kids in the class a toast replaces the picker. The picker is single-choice and
        // ungrouped, and only the first returned id is used.
        if(MainActivity.sKidInfoList != null && MainActivity.sKidInfoList.size() > 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getContext(), KidOfClassSelectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("EXTRA_KID_LIST", KidUtils.getIdList(MainActivity.sKidInfoList));
                    intent.putExtra("EXTRA_OPT_GROUP_BY_ATTENDANCES", false);
                    intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", false);
                    startActivityForResult(intent, SELECT_KID_FOR_PREVIEW);
                }
            });
        } else {
            AppUtils.showToast(getContext(), getActivity().getString(R.string.kid_of_class_selection_empty_msg));
        }
    }

    private void startKidSelection() {
        // Lists every kid of the class, preselects the draft's kids and disables kids already in a
        // matching visible post, as computed by getAddKidDisabledList. For pee, poo and nap the
        // picker gets a save action, since choosing kids is their last step before
        // onActivityResult writes the post.
        if(MainActivity.sKidInfoList != null && MainActivity.sKidInfoList.size() > 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getContext(), KidOfClassSelectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if (DiaryFragment.sAddPostSubtype == PostSubtype.PEE || DiaryFragment.sAddPostSubtype == PostSubtype.POO || DiaryFragment.sAddPostSubtype == PostSubtype.NAP) {
                        intent.putExtra("EXTRA_SET_ACTION_SAVE", true);
                    }
                    intent.putExtra("EXTRA_KID_LIST", KidUtils.getIdList(MainActivity.sKidInfoList));
                    intent.putExtra("EXTRA_KID_SELECTED_LIST", DiaryFragment.sAddKidList);
                    intent.putExtra("EXTRA_KID_DISABLED_LIST", getAddKidDisabledList());
                    intent.putExtra("EXTRA_OPT_HIDE_DISABLED_KIDS", false);
                    intent.putExtra("EXTRA_OPT_GROUP_BY_ATTENDANCES", true);
                    intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", true);
                    startActivityForResult(intent, SELECT_KIDS);
                }
            });
        } else {
            AppUtils.showToast(getContext(), getActivity().getString(R.string.kid_of_class_selection_empty_msg));
        }
    }

    private void startGenericEdit() {
        // Opens the post editor in create mode with the draft's kids, time, text and on-top flag;
        // the result arrives as INSERT_POST_GENERIC.
        Intent intent = new Intent(getContext(), PostEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_IS_EDIT", false);
        intent.putExtra("EXTRA_OPT_POST_SUBTYPE", PostUtils.getPostSubtype_dbFormat(sAddPostSubtype));
        intent.putExtra("EXTRA_KID_LIST", sAddKidList);
        // The (String) casts select the String overload of putExtra, which a bare null would leave
        // ambiguous; a generic post has no activity, place or stop time.
        intent.putExtra("EXTRA_ACTIVITY_ID", (String) null);
        intent.putExtra("EXTRA_PLACE_ID", (String) null);
        intent.putExtra("EXTRA_TIME_START", sAddGenericTime);
        intent.putExtra("EXTRA_TIME_STOP", (String) null);
        intent.putExtra("EXTRA_TEXT", sAddGenericText);
        intent.putExtra("EXTRA_ON_TOP", sAddGenericOnTop);
        intent.putExtra("EXTRA_CANCEL_ON_PAUSE", false);
        startActivityForResult(intent, INSERT_POST_GENERIC);
    }

    private void startNoticeEdit() {
        // Same as startGenericEdit, with the notice draft fields and INSERT_POST_NOTICE as result
        // code.
        Intent intent = new Intent(getContext(), PostEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_IS_EDIT", false);
        intent.putExtra("EXTRA_OPT_POST_SUBTYPE", PostUtils.getPostSubtype_dbFormat(sAddPostSubtype));
        intent.putExtra("EXTRA_KID_LIST", sAddKidList);
        intent.putExtra("EXTRA_ACTIVITY_ID", (String) null);
        intent.putExtra("EXTRA_PLACE_ID", (String) null);
        intent.putExtra("EXTRA_TIME_START", sAddNoticeTime);
        intent.putExtra("EXTRA_TIME_STOP", (String) null);
        intent.putExtra("EXTRA_TEXT", sAddNoticeText);
        intent.putExtra("EXTRA_ON_TOP", sAddNoticeOnTop);
        intent.putExtra("EXTRA_CANCEL_ON_PAUSE", false);
        startActivityForResult(intent, INSERT_POST_NOTICE);
    }

    private void startActivitySelection() {
        // The activity picker has no preselection. Its SELECT_POST_ACTIVITY result keeps the first
        // chosen id and moves on to the kid picker.
        Intent intent = new Intent(getContext(), PostActivitySelectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_CANCEL_ON_PAUSE", false);
        startActivityForResult(intent, SELECT_POST_ACTIVITY);
    }

    private void startActivityEdit() {
        // Last step of an activity post. The chosen activity id and any place, times and text
        // returned by an earlier canceled edit are passed back in.
        Intent intent = new Intent(getContext(), PostEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_IS_EDIT", false);
        intent.putExtra("EXTRA_OPT_POST_SUBTYPE", PostUtils.getPostSubtype_dbFormat(sAddPostSubtype));
        intent.putExtra("EXTRA_KID_LIST", sAddKidList);
        intent.putExtra("EXTRA_ACTIVITY_ID", sAddActivityId);
        intent.putExtra("EXTRA_PLACE_ID", sAddActivityPlaceId);
        intent.putExtra("EXTRA_TIME_START", sAddActivityTimeStart);
        intent.putExtra("EXTRA_TIME_STOP", sAddActivityTimeStop);
        intent.putExtra("EXTRA_TEXT", sAddActivityText);
        intent.putExtra("EXTRA_CANCEL_ON_PAUSE", false);
        startActivityForResult(intent, INSERT_POST_ACTIVITY);
    }

    private void startFoodSelection() {
        // Passes the day in database date format and the subtype to the food picker, and
        // preselects the draft list; this is how a canceled kid picker returns to the earlier food
        // choice.
        Intent intent = new Intent(getContext(), FoodSelectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_SET_ACTION_SAVE", false);
        intent.putExtra("EXTRA_FOOD_SELECTED_LIST", sAddFoodInfoList);
        intent.putExtra("EXTRA_SELECTED_DATE", FormatUtils.getStringDate_dbFormat(getSelectedDate()));
        intent.putExtra("EXTRA_OPT_POST_SUBTYPE", PostUtils.getPostSubtype_dbFormat(sAddPostSubtype));
        intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", true);
        startActivityForResult(intent, SELECT_POST_FOOD);
    }

    private void startFoodEdit() {
        // Opens FoodInsertActivity with subtype, kids, foods and times. Its INSERT_POST_FOOD
        // result goes to insertPostFoodMultiple, which returns a list of post ids.
        Intent intent = new Intent(getContext(), FoodInsertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_POST_SUBTYPE", PostUtils.getPostSubtype_dbFormat(sAddPostSubtype));
        intent.putExtra("EXTRA_KID_LIST", sAddKidList);
        intent.putExtra("EXTRA_FOOD_INFO_LIST", sAddFoodInfoList);
        intent.putExtra("EXTRA_TIME_START", sAddFoodTimeStart);
        intent.putExtra("EXTRA_TIME_STOP", sAddFoodTimeStop);
        intent.putExtra("EXTRA_CANCEL_ON_PAUSE", false);
        startActivityForResult(intent, INSERT_POST_FOOD);
    }

    /**
     * The four meal edits share startFoodEdit; the subtype stored in the draft tells them apart.
     */
    private void startSnackMorningEdit() {
        startFoodEdit();
    }

    private void startLunchEdit() {
        startFoodEdit();
    }

    private void startSnackAfternoonEdit() {
        startFoodEdit();
    }

    private void startDinnerEdit() {
        startFoodEdit();
    }

    private void startNapEdit() {
        // Opens the editor for nap times only, without kids, since kids are picked afterwards. The
        // INSERT_POST_NAP result stores the times and opens the kid picker.
        Intent intent = new Intent(getContext(), PostEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_IS_EDIT", false);
        intent.putExtra("EXTRA_OPT_POST_SUBTYPE", PostUtils.getPostSubtype_dbFormat(sAddPostSubtype));
        intent.putExtra("EXTRA_TIME_START", sAddNapTimeStart);
        intent.putExtra("EXTRA_TIME_STOP", sAddNapTimeStop);
        intent.putExtra("EXTRA_CANCEL_ON_PAUSE", false);
        startActivityForResult(intent, INSERT_POST_NAP);
    }

    //-------------------------------------------------------------------------------------
    // GET DISABLED KID LIST
    //-------------------------------------------------------------------------------------

    private ArrayList<String> getAddKidDisabledList() {
        // Chooses the match key for the draft: the activity id, each chosen food's name, the nap
        // start time, or none for the rest. For generic posts and notices getKidDisabledList has
        // no matching case, so nobody is disabled.
        if(sAddPostSubtype == PostSubtype.ACTIVITY) {
            return getKidDisabledList(sAddPostSubtype, sAddActivityId, false, null);
        } else if(sAddPostSubtype == PostSubtype.SNACK_MORNING || sAddPostSubtype == PostSubtype.LUNCH || sAddPostSubtype == PostSubtype.SNACK_AFTERNOON || sAddPostSubtype == PostSubtype.DINNER) {
            // For meals a kid is disabled only if every chosen food already blocks them. Each food
            // first gets its own list; then the first food's list loses any kid missing from a
            // later food's list, walking backwards so removals keep indexes valid. Example: food A
            // blocks k1 and k2, food B blocks k2 and k3, so only k2 stays. An empty first list
            // returns at once with nobody disabled.
            ArrayList<String> disabledKidForFoodInfoList;
            for (FoodInfo foodInfo : sAddFoodInfoList) {
                disabledKidForFoodInfoList = getKidDisabledList(sAddPostSubtype, foodInfo == null ? null : foodInfo.getName(), false, null);
                foodInfo.setPostKidDisabledList(disabledKidForFoodInfoList);
            }
            ArrayList<String> disabledKidForAllFoodList = new ArrayList<>(sAddFoodInfoList.get(0).getPostKidDisabledList());
            if(disabledKidForAllFoodList.size() == 0) {
                return new ArrayList<>();
            }
            for (int i = 1; i < sAddFoodInfoList.size(); i++) {
                for (int j = disabledKidForAllFoodList.size() - 1; j >= 0; j--) {
                    // A later food whose list is null removes nobody from the result.
                    if(sAddFoodInfoList.get(i).getPostKidDisabledList() != null && !sAddFoodInfoList.get(i).getPostKidDisabledList().contains(disabledKidForAllFoodList.get(j))) {
                        disabledKidForAllFoodList.remove(j);
                    }
                }
            }
            return disabledKidForAllFoodList;
        } else if(sAddPostSubtype == PostSubtype.NAP) {
            return getKidDisabledList(sAddPostSubtype, sAddNapTimeStart, false, null);
        } else {
            return getKidDisabledList(sAddPostSubtype, null, false, null);
        }
    }

    /**
     * Extract a list of kids who are already in a post with the same type and matching activity or food info
     *
     * @param postSubtype the type of post to consider
     * @param keyValueDisabledList the activity id or food info to match (can be null if the subtype is pee or poo)
     * @param includeHiddenPosts if true, include also posts hidden from the current user
     * @param excludedPostId to exclude a post by specifying its id
     * @return the list of kids that are already signed for the same post and activity or food info
     */
    private ArrayList<String> getKidDisabledList(PostSubtype postSubtype, String keyValueDisabledList, boolean includeHiddenPosts, String excludedPostId) {
        // Gathers kids from loaded posts of the same subtype, skipping hidden posts unless
        // includeHiddenPosts is set and skipping the post named by excludedPostId. A set removes
        // duplicates, so a kid found in two matching posts appears once, and the result order is
        // unspecified. With no posts loaded the list is empty.
        Set<String> disabledKidList = new HashSet<>();
        if(sPostInfoList != null) {
            for (PostInfo postInfo : sPostInfoList) {
                if((includeHiddenPosts || !postInfo.isHidden()) && (excludedPostId == null || excludedPostId.compareTo(postInfo.getId()) != 0) && postInfo.getSubtype() == postSubtype) {
                    switch(postSubtype) {
                        case ACTIVITY:
                            // Activities match on activity id; meals match on post name, ignoring
                            // case.
                            if (postInfo.getActivity().compareTo(keyValueDisabledList) == 0) {
                                disabledKidList.addAll(postInfo.getKidList());
                            }
                            break;

                        case SNACK_MORNING:
                        case LUNCH:
                        case SNACK_AFTERNOON:
                        case DINNER:
                            if (postInfo.getName().compareToIgnoreCase(keyValueDisabledList) == 0) {
                                disabledKidList.addAll(postInfo.getKidList());
                            }
                            break;

                        case NAP:
                            // A nap blocks only the kids whose own start time, read from the
                            // post's per-kid date and reduced to a time string, matches the key
                            // per ControlUtils.isSameTime; kids of the same nap who started at
                            // another time stay selectable.
                            for(String kidId : postInfo.getKidList()) {
                                Date kidDateTime = FormatUtils.getDateTimeFromString_dbFormat(postInfo.getKidDate(kidId));
                                String kidTime = FormatUtils.getStringTime_dbFormat(kidDateTime);
                                if(ControlUtils.isSameTime(kidTime, keyValueDisabledList))
                                    disabledKidList.add(kidId);
                            }
                            break;

                        // Pee and poo block every kid in any visible post of that subtype,
                        // whatever the key.
                        case PEE:
                        case POO:
                            disabledKidList.addAll(postInfo.getKidList());
                            break;
                    }
                }
            }
        }
        LogUtils.e("FOOD_DISABLED", keyValueDisabledList + " - " + disabledKidList);
        return new ArrayList<>(disabledKidList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each block below tests its own request code, so only one acts per call. A return on a
        // cancel caused by the app going to the background leaves the whole call without reopening
        // any step.
        super.onActivityResult(requestCode, resultCode, data);

        // Only the first returned id is used. If it is not among the class's kids, sPreviewKidInfo
        // becomes null and the preview shows no kid.
        if(requestCode == SELECT_KID_FOR_PREVIEW && resultCode == Activity.RESULT_OK) {
            List<KidInfo> kidInfoList = KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, new ArrayList<>(Arrays.asList(data.getStringArrayListExtra("RETURN_KID_SELECTED_LIST").get(0))));
            sPreviewKidInfo = kidInfoList.size() == 1 ? kidInfoList.get(0) : null;

            mPreviewKidName.setText(sPreviewKidInfo != null ? sPreviewKidInfo.printKidName() : "");
            mDiaryPreviewFragment.setKidId(sPreviewKidInfo != null ? sPreviewKidInfo.getKidId() : null);
            mDiaryPreviewFragment.setSelectedDate(getSelectedDate());
            mDiaryPreviewFragment.updateKidPreview();
        }

        if(requestCode == SELECT_KIDS) {
            if(resultCode == Activity.RESULT_OK) {
                // With kids chosen, subtypes that still need details open their edit step; pee,
                // poo and nap are written right here.
                sAddKidList = data.getStringArrayListExtra("RETURN_KID_SELECTED_LIST");
                switch(sAddPostSubtype) {
                    case GENERIC:
                        startGenericEdit();
                        break;
                    case NOTICE:
                        startNoticeEdit();
                        break;
                    case ACTIVITY:
                        startActivityEdit();
                        break;
                    case SNACK_MORNING:
                        startSnackMorningEdit();
                        break;
                    case LUNCH:
                        startLunchEdit();
                        break;
                    case SNACK_AFTERNOON:
                        startSnackAfternoonEdit();
                        break;
                    case DINNER:
                        startDinnerEdit();
                        break;
                    case PEE:
                        // Se c'è già un POST di tipo PEE, lo aggiorno aggiungendo i nuovi bambini selezionati
                        boolean isEdit = false;
                        // Only the first visible pee post found is extended, and the new kids get
                        // the default quantities from preferences. A new post is timed at the
                        // current clock time on the selected day.
                        if(sPostInfoList != null && !sPostInfoList.isEmpty()) {
                            for (PostInfo postInfo : sPostInfoList) {
                                if (postInfo.getSubtype() == PostSubtype.PEE && !postInfo.isHidden()) {
                                    PostUtils.addKids(MainActivity.getAdultEdit(), postInfo.getId(), KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, sAddKidList), postInfo.getDiaryQuantityDefaultMap(MainActivity.sPrefsInfo));
                                    isEdit = true;
                                    break;
                                }
                            }
                        }
                        // Altrimenti creo un nuovo POST
                        if(!isEdit) {
                            sLastInsertedPostId = PostUtils.insertPostPee(getClassId(), MainActivity.getAdultEdit(),
                                    KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, sAddKidList),
                                    MainActivity.sPrefsInfo,
                                    getSelectedDate(),
                                    FormatUtils.getStringTime_dbFormat(FormatUtils.getCurrentDateTime()));
                        }
                        break;
                    case POO:
                        // Se c'è già un POST di tipo POO, lo aggiorno aggiungendo i nuovi bambini selezionati
                        isEdit = false;
                        // Same merge as for pee, applied to the first visible poo post.
                        if(sPostInfoList != null && !sPostInfoList.isEmpty()) {
                            for (PostInfo postInfo : sPostInfoList) {
                                if (postInfo.getSubtype() == PostSubtype.POO && !postInfo.isHidden()) {
                                    PostUtils.addKids(MainActivity.getAdultEdit(), postInfo.getId(), KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, sAddKidList), postInfo.getDiaryQuantityDefaultMap(MainActivity.sPrefsInfo));
                                    isEdit = true;
                                    break;
                                }
                            }
                        }
                        // Altrimenti creo un nuovo POST
                        if(!isEdit) {
                            sLastInsertedPostId = PostUtils.insertPostPoo(getClassId(), MainActivity.getAdultEdit(),
                                    KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, sAddKidList),
                                    MainActivity.sPrefsInfo,
                                    getSelectedDate(),
                                    FormatUtils.getStringTime_dbFormat(FormatUtils.getCurrentDateTime()));
                        }
                        break;
                    case NAP:
                        // Se c'è già un POST di tipo NAP, lo aggiorno aggiungendo i nuovi bambini selezionati
                        isEdit = false;
                        if(sPostInfoList != null && !sPostInfoList.isEmpty()) {
                            for (PostInfo postInfo : sPostInfoList) {
                                if (postInfo.getSubtype() == PostSubtype.NAP && !postInfo.isHidden()) {
                                    // The nap times are pinned to the existing post's day.
                                    // Example: a start time of hour 13, minute 30 on a post of day
                                    // D yields D at 13:30, stored under date in both maps; a stop
                                    // time goes only into dateStop. An empty or null time adds
                                    // nothing.
                                    Map<String, Object> map_addKids_quantities = new HashMap<>();
                                    Map<String, Object> map_addKids_additionalData = new HashMap<>();

                                    // New POST Date
                                    Date existingPostDate = postInfo.getDateTime();
                                    int existingPostYear = FormatUtils.getYear(existingPostDate);
                                    int existingPostMonth = FormatUtils.getMonth(existingPostDate);
                                    int existingPostDay = FormatUtils.getDay(existingPostDate);
                                    if(sAddNapTimeStart != null && !sAddNapTimeStart.isEmpty()) {
                                        Date startPostDate = FormatUtils.getDateTime(existingPostYear, existingPostMonth, existingPostDay, FormatUtils.getHourOfDay(sAddNapTimeStart), FormatUtils.getMinuteOfHour(sAddNapTimeStart));
                                        map_addKids_additionalData.put("date", FormatUtils.getStringDate_dbFormat(startPostDate));
                                        map_addKids_quantities.put("date", FormatUtils.getStringDate_dbFormat(startPostDate));
                                    }
                                    if(sAddNapTimeStop != null && !sAddNapTimeStop.isEmpty()) {
                                        Date stopPostDate = FormatUtils.getDateTime(existingPostYear, existingPostMonth, existingPostDay, FormatUtils.getHourOfDay(sAddNapTimeStop), FormatUtils.getMinuteOfHour(sAddNapTimeStop));
                                        map_addKids_additionalData.put("dateStop", FormatUtils.getStringDate_dbFormat(stopPostDate));
                                    }

                                    // Add quantities and additional data
                                    PostUtils.addKids(MainActivity.getAdultEdit(), postInfo.getId(), KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, sAddKidList), map_addKids_additionalData, map_addKids_quantities);

                                    isEdit = true;
                                    break;
                                }
                            }
                        }
                        // Altrimenti creo un nuovo POST
                        if(!isEdit) {
                            // A new nap post gets the selected day and the raw start and stop time
                            // strings; its id is kept so the refresh expands it.
                            sLastInsertedPostId = PostUtils.insertPostNap(getClassId(), MainActivity.getAdultEdit(),
                                    KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, sAddKidList),
                                    getSelectedDate(),
                                    sAddNapTimeStart,
                                    sAddNapTimeStop);
                        }
                        break;
                }
            } else if(resultCode == Activity.RESULT_CANCELED) {
                // If cancelled because the app is in background, skip this
                if(data != null && data.getBooleanExtra("RETURN_CANCELED_ON_PAUSE", false)) {
                    return;
                }
                // A canceled picker may return its partial selection, which is kept so the step
                // shows it if reopened. The flow then steps back: activity and meal drafts reopen
                // their picker, nap drafts their time editor; generic, notice, pee and poo drafts
                // end here.
                if(data != null && data.getExtras().containsKey("RETURN_KID_SELECTED_LIST")) {
                    sAddKidList = data.getStringArrayListExtra("RETURN_KID_SELECTED_LIST");
                }
                switch(sAddPostSubtype) {
                    case ACTIVITY:
                        startActivitySelection();
                        break;
                    case SNACK_MORNING:
                        startFoodSelection();
                        break;
                    case LUNCH:
                        startFoodSelection();
                        break;
                    case SNACK_AFTERNOON:
                        startFoodSelection();
                        break;
                    case DINNER:
                        startFoodSelection();
                        break;
                    case NAP:
                        startNapEdit();
                        break;
                }
            }
        }

        if(requestCode == INSERT_POST_GENERIC) {
            if(resultCode == Activity.RESULT_OK) {
                // The returned fields are stored in the draft before the write, and the new post's
                // id is kept so the next list refresh expands it.
                sAddGenericText = data.getStringExtra("RETURN_TEXT");
                sAddGenericTime = data.getStringExtra("RETURN_TIME_START");
                sAddGenericOnTop = data.getBooleanExtra("RETURN_ON_TOP", false);
                sLastInsertedPostId = PostUtils.insertPostGeneric(getClassId(), MainActivity.getAdultEdit(),
                        KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, sAddKidList),
                        sAddGenericText,
                        getSelectedDate(),
                        sAddGenericTime,
                        sAddGenericOnTop);
            } else if(resultCode == Activity.RESULT_CANCELED) {
                // If cancelled because the app is in background, skip this
                if(data != null && data.getBooleanExtra("RETURN_CANCELED_ON_PAUSE", false)) {
                    return;
                }
                // A canceled editor may return its partial text, time and on-top flag; they are
                // kept before going back to the kid picker, which reopens with the earlier kids
                // preselected.
                if(data != null && data.getExtras().containsKey("RETURN_TEXT")) {
                    sAddGenericText = data.getStringExtra("RETURN_TEXT");
                }
                if(data != null && data.getExtras().containsKey("RETURN_TIME_START")) {
                    sAddGenericTime = data.getStringExtra("RETURN_TIME_START");
                }
                if(data != null && data.getExtras().containsKey("RETURN_ON_TOP")) {
                    sAddGenericOnTop = data.getBooleanExtra("RETURN_ON_TOP", false);
                }
                startKidSelection();
            }
        }

        if(requestCode == INSERT_POST_NOTICE) {
            if(resultCode == Activity.RESULT_OK) {
                // Mirrors the generic result with the notice draft fields and insertPostNotice.
                sAddNoticeText = data.getStringExtra("RETURN_TEXT");
                sAddNoticeTime = data.getStringExtra("RETURN_TIME_START");
                sAddNoticeOnTop = data.getBooleanExtra("RETURN_ON_TOP", false);
                sLastInsertedPostId = PostUtils.insertPostNotice(getClassId(), MainActivity.getAdultEdit(),
                        KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, sAddKidList),
                        sAddNoticeText,
                        getSelectedDate(),
                        sAddNoticeTime,
                        sAddNoticeOnTop);
            } else if(resultCode == Activity.RESULT_CANCELED) {
                // If cancelled because the app is in background, skip this
                if(data != null && data.getBooleanExtra("RETURN_CANCELED_ON_PAUSE", false)) {
                    return;
                }
                if(data != null && data.getExtras().containsKey("RETURN_TEXT")) {
                    sAddNoticeText = data.getStringExtra("RETURN_TEXT");
                }
                if(data != null && data.getExtras().containsKey("RETURN_TIME_START")) {
                    sAddNoticeTime = data.getStringExtra("RETURN_TIME_START");
                }
                if(data != null && data.getExtras().containsKey("RETURN_ON_TOP")) {
                    sAddNoticeOnTop = data.getBooleanExtra("RETURN_ON_TOP", false);
                }
                startKidSelection();
            }
        }

        if(requestCode == SELECT_POST_ACTIVITY) {
            if(resultCode == Activity.RESULT_OK) {
                // Only the first chosen activity is kept. A canceled activity picker ends the
                // flow, since no branch handles that case.
                sAddActivityId = data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").get(0);
                startKidSelection();
            }
        }
        if(requestCode == INSERT_POST_ACTIVITY) {
            if(resultCode == Activity.RESULT_OK) {
                // All four returned fields are stored, and the activity post is written with the
                // draft's kids and activity id on the selected day.
                sAddActivityTimeStart = data.getStringExtra("RETURN_TIME_START");
                sAddActivityTimeStop = data.getStringExtra("RETURN_TIME_STOP");
                sAddActivityText = data.getStringExtra("RETURN_TEXT");
                sAddActivityPlaceId = data.getStringExtra("RETURN_PLACE_ID");
                sLastInsertedPostId = PostUtils.insertPostActivity(getClassId(), MainActivity.getAdultEdit(),
                        KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, sAddKidList),
                        sAddActivityId,
                        sAddActivityText,
                        getSelectedDate(),
                        sAddActivityTimeStart,
                        sAddActivityTimeStop,
                        sAddActivityPlaceId);
            } else if(resultCode == Activity.RESULT_CANCELED) {
                // If cancelled because the app is in background, skip this
                if(data != null && data.getBooleanExtra("RETURN_CANCELED_ON_PAUSE", false)) {
                    return;
                }
                // Text and times survive a cancel, but the place is read only on success.
                if(data != null && data.getExtras().containsKey("RETURN_TIME_START")) {
                    sAddActivityTimeStart = data.getStringExtra("RETURN_TIME_START");
                }
                if(data != null && data.getExtras().containsKey("RETURN_TIME_STOP")) {
                    sAddActivityTimeStop = data.getStringExtra("RETURN_TIME_STOP");
                }
                if(data != null && data.getExtras().containsKey("RETURN_TEXT")) {
                    sAddActivityText = data.getStringExtra("RETURN_TEXT");
                }
                startKidSelection();
            }
        }

        if(requestCode == SELECT_POST_FOOD) {
            if(resultCode == Activity.RESULT_OK) {
                // getSerializableExtra returns a Serializable, hence the unchecked cast; the
                // chosen foods then drive the disabled kids in the kid picker.
                sAddFoodInfoList = (ArrayList<FoodInfo>) data.getSerializableExtra("RETURN_FOOD_INFO_SELECTED_LIST");
                startKidSelection();
            }
        }
        if(requestCode == INSERT_POST_FOOD) {
            if(resultCode == Activity.RESULT_OK) {
                sAddFoodInfoList = (ArrayList<FoodInfo>) data.getSerializableExtra("RETURN_FOOD_INFO_LIST");
                sAddFoodTimeStart = data.getStringExtra("RETURN_TIME_START");
                sAddFoodTimeStop = data.getStringExtra("RETURN_TIME_STOP");
                // Several posts may be written; the first returned id is the one expanded on
                // refresh, and an empty or null list leaves the pending id unchanged.
                ArrayList<String> insertedPostIdList = PostUtils.insertPostFoodMultiple(getClassId(), MainActivity.getAdultEdit(),
                        KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, sAddKidList),
                        MainActivity.sPrefsInfo,
                        sAddPostSubtype,
                        sAddFoodInfoList,
                        getSelectedDate(),
                        sAddFoodTimeStart,
                        sAddFoodTimeStop);
                if(insertedPostIdList != null && insertedPostIdList.size() > 0) {
                    sLastInsertedPostId = insertedPostIdList.get(0);
                }
            } else if(resultCode == Activity.RESULT_CANCELED) {
                // If cancelled because the app is in background, skip this
                if (data != null && data.getBooleanExtra("RETURN_CANCELED_ON_PAUSE", false)) {
                    return;
                }
                // Partial foods and times from a canceled food editor are kept before the kid
                // picker reopens.
                if (data != null && data.getExtras().containsKey("RETURN_FOOD_INFO_LIST")) {
                    sAddFoodInfoList = (ArrayList<FoodInfo>) data.getSerializableExtra("RETURN_FOOD_INFO_LIST");
                }
                if(data != null && data.getExtras().containsKey("RETURN_TIME_START")) {
                    sAddFoodTimeStart = data.getStringExtra("RETURN_TIME_START");
                }
                if(data != null && data.getExtras().containsKey("RETURN_TIME_STOP")) {
                    sAddFoodTimeStop = data.getStringExtra("RETURN_TIME_STOP");
                }
                startKidSelection();
            }
        }

        if(requestCode == INSERT_POST_NAP) {
            if(resultCode == Activity.RESULT_OK) {
                // A confirmed time step opens the kid picker, where the nap start time disables
                // kids already in a nap starting then.
                sAddNapTimeStart = data.getStringExtra("RETURN_TIME_START");
                sAddNapTimeStop = data.getStringExtra("RETURN_TIME_STOP");
                startKidSelection();
            }
        }

        if(requestCode == EDIT_KIDS) {
            if(resultCode == Activity.RESULT_OK) {
                // RETURN_PARAM_1 holds the post id that startEditKidList sends as EXTRA_PARAM_1.
                // The post's kids are replaced by the picked ones, with default quantities from
                // preferences.
                ArrayList<String> kidInfoSelectedList = data.getStringArrayListExtra("RETURN_KID_SELECTED_LIST");
                String postId = data.getStringExtra("RETURN_PARAM_1");

                PostInfo postInfo = new PostInfo(postId);
                List<KidInfo> kidInfoList = KidUtils.getKidInfoSubList(MainActivity.sKidInfoList, kidInfoSelectedList);
                PostUtils.updateKids(MainActivity.getAdultEdit(), postInfo.getId(), kidInfoList, postInfo.getDiaryQuantityDefaultMap(MainActivity.sPrefsInfo));
            }
        }

        if(requestCode == EDIT_POST) {
            if(resultCode == Activity.RESULT_OK) {
                // Writes back every field the editor returns; the post's own date time is passed
                // along with the new start and stop times.
                String timeStart = data.getStringExtra("RETURN_TIME_START");
                String timeStop = data.getStringExtra("RETURN_TIME_STOP");
                String text = data.getStringExtra("RETURN_TEXT");
                String placeId = data.getStringExtra("RETURN_PLACE_ID");
                String courseName = data.getStringExtra("RETURN_FOOD_COURSE");
                boolean onTop = data.getBooleanExtra("RETURN_ON_TOP", false);
                String postId = data.getStringExtra("RETURN_PARAM_1");

                PostInfo postInfo = new PostInfo(postId);
                PostUtils.updatePost(MainActivity.getAdultEdit(), postInfo.getId(), courseName, text, postInfo.getDateTime(), timeStart, timeStop, placeId, onTop);
            }
        }

        if(requestCode == EDIT_MEDIAS) {
            if (resultCode == Activity.RESULT_OK) {
                // Replaces the post's media with the returned ids, which may be an empty list
                // because the picker was opened with EXTRA_OPT_ALLOW_EMPTY_SELECTION.
                ArrayList<String> mediaInfoSelectedList = data.getStringArrayListExtra("RETURN_MEDIA_SELECTED_LIST");
                String postId = data.getStringExtra("RETURN_PARAM_1");

                PostUtils.updateMedias(MainActivity.getAdultEdit(), postId, mediaInfoSelectedList);
            }
        }

        if(requestCode == EDIT_KID_MEDIAS) {
            if (resultCode == Activity.RESULT_OK) {
                // Same for one kid's media in a post; the kid comes back as the parcelable
                // parameter that the row menu sent.
                ArrayList<String> mediaInfoSelectedList = data.getStringArrayListExtra("RETURN_MEDIA_SELECTED_LIST");
                String postId = data.getStringExtra("RETURN_PARAM_1");
                KidInfo kidInfo = data.getParcelableExtra("RETURN_PARAM_PARCELABLE_1");

                PostUtils.updateKidMedias(MainActivity.getAdultEdit(), postId, kidInfo, mediaInfoSelectedList);
            }
        }

        if(requestCode == SHOW_GALLERY) {
            // The list is rebound after the gallery closes, whatever the result code.
            updatePostList();
        }
    }

    //-------------------------------------------------------------------------------------
    // LIVE QUERY METHODS
    //-------------------------------------------------------------------------------------

    private void startLQ_postsOfSelectedClass() {
        // Any running query is stopped first, so only one listener feeds sPostInfoList.
        stopLQ_postsOfSelectedClass();

        Date selectedDate = getSelectedDate();

        // The day is a half-open range on the date string: from the selected day's string
        // inclusive to the next day's string exclusive, compared as strings, so any time stamped
        // on the selected day matches. The query also requires type diary and the current class
        // id.
        String beginInterval = FormatUtils.getISO8601_yyyyMMdd(selectedDate);
        String endInterval = FormatUtils.getISO8601_yyyyMMdd(DateUtils.addDays(selectedDate, 1));

        mPostsLQ = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.all())
                .from(DataSource.database(DatabaseUtils.getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("diary"))
                        .and(Expression.property("date").greaterThanOrEqualTo(Expression.string(beginInterval)))
                        .and(Expression.property("date").lessThan(Expression.string(endInterval)))
                        .and(Expression.property("class").equalTo(Expression.string(getClassId())))
                );

        // Runs on every change of the results: rebuilds a PostInfo from each diary document's
        // data, stores the list, or null when empty, and refreshes the view only while the
        // fragment is attached.
        mPostsLQToken = mPostsLQ.addChangeListener(new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                List<PostInfo> postInfoList = new ArrayList<>();
                List<Map<String, Object>> docMapList = DatabaseQueryUtils.returnListMap_allData(change.getResults(), "diary", DatabaseUtils.getDatabase().getName());
                for (Map<String, Object> docMap : docMapList) {
                    PostInfo postInfo = new PostInfo(docMap);
                    postInfoList.add(postInfo);
                }
                sPostInfoList = postInfoList.size() <= 0 ? null : postInfoList;
                // The static list is updated even while detached, so a later attach finds current
                // posts.
                if (getActivity() == null)
                    return;
                onPostsOfSelectedClassChanged();
            }
        });

        DatabaseUtils.startLiveQuery(mPostsLQ);
    }

    private void stopLQ_postsOfSelectedClass() {
        DatabaseUtils.stopLiveQuery(mPostsLQ, mPostsLQToken);
    }

    //-------------------------------------------------------------------------------------
    // DIARY MENU ADAPTER
    //-------------------------------------------------------------------------------------

    /**
     * RecyclerView adapter that handles clicks and touches
     */
    public class DiaryMenuAdapter extends RecyclerView.Adapter<DiaryMenuViewHolder> {

        /**
         * Menu rows for the categories. The list is shared with the view holders, which flip each
         * row's selected flag in place.
         */
        private Context context = null;
        private List<DiaryMenuInfo> itemList = null;

        public DiaryMenuAdapter(Context context, List<DiaryMenuInfo> itemList) {
            this.context = context;
            this.itemList = itemList;
        }

        /**
         * notifyDataSetChanged is posted to the UI thread; the stored context must be an Activity
         * or the cast throws ClassCastException.
         */
        public void setDiaryMenuList(List<DiaryMenuInfo> diaryMenuList) {
            this.itemList = diaryMenuList;
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Positions past the end give null, which bindDiaryMenuItem shows as a blank row with the
         * diary icon.
         */
        public Object getItem(int position) {
            if (itemList != null && itemList.size() > position) {
                return itemList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public DiaryMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_diary_menu_row, parent, false);
            return new DiaryMenuViewHolder(context, view);
        }

        /**
         * Always called by the recyclerView with [holder] referencing layouts and [position] with the information to display.
         */
        @Override
        public void onBindViewHolder(DiaryMenuViewHolder holder, int position) {
            holder.bindDiaryMenuItem((DiaryMenuInfo) getItem(position));
        }

        @Override
        public int getItemCount() {
            return itemList != null ? itemList.size() : 0;
        }

    }

    /**
     * One menu row. Binding styles the row for device and orientation and highlights the selected
     * category; a click moves the selection and switches the category.
     */
    public class DiaryMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Context context = null;
        private DiaryMenuInfo diaryMenuInfo;

        private final View mRowLayout;
        private final ImageView mImage;
        private final View mTitleLayout;
        private final TextView mTitle;
        private final TextView mDescription;

        public DiaryMenuViewHolder(Context context, View view) {
            super(view);

            this.context = context;

            mRowLayout = view.findViewById(R.id.row_layout);
            mImage = view.findViewById(R.id.identity_image);
            mTitleLayout = view.findViewById(R.id.title_layout);
            mTitle = view.findViewById(R.id.identity_title);
            mDescription = view.findViewById(R.id.identity_description);

            view.setOnClickListener(this);
        }

        public void bindDiaryMenuItem(DiaryMenuInfo diaryMenuInfo) {
            this.diaryMenuInfo = diaryMenuInfo;

            mDescription.setText("");
            mDescription.setVisibility(View.GONE);

            // Titles show only on a landscape tablet; elsewhere only the icon is shown and a click
            // pops a toast with the title instead.
            if(App.isTablet(getActivity()) && App.isLandscape(getResources())) {
                mTitleLayout.setVisibility(View.VISIBLE);
            } else {
                mTitleLayout.setVisibility(View.GONE);
            }

            // Phone portrait rows wrap their width so they sit side by side in the horizontal
            // strip; other rows fill the column width.
            if(App.isPhone(getActivity()) && App.isPortrait(getResources())) {
                mRowLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            } else {
                mRowLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }

            if(diaryMenuInfo == null) {
                MediaUtils.loadMediaCircle(context, mImage, MediaUtils.getMediaSizeSmallSquare(),
                        null, R.drawable.ic_menu_diary);
                mTitle.setText("");
            } else {
                MediaUtils.loadMediaCircle(context, mImage, MediaUtils.getMediaSizeSmallSquare(),
                        null, diaryMenuInfo.getDrawableId());
                mTitle.setText(diaryMenuInfo.getTitle());
                // The selected row gets the accent background with a white title and white icon
                // tint; the others are white with black text and the menu icon color.
                if (diaryMenuInfo.isSelected()) {
                    mRowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    mTitle.setTextColor(Color.WHITE);
                    mImage.setColorFilter(Color.WHITE);
                } else {
                    mRowLayout.setBackgroundColor(Color.WHITE);
                    mTitle.setTextColor(Color.BLACK);
                    mImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorDiaryMenuIcon));
                }
            }
        }

        @Override
        public void onClick(View view) {
            if(diaryMenuInfo != null) {
                // The selected flag is rewritten on every row, compared with DiaryMenuInfo.equals,
                // before the redraw. A click on the category already selected stops after the
                // redraw.
                for (int i = 0; i < mMenuAdapter.getItemCount(); i++) {
                    if(diaryMenuInfo.equals(mMenuAdapter.getItem(i))) {
                        ((DiaryMenuInfo) mMenuAdapter.getItem(i)).setSelected(true);
                    } else {
                        ((DiaryMenuInfo) mMenuAdapter.getItem(i)).setSelected(false);
                    }
                }
                mMenuAdapter.notifyDataSetChanged();
                // The read log is written for the new category before onSubtypeChanged(true)
                // collapses every post and refilters.
                if(diaryMenuInfo.getSubtype() != selectedMenuSubtype) {
                    selectedMenuSubtype = diaryMenuInfo.getSubtype();
                    if(mTitleLayout.getVisibility() == View.GONE) {
                        AppUtils.showToast(getContext(), diaryMenuInfo.getTitle());
                    }
                    logRead();
                    onSubtypeChanged(true);
                }
            }
        }
    }

    //-------------------------------------------------------------------------------------
    // POST ADAPTER
    //-------------------------------------------------------------------------------------

    /**
     * RecyclerView adapter that handles clicks and touches
     */
    public class PostAdapter extends RecyclerView.Adapter<PostViewHolder> {

        /**
         * Posts of the selected category; setDiaryPostList replaces the list wholesale on every
         * refresh.
         */
        private Context context = null;
        private List<PostInfo> postList = null;

        public PostAdapter(Context context, List<PostInfo> postList) {
            this.context = context;
            this.postList = postList;
        }

        public void setDiaryPostList(List<PostInfo> postInfoList) {
            LogUtils.e("POST_COLL", "1");
            // When the new list holds the post just inserted, only that post stays expanded and
            // the pending id is cleared. If the post is not in this list yet, the id waits for a
            // later refresh.
            if(sLastInsertedPostId != null && !sLastInsertedPostId.isEmpty()) {
                LogUtils.e("POST_COLL", "2");
                for (int i = 0; i < postInfoList.size(); i++) {
                    if(sLastInsertedPostId.equals(postInfoList.get(i).getId())) {
                        LogUtils.e("POST_COLL", "3");
                        // Make sure that only the last selected expand
                        DiaryFragment.sPostNotCollapsedList.clear();

                        DiaryFragment.sPostNotCollapsedList.add(sLastInsertedPostId);

                        sLastInsertedPostId = null;
                        break;
                    }
                }
            }

            postList = postInfoList;
            notifyDataSetChanged();
        }

        public Object getItem(int position) {
            if(postList != null && postList.size() > position) {
                return postList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_diary_post_row, parent, false);
            return new PostViewHolder(context, view);
        }

        /**
         * Always called by the recyclerView with [holder] referencing layouts and [position] with the information to display.
         */
        @Override
        public void onBindViewHolder(PostViewHolder holder, int position) {
            PostInfo postInfo = (PostInfo) getItem(position);
            holder.bindDiaryPostItem(postInfo, position);
        }

        @Override
        public int getItemCount() {
            return postList != null ? postList.size() : 0;
        }

    }

    //-------------------------------------------------------------------------------------
    // POST VIEW HOLDER
    //-------------------------------------------------------------------------------------

    /**
     * Handles data to display, click events, and connection with the layout
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {

        /**
         * One post row: a header that toggles the content, a more menu, a nested kid list and a
         * media strip. postInfo and kidDisabledList are replaced on every bind and read by every
         * listener, so listeners act on the post currently bound, not the one present when the
         * holder was built.
         */
        private Context context = null;

        private PostInfo postInfo;
        /**
         * Kids already in another visible post matching this one; handed to the kid picker when
         * this post's kids are edited.
         */
        private ArrayList<String> kidDisabledList;

        private final View mPostHeaderLayout;
        private final View mPostContentLayout;
        private final ImageView mImageArrow;
        private final ImageView mImage;
        private final ImageView mImageBadge;
        private final TextView mTitle;
        private final TextView mDescription;
        private final ImageButton mMore;
        private final TextView mPostText;
        private final TextView mPostSchedule;
        private final View mPostScheduleLayout;
        private final TextView mPostPlace;
        private final View mPostPlaceLayout;
        private final TextView mEditInfo;
        private final RecyclerView mKidRecyclerView;
        private final View mKidListSeparatorLayout;
        private final View mPostMediaEnabledLayout;
        private final View mPostMediaDisabledLayout;
        private final View mPostMediaSeparatorLayout;
        private final TextView mPostMediaLabel;
        private final RecyclerView mPostMediaRecyclerView;
        private final ImageButton mPostMediaGalleryButton;
        private final ImageButton mPostMediaCameraButton;
        private final ImageButton mPostMediaInfoButton;

        KidPostAdapter mAdapterKid;
        MediaAdapter mAdapterMedia;

        public PostViewHolder(Context context, View view) {
            super(view);

            LogUtils.e("- POST_ADAPTER", "Constr NEW PostViewHolder");

            this.context = context;

            mPostHeaderLayout = view.findViewById(R.id.post_header_layout);
            mPostContentLayout = view.findViewById(R.id.post_content_layout);
            mImageArrow = view.findViewById(R.id.selection_image);
            mImage = view.findViewById(R.id.identity_image);
            mImageBadge = view.findViewById(R.id.identity_image_badge);
            mTitle = view.findViewById(R.id.identity_title);
            mDescription = view.findViewById(R.id.identity_description);
            mMore = view.findViewById(R.id.menu_more);
            mPostText = view.findViewById(R.id.post_text);
            mPostSchedule = view.findViewById(R.id.post_schedule);
            mPostScheduleLayout = view.findViewById(R.id.post_schedule_layout);
            mPostPlace = view.findViewById(R.id.post_place);
            mPostPlaceLayout = view.findViewById(R.id.post_place_layout);
            mEditInfo = view.findViewById(R.id.edit_info);
            mKidRecyclerView = view.findViewById(R.id.recycler_view);
            mKidListSeparatorLayout = view.findViewById(R.id.kid_list_separator_layout);
            mPostMediaEnabledLayout = view.findViewById(R.id.post_media_enabled_layout);
            mPostMediaDisabledLayout = view.findViewById(R.id.post_media_disabled_layout);
            mPostMediaSeparatorLayout = view.findViewById(R.id.post_media_separator_layout);
            mPostMediaLabel = view.findViewById(R.id.post_media_label);
            mPostMediaRecyclerView = view.findViewById(R.id.post_media_recycler_view);
            mPostMediaGalleryButton = view.findViewById(R.id.post_media_gallery_button);
            mPostMediaCameraButton = view.findViewById(R.id.post_media_camera_button);
            mPostMediaInfoButton = view.findViewById(R.id.post_media_info_button);

            // The media strip scrolls horizontally; the kid list is vertical with dividers and
            // without nested scrolling.
            LinearLayoutManager linearLayoutManagerMedia = new LinearLayoutManager(getContext());
            linearLayoutManagerMedia.setOrientation(LinearLayoutManager.HORIZONTAL);
            mPostMediaRecyclerView.setLayoutManager(linearLayoutManagerMedia);

            LinearLayoutManager linearLayoutManagerKid = new LinearLayoutManager(getContext());
            DividerItemDecoration itemDecorationKid = new DividerItemDecoration(getContext(), linearLayoutManagerKid.getOrientation());
            mKidRecyclerView.setLayoutManager(linearLayoutManagerKid);
            mKidRecyclerView.addItemDecoration(itemDecorationKid);
            ViewCompat.setNestedScrollingEnabled(mKidRecyclerView, false);

            mPostHeaderLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Visible content means the post is expanded, so a click collapses it, and
                        // the other way round, with the arrow animated.
                        setCollapsed(mPostContentLayout.getVisibility() == View.VISIBLE, true);
                    }
                });

            mMore.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final PopupMenu popup = new PopupMenu(getContext(), v);
                        // A holder not yet bound has no post, so no menu is shown.
                        if(postInfo == null) {
                            return;
                        }
                        popup.getMenuInflater().inflate(R.menu.post, popup.getMenu());

                        // Set menus depending on the post subtype
                        if(postInfo.getSubtype() == PostSubtype.PEE || postInfo.getSubtype() == PostSubtype.POO) {
                            // Pee and poo posts hide the edit item; only generic posts show
                            // pinning, as set or remove depending on the current on-top flag.
                            popup.getMenu().findItem(R.id.action_post_edit).setVisible(false);
                        }
                        if(postInfo.getSubtype() == PostSubtype.GENERIC) {
                            popup.getMenu().findItem(R.id.action_post_set_on_top).setVisible(!postInfo.isOnTop());
                            popup.getMenu().findItem(R.id.action_post_remove_on_top).setVisible(postInfo.isOnTop());
                        }

                        // Handle behavior
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if(item.getItemId() == R.id.action_post_edit) {
                                    startEditPost();
                                } else if(item.getItemId() == R.id.action_post_kid_list_edit) {
                                    startEditKidList();
                                } else if(item.getItemId() == R.id.action_post_delete) {
                                    PostUtils.deletePostWithAlertDialog(MainActivity.getAdultEdit(), postInfo, getContext());
                                } else if(item.getItemId() == R.id.action_post_set_on_top) {
                                    PostUtils.setOnTop(MainActivity.getAdultEdit(), postInfo.getId());
                                } else if(item.getItemId() == R.id.action_post_remove_on_top) {
                                    PostUtils.removeOnTop(MainActivity.getAdultEdit(), postInfo.getId());
                                }
                                return true;
                            }
                        });

                        // Finally show popup
                        popup.show();
                    }
                });

            // The camera button passes only the post id, with null kid and kid date, whereas the
            // kid row menu passes the kid and the kid's start date.
            mPostMediaCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).initAndSelectTakePhotoOrRecordVideo(mPostMediaCameraButton, postInfo.getId(), null, null);
                }
            });

            mPostMediaGalleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the media picker with the post's current media preselected and an
                    // empty choice allowed; the EDIT_MEDIAS result finds the post again through
                    // EXTRA_PARAM_1.
                    Intent intent = new Intent(getContext(), MediaSelectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("EXTRA_MEDIA_SELECTED_LIST", postInfo.getMedias());
                    intent.putExtra("EXTRA_OPT_ALLOW_EMPTY_SELECTION", true);
                    intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", true);
                    intent.putExtra("EXTRA_PARAM_1", postInfo.getId());
                    startActivityForResult(intent, EDIT_MEDIAS);
                }
            });

            mPostMediaInfoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppUtils.showAlertDialog(getContext(), getString(R.string.post_media_disabled_info), null, R.drawable.ic_info);
                }
            });
        }

        /**
         * Builds the disabled kid list with the same keys used for a new post (activity id, food
         * name, nap start time, none for pee and poo) but excluding this post, so its own kids
         * stay selectable when its kid list is edited; generic posts and notices disable nobody.
         * The collapse state then comes from sPostNotCollapsedList without animation, so a
         * recycled holder shows the state kept for its new post.
         */
        public void bindDiaryPostItem(PostInfo postInfo, int position) {
            this.postInfo = postInfo;

            // Get the kid disabled list
            if(postInfo.getSubtype() == PostSubtype.GENERIC || postInfo.getSubtype() == PostSubtype.NOTICE) {
                kidDisabledList = null;
            } else if(postInfo.getSubtype() == PostSubtype.ACTIVITY) {
                kidDisabledList = getKidDisabledList(postInfo.getSubtype(), postInfo.getActivity(), false, postInfo.getId());
            } else if(postInfo.getSubtype() == PostSubtype.SNACK_MORNING || postInfo.getSubtype() == PostSubtype.LUNCH || postInfo.getSubtype() == PostSubtype.SNACK_AFTERNOON || postInfo.getSubtype() == PostSubtype.DINNER) {
                kidDisabledList = getKidDisabledList(postInfo.getSubtype(), postInfo.getName(), false, postInfo.getId());
            } else if(postInfo.getSubtype() == PostSubtype.PEE || postInfo.getSubtype() == PostSubtype.POO) {
                kidDisabledList = getKidDisabledList(postInfo.getSubtype(), null, false, postInfo.getId());
            } else if(postInfo.getSubtype() == PostSubtype.NAP) {
                kidDisabledList = getKidDisabledList(postInfo.getSubtype(), postInfo.getTimeStart(), false, postInfo.getId());
            } else {
                kidDisabledList = null;
            }

            // Expand or collapse
            setCollapsed(!sPostNotCollapsedList.contains(postInfo.getId()), false);

            updateViews();
        }

        /**
         * Keeps sPostNotCollapsedList in step with the choice, checking contains before adding so
         * no id appears twice. Visibility changes only when it differs from the request; the arrow
         * turns to 90 degrees when expanded and 0 when collapsed, over 300 ms when animated.
         */
        private void setCollapsed(boolean collapse, boolean animate) {
            if(collapse && sPostNotCollapsedList.contains(postInfo.getId())) {
                sPostNotCollapsedList.remove(postInfo.getId());
            }
            if(!collapse && !sPostNotCollapsedList.contains(postInfo.getId())) {
                sPostNotCollapsedList.add(postInfo.getId());
            }

            if(collapse && mPostContentLayout.getVisibility() == View.VISIBLE) {
                mPostContentLayout.setVisibility(View.GONE);
                if(animate)
                    mImageArrow.animate().rotation(0).setDuration(300);
                else
                    mImageArrow.setRotation(0);
            } else if(!collapse && mPostContentLayout.getVisibility() == View.GONE) {
                mPostContentLayout.setVisibility(View.VISIBLE);
                if(animate)
                    mImageArrow.animate().rotation(90).setDuration(300);
                else
                    mImageArrow.setRotation(90);
            }
        }

        /**
         * Visibility is set in passes, and later passes override earlier ones. The kid separator
         * hidden for pee, poo, nap, generic and notice posts is shown again when class media are
         * allowed for subtypes other than pee and poo, or when the post has text. Only activity,
         * generic and notice posts show the header image, and generic posts and notices hide the
         * kid list.
         */
        private void updateViews() {
            if (postInfo.getSubtype() == PostSubtype.ACTIVITY || postInfo.getSubtype() == PostSubtype.GENERIC || postInfo.getSubtype() == PostSubtype.NOTICE) {
                mImage.setVisibility(View.VISIBLE);
                mImageBadge.setVisibility(View.VISIBLE);
            } else {
                mImage.setVisibility(View.GONE);
                mImageBadge.setVisibility(View.GONE);
            }

            if (postInfo.getSubtype() == PostSubtype.PEE || postInfo.getSubtype() == PostSubtype.POO || postInfo.getSubtype() == PostSubtype.NAP || postInfo.getSubtype() == PostSubtype.GENERIC || postInfo.getSubtype() == PostSubtype.NOTICE) {
                mPostScheduleLayout.setVisibility(View.GONE);
                mKidListSeparatorLayout.setVisibility(View.GONE);
            } else {
                mPostScheduleLayout.setVisibility(View.VISIBLE);
                mKidListSeparatorLayout.setVisibility(View.VISIBLE);
            }

            if (postInfo.getSubtype() == PostSubtype.GENERIC || postInfo.getSubtype() == PostSubtype.NOTICE) {
                mKidRecyclerView.setVisibility(View.GONE);
            } else {
                mKidRecyclerView.setVisibility(View.VISIBLE);
            }

            // Set media separator and layout
            if (MainActivity.getAdultGroupPolicy().policyClassMedia) {
                // With class media allowed, the media area shows for every subtype except pee and
                // poo; without it, those other subtypes show the disabled notice instead, and pee
                // and poo show nothing.
                if (postInfo.getSubtype() == PostSubtype.PEE || postInfo.getSubtype() == PostSubtype.POO) {
                    mPostMediaSeparatorLayout.setVisibility(View.GONE);
                    mPostMediaEnabledLayout.setVisibility(View.GONE);
                    mPostMediaDisabledLayout.setVisibility(View.GONE);
                } else {
                    mPostMediaEnabledLayout.setVisibility(View.VISIBLE);
                    mPostMediaSeparatorLayout.setVisibility(View.VISIBLE);
                    mPostMediaDisabledLayout.setVisibility(View.GONE);
                    mKidListSeparatorLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if(postInfo.getSubtype() == PostSubtype.PEE || postInfo.getSubtype() == PostSubtype.POO) {
                    mPostMediaEnabledLayout.setVisibility(View.GONE);
                    mPostMediaSeparatorLayout.setVisibility(View.GONE);
                    mPostMediaDisabledLayout.setVisibility(View.GONE);
                } else {
                    mPostMediaEnabledLayout.setVisibility(View.GONE);
                    mPostMediaSeparatorLayout.setVisibility(View.GONE);
                    mPostMediaDisabledLayout.setVisibility(View.VISIBLE);
                }
            }

            // Header
            MediaUtils.loadMediaCircle(getActivity(), mImage, MediaUtils.getMediaSizeSmallSquare(), postInfo.getPhotoUrl(), postInfo.getDrawableId());
            mTitle.setText(postInfo.getTitle());
            mDescription.setText(postInfo.getKidsNamesCondensed());
            // Content
            mPostText.setText(postInfo.getText());
            mPostText.setVisibility(mPostText.getText().length() > 0 ? View.VISIBLE : View.GONE);
            // Text forces the kid separator on; a nap without text loses its media separator.
            if(mPostText.getVisibility() == View.VISIBLE) {
                mKidListSeparatorLayout.setVisibility(View.VISIBLE);
            } else if(postInfo.getSubtype() == PostSubtype.NAP) {
                mPostMediaSeparatorLayout.setVisibility(View.GONE);
            }
            mEditInfo.setText(postInfo.getEditDescription(MainActivity.getAdultEdit()));
            mEditInfo.setVisibility(mEditInfo.getText().length() > 0 ? View.VISIBLE : View.GONE);

            mPostSchedule.setText(postInfo.printSchedule());
            String placeName = postInfo.getPlaceName();
            mPostPlace.setText(placeName);
            // The place row shows only when the post has a non-empty place name.
            mPostPlaceLayout.setVisibility(placeName != null && !placeName.isEmpty() ? View.VISIBLE : View.GONE);

            // Kids
            List<KidInfo> kidPostList = new ArrayList<>();
            // Rows come from the post's kid entries by looking up each key among the class's kids,
            // and entries for kids not in the class list are skipped. Each copy carries that kid's
            // per-post data, the list is sorted in KidInfo's natural order, and a new adapter is
            // set on every bind.
            List<Map<String, Object>> kidList = postInfo.getKids();
            if(kidList != null) {
                for (Map<String, Object> kidMap : kidList) {
                    KidInfo kidInfo = KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, (String) kidMap.get("key"));
                    if(kidInfo != null) {
                        kidPostList.add(kidInfo.getCopyWithKidPostMap(kidMap));
                    }
                }
            }
            Collections.sort(kidPostList);
            mAdapterKid = new KidPostAdapter(getActivity(), kidPostList);
            mKidRecyclerView.setAdapter(mAdapterKid);

            // Media
            if(!MainActivity.sPrefsInfo.isDiaryPostMediaEnabled()) {
                // With post media switched off in preferences, a label and an info button replace
                // the strip and the capture buttons. Otherwise media ids whose MediaInfo has no id
                // are dropped, and the gallery and camera buttons show even when the post has no
                // media.
                mPostMediaLabel.setText(getString(R.string.post_media_disabled));
                mPostMediaLabel.setVisibility(View.VISIBLE);
                mPostMediaRecyclerView.setVisibility(View.GONE);
                mPostMediaGalleryButton.setVisibility(View.GONE);
                mPostMediaCameraButton.setVisibility(View.GONE);
                mPostMediaInfoButton.setVisibility(View.VISIBLE);
            } else {
                if (postInfo.getMedias() != null && postInfo.getMedias().size() > 0) {
                    mPostMediaLabel.setText("");
                    mPostMediaLabel.setVisibility(View.GONE);
                    mPostMediaRecyclerView.setVisibility(View.VISIBLE);

                    List<MediaInfo> mediaInfoList = new ArrayList<>();
                    for (String mediaId : postInfo.getMedias()) {
                        MediaInfo mediaInfo = new MediaInfo(mediaId);
                        if(mediaInfo.getId() != null) {
                            mediaInfoList.add(mediaInfo);
                        }
                    }
                    mAdapterMedia = new MediaAdapter(getActivity(), mediaInfoList, postInfo.getId(), null, null);
                    mPostMediaRecyclerView.setAdapter(mAdapterMedia);

                } else {
                    mPostMediaLabel.setText(getString(R.string.post_media_empty));
                    mPostMediaLabel.setVisibility(View.VISIBLE);
                    mPostMediaRecyclerView.setVisibility(View.GONE);
                }

                mPostMediaGalleryButton.setVisibility(View.VISIBLE);
                mPostMediaCameraButton.setVisibility(View.VISIBLE);
                mPostMediaInfoButton.setVisibility(View.GONE);
            }

        }

        //-------------------------------------------------------------------------------------
        // POST -> KID LIST ACTIONS
        //-------------------------------------------------------------------------------------

        public class KidPostAdapter extends RecyclerView.Adapter<KidPostViewHolder> {

            /**
             * Kids of one post. Being an inner class of PostViewHolder, its holders read that
             * row's postInfo.
             */
            private Activity mActivity = null;
            private List<KidInfo> kidInfoList = null;

            public KidPostAdapter(Activity activity, List<KidInfo> kidInfoList) {
                this.mActivity = activity;
                this.kidInfoList = kidInfoList;
            }

            /**
             * Stores the list, then posts the redraw to the UI thread.
             */
            public void setKidInfoList(List<KidInfo> kidInfoList) {
                this.kidInfoList = kidInfoList;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            public KidInfo getItem(int position) {
                if (kidInfoList != null && kidInfoList.size() > position) {
                    return kidInfoList.get(position);
                } else {
                    return null;
                }
            }

            @Override
            public KidPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_diary_post_kid_row, parent, false);
                return new KidPostViewHolder(mActivity, view);
            }

            /**
             * Always called by the recyclerView with [holder] referencing layouts and [position] with the information to display.
             */
            @Override
            public void onBindViewHolder(KidPostViewHolder holder, int position) {
                KidInfo kidInfo = getItem(position);
                holder.bindKidPost(kidInfo);
            }

            @Override
            public int getItemCount() {
                return kidInfoList != null ? kidInfoList.size() : 0;
            }
        }

        /**
         * One kid inside a post: a quantity bar for meals, pee and poo, start and stop buttons for
         * naps, the kid's note and media, and a menu of per-kid actions. Layout variants are fixed
         * at construction from device and orientation, and which controls apply from the enclosing
         * row's postInfo at that moment.
         */
        public class KidPostViewHolder extends KidRecyclerViewViewHolder {

            private MediaAdapter mKidAdapterMedia;
            /**
             * True only when the user moved the bar during the current touch, so the programmatic
             * setProgress calls in bindKidPost are never saved.
             */
            private boolean mSeekBarEditedFromUser;
            private Activity mActivity = null;
            private final View mKidQtyLayout;
            private final SeekBar mKidQtySeekBar;
            private final TextView mKidQtyDescription;
            private final View mKidTimeStartStopLayout;
            private final Button mKidTimeStartButton;
            private final Button mKidTimeStopButton;
            private final TextView mKidText;
            private final View mKidMediaLayout;
            private final RecyclerView mKidMediaRecyclerView;
            private final ImageView mMenuMore;

            public KidPostViewHolder(Activity activity, View view) {
                super(activity, view);

                this.mActivity = activity;

                // Tablet landscape uses the inline quantity layout; everything else uses the one
                // on its own line.
                if(App.isTablet(getActivity()) && App.isLandscape(getResources())) {
                    mKidQtyLayout = view.findViewById(R.id.seek_bar_inline_layout);
                } else {
                    mKidQtyLayout = view.findViewById(R.id.seek_bar_newline_layout);
                }
                mKidQtySeekBar = mKidQtyLayout.findViewById(R.id.seek_bar);
                mKidQtyDescription = mKidQtyLayout.findViewById(R.id.seek_bar_description);

                // Imposto una larghezza minima per il Seek Bar
                if(!App.isTablet(getActivity())) {
                    // On phones the bar width is forced to 170 dp converted to pixels.
                    ViewGroup.LayoutParams mKidQtySeekBarLayoutParams = mKidQtySeekBar.getLayoutParams();
                    mKidQtySeekBarLayoutParams.width = Math.round(FormatUtils.convertDpToPixel(getContext(), 170));
                }

                // Time buttons sit inline on tablets or in any landscape, otherwise on their own
                // line.
                if(App.isTablet(getActivity()) || App.isLandscape(getResources())) {
                    mKidTimeStartStopLayout = view.findViewById(R.id.time_start_stop_inline_layout);
                } else {
                    mKidTimeStartStopLayout = view.findViewById(R.id.time_start_stop_newline_layout);
                }
                mKidTimeStartButton = mKidTimeStartStopLayout.findViewById(R.id.time_start_button);
                mKidTimeStopButton = mKidTimeStartStopLayout.findViewById(R.id.time_stop_button);

                mKidText = view.findViewById(R.id.post_text);
                mKidMediaLayout = view.findViewById(R.id.post_media_enabled_layout);
                mKidMediaRecyclerView = view.findViewById(R.id.post_media_recycler_view);
                mMenuMore = view.findViewById(R.id.menu_more);

                LinearLayoutManager linearLayoutManagerMedia = new LinearLayoutManager(getContext());
                linearLayoutManagerMedia.setOrientation(LinearLayoutManager.HORIZONTAL);
                mKidMediaRecyclerView.setLayoutManager(linearLayoutManagerMedia);

                // Activities and naps record no quantity, so the bar is hidden for them; postInfo
                // is the enclosing row's post when this holder is created.
                mKidQtyLayout.setVisibility((postInfo.getSubtype() == PostSubtype.ACTIVITY || postInfo.getSubtype() == PostSubtype.NAP) ? View.GONE : View.VISIBLE);

                mMenuMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Inflate menu from XML resource
                        final PopupMenu popup = new PopupMenu(mActivity, view);
                        final MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.post_kid, popup.getMenu());

                        // Every item gets the clicked more button as its action view, so the click
                        // handler can read the kid back from that view's tag, which bindKidPost
                        // sets.
                        popup.getMenu().findItem(R.id.action_post_edit).setActionView(view);
                        popup.getMenu().findItem(R.id.action_post_delete).setActionView(view);
                        popup.getMenu().findItem(R.id.action_post_add_time_stop).setActionView(view);
                        popup.getMenu().findItem(R.id.action_post_remove_time_stop).setActionView(view);
                        popup.getMenu().findItem(R.id.action_post_select_media).setActionView(view);
                        popup.getMenu().findItem(R.id.action_post_take_photo).setActionView(view);
                        popup.getMenu().findItem(R.id.action_post_record_video).setActionView(view);
                        final KidInfo kidInfo = (KidInfo)view.getTag();

                        // Set menus depending on the situation
                        if(postInfo.getSubtype() == PostSubtype.NAP) {
                            popup.getMenu().findItem(R.id.action_post_delete).setTitle(context.getString(R.string.post_action_kid_nap_delete));
                        } else {
                            popup.getMenu().findItem(R.id.action_post_delete).setTitle(context.getString(R.string.post_action_kid_delete));
                        }

                        // Nap rows offer adding a stop time when dateStop is missing or empty, and
                        // removing it when it holds a value.
                        if(postInfo.getSubtype() == PostSubtype.NAP && (!kidInfo.getKidPostMap().containsKey("dateStop") || ((String)kidInfo.getKidPostMap().get("dateStop")).isEmpty())) {
                            popup.getMenu().findItem(R.id.action_post_add_time_stop).setVisible(true);
                        }

                        if(postInfo.getSubtype() == PostSubtype.NAP && kidInfo.getKidPostMap().containsKey("dateStop") && !((String)kidInfo.getKidPostMap().get("dateStop")).isEmpty()) {
                            popup.getMenu().findItem(R.id.action_post_remove_time_stop).setVisible(true);
                        }

                        if(MainActivity.sPrefsInfo.isDiaryPostMediaEnabled() && MainActivity.getAdultGroupPolicy().policyClassMedia) {
                            // Media items need both the diary media preference and the class media
                            // policy.
                            popup.getMenu().findItem(R.id.action_post_select_media).setVisible(true);
                            popup.getMenu().findItem(R.id.action_post_take_photo).setVisible(true);
                            popup.getMenu().findItem(R.id.action_post_record_video).setVisible(true);
                        } else {
                            popup.getMenu().findItem(R.id.action_post_select_media).setVisible(false);
                            popup.getMenu().findItem(R.id.action_post_take_photo).setVisible(false);
                            popup.getMenu().findItem(R.id.action_post_record_video).setVisible(false);
                        }

                        // Handle behavior
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The kid is read again from the action view's tag at click time.
                                final KidInfo kidInfo = (KidInfo) item.getActionView().getTag();

                                if(item.getItemId() == R.id.action_post_edit) {
                                    startEditKidDetails(kidInfo);
                                }
                                // Nap rows and other rows use different confirmation texts when
                                // removing the kid from the post.
                                if(item.getItemId() == R.id.action_post_delete) {
                                    if(postInfo.getSubtype() == PostSubtype.NAP) {
                                        PostUtils.removeKidWithAlertDialog(MainActivity.getAdultEdit(), postInfo.getId(), kidInfo, mActivity, R.string.post_remove_kid_nap_confirm_question);
                                    } else {
                                        PostUtils.removeKidWithAlertDialog(MainActivity.getAdultEdit(), postInfo.getId(), kidInfo, mActivity, R.string.post_remove_kid_confirm_question);
                                    }
                                }
                                if(item.getItemId() == R.id.action_post_add_time_stop) {
                                    startEditKidTimeStop(kidInfo);
                                }
                                // Removing the stop time writes null as the kid's dateStop.
                                if(item.getItemId() == R.id.action_post_remove_time_stop) {
                                    PostUtils.updateKidDateStop(MainActivity.getAdultEdit(), postInfo.getId(), kidInfo, null);
                                }
                                if(item.getItemId() == R.id.action_post_select_media) {
                                    Intent intent = new Intent(getContext(), MediaSelectionActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    // The kid media picker gets the kid's current media
                                    // preselected; post id and kid travel as parameters and come
                                    // back with the EDIT_KID_MEDIAS result.
                                    intent.putExtra("EXTRA_MEDIA_SELECTED_LIST", kidInfo.getKidMedias());
                                    intent.putExtra("EXTRA_OPT_ALLOW_EMPTY_SELECTION", true);
                                    intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", true);
                                    intent.putExtra("EXTRA_PARAM_1", postInfo.getId());
                                    intent.putExtra("EXTRA_PARAM_PARCELABLE_1", kidInfo);
                                    intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", true);
                                    startActivityForResult(intent, EDIT_KID_MEDIAS);
                                }
                                if(item.getItemId() == R.id.action_post_take_photo) {
                                    MainActivity mainActivity = (MainActivity) getActivity();
                                    if(mainActivity != null) {
                                        // Photo and video capture name the post, the kid and the
                                        // kid's start date, and are skipped when the fragment is
                                        // detached.
                                        mainActivity.initAndStartLiveCamera(MediaInfo.MediaType.PHOTO, postInfo.getId(), kidInfo.getKidId(), kidInfo.getKidPostDateStart());
                                    }
                                }
                                if(item.getItemId() == R.id.action_post_record_video) {
                                    MainActivity mainActivity = (MainActivity) getActivity();
                                    if(mainActivity != null) {
                                        mainActivity.initAndStartLiveCamera(MediaInfo.MediaType.VIDEO, postInfo.getId(), kidInfo.getKidId(), kidInfo.getKidPostDateStart());
                                    }
                                }

                                return true;
                            }
                        });

                        // Finally show popup
                        popup.show();
                    }
                });

                mKidQtySeekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            LogUtils.e("SEEK", "onProgressChanged " + progress);
                            // The label follows the bar on every change, using the preference text
                            // for that step and subtype; subtypes without a quantity get a null
                            // label.
                            String quantityDescription = null;
                            if(postInfo.getSubtype() == PostSubtype.SNACK_MORNING || postInfo.getSubtype() == PostSubtype.LUNCH || postInfo.getSubtype() == PostSubtype.SNACK_AFTERNOON || postInfo.getSubtype() == PostSubtype.DINNER) {
                                quantityDescription = FormatUtils.printFoodQuantity(MainActivity.sPrefsInfo.getDiaryFoodQuantityText(progress));
                            } else if(postInfo.getSubtype() == PostSubtype.PEE) {
                                quantityDescription = FormatUtils.printPeeQuantity(MainActivity.sPrefsInfo.getDiaryPeeQuantityText(progress));
                            } else if(postInfo.getSubtype() == PostSubtype.POO) {
                                quantityDescription = FormatUtils.printPooQuantity(MainActivity.sPrefsInfo.getDiaryPooQuantityText(progress));
                            }
                            mKidQtyDescription.setText(quantityDescription);
                            if(fromUser) {
                                mSeekBarEditedFromUser = true;
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            LogUtils.e("SEEK", "onStartTrackingTouch START");
                            // Each touch starts with the flag cleared, so only movement within it
                            // counts.
                            mSeekBarEditedFromUser = false;
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            LogUtils.e("SEEK", "onStopTrackingTouch STOP");
                            // Saves once per gesture, at release: the step index and the label
                            // text, for the kid taken from the bar's tag.
                            if(mSeekBarEditedFromUser) {
                                KidInfo kidInfo = (KidInfo) seekBar.getTag();
                                PostUtils.updateKidQuantity(MainActivity.getAdultEdit(), postInfo.getId(), kidInfo, seekBar.getProgress(), (String) mKidQtyDescription.getText());
                            }
                        }
                    }
                );

                mKidTimeStartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The kid is read from the button tag set in bindKidPost.
                        final KidInfo kidInfo = (KidInfo)v.getTag();
                        LogUtils.e("KID_DATE_START", (kidInfo.getKidPostDateStart() != null ? kidInfo.getKidPostDateStart() : "NULL"));
                        startEditKidTimeStart(kidInfo);
                    }
                });

                mKidTimeStopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final KidInfo kidInfo = (KidInfo)v.getTag();
                        LogUtils.e("KID_DATE_STOP", (kidInfo.getKidPostDateStop() != null ? kidInfo.getKidPostDateStop() : "NULL"));
                        startEditKidTimeStop(kidInfo);
                    }
                });
            }

            /**
             * Returns early when the base class's bindKid rejects the kid, leaving the rest of the
             * row unbound.
             */
            public void bindKidPost(KidInfo kidInfo) {
                boolean bound = bindKid(kidInfo);
                if(!bound) {
                    return;
                }

                // Set Text
                String kidPostText = (String)kidInfo.getKidPostMap().get("text");
                // The kid's note comes from the text entry of the per-post data and shows only
                // when non-empty.
                mKidText.setText(kidPostText);
                mKidText.setVisibility(kidPostText != null && !kidPostText.isEmpty() ? View.VISIBLE : View.GONE);

                // Set quantity
                if(postInfo.getSubtype() == PostSubtype.SNACK_MORNING || postInfo.getSubtype() == PostSubtype.LUNCH || postInfo.getSubtype() == PostSubtype.SNACK_AFTERNOON || postInfo.getSubtype() == PostSubtype.DINNER) {
                    // Meal, pee and poo rows share the bar: its max is the number of that
                    // subtype's quantity steps minus one, so four steps give positions 0 to 3, and
                    // its progress is the kid's stored step.
                    mKidQtySeekBar.setTag(kidInfo);
                    mKidQtyDescription.setText(FormatUtils.printFoodQuantity(kidInfo.getKidPostQuantityText()));
                    mKidQtySeekBar.setMax(MainActivity.sPrefsInfo.getDiaryFoodQuantities().size()-1);
                    mKidQtySeekBar.setProgress(kidInfo.getKidPostQuantity());
                } else if(postInfo.getSubtype() == PostSubtype.PEE) {
                    mKidQtySeekBar.setTag(kidInfo);
                    mKidQtyDescription.setText(FormatUtils.printPeeQuantity(kidInfo.getKidPostQuantityText()));
                    mKidQtySeekBar.setMax(MainActivity.sPrefsInfo.getDiaryPeeQuantities().size()-1);
                    mKidQtySeekBar.setProgress(kidInfo.getKidPostQuantity());
                } else if(postInfo.getSubtype() == PostSubtype.POO) {
                    mKidQtySeekBar.setTag(kidInfo);
                    mKidQtyDescription.setText(FormatUtils.printPooQuantity(kidInfo.getKidPostQuantityText()));
                    mKidQtySeekBar.setMax(MainActivity.sPrefsInfo.getDiaryPooQuantities().size()-1);
                    mKidQtySeekBar.setProgress(kidInfo.getKidPostQuantity());
                } else if(postInfo.getSubtype() == PostSubtype.NAP) {
                    // Set time start and stop buttons
                    boolean kidDateStopMissing = true;
                    // Nap rows show the start from the kid's date, or the post's date time when it
                    // is missing, and the stop from dateStop, or the empty time text when missing
                    // or unparsable.
                    mKidTimeStartButton.setTag(kidInfo);
                    mKidTimeStopButton.setTag(kidInfo);
                    Date kidDateStart = FormatUtils.getDateTimeFromString_dbFormat((String)kidInfo.getKidPostMap().get("date"));
                    if(kidDateStart == null)
                        kidDateStart = postInfo.getDateTime();
                    mKidTimeStartButton.setText(FormatUtils.printTime(kidDateStart));
                    // If exists, also set kid time stop
                    if(kidInfo.getKidPostMap().containsKey("dateStop")) {
                        Date kidDateStop = FormatUtils.getDateTimeFromString_dbFormat((String) kidInfo.getKidPostMap().get("dateStop"));
                        if(kidDateStop != null) {
                            kidDateStopMissing = false;
                            mKidTimeStopButton.setText(FormatUtils.printTime(kidDateStop));
                        }
                    }
                    if(kidDateStopMissing) {
                        // If time stop not found
                        mKidTimeStopButton.setText(FormatUtils.printTimeEmpty());
                    }
                    mKidTimeStartStopLayout.setVisibility(View.VISIBLE);
                }

                // Set media
                if(MainActivity.sPrefsInfo.isDiaryPostMediaEnabled() && MainActivity.getAdultGroupPolicy().policyClassMedia) {
                    // Kid media appear under the same two conditions as the menu items.
                    // MediaAdapter drops unsynchronized media from other devices, and the area
                    // hides when nothing remains.
                    List<String> kidMediaList = kidInfo.getKidMedias();
                    List<MediaInfo> kidMediaInfoList = new ArrayList<>();
                    if(kidMediaList != null) {
                        for (String mediaId : kidMediaList) {
                            MediaInfo mediaInfo = new MediaInfo(mediaId);
                            if(mediaInfo.getId() != null) {
                                kidMediaInfoList.add(mediaInfo);
                            }
                        }
                    }
                    mKidAdapterMedia = new MediaAdapter(mActivity, kidMediaInfoList, postInfo.getId(), kidInfo.getKidId(), kidInfo.getKidPostDateStart());
                    mKidMediaRecyclerView.setAdapter(mKidAdapterMedia);
                    if(mKidAdapterMedia.getItemCount() > 0) {
                        mKidMediaLayout.setVisibility(View.VISIBLE);
                    } else {
                        mKidMediaLayout.setVisibility(View.GONE);
                    }
                } else {
                    mKidMediaLayout.setVisibility(View.GONE);
                }

                // Set menu associated with the KID layout
                mMenuMore.setTag(kidInfo);
            }

        }

        /**
         * Thumbnails of a post's media or of one kid's media in a post. The post id, kid id and
         * kid date are only carried to GalleryActivity when a cell is clicked; kid id and date are
         * null for the post's own media.
         */
        public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            private Activity mActivity = null;
            private List<MediaInfo> mMediaInfoList = null;

            // Passed on to the GalleryActivity
            private String mPostId = null;
            private String mPostKidId = null;
            private String mPostKidDate = null;

            public MediaAdapter(Activity activity, List<MediaInfo> mediaInfoList, String postId, String postKidId, String postKidDate) {
                this.mActivity = activity;
                this.mPostId = postId;
                this.mPostKidId = postKidId;
                this.mPostKidDate = postKidDate;
                setItemListWithoutNotSynchronized(mediaInfoList);
            }

            /**
             * Refilters the list, then posts the redraw to the UI thread.
             */
            public void setItemList(ArrayList<MediaInfo> mediaInfoList) {
                setItemListWithoutNotSynchronized(mediaInfoList);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            // Discard data that are not synchronized and have not been created by this device
            private void setItemListWithoutNotSynchronized(List<MediaInfo> mediaInfoList) {
                // Accept only media already synchronized or media created by this device
                ArrayList<MediaInfo> finalList = new ArrayList<>();
                for (MediaInfo mediaInfo : mediaInfoList) {
                    if(mediaInfo.isSynchronized() || mediaInfo.isCurrentDevice()) {
                        finalList.add(mediaInfo);
                    }
                }

                mMediaInfoList = finalList;
            }

            public MediaInfo getItem(int position) {
                if (mMediaInfoList != null && mMediaInfoList.size() > position) {
                    return mMediaInfoList.get(position);
                } else {
                    return null;
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_diary_post_media_cell, parent, false);
                return new MediaViewHolder(mActivity, view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                MediaInfo mediaInfo = getItem(position);
                ((MediaViewHolder)holder).bindMedia(mediaInfo, this);
            }

            @Override
            public int getItemCount() {
                return mMediaInfoList != null ? mMediaInfoList.size() : 0;
            }

            /**
             * Ids in display order, sent to the gallery as the list it can browse.
             */
            public ArrayList<String> getMediaList() {
                ArrayList<String> mediaList = new ArrayList<>();
                for (int i = 0; i < mMediaInfoList.size(); i++) {
                    mediaList.add(mMediaInfoList.get(i).getId());
                }
                return mediaList;
            }

            public String getPostId() {
                return mPostId;
            }

            public String getPostKidId() {
                return mPostKidId;
            }

            public String getPostKidDate() {
                return mPostKidDate;
            }
        }

        /**
         * One thumbnail cell: loads the photo or video thumbnail sized from its dimensions, flags
         * media that fail the post media policy, shows video duration, and opens the gallery on
         * click.
         */
        public class MediaViewHolder extends ContextRecyclerViewViewHolder implements View.OnClickListener {

            private final Activity mActivity;
            private final ImageView mImage;
            private final ImageView mErrorState;

            private final View mItemLayout;
            private final TextView mDuration;

            private MediaInfo mMediaInfo;
            private MediaAdapter mMediaAdapter;

            public MediaViewHolder(Activity activity, View view) {
                super(activity, view);

                this.mActivity = activity;

                mImage = view.findViewById(R.id.media_image);
                mErrorState = view.findViewById(R.id.error_image);

                mItemLayout = view.findViewById(R.id.cell_layout);
                mDuration = view.findViewById(R.id.duration);

                mItemLayout.setOnClickListener(MediaViewHolder.this);
            }

            public void bindMedia(MediaInfo mediaInfo, MediaAdapter mediaAdapter) {
                mMediaInfo = mediaInfo;
                mMediaAdapter = mediaAdapter;
                if(mediaInfo.getMediaType() == MediaInfo.MediaType.PHOTO) {
                    MediaUtils.loadMediaSquare(getHolderContext(), mImage,
                            MediaUtils.getMediaSizeStandard(mediaInfo.getWidth(), mediaInfo.getHeight()),
                            mediaInfo.getPhotoFileUrl(), R.drawable.ic_placeholder_transparent);
                } else if(mediaInfo.getMediaType() == MediaInfo.MediaType.VIDEO) {
                    MediaUtils.loadMediaSquare(getHolderContext(), mImage,
                            MediaUtils.getMediaSizeStandard(mediaInfo.getVideoThumbnailWidth(), mediaInfo.getVideoThumbnailHeight()),
                            mediaInfo.getVideoThumbnailFileUrl(), R.drawable.ic_placeholder_transparent);
                }
                // The error badge shows when checkMediaPolicyToAddToAPost reports an error.
                mErrorState.setVisibility(mediaInfo.checkMediaPolicyToAddToAPost().error ? View.VISIBLE : View.GONE);

                mDuration.setText(mediaInfo.printVideoDuration());
                mDuration.setVisibility(mediaInfo.getMediaType() == MediaInfo.MediaType.VIDEO ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(mActivity, GalleryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("EXTRA_SELECTED_MEDIA", mMediaInfo.getId());
                intent.putExtra("EXTRA_MEDIA_LIST", mMediaAdapter.getMediaList());
                intent.putExtra("EXTRA_POST_ID", mMediaAdapter.getPostId());
                intent.putExtra("EXTRA_POST_KID_ID", mMediaAdapter.getPostKidId());
                intent.putExtra("EXTRA_POST_KID_DATE", mMediaAdapter.getPostKidDate());
                // Uses the outer fragment explicitly so the SHOW_GALLERY result returns to
                // DiaryFragment.onActivityResult, which rebinds the list.
                DiaryFragment.this.startActivityForResult(intent, SHOW_GALLERY);
            }
        }

        private void startEditKidList() {
            // Opens the kid picker with a save action, the post's kids selected and the disabled
            // kids from the last bind; the post id goes out as EXTRA_PARAM_1 and the EDIT_KIDS
            // result replaces the kid list.
            if (MainActivity.sKidInfoList != null && MainActivity.sKidInfoList.size() > 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getContext(), KidOfClassSelectionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("EXTRA_PERSONALIZED_TITLE_NO_SELECTION", getActivity().getString(R.string.kid_of_class_selection_from_post_title_activity));
                        intent.putExtra("EXTRA_SET_ACTION_SAVE", true);
                        intent.putExtra("EXTRA_KID_LIST", KidUtils.getIdList(MainActivity.sKidInfoList));
                        intent.putExtra("EXTRA_KID_SELECTED_LIST", postInfo.getKidList());
                        intent.putExtra("EXTRA_KID_DISABLED_LIST", kidDisabledList);
                        intent.putExtra("EXTRA_OPT_HIDE_DISABLED_KIDS", false);
                        intent.putExtra("EXTRA_OPT_GROUP_BY_ATTENDANCES", true);
                        intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", true);
                        intent.putExtra("EXTRA_PARAM_1", postInfo.getId());
                        startActivityForResult(intent, EDIT_KIDS);
                    }
                });
            } else {
                AppUtils.showToast(getContext(), getActivity().getString(R.string.kid_of_class_selection_empty_msg));
            }
        }

        /**
         * Opens the editor in edit mode filled from the post; the EDIT_POST result returns the
         * post id as RETURN_PARAM_1 and the post is updated.
         */
        private void startEditPost() {
            Intent intent;
            intent = new Intent(getContext(), PostEditActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("EXTRA_IS_EDIT", true);
            intent.putExtra("EXTRA_OPT_POST_SUBTYPE", PostUtils.getPostSubtype_dbFormat(postInfo.getSubtype()));
            intent.putExtra("EXTRA_KID_LIST", postInfo.getKidList());
            intent.putExtra("EXTRA_ACTIVITY_NAME", postInfo.getTitle());
            intent.putExtra("EXTRA_FOOD_COURSE", postInfo.getFoodCourse());
            intent.putExtra("EXTRA_TIME_START", postInfo.getTimeStart());
            intent.putExtra("EXTRA_TIME_STOP", postInfo.getTimeStop());
            intent.putExtra("EXTRA_TEXT", postInfo.getText());
            intent.putExtra("EXTRA_PLACE_ID", postInfo.getPlaceKey());
            intent.putExtra("EXTRA_ON_TOP", postInfo.isOnTop());
            intent.putExtra("EXTRA_CANCEL_ON_PAUSE", false);
            intent.putExtra("EXTRA_PARAM_1", postInfo.getId());

            startActivityForResult(intent, EDIT_POST);
        }

        //-------------------------------------------------------------------------------------
        // KID ACTIONS
        //-------------------------------------------------------------------------------------

        private void startEditKidDetails(final KidInfo kidInfo) {
            // Shows a single-line, sentence-capitalized field with 20 dp margins, prefilled with
            // the kid's note. Save writes the text, even when empty; cancel discards it.
            LogUtils.e("EDIT_KID", (kidInfo.getKidId() == null ? "NULL" : kidInfo.getKidId()));
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            final EditText input = new EditText(getContext());
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            input.setHint(getString(R.string.post_edit_kid_note_hint));
            input.setText((CharSequence)kidInfo.getKidPostMap().get("text"));
            input.setSingleLine();

            // Set up the layout
            FrameLayout container = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.rightMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.topMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            params.bottomMargin = (int) FormatUtils.convertDpToPixel(getContext(), 20);
            input.setLayoutParams(params);
            container.addView(input);

            builder.setView(container);
            builder.setPositiveButton(getString(R.string.action_save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String text = input.getText().toString();

                    PostUtils.updateKidText(MainActivity.getAdultEdit(), postInfo.getId(), kidInfo, text);
                }
            });
            builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        }

        /**
         * The picker opens at the kid's start time, else at the post's date time, else at the
         * current time.
         */
        private void startEditKidTimeStart(final KidInfo kidInfo) {
            Date currentDate = FormatUtils.getDateTimeFromString_dbFormat(kidInfo.getKidPostDateStart());
            if(currentDate == null)
                currentDate = postInfo.getDateTime();
            if(currentDate == null) {
                currentDate = FormatUtils.getCurrentDateTime();
            }
            TimePickerDialog timePickerDialog = AppUtils.createTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // The chosen hour and minute are placed on the post's day. When the kid has a
                    // stop time, the pair must pass validateSchedule, or an error dialog is shown
                    // and nothing is saved.
                    Date postDate = postInfo.getDateTime();
                    if(postDate == null) {
                        return;
                    }

                    Date dateToSave = FormatUtils.getDateTime(
                            FormatUtils.getYear(postDate), FormatUtils.getMonth(postDate), FormatUtils.getDay(postDate),
                            hourOfDay, minute);
                    if(dateToSave == null) {
                        return;
                    }

                    Date stop = FormatUtils.getDateTimeFromString_dbFormat(kidInfo.getKidPostDateStop());
                    if(stop != null && !ValidationUtils.validateSchedule(dateToSave, stop)) {
                        AppUtils.showAlertDialog(getContext(), getContext().getString(R.string.post_start_stop_times_error));
                        return;
                    }
                    // Only the hour and minute string is stored, not the full date.
                    String timeToSave = FormatUtils.getStringTime_dbFormat(hourOfDay, minute);
                    PostUtils.updateKidDate(MainActivity.getAdultEdit(), postInfo.getId(), kidInfo, timeToSave);
                }
            }, FormatUtils.getHourOfDay(currentDate), FormatUtils.getMinuteOfHour(currentDate), true);
            timePickerDialog.show();
        }

        /**
         * The picker opens at the kid's stop time; without one, at the kid's start plus 60 minutes
         * via addMinutesInSameDay, so a start of 13:30 suggests 14:30; without either, at the
         * current time.
         */
        private void startEditKidTimeStop(final KidInfo kidInfo) {
            Date currentDate = FormatUtils.getDateTimeFromString_dbFormat(kidInfo.getKidPostDateStop());
            if(currentDate == null) {
                currentDate = FormatUtils.getDateTimeFromString_dbFormat(postInfo.getKidDate(kidInfo.getKidId()));
                if(currentDate != null) {
                    currentDate = FormatUtils.addMinutesInSameDay(currentDate, 60);
                }
            }
            if(currentDate == null) {
                currentDate = FormatUtils.getCurrentDateTime();
            }
            TimePickerDialog timePickerDialog = AppUtils.createTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Without a kid start time nothing is saved. The stop is placed on the start's
                    // day and must pass validateSchedule after the start, or an error dialog is
                    // shown.
                    Date start = FormatUtils.getDateTimeFromString_dbFormat(kidInfo.getKidPostDateStart());
                    if(start == null) {
                        return;
                    }

                    Date dateToSave = FormatUtils.getDateTime(
                            FormatUtils.getYear(start), FormatUtils.getMonth(start), FormatUtils.getDay(start),
                            hourOfDay, minute);
                    if(dateToSave == null) {
                        return;
                    }

                    if(!ValidationUtils.validateSchedule(start, dateToSave)) {
                        AppUtils.showAlertDialog(getContext(), getContext().getString(R.string.post_start_stop_times_error));
                        return;
                    }

                    PostUtils.updateKidDateStop(MainActivity.getAdultEdit(), postInfo.getId(), kidInfo, FormatUtils.getStringTime_dbFormat(hourOfDay, minute));
                }
            }, FormatUtils.getHourOfDay(currentDate), FormatUtils.getMinuteOfHour(currentDate), true);
            timePickerDialog.show();
        }
    }

}
