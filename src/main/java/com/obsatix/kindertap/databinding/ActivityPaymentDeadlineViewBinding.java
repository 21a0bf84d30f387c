/*
 * Holds typed references to the views of the payment-deadline screen layout, so screen code reads
 * and changes them through fields instead of repeated ID lookups. An inflate overload inflates the
 * layout and passes its root to bind, and bind can also be called on a root inflated elsewhere.
 * bind resolves twenty-three child views by ID, one after another, and constructs the holder only
 * if every one is present; otherwise it throws with the first ID it could not find. All fields are
 * final and are set once by the private constructor.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ActivityPaymentDeadlineViewBinding implements ViewBinding {
  /**
   * The layout's root after the cast in bind; getRoot returns this same instance on every call.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout attachmentsLayout;

  /**
   * This class only finds the three RecyclerViews; it sets no adapter or layout manager on any of
   * them, so that is left to whoever holds the binding.
   */
  @NonNull
  public final RecyclerView attachmentsRecyclerView;

  @NonNull
  public final TextView autoPayment;

  @NonNull
  public final TextView autoPaymentDescription;

  @NonNull
  public final ConstraintLayout autoPaymentLayout;

  @NonNull
  public final TextView autoPaymentTitle;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView details;

  @NonNull
  public final TextView kid;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final ConstraintLayout loadingLayout;

  @NonNull
  public final TextView paid;

  @NonNull
  public final LinearLayout paymentInstructionsLayout;

  @NonNull
  public final TextView paymentInstructionsMultiple;

  @NonNull
  public final TextView paymentInstructionsNoDetails;

  @NonNull
  public final RecyclerView paymentInstructionsRecyclerView;

  @NonNull
  public final TextView price;

  @NonNull
  public final LinearLayout rightLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleNoDate;

  @NonNull
  public final LinearLayout transactionsLayout;

  @NonNull
  public final RecyclerView transactionsRecyclerView;

  /**
   * Private, so every instance comes from bind with all twenty-three references already checked
   * for null; the constructor only stores them.
   */
  private ActivityPaymentDeadlineViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout attachmentsLayout, @NonNull RecyclerView attachmentsRecyclerView,
      @NonNull TextView autoPayment, @NonNull TextView autoPaymentDescription,
      @NonNull ConstraintLayout autoPaymentLayout, @NonNull TextView autoPaymentTitle,
      @NonNull LinearLayout contentLayout, @NonNull TextView description,
      @NonNull TextView details, @NonNull TextView kid, @NonNull LinearLayout leftLayout,
      @NonNull ConstraintLayout loadingLayout, @NonNull TextView paid,
      @NonNull LinearLayout paymentInstructionsLayout,
      @NonNull TextView paymentInstructionsMultiple,
      @NonNull TextView paymentInstructionsNoDetails,
      @NonNull RecyclerView paymentInstructionsRecyclerView, @NonNull TextView price,
      @NonNull LinearLayout rightLayout, @NonNull TextView title, @NonNull TextView titleNoDate,
      @NonNull LinearLayout transactionsLayout,
      @NonNull RecyclerView transactionsRecyclerView) {
    this.rootView = rootView;
    this.attachmentsLayout = attachmentsLayout;
    this.attachmentsRecyclerView = attachmentsRecyclerView;
    this.autoPayment = autoPayment;
    this.autoPaymentDescription = autoPaymentDescription;
    this.autoPaymentLayout = autoPaymentLayout;
    this.autoPaymentTitle = autoPaymentTitle;
    this.contentLayout = contentLayout;
    this.description = description;
    this.details = details;
    this.kid = kid;
    this.leftLayout = leftLayout;
    this.loadingLayout = loadingLayout;
    this.paid = paid;
    this.paymentInstructionsLayout = paymentInstructionsLayout;
    this.paymentInstructionsMultiple = paymentInstructionsMultiple;
    this.paymentInstructionsNoDetails = paymentInstructionsNoDetails;
    this.paymentInstructionsRecyclerView = paymentInstructionsRecyclerView;
    this.price = price;
    this.rightLayout = rightLayout;
    this.title = title;
    this.titleNoDate = titleNoDate;
    this.transactionsLayout = transactionsLayout;
    this.transactionsRecyclerView = transactionsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentDeadlineViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment, so the returned root stands alone until the caller places it
    // in a view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentDeadlineViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns this layout's root and not the
    // parent; the parent, when given, only supplies layout params for it.
    View root = inflater.inflate(R.layout.activity_payment_deadline_view, parent, false);
    // A true attachToParent requires a non-null parent, on which addView is called directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentDeadlineViewBinding bind(@NonNull View rootView) {
    // Kept outside the labelled block so the throw after it can still read the ID that caused the
    // break.
    int id;
    // Any null lookup breaks out of this block; the remaining lookups are skipped and control
    // falls to the throw below.
    missingId: {
      // IDs are checked in alphabetical order of their names, so when several views are missing,
      // the one reported is the alphabetically first; with kid and price both absent, the message
      // names kid.
      id = R.id.attachments_layout;
      LinearLayout attachmentsLayout = rootView.findViewById(id);
      if (attachmentsLayout == null) {
        break missingId;
      }

      id = R.id.attachments_recycler_view;
      // findViewById is generic, so a view that has this ID but isn't a RecyclerView throws
      // ClassCastException at this assignment rather than reaching the null check.
      RecyclerView attachmentsRecyclerView = rootView.findViewById(id);
      if (attachmentsRecyclerView == null) {
        break missingId;
      }

      id = R.id.auto_payment;
      TextView autoPayment = rootView.findViewById(id);
      if (autoPayment == null) {
        break missingId;
      }

      id = R.id.auto_payment_description;
      TextView autoPaymentDescription = rootView.findViewById(id);
      if (autoPaymentDescription == null) {
        break missingId;
      }

      id = R.id.auto_payment_layout;
      ConstraintLayout autoPaymentLayout = rootView.findViewById(id);
      if (autoPaymentLayout == null) {
        break missingId;
      }

      id = R.id.auto_payment_title;
      TextView autoPaymentTitle = rootView.findViewById(id);
      if (autoPaymentTitle == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.details;
      TextView details = rootView.findViewById(id);
      if (details == null) {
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

      id = R.id.loading_layout;
      // If the layout holds two views with this ID, findViewById returns whichever it meets first
      // in its search from rootView, and only that one is bound.
      ConstraintLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.paid;
      TextView paid = rootView.findViewById(id);
      if (paid == null) {
        break missingId;
      }

      id = R.id.payment_instructions_layout;
      LinearLayout paymentInstructionsLayout = rootView.findViewById(id);
      if (paymentInstructionsLayout == null) {
        break missingId;
      }

      id = R.id.payment_instructions_multiple;
      TextView paymentInstructionsMultiple = rootView.findViewById(id);
      if (paymentInstructionsMultiple == null) {
        break missingId;
      }

      id = R.id.payment_instructions_no_details;
      TextView paymentInstructionsNoDetails = rootView.findViewById(id);
      if (paymentInstructionsNoDetails == null) {
        break missingId;
      }

      id = R.id.payment_instructions_recycler_view;
      RecyclerView paymentInstructionsRecyclerView = rootView.findViewById(id);
      if (paymentInstructionsRecyclerView == null) {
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

      id = R.id.transactions_layout;
      LinearLayout transactionsLayout = rootView.findViewById(id);
      if (transactionsLayout == null) {
        break missingId;
      }

      id = R.id.transactions_recycler_view;
      RecyclerView transactionsRecyclerView = rootView.findViewById(id);
      if (transactionsRecyclerView == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups returned views; the cast requires the layout's
      // root to be a ConstraintLayout and throws ClassCastException otherwise.
      return new ActivityPaymentDeadlineViewBinding((ConstraintLayout) rootView, attachmentsLayout,
          attachmentsRecyclerView, autoPayment, autoPaymentDescription, autoPaymentLayout,
          autoPaymentTitle, contentLayout, description, details, kid, leftLayout, loadingLayout,
          paid, paymentInstructionsLayout, paymentInstructionsMultiple,
          paymentInstructionsNoDetails, paymentInstructionsRecyclerView, price, rightLayout, title,
          titleNoDate, transactionsLayout, transactionsRecyclerView);
    }
    // Example: if every lookup through paid succeeds and payment_instructions_layout is missing,
    // id holds R.id.payment_instructions_layout, getResourceName turns it into a name of the form
    // package:id/payment_instructions_layout, and the exception message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
