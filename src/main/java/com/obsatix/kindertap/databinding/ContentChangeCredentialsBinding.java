/*
 * Gives typed access to the views of the content_change_credentials layout: three EditText fields,
 * an AutoCompleteTextView, several TextView labels, and a ScrollView and LinearLayout that hold
 * the form. The inflate overloads create the tree and hand its root to bind. bind checks eleven
 * IDs in a fixed order and fails on the first one not found, so a partly matching tree never
 * yields an instance. The root is kept on its own and returned by getRoot as a LinearLayout.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * Instances come only from bind, which reaches the private constructor only after every lookup
 * succeeded, so each field refers to a view found in the tree under rootView.
 */
public final class ContentChangeCredentialsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText confirmPassword;

  @NonNull
  public final TextView infoPasswordExpired;

  @NonNull
  public final TextView infoPasswordNoChange;

  @NonNull
  public final TextView infoResetPassword;

  @NonNull
  public final LinearLayout inputLinearForm;

  @NonNull
  public final ScrollView inputScrollForm;

  @NonNull
  public final TextView linkResetPassword;

  @NonNull
  public final EditText newPassword;

  @NonNull
  public final EditText password;

  /**
   * Typed as AutoCompleteTextView, so if the layout declared another view type under this ID, the
   * assignment in bind would throw ClassCastException.
   */
  @NonNull
  public final AutoCompleteTextView username;

  @NonNull
  public final TextView usernameErrorMessage;

  private ContentChangeCredentialsBinding(@NonNull LinearLayout rootView,
      @NonNull EditText confirmPassword, @NonNull TextView infoPasswordExpired,
      @NonNull TextView infoPasswordNoChange, @NonNull TextView infoResetPassword,
      @NonNull LinearLayout inputLinearForm, @NonNull ScrollView inputScrollForm,
      @NonNull TextView linkResetPassword, @NonNull EditText newPassword,
      @NonNull EditText password, @NonNull AutoCompleteTextView username,
      @NonNull TextView usernameErrorMessage) {
    this.rootView = rootView;
    this.confirmPassword = confirmPassword;
    this.infoPasswordExpired = infoPasswordExpired;
    this.infoPasswordNoChange = infoPasswordNoChange;
    this.infoResetPassword = infoResetPassword;
    this.inputLinearForm = inputLinearForm;
    this.inputScrollForm = inputScrollForm;
    this.linkResetPassword = linkResetPassword;
    this.newPassword = newPassword;
    this.password = password;
    this.username = username;
    this.usernameErrorMessage = usernameErrorMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentChangeCredentialsBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent and no attachment; the returned root is not in any hierarchy until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentChangeCredentialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflater returns the layout's own root rather than
    // the parent; attaching is done by addView below, which throws if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.content_change_credentials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentChangeCredentialsBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, once the block is left by break, it still holds the ID
    // that was not found.
    int id;
    // Lookups run in the listed order and the first null ends the block; for example, if only the
    // username view is absent, the nine lookups before it succeed, the last one is skipped, and id
    // still holds R.id.username when the error is built.
    missingId: {
      id = R.id.confirm_password;
      EditText confirmPassword = rootView.findViewById(id);
      if (confirmPassword == null) {
        break missingId;
      }

      id = R.id.info_password_expired;
      TextView infoPasswordExpired = rootView.findViewById(id);
      if (infoPasswordExpired == null) {
        break missingId;
      }

      id = R.id.info_password_no_change;
      TextView infoPasswordNoChange = rootView.findViewById(id);
      if (infoPasswordNoChange == null) {
        break missingId;
      }

      id = R.id.info_reset_password;
      TextView infoResetPassword = rootView.findViewById(id);
      if (infoResetPassword == null) {
        break missingId;
      }

      id = R.id.input_linear_form;
      LinearLayout inputLinearForm = rootView.findViewById(id);
      if (inputLinearForm == null) {
        break missingId;
      }

      id = R.id.input_scroll_form;
      ScrollView inputScrollForm = rootView.findViewById(id);
      if (inputScrollForm == null) {
        break missingId;
      }

      id = R.id.link_reset_password;
      TextView linkResetPassword = rootView.findViewById(id);
      if (linkResetPassword == null) {
        break missingId;
      }

      id = R.id.new_password;
      EditText newPassword = rootView.findViewById(id);
      if (newPassword == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.username;
      AutoCompleteTextView username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      id = R.id.username_error_message;
      TextView usernameErrorMessage = rootView.findViewById(id);
      if (usernameErrorMessage == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so bind throws ClassCastException for any other root
      // type even when all eleven children are present.
      return new ContentChangeCredentialsBinding((LinearLayout) rootView, confirmPassword,
          infoPasswordExpired, infoPasswordNoChange, infoResetPassword, inputLinearForm,
          inputScrollForm, linkResetPassword, newPassword, password, username, usernameErrorMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the absence as a NullPointerException whose message carries the full resource name
    // from getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
