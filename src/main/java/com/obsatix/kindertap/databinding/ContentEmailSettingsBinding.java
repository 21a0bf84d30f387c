/*
 * Binds the content_email_settings layout: an add button, a CardView, a RecyclerView and a
 * TextView under a LinearLayout root. Both inflate overloads lead into bind. bind checks the four
 * IDs in order and either returns a binding that holds all four views or throws a
 * NullPointerException naming the first missing one.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentEmailSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton addButton;

  @NonNull
  public final CardView emailNotVerifiedMessageCard;

  @NonNull
  public final RecyclerView emailRecyclerView;

  @NonNull
  public final TextView postTitle;

  private ContentEmailSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton addButton, @NonNull CardView emailNotVerifiedMessageCard,
      @NonNull RecyclerView emailRecyclerView, @NonNull TextView postTitle) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.emailNotVerifiedMessageCard = emailNotVerifiedMessageCard;
    this.emailRecyclerView = emailRecyclerView;
    this.postTitle = postTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentEmailSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentEmailSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root, not the parent, comes back; when attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.content_email_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentEmailSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null; if only email_recycler_view is missing, add_button and the
    // card are found, id is left at R.id.email_recycler_view, and post_title is never looked up.
    missingId: {
      id = R.id.add_button;
      AppCompatButton addButton = rootView.findViewById(id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.email_not_verified_message_card;
      CardView emailNotVerifiedMessageCard = rootView.findViewById(id);
      if (emailNotVerifiedMessageCard == null) {
        break missingId;
      }

      id = R.id.email_recycler_view;
      // bind only locates the RecyclerView and sets no adapter or layout manager, so the caller
      // must supply them.
      RecyclerView emailRecyclerView = rootView.findViewById(id);
      if (emailRecyclerView == null) {
        break missingId;
      }

      id = R.id.post_title;
      TextView postTitle = rootView.findViewById(id);
      if (postTitle == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException for any other root type.
      return new ContentEmailSettingsBinding((LinearLayout) rootView, addButton,
          emailNotVerifiedMessageCard, emailRecyclerView, postTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
