/*
 * Holds typed references to the views of the app_bar_main layout, so callers can reach the
 * toolbar, tabs, spinner, the four labelled action buttons and the identity block without repeated
 * lookups. Callers either inflate the layout through one of the inflate overloads or pass an
 * already inflated root to bind. Both paths end in bind, which resolves every view by id and only
 * then builds the instance through the private constructor. A missing view stops binding with a
 * NullPointerException that names the absent id, so a returned binding has every field set.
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
 * Binding for the app bar layout.
 */
public final class AppBarMainBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed only through getRoot; it is the exact
   * view that bind received, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Public view fields are final and assigned once by the constructor, and bind supplies them only
   * after each lookup has returned a non-null view.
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

  @NonNull
  public final RelativeLayout fabOpenBackground;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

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
   * Private so that instances come only from bind, which has already checked every argument
   * against the layout; the parameter order must match the argument order in bind's return
   * statement, because several arguments share a type and a swap would still compile.
   */
  private AppBarMainBinding(@NonNull CoordinatorLayout rootView, @NonNull FloatingActionButton fab,
      @NonNull FloatingActionButton fab1, @NonNull TextView fab1Label,
      @NonNull FloatingActionButton fab2, @NonNull TextView fab2Label,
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

  /**
   * Satisfies ViewBinding by returning the same root view that bind received, typed as
   * CoordinatorLayout.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, so the root gets no layout params from a
   * container; the caller must add getRoot() to a view hierarchy itself.
   */
  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always passes attachToRoot as false and attaches by hand afterwards, so the value returned by
   * inflate is the layout root itself rather than the parent, which is what bind needs; the parent
   * is still passed so the root receives layout params that match that container.
   */
  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_bar_main, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view by id beneath rootView in a fixed order and builds the binding
   * only if all of them exist; no partial binding is ever returned.
   */
  @NonNull
  public static AppBarMainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fab1;
      FloatingActionButton fab1 = rootView.findViewById(id);
      if (fab1 == null) {
        break missingId;
      }

      id = R.id.fab1_label;
      TextView fab1Label = rootView.findViewById(id);
      if (fab1Label == null) {
        break missingId;
      }

      id = R.id.fab2;
      FloatingActionButton fab2 = rootView.findViewById(id);
      if (fab2 == null) {
        break missingId;
      }

      id = R.id.fab2_label;
      TextView fab2Label = rootView.findViewById(id);
      if (fab2Label == null) {
        break missingId;
      }

      id = R.id.fab3;
      FloatingActionButton fab3 = rootView.findViewById(id);
      if (fab3 == null) {
        break missingId;
      }

      id = R.id.fab3_label;
      TextView fab3Label = rootView.findViewById(id);
      if (fab3Label == null) {
        break missingId;
      }

      id = R.id.fab4;
      FloatingActionButton fab4 = rootView.findViewById(id);
      if (fab4 == null) {
        break missingId;
      }

      id = R.id.fab4_label;
      TextView fab4Label = rootView.findViewById(id);
      if (fab4Label == null) {
        break missingId;
      }

      id = R.id.fab_open_background;
      RelativeLayout fabOpenBackground = rootView.findViewById(id);
      if (fabOpenBackground == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = rootView.findViewById(id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_identity;
      ConstraintLayout toolbarIdentity = rootView.findViewById(id);
      if (toolbarIdentity == null) {
        break missingId;
      }

      id = R.id.toolbar_identity_badge;
      ImageView toolbarIdentityBadge = rootView.findViewById(id);
      if (toolbarIdentityBadge == null) {
        break missingId;
      }

      id = R.id.toolbar_identity_description;
      TextView toolbarIdentityDescription = rootView.findViewById(id);
      if (toolbarIdentityDescription == null) {
        break missingId;
      }

      id = R.id.toolbar_identity_image;
      ImageView toolbarIdentityImage = rootView.findViewById(id);
      if (toolbarIdentityImage == null) {
        break missingId;
      }

      id = R.id.toolbar_identity_title;
      TextView toolbarIdentityTitle = rootView.findViewById(id);
      if (toolbarIdentityTitle == null) {
        break missingId;
      }

      // The cast to CoordinatorLayout happens only after all lookups succeed, so a missing view is
      // reported before a wrong root type would raise ClassCastException.
      return new AppBarMainBinding((CoordinatorLayout) rootView, fab, fab1, fab1Label, fab2,
          fab2Label, fab3, fab3Label, fab4, fab4Label, fabOpenBackground, spinner, tabs, toolbar,
          toolbarIdentity, toolbarIdentityBadge, toolbarIdentityDescription, toolbarIdentityImage,
          toolbarIdentityTitle);
    }
    // Reached only by a break, with id still holding the last id tried; with fab present and fab1
    // absent, for example, the message names fab1's resource in the package:type/entry form that
    // getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
