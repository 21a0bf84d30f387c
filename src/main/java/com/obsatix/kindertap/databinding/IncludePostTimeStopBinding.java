/*
 * Binds a pair of start and stop buttons under a RelativeLayout root. Both inflate overloads end
 * in bind, which requires time_start_button and then time_stop_button and reports the first one it
 * cannot find.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class IncludePostTimeStopBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button timeStartButton;

  @NonNull
  public final Button timeStopButton;

  private IncludePostTimeStopBinding(@NonNull RelativeLayout rootView,
      @NonNull Button timeStartButton, @NonNull Button timeStopButton) {
    this.rootView = rootView;
    this.timeStartButton = timeStartButton;
    this.timeStopButton = timeStopButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludePostTimeStopBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the caller attaches getRoot() where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludePostTimeStopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return this layout's root, which bind needs; the parent is
    // used only for layout params, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.include_post_time_stop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludePostTimeStopBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    // If time_start_button is missing the block breaks before time_stop_button is looked up, so
    // only the first missing id is reported.
    missingId: {
      id = R.id.time_start_button;
      Button timeStartButton = rootView.findViewById(id);
      if (timeStartButton == null) {
        break missingId;
      }

      id = R.id.time_stop_button;
      Button timeStopButton = rootView.findViewById(id);
      if (timeStopButton == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout; a different root type throws ClassCastException.
      return new IncludePostTimeStopBinding((RelativeLayout) rootView, timeStartButton,
          timeStopButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
