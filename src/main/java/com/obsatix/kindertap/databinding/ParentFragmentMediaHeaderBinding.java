/*
 * Wraps the inflated media-header layout, a RelativeLayout root holding a section title, in a
 * typed holder. Either inflate overload parses the layout and hands the root to bind, which finds
 * the title by ID and builds the holder. The root itself also serves as headerLayout, so that
 * field and getRoot return the same view.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentFragmentMediaHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView sectionTitle;

  private ParentFragmentMediaHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout headerLayout, @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentFragmentMediaHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent: the root gets no parent-derived layout params and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentFragmentMediaHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params are built against it; attaching is always false
    // here and is left to the attachToParent check below.
    View root = inflater.inflate(R.layout.parent_fragment_media_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentFragmentMediaHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing has its ID reported.
    RelativeLayout headerLayout = (RelativeLayout) rootView;

    int id;
    missingId: {
      TextView sectionTitle = rootView.findViewById(R.id.section_title);
      if (sectionTitle == null) {
        id = R.id.section_title;
        break missingId;
      }

      return new ParentFragmentMediaHeaderBinding((RelativeLayout) rootView, headerLayout,
          sectionTitle);
    }
    // Turns the numeric ID into its resource name, in the form package:id/section_title, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
