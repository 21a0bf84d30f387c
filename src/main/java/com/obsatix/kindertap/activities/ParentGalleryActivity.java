/*
 * Opens a fullscreen media gallery for a JSON array of media passed as a string extra. The display
 * is handed to a gallery fragment built from that array, the preselected media and a download
 * flag. The activity closes itself when the array cannot be parsed, and on resume whenever
 * NotificationUtils reports a pending jump to a specific section. Volume key presses are forwarded
 * to every gallery page fragment the fragment manager currently holds, before normal key handling
 * runs.
 */
package com.obsatix.kindertap.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.fragments.ParentGalleryFragment;
import com.obsatix.kindertap.fragments.ParentGalleryPageFragment;
import com.obsatix.kindertap.utils.NotificationUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

public class ParentGalleryActivity extends AppCompatActivity {
    public static final String EXTRA_MEDIA_JSON_ARRAY = "EXTRA_MEDIA_JSON_ARRAY";
    public static final String EXTRA_SELECTED_MEDIA   = "EXTRA_SELECTED_MEDIA";
    public static final String EXTRA_DOWNLOAD_ENABLED = "EXTRA_DOWNLOAD_ENABLED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationUtils.clearLastDataPayload();

        setContentView(R.layout.parent_activity_gallery);

        JSONArray mediaJsonArray = null;
        try {
            // Malformed JSON is caught and only logged, which leaves mediaJsonArray null so the
            // activity finishes just below.
            mediaJsonArray = new JSONArray(getIntent().getStringExtra(EXTRA_MEDIA_JSON_ARRAY));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mediaJsonArray == null) {
            finish();
            return;
        }

        String selectedMedia = getIntent().getStringExtra(EXTRA_SELECTED_MEDIA);
        boolean downloadEnabled = getIntent().getBooleanExtra(EXTRA_DOWNLOAD_ENABLED, false);

        // Make fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Runs only on first creation. After a recreation the fragment manager restores the
        // existing gallery fragment, so replacing it again would discard its restored state.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, ParentGalleryFragment.newInstance(mediaJsonArray.toString(), selectedMedia, downloadEnabled)).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, not only at creation, so a notification that arrives while the
        // gallery is open also closes it.
        if (NotificationUtils.needGoToSpecificSection()) {
            finish();
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every page fragment gets the call, not just the visible one. Nothing here consumes the
        // key, so the default volume change still happens through super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof ParentGalleryPageFragment) {
                    ((ParentGalleryPageFragment)fragment).onVolumeChanged();
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
