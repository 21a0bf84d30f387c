/*
 * Serves as the shared base for the app's main-screen fragments. It drives the host activity's
 * toolbar (title, spinner and custom identity block), a date picker tied to a selected date, a
 * floating action button with up to four staggered sub-buttons, and a swap between a progress view
 * and a form view. Views are looked up by id on the host activity each time rather than kept, so
 * most helpers return null or skip when there is no activity. Taps on the title or spinner go
 * through the click-function enums either to a subclass hook or to createDatePickerDialog. That
 * dialog's listener checks the date, calls setSelectedDate and passes the date on to MainActivity
 * or ParentMainActivity. FAB state, labels, icons and animations are static, so every instance
 * shares them, and onCreate must load the animations before any FAB method runs.
 */
package com.obsatix.kindertap.interfaces;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.activities.ParentMainActivity;
import com.obsatix.kindertap.components.AdultInfo;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.components.MetricsInfo;
import com.obsatix.kindertap.components.PrefsInfo;
import com.obsatix.kindertap.components.SubscriptionInfo;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MainFragment extends PagerFragment
{
  /**
   * Chooses what a tap on the toolbar title does in onToolbarTitleClick: NONE does nothing, CUSTOM
   * calls onToolbarTitleClickCustom, and SELECT_DATE opens the date picker.
   */
  public enum ToolbarTitleClickFunction
  {
    NONE,
    CUSTOM,
    SELECT_DATE
  }

  /**
   * Same choice as the title enum, applied to touches on the toolbar spinner in
   * onToolbarSpinnerClick.
   */
  public enum ToolbarSpinnerClickFunction
  {
    NONE,
    CUSTOM,
    SELECT_DATE
  }

  /**
   * Only set by setToolbarCustomIdentityEnabled, which maps a CUSTOM spinner function to CUSTOM
   * and anything else to NONE.
   */
  public enum ToolbarCustomIdentityClickFunction
  {
    NONE,
    CUSTOM
  }

  /**
   * Current dispatch modes; each starts at NONE and is overwritten by the matching setter even
   * when the view it targets is missing.
   */
  private ToolbarTitleClickFunction mToolbarTitleClickFunction = ToolbarTitleClickFunction.NONE;
  private ToolbarSpinnerClickFunction mToolbarSpinnerClickFunction = ToolbarSpinnerClickFunction.NONE;
  private ToolbarCustomIdentityClickFunction mToolbarCustomIdentityClickFunction = ToolbarCustomIdentityClickFunction.NONE;


  //  Main Activity abstract methods
  protected abstract String getTitle();

  /**
   * No-op hooks that subclasses override to react to data changes; the base class itself never
   * calls them.
   */
  public void onCurrentUserChanged(AdultInfo adult) {}
  public void onParentUserChanged(JSONObject parent_info) {}
  public void onParentKidsChanged(JSONArray kids_info) {}
  public void onClassesOfCurrentUserChanged(List<Map<String, Object>> school_classes) {}
  public void onKidsOfSelectedClassChanged(List<KidInfo> kids) {}
  public void onMetricsChanged(MetricsInfo metricsInfo) {}
  public void onPreferencesChanged(PrefsInfo prefs) {}
  public void onSubscriptionChanged(SubscriptionInfo subscriptionInfo) {}

  public void onCurrentLocationSelected(){}


  /**
   * Replaces the pager setup with a no-op, so these fragments build no adapter or pager unless a
   * subclass overrides this again.
   */
  @Override
  protected void setupAdapterAndPager(){}

  //================================================================================
  // selected classId
  //================================================================================
  private String mClassId;
  /**
   * Plain holder with no callback; unlike the selected date, changing the class id does not touch
   * the toolbar.
   */
  public String getClassId(){return mClassId;}
  public void setClassId(String classId){
    mClassId = classId;
  }


  //================================================================================
  // selected kidId
  //================================================================================
  private String mKidId;
  /**
   * Plain holder for the kid id, with no side effects on the toolbar or any hook.
   */
  public String getKidId(){return mKidId;}
  public void setKidId(String kidId){
    mKidId = kidId;
  }


  //================================================================================
  // selected Date
  //================================================================================
  private Date mSelectedDate;
  public Date getSelectedDate() {return mSelectedDate;}
  /**
   * Convenience form that never shows a toast.
   */
  public final void setSelectedDate(Date selected_date) {setSelectedDate(selected_date, false);}
  /**
   * Stores the date, then refreshes the toolbar title from getTitle() and finally calls
   * onSelectedDateChanged. The old title is read before setToolbarTitle runs, so the toast
   * compares the previous text with the new one. For example, old "Monday" and new "monday"
   * compare equal ignoring case, so no toast appears, while "Monday" to "Tuesday" shows one. With
   * no toolbar, old_title is null and any non-null title is toasted. A null title is neither shown
   * nor toasted.
   */
  public final void setSelectedDate(Date selected_date, boolean show_toast) {
    mSelectedDate = selected_date;
    String old_title = getToolbar() == null ? null : (String) getToolbar().getTitle();
    String title     = getTitle();
    setToolbarTitle(title);
    if(show_toast && title != null && (old_title == null || (title.compareToIgnoreCase(old_title) != 0)))
      AppUtils.showToast(getContext(), title);
    onSelectedDateChanged(mSelectedDate);
  }
  /**
   * Hook called after every setSelectedDate, including ones whose title did not change.
   */
  protected void onSelectedDateChanged(Date selected_date){}


  // Animation
  private static Animation mAnimFAB_open, mAnimFAB_close;
  /**
   * Static, so every MainFragment instance uses the animations loaded by the most recent onCreate.
   */
  private static Animation mAnimFAB_rotateForward, mAnimFAB_rotateBackward;

  //================================================================================
  // ActionBarDrawerToggle
  //================================================================================
  public ActionBarDrawerToggle getToggle(){
    // Returns the drawer toggle from whichever of the two host activity types is attached; any
    // other host, or no host, gives null.
    ActionBarDrawerToggle toggle = null;
    FragmentActivity activity = getActivity();
    if(activity instanceof MainActivity){
      MainActivity       main    = (MainActivity) getActivity();
      toggle = main.getToggle();
    }
    if(activity instanceof ParentMainActivity){
      ParentMainActivity main    = (ParentMainActivity) getActivity();
      toggle = main.getToggle();
    }
    return toggle;
  }





  @Override
  public void onCreate(@Nullable Bundle savedInstanceState){
    // Each creation reloads the shared static FAB animations from this fragment's activity, so
    // they are set before onCreateView or any FAB method uses them.
    super.onCreate(savedInstanceState);

    LogUtils.e("MAIN_FRAGMENT", "onCreate: " + getTitle());

    // Animation definitions
    mAnimFAB_open           = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open);
    mAnimFAB_close          = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close);
    mAnimFAB_rotateForward  = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_forward);
    mAnimFAB_rotateBackward = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_backward);

    // Registers this fragment for options-menu callbacks from the host.
    setHasOptionsMenu(true);
  }


  @Override
  public void onAttach(@NonNull Context context){
    super.onAttach(context);

    LogUtils.e("MAIN_FRAGMENT", "onAttach: " + getTitle());
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    // basic initial configuration of toolbar
    setToolbarTitleClickable(false, ToolbarTitleClickFunction.NONE);
    setToolbarSpinnerEnabled(false, ToolbarSpinnerClickFunction.NONE);
    setToolbarTitle(getTitle());

    // open floating action button if visible
    if(isFabVisible) {
      FloatingActionButton fab = getFAB();
      if(fab != null)
        fab.startAnimation(mAnimFAB_open);
    }

    return super.onCreateView(inflater, container, savedInstanceState);
  }


  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    LogUtils.e("MAIN_FRAGMENT", "onViewCreated: " + getTitle());
  }





  //================================================================================
  // Toolbar methods
  //================================================================================
  public Toolbar getToolbar(){
    Activity activity = getActivity();
    // Looks up the toolbar in the activity layout on each call; null before attach or after
    // detach.
    return activity == null ? null : activity.findViewById(R.id.toolbar);
  }

  public ActionBar getSupportActionBar(){
    FragmentActivity activity = getActivity();
    if(activity != null){
      // Assumes the host is an AppCompatActivity; any other FragmentActivity would fail this cast.
      return ((AppCompatActivity) activity).getSupportActionBar();
    }
    return null;
  }



  //================================================================================
  // Toolbar Title
  //================================================================================
  // toolbar title as clickable button to show dialog
  private void onToolbarTitleClick(){
    // Dispatches on the mode stored by setToolbarTitleClickable; a NullPointerException while
    // building or showing the picker is printed and no dialog appears.
    if(mToolbarTitleClickFunction == ToolbarTitleClickFunction.CUSTOM)
      onToolbarTitleClickCustom();
    else if(mToolbarTitleClickFunction == ToolbarTitleClickFunction.SELECT_DATE){
      try{
        // display Date picker
        Dialog datePickerDialog = createDatePickerDialog();
        datePickerDialog.show();
      }
      catch(NullPointerException ne) {
        ne.printStackTrace();
      }
    }
    else if(mToolbarTitleClickFunction == ToolbarTitleClickFunction.NONE){}
  }
  protected void onToolbarTitleClickCustom(){}

  /**
   * Locates the toolbar's internal title TextView by briefly setting a marker text and searching
   * the toolbar's view tree for it, then restores the previous title. This depends on
   * setToolbarTitle applying the text at once, which runOnUiThread does only when it is called on
   * the UI thread. Setting a title also hides the custom identity view as a side effect. The mode
   * is stored even when the toolbar is missing and nothing else is changed.
   */
  protected void setToolbarTitleClickable(boolean clickable, ToolbarTitleClickFunction function) {
    mToolbarTitleClickFunction = function;
    Toolbar toolbar = getToolbar();
    if(toolbar == null)
      return;

    // temporarily set a marker title to locate the toolbar's title view
    final CharSequence old_title = toolbar.getTitle();
    // Marker text chosen only so the search can tell the title view apart from other TextViews in
    // the toolbar.
    final String       test_str  = "$$$123$$$";
    setToolbarTitle(test_str);
    TextView textView = findTextViewWithText(toolbar, test_str);
    if(textView != null){
      if(clickable){
        // Only the title text view gets the listener, so taps elsewhere on the toolbar are not
        // routed to onToolbarTitleClick.
        textView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onToolbarTitleClick();
          }
        });
      }
      else {
        textView.setOnClickListener(null);
      }
    }
    setToolbarTitle(old_title);
  }






  //================================================================================
  // Toolbar Spinner
  //================================================================================
  public Spinner getToolbarSpinner(){
    // Unlike getToolbar, this does not guard against a null activity.
    return getActivity().findViewById(R.id.spinner);
  }

  // toolbar spinner as clickable button
  private void onToolbarSpinnerClick() {
    // Same dispatch as the title tap, driven by mToolbarSpinnerClickFunction.
    if(mToolbarSpinnerClickFunction == ToolbarSpinnerClickFunction.CUSTOM)
      onToolbarSpinnerClickCustom();
    else if(mToolbarSpinnerClickFunction == ToolbarSpinnerClickFunction.SELECT_DATE) {
      try {
        // display Date picker
        Dialog datePickerDialog = createDatePickerDialog();
        datePickerDialog.show();
      } catch (NullPointerException ne) {
        ne.printStackTrace();
      }
    }
    else if(mToolbarSpinnerClickFunction == ToolbarSpinnerClickFunction.NONE){}
  }
  protected void onToolbarSpinnerClickCustom(){}

  /**
   * Shows or hides the toolbar spinner and routes its touches to onToolbarSpinnerClick. Disabling
   * it also clears the touch listener, so a hidden spinner keeps no stale handler.
   */
  protected void setToolbarSpinnerEnabled(boolean enabled, ToolbarSpinnerClickFunction function) {
    mToolbarSpinnerClickFunction = function;
    final Spinner spinner = getToolbarSpinner();
    if(spinner == null)
      return;

    spinner.setVisibility(enabled ? View.VISIBLE : View.GONE);
    if(enabled) {
      spinner.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        public boolean onTouch(View v, MotionEvent event){
          // Returning true for ACTION_DOWN marks the touch as handled here and fires the click at
          // finger-down; every other action returns false.
          if(event.getAction() == MotionEvent.ACTION_DOWN){
            onToolbarSpinnerClick();
            return true;
          }
          else
            return false;
        }
      });
    }
    else {
      spinner.setOnTouchListener(null);
    }
  }





  //================================================================================
  // Toolbar Custom Identity
  //================================================================================
  public View getToolbarCustomIdentity_View(){
    return getActivity().findViewById(R.id.toolbar_identity);
  }

  /**
   * Sets the identity click mode from a spinner enum value: CUSTOM maps to CUSTOM and NONE or
   * SELECT_DATE map to NONE. The visibility set here can later be changed by setToolbarTitle,
   * which hides the view, and by setToolbarCustomIdentity, which shows it.
   */
  protected void setToolbarCustomIdentityEnabled(boolean enabled, ToolbarSpinnerClickFunction function) {
    mToolbarCustomIdentityClickFunction = function == ToolbarSpinnerClickFunction.CUSTOM ? ToolbarCustomIdentityClickFunction.CUSTOM : ToolbarCustomIdentityClickFunction.NONE;
    final View identity_view = getToolbarCustomIdentity_View();
    if(identity_view == null)
      return;

    identity_view.setVisibility(enabled ? View.VISIBLE : View.GONE);
    if(enabled) {
      identity_view.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v){
       }
      });
    }
    else {
      identity_view.setOnClickListener(null);
    }
  }







  //================================================================================
  // handle DatePickerDialog
  //================================================================================
  protected Dialog createDatePickerDialog() {
    DatePickerDialog dialog;
    // Rebuilds the selected date from its year, month and day only, which drops its time of day
    // before it is compared with the limits.
    Date curr_date = FormatUtils.getDate(FormatUtils.getYear(mSelectedDate), FormatUtils.getMonth(mSelectedDate), FormatUtils.getDay(mSelectedDate));
    Date max_date = getMaxDate();
    Date min_date = getMinDate();
    // Only under MainActivity is the start date clamped to the allowed window; ParentMainActivity
    // hosts open on the selected date unrestricted.
    if(getActivity() instanceof MainActivity){
      if(curr_date.compareTo(max_date) > 0) curr_date = max_date;
      if(curr_date.compareTo(min_date) < 0) curr_date = min_date;
    }
    // The -1 turns the month into the picker's zero-based month; mDatePickerSetListener adds it
    // back. For example, a March date gives month 3, the picker shows index 2, and onDateSet
    // receives 2 and rebuilds month 3.
    dialog = new DatePickerDialog(getActivity(),  mDatePickerSetListener, FormatUtils.getYear(curr_date), FormatUtils.getMonth(curr_date) - 1, FormatUtils.getDay(curr_date));
    // Applies the limits to the picker itself as well, on API levels above 19 and only under
    // MainActivity.
    if(getActivity() instanceof MainActivity && android.os.Build.VERSION.SDK_INT > 19) {
      dialog.getDatePicker().setMinDate(min_date.getTime());
      dialog.getDatePicker().setMaxDate(max_date.getTime());
    }
    dialog.setCanceledOnTouchOutside(true);
    dialog.setTitle(null);
    return dialog;
  }

  /**
   * Moves back 604800000 ms, which is 7 × 24 × 3600 × 1000, one week, and then truncates to 00:00
   * of that day. For example, when it is a Wednesday at 15:00, the result is the previous
   * Wednesday at 00:00.
   */
  private Date getMinDate(){
    // one week before now, at start of day
    Date min_date = new Date(FormatUtils.getCurrentDateTime().getTime() - 604800000L);
    return FormatUtils.getDateTime(FormatUtils.getYear(min_date), FormatUtils.getMonth(min_date), FormatUtils.getDay(min_date), 0, 0);
  }

  /**
   * Today at 23:59, so every time on the current day falls inside the window that starts at
   * getMinDate.
   */
  private Date getMaxDate(){
    Date max_date = FormatUtils.getCurrentDateTime();
    return FormatUtils.getDateTime(FormatUtils.getYear(max_date), FormatUtils.getMonth(max_date), FormatUtils.getDay(max_date), 23, 59);
  }

  /**
   * Receives the picker's result, which can fall outside the limits when the picker bounds were
   * not set. Under MainActivity, a date outside the window shows an error with both limits filled
   * in and leaves the selection unchanged. Otherwise it updates this fragment through
   * setSelectedDate with a toast, then passes the stored date to the host activity.
   */
  protected DatePickerDialog.OnDateSetListener mDatePickerSetListener =
      new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
          Date selected_date = FormatUtils.getDate(year, monthOfYear + 1, dayOfMonth);

          if(getActivity() instanceof MainActivity){
            // The limits are recomputed on each check, so the window follows the current clock
            // rather than the moment the dialog opened.
            if(       selected_date.getTime() < getMinDate().getTime()
                   || selected_date.getTime() > getMaxDate().getTime()){
              String msg = getString(R.string.main_activity_selected_date_not_valid_error)
                               .replace("{{dateStart}}", FormatUtils.printDate(getMinDate()))
                               .replace("{{dateStop}}", FormatUtils.printDate(getMaxDate()));
              AppUtils.showAlertDialog(getContext(), msg);
              return;
            }
          }
          // register selected date
          setSelectedDate(selected_date, true);
          if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setDate(mSelectedDate, true);
          if(getActivity() instanceof ParentMainActivity)
            ((ParentMainActivity) getActivity()).setDate(mSelectedDate, true);
        }
      };





  //================================================================================
  // Helper for hierarchical search of first text view with given string
  //================================================================================
  private static TextView findTextViewWithText(View root_view, String search_text){
    // Depth-first search that returns the first TextView in child order whose whole text equals
    // search_text. A TextView with other text ends that branch, and views of any other type give
    // null.
    if(root_view instanceof TextView){
      TextView titleTextView = (TextView) root_view;
      String   current_text  = titleTextView.getText().toString();
      if(current_text.equals(search_text))
        return titleTextView;
    }
    else if(root_view instanceof ViewGroup){
      ViewGroup viewGroup  = (ViewGroup) root_view;
      TextView  return_val = null;
      for(int index=0; index<viewGroup.getChildCount(); index++){
        return_val = findTextViewWithText(viewGroup.getChildAt(index), search_text);
        if(return_val != null)
          return return_val;
      }
    }
    return null;
  }






  //================================================================================
  // floating action button methods
  //================================================================================
  private static boolean isFabOpen = false, isFabVisible = false, isFab1TitleOpen = false, isFab2TitleOpen = false, isFab3TitleOpen = false, isFab4TitleOpen = false;

  /**
   * How many sub-buttons openFAB and closeFAB animate, from 0 to 4; 0 makes the main button call
   * onClickFAB directly.
   */
  private static int     subFabItemsCount = 0;
  private static String  fab1Title, fab2Title, fab3Title, fab4Title;
  /**
   * -1 means no icon was set; openFAB then falls back to R.drawable.ic_add.
   */
  private static int     fab1Drawable = -1, fab2Drawable = -1, fab3Drawable = -1, fab4Drawable = -1;

  /**
   * Click hooks for subclasses; the sub-button hooks run after closeFAB(true) starts closing the
   * menu.
   */
  public void onClickFAB(){}
  public void onClickFAB1(){}
  public void onClickFAB2(){}
  public void onClickFAB3(){}
  public void onClickFAB4(){}

  private FloatingActionButton getFAB(){
    Activity activity = getActivity();
    return activity == null ? null : (FloatingActionButton) activity.findViewById(R.id.fab);
  }
  private FloatingActionButton getFAB1(){
    Activity activity = getActivity();
    return activity == null ? null : activity.findViewById(R.id.fab1);
  }
  private TextView getFAB1_label(){
    Activity activity = getActivity();
    return activity == null ? null : activity.findViewById(R.id.fab1_label);
  }
  private FloatingActionButton getFAB2(){
    Activity activity = getActivity();
    return activity == null ? null : activity.findViewById(R.id.fab2);
  }
  private TextView getFAB2_label(){
    Activity activity = getActivity();
    return activity == null ? null : activity.findViewById(R.id.fab2_label);
  }
  private FloatingActionButton getFAB3(){
    Activity activity = getActivity();
    return activity == null ? null : activity.findViewById(R.id.fab3);
  }
  private TextView getFAB3_label(){
    Activity activity = getActivity();
    return activity == null ? null : activity.findViewById(R.id.fab3_label);
  }
  private FloatingActionButton getFAB4(){
    Activity activity = getActivity();
    return activity == null ? null : activity.findViewById(R.id.fab4);
  }
  private TextView getFAB4_label(){
    Activity activity = getActivity();
    return activity == null ? null : activity.findViewById(R.id.fab4_label);
  }
  private RelativeLayout getFAB_background(){
    Activity activity = getActivity();
    return activity == null ? null : activity.findViewById(R.id.fab_open_background);
  }


  /**
   * Disables the main button, closes any open sub-menu without stagger, and plays the close
   * animation only if the button was shown. It then resets the sub-item count, so a later tap
   * falls back to onClickFAB until setFAB runs again.
   */
  public void hideFAB(){
    // hide all
    final FloatingActionButton mainFab = getFAB();
    if(mainFab == null)
      return;
    mainFab.setClickable(false);
    if(isFabOpen)
      closeFAB(false);
    if(isFabVisible) {
      mainFab.startAnimation(mAnimFAB_close);
      isFabVisible = false;
    }
    subFabItemsCount = 0;
  }

  /**
   * Installs the main button listener, shows the button if hidden, and closes any open menu. The
   * new count is stored last on purpose: closeFAB reads subFabItemsCount to decide which
   * sub-buttons to animate shut, so closing first uses the old menu's size. setFAB1 to setFAB4
   * supply the labels and icons that openFAB uses.
   */
  public void setFAB(int subFab_numberOfSubFABs){
    // register main button and assign listener
    final FloatingActionButton mainFab = getFAB();
    if(mainFab != null){
      mainFab.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View view){
          // if there is no popup functionality, this is standard behaviour
          if(subFabItemsCount <= 0)
            onClickFAB();
          else{
            if(isFabOpen)
              closeFAB(true);
            else
              openFAB();
          }
        }
      });
    }

    // open FAB
    if(!isFabVisible) {
      if(mainFab != null)
        mainFab.startAnimation(mAnimFAB_open);
      isFabVisible = true;
    }

    // close popup menu if open
    if(isFabOpen)
      closeFAB(true);

    // setup sub fab menu
    subFabItemsCount = subFab_numberOfSubFABs;
  }

  /**
   * Only stores the label and icon in shared static fields; they take effect on the next openFAB,
   * for every instance.
   */
  public void setFAB1(String label, int image){
    fab1Title    = label;
    fab1Drawable = image;
  }

  public void setFAB2(String label, int image){
    fab2Title = label;
    fab2Drawable = image;
  }

  public void setFAB3(String label, int image){
    fab3Title = label;
    fab3Drawable = image;
  }

  public void setFAB4(String label, int image){
    fab4Title = label;
    fab4Drawable = image;
  }




  /**
   * Rotates the main button, fades in the dim background and reveals the sub-buttons one after
   * another. The first appears at once and each further one 35 ms apart: with four items, fab2 is
   * scheduled at 35 ms, fab3 at 70 and fab4 at 105. isFabOpen becomes true at once, before the
   * delayed buttons appear.
   */
  private void openFAB(){
    LogUtils.e("FAB_CLICK", "items="+ subFabItemsCount+" - isFabOpen="+isFabOpen);
    FloatingActionButton mainFab = getFAB();
    final RelativeLayout mainFabBackground = getFAB_background();

    if(mainFab != null)
      mainFab.startAnimation(mAnimFAB_rotateForward);

    if(mainFabBackground != null){
      mainFabBackground.setVisibility(View.VISIBLE);
      // The background fades to 60% opacity over 300 ms; its close-on-tap listener is attached
      // when the fade starts, so a tap outside the buttons closes the menu.
      mainFabBackground.animate().alpha(0.6f).setDuration(300).setListener(new AnimatorListenerAdapter(){
        @Override
        public void onAnimationStart(Animator animation) {
          super.onAnimationStart(animation);
          mainFabBackground.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
              closeFAB(true);
            }
          });
        }
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
        }
      });
    }

    int delay = 0;
    if(subFabItemsCount >= 1){
      final FloatingActionButton fab1       = getFAB1();
      final TextView             fab1_label = getFAB1_label();
      if(fab1 != null){
        try{
          // An OutOfMemoryError while loading the icon is printed and the button keeps its
          // previous image.
          fab1.setImageDrawable(ContextCompat.getDrawable(getActivity(), fab1Drawable < 0 ? R.drawable.ic_add : fab1Drawable));
        }
        catch(OutOfMemoryError outOfMemoryError){
          outOfMemoryError.printStackTrace();
        }
        fab1.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open));
        fab1.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open));
        fab1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            closeFAB(true);
            onClickFAB1();
          }
        });
      }
      // The label is shown only for a non-empty title, and the open flag records this so closeFAB
      // only animates away labels that were shown.
      if(fab1_label != null) {
        if(fab1Title != null && !fab1Title.isEmpty()){
          fab1_label.setText(fab1Title);
          fab1_label.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open));
          isFab1TitleOpen = true;
        }
      }
    }

    delay = showFab2(delay);
    delay = showFab3(delay);
    showFab4(delay);

    isFabOpen = true;
  }


  /**
   * Adds 35 ms to the running delay and schedules the second sub-button. Like the others, it takes
   * effect only when the count is at least two, and it returns the delay for the next step.
   */
  private int showFab2(int delay){
    if(subFabItemsCount >= 2){
      final int runnable_delay = 35;
      delay += runnable_delay;
      AppUtils.delay(runnable_delay, new AppUtils.DelayCallback(){
        @Override
        public void afterDelay(){
          final FloatingActionButton fab2       = getFAB2();
          final TextView             fab2_label = getFAB2_label();
          if(fab2 != null){
            try{
              fab2.setImageDrawable(ContextCompat.getDrawable(getActivity(), fab2Drawable >= 0 ? fab2Drawable : R.drawable.ic_add));
            }
            catch(OutOfMemoryError outOfMemoryError){
              outOfMemoryError.printStackTrace();
            }
            fab2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open));
            fab2.setOnClickListener(new View.OnClickListener(){
              @Override
              public void onClick(View view){
                closeFAB(true);
                onClickFAB2();
              }
            });
          }
          if(fab2_label != null) {
            if(fab2Title != null && !fab2Title.isEmpty()){
              fab2_label.setText(fab2Title);
              fab2_label.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open));
              isFab2TitleOpen = true;
            }
          }
        }
      });
    }
    return delay;
  }


  /**
   * Schedules the third sub-button at the accumulated delay, 70 ms when it follows fab2, and
   * returns the new total.
   */
  private int showFab3(int delay){
    if(subFabItemsCount >= 3){
      final int runnable_delay = 35;
      delay += runnable_delay;
      AppUtils.delay(delay, new AppUtils.DelayCallback(){
        @Override
        public void afterDelay(){
          final FloatingActionButton fab3       = getFAB3();
          final TextView             fab3_label = getFAB3_label();
          if(fab3 != null){
            try{
              fab3.setImageDrawable(ContextCompat.getDrawable(getActivity(), fab3Drawable >= 0 ? fab3Drawable : R.drawable.ic_add));
            }
            catch(OutOfMemoryError outOfMemoryError){
              outOfMemoryError.printStackTrace();
            }
            fab3.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open));
            fab3.setOnClickListener(new View.OnClickListener(){
              @Override
              public void onClick(View view){
                closeFAB(true);
                onClickFAB3();
              }
            });
          }
          if(fab3_label != null) {
            if(fab3Title != null && !fab3Title.isEmpty()) {
              fab3_label.setText(fab3Title);
              fab3_label.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open));
              isFab3TitleOpen = true;
            }
          }
        }
      });
    }
    return delay;
  }


  /**
   * Schedules the fourth sub-button at the accumulated delay, 105 ms after the first, and returns
   * the total.
   */
  private int showFab4(int delay){
    if(subFabItemsCount >= 4){
      final int runnable_delay = 35;
      delay += runnable_delay;
      AppUtils.delay(delay, new AppUtils.DelayCallback(){
        @Override
        public void afterDelay(){
          final FloatingActionButton fab4       = getFAB4();
          final TextView             fab4_label = getFAB4_label();
          if(fab4 != null){
            try{
              fab4.setImageDrawable(ContextCompat.getDrawable(getActivity(), fab4Drawable >= 0 ? fab4Drawable : R.drawable.ic_add));
            }
            catch(OutOfMemoryError outOfMemoryError){
              outOfMemoryError.printStackTrace();
            }
            fab4.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open));
            fab4.setOnClickListener(new View.OnClickListener(){
              @Override
              public void onClick(View view){
                closeFAB(true);
                onClickFAB4();
              }
            });
          }
          if(fab4_label != null) {
            if(fab4Title != null && !fab4Title.isEmpty()) {
              fab4_label.setText(fab4Title);
              fab4_label.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open));
              isFab4TitleOpen = true;
            }
          }
        }
      });
    }
    return delay;
  }


  /**
   * Reverses openFAB, starting from the highest sub-button: fab4 closes at once, then each lower
   * one follows, 35 ms apart when delay is true and all at 0 ms when false. For example, with two
   * items and delay true, fab2 is scheduled at 35 ms and fab1 at 70. Each sub-button is made
   * unclickable, and each label is animated out only if its open flag is set.
   */
  private void closeFAB(final boolean delay){
    FloatingActionButton mainFab = getFAB();
    final RelativeLayout mainFabBackground = getFAB_background();

    if(mainFab != null)
      mainFab.startAnimation(mAnimFAB_rotateBackward);

    if(mainFabBackground != null){
      // The background listener is cleared as the fade begins so a second tap cannot close the
      // menu again; the view is hidden only once the fade finishes.
      mainFabBackground.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter(){
        @Override
        public void onAnimationStart(Animator animation) {
          super.onAnimationStart(animation);
          mainFabBackground.setOnClickListener(null);
        }
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          mainFabBackground.setVisibility(View.GONE);
        }
      });
    }

    int runnable_delay = 0;
    if(delay)
      runnable_delay = 35;

    // close sub FABs in reverse order
    int delay_index = 0;
    if(subFabItemsCount >= 4){
      final FloatingActionButton fab4 = getFAB4();
      final TextView             fab4_label = getFAB4_label();
      if(fab4 != null){
        fab4.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close));
        fab4.setClickable(false);
      }
      if(fab4_label != null &&  isFab4TitleOpen)
        fab4_label.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close));
      isFab4TitleOpen = false;
    }
    if(subFabItemsCount >= 3){
      delay_index += runnable_delay;
      AppUtils.delay(delay_index, new AppUtils.DelayCallback() {
        @Override
        public void afterDelay() {
          final FloatingActionButton fab3 = getFAB3();
          final TextView             fab3_label = getFAB3_label();
          if(fab3 != null){
            fab3.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close));
            fab3.setClickable(false);
          }
          if(fab3_label != null &&  isFab3TitleOpen)
            fab3_label.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close));
          isFab3TitleOpen = false;
        }
      });
    }
    if(subFabItemsCount >= 2){
      delay_index += runnable_delay;
      AppUtils.delay(delay_index, new AppUtils.DelayCallback() {
        @Override
        public void afterDelay() {
          final FloatingActionButton fab2 = getFAB2();
          final TextView             fab2_label = getFAB2_label();
          if(fab2 != null){
            fab2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close));
            fab2.setClickable(false);
          }
          if(fab2_label != null &&  isFab2TitleOpen)
            fab2_label.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close));
          isFab2TitleOpen = false;
        }
      });
    }
    if(subFabItemsCount >= 1){
      delay_index += runnable_delay;
      AppUtils.delay(delay_index, new AppUtils.DelayCallback() {
        @Override
        public void afterDelay() {
          final FloatingActionButton fab1 = getFAB1();
          final TextView             fab1_label = getFAB1_label();
          if(fab1 != null){
            fab1.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close));
            fab1.setClickable(false);
          }
          if(fab1_label != null &&  isFab1TitleOpen)
            fab1_label.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close));
          isFab1TitleOpen = false;
        }
      });
    }
    // Cleared immediately, so a tap during the staggered close opens the menu again.
    isFabOpen = false;
  }






  public void setToolbar(final int visibility, final String title){
    setToolbarTitle(title);
    setToolbarVisibility(visibility);
  }

  /**
   * Posts the change through runOnUiThread, so it can be called from any thread; it is skipped
   * while detached.
   */
  public void setToolbarVisibility(final int visibility){
    if(getActivity() == null)
      return;

    getActivity().runOnUiThread(new Runnable(){
      public void run(){
        Toolbar  toolbar  = getToolbar();
        if(toolbar != null)
          toolbar.setVisibility(visibility);
      }
    });
  }

  /**
   * A null title is ignored. Any applied title hides the custom identity view, so title text and
   * identity block are never shown together through these setters.
   */
  public void setToolbarTitle(final CharSequence title){
    if(getActivity() == null)
      return;

    getActivity().runOnUiThread(new Runnable(){
      public void run(){
        Toolbar  toolbar  = getToolbar();
        if(toolbar != null && title != null) {
          toolbar.setTitle(title);
          if(getToolbarCustomIdentity_View() != null)
            getToolbarCustomIdentity_View().setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * Replaces the title with the identity block: it clears the title text directly, shows the
   * identity container and fills its image, badge, title and description. The container must be a
   * ConstraintLayout, and each of its child views must be present in the activity layout.
   */
  public void setToolbarCustomIdentity(final String image_url, final int image_placeholder, final int image_badge, final CharSequence identityTitle, final CharSequence identityDescription){
    if(getActivity() == null)
      return;

    getActivity().runOnUiThread(new Runnable(){
      public void run(){
        Toolbar toolbar = getToolbar();
        if(toolbar == null)
          return;

        toolbar.setTitle("");

        ConstraintLayout parent = (ConstraintLayout) getToolbarCustomIdentity_View();
        parent.setVisibility(View.VISIBLE);

        // identity image
        ImageView user_photo = getActivity().findViewById(R.id.toolbar_identity_image);
        MediaUtils.loadMediaCircle(getContext(), user_photo, MediaUtils.getMediaSizeSmallSquare(), image_url, image_placeholder);

        // identity badge
        ImageView user_badge = getActivity().findViewById(R.id.toolbar_identity_badge);
        // The badge passes a null media source with image_badge as the placeholder argument.
        MediaUtils.loadMediaCircle(getContext(), user_badge, MediaUtils.getMediaSizeSmallSquare(), null, image_badge);

        // identity title
        TextView user_title = getActivity().findViewById(R.id.toolbar_identity_title);
        user_title.setText(identityTitle);

        // identity description, hidden when empty
        TextView user_description = getActivity().findViewById(R.id.toolbar_identity_description);
        user_description.setText(identityDescription);
        if(identityDescription == null || identityDescription.length() == 0)
          user_description.setVisibility(View.GONE);
        else
          user_description.setVisibility(View.VISIBLE);

        }
    });
  }




  //================================================================================
  // Progress bar handling
  //================================================================================
  private View mProgressView, mFormView;
  /**
   * Must be called before showProgress; until both views are set, showProgress does nothing.
   */
  public void initializeProgressComponents(View progressView, View formView){
    mProgressView = progressView;
    mFormView     = formView;
  }

  //  show or hide the progress view in place of the form view
  public void showProgress(final boolean show){
    if(mFormView == null || mProgressView == null)
      return;

    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
      int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

      mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
      mFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter(){
        @Override
        public void onAnimationEnd(Animator animation){
          mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
      });

      mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
      mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter(){
        @Override
        public void onAnimationEnd(Animator animation){
          mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
      });
    }
    else{
      mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
      mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
  }
}
