/*
 * Gives typed, non-null access to the views of the fragment_obs_edit_values layout. Both inflate
 * overloads build the view tree from that layout and pass its root to bind. bind finds each
 * required child by id and calls the private constructor only after every lookup succeeds, so an
 * instance exists only when every view was found with its declared type. A missing view stops bind
 * with a NullPointerException that names the id, so callers never get a binding with absent
 * fields. An instance holds nothing but these final references, and getRoot returns the same root
 * that bind received.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Immutable holder: every field is final and set once in the private constructor, and only bind
 * reaches that constructor, after all lookups have passed.
 */
public final class FragmentObsEditValuesBinding implements ViewBinding {
  /**
   * Root of the bound tree, exposed through getRoot as ViewBinding requires; it is typed
   * FrameLayout because bind casts the root to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView activityDescription;

  @NonNull
  public final RelativeLayout activityLayout;

  @NonNull
  public final TextView activityTitle;

  @NonNull
  public final TextView authorDescription;

  @NonNull
  public final RelativeLayout authorLayout;

  @NonNull
  public final TextView authorTitle;

  @NonNull
  public final TextView dateDescription;

  @NonNull
  public final RelativeLayout dateLayout;

  @NonNull
  public final TextView dateTitle;

  @NonNull
  public final CheckBox draftCheckBox;

  @NonNull
  public final RelativeLayout draftLayout;

  @NonNull
  public final LinearLayout elementsLayout;

  @NonNull
  public final LinearLayout fieldLayout;

  @NonNull
  public final LinearLayout generalsLayout;

  @NonNull
  public final TextView groupTitle;

  @NonNull
  public final TextView kidDescription;

  @NonNull
  public final RelativeLayout kidLayout;

  @NonNull
  public final TextView kidTitle;

  @NonNull
  public final ImageButton menuMore;

  @NonNull
  public final TextView modelDescription;

  @NonNull
  public final RelativeLayout modelLayout;

  @NonNull
  public final TextView modelTitle;

  /**
   * The only EditText-type field in this binding; the other description fields are plain
   * TextViews.
   */
  @NonNull
  public final TextInputEditText notesDescription;

  @NonNull
  public final LinearLayout notesLayout;

  @NonNull
  public final TextView notesTitle;

  @NonNull
  public final TextView placeDescription;

  @NonNull
  public final RelativeLayout placeLayout;

  @NonNull
  public final TextView placeTitle;

  /**
   * Found by R.id.recycler_view, the same id name that fragment_obs_list uses; each lookup
   * searches only this binding's root, so the two layouts cannot pick up each other's views.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private FragmentObsEditValuesBinding(@NonNull FrameLayout rootView,
      @NonNull TextView activityDescription, @NonNull RelativeLayout activityLayout,
      @NonNull TextView activityTitle, @NonNull TextView authorDescription,
      @NonNull RelativeLayout authorLayout, @NonNull TextView authorTitle,
      @NonNull TextView dateDescription, @NonNull RelativeLayout dateLayout,
      @NonNull TextView dateTitle, @NonNull CheckBox draftCheckBox,
      @NonNull RelativeLayout draftLayout, @NonNull LinearLayout elementsLayout,
      @NonNull LinearLayout fieldLayout, @NonNull LinearLayout generalsLayout,
      @NonNull TextView groupTitle, @NonNull TextView kidDescription,
      @NonNull RelativeLayout kidLayout, @NonNull TextView kidTitle, @NonNull ImageButton menuMore,
      @NonNull TextView modelDescription, @NonNull RelativeLayout modelLayout,
      @NonNull TextView modelTitle, @NonNull TextInputEditText notesDescription,
      @NonNull LinearLayout notesLayout, @NonNull TextView notesTitle,
      @NonNull TextView placeDescription, @NonNull RelativeLayout placeLayout,
      @NonNull TextView placeTitle, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.activityDescription = activityDescription;
    this.activityLayout = activityLayout;
    this.activityTitle = activityTitle;
    this.authorDescription = authorDescription;
    this.authorLayout = authorLayout;
    this.authorTitle = authorTitle;
    this.dateDescription = dateDescription;
    this.dateLayout = dateLayout;
    this.dateTitle = dateTitle;
    this.draftCheckBox = draftCheckBox;
    this.draftLayout = draftLayout;
    this.elementsLayout = elementsLayout;
    this.fieldLayout = fieldLayout;
    this.generalsLayout = generalsLayout;
    this.groupTitle = groupTitle;
    this.kidDescription = kidDescription;
    this.kidLayout = kidLayout;
    this.kidTitle = kidTitle;
    this.menuMore = menuMore;
    this.modelDescription = modelDescription;
    this.modelLayout = modelLayout;
    this.modelTitle = modelTitle;
    this.notesDescription = notesDescription;
    this.notesLayout = notesLayout;
    this.notesTitle = notesTitle;
    this.placeDescription = placeDescription;
    this.placeLayout = placeLayout;
    this.placeTitle = placeTitle;
    this.recyclerView = recyclerView;
  }

  /**
   * Returns exactly the view passed to bind; it has a parent only if the three-argument inflate
   * was asked to attach it or the caller attached it elsewhere.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters are not built against any container;
   * use the three-argument form when the parent is known.
   */
  @NonNull
  public static FragmentObsEditValuesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because addView is then
   * called on it; with attachToParent false, parent may be null.
   */
  @NonNull
  public static FragmentObsEditValuesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachment so the inflater uses parent only to build layout parameters and
    // returns the layout's own top view, not the parent, which bind needs to cast and search.
    View root = inflater.inflate(R.layout.fragment_obs_edit_values, parent, false);
    // Attaching here, after inflation, leaves root pointing at the layout's top view rather than
    // at the parent the inflater would otherwise return.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds all the required ids, not only one made by inflate.
   * Lookups run in field-name order and the first absent id wins: if kid_layout and model_title
   * are both absent, kid_layout is checked first and is the only one reported.
   */
  @NonNull
  public static FragmentObsEditValuesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Each step assigns id before its lookup so that, after a break, id still names the view
      // that failed.
      id = R.id.activity_description;
      // findViewById checks rootView itself and then its descendants; the result is cast to the
      // declared type, so a view with this id but of another class throws ClassCastException here
      // instead of counting as missing.
      TextView activityDescription = rootView.findViewById(id);
      if (activityDescription == null) {
        break missingId;
      }

      id = R.id.activity_layout;
      RelativeLayout activityLayout = rootView.findViewById(id);
      if (activityLayout == null) {
        break missingId;
      }

      id = R.id.activity_title;
      TextView activityTitle = rootView.findViewById(id);
      if (activityTitle == null) {
        break missingId;
      }

      id = R.id.author_description;
      TextView authorDescription = rootView.findViewById(id);
      if (authorDescription == null) {
        break missingId;
      }

      id = R.id.author_layout;
      RelativeLayout authorLayout = rootView.findViewById(id);
      if (authorLayout == null) {
        break missingId;
      }

      id = R.id.author_title;
      TextView authorTitle = rootView.findViewById(id);
      if (authorTitle == null) {
        break missingId;
      }

      id = R.id.date_description;
      TextView dateDescription = rootView.findViewById(id);
      if (dateDescription == null) {
        break missingId;
      }

      id = R.id.date_layout;
      RelativeLayout dateLayout = rootView.findViewById(id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.date_title;
      TextView dateTitle = rootView.findViewById(id);
      if (dateTitle == null) {
        break missingId;
      }

      id = R.id.draft_check_box;
      CheckBox draftCheckBox = rootView.findViewById(id);
      if (draftCheckBox == null) {
        break missingId;
      }

      id = R.id.draft_layout;
      RelativeLayout draftLayout = rootView.findViewById(id);
      if (draftLayout == null) {
        break missingId;
      }

      id = R.id.elements_layout;
      LinearLayout elementsLayout = rootView.findViewById(id);
      if (elementsLayout == null) {
        break missingId;
      }

      id = R.id.field_layout;
      LinearLayout fieldLayout = rootView.findViewById(id);
      if (fieldLayout == null) {
        break missingId;
      }

      id = R.id.generals_layout;
      LinearLayout generalsLayout = rootView.findViewById(id);
      if (generalsLayout == null) {
        break missingId;
      }

      id = R.id.group_title;
      TextView groupTitle = rootView.findViewById(id);
      if (groupTitle == null) {
        break missingId;
      }

      id = R.id.kid_description;
      TextView kidDescription = rootView.findViewById(id);
      if (kidDescription == null) {
        break missingId;
      }

      id = R.id.kid_layout;
      RelativeLayout kidLayout = rootView.findViewById(id);
      if (kidLayout == null) {
        break missingId;
      }

      id = R.id.kid_title;
      TextView kidTitle = rootView.findViewById(id);
      if (kidTitle == null) {
        break missingId;
      }

      id = R.id.menu_more;
      ImageButton menuMore = rootView.findViewById(id);
      if (menuMore == null) {
        break missingId;
      }

      id = R.id.model_description;
      TextView modelDescription = rootView.findViewById(id);
      if (modelDescription == null) {
        break missingId;
      }

      id = R.id.model_layout;
      RelativeLayout modelLayout = rootView.findViewById(id);
      if (modelLayout == null) {
        break missingId;
      }

      id = R.id.model_title;
      TextView modelTitle = rootView.findViewById(id);
      if (modelTitle == null) {
        break missingId;
      }

      id = R.id.notes_description;
      TextInputEditText notesDescription = rootView.findViewById(id);
      if (notesDescription == null) {
        break missingId;
      }

      id = R.id.notes_layout;
      LinearLayout notesLayout = rootView.findViewById(id);
      if (notesLayout == null) {
        break missingId;
      }

      id = R.id.notes_title;
      TextView notesTitle = rootView.findViewById(id);
      if (notesTitle == null) {
        break missingId;
      }

      id = R.id.place_description;
      TextView placeDescription = rootView.findViewById(id);
      if (placeDescription == null) {
        break missingId;
      }

      id = R.id.place_layout;
      RelativeLayout placeLayout = rootView.findViewById(id);
      if (placeLayout == null) {
        break missingId;
      }

      id = R.id.place_title;
      TextView placeTitle = rootView.findViewById(id);
      if (placeTitle == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when no lookup broke out. The cast requires rootView itself to be a
      // FrameLayout; otherwise a ClassCastException is thrown instead of the missing-view error.
      return new FragmentObsEditValuesBinding((FrameLayout) rootView, activityDescription,
          activityLayout, activityTitle, authorDescription, authorLayout, authorTitle,
          dateDescription, dateLayout, dateTitle, draftCheckBox, draftLayout, elementsLayout,
          fieldLayout, generalsLayout, groupTitle, kidDescription, kidLayout, kidTitle, menuMore,
          modelDescription, modelLayout, modelTitle, notesDescription, notesLayout, notesTitle,
          placeDescription, placeLayout, placeTitle, recyclerView);
    }
    // id still holds the lookup that failed. getResourceName gives "package:type/entry", for
    // example "com.obsatix.kindertap:id/kid_title", and that ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // This line is reachable only through a break, because the labeled block ends in a return, so
    // bind never returns null or a half-filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
