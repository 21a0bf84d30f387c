/*
 * Holds typed references to the eleven child views of the parent_activity_calendar_event_book_row
 * layout, whose root is a ConstraintLayout. Both inflate overloads produce the view tree from the
 * layout resource and delegate to bind. bind looks each child up by id in the order the fields are
 * declared and builds the holder only when all eleven are found. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentActivityCalendarEventBookRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton addBook;

  @NonNull
  public final ImageView bookedImage;

  @NonNull
  public final TextView bookedInfo;

  @NonNull
  public final ConstraintLayout bookedLayout;

  /**
   * A Barrier is a constraint helper rather than a visible widget, yet it is looked up and
   * required here just like the other children.
   */
  @NonNull
  public final Barrier buttons;

  @NonNull
  public final TextView kid;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final ImageView notBookedImage;

  @NonNull
  public final TextView notBookedInfo;

  @NonNull
  public final ConstraintLayout notBookedLayout;

  @NonNull
  public final AppCompatButton removeBook;

  /**
   * Called only from bind once all eleven lookups have returned non-null views, so every field is
   * set exactly once and never null.
   */
  private ParentActivityCalendarEventBookRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton addBook, @NonNull ImageView bookedImage,
      @NonNull TextView bookedInfo, @NonNull ConstraintLayout bookedLayout,
      @NonNull Barrier buttons, @NonNull TextView kid, @NonNull ProgressBar loading,
      @NonNull ImageView notBookedImage, @NonNull TextView notBookedInfo,
      @NonNull ConstraintLayout notBookedLayout, @NonNull AppCompatButton removeBook) {
    this.rootView = rootView;
    this.addBook = addBook;
    this.bookedImage = bookedImage;
    this.bookedInfo = bookedInfo;
    this.bookedLayout = bookedLayout;
    this.buttons = buttons;
    this.kid = kid;
    this.loading = loading;
    this.notBookedImage = notBookedImage;
    this.notBookedInfo = notBookedInfo;
    this.notBookedLayout = notBookedLayout;
    this.removeBook = removeBook;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentActivityCalendarEventBookRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so layout
    // attributes on the row's root element are not applied; use the three-argument overload with a
    // parent when they matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentActivityCalendarEventBookRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachToRoot stays false; the conditional addView
    // below does the attaching, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.parent_activity_calendar_event_book_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentActivityCalendarEventBookRowBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    // Lookups stop at the first null. For example, if add_book exists but booked_image does not,
    // id is left at R.id.booked_image, the exception names it, and booked_info through remove_book
    // are never looked up.
    missingId: {
      id = R.id.add_book;
      AppCompatButton addBook = rootView.findViewById(id);
      if (addBook == null) {
        break missingId;
      }

      id = R.id.booked_image;
      ImageView bookedImage = rootView.findViewById(id);
      if (bookedImage == null) {
        break missingId;
      }

      id = R.id.booked_info;
      TextView bookedInfo = rootView.findViewById(id);
      if (bookedInfo == null) {
        break missingId;
      }

      id = R.id.booked_layout;
      ConstraintLayout bookedLayout = rootView.findViewById(id);
      if (bookedLayout == null) {
        break missingId;
      }

      id = R.id.buttons;
      Barrier buttons = rootView.findViewById(id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.kid;
      TextView kid = rootView.findViewById(id);
      if (kid == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.not_booked_image;
      ImageView notBookedImage = rootView.findViewById(id);
      if (notBookedImage == null) {
        break missingId;
      }

      id = R.id.not_booked_info;
      TextView notBookedInfo = rootView.findViewById(id);
      if (notBookedInfo == null) {
        break missingId;
      }

      id = R.id.not_booked_layout;
      ConstraintLayout notBookedLayout = rootView.findViewById(id);
      if (notBookedLayout == null) {
        break missingId;
      }

      id = R.id.remove_book;
      AppCompatButton removeBook = rootView.findViewById(id);
      if (removeBook == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast, matching the type getRoot returns; any
      // other root type throws a ClassCastException here.
      return new ParentActivityCalendarEventBookRowBinding((ConstraintLayout) rootView, addBook,
          bookedImage, bookedInfo, bookedLayout, buttons, kid, loading, notBookedImage,
          notBookedInfo, notBookedLayout, removeBook);
    }
    // Only reachable by a break, so id is always the id of the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
