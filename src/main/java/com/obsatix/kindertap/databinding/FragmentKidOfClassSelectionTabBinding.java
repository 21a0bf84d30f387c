/*
 * Binds the views of the kid-of-class selection tab layout to final fields: a FrameLayout root
 * with three header buttons and three card-and-list pairs. Either inflate overload inflates the
 * layout and passes its root to bind. bind looks up the nine child views by id in a fixed order
 * and calls the private constructor only after all are found. If any lookup returns null it throws
 * instead, so no partially bound instance is built.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentKidOfClassSelectionTabBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, whose declared return type is the concrete
   * FrameLayout rather than plain View.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button headerButtonAbsentees;

  @NonNull
  public final Button headerButtonAll;

  @NonNull
  public final Button headerButtonPresences;

  /**
   * The card and list fields come in matched pairs for the absentees, all and presences groups,
   * and bind resolves each card before its list.
   */
  @NonNull
  public final CardView kidsAbsenteesCard;

  @NonNull
  public final RecyclerView kidsAbsenteesList;

  @NonNull
  public final CardView kidsAllCard;

  @NonNull
  public final RecyclerView kidsAllList;

  @NonNull
  public final CardView kidsPresencesCard;

  @NonNull
  public final RecyclerView kidsPresencesList;

  private FragmentKidOfClassSelectionTabBinding(@NonNull FrameLayout rootView,
      @NonNull Button headerButtonAbsentees, @NonNull Button headerButtonAll,
      @NonNull Button headerButtonPresences, @NonNull CardView kidsAbsenteesCard,
      @NonNull RecyclerView kidsAbsenteesList, @NonNull CardView kidsAllCard,
      @NonNull RecyclerView kidsAllList, @NonNull CardView kidsPresencesCard,
      @NonNull RecyclerView kidsPresencesList) {
    this.rootView = rootView;
    this.headerButtonAbsentees = headerButtonAbsentees;
    this.headerButtonAll = headerButtonAll;
    this.headerButtonPresences = headerButtonPresences;
    this.kidsAbsenteesCard = kidsAbsenteesCard;
    this.kidsAbsenteesList = kidsAbsenteesList;
    this.kidsAllCard = kidsAllCard;
    this.kidsAllList = kidsAllList;
    this.kidsPresencesCard = kidsPresencesCard;
    this.kidsPresencesList = kidsPresencesList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach, so the root stays detached and gets no layout
   * parameters from a parent; the caller must place getRoot() in a hierarchy.
   */
  @NonNull
  public static FragmentKidOfClassSelectionTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKidOfClassSelectionTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than the parent, which
    // bind needs; the parent still supplies layout parameters, and attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.fragment_kid_of_class_selection_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of this layout; it is cast to FrameLayout only after all nine
   * lookups succeed, so a root of another type fails there with ClassCastException.
   */
  @NonNull
  public static FragmentKidOfClassSelectionTabBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.header_button_absentees;
      Button headerButtonAbsentees = rootView.findViewById(id);
      if (headerButtonAbsentees == null) {
        break missingId;
      }

      id = R.id.header_button_all;
      Button headerButtonAll = rootView.findViewById(id);
      if (headerButtonAll == null) {
        break missingId;
      }

      id = R.id.header_button_presences;
      Button headerButtonPresences = rootView.findViewById(id);
      if (headerButtonPresences == null) {
        break missingId;
      }

      id = R.id.kids_absentees_card;
      CardView kidsAbsenteesCard = rootView.findViewById(id);
      if (kidsAbsenteesCard == null) {
        break missingId;
      }

      id = R.id.kids_absentees_list;
      RecyclerView kidsAbsenteesList = rootView.findViewById(id);
      if (kidsAbsenteesList == null) {
        break missingId;
      }

      id = R.id.kids_all_card;
      CardView kidsAllCard = rootView.findViewById(id);
      if (kidsAllCard == null) {
        break missingId;
      }

      id = R.id.kids_all_list;
      RecyclerView kidsAllList = rootView.findViewById(id);
      if (kidsAllList == null) {
        break missingId;
      }

      id = R.id.kids_presences_card;
      CardView kidsPresencesCard = rootView.findViewById(id);
      if (kidsPresencesCard == null) {
        break missingId;
      }

      id = R.id.kids_presences_list;
      RecyclerView kidsPresencesList = rootView.findViewById(id);
      if (kidsPresencesList == null) {
        break missingId;
      }

      return new FragmentKidOfClassSelectionTabBinding((FrameLayout) rootView,
          headerButtonAbsentees, headerButtonAll, headerButtonPresences, kidsAbsenteesCard,
          kidsAbsenteesList, kidsAllCard, kidsAllList, kidsPresencesCard, kidsPresencesList);
    }
    // Reached only through a break, with id holding the first id not found; for example, a layout
    // lacking header_button_all stops after two lookups, and the message ends with the full
    // resource name of header_button_all.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
