/*
 * Holds typed references to the views of the parent_app_bar_main layout, whose root is a
 * CoordinatorLayout with a main floating action button, four numbered ones each paired with a
 * TextView label, a RelativeLayout background, a spinner, tabs, a toolbar and an identity block of
 * image, badge, title and description. The inflate methods build the view tree and hand its root
 * to bind. bind looks up each view by id once and fails on the first one absent, and only then
 * calls the private constructor, so every public field of a returned instance is set. Callers read
 * the fields directly instead of searching the tree again.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

/**
 * Every field is final and set once, so an instance stays tied to the single view tree it was
 * built from; inflating again yields a new tree and needs a new binding.
 */
public final class ParentAppBarMainBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as a CoordinatorLayout so callers
   * need no cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Looked up under id fab; the numbered buttons fab1 to fab4 are separate fields, each followed
   * by its label field found under the matching _label id.
   */
  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final FloatingActionButton fab1;

  @NonNull
  public final TextView fab1Label;

  @NonNull
  public final FloatingActionButton fab2;

  @NonNull
  public final TextView fab2Label;

  @NonNull
  public final FloatingActionButton fab3;

  @NonNull
  public final TextView fab3Label;

  @NonNull
  public final FloatingActionButton fab4;

  @NonNull
  public final TextView fab4Label;

  /**
   * Found under fab_open_background and typed as RelativeLayout, so the view with that id must be
   * a RelativeLayout or a subclass of it.
   */
  @NonNull
  public final RelativeLayout fabOpenBackground;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  /**
   * This view and the four identity fields after it are all searched from the root, not from
   * toolbarIdentity, so bind does not depend on how deeply they are nested.
   */
  @NonNull
  public final ConstraintLayout toolbarIdentity;

  @NonNull
  public final ImageView toolbarIdentityBadge;

  @NonNull
  public final TextView toolbarIdentityDescription;

  @NonNull
  public final ImageView toolbarIdentityImage;

  @NonNull
  public final TextView toolbarIdentityTitle;

  /**
   * Private, so bind is the only way to build an instance, and it passes only views it has already
   * checked for null; the argument order must match the call in bind.
   */
  private ParentAppBarMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull FloatingActionButton fab1,
      @NonNull TextView fab1Label, @NonNull FloatingActionButton fab2, @NonNull TextView fab2Label,
      @NonNull FloatingActionButton fab3, @NonNull TextView fab3Label,
      @NonNull FloatingActionButton fab4, @NonNull TextView fab4Label,
      @NonNull RelativeLayout fabOpenBackground, @NonNull Spinner spinner, @NonNull TabLayout tabs,
      @NonNull Toolbar toolbar, @NonNull ConstraintLayout toolbarIdentity,
      @NonNull ImageView toolbarIdentityBadge, @NonNull TextView toolbarIdentityDescription,
      @NonNull ImageView toolbarIdentityImage, @NonNull TextView toolbarIdentityTitle) {
    this.rootView = rootView;
    this.fab = fab;
    this.fab1 = fab1;
    this.fab1Label = fab1Label;
    this.fab2 = fab2;
    this.fab2Label = fab2Label;
    this.fab3 = fab3;
    this.fab3Label = fab3Label;
    this.fab4 = fab4;
    this.fab4Label = fab4Label;
    this.fabOpenBackground = fabOpenBackground;
    this.spinner = spinner;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.toolbarIdentity = toolbarIdentity;
    this.toolbarIdentityBadge = toolbarIdentityBadge;
    this.toolbarIdentityDescription = toolbarIdentityDescription;
    this.toolbarIdentityImage = toolbarIdentityImage;
    this.toolbarIdentityTitle = toolbarIdentityTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no container to build LayoutParams from, so the root's
   * layout_ attributes are not applied as params until the view is added somewhere.
   */
  @NonNull
  public static ParentAppBarMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentAppBarMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the call returns the layout root rather than the parent, and bind
    // then works on the right view; a non-null parent still lets the inflater build LayoutParams
    // that fit that container.
    View root = inflater.inflate(R.layout.parent_app_bar_main, parent, false);
    // Attaching by hand keeps bind's input the same in both cases; attachToParent true with a null
    // parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentAppBarMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the error below, with its id in "id".
    int id;
    missingId: {
      // Lookups run in field order and stop at the first absent id, so when several views are
      // absent only the earliest is reported; each cast throws ClassCastException if the id exists
      // on a view of another type.
      id = R.id.fab;
      FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fab1;
      FloatingActionButton fab1 = (FloatingActionButton) rootView.findViewById(id);
      if (fab1 == null) {
        break missingId;
      }

      id = R.id.fab1_label;
      TextView fab1Label = (TextView) rootView.findViewById(id);
      if (fab1Label == null) {
        break missingId;
      }

      id = R.id.fab2;
      FloatingActionButton fab2 = (FloatingActionButton) rootView.findViewById(id);
      if (fab2 == null) {
        break missingId;
      }

      id = R.id.fab2_label;
      TextView fab2Label = (TextView) rootView.findViewById(id);
      if (fab2Label == null) {
        break missingId;
      }

      id = R.id.fab3;
      FloatingActionButton fab3 = (FloatingActionButton) rootView.findViewById(id);
      if (fab3 == null) {
        break missingId;
      }

      id = R.id.fab3_label;
      TextView fab3Label = (TextView) rootView.findViewById(id);
      if (fab3Label == null) {
        break missingId;
      }

      id = R.id.fab4;
      FloatingActionButton fab4 = (FloatingActionButton) rootView.findViewById(id);
      if (fab4 == null) {
        break missingId;
      }

      id = R.id.fab4_label;
      TextView fab4Label = (TextView) rootView.findViewById(id);
      if (fab4Label == null) {
        break missingId;
      }

      id = R.id.fab_open_background;
      RelativeLayout fabOpenBackground = (RelativeLayout) rootView.findViewById(id);
      if (fabOpenBackground == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = (Spinner) rootView.findViewById(id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = (TabLayout) rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_identity;
      ConstraintLayout toolbarIdentity = (ConstraintLayout) rootView.findViewById(id);
      if (toolbarIdentity == null) {
        break missingId;
      }

      id = R.id.toolbar_identity_badge;
      ImageView toolbarIdentityBadge = (ImageView) rootView.findViewById(id);
      if (toolbarIdentityBadge == null) {
        break missingId;
      }

      id = R.id.toolbar_identity_description;
      TextView toolbarIdentityDescription = (TextView) rootView.findViewById(id);
      if (toolbarIdentityDescription == null) {
        break missingId;
      }

      id = R.id.toolbar_identity_image;
      ImageView toolbarIdentityImage = (ImageView) rootView.findViewById(id);
      if (toolbarIdentityImage == null) {
        break missingId;
      }

      id = R.id.toolbar_identity_title;
      TextView toolbarIdentityTitle = (TextView) rootView.findViewById(id);
      if (toolbarIdentityTitle == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups returned non-null; the root cast throws
      // ClassCastException if the root is not a CoordinatorLayout, even though every child was
      // found.
      return new ParentAppBarMainBinding((CoordinatorLayout) rootView, fab, fab1, fab1Label, fab2,
          fab2Label, fab3, fab3Label, fab4, fab4Label, fabOpenBackground, spinner, tabs, toolbar,
          toolbarIdentity, toolbarIdentityBadge, toolbarIdentityDescription, toolbarIdentityImage,
          toolbarIdentityTitle);
    }
    // Converts the numeric id to its full resource name; for example, if fab and fab1 exist but
    // fab1_label does not, id still holds R.id.fab1_label and the message ends with a name of the
    // form package:id/fab1_label.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
