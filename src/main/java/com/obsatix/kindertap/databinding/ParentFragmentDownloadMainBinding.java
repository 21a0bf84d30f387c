/*
 * Binds the download screen layout, whose root is a FrameLayout, to typed references for a
 * document section, a media section and a LinearLayout preview area. The document section has a
 * title, a description, a card and a RecyclerView; the media section has a title, a description
 * and a card. Callers either use one of the two inflate overloads, which both end in bind, or pass
 * an already inflated root to bind. bind resolves all eight children by id and constructs the
 * object only when every lookup succeeds; otherwise it throws before any instance exists.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class ParentFragmentDownloadMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView documentDescriptionText;

  @NonNull
  public final CardView documentLayout;

  @NonNull
  public final RecyclerView documentRecyclerView;

  @NonNull
  public final TextView documentTitleText;

  @NonNull
  public final TextView mediaDescriptionText;

  @NonNull
  public final CardView mediaLayout;

  @NonNull
  public final TextView mediaTitleText;

  @NonNull
  public final LinearLayout previewLayout;

  private ParentFragmentDownloadMainBinding(@NonNull FrameLayout rootView,
      @NonNull TextView documentDescriptionText, @NonNull CardView documentLayout,
      @NonNull RecyclerView documentRecyclerView, @NonNull TextView documentTitleText,
      @NonNull TextView mediaDescriptionText, @NonNull CardView mediaLayout,
      @NonNull TextView mediaTitleText, @NonNull LinearLayout previewLayout) {
    this.rootView = rootView;
    this.documentDescriptionText = documentDescriptionText;
    this.documentLayout = documentLayout;
    this.documentRecyclerView = documentRecyclerView;
    this.documentTitleText = documentTitleText;
    this.mediaDescriptionText = mediaDescriptionText;
    this.mediaLayout = mediaLayout;
    this.mediaTitleText = mediaTitleText;
    this.previewLayout = previewLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentFragmentDownloadMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have no parent to build LayoutParams from,
    // so they take effect only once the caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentFragmentDownloadMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate from attaching while parent still shapes the LayoutParams, and bind
    // receives the layout root rather than the parent. The addView below does the attaching, so
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.parent_fragment_download_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentFragmentDownloadMainBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that, on any break, it names the view that was not
    // found. The checks run in declaration order and stop at the first miss.
    missingId: {
      id = R.id.document_description_text;
      TextView documentDescriptionText = (TextView) rootView.findViewById(id);
      if (documentDescriptionText == null) {
        break missingId;
      }

      id = R.id.document_layout;
      CardView documentLayout = (CardView) rootView.findViewById(id);
      if (documentLayout == null) {
        break missingId;
      }

      id = R.id.document_recycler_view;
      // findViewById searches the whole subtree, so the RecyclerView may sit at any depth under
      // the root. A view of another type under this id fails the cast with ClassCastException.
      RecyclerView documentRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (documentRecyclerView == null) {
        break missingId;
      }

      id = R.id.document_title_text;
      TextView documentTitleText = (TextView) rootView.findViewById(id);
      if (documentTitleText == null) {
        break missingId;
      }

      id = R.id.media_description_text;
      TextView mediaDescriptionText = (TextView) rootView.findViewById(id);
      if (mediaDescriptionText == null) {
        break missingId;
      }

      id = R.id.media_layout;
      CardView mediaLayout = (CardView) rootView.findViewById(id);
      if (mediaLayout == null) {
        break missingId;
      }

      id = R.id.media_title_text;
      TextView mediaTitleText = (TextView) rootView.findViewById(id);
      if (mediaTitleText == null) {
        break missingId;
      }

      id = R.id.preview_layout;
      LinearLayout previewLayout = (LinearLayout) rootView.findViewById(id);
      if (previewLayout == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a FrameLayout. Every child passed
      // here is non-null, which matches the @NonNull fields.
      return new ParentFragmentDownloadMainBinding((FrameLayout) rootView, documentDescriptionText,
          documentLayout, documentRecyclerView, documentTitleText, mediaDescriptionText, mediaLayout,
          mediaTitleText, previewLayout);
    }
    // getResourceName yields "package:type/entry". For example, a missing preview_layout gives the
    // message "Missing required view with ID: com.obsatix.kindertap:id/preview_layout".
    String missingId = rootView.getResources().getResourceName(id);
    // Because NullPointerException is unchecked, callers of bind and inflate need no throws clause
    // or catch.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
