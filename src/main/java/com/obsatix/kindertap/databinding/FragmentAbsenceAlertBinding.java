/*
 * Binds the absence-alert fragment layout under a LinearLayout root. The layout holds a titled
 * section with a kids RecyclerView, a general message area, a progress area with its bar, and
 * refresh and restart buttons. inflate creates the tree, and bind resolves ten views in a fixed
 * order, throwing with the first missing id. The fields point at live views, so changes made
 * through them show in the displayed tree directly.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentAbsenceAlertBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout absenceAlertLayout;

  @NonNull
  public final TextView absenceAlertTitle;

  @NonNull
  public final TextView generalMsg;

  /**
   * The container around generalMsg; both are exposed, so the whole block and its text can be
   * handled separately.
   */
  @NonNull
  public final LinearLayout generalMsgLayout;

  @NonNull
  public final LinearLayout kidsLayout;

  @NonNull
  public final RecyclerView kidsRecyclerView;

  /**
   * Wraps progressRefresh; both the container and the bar are exposed, so either level can be
   * shown or hidden.
   */
  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final ProgressBar progressRefresh;

  /**
   * refresh is an ImageButton while restart is an AppCompatButton; each field type must match the
   * widget class in the layout, or its assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImageButton refresh;

  @NonNull
  public final AppCompatButton restart;

  private FragmentAbsenceAlertBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout absenceAlertLayout, @NonNull TextView absenceAlertTitle,
      @NonNull TextView generalMsg, @NonNull LinearLayout generalMsgLayout,
      @NonNull LinearLayout kidsLayout, @NonNull RecyclerView kidsRecyclerView,
      @NonNull RelativeLayout progressLayout, @NonNull ProgressBar progressRefresh,
      @NonNull ImageButton refresh, @NonNull AppCompatButton restart) {
    this.rootView = rootView;
    this.absenceAlertLayout = absenceAlertLayout;
    this.absenceAlertTitle = absenceAlertTitle;
    this.generalMsg = generalMsg;
    this.generalMsgLayout = generalMsgLayout;
    this.kidsLayout = kidsLayout;
    this.kidsRecyclerView = kidsRecyclerView;
    this.progressLayout = progressLayout;
    this.progressRefresh = progressRefresh;
    this.refresh = refresh;
    this.restart = restart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAbsenceAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAbsenceAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Creates the view detached and relies on the next step to attach it. parent is still passed
    // for layout params and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_absence_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAbsenceAlertBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in alphabetical order of id, not layout order, so with both restart and
    // absence_alert_title missing the message names absence_alert_title.
    missingId: {
      id = R.id.absence_alert_layout;
      LinearLayout absenceAlertLayout = rootView.findViewById(id);
      if (absenceAlertLayout == null) {
        break missingId;
      }

      id = R.id.absence_alert_title;
      TextView absenceAlertTitle = rootView.findViewById(id);
      if (absenceAlertTitle == null) {
        break missingId;
      }

      id = R.id.general_msg;
      TextView generalMsg = rootView.findViewById(id);
      if (generalMsg == null) {
        break missingId;
      }

      id = R.id.general_msg_layout;
      LinearLayout generalMsgLayout = rootView.findViewById(id);
      if (generalMsgLayout == null) {
        break missingId;
      }

      id = R.id.kids_layout;
      LinearLayout kidsLayout = rootView.findViewById(id);
      if (kidsLayout == null) {
        break missingId;
      }

      id = R.id.kids_recycler_view;
      RecyclerView kidsRecyclerView = rootView.findViewById(id);
      if (kidsRecyclerView == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      RelativeLayout progressLayout = rootView.findViewById(id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progress_refresh;
      ProgressBar progressRefresh = rootView.findViewById(id);
      if (progressRefresh == null) {
        break missingId;
      }

      id = R.id.refresh;
      ImageButton refresh = rootView.findViewById(id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.restart;
      AppCompatButton restart = rootView.findViewById(id);
      if (restart == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; the root cast then requires a LinearLayout top
      // element.
      return new FragmentAbsenceAlertBinding((LinearLayout) rootView, absenceAlertLayout,
          absenceAlertTitle, generalMsg, generalMsgLayout, kidsLayout, kidsRecyclerView,
          progressLayout, progressRefresh, refresh, restart);
    }
    // getResourceName returns the full package:type/entry name, which is placed after the fixed
    // prefix in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
