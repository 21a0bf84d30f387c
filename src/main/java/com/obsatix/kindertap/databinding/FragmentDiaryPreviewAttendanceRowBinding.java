/*
 * Binds the attendance row layout, whose root is a CardView, to an image and two text views. Both
 * inflate overloads pass the inflated root to bind. bind looks up the three children by id and
 * returns a binding, or throws with the name of the first one missing.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentDiaryPreviewAttendanceRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView attendanceImage;

  @NonNull
  public final TextView inDescription;

  @NonNull
  public final TextView outDescription;

  @NonNull
  public final CardView postCard;

  /**
   * Private, so instances only come from bind after every lookup has succeeded.
   */
  private FragmentDiaryPreviewAttendanceRowBinding(@NonNull CardView rootView,
      @NonNull ImageView attendanceImage, @NonNull TextView inDescription,
      @NonNull TextView outDescription, @NonNull CardView postCard) {
    this.rootView = rootView;
    this.attendanceImage = attendanceImage;
    this.inDescription = inDescription;
    this.outDescription = outDescription;
    this.postCard = postCard;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiaryPreviewAttendanceRowBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiaryPreviewAttendanceRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies LayoutParams. Attaching happens below and needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_diary_preview_attendance_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiaryPreviewAttendanceRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Lookups run in alphabetical order, so attendance_image is reported ahead of in_description
    // when both are absent.
    missingId: {
      id = R.id.attendance_image;
      ImageView attendanceImage = rootView.findViewById(id);
      if (attendanceImage == null) {
        break missingId;
      }

      id = R.id.in_description;
      TextView inDescription = rootView.findViewById(id);
      if (inDescription == null) {
        break missingId;
      }

      id = R.id.out_description;
      TextView outDescription = rootView.findViewById(id);
      if (outDescription == null) {
        break missingId;
      }

      // postCard is the root itself, cast rather than found by id. A non-CardView root raises
      // ClassCastException, not the missing-view message.
      CardView postCard = (CardView) rootView;

      return new FragmentDiaryPreviewAttendanceRowBinding((CardView) rootView, attendanceImage,
          inDescription, outDescription, postCard);
    }
    // Example message: "Missing required view with ID: com.obsatix.kindertap:id/in_description".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
