/*
 * Full-screen media gallery. It parses a JSON array of media from the arguments and shows one page
 * per item in a ViewPager. Beside the pager it hosts a ParentMediaTagFragment in its own
 * container, which reflects the current item. On a page change, the selected item's state goes to
 * the tag fragment, and every ParentGalleryPageFragment in the activity's fragment manager is told
 * the selected id. mControlVisible is the shared display state: it is saved across rotation,
 * passed to new pages and to the tag fragment, and flipped through toggleControlVisible.
 */
package com.obsatix.kindertap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.ParentMediaInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentGalleryFragment extends Fragment {

    /**
     * Saved under the key "mControlVisible"; every page and the tag fragment receive this value.
     */
    private boolean mControlVisible = true;
    private static final String ARG_DOWNLOAD_ENABLED = "ARG_DOWNLOAD_ENABLED";
    private static final String ARG_MEDIA_JSON_ARRAY = "ARG_MEDIA_JSON_ARRAY";
    private static final String ARG_SELECTED_MEDIA = "ARG_SELECTED_MEDIA";

    /**
     * Lets the first onPageScrolled call notify the pages once, which covers the first page shown
     * on start.
     */
    private boolean mFirstStart = true;
    private boolean mDownloadEnabled;
    private String mSelectedMedia;
    private JSONArray mMediaArray;
    private ScreenSlidePagerAdapter mAdapter;
    private ParentMediaTagFragment mMediaTagFragment;

    public static ParentGalleryFragment newInstance(String mediaJsonArray, String selectedMedia, boolean downloadEnabled) {
        ParentGalleryFragment fragment = new ParentGalleryFragment();

        Bundle args = new Bundle();
        args.putString(ARG_MEDIA_JSON_ARRAY, mediaJsonArray);
        args.putString(ARG_SELECTED_MEDIA, selectedMedia);
        args.putBoolean(ARG_DOWNLOAD_ENABLED, downloadEnabled);
        fragment.setArguments(args);

        return fragment;
    }

    public ParentGalleryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to an empty array, and malformed JSON falls back to one too, so getCount
        // returns 0 instead of failing.
        mMediaArray = new JSONArray();
        if ((getArguments() != null) && getArguments().containsKey(ARG_MEDIA_JSON_ARRAY)) {
            try {
                mMediaArray = new JSONArray(getArguments().getString(ARG_MEDIA_JSON_ARRAY));
            } catch (JSONException e) {
                e.printStackTrace();
                mMediaArray = new JSONArray();
            }
        }

        if ((getArguments() != null) && getArguments().containsKey(ARG_SELECTED_MEDIA)) {
            mSelectedMedia = getArguments().getString(ARG_SELECTED_MEDIA);
        }

        // Download is enabled only when the key is present and set to true.
        if ((getArguments() != null) && getArguments().containsKey(ARG_DOWNLOAD_ENABLED) && getArguments().getBoolean(ARG_DOWNLOAD_ENABLED)) {
            mDownloadEnabled = true;
        } else {
            mDownloadEnabled = false;
        }

        //Needs to manage the rotation
        if (savedInstanceState!=null) {
            // Only control visibility comes from saved state; media, selection and download flag
            // are re-read from the arguments, which survive recreation.
            mControlVisible = savedInstanceState.getBoolean("mControlVisible");
        }
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mControlVisible", mControlVisible);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.parent_fragment_gallery, container, false);

        ViewPager horizontalPager = (ViewPager)rootView.findViewById(R.id.horizontal_pager);
        //PAGER ADAPTER
        mAdapter = new ScreenSlidePagerAdapter(getActivity().getSupportFragmentManager());
        // The adapter uses the activity's fragment manager, the same one that notifyPageSelected
        // and toggleControlVisible search for page fragments.
        horizontalPager.setAdapter(mAdapter);

        // Looks for the first item whose "id" equals mSelectedMedia. For ids ["7","9"] with "9"
        // selected, the pager opens at 1. With no match it opens at 0 and mSelectedMedia becomes
        // the first id. With no selection given, the pager keeps its default position.
        int selectedPosition = -1;
        if (mSelectedMedia!=null && !mSelectedMedia.isEmpty()) {
            for (int i=0; i<mMediaArray.length(); i++) {
                JSONObject item;
                try {
                    item = mMediaArray.getJSONObject(i);
                    // Items without an id compare as "-1".
                    if (item.optString("id", "-1").equals(mSelectedMedia)) {
                        selectedPosition = i;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (selectedPosition >= 0) {
                horizontalPager.setCurrentItem(selectedPosition);
            } else {
                if (mMediaArray.length()>0) {
                    horizontalPager.setCurrentItem(0);
                    try {
                        mSelectedMedia = mMediaArray.getJSONObject(0).optString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        horizontalPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs only on the first scroll callback after creation.
                if(mFirstStart){
                    mFirstStart = false;
                    mAdapter.notifyPageSelected(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Skips updates once the fragment's view is gone.
                if (getView() != null) {
                    JSONObject item = null;
                    if (mMediaArray != null) {
                        try {
                            item = mMediaArray.getJSONObject(position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The pages are notified only when the tag fragment exists and is added, since
                    // both calls sit in this check.
                    if ((mMediaTagFragment != null) && (mMediaTagFragment.isAdded())) {
                        mMediaTagFragment.setMediaTagState(ParentMediaTagFragment.MediaTagState.newInstanceByMediaJSON(item));
                        mAdapter.notifyPageSelected(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        horizontalPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // State for the page now shown; it stays null when the array is empty or the position is
        // out of range.
        JSONObject item = null;
        if (mMediaArray != null) {
            try {
                if ((horizontalPager.getCurrentItem() >=0) && (horizontalPager.getCurrentItem() < mMediaArray.length()))
                    item = mMediaArray.getJSONObject(horizontalPager.getCurrentItem());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        FragmentManager manager = getActivity().getSupportFragmentManager();

        // After recreation the fragment manager has restored the earlier tag fragment, so the
        // first ParentMediaTagFragment found is reused instead of adding a new one.
        if (savedInstanceState!=null) {
            //Record on Fragments for REFERENCE
            for (Fragment f : manager.getFragments()) {
                if (f instanceof ParentMediaTagFragment) {
                    mMediaTagFragment = (ParentMediaTagFragment) f;
                    break;
                }
            }
        } else {
            // On a fresh start the tag fragment is created with the current item's state, the
            // control visibility and the download flag.
            mMediaTagFragment = ParentMediaTagFragment.newInstance(ParentMediaTagFragment.MediaTagState.newInstanceByMediaJSON(item), mControlVisible, mDownloadEnabled);
            manager.beginTransaction().replace(R.id.media_tag_fragment_container, mMediaTagFragment).commit();
        }

        return rootView;
    }

    boolean isControlVisible() {
        return mControlVisible;
    }

    /**
     * Needs mMediaTagFragment, which onCreateView sets, so it must run after the view exists. It
     * flips the flag, then pushes the new value to the tag fragment and to every page fragment in
     * the activity's manager.
     */
    void toggleControlVisible() {
        this.mControlVisible = !this.mControlVisible;

        mMediaTagFragment.setControlVisible(mControlVisible);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        for(Fragment f : manager.getFragments()){
            if(f instanceof ParentGalleryPageFragment){
                ((ParentGalleryPageFragment) f).setControlVisible(mControlVisible, false);
            }
        }
    }

    /**
     * If the position has no JSON object, ParentMediaInfo is built from null.
     */
    private ParentMediaInfo getCurrentMedia(int position) {
        JSONObject currentMediaObject = null;
        try {
            currentMediaObject = mMediaArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ParentMediaInfo(currentMediaObject);
    }

    private String getCurrentMediaId(int position) {
        ParentMediaInfo mediaInfo = getCurrentMedia(position);
        return mediaInfo.getId();
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from the parsed media info and receives the current control
            // visibility.
            ParentMediaInfo currentMediaInfo = getCurrentMedia(position);
            return ParentGalleryPageFragment.newInstance(mControlVisible, getCurrentMediaId(position), currentMediaInfo.getMediaType(), currentMediaInfo.getDefaultFileUrl(), currentMediaInfo.getWidth(), currentMediaInfo.getHeight());
        }

        /**
         * Sends the selected id and the current control visibility to every
         * ParentGalleryPageFragment in the manager, not just the visible page.
         */
        public void notifyPageSelected(int position) {
            String mediaId = getCurrentMediaId(position);

            FragmentManager manager = getActivity().getSupportFragmentManager();
            for(Fragment f : manager.getFragments()){
                if(f instanceof ParentGalleryPageFragment){
                    ((ParentGalleryPageFragment) f).onPageSelected(mediaId);
                    ((ParentGalleryPageFragment) f).setControlVisible(mControlVisible, false);
                }
            }
        }

        @Override
        public int getCount() {
            // Page count follows the parsed array, so the count is 0 after a parse failure.
            return mMediaArray.length();
        }
    }
}
