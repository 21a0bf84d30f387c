package com.obsatix.kindertap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts activities the way the system does, and reads what a screen shows. */
public final class Launch {

    private Launch() {
    }

    /** Starts the activity of the launcher intent, as the home screen does. */
    public static Activity launcher() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    private static Application sProcess;
    private static final List<ActivityController<? extends Activity>> sStarted = new ArrayList<>();

    /**
     * Creates the manifest's content providers once for each application, as Android does when
     * the process starts (Robolectric registers them but creates none).
     */
    public static void process() {
        Application app = RuntimeEnvironment.getApplication();
        if (sProcess != app) {
            sProcess = app;
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
            Robolectric.setupContentProvider(FirebaseInitProvider.class);
        }
    }

    /** Starts the activity an intent names, runs it to resumed and idles the main looper. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        return controller(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
    }

    /** The same, giving the controller that drives the activity further; finishAll ends it too. */
    public static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        process();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        sStarted.add(controller);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Ends the activities started here, newest first, as the system does when the task goes. */
    public static void finishAll() {
        for (int i = sStarted.size() - 1; i >= 0; i--) {
            // Each step once and alone, so the process lifecycle counts no screen left started
            // (nor one stopped twice) for the next test.
            ActivityController<?> controller = sStarted.get(i);
            for (Runnable step : new Runnable[] {
                    () -> { if (controller.get().isResumed()) controller.pause(); }, controller::stop, controller::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException alreadyEnded) {
                    // An activity that finished itself has gone through this step already.
                }
            }
        }
        sStarted.clear();
    }

    /** The texts and hints of the visible text views under root, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            } else if (text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
