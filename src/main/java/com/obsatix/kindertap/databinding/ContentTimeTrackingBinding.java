/*
 * Collects typed references to the views of the content_time_tracking layout, from the background
 * image and banner through the numbered code buttons and the date and time labels to the message,
 * preview and warning panels. Instances come only from bind, reached directly or through the
 * inflate methods. bind looks each id up in a fixed order, stops at the first id the tree lacks
 * and throws a NullPointerException naming it, so a returned binding has no null field. The fields
 * are final, so inflating again gives a new tree and a new binding.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ContentTimeTrackingBinding implements ViewBinding {
  /**
   * Private root that getRoot returns typed as RelativeLayout; contentLayout refers to the same
   * object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final TextView bannerLabel;

  /**
   * codeBtn0 to codeBtn9 are plain Buttons bound from code_btn_0 to code_btn_9 in ascending order,
   * and the index in each field name matches the digit in its id.
   */
  @NonNull
  public final Button codeBtn0;

  @NonNull
  public final Button codeBtn1;

  @NonNull
  public final Button codeBtn2;

  @NonNull
  public final Button codeBtn3;

  @NonNull
  public final Button codeBtn4;

  @NonNull
  public final Button codeBtn5;

  @NonNull
  public final Button codeBtn6;

  @NonNull
  public final Button codeBtn7;

  @NonNull
  public final Button codeBtn8;

  @NonNull
  public final Button codeBtn9;

  /**
   * Unlike the numbered buttons, cancel and done are ImageButtons, so a layout that uses a plain
   * Button for either fails the cast in bind.
   */
  @NonNull
  public final ImageButton codeBtnCancel;

  @NonNull
  public final ImageButton codeBtnDone;

  @NonNull
  public final RelativeLayout codeDigitLayout;

  @NonNull
  public final TextView codeLabel;

  /**
   * Not looked up by id: bind stores the root itself here, so contentLayout and getRoot return the
   * same view for every instance.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final RelativeLayout dateTimeLayout;

  @NonNull
  public final ImageButton exitButton;

  @NonNull
  public final TextView greenPassLastUpdateLabel;

  @NonNull
  public final LinearLayout greenPassLastUpdateLayout;

  /**
   * Typed as ConstraintLayout, unlike the other containers, which are RelativeLayout, LinearLayout
   * or FrameLayout. Changing this view's class in the layout means changing this field, the
   * constructor parameter and the cast in bind together.
   */
  @NonNull
  public final ConstraintLayout greenPassLayout;

  @NonNull
  public final ImageButton loginWithCodeTTButton;

  @NonNull
  public final ImageButton loginWithCodeTTHorizontalButton;

  @NonNull
  public final AppCompatButton messageCloseButton;

  @NonNull
  public final TextView messageDescription;

  /**
   * Bound as an ImageButton, not an ImageView, so the layout entry for message_image must be an
   * ImageButton or a subclass.
   */
  @NonNull
  public final ImageButton messageImage;

  @NonNull
  public final RelativeLayout messageLayout;

  @NonNull
  public final TextView messageTitle;

  @NonNull
  public final RelativeLayout previewClickLayout;

  @NonNull
  public final ImageButton previewCloseButton;

  @NonNull
  public final FrameLayout previewFrame;

  @NonNull
  public final TextView previewKidName;

  @NonNull
  public final RelativeLayout previewLayout;

  @NonNull
  public final ImageButton qrCodeButton;

  @NonNull
  public final TextView secondsLabel;

  @NonNull
  public final TextView timeLabel;

  @NonNull
  public final RelativeLayout timeLayout;

  @NonNull
  public final TextView warningLabel;

  @NonNull
  public final LinearLayout warningLayout;

  /**
   * Parameters follow the field order and the argument order in bind. Ten Button parameters and
   * many TextView and RelativeLayout parameters sit side by side, so a reordering still compiles
   * but silently swaps views, for example codeBtn3 receiving the code_btn_4 view.
   */
  private ContentTimeTrackingBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull TextView bannerLabel, @NonNull Button codeBtn0,
      @NonNull Button codeBtn1, @NonNull Button codeBtn2, @NonNull Button codeBtn3,
      @NonNull Button codeBtn4, @NonNull Button codeBtn5, @NonNull Button codeBtn6,
      @NonNull Button codeBtn7, @NonNull Button codeBtn8, @NonNull Button codeBtn9,
      @NonNull ImageButton codeBtnCancel, @NonNull ImageButton codeBtnDone,
      @NonNull RelativeLayout codeDigitLayout, @NonNull TextView codeLabel,
      @NonNull RelativeLayout contentLayout, @NonNull TextView dateLabel,
      @NonNull RelativeLayout dateTimeLayout, @NonNull ImageButton exitButton,
      @NonNull TextView greenPassLastUpdateLabel,
      @NonNull LinearLayout greenPassLastUpdateLayout, @NonNull ConstraintLayout greenPassLayout,
      @NonNull ImageButton loginWithCodeTTButton,
      @NonNull ImageButton loginWithCodeTTHorizontalButton,
      @NonNull AppCompatButton messageCloseButton, @NonNull TextView messageDescription,
      @NonNull ImageButton messageImage, @NonNull RelativeLayout messageLayout,
      @NonNull TextView messageTitle, @NonNull RelativeLayout previewClickLayout,
      @NonNull ImageButton previewCloseButton, @NonNull FrameLayout previewFrame,
      @NonNull TextView previewKidName, @NonNull RelativeLayout previewLayout,
      @NonNull ImageButton qrCodeButton, @NonNull TextView secondsLabel,
      @NonNull TextView timeLabel, @NonNull RelativeLayout timeLayout,
      @NonNull TextView warningLabel, @NonNull LinearLayout warningLayout) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.bannerLabel = bannerLabel;
    this.codeBtn0 = codeBtn0;
    this.codeBtn1 = codeBtn1;
    this.codeBtn2 = codeBtn2;
    this.codeBtn3 = codeBtn3;
    this.codeBtn4 = codeBtn4;
    this.codeBtn5 = codeBtn5;
    this.codeBtn6 = codeBtn6;
    this.codeBtn7 = codeBtn7;
    this.codeBtn8 = codeBtn8;
    this.codeBtn9 = codeBtn9;
    this.codeBtnCancel = codeBtnCancel;
    this.codeBtnDone = codeBtnDone;
    this.codeDigitLayout = codeDigitLayout;
    this.codeLabel = codeLabel;
    this.contentLayout = contentLayout;
    this.dateLabel = dateLabel;
    this.dateTimeLayout = dateTimeLayout;
    this.exitButton = exitButton;
    this.greenPassLastUpdateLabel = greenPassLastUpdateLabel;
    this.greenPassLastUpdateLayout = greenPassLastUpdateLayout;
    this.greenPassLayout = greenPassLayout;
    this.loginWithCodeTTButton = loginWithCodeTTButton;
    this.loginWithCodeTTHorizontalButton = loginWithCodeTTHorizontalButton;
    this.messageCloseButton = messageCloseButton;
    this.messageDescription = messageDescription;
    this.messageImage = messageImage;
    this.messageLayout = messageLayout;
    this.messageTitle = messageTitle;
    this.previewClickLayout = previewClickLayout;
    this.previewCloseButton = previewCloseButton;
    this.previewFrame = previewFrame;
    this.previewKidName = previewKidName;
    this.previewLayout = previewLayout;
    this.qrCodeButton = qrCodeButton;
    this.secondsLabel = secondsLabel;
    this.timeLabel = timeLabel;
    this.timeLayout = timeLayout;
    this.warningLabel = warningLabel;
    this.warningLayout = warningLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the outermost view, which the caller must add to a container itself when inflating
    // with attachToParent false.
    return rootView;
  }

  @NonNull
  public static ContentTimeTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout parameters and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTimeTrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. parent only guides the layout parameters and attaching is
    // done by addView below, so attachToParent true with a null parent fails at parent.addView.
    View root = inflater.inflate(R.layout.content_time_tracking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentTimeTrackingBinding bind(@NonNull View rootView) {
    // Holds the id requested last, and that value builds the error message after a break.
    int id;
    // Leaving this labeled block early is the only failure path. Normal completion returns from
    // inside it, so the code after the block runs only for a missing view.
    missingId: {
      id = R.id.background_image;
      ImageView backgroundImage = (ImageView) rootView.findViewById(id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.banner_label;
      TextView bannerLabel = (TextView) rootView.findViewById(id);
      if (bannerLabel == null) {
        break missingId;
      }

      id = R.id.code_btn_0;
      Button codeBtn0 = (Button) rootView.findViewById(id);
      if (codeBtn0 == null) {
        break missingId;
      }

      id = R.id.code_btn_1;
      Button codeBtn1 = (Button) rootView.findViewById(id);
      if (codeBtn1 == null) {
        break missingId;
      }

      id = R.id.code_btn_2;
      Button codeBtn2 = (Button) rootView.findViewById(id);
      if (codeBtn2 == null) {
        break missingId;
      }

      id = R.id.code_btn_3;
      Button codeBtn3 = (Button) rootView.findViewById(id);
      if (codeBtn3 == null) {
        break missingId;
      }

      id = R.id.code_btn_4;
      Button codeBtn4 = (Button) rootView.findViewById(id);
      if (codeBtn4 == null) {
        break missingId;
      }

      id = R.id.code_btn_5;
      Button codeBtn5 = (Button) rootView.findViewById(id);
      if (codeBtn5 == null) {
        break missingId;
      }

      id = R.id.code_btn_6;
      Button codeBtn6 = (Button) rootView.findViewById(id);
      if (codeBtn6 == null) {
        break missingId;
      }

      id = R.id.code_btn_7;
      Button codeBtn7 = (Button) rootView.findViewById(id);
      if (codeBtn7 == null) {
        break missingId;
      }

      id = R.id.code_btn_8;
      Button codeBtn8 = (Button) rootView.findViewById(id);
      if (codeBtn8 == null) {
        break missingId;
      }

      id = R.id.code_btn_9;
      Button codeBtn9 = (Button) rootView.findViewById(id);
      if (codeBtn9 == null) {
        break missingId;
      }

      id = R.id.code_btn_cancel;
      ImageButton codeBtnCancel = (ImageButton) rootView.findViewById(id);
      if (codeBtnCancel == null) {
        break missingId;
      }

      id = R.id.code_btn_done;
      ImageButton codeBtnDone = (ImageButton) rootView.findViewById(id);
      if (codeBtnDone == null) {
        break missingId;
      }

      id = R.id.code_digit_layout;
      RelativeLayout codeDigitLayout = (RelativeLayout) rootView.findViewById(id);
      if (codeDigitLayout == null) {
        break missingId;
      }

      id = R.id.code_label;
      TextView codeLabel = (TextView) rootView.findViewById(id);
      if (codeLabel == null) {
        break missingId;
      }

      // The root is reused as contentLayout without a lookup. id still equals R.id.code_label
      // here, which is harmless because that id's null check has already passed.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.date_label;
      TextView dateLabel = (TextView) rootView.findViewById(id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.date_time_layout;
      RelativeLayout dateTimeLayout = (RelativeLayout) rootView.findViewById(id);
      if (dateTimeLayout == null) {
        break missingId;
      }

      id = R.id.exit_button;
      ImageButton exitButton = (ImageButton) rootView.findViewById(id);
      if (exitButton == null) {
        break missingId;
      }

      // Three green_pass ids are resolved in a row: a TextView, a LinearLayout and a
      // ConstraintLayout. A miss in any of them reports that specific id.
      id = R.id.green_pass_last_update_label;
      TextView greenPassLastUpdateLabel = (TextView) rootView.findViewById(id);
      if (greenPassLastUpdateLabel == null) {
        break missingId;
      }

      id = R.id.green_pass_last_update_layout;
      LinearLayout greenPassLastUpdateLayout = (LinearLayout) rootView.findViewById(id);
      if (greenPassLastUpdateLayout == null) {
        break missingId;
      }

      id = R.id.green_pass_layout;
      ConstraintLayout greenPassLayout = (ConstraintLayout) rootView.findViewById(id);
      if (greenPassLayout == null) {
        break missingId;
      }

      // The codeTT ids mix letter case, so an error message keeps that case, for example ending in
      // id/login_with_codeTT_button.
      id = R.id.login_with_codeTT_button;
      ImageButton loginWithCodeTTButton = (ImageButton) rootView.findViewById(id);
      if (loginWithCodeTTButton == null) {
        break missingId;
      }

      id = R.id.login_with_codeTT_horizontal_button;
      ImageButton loginWithCodeTTHorizontalButton = (ImageButton) rootView.findViewById(id);
      if (loginWithCodeTTHorizontalButton == null) {
        break missingId;
      }

      // Cast to AppCompatButton. A view with this id whose class is not an AppCompatButton throws
      // ClassCastException here, which bind does not catch, rather than the missing-view error.
      id = R.id.message_close_button;
      AppCompatButton messageCloseButton = (AppCompatButton) rootView.findViewById(id);
      if (messageCloseButton == null) {
        break missingId;
      }

      id = R.id.message_description;
      TextView messageDescription = (TextView) rootView.findViewById(id);
      if (messageDescription == null) {
        break missingId;
      }

      id = R.id.message_image;
      ImageButton messageImage = (ImageButton) rootView.findViewById(id);
      if (messageImage == null) {
        break missingId;
      }

      id = R.id.message_layout;
      RelativeLayout messageLayout = (RelativeLayout) rootView.findViewById(id);
      if (messageLayout == null) {
        break missingId;
      }

      id = R.id.message_title;
      TextView messageTitle = (TextView) rootView.findViewById(id);
      if (messageTitle == null) {
        break missingId;
      }

      id = R.id.preview_click_layout;
      RelativeLayout previewClickLayout = (RelativeLayout) rootView.findViewById(id);
      if (previewClickLayout == null) {
        break missingId;
      }

      id = R.id.preview_close_button;
      ImageButton previewCloseButton = (ImageButton) rootView.findViewById(id);
      if (previewCloseButton == null) {
        break missingId;
      }

      id = R.id.preview_frame;
      FrameLayout previewFrame = (FrameLayout) rootView.findViewById(id);
      if (previewFrame == null) {
        break missingId;
      }

      id = R.id.preview_kid_name;
      TextView previewKidName = (TextView) rootView.findViewById(id);
      if (previewKidName == null) {
        break missingId;
      }

      id = R.id.preview_layout;
      RelativeLayout previewLayout = (RelativeLayout) rootView.findViewById(id);
      if (previewLayout == null) {
        break missingId;
      }

      id = R.id.qr_code_button;
      ImageButton qrCodeButton = (ImageButton) rootView.findViewById(id);
      if (qrCodeButton == null) {
        break missingId;
      }

      id = R.id.seconds_label;
      TextView secondsLabel = (TextView) rootView.findViewById(id);
      if (secondsLabel == null) {
        break missingId;
      }

      id = R.id.time_label;
      TextView timeLabel = (TextView) rootView.findViewById(id);
      if (timeLabel == null) {
        break missingId;
      }

      id = R.id.time_layout;
      RelativeLayout timeLayout = (RelativeLayout) rootView.findViewById(id);
      if (timeLayout == null) {
        break missingId;
      }

      id = R.id.warning_label;
      TextView warningLabel = (TextView) rootView.findViewById(id);
      if (warningLabel == null) {
        break missingId;
      }

      // Last lookup: once warning_layout is found, every required view is present and the binding
      // is built.
      id = R.id.warning_layout;
      LinearLayout warningLayout = (LinearLayout) rootView.findViewById(id);
      if (warningLayout == null) {
        break missingId;
      }

      // Arguments must stay aligned with the constructor parameters. The root is passed both as
      // rootView and again through contentLayout.
      return new ContentTimeTrackingBinding((RelativeLayout) rootView, backgroundImage, bannerLabel,
          codeBtn0, codeBtn1, codeBtn2, codeBtn3, codeBtn4, codeBtn5, codeBtn6, codeBtn7, codeBtn8,
          codeBtn9, codeBtnCancel, codeBtnDone, codeDigitLayout, codeLabel, contentLayout,
          dateLabel, dateTimeLayout, exitButton, greenPassLastUpdateLabel, greenPassLastUpdateLayout,
          greenPassLayout, loginWithCodeTTButton, loginWithCodeTTHorizontalButton,
          messageCloseButton, messageDescription, messageImage, messageLayout, messageTitle,
          previewClickLayout, previewCloseButton, previewFrame, previewKidName, previewLayout,
          qrCodeButton, secondsLabel, timeLabel, timeLayout, warningLabel, warningLayout);
    }
    // Worked case: if the tree has every view up to exit_button but lacks
    // green_pass_last_update_label, the checks break with id set to
    // R.id.green_pass_last_update_label. getResourceName turns that into a name ending in
    // id/green_pass_last_update_label, and the message is the fixed prefix followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a caller that wants to recover from an incomplete layout
    // must catch that type. The message, not the type, tells which view was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
