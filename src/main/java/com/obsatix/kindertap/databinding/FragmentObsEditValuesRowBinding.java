/*
 * Gives typed, non-null access to the views of the fragment_obs_edit_values_row layout, whose root
 * is a LinearLayout. Either inflate overload inflates that layout and sends its top view to bind.
 * bind searches the tree for each required id in turn and builds the binding only when all of them
 * are present. The first missing id ends the search with a NullPointerException that carries that
 * id's resource name. The resulting object only holds final view references and adds no behaviour
 * of its own.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Every field is final and non-null once constructed; only bind creates instances, through the
 * private constructor.
 */
public final class FragmentObsEditValuesRowBinding implements ViewBinding {
  /**
   * Returned by getRoot; declared LinearLayout because bind casts the bound root to that class, so
   * a layout with another root type fails there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox elementCheckBox;

  @NonNull
  public final TextView elementDescription;

  /**
   * Declared as the Material TextInputLayout, so the view with this id in the layout must be that
   * class or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final TextInputLayout elementEditTextLongLayout;

  @NonNull
  public final TextInputEditText elementEditTextLongText;

  @NonNull
  public final TextInputLayout elementEditTextShortLayout;

  @NonNull
  public final TextInputEditText elementEditTextShortText;

  @NonNull
  public final LinearLayout elementLayout;

  @NonNull
  public final RelativeLayout elementRowLayout;

  @NonNull
  public final TextView elementTitle;

  @NonNull
  public final TextView elementValueText;

  @NonNull
  public final ImageView itemCheckImage;

  @NonNull
  public final TextView itemDescription;

  @NonNull
  public final RelativeLayout itemRowLayout;

  @NonNull
  public final RelativeLayout itemSeparator;

  /**
   * Declared as AppCompatTextView rather than TextView, so the layout must provide that class
   * here; a plain TextView with this id fails the cast in bind.
   */
  @NonNull
  public final AppCompatTextView itemTitle;

  @NonNull
  public final AppCompatTextView itemValueText;

  @NonNull
  public final LinearLayout mediasButtonLayout;

  @NonNull
  public final ImageButton mediasCameraButton;

  @NonNull
  public final ImageButton mediasGalleryButton;

  @NonNull
  public final TextView mediasLabel;

  @NonNull
  public final RelativeLayout mediasLayout;

  @NonNull
  public final RecyclerView mediasRecyclerView;

  private FragmentObsEditValuesRowBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox elementCheckBox, @NonNull TextView elementDescription,
      @NonNull TextInputLayout elementEditTextLongLayout,
      @NonNull TextInputEditText elementEditTextLongText,
      @NonNull TextInputLayout elementEditTextShortLayout,
      @NonNull TextInputEditText elementEditTextShortText, @NonNull LinearLayout elementLayout,
      @NonNull RelativeLayout elementRowLayout, @NonNull TextView elementTitle,
      @NonNull TextView elementValueText, @NonNull ImageView itemCheckImage,
      @NonNull TextView itemDescription, @NonNull RelativeLayout itemRowLayout,
      @NonNull RelativeLayout itemSeparator, @NonNull AppCompatTextView itemTitle,
      @NonNull AppCompatTextView itemValueText, @NonNull LinearLayout mediasButtonLayout,
      @NonNull ImageButton mediasCameraButton, @NonNull ImageButton mediasGalleryButton,
      @NonNull TextView mediasLabel, @NonNull RelativeLayout mediasLayout,
      @NonNull RecyclerView mediasRecyclerView) {
    this.rootView = rootView;
    this.elementCheckBox = elementCheckBox;
    this.elementDescription = elementDescription;
    this.elementEditTextLongLayout = elementEditTextLongLayout;
    this.elementEditTextLongText = elementEditTextLongText;
    this.elementEditTextShortLayout = elementEditTextShortLayout;
    this.elementEditTextShortText = elementEditTextShortText;
    this.elementLayout = elementLayout;
    this.elementRowLayout = elementRowLayout;
    this.elementTitle = elementTitle;
    this.elementValueText = elementValueText;
    this.itemCheckImage = itemCheckImage;
    this.itemDescription = itemDescription;
    this.itemRowLayout = itemRowLayout;
    this.itemSeparator = itemSeparator;
    this.itemTitle = itemTitle;
    this.itemValueText = itemValueText;
    this.mediasButtonLayout = mediasButtonLayout;
    this.mediasCameraButton = mediasCameraButton;
    this.mediasGalleryButton = mediasGalleryButton;
    this.mediasLabel = mediasLabel;
    this.mediasLayout = mediasLayout;
    this.mediasRecyclerView = mediasRecyclerView;
  }

  /**
   * Hands back the same LinearLayout that bind was given; this binding does not attach or detach
   * it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attachment, so the root's layout
   * parameters are not built against any container.
   */
  @NonNull
  public static FragmentObsEditValuesRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, since the method calls addView on it;
   * with false, a null parent is accepted.
   */
  @NonNull
  public static FragmentObsEditValuesRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false at this point so the inflater returns the row's own root instead
    // of parent; parent is used only to build layout parameters for that root.
    View root = inflater.inflate(R.layout.fragment_obs_edit_values_row, parent, false);
    // Adding the root separately keeps the attach step optional without changing which view bind
    // receives.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree contains every required id. Lookups follow field-name order, so
   * if both item_title and medias_label are absent, only item_title is named, because it is
   * checked first.
   */
  @NonNull
  public static FragmentObsEditValuesRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // The id is stored before each lookup, which lets the code after the block report exactly
      // the lookup that returned null.
      id = R.id.element_check_box;
      // findViewById matches the root itself or any descendant; assigning to CheckBox casts the
      // result, so a view with this id of another class throws ClassCastException rather than
      // being treated as missing.
      CheckBox elementCheckBox = rootView.findViewById(id);
      if (elementCheckBox == null) {
        break missingId;
      }

      id = R.id.element_description;
      TextView elementDescription = rootView.findViewById(id);
      if (elementDescription == null) {
        break missingId;
      }

      id = R.id.element_edit_text_long_layout;
      TextInputLayout elementEditTextLongLayout = rootView.findViewById(id);
      if (elementEditTextLongLayout == null) {
        break missingId;
      }

      id = R.id.element_edit_text_long_text;
      TextInputEditText elementEditTextLongText = rootView.findViewById(id);
      if (elementEditTextLongText == null) {
        break missingId;
      }

      id = R.id.element_edit_text_short_layout;
      TextInputLayout elementEditTextShortLayout = rootView.findViewById(id);
      if (elementEditTextShortLayout == null) {
        break missingId;
      }

      id = R.id.element_edit_text_short_text;
      TextInputEditText elementEditTextShortText = rootView.findViewById(id);
      if (elementEditTextShortText == null) {
        break missingId;
      }

      id = R.id.element_layout;
      LinearLayout elementLayout = rootView.findViewById(id);
      if (elementLayout == null) {
        break missingId;
      }

      id = R.id.element_row_layout;
      RelativeLayout elementRowLayout = rootView.findViewById(id);
      if (elementRowLayout == null) {
        break missingId;
      }

      id = R.id.element_title;
      TextView elementTitle = rootView.findViewById(id);
      if (elementTitle == null) {
        break missingId;
      }

      id = R.id.element_value_text;
      TextView elementValueText = rootView.findViewById(id);
      if (elementValueText == null) {
        break missingId;
      }

      id = R.id.item_check_image;
      ImageView itemCheckImage = rootView.findViewById(id);
      if (itemCheckImage == null) {
        break missingId;
      }

      id = R.id.item_description;
      TextView itemDescription = rootView.findViewById(id);
      if (itemDescription == null) {
        break missingId;
      }

      id = R.id.item_row_layout;
      RelativeLayout itemRowLayout = rootView.findViewById(id);
      if (itemRowLayout == null) {
        break missingId;
      }

      id = R.id.item_separator;
      RelativeLayout itemSeparator = rootView.findViewById(id);
      if (itemSeparator == null) {
        break missingId;
      }

      id = R.id.item_title;
      AppCompatTextView itemTitle = rootView.findViewById(id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.item_value_text;
      AppCompatTextView itemValueText = rootView.findViewById(id);
      if (itemValueText == null) {
        break missingId;
      }

      id = R.id.medias_button_layout;
      LinearLayout mediasButtonLayout = rootView.findViewById(id);
      if (mediasButtonLayout == null) {
        break missingId;
      }

      id = R.id.medias_camera_button;
      ImageButton mediasCameraButton = rootView.findViewById(id);
      if (mediasCameraButton == null) {
        break missingId;
      }

      id = R.id.medias_gallery_button;
      ImageButton mediasGalleryButton = rootView.findViewById(id);
      if (mediasGalleryButton == null) {
        break missingId;
      }

      id = R.id.medias_label;
      TextView mediasLabel = rootView.findViewById(id);
      if (mediasLabel == null) {
        break missingId;
      }

      id = R.id.medias_layout;
      RelativeLayout mediasLayout = rootView.findViewById(id);
      if (mediasLayout == null) {
        break missingId;
      }

      id = R.id.medias_recycler_view;
      RecyclerView mediasRecyclerView = rootView.findViewById(id);
      if (mediasRecyclerView == null) {
        break missingId;
      }

      // Runs only when every lookup succeeded; casting rootView to LinearLayout requires the bound
      // root itself to be that class.
      return new FragmentObsEditValuesRowBinding((LinearLayout) rootView, elementCheckBox,
          elementDescription, elementEditTextLongLayout, elementEditTextLongText,
          elementEditTextShortLayout, elementEditTextShortText, elementLayout, elementRowLayout,
          elementTitle, elementValueText, itemCheckImage, itemDescription, itemRowLayout,
          itemSeparator, itemTitle, itemValueText, mediasButtonLayout, mediasCameraButton,
          mediasGalleryButton, mediasLabel, mediasLayout, mediasRecyclerView);
    }
    // Turns the failing id into a readable name such as "com.obsatix.kindertap:id/medias_label" for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    // Only a break reaches this line, because the labeled block ends in a return; so bind either
    // returns a full binding or throws.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
