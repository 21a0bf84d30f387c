/*
 * Gathers static UI helpers used across the app: toasts, a snackbar, soft keyboard control,
 * progress and alert dialogs, date and time pickers, delayed callbacks, view id generation,
 * browser and video intents, clipboard copy and tinted drawables. The toast helpers share one
 * static Toast, so each new message cancels the one still on screen. Several helpers use
 * App.getContext() instead of a caller's context, which is why the intent launchers add
 * FLAG_ACTIVITY_NEW_TASK. showProgress and hideProgress work as a pair, and a null returned by the
 * first is accepted by the second.
 */
package com.obsatix.kindertap.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Layout;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.google.android.material.snackbar.Snackbar;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class AppUtils {

    // Toast
    private static Toast sToast;

    // Empty constructor
    public AppUtils() {
    }

    /***************************************************************************************************
     * Show toast by lenght
     **************************************************************************************************/
    public static void showToast(Context context, String message) {
        // Context or message must not be null
        if (context == null || message == null) {
            // A null context or message is dropped silently, so callers need no check of their
            // own.
            return;
        }
        // Check message lenght
        if (message.length() > 50) {
            // Messages over 50 characters use the long duration. A 51-character message shows with
            // LENGTH_LONG, while one of exactly 50 shows with LENGTH_SHORT.
            showToast_long(context, message);
        } else {
            showToast_short(context, message);
        }
    }

    /***************************************************************************************************
     * Show toast short
     **************************************************************************************************/
    public static void showToast_short(Context context, String message) {
        // Cancel previous toast
        if (sToast != null) {
            // sToast is shared by both toast helpers. Cancelling it first makes the new message
            // replace the visible one instead of waiting behind it.
            sToast.cancel();
        }
        sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        sToast.show();
    }

    /***************************************************************************************************
     * Show toast long
     **************************************************************************************************/
    public static void showToast_long(Context context, String message) {
        // Cancel previous toast
        if (sToast != null) {
            sToast.cancel();
        }
        // The reference is kept so that the next call of either toast helper can cancel this
        // toast.
        sToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        sToast.show();
    }

    /***************************************************************************************************
     * Show snackbar
     **************************************************************************************************/
    public static void showSnackbar(View view, String message) {
        // Shown with LENGTH_LONG. Because the action listener is null, no action button is shown
        // and only the message appears.
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    /***************************************************************************************************
     * Show keyboard
     **************************************************************************************************/
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles only when no view is already taking text input, because a toggle while the
        // keyboard is open would hide it.
        if (!imm.isAcceptingText()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /***************************************************************************************************
     * Show keyboard on editText
     **************************************************************************************************/
    public static void showKeyboardOnEditText(final Context context, final EditText editText) {
        // Check editText
        if (editText == null) {
            return;
        }
        // Show keyboard
        editText.requestFocus();
        // Focus is requested at once, but showSoftInput runs 200 ms later on the view's queue. A
        // null context is checked only then, because that is when the context is read.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The context must not be null
                if (context == null) {
                    return;
                }
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
            }
        }, 200);
    }

    /***************************************************************************************************
     * Hide keyboard from edittext
     **************************************************************************************************/
    public static void hideKeyboardFromEditText(final Context context, final EditText editText) {
        // Check editText
        if (editText == null) {
            return;
        }
        // Hide keyboard
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The context must not be null
                if (context == null) {
                    return;
                }
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // The window token comes from the EditText, so this hides the keyboard for that
                // view's window. Like the show helper, it waits 200 ms before acting.
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }, 200);
    }

    /***************************************************************************************************
     * Hide keyboard from activity
     **************************************************************************************************/
    public static void hideKeyboard(Activity activity) {
        // Use a temporary view when nothing has focus
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token. A fresh view that is not attached has
        // none, and then only the setSoftInputMode call below has any effect.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN also keeps the keyboard from opening by itself when this
        // window next gets focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /***************************************************************************************************
     * Hide soft keyboard from activity
     **************************************************************************************************/
    public static void hideSoftKeyboard(Activity activity) {
        // Unlike hideKeyboard, this does nothing when no view has focus and leaves the window's
        // soft input mode unchanged.
        if (activity.getCurrentFocus() == null) {
            return;
        }
        ((InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(), 0);
    }

    /***************************************************************************************************
     * Show progress
     **************************************************************************************************/
    public static ProgressDialog showProgress(Context context) {
        // The dialog is indeterminate and not cancelable, so it stays until hideProgress dismisses
        // it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.translate_loading_short));
        progressDialog.setCancelable(false);
        // show() throws BadTokenException when the context's window is no longer valid, as with a
        // finished activity. The caller then gets null instead of a dialog.
        try {
            progressDialog.show();
            return progressDialog;
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            return null;
        }
    }

    /***************************************************************************************************
     * Hide progress
     **************************************************************************************************/
    public static void hideProgress(ProgressDialog progressDialog) {
        // Progress dialog must not be null
        if (progressDialog != null) {
            // Errors from dismiss are printed and swallowed, so closing a dialog that is already
            // gone does not reach the caller.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***************************************************************************************************
     * Show alert dialog
     **************************************************************************************************/
    public static void showAlertDialog(Context context, String message) {
        // -1 means no icon, because createAlertDialog sets an icon only for a resource id of 0 or
        // more. A null or empty title or message is skipped there in the same way.
        showAlertDialog(context, message, null, -1);
    }

    public static void showAlertDialog(Context context, String message, String title, int resIdIcon) {
        // Defaults to cancelable, so back press and outside touch also close the dialog.
        showAlertDialog(context, message, title, resIdIcon, true);
    }

    /**
     * Returns early on a null context. The OK label comes from App.getContext(), while the dialog
     * itself uses the given context. The listener is empty, so pressing OK only closes the dialog
     * through AlertDialog's own button handling.
     */
    public static void showAlertDialog(Context context, String message, String title, int resIdIcon, boolean cancelable) {
        // The context must not be null
        if (context == null)
            return;
        // Create dialog
        AlertDialog.Builder dialog = createAlertDialog(context, message, title, resIdIcon);
        // Check dialog
        if (dialog == null)
            return;
        // Cancelable
        dialog.setCancelable(cancelable);
        // Listener
        DialogInterface.OnClickListener dialogInterfaceOCL = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        };
        // Set positive button
        dialog.setPositiveButton(App.getContext().getString(R.string.action_ok), dialogInterfaceOCL);
        // Show dialog
        dialog.create().show();
    }

    /***************************************************************************************************
     * Create alert dialog
     **************************************************************************************************/
    public static AlertDialog.Builder createAlertDialog(Context context, String message, String title, int resIdIcon) {
        // Declare builder
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // Set cancelable
        dialog.setCancelable(true);
        // Check message
        if (message != null && message.isEmpty() == false) {
            // Set message
            dialog.setMessage(message);
        }
        // Check title
        if (title != null && title.isEmpty() == false) {
            // Set title
            dialog.setTitle(title);
        }
        // Check icon
        if (resIdIcon >= 0) {
            // Set icon
            dialog.setIcon(resIdIcon);
        }
        // Return builiding
        return dialog;
    }

    /***************************************************************************************************
     * Create dialog picker
     **************************************************************************************************/
    public static DatePickerDialog createDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener onDateSetListener, int year, int month, int date) {
        // With no minimum date, any day can be picked.
        return createDatePickerDialog(context, onDateSetListener, year, month, date, null);
    }

    /**
     * month is passed as DatePickerDialog expects it, counting from 0. The dialog closes on an
     * outside touch and its title is cleared.
     */
    public static DatePickerDialog createDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener onDateSetListener, int year, int month, int date, Date minDate) {
        // Create dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, year, month, date);
        // Cancelable
        datePickerDialog.setCanceledOnTouchOutside(true);
        // Title
        datePickerDialog.setTitle(null);
        // Set min date
        if (minDate != null) {
            // setMinDate takes epoch milliseconds, hence getTime(), and days before that point
            // cannot be picked.
            datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        }
        // Return
        return datePickerDialog;
    }

    /***************************************************************************************************
     * Create time picker
     **************************************************************************************************/
    public static TimePickerDialog createTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener onTimeSetListener, int hour, int minute, boolean is24hours) {
        // Create dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, onTimeSetListener, hour, minute, is24hours);
        // Cancelable
        timePickerDialog.setCanceledOnTouchOutside(true);
        // Title
        timePickerDialog.setTitle(null);
        // Return
        return timePickerDialog;
    }

    /***************************************************************************************************
     * Delay
     **************************************************************************************************/
    public static void delay(int time, final DelayCallback delayCallback) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread. afterDelay then runs on that same thread after
        // time milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Call delay callback
                delayCallback.afterDelay();
            }
        }, time);
    }

    /**
     * Id counter used only below API 17. It starts at 1 and wraps back to 1, so 0 is never
     * returned.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        // Check android version
        if (Build.VERSION.SDK_INT < 17) {
            // Compare-and-set loop: if another thread changed the counter between get and
            // compareAndSet, the set fails and the loop retries with the fresh value, so no two
            // callers get the same id.
            for (; ; ) {
                final int result = sNextGeneratedId.get();
                // Keep generated ids at or below 0x00FFFFFF
                int newValue = result + 1;
                // Example: with the counter at 0x00FFFFFF, newValue becomes 0x01000000, which is
                // over the limit and wraps to 1. The value 0x00FFFFFF itself is still returned.
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            // API 17 and later use the platform's own generator.
            return View.generateViewId();
        }
    }

    /***************************************************************************************************
     * Open url in default web browser
     **************************************************************************************************/
    public static void openUrlInDefaultWebBrowser(String url) {
        // The url must start with http or https
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        // Add lang parameter
        url = url.replace("{{lang}}", App.getLanguage());
        // Create intent
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Start activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any {{lang}} placeholder is replaced with App.getLanguage() after the scheme check.
        // FLAG_ACTIVITY_NEW_TASK is needed because the launch goes through the application context
        // rather than an activity.
        App.getContext().startActivity(intent);
    }

    /***************************************************************************************************
     * Open video
     **************************************************************************************************/
    public static void openVideo(String urlVideo) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(urlVideo), "video/*");
        Intent wrapped = Intent.createChooser(intent, "Seleziona applicazione");
        wrapped.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The new-task flag is set on the chooser intent because that is the one started from the
        // application context.
        App.getContext().startActivity(wrapped);
    }

    /***************************************************************************************************
     * Delay callback
     **************************************************************************************************/
    public interface DelayCallback {
        /**
         * Called once for each delay() call, on the Handler's thread.
         */
        void afterDelay();
    }

    /***************************************************************************************************
     * Check if text has ellipsized
     **************************************************************************************************/
    public static boolean isTextEllipsized(TextView textView) {
        boolean result = false;
        // getLayout() is null until the view has been laid out, so a call before then returns
        // false.
        Layout layout = textView.getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                // Only the last line's ellipsis count is checked. A count above 0 means characters
                // on that line were replaced by the ellipsis.
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /***************************************************************************************************
     * Copy text to clipboard (and show toast notify)
     **************************************************************************************************/
    public static void copyTextToClipboard(String label, String text, boolean showNotify) {
        // Clip data
        ClipData clipData = ClipData.newPlainText(label, text);
        // Clipboard manager
        ClipboardManager clipboardManager = (ClipboardManager)
                App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy
        clipboardManager.setPrimaryClip(clipData);
        // Notification
        if (showNotify) {
            // The confirmation goes through showToast, so it replaces any toast already showing.
            AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.action_confirm_copied_to_clipboard));
        }
    }

    /***************************************************************************************************
     * Get drawable
     **************************************************************************************************/
    public static Drawable getTintedDrawable(int resId_drawable, int resId_color) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(App.getContext(), resId_drawable));
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource. wrap() lets DrawableCompat apply the tint on
        // older platforms.
        DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(App.getContext(), resId_color));
        return drawable;
    }
}
