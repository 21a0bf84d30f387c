/*
 * Wraps the content_post_food_insert_row layout, whose root is a LinearLayout holding category and
 * course labels, a course Spinner and a text input. Both inflate overloads inflate the layout and
 * end in bind. bind finds each child by ID in a fixed order and either constructs the binding or
 * throws a NullPointerException naming the first ID it failed to find. Unlike the other two
 * bindings, no public field refers to the root, so getRoot is the only way to reach it.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Fields are final and are set only by the private constructor, after bind has confirmed each one
 * is non-null.
 */
public final class ContentPostFoodInsertRowBinding implements ViewBinding {
  /**
   * The root view passed to bind, cast to LinearLayout, and the value getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryDescription;

  @NonNull
  public final TextView categoryTitle;

  @NonNull
  public final RelativeLayout courseLayout;

  @NonNull
  public final Spinner courseSpinner;

  @NonNull
  public final TextView courseTitle;

  /**
   * Several IDs here, such as course_layout, text_edit and title_layout, also appear in the edit
   * layout. Each bind searches only under its own rootView, so the shared IDs do not collide.
   */
  @NonNull
  public final LinearLayout elementLayout;

  @NonNull
  public final TextInputEditText textEdit;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final RelativeLayout titleLayout;

  private ContentPostFoodInsertRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView categoryDescription, @NonNull TextView categoryTitle,
      @NonNull RelativeLayout courseLayout, @NonNull Spinner courseSpinner,
      @NonNull TextView courseTitle, @NonNull LinearLayout elementLayout,
      @NonNull TextInputEditText textEdit, @NonNull TextView textTitle,
      @NonNull RelativeLayout titleLayout) {
    this.rootView = rootView;
    this.categoryDescription = categoryDescription;
    this.categoryTitle = categoryTitle;
    this.courseLayout = courseLayout;
    this.courseSpinner = courseSpinner;
    this.courseTitle = courseTitle;
    this.elementLayout = elementLayout;
    this.textEdit = textEdit;
    this.textTitle = textTitle;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes get no container to build LayoutParams from, and
   * the view is left unattached.
   */
  @NonNull
  public static ContentPostFoodInsertRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null if attachToParent is true, because it is dereferenced for addView.
   */
  @NonNull
  public static ContentPostFoodInsertRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but not attaching returns the inflated root and still gives it
    // LayoutParams matching parent's type.
    View root = inflater.inflate(R.layout.content_post_food_insert_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding right after inflation makes a missing required view throw at this point, instead of
    // surfacing later as a null field.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, or the final cast throws ClassCastException. Lookups cover
   * rootView and all its descendants.
   */
  @NonNull
  public static ContentPostFoodInsertRowBinding bind(@NonNull View rootView) {
    int id;
    // A null result at any step breaks out of this block, and id holds the ID that failed. For
    // example, if course_spinner is missing, the first three lookups succeed, id is set to
    // R.id.course_spinner, and the exception names course_spinner. No later IDs are searched.
    missingId: {
      id = R.id.category_description;
      TextView categoryDescription = (TextView) rootView.findViewById(id);
      if (categoryDescription == null) {
        break missingId;
      }

      id = R.id.category_title;
      TextView categoryTitle = (TextView) rootView.findViewById(id);
      if (categoryTitle == null) {
        break missingId;
      }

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

      id = R.id.text_edit;
      // The view with this ID must be a Material TextInputEditText, or the cast throws
      // ClassCastException.
      TextInputEditText textEdit = (TextInputEditText) rootView.findViewById(id);
      if (textEdit == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = (TextView) rootView.findViewById(id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.title_layout;
      RelativeLayout titleLayout = (RelativeLayout) rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views, which satisfies the constructor's
      // @NonNull contract.
      return new ContentPostFoodInsertRowBinding((LinearLayout) rootView, categoryDescription,
          categoryTitle, courseLayout, courseSpinner, courseTitle, elementLayout, textEdit,
          textTitle, titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown explicitly with the missing ID's resource name, so a layout that lacks one of these
    // views fails here with a readable message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
