/*
 * Inflates the add-food dialog layout, or takes an existing one, and keeps direct references to
 * its course and name widgets, so callers reach the spinner and the text field through final
 * fields instead of repeated lookups. Both inflate overloads build the view tree and pass it to
 * bind. bind resolves six ids in a fixed order and either builds the instance or throws, naming
 * the first id it could not find.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class DialogAddFoodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout courseLayout;

  @NonNull
  public final Spinner courseSpinner;

  @NonNull
  public final TextView courseTitle;

  @NonNull
  public final RelativeLayout nameLayout;

  @NonNull
  public final EditText nameText;

  @NonNull
  public final TextView nameTitle;

  /**
   * Private, so every instance comes from bind, after each lookup has returned non-null.
   */
  private DialogAddFoodBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout courseLayout, @NonNull Spinner courseSpinner,
      @NonNull TextView courseTitle, @NonNull RelativeLayout nameLayout,
      @NonNull EditText nameText, @NonNull TextView nameTitle) {
    this.rootView = rootView;
    this.courseLayout = courseLayout;
    this.courseSpinner = courseSpinner;
    this.courseTitle = courseTitle;
    this.nameLayout = nameLayout;
    this.nameText = nameText;
    this.nameTitle = nameTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddFoodBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false still lets the inflater build layout params from the
    // parent; the actual attach happens below. When attachToParent is true, parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_add_food, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddFoodBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each step sets id before it searches, so after a break id names the missing view. For
    // example, if course_layout is found but course_spinner is not, the message names
    // course_spinner and the remaining four ids are never searched.
    missingId: {
      id = R.id.course_layout;
      RelativeLayout courseLayout = rootView.findViewById(id);
      if (courseLayout == null) {
        break missingId;
      }

      id = R.id.course_spinner;
      Spinner courseSpinner = rootView.findViewById(id);
      if (courseSpinner == null) {
        break missingId;
      }

      id = R.id.course_title;
      TextView courseTitle = rootView.findViewById(id);
      if (courseTitle == null) {
        break missingId;
      }

      id = R.id.name_layout;
      RelativeLayout nameLayout = rootView.findViewById(id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.name_text;
      EditText nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.name_title;
      TextView nameTitle = rootView.findViewById(id);
      if (nameTitle == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout; any other root type
      // raises ClassCastException here.
      return new DialogAddFoodBinding((LinearLayout) rootView, courseLayout, courseSpinner,
          courseTitle, nameLayout, nameText, nameTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
