/*
 * Binds the parent_fragment_absence_alert_main layout, rooted in a FrameLayout. The layout holds
 * an absence alert card and layout, a custom time box with button and title, a justifications card
 * with its description, button, empty-state text and RecyclerView, and a loading layout with its
 * text. inflate builds the tree and passes its root to bind. bind resolves twelve views by id in
 * field order and throws on the first absent one, so every field of a returned binding is
 * non-null.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentFragmentAbsenceAlertMainBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a FrameLayout; bind's final cast requires the layout root to be
   * one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView absenceAlertCard;

  @NonNull
  public final LinearLayout absenceAlertLayout;

  @NonNull
  public final RelativeLayout customTimeBox;

  @NonNull
  public final Button customTimeButton;

  @NonNull
  public final TextView customTimeTitle;

  @NonNull
  public final TextView justificationsAbsenceAlertDescription;

  /**
   * Declared as AppCompatButton while customTimeButton is a plain Button, so the view under
   * justifications_button must be an AppCompatButton or a subclass for the cast in bind to pass.
   */
  @NonNull
  public final AppCompatButton justificationsButton;

  @NonNull
  public final CardView justificationsCard;

  @NonNull
  public final TextView justificationsEmptyDescription;

  /**
   * Only the reference is held here; the binding does not configure the RecyclerView in any way.
   */
  @NonNull
  public final RecyclerView justificationsRecyclerView;

  @NonNull
  public final RelativeLayout loadingLayout;

  @NonNull
  public final TextView previewLoading;

  /**
   * Private, so instances come only from bind after all twelve views are found; the argument order
   * must match the call in bind.
   */
  private ParentFragmentAbsenceAlertMainBinding(@NonNull FrameLayout rootView,
      @NonNull CardView absenceAlertCard, @NonNull LinearLayout absenceAlertLayout,
      @NonNull RelativeLayout customTimeBox, @NonNull Button customTimeButton,
      @NonNull TextView customTimeTitle, @NonNull TextView justificationsAbsenceAlertDescription,
      @NonNull AppCompatButton justificationsButton, @NonNull CardView justificationsCard,
      @NonNull TextView justificationsEmptyDescription,
      @NonNull RecyclerView justificationsRecyclerView, @NonNull RelativeLayout loadingLayout,
      @NonNull TextView previewLoading) {
    this.rootView = rootView;
    this.absenceAlertCard = absenceAlertCard;
    this.absenceAlertLayout = absenceAlertLayout;
    this.customTimeBox = customTimeBox;
    this.customTimeButton = customTimeButton;
    this.customTimeTitle = customTimeTitle;
    this.justificationsAbsenceAlertDescription = justificationsAbsenceAlertDescription;
    this.justificationsButton = justificationsButton;
    this.justificationsCard = justificationsCard;
    this.justificationsEmptyDescription = justificationsEmptyDescription;
    this.justificationsRecyclerView = justificationsRecyclerView;
    this.loadingLayout = loadingLayout;
    this.previewLoading = previewLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentFragmentAbsenceAlertMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the root without LayoutParams from its layout_ attributes until it
    // is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentFragmentAbsenceAlertMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the layout root comes back for bind; the parent, if given, only
    // supplies the LayoutParams type.
    View root = inflater.inflate(R.layout.parent_fragment_absence_alert_main, parent, false);
    // A true flag with a null parent throws NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentFragmentAbsenceAlertMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the error below, with its id in "id".
    int id;
    missingId: {
      // Lookups follow field order; for example, if both custom_time_title and loading_layout are
      // absent, the error names custom_time_title because it is checked first.
      id = R.id.absence_alert_card;
      CardView absenceAlertCard = (CardView) rootView.findViewById(id);
      if (absenceAlertCard == null) {
        break missingId;
      }

      id = R.id.absence_alert_layout;
      LinearLayout absenceAlertLayout = (LinearLayout) rootView.findViewById(id);
      if (absenceAlertLayout == null) {
        break missingId;
      }

      id = R.id.custom_time_box;
      RelativeLayout customTimeBox = (RelativeLayout) rootView.findViewById(id);
      if (customTimeBox == null) {
        break missingId;
      }

      id = R.id.custom_time_button;
      Button customTimeButton = (Button) rootView.findViewById(id);
      if (customTimeButton == null) {
        break missingId;
      }

      id = R.id.custom_time_title;
      TextView customTimeTitle = (TextView) rootView.findViewById(id);
      if (customTimeTitle == null) {
        break missingId;
      }

      id = R.id.justifications_absence_alert_description;
      TextView justificationsAbsenceAlertDescription = (TextView) rootView.findViewById(id);
      if (justificationsAbsenceAlertDescription == null) {
        break missingId;
      }

      id = R.id.justifications_button;
      AppCompatButton justificationsButton = (AppCompatButton) rootView.findViewById(id);
      if (justificationsButton == null) {
        break missingId;
      }

      id = R.id.justifications_card;
      CardView justificationsCard = (CardView) rootView.findViewById(id);
      if (justificationsCard == null) {
        break missingId;
      }

      id = R.id.justifications_empty_description;
      TextView justificationsEmptyDescription = (TextView) rootView.findViewById(id);
      if (justificationsEmptyDescription == null) {
        break missingId;
      }

      id = R.id.justifications_recycler_view;
      // If a view exists under this id but is not a RecyclerView, the cast throws
      // ClassCastException rather than reaching the missing-view error.
      RecyclerView justificationsRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (justificationsRecyclerView == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      RelativeLayout loadingLayout = (RelativeLayout) rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.preview_loading;
      TextView previewLoading = (TextView) rootView.findViewById(id);
      if (previewLoading == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; a root that is not a FrameLayout throws
      // ClassCastException here, not the missing-view error.
      return new ParentFragmentAbsenceAlertMainBinding((FrameLayout) rootView, absenceAlertCard,
          absenceAlertLayout, customTimeBox, customTimeButton, customTimeTitle,
          justificationsAbsenceAlertDescription, justificationsButton, justificationsCard,
          justificationsEmptyDescription, justificationsRecyclerView, loadingLayout, previewLoading);
    }
    // Maps the id held in "id" to a name of the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
