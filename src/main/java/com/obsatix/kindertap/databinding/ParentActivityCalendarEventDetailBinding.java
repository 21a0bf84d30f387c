/*
 * Holds typed references to the image, recycler view and text of the
 * parent_activity_calendar_event_detail layout under a ConstraintLayout root. bind works on any
 * already inflated tree, not only on one from its own inflate overloads. The calendar event holder
 * calls it on each included section, so the same three lookups apply whether this layout stands
 * alone or is nested.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentActivityCalendarEventDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView text;

  private ParentActivityCalendarEventDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView image, @NonNull RecyclerView recyclerView, @NonNull TextView text) {
    this.rootView = rootView;
    this.image = image;
    this.recyclerView = recyclerView;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentActivityCalendarEventDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentActivityCalendarEventDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.parent_activity_calendar_event_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentActivityCalendarEventDetailBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    // Lookups run image, recycler_view, then text. The first null ends the block, so a section
    // missing both recycler_view and text is reported as missing recycler_view. When called from
    // the calendar event holder, this exception propagates out of that holder's bind unchanged.
    missingId: {
      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // The cast requires the sub-layout's root to be a ConstraintLayout; an included view of
      // another type fails here with a ClassCastException.
      return new ParentActivityCalendarEventDetailBinding((ConstraintLayout) rootView, image,
          recyclerView, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
