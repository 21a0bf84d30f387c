/*
 * Holds typed references to the views of the parent_activity_calendar_event layout, under a
 * RelativeLayout root. Inflating the layout and receiving an already inflated tree both end in
 * bind. bind resolves the children by id in a fixed order and builds the holder only after all
 * sixteen lookups succeed. Four of those children are included sections: attachments, date,
 * description and interested kids. bind wraps each of them in its own
 * ParentActivityCalendarEventDetailBinding, so callers reach a section's image, recycler view and
 * text through that nested holder rather than through flat fields here.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentActivityCalendarEventBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Nested holder for the included attachments section; its inner views are reached through it,
   * for example attachmentsLayout.recyclerView, and its own getRoot returns the included view
   * itself.
   */
  @NonNull
  public final ParentActivityCalendarEventDetailBinding attachmentsLayout;

  @NonNull
  public final TextView bookAvailability;

  @NonNull
  public final ImageView bookAvailabilityImage;

  @NonNull
  public final TextView bookAvailabilityOpening;

  @NonNull
  public final ConstraintLayout bookLayout;

  @NonNull
  public final RecyclerView bookRecyclerView;

  @NonNull
  public final RelativeLayout bookSeparator;

  @NonNull
  public final TextView bookTitle;

  @NonNull
  public final Barrier bookTitleBarrier;

  @NonNull
  public final NestedScrollView contentLayout;

  @NonNull
  public final ParentActivityCalendarEventDetailBinding dateLayout;

  @NonNull
  public final ParentActivityCalendarEventDetailBinding descriptionLayout;

  @NonNull
  public final ParentActivityCalendarEventDetailBinding interestedKidsLayout;

  @NonNull
  public final ConstraintLayout loadingLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout whiteSpace;

  private ParentActivityCalendarEventBinding(@NonNull RelativeLayout rootView,
      @NonNull ParentActivityCalendarEventDetailBinding attachmentsLayout,
      @NonNull TextView bookAvailability, @NonNull ImageView bookAvailabilityImage,
      @NonNull TextView bookAvailabilityOpening, @NonNull ConstraintLayout bookLayout,
      @NonNull RecyclerView bookRecyclerView, @NonNull RelativeLayout bookSeparator,
      @NonNull TextView bookTitle, @NonNull Barrier bookTitleBarrier,
      @NonNull NestedScrollView contentLayout,
      @NonNull ParentActivityCalendarEventDetailBinding dateLayout,
      @NonNull ParentActivityCalendarEventDetailBinding descriptionLayout,
      @NonNull ParentActivityCalendarEventDetailBinding interestedKidsLayout,
      @NonNull ConstraintLayout loadingLayout, @NonNull TextView title,
      @NonNull RelativeLayout whiteSpace) {
    this.rootView = rootView;
    this.attachmentsLayout = attachmentsLayout;
    this.bookAvailability = bookAvailability;
    this.bookAvailabilityImage = bookAvailabilityImage;
    this.bookAvailabilityOpening = bookAvailabilityOpening;
    this.bookLayout = bookLayout;
    this.bookRecyclerView = bookRecyclerView;
    this.bookSeparator = bookSeparator;
    this.bookTitle = bookTitle;
    this.bookTitleBarrier = bookTitleBarrier;
    this.contentLayout = contentLayout;
    this.dateLayout = dateLayout;
    this.descriptionLayout = descriptionLayout;
    this.interestedKidsLayout = interestedKidsLayout;
    this.loadingLayout = loadingLayout;
    this.title = title;
    this.whiteSpace = whiteSpace;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentActivityCalendarEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentActivityCalendarEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so it can derive layout params for the root;
    // attaching is deferred to the check below, so the inflater itself never adds the view.
    View root = inflater.inflate(R.layout.parent_activity_calendar_event, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly; either way bind receives the same fully inflated tree.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentActivityCalendarEventBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    // Each step stores the id before the lookup, so when a lookup returns null and the block is
    // left, id still holds that view's id for the message below. Only the first missing view in
    // this order is reported: if both book_title and title were absent, the message names
    // book_title because it is checked earlier, and the lookups after it never run.
    missingId: {
      id = R.id.attachments_layout;
      View attachmentsLayout = rootView.findViewById(id);
      if (attachmentsLayout == null) {
        break missingId;
      }
      // The included section is bound right away as a detail layout. If it lacks its own image,
      // recycler_view or text child, the nested bind throws with that inner id before any of the
      // remaining views here are checked.
      ParentActivityCalendarEventDetailBinding binding_attachmentsLayout = ParentActivityCalendarEventDetailBinding.bind(attachmentsLayout);

      id = R.id.book_availability;
      TextView bookAvailability = rootView.findViewById(id);
      if (bookAvailability == null) {
        break missingId;
      }

      id = R.id.book_availability_image;
      ImageView bookAvailabilityImage = rootView.findViewById(id);
      if (bookAvailabilityImage == null) {
        break missingId;
      }

      id = R.id.book_availability_opening;
      TextView bookAvailabilityOpening = rootView.findViewById(id);
      if (bookAvailabilityOpening == null) {
        break missingId;
      }

      id = R.id.book_layout;
      ConstraintLayout bookLayout = rootView.findViewById(id);
      if (bookLayout == null) {
        break missingId;
      }

      id = R.id.book_recycler_view;
      RecyclerView bookRecyclerView = rootView.findViewById(id);
      if (bookRecyclerView == null) {
        break missingId;
      }

      id = R.id.book_separator;
      RelativeLayout bookSeparator = rootView.findViewById(id);
      if (bookSeparator == null) {
        break missingId;
      }

      id = R.id.book_title;
      TextView bookTitle = rootView.findViewById(id);
      if (bookTitle == null) {
        break missingId;
      }

      id = R.id.book_title_barrier;
      Barrier bookTitleBarrier = rootView.findViewById(id);
      if (bookTitleBarrier == null) {
        break missingId;
      }

      id = R.id.content_layout;
      NestedScrollView contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.date_layout;
      View dateLayout = rootView.findViewById(id);
      if (dateLayout == null) {
        break missingId;
      }
      // Same nested binding as for the attachments section; a failure inside it ends this method
      // before description_layout is looked up.
      ParentActivityCalendarEventDetailBinding binding_dateLayout = ParentActivityCalendarEventDetailBinding.bind(dateLayout);

      id = R.id.description_layout;
      View descriptionLayout = rootView.findViewById(id);
      if (descriptionLayout == null) {
        break missingId;
      }
      ParentActivityCalendarEventDetailBinding binding_descriptionLayout = ParentActivityCalendarEventDetailBinding.bind(descriptionLayout);

      id = R.id.interested_kids_layout;
      View interestedKidsLayout = rootView.findViewById(id);
      if (interestedKidsLayout == null) {
        break missingId;
      }
      // Last of the four nested sections; after it only loading_layout, title and white_space
      // remain to be found.
      ParentActivityCalendarEventDetailBinding binding_interestedKidsLayout = ParentActivityCalendarEventDetailBinding.bind(interestedKidsLayout);

      id = R.id.loading_layout;
      ConstraintLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.white_space;
      RelativeLayout whiteSpace = rootView.findViewById(id);
      if (whiteSpace == null) {
        break missingId;
      }

      // The nested holders are passed in place of the raw included views, and the root cast
      // requires a RelativeLayout at the top of the layout, matching the type getRoot returns.
      return new ParentActivityCalendarEventBinding((RelativeLayout) rootView,
          binding_attachmentsLayout, bookAvailability, bookAvailabilityImage, bookAvailabilityOpening,
          bookLayout, bookRecyclerView, bookSeparator, bookTitle, bookTitleBarrier, contentLayout,
          binding_dateLayout, binding_descriptionLayout, binding_interestedKidsLayout, loadingLayout,
          title, whiteSpace);
    }
    // Reached only through a break, with id set to the first view that was not found;
    // getResourceName turns that integer into the resource's full name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
