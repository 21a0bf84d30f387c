package com.obsatix.kindertap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Signs in through the login screen, as a user does, and follows the app to its next screen. */
public final class Sessions {

    private Sessions() {
    }

    /** Types the credentials on the login screen and taps sign in. */
    public static Activity signIn(String username, String password) throws Exception {
        Activity login = Launch.launcher();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.button_sign_in).performClick();
        return login;
    }

    /**
     * Signs in and starts the screen the app opens next (MainActivity for staff,
     * ParentMainActivity for a parent), waiting for the login's requests and replication.
     */
    public static Activity signInAndOpen(String username, String password) throws Exception {
        signIn(username, password);
        return Launch.start(nextStartedActivity(90));
    }

    /** Runs the main looper, with its clock, along real time until an activity is started. */
    public static Intent nextStartedActivity(int seconds) {
        Intent[] next = new Intent[1];
        waitUntil(seconds, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper, with its clock, along real time until the condition holds. */
    public static void waitUntil(int seconds, BooleanSupplier condition) {
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("not reached within " + seconds + " s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** From now on the app's background tasks wait in the queue given until runAll lets them go. */
    public static Queue<Runnable> holdTasks() {
        Queue<Runnable> tasks = new LinkedBlockingQueue<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        return tasks;
    }

    /** Lets the waiting tasks run, each on its own thread, as the task executor would. */
    public static void runAll(Queue<Runnable> tasks) throws InterruptedException {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            Thread thread = new Thread(task);
            thread.start();
            thread.join();
        }
    }
}
