/*
 * Provides a typed view binding for the anamnesis edit layout. inflate loads the layout, and bind
 * finds twenty-three child views by id and stores each one in a public final field next to the
 * ConstraintLayout root. Every listed view is required: bind throws a NullPointerException naming
 * the first missing id instead of returning a partial binding.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ActivityAnamnesisEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The fields fall into adult, author, date, kid, model and time sections, each with a
   * RelativeLayout and a description TextView. All sections except author also have a title, and
   * date and time add a Button.
   */
  @NonNull
  public final TextView adultDescription;

  @NonNull
  public final RelativeLayout adultLayout;

  @NonNull
  public final TextView adultTitle;

  @NonNull
  public final TextView authorDescription;

  @NonNull
  public final RelativeLayout authorLayout;

  /**
   * contentLayout and generalLayout are the two LinearLayout containers. The layout file decides
   * which sections they hold, not this class.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final Button dateButton;

  @NonNull
  public final TextView dateDescription;

  @NonNull
  public final RelativeLayout dateLayout;

  @NonNull
  public final TextView dateTitle;

  @NonNull
  public final LinearLayout generalLayout;

  @NonNull
  public final TextView kidDescription;

  @NonNull
  public final RelativeLayout kidLayout;

  @NonNull
  public final TextView kidTitle;

  /**
   * loadingLayout is a separate ConstraintLayout child found by its own id; it is not the root.
   */
  @NonNull
  public final ConstraintLayout loadingLayout;

  @NonNull
  public final TextView modelDescription;

  @NonNull
  public final RelativeLayout modelLayout;

  @NonNull
  public final TextView modelTitle;

  /**
   * bind only finds this list and sets no adapter on it.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button timeButton;

  @NonNull
  public final TextView timeDescription;

  @NonNull
  public final RelativeLayout timeLayout;

  @NonNull
  public final TextView timeTitle;

  /**
   * The constructor is private, so instances come only from bind, which has already checked every
   * argument for null.
   */
  private ActivityAnamnesisEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView adultDescription, @NonNull RelativeLayout adultLayout,
      @NonNull TextView adultTitle, @NonNull TextView authorDescription,
      @NonNull RelativeLayout authorLayout, @NonNull LinearLayout contentLayout,
      @NonNull Button dateButton, @NonNull TextView dateDescription,
      @NonNull RelativeLayout dateLayout, @NonNull TextView dateTitle,
      @NonNull LinearLayout generalLayout, @NonNull TextView kidDescription,
      @NonNull RelativeLayout kidLayout, @NonNull TextView kidTitle,
      @NonNull ConstraintLayout loadingLayout, @NonNull TextView modelDescription,
      @NonNull RelativeLayout modelLayout, @NonNull TextView modelTitle,
      @NonNull RecyclerView recyclerView, @NonNull Button timeButton,
      @NonNull TextView timeDescription, @NonNull RelativeLayout timeLayout,
      @NonNull TextView timeTitle) {
    this.rootView = rootView;
    this.adultDescription = adultDescription;
    this.adultLayout = adultLayout;
    this.adultTitle = adultTitle;
    this.authorDescription = authorDescription;
    this.authorLayout = authorLayout;
    this.contentLayout = contentLayout;
    this.dateButton = dateButton;
    this.dateDescription = dateDescription;
    this.dateLayout = dateLayout;
    this.dateTitle = dateTitle;
    this.generalLayout = generalLayout;
    this.kidDescription = kidDescription;
    this.kidLayout = kidLayout;
    this.kidTitle = kidTitle;
    this.loadingLayout = loadingLayout;
    this.modelDescription = modelDescription;
    this.modelLayout = modelLayout;
    this.modelTitle = modelTitle;
    this.recyclerView = recyclerView;
    this.timeButton = timeButton;
    this.timeDescription = timeDescription;
    this.timeLayout = timeLayout;
    this.timeTitle = timeTitle;
  }

  /**
   * Returns the view that bind cast to ConstraintLayout, which is the view to show or add to a
   * parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAnamnesisEditBinding inflate(@NonNull LayoutInflater inflater) {
    // This shortcut passes no parent, so the inflater has no container from which to build layout
    // params out of the root's layout attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAnamnesisEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false here so the inflater returns the layout root instead of
    // the parent; the root is added by hand below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_anamnesis_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAnamnesisEditBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labeled block stands in for twenty-three nested ifs. Each step stores its id before the
    // search, so after a break, id still holds the failing one. Lookups run in field order, so if
    // both adult_title and time_title are missing, the error names adult_title.
    missingId: {
      id = R.id.adult_description;
      // findViewById searches the whole subtree under rootView, so views nested inside a section's
      // RelativeLayout are still found.
      TextView adultDescription = rootView.findViewById(id);
      if (adultDescription == null) {
        break missingId;
      }

      id = R.id.adult_layout;
      RelativeLayout adultLayout = rootView.findViewById(id);
      if (adultLayout == null) {
        break missingId;
      }

      id = R.id.adult_title;
      TextView adultTitle = rootView.findViewById(id);
      if (adultTitle == null) {
        break missingId;
      }

      id = R.id.author_description;
      TextView authorDescription = rootView.findViewById(id);
      if (authorDescription == null) {
        break missingId;
      }

      id = R.id.author_layout;
      RelativeLayout authorLayout = rootView.findViewById(id);
      if (authorLayout == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.date_button;
      Button dateButton = rootView.findViewById(id);
      if (dateButton == null) {
        break missingId;
      }

      id = R.id.date_description;
      TextView dateDescription = rootView.findViewById(id);
      if (dateDescription == null) {
        break missingId;
      }

      id = R.id.date_layout;
      RelativeLayout dateLayout = rootView.findViewById(id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.date_title;
      TextView dateTitle = rootView.findViewById(id);
      if (dateTitle == null) {
        break missingId;
      }

      id = R.id.general_layout;
      LinearLayout generalLayout = rootView.findViewById(id);
      if (generalLayout == null) {
        break missingId;
      }

      id = R.id.kid_description;
      TextView kidDescription = rootView.findViewById(id);
      if (kidDescription == null) {
        break missingId;
      }

      id = R.id.kid_layout;
      RelativeLayout kidLayout = rootView.findViewById(id);
      if (kidLayout == null) {
        break missingId;
      }

      id = R.id.kid_title;
      TextView kidTitle = rootView.findViewById(id);
      if (kidTitle == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      ConstraintLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.model_description;
      TextView modelDescription = rootView.findViewById(id);
      if (modelDescription == null) {
        break missingId;
      }

      id = R.id.model_layout;
      RelativeLayout modelLayout = rootView.findViewById(id);
      if (modelLayout == null) {
        break missingId;
      }

      id = R.id.model_title;
      TextView modelTitle = rootView.findViewById(id);
      if (modelTitle == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.time_button;
      Button timeButton = rootView.findViewById(id);
      if (timeButton == null) {
        break missingId;
      }

      id = R.id.time_description;
      TextView timeDescription = rootView.findViewById(id);
      if (timeDescription == null) {
        break missingId;
      }

      id = R.id.time_layout;
      RelativeLayout timeLayout = rootView.findViewById(id);
      if (timeLayout == null) {
        break missingId;
      }

      id = R.id.time_title;
      TextView timeTitle = rootView.findViewById(id);
      if (timeTitle == null) {
        break missingId;
      }

      // This is reached only when every lookup succeeded. The root cast still throws
      // ClassCastException if the layout root is not a ConstraintLayout, a case the null checks do
      // not cover.
      return new ActivityAnamnesisEditBinding((ConstraintLayout) rootView, adultDescription,
          adultLayout, adultTitle, authorDescription, authorLayout, contentLayout, dateButton,
          dateDescription, dateLayout, dateTitle, generalLayout, kidDescription, kidLayout,
          kidTitle, loadingLayout, modelDescription, modelLayout, modelTitle, recyclerView,
          timeButton, timeDescription, timeLayout, timeTitle);
    }
    // This yields the full resource name, for example "Missing required view with ID:
    // com.obsatix.kindertap:id/time_title".
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name is resolved only on failure, so the success path does no name lookup. The
    // local missingId does not clash with the label of the same name, because Java keeps labels in
    // a separate namespace.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
