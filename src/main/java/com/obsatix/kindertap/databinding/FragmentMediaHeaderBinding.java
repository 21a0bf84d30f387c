/*
 * Binds the media section header layout, a RelativeLayout root holding a section title text, to
 * typed fields. bind reuses the root as the header layout and checks only section_title before
 * constructing.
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

public final class FragmentMediaHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Always the same object as rootView, assigned from one cast in bind.
   */
  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView sectionTitle;

  private FragmentMediaHeaderBinding(@NonNull RelativeLayout rootView,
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
  public static FragmentMediaHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so bind receives it directly; attaching to parent, when
    // requested, is a separate addView call.
    View root = inflater.inflate(R.layout.fragment_media_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaHeaderBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The root cast runs before the title lookup, so a root of the wrong type fails with
      // ClassCastException rather than a missing-view error.
      RelativeLayout headerLayout = (RelativeLayout) rootView;

      id = R.id.section_title;
      TextView sectionTitle = rootView.findViewById(id);
      if (sectionTitle == null) {
        break missingId;
      }

      return new FragmentMediaHeaderBinding((RelativeLayout) rootView, headerLayout, sectionTitle);
    }
    // With only one lookup, any exception thrown here names section_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
