/*
 * Shows a swipeable gallery of media ids, one GalleryPageFragment per page, with a
 * MediaTagFragment placed in a separate container. The arguments give the id list, the id to open
 * first, post identifiers that are only passed on to the tag fragment, and an optional map of
 * alternative records for photos that have no file url. A shared controls-visible flag survives
 * recreation and is pushed to the tag fragment and to the page fragments when the page changes and
 * when it is toggled. Page changes reach the pages through the adapter's notifyPageSelected and
 * reach the tag fragment as a new MediaTagState.
 */
package com.obsatix.kindertap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.components.ObsMediasValInfo;

import java.util.ArrayList;
import java.util.HashMap;

//Gallery fragment (compounded of GalleryPageFrags)
public class GalleryFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_MEDIA_LIST = "ARG_MEDIA_LIST";
    private static final String ARG_POST_ID = "ARG_POST_ID";
    private static final String ARG_POST_KID_ID = "ARG_POST_KID_ID";
    private static final String ARG_POST_KID_DATE = "ARG_POST_KID_DATE";
    private static final String ARG_SELECTED_MEDIA = "ARG_SELECTED_MEDIA";
    private static final String ARG_OBS_ELEMENT_KEY = "ARG_OBS_ELEMENT_KEY";
    private static final String ARG_ALTERNATIVE_MEDIA_MAP_COLLECTION = "ARG_ALTERNATIVE_MEDIA_MAP_COLLECTION";

    private ArrayList<String> mMediaList;
    private String mSelectedMedia, mPostId, mPostKidId, mPostKidDate;
    /**
     * Set to -1 when the argument is absent.
     */
    private Double mObsElementKey;
    private ScreenSlidePagerAdapter mAdapter;
    /**
     * Cleared by the first onPageScrolled call, so the page shown at start is notified exactly
     * once.
     */
    private boolean mFirstStart = true;
    /**
     * Restored in onCreate from the saved state; new pages and the tag fragment are given its
     * current value.
     */
    private boolean mControlVisible = true;
    private MediaTagFragment mMediaTagFragment;
    /**
     * Keyed by media id; each value is a record map that getItem wraps in ObsMediasValInfo. After
     * onCreate it is an empty map rather than null when the argument is missing.
     */
    private HashMap<String, HashMap<String, Object>> mMediaAlternativeMapCollection;


    public static GalleryFragment newInstance(
            ArrayList<String> mediaList,
            String selectedMedia,
            String postId,
            String postKidId,
            String postKidDate,
            Double obsElementKey,
            HashMap<String, HashMap<String, Object>> mediaAlternativeMapCollection
    ) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_MEDIA_LIST, mediaList);
        args.putString(ARG_SELECTED_MEDIA, selectedMedia);
        args.putString(ARG_POST_ID, postId);
        args.putString(ARG_POST_KID_ID, postKidId);
        args.putString(ARG_POST_KID_DATE, postKidDate);
        // putDouble takes a primitive, so a null obsElementKey is unboxed here and throws
        // NullPointerException; callers must pass a value.
        args.putDouble(ARG_OBS_ELEMENT_KEY, obsElementKey);
        args.putSerializable(ARG_ALTERNATIVE_MEDIA_MAP_COLLECTION, mediaAlternativeMapCollection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to an empty list, giving a page count of 0 when no list argument is passed.
        mMediaList = new ArrayList<>();
        if (getArguments() != null && getArguments().containsKey(ARG_MEDIA_LIST)) {
            mMediaList = getArguments().getStringArrayList(ARG_MEDIA_LIST);
        }
        if (getArguments() != null && getArguments().containsKey(ARG_SELECTED_MEDIA)) {
            mSelectedMedia = getArguments().getString(ARG_SELECTED_MEDIA);
        }
        if (getArguments() != null && getArguments().containsKey(ARG_POST_ID)) {
            mPostId = getArguments().getString(ARG_POST_ID);
        }
        if (getArguments() != null && getArguments().containsKey(ARG_POST_KID_ID)) {
            mPostKidId = getArguments().getString(ARG_POST_KID_ID);
        }
        if (getArguments() != null && getArguments().containsKey(ARG_POST_KID_DATE)) {
            mPostKidDate = getArguments().getString(ARG_POST_KID_DATE);
        }
        if (getArguments() != null && getArguments().containsKey(ARG_OBS_ELEMENT_KEY)) {
            mObsElementKey = getArguments().getDouble(ARG_OBS_ELEMENT_KEY);
        } else {
            mObsElementKey = -1d;
        }
        // The instanceof test also rejects a null or differently typed value, which then falls
        // back to an empty map instead of failing the cast.
        if (
            getArguments() != null &&
            getArguments().containsKey(ARG_ALTERNATIVE_MEDIA_MAP_COLLECTION) &&
            getArguments().get(ARG_ALTERNATIVE_MEDIA_MAP_COLLECTION) instanceof HashMap
        ) {
            mMediaAlternativeMapCollection = (HashMap<String, HashMap<String, Object>>)getArguments().getSerializable(ARG_ALTERNATIVE_MEDIA_MAP_COLLECTION);
        } else {
            mMediaAlternativeMapCollection = new HashMap<>();
        }

        // Only the visibility flag comes from saved state; the media list and the selection are
        // read from the arguments again.
        if (savedInstanceState != null) {
            mControlVisible = savedInstanceState.getBoolean("mControlVisible");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mControlVisible", mControlVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.horizontal_pager);

        // Uses the activity's fragment manager, which is where notifyPageSelected and
        // toggleControlVisible later look for the GalleryPageFragment pages.
        mAdapter = new ScreenSlidePagerAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);

        int selectedMediaPosition;
        // Example: with list [a, b, c], selected "b" opens page 1; selected "z" opens page 0 and
        // the selection becomes "a". With no selected id the pager stays on its first page.
        if (mSelectedMedia != null && !mSelectedMedia.isEmpty()) {
            selectedMediaPosition = mMediaList.indexOf(mSelectedMedia);
            if (selectedMediaPosition >= 0) {
                viewPager.setCurrentItem(selectedMediaPosition);
            } else if (mMediaList.size() > 0) {
                viewPager.setCurrentItem(0);
                mSelectedMedia = mMediaList.get(0);
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The first scroll event notifies the initially shown page
                if (mFirstStart) {
                    mFirstStart = false;
                    mAdapter.notifyPageSelected(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Runs only while the view exists; the tag fragment gets a state for the new
                // page's id first, then the pages are told which id is current.
                if (getView() != null) {
                    mMediaTagFragment.setMediaTagState(MediaTagFragment.MediaTagState.newInstanceByMediaId(mMediaList.get(position)));

                    mAdapter.notifyPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });


        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        String currentMediaID;
        // currentMediaID is null for an empty list, and the tag fragment is then created with a
        // state built from null.
        if (mMediaList != null && viewPager.getCurrentItem() >= 0 && viewPager.getCurrentItem() < mMediaList.size()) {
            currentMediaID = mMediaList.get(viewPager.getCurrentItem());
        } else {
            currentMediaID = null;
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // After recreation the fragment manager has already restored the MediaTagFragment, so the
        // existing one is found rather than a second one being added; on first creation a new one
        // is put into the container with replace.
        if (savedInstanceState != null) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment instanceof MediaTagFragment) {
                    mMediaTagFragment = (MediaTagFragment) fragment;
                    break;
                }
            }
        } else {
            mMediaTagFragment = MediaTagFragment.newInstance(
                    MediaTagFragment.MediaTagState.newInstanceByMediaId(currentMediaID),
                    mControlVisible,
                    mPostId,
                    mPostKidId,
                    mPostKidDate,
                    mObsElementKey
            );
            fm.beginTransaction()
                    .replace(R.id.media_tag_fragment_container, mMediaTagFragment)
                    .commit();
        }

        return view;
    }

    // Gets the media based on position
    private MediaInfo getCurrentMedia(int position) {
        String mediaId = mMediaList.get(position);
        return new MediaInfo(mediaId);
    }

    // Gets the ID based on the position
    private String getCurrentMediaId(int position) {
        return mMediaList.get(position);
    }

    boolean isControlVisible() {
        return mControlVisible;
    }

    /**
     * Flips the flag and applies it to the tag fragment and to every GalleryPageFragment in the
     * activity's manager, including pages kept off-screen by the pager.
     */
    void toggleControlVisible() {
        mControlVisible = !mControlVisible;
        mMediaTagFragment.setControlVisible(mControlVisible);

        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryPageFragment) {
                ((GalleryPageFragment) fragment).setControlVisible(mControlVisible, false);
            }
        }
    }

    // Implement PagerAdapter to slide pages
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a page from the media's own type, url and size; a photo with a null or empty url
         * whose id is in the alternative map takes all four values from that record instead.
         */
        @Override
        public Fragment getItem(int position) {
            MediaInfo media = getCurrentMedia(position);
            MediaInfo.MediaType mediaType = media.getMediaType();
            String url = media.getDefaultFileUrl();
            int width = media.getWidth();
            int height = media.getHeight();

            String currentMediaId = getCurrentMediaId(position);
            if (
                    mediaType == MediaInfo.MediaType.PHOTO
                    && (url == null || url.isEmpty())
                    && mMediaAlternativeMapCollection != null
                    && mMediaAlternativeMapCollection.size() > 0
                    && currentMediaId != null
                    && mMediaAlternativeMapCollection.containsKey(currentMediaId)
            ) {
                HashMap<String, Object> recordMap = mMediaAlternativeMapCollection.get(currentMediaId);
                ObsMediasValInfo obsMediasValInfo = new ObsMediasValInfo(recordMap);
                mediaType = obsMediasValInfo.getMediaType();
                url = obsMediasValInfo.getDefaultFileUrl();
                width = obsMediasValInfo.getWidth();
                height = obsMediasValInfo.getHeight();
            }
            // The current visibility flag is passed in so a newly created page matches the pages
            // already shown.
            return GalleryPageFragment.newInstance(mControlVisible, currentMediaId, mediaType, url, width, height);
        }

        /**
         * Every GalleryPageFragment is given the current id, not only the selected page, and the
         * visibility flag is applied to each again.
         */
        public void notifyPageSelected(int position) {
            String currentId = getCurrentMediaId(position);
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof GalleryPageFragment) {
                    GalleryPageFragment galleryPageFragment = ((GalleryPageFragment) fragment);
                    galleryPageFragment.onPageSelected(currentId);
                    galleryPageFragment.setControlVisible(mControlVisible, false);
                }
            }
        }

        @Override
        public int getCount() {
            // The page count follows the list size, so getItem only receives positions that index
            // into mMediaList.
            return mMediaList.size();
        }
    }
}
