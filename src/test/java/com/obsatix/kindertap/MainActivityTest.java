package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.obsatix.kindertap.activities.MainActivity;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void staffLoginReachesTheDashboard() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        assertEquals(MainActivity.class, main.getClass());
        assertNotNull(main.findViewById(R.id.content_frame));
    }
}
