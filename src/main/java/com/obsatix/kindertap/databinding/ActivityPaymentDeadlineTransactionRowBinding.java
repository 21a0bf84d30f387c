/*
 * Binds the views of the payment-deadline transaction row layout to typed final fields, so callers
 * can use them without repeated ID lookups. The inflate overloads inflate the layout and pass its
 * root to bind, and bind can also be called directly on a root inflated elsewhere. bind resolves
 * thirteen child views by ID in a fixed order and builds the holder only when every one of them
 * exists; otherwise it throws, naming the first missing ID.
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
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ActivityPaymentDeadlineTransactionRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final ConstraintLayout dateLayout;

  @NonNull
  public final TextView dateTitle;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final ConstraintLayout nameLayout;

  @NonNull
  public final TextView nameTitle;

  @NonNull
  public final ImageView point;

  @NonNull
  public final TextView priceLabel;

  @NonNull
  public final ConstraintLayout priceLayout;

  @NonNull
  public final TextView priceTitle;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final ConstraintLayout statusLayout;

  @NonNull
  public final TextView statusTitle;

  /**
   * Private, so instances come only from bind, which has already checked that none of these views
   * is null; the constructor only stores each reference.
   */
  private ActivityPaymentDeadlineTransactionRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dateLabel, @NonNull ConstraintLayout dateLayout,
      @NonNull TextView dateTitle, @NonNull TextView nameLabel,
      @NonNull ConstraintLayout nameLayout, @NonNull TextView nameTitle, @NonNull ImageView point,
      @NonNull TextView priceLabel, @NonNull ConstraintLayout priceLayout,
      @NonNull TextView priceTitle, @NonNull TextView statusLabel,
      @NonNull ConstraintLayout statusLayout, @NonNull TextView statusTitle) {
    this.rootView = rootView;
    this.dateLabel = dateLabel;
    this.dateLayout = dateLayout;
    this.dateTitle = dateTitle;
    this.nameLabel = nameLabel;
    this.nameLayout = nameLayout;
    this.nameTitle = nameTitle;
    this.point = point;
    this.priceLabel = priceLabel;
    this.priceLayout = priceLayout;
    this.priceTitle = priceTitle;
    this.statusLabel = statusLabel;
    this.statusLayout = statusLayout;
    this.statusTitle = statusTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentDeadlineTransactionRowBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the returned root has no parent until a caller
    // adds it, and the inflater has no parent to build its layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentDeadlineTransactionRowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater give the root layout params
    // suited to that parent, while still returning the row's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_payment_deadline_transaction_row, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentDeadlineTransactionRowBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the ID whose
    // lookup just failed.
    int id;
    // Each lookup that comes back null breaks out of this block to the throw below, so later
    // lookups are skipped and only the first missing ID is reported.
    missingId: {
      id = R.id.date_label;
      TextView dateLabel = rootView.findViewById(id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.date_layout;
      ConstraintLayout dateLayout = rootView.findViewById(id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.date_title;
      TextView dateTitle = rootView.findViewById(id);
      if (dateTitle == null) {
        break missingId;
      }

      id = R.id.name_label;
      TextView nameLabel = rootView.findViewById(id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.name_layout;
      ConstraintLayout nameLayout = rootView.findViewById(id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.name_title;
      TextView nameTitle = rootView.findViewById(id);
      if (nameTitle == null) {
        break missingId;
      }

      id = R.id.point;
      ImageView point = rootView.findViewById(id);
      if (point == null) {
        break missingId;
      }

      id = R.id.price_label;
      TextView priceLabel = rootView.findViewById(id);
      if (priceLabel == null) {
        break missingId;
      }

      id = R.id.price_layout;
      ConstraintLayout priceLayout = rootView.findViewById(id);
      if (priceLayout == null) {
        break missingId;
      }

      id = R.id.price_title;
      TextView priceTitle = rootView.findViewById(id);
      if (priceTitle == null) {
        break missingId;
      }

      id = R.id.status_label;
      TextView statusLabel = rootView.findViewById(id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.status_layout;
      ConstraintLayout statusLayout = rootView.findViewById(id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.status_title;
      TextView statusTitle = rootView.findViewById(id);
      if (statusTitle == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast assumes the layout's root is a
      // ConstraintLayout.
      return new ActivityPaymentDeadlineTransactionRowBinding((ConstraintLayout) rootView,
          dateLabel, dateLayout, dateTitle, nameLabel, nameLayout, nameTitle, point, priceLabel,
          priceLayout, priceTitle, statusLabel, statusLayout, statusTitle);
    }
    // Example: if date_label and date_layout are found but date_title is not, id still equals
    // R.id.date_title, getResourceName yields a name of the form package:id/date_title, and the
    // message ends with it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
