package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obsatix.kindertap.activities.LoginSignInActivity;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J4: the staff app logs out by itself when the server no longer accepts its token. */
public class ForcedLogoutTest extends AppTest {

    @Test
    public void staffIsLoggedOutWhenTheServerRefusesItsToken() throws Exception {
        Sessions.signInAndOpen("admin", "admin-pass-1");
        AppTestRunner.SERVER.revokeTokens("DEMOSCHOOL.adult.admin");

        // The background tick's status request is refused with auth_badToken; a tick then logs out.
        Intent out = Sessions.nextStartedActivity(150);
        assertTrue(PreferenceUtils.getBooleanValue(R.string.preference_api_request_bad_token_boolean));
        assertEquals(LoginSignInActivity.class.getName(), out.getComponent().getClassName());
        assertTrue(out.getBooleanExtra(LoginSignInActivity.EXTRA_PERFORM_LOGOUT, false));
        assertEquals(App.getContext().getString(R.string.database_unauthorized_credentials_detected), ShadowToast.getTextOfLatestToast());

        Launch.start(out);
        Sessions.waitUntil(30, () -> App.getAppState() == App.AppState.ND && App.getCookie().isEmpty());
        assertEquals("", PreferenceUtils.getStringValue(R.string.preference_login_current_location));
    }
}
