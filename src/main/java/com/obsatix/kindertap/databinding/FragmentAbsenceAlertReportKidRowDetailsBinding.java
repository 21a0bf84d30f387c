/*
 * Holds typed references to the detail views shown for a kid in an absence alert report:
 * attendance and justification buttons, message and time labels, and, for each of the push, sms
 * and voice channels, one label plus three state labels for aborted, enabled and running. The kid
 * row binding creates two instances of this class, one for the inline copy and one for the newline
 * copy of the same layout. inflate builds the details layout and hands its root to bind; bind
 * resolves all eighteen views by id and either returns a fully populated binding or throws a
 * NullPointerException naming the first id that is not found.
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

/**
 * Each instance covers exactly one inflated or included copy of the details layout; views of
 * another copy are never reached through it.
 */
public final class FragmentAbsenceAlertReportKidRowDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton attendance;

  @NonNull
  public final RelativeLayout firstLine;

  @NonNull
  public final ImageButton justification;

  @NonNull
  public final TextView msg;

  /**
   * push, sms and voice each come with three sibling labels suffixed Aborted, Enabled and Running;
   * code that updates one channel's state has to reach the matching group of four fields.
   */
  @NonNull
  public final TextView push;

  @NonNull
  public final TextView pushAborted;

  @NonNull
  public final TextView pushEnabled;

  @NonNull
  public final TextView pushRunning;

  @NonNull
  public final RelativeLayout secondLine;

  @NonNull
  public final TextView sms;

  @NonNull
  public final TextView smsAborted;

  @NonNull
  public final TextView smsEnabled;

  @NonNull
  public final TextView smsRunning;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView voice;

  @NonNull
  public final TextView voiceAborted;

  @NonNull
  public final TextView voiceEnabled;

  @NonNull
  public final TextView voiceRunning;

  private FragmentAbsenceAlertReportKidRowDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton attendance, @NonNull RelativeLayout firstLine,
      @NonNull ImageButton justification, @NonNull TextView msg, @NonNull TextView push,
      @NonNull TextView pushAborted, @NonNull TextView pushEnabled, @NonNull TextView pushRunning,
      @NonNull RelativeLayout secondLine, @NonNull TextView sms, @NonNull TextView smsAborted,
      @NonNull TextView smsEnabled, @NonNull TextView smsRunning, @NonNull TextView time,
      @NonNull TextView voice, @NonNull TextView voiceAborted, @NonNull TextView voiceEnabled,
      @NonNull TextView voiceRunning) {
    this.rootView = rootView;
    this.attendance = attendance;
    this.firstLine = firstLine;
    this.justification = justification;
    this.msg = msg;
    this.push = push;
    this.pushAborted = pushAborted;
    this.pushEnabled = pushEnabled;
    this.pushRunning = pushRunning;
    this.secondLine = secondLine;
    this.sms = sms;
    this.smsAborted = smsAborted;
    this.smsEnabled = smsEnabled;
    this.smsRunning = smsRunning;
    this.time = time;
    this.voice = voice;
    this.voiceAborted = voiceAborted;
    this.voiceEnabled = voiceEnabled;
    this.voiceRunning = voiceRunning;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAbsenceAlertReportKidRowDetailsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Leaves the new root detached and without container layout params; use the three-argument
    // form to add it to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAbsenceAlertReportKidRowDetailsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation because LayoutInflater would then return the parent rather
    // than this layout's root; the root is added afterwards when attachToParent is true, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_absence_alert_report_kid_row_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAbsenceAlertReportKidRowDetailsBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so the failure path below can report which id was absent.
    int id;
    missingId: {
      // Lookups run in alphabetical order of field name; the order matters only for which id is
      // reported when several views are missing.
      id = R.id.attendance;
      ImageButton attendance = rootView.findViewById(id);
      if (attendance == null) {
        break missingId;
      }

      id = R.id.first_line;
      // findViewById searches the whole subtree under rootView, so these views may sit at any
      // depth, and the first match found is the one bound.
      RelativeLayout firstLine = rootView.findViewById(id);
      if (firstLine == null) {
        break missingId;
      }

      id = R.id.justification;
      ImageButton justification = rootView.findViewById(id);
      if (justification == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = rootView.findViewById(id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.push;
      TextView push = rootView.findViewById(id);
      if (push == null) {
        break missingId;
      }

      id = R.id.push_aborted;
      TextView pushAborted = rootView.findViewById(id);
      if (pushAborted == null) {
        break missingId;
      }

      id = R.id.push_enabled;
      TextView pushEnabled = rootView.findViewById(id);
      if (pushEnabled == null) {
        break missingId;
      }

      id = R.id.push_running;
      TextView pushRunning = rootView.findViewById(id);
      if (pushRunning == null) {
        break missingId;
      }

      id = R.id.second_line;
      RelativeLayout secondLine = rootView.findViewById(id);
      if (secondLine == null) {
        break missingId;
      }

      id = R.id.sms;
      TextView sms = rootView.findViewById(id);
      if (sms == null) {
        break missingId;
      }

      id = R.id.sms_aborted;
      TextView smsAborted = rootView.findViewById(id);
      if (smsAborted == null) {
        break missingId;
      }

      id = R.id.sms_enabled;
      TextView smsEnabled = rootView.findViewById(id);
      if (smsEnabled == null) {
        break missingId;
      }

      id = R.id.sms_running;
      TextView smsRunning = rootView.findViewById(id);
      if (smsRunning == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      id = R.id.voice;
      TextView voice = rootView.findViewById(id);
      if (voice == null) {
        break missingId;
      }

      id = R.id.voice_aborted;
      TextView voiceAborted = rootView.findViewById(id);
      if (voiceAborted == null) {
        break missingId;
      }

      id = R.id.voice_enabled;
      TextView voiceEnabled = rootView.findViewById(id);
      if (voiceEnabled == null) {
        break missingId;
      }

      id = R.id.voice_running;
      TextView voiceRunning = rootView.findViewById(id);
      if (voiceRunning == null) {
        break missingId;
      }

      // The cast requires the details layout's root to be a LinearLayout, otherwise a
      // ClassCastException is thrown before any binding is returned.
      return new FragmentAbsenceAlertReportKidRowDetailsBinding((LinearLayout) rootView, attendance,
          firstLine, justification, msg, push, pushAborted, pushEnabled, pushRunning, secondLine,
          sms, smsAborted, smsEnabled, smsRunning, time, voice, voiceAborted, voiceEnabled,
          voiceRunning);
    }
    // Only a break from the block above leads here; the id resolves to its resource name so the
    // exception message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
