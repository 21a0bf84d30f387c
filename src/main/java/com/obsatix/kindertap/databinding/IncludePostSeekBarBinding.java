/*
 * Binds a seek bar with its description text under a RelativeLayout root. inflate creates the tree
 * and passes it to bind, which looks up seek_bar then seek_bar_description and either returns the
 * binding or throws naming the first missing one.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class IncludePostSeekBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView seekBarDescription;

  private IncludePostSeekBarBinding(@NonNull RelativeLayout rootView, @NonNull SeekBar seekBar,
      @NonNull TextView seekBarDescription) {
    this.rootView = rootView;
    this.seekBar = seekBar;
    this.seekBarDescription = seekBarDescription;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludePostSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludePostSeekBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using the parent only for layout params keeps the returned view as this layout's root;
    // attachToParent true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.include_post_seek_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludePostSeekBarBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.seek_bar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.seek_bar_description;
      TextView seekBarDescription = rootView.findViewById(id);
      if (seekBarDescription == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast; another root type throws
      // ClassCastException.
      return new IncludePostSeekBarBinding((RelativeLayout) rootView, seekBar, seekBarDescription);
    }
    // id still holds seek_bar if the first lookup failed, or seek_bar_description if only the
    // second did.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
