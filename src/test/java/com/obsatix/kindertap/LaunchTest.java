/*
 * Starts the app the way the home screen does and checks that the sign-in screen shows its fields,
 * its sign-in button with a label, and its reset-password and sign-up links.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obsatix.kindertap.activities.LoginSignInActivity;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void launcherIntentShowsTheLoginScreen() throws Exception {
        Activity activity = Launch.launcher();
        assertEquals(LoginSignInActivity.class, activity.getClass());
        // Each of these views must exist and be visible; a missing view would make findViewById
        // return null and throw.
        for (int id : new int[] {R.id.username, R.id.password, R.id.button_sign_in, R.id.link_reset_password, R.id.link_sign_up}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertTrue(((TextView) activity.findViewById(R.id.button_sign_in)).getText().length() > 0);
    }
}
