/*
 * Holds typed references to the views of the content_messaging_group_edit layout, a
 * ConstraintLayout screen with editable and fixed name and description views, admin and recipient
 * lists with their layouts, a loading layout, and a set of settings headers, rows and actions.
 * Fifteen of the children are included sub-layouts. For each one, bind finds the include's root by
 * id and wraps it in FragmentSettingsHeaderBinding, FragmentSettingsActionBinding or
 * FragmentSettingsRowBinding, so callers reach the inner views through a nested binding rather
 * than a bare View. The inflate overloads create the tree and hand its root to bind, which either
 * fills all thirty public fields or throws a NullPointerException naming the first missing id.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ContentMessagingGroupEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested bindings such as this one wrap the root of an included layout; the included layout's
   * own views are reached through that binding's fields, not through this class.
   */
  @NonNull
  public final FragmentSettingsHeaderBinding actionsHeaderLayout;

  @NonNull
  public final FragmentSettingsActionBinding adminsAddLayout;

  @NonNull
  public final FragmentSettingsHeaderBinding adminsHeaderLayout;

  @NonNull
  public final LinearLayout adminsLayout;

  @NonNull
  public final RecyclerView adminsRecyclerView;

  @NonNull
  public final FragmentSettingsActionBinding adminsShowOtherLayout;

  @NonNull
  public final FragmentSettingsActionBinding archiveGroupLayout;

  /**
   * Same object as rootView, because bind casts the root view for both arguments.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FragmentSettingsActionBinding deleteGroupLayout;

  @NonNull
  public final TextInputEditText description;

  @NonNull
  public final TextInputLayout editableDescriptionLayout;

  @NonNull
  public final TextInputLayout editableNameLayout;

  @NonNull
  public final NestedScrollView editedLayout;

  @NonNull
  public final TextView fixedDescription;

  @NonNull
  public final AppCompatButton fixedDescriptionShowOtherButton;

  @NonNull
  public final TextView fixedName;

  @NonNull
  public final FragmentSettingsRowBinding groupInfoLayout;

  @NonNull
  public final ConstraintLayout loadingLayout;

  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final FrameLayout profilePictureFragmentContainer;

  @NonNull
  public final FragmentSettingsActionBinding recipientsAddLayout;

  @NonNull
  public final FragmentSettingsHeaderBinding recipientsHeaderLayout;

  @NonNull
  public final LinearLayout recipientsLayout;

  @NonNull
  public final RecyclerView recipientsRecyclerView;

  @NonNull
  public final FragmentSettingsActionBinding recipientsShowOtherLayout;

  @NonNull
  public final FragmentSettingsRowBinding recipientsTypeLayout;

  @NonNull
  public final FragmentSettingsHeaderBinding settingsHeaderLayout;

  @NonNull
  public final FragmentSettingsRowBinding silentLayout;

  @NonNull
  public final FragmentSettingsActionBinding unarchiveGroupLayout;

  @NonNull
  public final FragmentSettingsRowBinding usersReplyLayout;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded.
   */
  private ContentMessagingGroupEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentSettingsHeaderBinding actionsHeaderLayout,
      @NonNull FragmentSettingsActionBinding adminsAddLayout,
      @NonNull FragmentSettingsHeaderBinding adminsHeaderLayout, @NonNull LinearLayout adminsLayout,
      @NonNull RecyclerView adminsRecyclerView,
      @NonNull FragmentSettingsActionBinding adminsShowOtherLayout,
      @NonNull FragmentSettingsActionBinding archiveGroupLayout,
      @NonNull ConstraintLayout contentLayout,
      @NonNull FragmentSettingsActionBinding deleteGroupLayout,
      @NonNull TextInputEditText description,
      @NonNull TextInputLayout editableDescriptionLayout,
      @NonNull TextInputLayout editableNameLayout, @NonNull NestedScrollView editedLayout,
      @NonNull TextView fixedDescription,
      @NonNull AppCompatButton fixedDescriptionShowOtherButton, @NonNull TextView fixedName,
      @NonNull FragmentSettingsRowBinding groupInfoLayout,
      @NonNull ConstraintLayout loadingLayout, @NonNull TextInputEditText name,
      @NonNull FrameLayout profilePictureFragmentContainer,
      @NonNull FragmentSettingsActionBinding recipientsAddLayout,
      @NonNull FragmentSettingsHeaderBinding recipientsHeaderLayout,
      @NonNull LinearLayout recipientsLayout, @NonNull RecyclerView recipientsRecyclerView,
      @NonNull FragmentSettingsActionBinding recipientsShowOtherLayout,
      @NonNull FragmentSettingsRowBinding recipientsTypeLayout,
      @NonNull FragmentSettingsHeaderBinding settingsHeaderLayout,
      @NonNull FragmentSettingsRowBinding silentLayout,
      @NonNull FragmentSettingsActionBinding unarchiveGroupLayout,
      @NonNull FragmentSettingsRowBinding usersReplyLayout) {
    this.rootView = rootView;
    this.actionsHeaderLayout = actionsHeaderLayout;
    this.adminsAddLayout = adminsAddLayout;
    this.adminsHeaderLayout = adminsHeaderLayout;
    this.adminsLayout = adminsLayout;
    this.adminsRecyclerView = adminsRecyclerView;
    this.adminsShowOtherLayout = adminsShowOtherLayout;
    this.archiveGroupLayout = archiveGroupLayout;
    this.contentLayout = contentLayout;
    this.deleteGroupLayout = deleteGroupLayout;
    this.description = description;
    this.editableDescriptionLayout = editableDescriptionLayout;
    this.editableNameLayout = editableNameLayout;
    this.editedLayout = editedLayout;
    this.fixedDescription = fixedDescription;
    this.fixedDescriptionShowOtherButton = fixedDescriptionShowOtherButton;
    this.fixedName = fixedName;
    this.groupInfoLayout = groupInfoLayout;
    this.loadingLayout = loadingLayout;
    this.name = name;
    this.profilePictureFragmentContainer = profilePictureFragmentContainer;
    this.recipientsAddLayout = recipientsAddLayout;
    this.recipientsHeaderLayout = recipientsHeaderLayout;
    this.recipientsLayout = recipientsLayout;
    this.recipientsRecyclerView = recipientsRecyclerView;
    this.recipientsShowOtherLayout = recipientsShowOtherLayout;
    this.recipientsTypeLayout = recipientsTypeLayout;
    this.settingsHeaderLayout = settingsHeaderLayout;
    this.silentLayout = silentLayout;
    this.unarchiveGroupLayout = unarchiveGroupLayout;
    this.usersReplyLayout = usersReplyLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and stays detached.
   */
  @NonNull
  public static ContentMessagingGroupEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMessagingGroupEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding by hand below still lets the parent supply
    // layout params. A true attachToParent needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.content_messaging_group_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the same order as the fields are declared, and the first failure ends the
   * method, so only one missing id is ever reported even when several are absent.
   */
  @NonNull
  public static ContentMessagingGroupEditBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so that after a break it names the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.actions_header_layout;
      // Fetched as a plain View because the nested bind takes the include's root. That inner bind
      // runs at once, so anything it throws leaves this method before later ids are checked.
      View actionsHeaderLayout = rootView.findViewById(id);
      if (actionsHeaderLayout == null) {
        break missingId;
      }
      FragmentSettingsHeaderBinding binding_actionsHeaderLayout = FragmentSettingsHeaderBinding.bind(actionsHeaderLayout);

      id = R.id.admins_add_layout;
      View adminsAddLayout = rootView.findViewById(id);
      if (adminsAddLayout == null) {
        break missingId;
      }
      FragmentSettingsActionBinding binding_adminsAddLayout = FragmentSettingsActionBinding.bind(adminsAddLayout);

      id = R.id.admins_header_layout;
      View adminsHeaderLayout = rootView.findViewById(id);
      if (adminsHeaderLayout == null) {
        break missingId;
      }
      FragmentSettingsHeaderBinding binding_adminsHeaderLayout = FragmentSettingsHeaderBinding.bind(adminsHeaderLayout);

      id = R.id.admins_layout;
      // Plain widgets are stored as found, and the cast happens on assignment: a view with this id
      // but another class throws ClassCastException instead of breaking to the missing-id path.
      LinearLayout adminsLayout = rootView.findViewById(id);
      if (adminsLayout == null) {
        break missingId;
      }

      id = R.id.admins_recycler_view;
      RecyclerView adminsRecyclerView = rootView.findViewById(id);
      if (adminsRecyclerView == null) {
        break missingId;
      }

      id = R.id.admins_show_other_layout;
      View adminsShowOtherLayout = rootView.findViewById(id);
      if (adminsShowOtherLayout == null) {
        break missingId;
      }
      FragmentSettingsActionBinding binding_adminsShowOtherLayout = FragmentSettingsActionBinding.bind(adminsShowOtherLayout);

      id = R.id.archive_group_layout;
      View archiveGroupLayout = rootView.findViewById(id);
      if (archiveGroupLayout == null) {
        break missingId;
      }
      FragmentSettingsActionBinding binding_archiveGroupLayout = FragmentSettingsActionBinding.bind(archiveGroupLayout);

      // The cast sits between lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only after the seven earlier lookups pass. If one of those ids is
      // missing, the NullPointerException comes first.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.delete_group_layout;
      View deleteGroupLayout = rootView.findViewById(id);
      if (deleteGroupLayout == null) {
        break missingId;
      }
      FragmentSettingsActionBinding binding_deleteGroupLayout = FragmentSettingsActionBinding.bind(deleteGroupLayout);

      id = R.id.description;
      TextInputEditText description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.editable_description_layout;
      TextInputLayout editableDescriptionLayout = rootView.findViewById(id);
      if (editableDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.editable_name_layout;
      TextInputLayout editableNameLayout = rootView.findViewById(id);
      if (editableNameLayout == null) {
        break missingId;
      }

      id = R.id.edited_layout;
      NestedScrollView editedLayout = rootView.findViewById(id);
      if (editedLayout == null) {
        break missingId;
      }

      id = R.id.fixed_description;
      TextView fixedDescription = rootView.findViewById(id);
      if (fixedDescription == null) {
        break missingId;
      }

      id = R.id.fixed_description_show_other_button;
      AppCompatButton fixedDescriptionShowOtherButton = rootView.findViewById(id);
      if (fixedDescriptionShowOtherButton == null) {
        break missingId;
      }

      id = R.id.fixed_name;
      TextView fixedName = rootView.findViewById(id);
      if (fixedName == null) {
        break missingId;
      }

      id = R.id.group_info_layout;
      // groupInfoLayout, recipientsTypeLayout, silentLayout and usersReplyLayout all use
      // FragmentSettingsRowBinding, each over its own include root, so they are separate
      // instances.
      View groupInfoLayout = rootView.findViewById(id);
      if (groupInfoLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_groupInfoLayout = FragmentSettingsRowBinding.bind(groupInfoLayout);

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

      id = R.id.profile_picture_fragment_container;
      FrameLayout profilePictureFragmentContainer = rootView.findViewById(id);
      if (profilePictureFragmentContainer == null) {
        break missingId;
      }

      id = R.id.recipients_add_layout;
      View recipientsAddLayout = rootView.findViewById(id);
      if (recipientsAddLayout == null) {
        break missingId;
      }
      FragmentSettingsActionBinding binding_recipientsAddLayout = FragmentSettingsActionBinding.bind(recipientsAddLayout);

      id = R.id.recipients_header_layout;
      View recipientsHeaderLayout = rootView.findViewById(id);
      if (recipientsHeaderLayout == null) {
        break missingId;
      }
      FragmentSettingsHeaderBinding binding_recipientsHeaderLayout = FragmentSettingsHeaderBinding.bind(recipientsHeaderLayout);

      id = R.id.recipients_layout;
      LinearLayout recipientsLayout = rootView.findViewById(id);
      if (recipientsLayout == null) {
        break missingId;
      }

      id = R.id.recipients_recycler_view;
      RecyclerView recipientsRecyclerView = rootView.findViewById(id);
      if (recipientsRecyclerView == null) {
        break missingId;
      }

      id = R.id.recipients_show_other_layout;
      View recipientsShowOtherLayout = rootView.findViewById(id);
      if (recipientsShowOtherLayout == null) {
        break missingId;
      }
      FragmentSettingsActionBinding binding_recipientsShowOtherLayout = FragmentSettingsActionBinding.bind(recipientsShowOtherLayout);

      id = R.id.recipients_type_layout;
      View recipientsTypeLayout = rootView.findViewById(id);
      if (recipientsTypeLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_recipientsTypeLayout = FragmentSettingsRowBinding.bind(recipientsTypeLayout);

      id = R.id.settings_header_layout;
      View settingsHeaderLayout = rootView.findViewById(id);
      if (settingsHeaderLayout == null) {
        break missingId;
      }
      FragmentSettingsHeaderBinding binding_settingsHeaderLayout = FragmentSettingsHeaderBinding.bind(settingsHeaderLayout);

      id = R.id.silent_layout;
      View silentLayout = rootView.findViewById(id);
      if (silentLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_silentLayout = FragmentSettingsRowBinding.bind(silentLayout);

      id = R.id.unarchive_group_layout;
      // The archive and unarchive actions are both required; bind does not choose between them, so
      // a tree that lacks either one fails here.
      View unarchiveGroupLayout = rootView.findViewById(id);
      if (unarchiveGroupLayout == null) {
        break missingId;
      }
      FragmentSettingsActionBinding binding_unarchiveGroupLayout = FragmentSettingsActionBinding.bind(unarchiveGroupLayout);

      id = R.id.users_reply_layout;
      // Last lookup; once it passes, every required view has been found.
      View usersReplyLayout = rootView.findViewById(id);
      if (usersReplyLayout == null) {
        break missingId;
      }
      FragmentSettingsRowBinding binding_usersReplyLayout = FragmentSettingsRowBinding.bind(usersReplyLayout);

      // The root appears twice, as rootView and as contentLayout. The binding_ variables fill the
      // fifteen nested-binding fields, and the remaining arguments are plain views.
      return new ContentMessagingGroupEditBinding((ConstraintLayout) rootView,
          binding_actionsHeaderLayout, binding_adminsAddLayout, binding_adminsHeaderLayout,
          adminsLayout, adminsRecyclerView, binding_adminsShowOtherLayout,
          binding_archiveGroupLayout, contentLayout, binding_deleteGroupLayout, description,
          editableDescriptionLayout, editableNameLayout, editedLayout, fixedDescription,
          fixedDescriptionShowOtherButton, fixedName, binding_groupInfoLayout, loadingLayout, name,
          profilePictureFragmentContainer, binding_recipientsAddLayout,
          binding_recipientsHeaderLayout, recipientsLayout, recipientsRecyclerView,
          binding_recipientsShowOtherLayout, binding_recipientsTypeLayout,
          binding_settingsHeaderLayout, binding_silentLayout, binding_unarchiveGroupLayout,
          binding_usersReplyLayout);
    }
    // At this point id is the first id, in lookup order, that was not found; getResourceName
    // expands it to the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
