/*
 * Holds typed references to the views of one kid row in the absence alert report: two
 * RelativeLayout lines, a more-menu button and two nested bindings of the row details layout. A
 * caller either calls inflate, which builds the row layout and then passes its new root to bind,
 * or calls bind directly on a root that is already inflated. bind looks up each required view by
 * id under that root and throws a NullPointerException naming the first id it cannot find, so a
 * binding it returns has every field set.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

public final class FragmentAbsenceAlertReportKidRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout firstLine;

  @NonNull
  public final ImageButton menuMore;

  /**
   * Binds the details layout included under report_inline; its own views are reached through this
   * nested binding rather than through fields of this class.
   */
  @NonNull
  public final FragmentAbsenceAlertReportKidRowDetailsBinding reportInline;

  /**
   * A second, separate binding of the same details type for the copy under report_newline, so the
   * two copies can be filled or shown independently.
   */
  @NonNull
  public final FragmentAbsenceAlertReportKidRowDetailsBinding reportNewline;

  @NonNull
  public final RelativeLayout secondLine;

  private FragmentAbsenceAlertReportKidRowBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout firstLine, @NonNull ImageButton menuMore,
      @NonNull FragmentAbsenceAlertReportKidRowDetailsBinding reportInline,
      @NonNull FragmentAbsenceAlertReportKidRowDetailsBinding reportNewline,
      @NonNull RelativeLayout secondLine) {
    this.rootView = rootView;
    this.firstLine = firstLine;
    this.menuMore = menuMore;
    this.reportInline = reportInline;
    this.reportNewline = reportNewline;
    this.secondLine = secondLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAbsenceAlertReportKidRowBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAbsenceAlertReportKidRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params are built from it, and the inflater never
    // attaches: with attach set, LayoutInflater returns the parent instead of the new root, and
    // bind needs the root. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_absence_alert_report_kid_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAbsenceAlertReportKidRowBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so after a break it names exactly the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.first_line;
      // The details layout also contains first_line and second_line ids, so this lookup returns
      // whichever match findViewById reaches first in the row tree.
      RelativeLayout firstLine = rootView.findViewById(id);
      if (firstLine == null) {
        break missingId;
      }

      id = R.id.menu_more;
      ImageButton menuMore = rootView.findViewById(id);
      if (menuMore == null) {
        break missingId;
      }

      id = R.id.report_inline;
      View reportInline = rootView.findViewById(id);
      if (reportInline == null) {
        break missingId;
      }
      // Binding the included root checks every id of the details layout as well; a missing one
      // there throws from that nested bind with its own id.
      FragmentAbsenceAlertReportKidRowDetailsBinding binding_reportInline = FragmentAbsenceAlertReportKidRowDetailsBinding.bind(reportInline);

      id = R.id.report_newline;
      View reportNewline = rootView.findViewById(id);
      if (reportNewline == null) {
        break missingId;
      }
      FragmentAbsenceAlertReportKidRowDetailsBinding binding_reportNewline = FragmentAbsenceAlertReportKidRowDetailsBinding.bind(reportNewline);

      id = R.id.second_line;
      RelativeLayout secondLine = rootView.findViewById(id);
      if (secondLine == null) {
        break missingId;
      }

      // The cast requires the row layout's root to be a LinearLayout; any other root type fails
      // here with a ClassCastException.
      return new FragmentAbsenceAlertReportKidRowBinding((LinearLayout) rootView, firstLine,
          menuMore, binding_reportInline, binding_reportNewline, secondLine);
    }
    // Reached only by a break; getResourceName turns the numeric id into its package:type/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
