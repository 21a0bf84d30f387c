/*
 * Binds one row of the kid-relations dialog. The row has three title/description pairs with
 * RelativeLayout containers, for relation type, phones and emails, plus an included identity row
 * that gets its own binding class. bind walks ten ids in a fixed order, then reuses the root
 * itself as rowLayout, so rowLayout and getRoot refer to the same LinearLayout. Each inflate call
 * produces a fresh tree and a fresh binding.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class DialogKidRelationsRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emailsDescription;

  @NonNull
  public final RelativeLayout emailsLayout;

  @NonNull
  public final TextView emailsTitle;

  /**
   * Holds a binding for the included layout rather than a raw View, so that layout's children are
   * reached through this nested binding.
   */
  @NonNull
  public final IncludeIdentityRowBinding identityRow;

  @NonNull
  public final TextView phonesDescription;

  @NonNull
  public final RelativeLayout phonesLayout;

  @NonNull
  public final TextView phonesTitle;

  @NonNull
  public final TextView relationTypeDescription;

  @NonNull
  public final RelativeLayout relationTypeLayout;

  @NonNull
  public final TextView relationTypeTitle;

  /**
   * Same object as the root: bind takes it from rootView by cast, not by id lookup, so it has no
   * missing-view check of its own.
   */
  @NonNull
  public final LinearLayout rowLayout;

  private DialogKidRelationsRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emailsDescription, @NonNull RelativeLayout emailsLayout,
      @NonNull TextView emailsTitle, @NonNull IncludeIdentityRowBinding identityRow,
      @NonNull TextView phonesDescription, @NonNull RelativeLayout phonesLayout,
      @NonNull TextView phonesTitle, @NonNull TextView relationTypeDescription,
      @NonNull RelativeLayout relationTypeLayout, @NonNull TextView relationTypeTitle,
      @NonNull LinearLayout rowLayout) {
    this.rootView = rootView;
    this.emailsDescription = emailsDescription;
    this.emailsLayout = emailsLayout;
    this.emailsTitle = emailsTitle;
    this.identityRow = identityRow;
    this.phonesDescription = phonesDescription;
    this.phonesLayout = phonesLayout;
    this.phonesTitle = phonesTitle;
    this.relationTypeDescription = relationTypeDescription;
    this.relationTypeLayout = relationTypeLayout;
    this.relationTypeTitle = relationTypeTitle;
    this.rowLayout = rowLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogKidRelationsRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogKidRelationsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach false and added manually afterwards. The parent's layout
    // params are still applied, and attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.dialog_kid_relations_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogKidRelationsRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The order of checks decides which id is reported. If both emails_title and phones_title are
    // absent, only emails_title appears in the message, because the block exits at the first
    // failure.
    missingId: {
      id = R.id.emails_description;
      TextView emailsDescription = rootView.findViewById(id);
      if (emailsDescription == null) {
        break missingId;
      }

      id = R.id.emails_layout;
      RelativeLayout emailsLayout = rootView.findViewById(id);
      if (emailsLayout == null) {
        break missingId;
      }

      id = R.id.emails_title;
      TextView emailsTitle = rootView.findViewById(id);
      if (emailsTitle == null) {
        break missingId;
      }

      id = R.id.identity_row;
      // Looked up as a plain View; the result is handed to IncludeIdentityRowBinding.bind instead
      // of being stored directly.
      View identityRow = rootView.findViewById(id);
      if (identityRow == null) {
        break missingId;
      }
      // If this nested bind throws, that exception leaves this method as it is, without this
      // method's missing-id message, and the phone and relation-type lookups after it are skipped.
      IncludeIdentityRowBinding binding_identityRow = IncludeIdentityRowBinding.bind(identityRow);

      id = R.id.phones_description;
      TextView phonesDescription = rootView.findViewById(id);
      if (phonesDescription == null) {
        break missingId;
      }

      id = R.id.phones_layout;
      RelativeLayout phonesLayout = rootView.findViewById(id);
      if (phonesLayout == null) {
        break missingId;
      }

      id = R.id.phones_title;
      TextView phonesTitle = rootView.findViewById(id);
      if (phonesTitle == null) {
        break missingId;
      }

      id = R.id.relation_type_description;
      TextView relationTypeDescription = rootView.findViewById(id);
      if (relationTypeDescription == null) {
        break missingId;
      }

      id = R.id.relation_type_layout;
      RelativeLayout relationTypeLayout = rootView.findViewById(id);
      if (relationTypeLayout == null) {
        break missingId;
      }

      id = R.id.relation_type_title;
      TextView relationTypeTitle = rootView.findViewById(id);
      if (relationTypeTitle == null) {
        break missingId;
      }

      // A cast of the root, not a lookup. Together with the cast in the constructor call, it
      // requires the row layout's top element to be a LinearLayout.
      LinearLayout rowLayout = (LinearLayout) rootView;

      return new DialogKidRelationsRowBinding((LinearLayout) rootView, emailsDescription,
          emailsLayout, emailsTitle, binding_identityRow, phonesDescription, phonesLayout,
          phonesTitle, relationTypeDescription, relationTypeLayout, relationTypeTitle, rowLayout);
    }
    // getResourceName gives the full package:type/entry form of the id, which appears after the
    // fixed prefix in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
