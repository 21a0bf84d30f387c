/*
 * Holds typed references to the views of the content_card_association layout, so callers can reach
 * them without repeated lookups. Both inflate overloads build the view tree and pass its root to
 * bind. bind looks up each required child by ID, stops at the first one that is absent, and
 * otherwise builds the instance through the private constructor. The root also serves as
 * contentLayout, so getRoot and contentLayout return the same RelativeLayout. A missing view shows
 * up as a NullPointerException that names the resource ID, never as a null field.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * Every public field is final and set once in the constructor, and bind builds an instance only
 * after each lookup returned a non-null view, so callers can use the fields without null checks.
 */
public final class ContentCardAssociationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout associationLayout;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final RelativeLayout emptyLayout;

  @NonNull
  public final TextView instructionLabel;

  @NonNull
  public final TextView introLabel;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final AppCompatButton selectAdultButton;

  @NonNull
  public final AppCompatButton selectKidButton;

  @NonNull
  public final TextView successLabel;

  @NonNull
  public final TextView unsuccessLabel;

  private ContentCardAssociationBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout associationLayout, @NonNull RelativeLayout contentLayout,
      @NonNull RelativeLayout emptyLayout, @NonNull TextView instructionLabel,
      @NonNull TextView introLabel, @NonNull TextView nameLabel,
      @NonNull AppCompatButton selectAdultButton, @NonNull AppCompatButton selectKidButton,
      @NonNull TextView successLabel, @NonNull TextView unsuccessLabel) {
    this.rootView = rootView;
    this.associationLayout = associationLayout;
    this.contentLayout = contentLayout;
    this.emptyLayout = emptyLayout;
    this.instructionLabel = instructionLabel;
    this.introLabel = introLabel;
    this.nameLabel = nameLabel;
    this.selectAdultButton = selectAdultButton;
    this.selectKidButton = selectKidButton;
    this.successLabel = successLabel;
    this.unsuccessLabel = unsuccessLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentCardAssociationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is left detached and the caller must add it to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentCardAssociationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the inflater use the parent to build
    // the root's layout parameters, while attaching stays under this method's control; when
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.content_card_association, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentCardAssociationBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break out of the labelled block it still names the
    // view that was missing, which is how the error message finds it.
    int id;
    // Each failed lookup breaks out of this block instead of returning, so all failure paths share
    // the single throw after it.
    missingId: {
      id = R.id.association_layout;
      RelativeLayout associationLayout = rootView.findViewById(id);
      if (associationLayout == null) {
        break missingId;
      }

      // Takes the root itself as contentLayout without a lookup, so the root must be a
      // RelativeLayout or the cast throws ClassCastException.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.empty_layout;
      RelativeLayout emptyLayout = rootView.findViewById(id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.instruction_label;
      TextView instructionLabel = rootView.findViewById(id);
      if (instructionLabel == null) {
        break missingId;
      }

      id = R.id.intro_label;
      TextView introLabel = rootView.findViewById(id);
      if (introLabel == null) {
        break missingId;
      }

      id = R.id.name_label;
      TextView nameLabel = rootView.findViewById(id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.select_adult_button;
      AppCompatButton selectAdultButton = rootView.findViewById(id);
      if (selectAdultButton == null) {
        break missingId;
      }

      id = R.id.select_kid_button;
      AppCompatButton selectKidButton = rootView.findViewById(id);
      if (selectKidButton == null) {
        break missingId;
      }

      id = R.id.success_label;
      TextView successLabel = rootView.findViewById(id);
      if (successLabel == null) {
        break missingId;
      }

      id = R.id.unsuccess_label;
      TextView unsuccessLabel = rootView.findViewById(id);
      if (unsuccessLabel == null) {
        break missingId;
      }

      return new ContentCardAssociationBinding((RelativeLayout) rootView, associationLayout,
          contentLayout, emptyLayout, instructionLabel, introLabel, nameLabel, selectAdultButton,
          selectKidButton, successLabel, unsuccessLabel);
    }
    // getResourceName turns the numeric ID into its full resource name; for example, a tree
    // lacking name_label fails after the association, empty, instruction and intro lookups
    // succeeded, and the message ends in id/name_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
