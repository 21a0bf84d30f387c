/*
 * Wraps the content_post_food_insert layout: a RecyclerView named foodList, a kids-list header,
 * and start and stop time rows, all under a RelativeLayout root. Both inflate overloads create the
 * view tree and end in bind. bind resolves each child by ID in order and either builds the binding
 * or throws a NullPointerException naming the first ID it failed to find. As in the edit binding,
 * the root is stored twice, as rootView and as contentPostActivityEdit.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * All fields are final and non-null once constructed. Instances come only from bind or inflate,
 * because the constructor is private.
 */
public final class ContentPostFoodInsertBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentPostActivityEdit;

  /**
   * Only the list view itself is held here. Filling it with items depends on whatever adapter the
   * caller attaches.
   */
  @NonNull
  public final RecyclerView foodList;

  @NonNull
  public final TextView kidsListDescription;

  @NonNull
  public final RelativeLayout kidsListLayout;

  @NonNull
  public final TextView kidsListTitle;

  @NonNull
  public final Button timeStartButton;

  @NonNull
  public final RelativeLayout timeStartLayout;

  @NonNull
  public final TextView timeStartTitle;

  @NonNull
  public final Button timeStopButton;

  @NonNull
  public final RelativeLayout timeStopLayout;

  @NonNull
  public final TextView timeStopTitle;

  private ContentPostFoodInsertBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentPostActivityEdit, @NonNull RecyclerView foodList,
      @NonNull TextView kidsListDescription, @NonNull RelativeLayout kidsListLayout,
      @NonNull TextView kidsListTitle, @NonNull Button timeStartButton,
      @NonNull RelativeLayout timeStartLayout, @NonNull TextView timeStartTitle,
      @NonNull Button timeStopButton, @NonNull RelativeLayout timeStopLayout,
      @NonNull TextView timeStopTitle) {
    this.rootView = rootView;
    this.contentPostActivityEdit = contentPostActivityEdit;
    this.foodList = foodList;
    this.kidsListDescription = kidsListDescription;
    this.kidsListLayout = kidsListLayout;
    this.kidsListTitle = kidsListTitle;
    this.timeStartButton = timeStartButton;
    this.timeStartLayout = timeStartLayout;
    this.timeStartTitle = timeStartTitle;
    this.timeStopButton = timeStopButton;
    this.timeStopLayout = timeStopLayout;
    this.timeStopTitle = timeStopTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's LayoutParams are not derived from any container.
   */
  @NonNull
  public static ContentPostFoodInsertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because addView is called on it without
   * a check.
   */
  @NonNull
  public static ContentPostFoodInsertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching produces LayoutParams fitted to parent's type. This call
    // returns the inflated root, which bind requires.
    View root = inflater.inflate(R.layout.content_post_food_insert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout, or the casts throw ClassCastException. Lookups search
   * rootView and everything under it.
   */
  @NonNull
  public static ContentPostFoodInsertBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block with id still set to the ID that was not found.
    // The statements after the block turn that ID into the exception message. Lookups stop at the
    // first failure.
    missingId: {
      // The root is taken as is, with no lookup and no null check. It is assigned before the first
      // lookup, so id is only ever set by a lookup that follows.
      RelativeLayout contentPostActivityEdit = (RelativeLayout) rootView;

      id = R.id.food_list;
      // A view with this ID that is not a RecyclerView makes the cast throw ClassCastException. A
      // missing view yields null and ends the block.
      RecyclerView foodList = (RecyclerView) rootView.findViewById(id);
      if (foodList == null) {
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

      // Runs only after all lookups above succeeded. The same root object fills both the rootView
      // and contentPostActivityEdit parameters.
      return new ContentPostFoodInsertBinding((RelativeLayout) rootView, contentPostActivityEdit,
          foodList, kidsListDescription, kidsListLayout, kidsListTitle, timeStartButton,
          timeStartLayout, timeStartTitle, timeStopButton, timeStopLayout, timeStopTitle);
    }
    // getResourceName turns the integer ID into its package-qualified name, so the message
    // identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
