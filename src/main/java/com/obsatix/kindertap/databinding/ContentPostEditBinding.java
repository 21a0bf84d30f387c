/*
 * Inflates or wraps the content_post_edit layout and returns one immutable object that holds typed
 * references to the layout's root and to its named child views. Either inflate overload creates
 * the view tree and passes its root to bind. bind looks up each required child by resource ID in a
 * fixed order. If all are found, it hands them to the private constructor; otherwise it throws a
 * NullPointerException naming the first ID it failed to find. The root is reachable two ways,
 * through getRoot and through contentPostActivityEdit, and both return the same object.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Every field is final and set only by the private constructor, so the only way to get an instance
 * is through bind or inflate. Those methods return an instance only after each reference has
 * passed a null check.
 */
public final class ContentPostEditBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, cast to RelativeLayout. getRoot returns it, and
   * contentPostActivityEdit stores the same object a second time.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView activityDescription;

  @NonNull
  public final TextView activityTitle;

  /**
   * This is the root itself, not a child found by ID. bind assigns it from the cast rootView
   * instead of calling findViewById.
   */
  @NonNull
  public final RelativeLayout contentPostActivityEdit;

  @NonNull
  public final RelativeLayout courseLayout;

  @NonNull
  public final Spinner courseSpinner;

  @NonNull
  public final TextView courseTitle;

  @NonNull
  public final LinearLayout elementLayout;

  @NonNull
  public final TextView kidsListDescription;

  @NonNull
  public final RelativeLayout kidsListLayout;

  @NonNull
  public final TextView kidsListTitle;

  @NonNull
  public final CheckBox onTopCheckBox;

  @NonNull
  public final TextView onTopDescription;

  @NonNull
  public final RelativeLayout onTopLayout;

  @NonNull
  public final RelativeLayout placeLayout;

  @NonNull
  public final Spinner placeSpinner;

  @NonNull
  public final TextView placeTitle;

  @NonNull
  public final TextInputEditText textEdit;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final Button timeStartButton;

  @NonNull
  public final RelativeLayout timeStartLayout;

  @NonNull
  public final TextView timeStartTitle;

  @NonNull
  public final Button timeStopButton;

  @NonNull
  public final CheckBox timeStopCheckBox;

  @NonNull
  public final RelativeLayout timeStopCheckLayout;

  @NonNull
  public final RelativeLayout timeStopLayout;

  @NonNull
  public final TextView timeStopTitle;

  @NonNull
  public final RelativeLayout titleLayout;

  private ContentPostEditBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView activityDescription, @NonNull TextView activityTitle,
      @NonNull RelativeLayout contentPostActivityEdit, @NonNull RelativeLayout courseLayout,
      @NonNull Spinner courseSpinner, @NonNull TextView courseTitle,
      @NonNull LinearLayout elementLayout, @NonNull TextView kidsListDescription,
      @NonNull RelativeLayout kidsListLayout, @NonNull TextView kidsListTitle,
      @NonNull CheckBox onTopCheckBox, @NonNull TextView onTopDescription,
      @NonNull RelativeLayout onTopLayout, @NonNull RelativeLayout placeLayout,
      @NonNull Spinner placeSpinner, @NonNull TextView placeTitle,
      @NonNull TextInputEditText textEdit, @NonNull TextView textTitle,
      @NonNull Button timeStartButton, @NonNull RelativeLayout timeStartLayout,
      @NonNull TextView timeStartTitle, @NonNull Button timeStopButton,
      @NonNull CheckBox timeStopCheckBox, @NonNull RelativeLayout timeStopCheckLayout,
      @NonNull RelativeLayout timeStopLayout, @NonNull TextView timeStopTitle,
      @NonNull RelativeLayout titleLayout) {
    this.rootView = rootView;
    this.activityDescription = activityDescription;
    this.activityTitle = activityTitle;
    this.contentPostActivityEdit = contentPostActivityEdit;
    this.courseLayout = courseLayout;
    this.courseSpinner = courseSpinner;
    this.courseTitle = courseTitle;
    this.elementLayout = elementLayout;
    this.kidsListDescription = kidsListDescription;
    this.kidsListLayout = kidsListLayout;
    this.kidsListTitle = kidsListTitle;
    this.onTopCheckBox = onTopCheckBox;
    this.onTopDescription = onTopDescription;
    this.onTopLayout = onTopLayout;
    this.placeLayout = placeLayout;
    this.placeSpinner = placeSpinner;
    this.placeTitle = placeTitle;
    this.textEdit = textEdit;
    this.textTitle = textTitle;
    this.timeStartButton = timeStartButton;
    this.timeStartLayout = timeStartLayout;
    this.timeStartTitle = timeStartTitle;
    this.timeStopButton = timeStopButton;
    this.timeStopCheckBox = timeStopCheckBox;
    this.timeStopCheckLayout = timeStopCheckLayout;
    this.timeStopLayout = timeStopLayout;
    this.timeStopTitle = timeStopTitle;
    this.titleLayout = titleLayout;
  }

  /**
   * Returns the outermost RelativeLayout of the layout, the view a caller adds to a hierarchy or
   * shows on screen.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent, so no container supplies LayoutParams for the root. A caller that
   * adds the root somewhere has to supply params itself.
   */
  @NonNull
  public static ContentPostEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, because parent.addView is called on
   * it directly. With false, parent may be null.
   */
  @NonNull
  public static ContentPostEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build LayoutParams suited to
    // parent's type without attaching the view. The call then returns the inflated root rather
    // than the parent, and bind needs the root.
    View root = inflater.inflate(R.layout.content_post_edit, parent, false);
    // Attaching here, after inflation, adds the root as the last child of parent, using the
    // LayoutParams built above.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding immediately means a layout missing a required ID makes inflate throw instead of
    // returning a partial object.
    return bind(root);
  }

  /**
   * Accepts any already-built view, not only one from inflate. rootView must be a RelativeLayout,
   * or the casts throw ClassCastException. Each lookup searches rootView and its descendants.
   */
  @NonNull
  public static ContentPostEditBinding bind(@NonNull View rootView) {
    // Holds the ID of the most recent lookup. When a lookup fails, the block is left with id still
    // set to that view's ID, and the error path below reports it.
    int id;
    // The labeled block gives every failed lookup a single exit: break missingId skips the return
    // and falls through to the error path. As a result, only the first missing view in this order
    // is reported, and views after it are never searched. For example, if text_edit is absent, the
    // fifteen lookups before it succeed, id becomes R.id.text_edit, the null check breaks out, and
    // the exception names text_edit.
    missingId: {
      id = R.id.activity_description;
      // findViewById returns null when no view under rootView has this ID. The cast lets null
      // through, but throws ClassCastException if a view of another type carries the ID.
      TextView activityDescription = (TextView) rootView.findViewById(id);
      if (activityDescription == null) {
        break missingId;
      }

      id = R.id.activity_title;
      TextView activityTitle = (TextView) rootView.findViewById(id);
      if (activityTitle == null) {
        break missingId;
      }

      // There is no lookup and no null check here because this is the root view itself. id is not
      // updated, so a failure is never blamed on this field.
      RelativeLayout contentPostActivityEdit = (RelativeLayout) rootView;

      id = R.id.course_layout;
      RelativeLayout courseLayout = (RelativeLayout) rootView.findViewById(id);
      if (courseLayout == null) {
        break missingId;
      }

      id = R.id.course_spinner;
      Spinner courseSpinner = (Spinner) rootView.findViewById(id);
      if (courseSpinner == null) {
        break missingId;
      }

      id = R.id.course_title;
      TextView courseTitle = (TextView) rootView.findViewById(id);
      if (courseTitle == null) {
        break missingId;
      }

      id = R.id.element_layout;
      LinearLayout elementLayout = (LinearLayout) rootView.findViewById(id);
      if (elementLayout == null) {
        break missingId;
      }

      id = R.id.kids_list_description;
      TextView kidsListDescription = (TextView) rootView.findViewById(id);
      if (kidsListDescription == null) {
        break missingId;
      }

      id = R.id.kids_list_layout;
      RelativeLayout kidsListLayout = (RelativeLayout) rootView.findViewById(id);
      if (kidsListLayout == null) {
        break missingId;
      }

      id = R.id.kids_list_title;
      TextView kidsListTitle = (TextView) rootView.findViewById(id);
      if (kidsListTitle == null) {
        break missingId;
      }

      id = R.id.on_top_check_box;
      CheckBox onTopCheckBox = (CheckBox) rootView.findViewById(id);
      if (onTopCheckBox == null) {
        break missingId;
      }

      id = R.id.on_top_description;
      TextView onTopDescription = (TextView) rootView.findViewById(id);
      if (onTopDescription == null) {
        break missingId;
      }

      id = R.id.on_top_layout;
      RelativeLayout onTopLayout = (RelativeLayout) rootView.findViewById(id);
      if (onTopLayout == null) {
        break missingId;
      }

      id = R.id.place_layout;
      RelativeLayout placeLayout = (RelativeLayout) rootView.findViewById(id);
      if (placeLayout == null) {
        break missingId;
      }

      id = R.id.place_spinner;
      Spinner placeSpinner = (Spinner) rootView.findViewById(id);
      if (placeSpinner == null) {
        break missingId;
      }

      id = R.id.place_title;
      TextView placeTitle = (TextView) rootView.findViewById(id);
      if (placeTitle == null) {
        break missingId;
      }

      id = R.id.text_edit;
      // The cast requires the Material Components TextInputEditText type. A plain EditText with
      // this ID would throw ClassCastException.
      TextInputEditText textEdit = (TextInputEditText) rootView.findViewById(id);
      if (textEdit == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = (TextView) rootView.findViewById(id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.time_start_button;
      Button timeStartButton = (Button) rootView.findViewById(id);
      if (timeStartButton == null) {
        break missingId;
      }

      id = R.id.time_start_layout;
      RelativeLayout timeStartLayout = (RelativeLayout) rootView.findViewById(id);
      if (timeStartLayout == null) {
        break missingId;
      }

      id = R.id.time_start_title;
      TextView timeStartTitle = (TextView) rootView.findViewById(id);
      if (timeStartTitle == null) {
        break missingId;
      }

      id = R.id.time_stop_button;
      Button timeStopButton = (Button) rootView.findViewById(id);
      if (timeStopButton == null) {
        break missingId;
      }

      id = R.id.time_stop_check_box;
      CheckBox timeStopCheckBox = (CheckBox) rootView.findViewById(id);
      if (timeStopCheckBox == null) {
        break missingId;
      }

      id = R.id.time_stop_check_layout;
      RelativeLayout timeStopCheckLayout = (RelativeLayout) rootView.findViewById(id);
      if (timeStopCheckLayout == null) {
        break missingId;
      }

      id = R.id.time_stop_layout;
      RelativeLayout timeStopLayout = (RelativeLayout) rootView.findViewById(id);
      if (timeStopLayout == null) {
        break missingId;
      }

      id = R.id.time_stop_title;
      TextView timeStopTitle = (TextView) rootView.findViewById(id);
      if (timeStopTitle == null) {
        break missingId;
      }

      id = R.id.title_layout;
      RelativeLayout titleLayout = (RelativeLayout) rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null. rootView is cast again for the
      // rootView field, so it and contentPostActivityEdit point to the same object.
      return new ContentPostEditBinding((RelativeLayout) rootView, activityDescription,
          activityTitle, contentPostActivityEdit, courseLayout, courseSpinner, courseTitle,
          elementLayout, kidsListDescription, kidsListLayout, kidsListTitle, onTopCheckBox,
          onTopDescription, onTopLayout, placeLayout, placeSpinner, placeTitle, textEdit, textTitle,
          timeStartButton, timeStartLayout, timeStartTitle, timeStopButton, timeStopCheckBox,
          timeStopCheckLayout, timeStopLayout, timeStopTitle, titleLayout);
    }
    // getResourceName gives the package-qualified name, e.g. com.obsatix.kindertap:id/text_edit, so
    // the message shows the ID's name rather than its integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException is thrown on purpose rather than by a dereference, so its message
    // carries the resource name of the view that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
