/*
 * Gives typed access to the login layout: a RelativeLayout root holding a scrolling form with
 * username and password inputs, a sign-in button, reset-password and sign-up links, a progress bar
 * and a logo image. inflate builds the view tree detached, adds it to a parent only on request,
 * and calls bind. bind resolves eight children by ID in a fixed order, casts the root once, and
 * either returns the binding or throws naming the first missing ID. The root is exposed both
 * through getRoot() and as contentLogin.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Each public field is non-null in any instance, since the private constructor is reached only
 * after bind has found every view.
 */
public final class ContentLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton buttonSignIn;

  /**
   * This holds the same object as rootView; bind casts the root to get it and does no lookup for
   * it.
   */
  @NonNull
  public final RelativeLayout contentLogin;

  @NonNull
  public final TextView linkResetPassword;

  @NonNull
  public final TextView linkSignUp;

  @NonNull
  public final ScrollView loginForm;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final TextInputEditText username;

  private ContentLoginBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatButton buttonSignIn,
      @NonNull RelativeLayout contentLogin, @NonNull TextView linkResetPassword,
      @NonNull TextView linkSignUp, @NonNull ScrollView loginForm, @NonNull ProgressBar loginProgress,
      @NonNull ImageView logoImage, @NonNull TextInputEditText password,
      @NonNull TextInputEditText username) {
    this.rootView = rootView;
    this.buttonSignIn = buttonSignIn;
    this.contentLogin = contentLogin;
    this.linkResetPassword = linkResetPassword;
    this.linkSignUp = linkSignUp;
    this.loginForm = loginForm;
    this.loginProgress = loginProgress;
    this.logoImage = logoImage;
    this.password = password;
    this.username = username;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach leave the root detached, so the caller has to add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that inflate returns the login root rather than the parent; bind
    // needs that root.
    View root = inflater.inflate(R.layout.content_login, parent, false);
    // attachToParent true with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentLoginBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its ID set.
    int id;
    missingId: {
      // button_sign_in is checked first, so if it is missing its ID is reported even when other
      // views are also absent.
      id = R.id.button_sign_in;
      AppCompatButton buttonSignIn = rootView.findViewById(id);
      if (buttonSignIn == null) {
        break missingId;
      }

      // This cast comes after the first lookup, so a missing sign-in button is reported before a
      // root of the wrong type throws ClassCastException.
      RelativeLayout contentLogin = (RelativeLayout) rootView;

      id = R.id.link_reset_password;
      TextView linkResetPassword = rootView.findViewById(id);
      if (linkResetPassword == null) {
        break missingId;
      }

      id = R.id.link_sign_up;
      TextView linkSignUp = rootView.findViewById(id);
      if (linkSignUp == null) {
        break missingId;
      }

      id = R.id.login_form;
      ScrollView loginForm = rootView.findViewById(id);
      if (loginForm == null) {
        break missingId;
      }

      id = R.id.login_progress;
      ProgressBar loginProgress = rootView.findViewById(id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputEditText password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.username;
      TextInputEditText username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      // The second cast of rootView matches the one that already succeeded above, so it cannot
      // throw here.
      return new ContentLoginBinding((RelativeLayout) rootView, buttonSignIn, contentLogin,
          linkResetPassword, linkSignUp, loginForm, loginProgress, logoImage, password, username);
    }
    // For example, if only username is missing, seven lookups pass and id still holds
    // R.id.username, which getResourceName turns into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
