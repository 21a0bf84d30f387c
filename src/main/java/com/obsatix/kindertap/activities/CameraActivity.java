/*
 * Runs a fullscreen camera screen that hosts Camera2Fragment and keeps tag state per class id in a
 * static map, so it survives between launches while the process lives. A static flag starts true
 * and is cleared on the first normal creation. If the activity is recreated from saved state while
 * the flag is still true, meaning the process was restarted, it finishes at once. Volume keys act
 * as the shutter.
 */
package com.obsatix.kindertap.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.fragments.Camera2Fragment;
import com.obsatix.kindertap.fragments.MediaTagFragment;
import com.obsatix.kindertap.utils.LogUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraActivity extends AppCompatActivity {

    public static final String EXTRA_OPT_SINGLE_CAPTURE = "EXTRA_OPT_SINGLE_CAPTURE";
    public static final String EXTRA_CLASS_ID = "EXTRA_CLASS_ID";
    public static final String RETURN_CAPTURED_MEDIA_ID = "RETURN_CAPTURED_MEDIA_ID";

    /**
     * Shared across launches; the entry for a class id is reused, so its tag state carries over to
     * the next capture for that class.
     */
    public static Map<String, MediaTagFragment.MediaTagState> mediaTagStateMap;
    /**
     * Static fields reset when the process is recreated, so true together with a saved state means
     * restoration after process death.
     */
    private static Boolean sKilled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance().log("CameraActivity onCreate");
        LogUtils.e("CameraActivity", "onCreate " + (sKilled ? "KILLED" : "NORMAL"));

        if (sKilled && savedInstanceState != null) {
            // We do not want to be reopened if we have been killed
            finish();
            return;
        } else {
            sKilled = false;
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);


        if (mediaTagStateMap == null) {
            mediaTagStateMap = new HashMap<>();
        }

        // Get classId for taking picture, "-1" when none is given
        String classId = getIntent().getStringExtra(EXTRA_CLASS_ID);
        // Without a class id, the "-1" entry is always replaced with fresh state, so tags never
        // carry over; a given class id keeps any existing entry.
        if (classId == null) {
            classId = "-1";
            mediaTagStateMap.put(classId, new MediaTagFragment.MediaTagState());
        }
        if (!mediaTagStateMap.containsKey(classId)) {
            mediaTagStateMap.put(classId, new MediaTagFragment.MediaTagState());
        }

        boolean singleCapture = getIntent().getBooleanExtra(EXTRA_OPT_SINGLE_CAPTURE, false);

        setContentView(R.layout.activity_camera);

        // Adds the fragment only on first creation; on recreation the fragment manager restores it
        // from saved state.
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.camera_container, Camera2Fragment.newInstance(mediaTagStateMap.get(classId), singleCapture))
                    .commit();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys act as shutter buttons
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            List<Fragment> cur = getSupportFragmentManager().getFragments();
            // The first Camera2Fragment found takes the picture, and the key is consumed so the
            // volume does not change.
            for (Fragment fragment : cur) {
                if (fragment instanceof Camera2Fragment) {
                    ((Camera2Fragment) fragment).takePicture();
                    handled = true;
                    break;
                }
            }
        }

        if (!handled) {
            // Other keys, or volume keys with no camera fragment, get the default handling.
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

}
