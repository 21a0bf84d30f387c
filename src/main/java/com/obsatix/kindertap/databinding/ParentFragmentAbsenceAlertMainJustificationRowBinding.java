/*
 * Binds the parent_fragment_absence_alert_main_justification_row layout: a RelativeLayout root
 * with a first-line layout, a title, a description, a notes text, a notes layout and an
 * ImageButton found under menu_more. inflate builds the tree and hands its root to bind. bind
 * resolves the six views and throws on the first absent one, so each binding is fully populated.
 * Calling inflate again gives a separate tree and binding.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentFragmentAbsenceAlertMainJustificationRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout firstLine;

  @NonNull
  public final TextView justificationDescription;

  @NonNull
  public final TextView justificationNotes;

  @NonNull
  public final LinearLayout justificationNotesLayout;

  @NonNull
  public final TextView justificationTitle;

  @NonNull
  public final ImageButton menuMore;

  /**
   * Private, so only bind constructs instances, after each of the six lookups has returned
   * non-null; the argument order must match the call in bind.
   */
  private ParentFragmentAbsenceAlertMainJustificationRowBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout firstLine, @NonNull TextView justificationDescription,
      @NonNull TextView justificationNotes, @NonNull LinearLayout justificationNotesLayout,
      @NonNull TextView justificationTitle, @NonNull ImageButton menuMore) {
    this.rootView = rootView;
    this.firstLine = firstLine;
    this.justificationDescription = justificationDescription;
    this.justificationNotes = justificationNotes;
    this.justificationNotesLayout = justificationNotesLayout;
    this.justificationTitle = justificationTitle;
    this.menuMore = menuMore;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentFragmentAbsenceAlertMainJustificationRowBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the row root gets no LayoutParams from its layout_ attributes during
    // inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentFragmentAbsenceAlertMainJustificationRowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the row root is returned; a non-null parent still lets the
    // inflater build LayoutParams suited to that container.
    View root = inflater.inflate(R.layout.parent_fragment_absence_alert_main_justification_row, parent, false);
    // The row is added by hand only on request; a true flag with a null parent throws
    // NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentFragmentAbsenceAlertMainJustificationRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the error below, with its id in "id".
    int id;
    missingId: {
      // Checks run in field order, so when several ids are absent only the first, starting with
      // first_line, is reported.
      id = R.id.first_line;
      RelativeLayout firstLine = (RelativeLayout) rootView.findViewById(id);
      if (firstLine == null) {
        break missingId;
      }

      id = R.id.justification_description;
      TextView justificationDescription = (TextView) rootView.findViewById(id);
      if (justificationDescription == null) {
        break missingId;
      }

      id = R.id.justification_notes;
      TextView justificationNotes = (TextView) rootView.findViewById(id);
      if (justificationNotes == null) {
        break missingId;
      }

      id = R.id.justification_notes_layout;
      LinearLayout justificationNotesLayout = (LinearLayout) rootView.findViewById(id);
      if (justificationNotesLayout == null) {
        break missingId;
      }

      id = R.id.justification_title;
      TextView justificationTitle = (TextView) rootView.findViewById(id);
      if (justificationTitle == null) {
        break missingId;
      }

      id = R.id.menu_more;
      // Typed as ImageButton, so the view under menu_more must be one or a subclass, or this cast
      // throws ClassCastException.
      ImageButton menuMore = (ImageButton) rootView.findViewById(id);
      if (menuMore == null) {
        break missingId;
      }

      // Reached only when all six views are found; a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new ParentFragmentAbsenceAlertMainJustificationRowBinding((RelativeLayout) rootView,
          firstLine, justificationDescription, justificationNotes, justificationNotesLayout,
          justificationTitle, menuMore);
    }
    // Converts the failing id into a name of the form package:id/entry so the exception below says
    // which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
