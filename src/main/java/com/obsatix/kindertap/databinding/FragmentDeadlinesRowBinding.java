/*
 * Holds typed references to the views of one deadlines row layout. Inflate creates the tree from
 * R.layout.fragment_deadlines_row, and bind resolves eleven required views from it. There are no
 * included layouts, so each field is a plain view found by ID. Callers can reuse an existing row
 * tree by calling bind on it without inflating again.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentDeadlinesRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView attachment;

  @NonNull
  public final TextView autoPayment;

  @NonNull
  public final TextView description;

  @NonNull
  public final ConstraintLayout expiredBackground;

  @NonNull
  public final TextView kid;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final TextView paid;

  @NonNull
  public final TextView price;

  @NonNull
  public final LinearLayout rightLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleNoDate;

  /**
   * This constructor is private, so bind is the only path that creates an instance, and it does so
   * only after every lookup has succeeded.
   */
  private FragmentDeadlinesRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView attachment, @NonNull TextView autoPayment, @NonNull TextView description,
      @NonNull ConstraintLayout expiredBackground, @NonNull TextView kid,
      @NonNull LinearLayout leftLayout, @NonNull TextView paid, @NonNull TextView price,
      @NonNull LinearLayout rightLayout, @NonNull TextView title, @NonNull TextView titleNoDate) {
    this.rootView = rootView;
    this.attachment = attachment;
    this.autoPayment = autoPayment;
    this.description = description;
    this.expiredBackground = expiredBackground;
    this.kid = kid;
    this.leftLayout = leftLayout;
    this.paid = paid;
    this.price = price;
    this.rightLayout = rightLayout;
    this.title = title;
    this.titleNoDate = titleNoDate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeadlinesRowBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload creates a detached row with no parent layout parameters, which suits a caller
    // that attaches the row itself later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeadlinesRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the root's layout parameters here; the root is attached below only
    // when attachToParent is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_deadlines_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeadlinesRowBinding bind(@NonNull View rootView) {
    // Tracks the ID of the current lookup so that the code after the block can name the view that
    // was not found.
    int id;
    // Lookups run in the order of the fields. The first null result breaks out of the block, so
    // later views are never searched and only one missing ID is reported even if several are
    // absent.
    missingId: {
      id = R.id.attachment;
      TextView attachment = rootView.findViewById(id);
      if (attachment == null) {
        break missingId;
      }

      id = R.id.auto_payment;
      TextView autoPayment = rootView.findViewById(id);
      if (autoPayment == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.expired_background;
      ConstraintLayout expiredBackground = rootView.findViewById(id);
      if (expiredBackground == null) {
        break missingId;
      }

      id = R.id.kid;
      TextView kid = rootView.findViewById(id);
      if (kid == null) {
        break missingId;
      }

      id = R.id.left_layout;
      LinearLayout leftLayout = rootView.findViewById(id);
      if (leftLayout == null) {
        break missingId;
      }

      id = R.id.paid;
      TextView paid = rootView.findViewById(id);
      if (paid == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      id = R.id.right_layout;
      LinearLayout rightLayout = rootView.findViewById(id);
      if (rightLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_no_date;
      TextView titleNoDate = rootView.findViewById(id);
      if (titleNoDate == null) {
        break missingId;
      }

      // The root cast runs only after all eleven lookups succeed, so a root that is not a
      // ConstraintLayout fails here with ClassCastException rather than with the missing-ID error.
      return new FragmentDeadlinesRowBinding((ConstraintLayout) rootView, attachment, autoPayment,
          description, expiredBackground, kid, leftLayout, paid, price, rightLayout, title,
          titleNoDate);
    }
    // For example, if kid is absent, id holds R.id.kid, and the resource name resolves to
    // something of the form package:id/kid in the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
