/*
 * Binds the dashboard screen layout, whose root is a FrameLayout, and exposes the website button,
 * the no-kids card, the post image and title, the progress layout and the list. inflate produces
 * the root view and hands it to bind, which finds each child by ID, throws a NullPointerException
 * naming the first one absent, and otherwise returns a fully populated instance.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentDashboardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button goToWebsiteButton;

  @NonNull
  public final CardView noKidsMessageCard;

  @NonNull
  public final ImageView postImage;

  @NonNull
  public final TextView postTitle;

  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentDashboardBinding(@NonNull FrameLayout rootView,
      @NonNull Button goToWebsiteButton, @NonNull CardView noKidsMessageCard,
      @NonNull ImageView postImage, @NonNull TextView postTitle,
      @NonNull RelativeLayout progressLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.goToWebsiteButton = goToWebsiteButton;
    this.noKidsMessageCard = noKidsMessageCard;
    this.postImage = postImage;
    this.postTitle = postTitle;
    this.progressLayout = progressLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while always using false for attach lets the root receive the parent's
    // layout parameters, with attaching done separately below.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path, with id left at
    // the ID that failed.
    missingId: {
      id = R.id.go_to_website_button;
      Button goToWebsiteButton = rootView.findViewById(id);
      if (goToWebsiteButton == null) {
        break missingId;
      }

      id = R.id.no_kids_message_card;
      CardView noKidsMessageCard = rootView.findViewById(id);
      if (noKidsMessageCard == null) {
        break missingId;
      }

      id = R.id.post_image;
      ImageView postImage = rootView.findViewById(id);
      if (postImage == null) {
        break missingId;
      }

      id = R.id.post_title;
      TextView postTitle = rootView.findViewById(id);
      if (postTitle == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      RelativeLayout progressLayout = rootView.findViewById(id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // A root view that is not a FrameLayout throws ClassCastException here, even though every
      // child was found.
      return new FragmentDashboardBinding((FrameLayout) rootView, goToWebsiteButton,
          noKidsMessageCard, postImage, postTitle, progressLayout, recyclerView);
    }
    // Example: if recycler_view is missing, the five earlier checks pass and the exception names a
    // resource of the form package:id/recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
