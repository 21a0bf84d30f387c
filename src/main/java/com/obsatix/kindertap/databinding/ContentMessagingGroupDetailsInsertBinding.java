/*
 * Holds typed references to the views of the content_messaging_group_details_insert layout: a
 * RelativeLayout root with name and description text inputs and their wrapping layouts, a loading
 * ConstraintLayout, a FrameLayout container, and a users-reply checkbox with its title,
 * description and layout. The inflate overloads build the view tree from that layout and pass its
 * root to bind. bind looks up each child by id and either returns an instance with every field set
 * or throws a NullPointerException naming the first id it could not find. After construction the
 * instance only holds the references and does no further lookups.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ContentMessagingGroupDetailsInsertBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, because bind passes the root view for both arguments.
   */
  @NonNull
  public final RelativeLayout contentPostActivityEdit;

  @NonNull
  public final TextInputEditText description;

  @NonNull
  public final TextInputLayout descriptionLayout;

  @NonNull
  public final ConstraintLayout loadingLayout;

  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final FrameLayout profilePictureFragmentContainer;

  @NonNull
  public final CheckBox usersReply;

  @NonNull
  public final TextView usersReplyDescription;

  @NonNull
  public final ConstraintLayout usersReplyLayout;

  @NonNull
  public final TextView usersReplyTitle;

  /**
   * Private so that instances come only from bind, which passes views it has already found in the
   * same tree.
   */
  private ContentMessagingGroupDetailsInsertBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentPostActivityEdit, @NonNull TextInputEditText description,
      @NonNull TextInputLayout descriptionLayout, @NonNull ConstraintLayout loadingLayout,
      @NonNull TextInputEditText name, @NonNull TextInputLayout nameLayout,
      @NonNull FrameLayout profilePictureFragmentContainer, @NonNull CheckBox usersReply,
      @NonNull TextView usersReplyDescription, @NonNull ConstraintLayout usersReplyLayout,
      @NonNull TextView usersReplyTitle) {
    this.rootView = rootView;
    this.contentPostActivityEdit = contentPostActivityEdit;
    this.description = description;
    this.descriptionLayout = descriptionLayout;
    this.loadingLayout = loadingLayout;
    this.name = name;
    this.nameLayout = nameLayout;
    this.profilePictureFragmentContainer = profilePictureFragmentContainer;
    this.usersReply = usersReply;
    this.usersReplyDescription = usersReplyDescription;
    this.usersReplyLayout = usersReplyLayout;
    this.usersReplyTitle = usersReplyTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no layout params from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static ContentMessagingGroupDetailsInsertBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMessagingGroupDetailsInsertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and the add is done by hand below, so the parent is
    // still used to build layout params. When attachToParent is true, parent must be non-null, or
    // addView throws.
    View root = inflater.inflate(R.layout.content_messaging_group_details_insert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMessagingGroupDetailsInsertBinding bind(@NonNull View rootView) {
    // Each step stores the id before its lookup, so after a break id still holds the view that was
    // missing. Checks run in field order, so with both description and name absent the error names
    // description.
    int id;
    missingId: {
      // The root must be a RelativeLayout; otherwise this cast throws ClassCastException before
      // any id is checked.
      RelativeLayout contentPostActivityEdit = (RelativeLayout) rootView;

      id = R.id.description;
      // findViewById's generic result is cast on assignment, so a view with this id but another
      // class throws ClassCastException instead of taking the missing-id path.
      TextInputEditText description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_layout;
      TextInputLayout descriptionLayout = rootView.findViewById(id);
      if (descriptionLayout == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      ConstraintLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.name;
      TextInputEditText name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputLayout nameLayout = rootView.findViewById(id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.profile_picture_fragment_container;
      FrameLayout profilePictureFragmentContainer = rootView.findViewById(id);
      if (profilePictureFragmentContainer == null) {
        break missingId;
      }

      id = R.id.users_reply;
      CheckBox usersReply = rootView.findViewById(id);
      if (usersReply == null) {
        break missingId;
      }

      id = R.id.users_reply_description;
      TextView usersReplyDescription = rootView.findViewById(id);
      if (usersReplyDescription == null) {
        break missingId;
      }

      id = R.id.users_reply_layout;
      ConstraintLayout usersReplyLayout = rootView.findViewById(id);
      if (usersReplyLayout == null) {
        break missingId;
      }

      id = R.id.users_reply_title;
      TextView usersReplyTitle = rootView.findViewById(id);
      if (usersReplyTitle == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the root is passed twice, as rootView and as
      // contentPostActivityEdit.
      return new ContentMessagingGroupDetailsInsertBinding((RelativeLayout) rootView,
          contentPostActivityEdit, description, descriptionLayout, loadingLayout, name, nameLayout,
          profilePictureFragmentContainer, usersReply, usersReplyDescription, usersReplyLayout,
          usersReplyTitle);
    }
    // Reached only through a break. The id becomes its full resource name, such as
    // "com.obsatix.kindertap:id/name", for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a partly bound instance with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
