/*
 * Binds one inflated attendance row layout and keeps its nine named child views as final fields,
 * so callers can use them without repeated lookups. Both inflate overloads inflate the layout and
 * then pass its root to bind, and callers that already have a row view can call bind directly.
 * bind looks up every required child in turn and builds the instance through the private
 * constructor. If any child cannot be found, it throws a NullPointerException that names that
 * view's resource, so a binding that exists holds a reference for every field.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * Holds references captured once at bind time; the fields are final, so views swapped into the
 * hierarchy later are not picked up.
 */
public final class FragmentAttendancesTabRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout detailsInline;

  @NonNull
  public final RelativeLayout firstLine;

  @NonNull
  public final Button inTimeButton;

  @NonNull
  public final ImageButton justificationImageButton;

  @NonNull
  public final ImageButton menuMore;

  @NonNull
  public final Button outTimeButton;

  @NonNull
  public final RelativeLayout secondLine;

  @NonNull
  public final Button secondaryInTimeButton;

  @NonNull
  public final Button secondaryOutTimeButton;

  private FragmentAttendancesTabRowBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout detailsInline, @NonNull RelativeLayout firstLine,
      @NonNull Button inTimeButton, @NonNull ImageButton justificationImageButton,
      @NonNull ImageButton menuMore, @NonNull Button outTimeButton,
      @NonNull RelativeLayout secondLine, @NonNull Button secondaryInTimeButton,
      @NonNull Button secondaryOutTimeButton) {
    this.rootView = rootView;
    this.detailsInline = detailsInline;
    this.firstLine = firstLine;
    this.inTimeButton = inTimeButton;
    this.justificationImageButton = justificationImageButton;
    this.menuMore = menuMore;
    this.outTimeButton = outTimeButton;
    this.secondLine = secondLine;
    this.secondaryInTimeButton = secondaryInTimeButton;
    this.secondaryOutTimeButton = secondaryOutTimeButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAttendancesTabRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout parameters from a container and stays detached,
    // leaving the caller to add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAttendancesTabRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters are built for it; attaching always
    // happens through the explicit addView below, so a null parent works only when attachToParent
    // is false, otherwise addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_attendances_tab_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAttendancesTabRowBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its resource ID in id before searching, so a break leaves id holding the
    // first view that was not found and the code after the block can report it.
    missingId: {
      id = R.id.details_inline;
      LinearLayout detailsInline = rootView.findViewById(id);
      if (detailsInline == null) {
        break missingId;
      }

      id = R.id.first_line;
      RelativeLayout firstLine = rootView.findViewById(id);
      if (firstLine == null) {
        break missingId;
      }

      id = R.id.in_time_button;
      Button inTimeButton = rootView.findViewById(id);
      if (inTimeButton == null) {
        break missingId;
      }

      id = R.id.justification_image_button;
      ImageButton justificationImageButton = rootView.findViewById(id);
      if (justificationImageButton == null) {
        break missingId;
      }

      id = R.id.menu_more;
      ImageButton menuMore = rootView.findViewById(id);
      if (menuMore == null) {
        break missingId;
      }

      id = R.id.out_time_button;
      Button outTimeButton = rootView.findViewById(id);
      if (outTimeButton == null) {
        break missingId;
      }

      id = R.id.second_line;
      RelativeLayout secondLine = rootView.findViewById(id);
      if (secondLine == null) {
        break missingId;
      }

      id = R.id.secondary_in_time_button;
      Button secondaryInTimeButton = rootView.findViewById(id);
      if (secondaryInTimeButton == null) {
        break missingId;
      }

      id = R.id.secondary_out_time_button;
      Button secondaryOutTimeButton = rootView.findViewById(id);
      if (secondaryOutTimeButton == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast requires the layout's root element to
      // be a RelativeLayout and throws ClassCastException for any other root type.
      return new FragmentAttendancesTabRowBinding((RelativeLayout) rootView, detailsInline,
          firstLine, inTimeButton, justificationImageButton, menuMore, outTimeButton, secondLine,
          secondaryInTimeButton, secondaryOutTimeButton);
    }
    // Example: if second_line is absent, every earlier check passes, id holds R.id.second_line,
    // and the message is the prefix followed by a name of the form package:id/second_line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
