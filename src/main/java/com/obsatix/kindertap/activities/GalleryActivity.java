/*
 * Full-screen host for a media gallery. It reads the media list, the selected item and the post
 * context from intent extras and passes them all into a GalleryFragment. The public constants are
 * the extra keys callers use to launch it and to read its result. Volume key presses are forwarded
 * to every GalleryPageFragment currently attached.
 */
package com.obsatix.kindertap.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.fragments.GalleryFragment;
import com.obsatix.kindertap.fragments.GalleryPageFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {

    public static final String EXTRA_MEDIA_LIST = "EXTRA_MEDIA_LIST";
    public static final String EXTRA_SELECTED_MEDIA = "EXTRA_SELECTED_MEDIA";
    public static final String EXTRA_POST_ID = "EXTRA_POST_ID";
    public static final String EXTRA_POST_KID_ID = "EXTRA_POST_KID_ID";
    public static final String EXTRA_POST_KID_DATE = "EXTRA_POST_KID_DATE";
    public static final String EXTRA_OBS_ELEMENT_KEY = "EXTRA_OBS_ELEMENT_KEY";
    public static final String EXTRA_ALTERNATIVE_MEDIA_MAP_COLLECTION = "EXTRA_ALTERNATIVE_MEDIA_MAP_COLLECTION";


    public static final String RETURN_OBS_ELEMENT_KEY = "RETURN_OBS_ELEMENT_KEY";
    public static final String RETURN_REMOVED_MEDIA_ID = "RETURN_REMOVED_MEDIA_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        //gather media list
        ArrayList<String> mediaList = getIntent().getStringArrayListExtra(EXTRA_MEDIA_LIST);
        String firstMedia = getIntent().getStringExtra(EXTRA_SELECTED_MEDIA);
        String postId = getIntent().getStringExtra(EXTRA_POST_ID);
        String kidId = getIntent().getStringExtra(EXTRA_POST_KID_ID);
        String date = getIntent().getStringExtra(EXTRA_POST_KID_DATE);
        // Defaults to -1 when the caller sent no element key.
        double obsElementKey = getIntent().getDoubleExtra(EXTRA_OBS_ELEMENT_KEY, -1);
        HashMap<String, HashMap<String, Object>> alternativeMediaMap = new HashMap<>();
        // The alternative media map is taken only when the extra exists and really is a HashMap;
        // otherwise the fragment receives an empty map rather than null.
        if(getIntent().getExtras().containsKey(EXTRA_ALTERNATIVE_MEDIA_MAP_COLLECTION) && getIntent().getExtras().get(EXTRA_ALTERNATIVE_MEDIA_MAP_COLLECTION) instanceof HashMap){
            alternativeMediaMap = (HashMap<String, HashMap<String, Object>>) getIntent().getSerializableExtra(EXTRA_ALTERNATIVE_MEDIA_MAP_COLLECTION);
        }

        //set fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing one, so replacing it again would reset the gallery.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, GalleryFragment.newInstance(mediaList, firstMedia, postId, kidId, date, obsElementKey, alternativeMediaMap))
                    .commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys notify every attached GalleryPageFragment.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            for (Fragment fragment : getSupportFragmentManager().getFragments()){
                if(fragment instanceof GalleryPageFragment){
                    ((GalleryPageFragment)fragment).onVolumeChanged();
                }
            }
        }
        // The event is not consumed, so the system still changes the volume.
        return super.onKeyDown(keyCode, event);
    }

}
