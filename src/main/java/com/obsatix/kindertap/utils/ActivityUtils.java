/*
 * Shows the dialogs that rename or delete a stored activity record, both keyed by the ActivityInfo
 * id. Renaming opens a non-cancelable text dialog prefilled with the current name. On save it
 * reads the stored document again through DatabaseUtils, rewrites its name fields and writes it
 * back, with a toast if either step fails. Deletion is handed straight to DatabaseUtils, which
 * shows its own confirmation dialog.
 */
package com.obsatix.kindertap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.ActivityInfo;
import com.obsatix.kindertap.configurations.App;

import java.util.Map;

/**
 * Holds only static helpers, and no instance state is kept.
 */
public class ActivityUtils {
    // Empty constructor
    public ActivityUtils() {
    }


    /***************************************************************************************************
     * Edit activity
     **************************************************************************************************/
    public static void startEditActivity(final ActivityInfo activityInfo, final Activity activity) {
        // Initialize builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Back press and outside touch cannot close the dialog, so only Save or Cancel end it.
        builder.setCancelable(false);
        // Set title
        builder.setTitle(activity.getString(R.string.activity_edit_title));
        // Edit text view
        final EditText input = new EditText(activity);
        // To have sentences content
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        // Display field
        input.setHint(activity.getString(R.string.activity_edit_hint));
        // The field starts with the current name, so the user edits it rather than typing it
        // again.
        input.setText(activityInfo.getName());
        input.setSingleLine();
        // Layout params
        final FrameLayout container = new FrameLayout(activity);
        // Wrapping the EditText in a FrameLayout gives its margins a parent to apply in, and 20 dp
        // on each side is turned into pixels for the current screen density.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) FormatUtils.convertDpToPixel(activity, 20);
        params.rightMargin = (int) FormatUtils.convertDpToPixel(activity, 20);
        params.topMargin = (int) FormatUtils.convertDpToPixel(activity, 20);
        params.bottomMargin = (int) FormatUtils.convertDpToPixel(activity, 20);
        input.setLayoutParams(params);
        container.addView(input);
        // Set view
        builder.setView(container);
        // Set positive button
        builder.setPositiveButton(activity.getString(R.string.action_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Get document
                Map<String, Object> document = DatabaseUtils.readDocument(activityInfo.getId());
                // The document is read again at save time instead of being built from
                // activityInfo, so its other stored fields are kept. A missing document stops the
                // save with the same error toast that a failed update shows.
                if (document == null) {
                    // Show toast
                    AppUtils.showToast(App.getContext(), activity.getString(R.string.activity_edit_error));
                    return;
                }
                // Modify document
                String value = input.getText().toString();
                // Both name and nameLong get the same typed text, with no trimming or empty check,
                // and old is reset to false.
                document.put("name", value);
                document.put("nameLong", value);
                document.put("old", false);
                // Save document
                boolean saved = DatabaseUtils.updateDocument(activityInfo.getId(), document);
                if (!saved) {
                    // Show toast
                    AppUtils.showToast(App.getContext(), activity.getString(R.string.activity_edit_error));
                }
            }
        });
        // Set negative button
        builder.setNegativeButton(activity.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Show dialog
        builder.show();
    }


    /***************************************************************************************************
     * Remove activity
     **************************************************************************************************/
    public static void startRemoveActivity(ActivityInfo activityInfo, final Context context) {
        // Only the id is passed on, and the confirmation and deletion happen inside
        // DatabaseUtils.deleteDocumentWithAlertDialog.
        DatabaseUtils.deleteDocumentWithAlertDialog(activityInfo.getId(), context);
    }
}
