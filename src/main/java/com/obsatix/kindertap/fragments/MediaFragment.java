/*
 * Shows the current class's media documents from about the last week in a grid, grouped under
 * section headers, for browsing or for picking items. onResume starts a Couchbase Lite live query
 * filtered by type, date window, hidden flag and class. Each result set becomes MediaInfo objects
 * in the static sMediaInfoList, which updateMediaList turns into header and media Items for
 * MediaAdapter. The selection options that MediaViewHolder reads on bind and tap come from
 * arguments set by one of the two newInstance overloads and copied in onCreate. onPause stops the
 * query.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.ArrayExpression;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Expression;
import com.couchbase.lite.ListenerToken;
import com.couchbase.lite.Meta;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.QueryChange;
import com.couchbase.lite.QueryChangeListener;
import com.couchbase.lite.SelectResult;
import com.couchbase.lite.VariableExpression;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.GalleryActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.activities.MediaSelectionActivity;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.ContextRecyclerViewViewHolder;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.UsersLogsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

public class MediaFragment extends Fragment
{
    public static final String TAG="MediaFragment";
    ////// ARGUMENTS //////////////////////////////////////
    private static final String ARG_CLASS_ID="ARG_CLASS_ID";
    ////// SELECTION MODE /////////////////////////////////
    private static final String ARG_OPT_SELECTION_MODE="ARG_OPT_SELECTION_MODE";
    private static final String ARG_MEDIA_LIST="ARG_MEDIA_LIST";
    private static final String ARG_OPT_HIDE_NOT_UPLOADED_VIDEOS="ARG_OPT_ARG_OPT_HIDE_NOT_UPLOADED_VIDEOS";
    private static final String ARG_MEDIA_SELECTED_LIST="ARG_MEDIA_SELECTED_LIST";
    private static final String ARG_OPT_MULTIPLE_CHOICE="ARG_OPT_MULTIPLE_CHOICE";
    /**
     * When true, each cell shows a check mark and a tap selects instead of opening the gallery;
     * set only by the second newInstance overload.
     */
    private boolean mOptSelectionMode=false;
    /**
     * Chooses between reporting one tapped id at once and toggling ids in mMediaSelectedList; only
     * read while mOptSelectionMode is true.
     */
    private boolean mOptMultipleChoice=false;
    /**
     * In selection mode, unsynchronized videos show the sync indicator instead of a check mark and
     * ignore taps.
     */
    private boolean mHideNotUploadedVideos=false;
    ///// DATA /////////////////////////////////////////////
    private ArrayList<String> mMediaList=null;
    /**
     * Ids chosen so far in selection mode; MediaViewHolder.onClick adds or removes ids, and every
     * bind reads it to draw check marks, so a rebind after a live query change still shows earlier
     * choices.
     */
    private ArrayList<String> mMediaSelectedList=null;
    private MediaAdapter mItemAdapter;
    ///// VIEWS ////////////////////////////////////////////
    private RecyclerView mRecyclerView;
    private View mMediaLayout;
    private View mEmptyLayout;
    ////// LIVE QUERY ///////////////////////////////////////
    private Query mMediaLQ=null;
    private ListenerToken mMediaLQToken=null;
    /**
     * Static, so every MediaFragment instance shares it and it outlives a single fragment; the
     * live query listener replaces it as a whole and sets it to null when the query returns no
     * rows.
     */
    private static List<MediaInfo> sMediaInfoList;

    /**
     * Browsing mode: only the class id is stored and selection mode is explicitly false, so taps
     * open GalleryActivity.
     */
    public static MediaFragment newInstance(final String classId)
    {
        LogUtils.e(TAG, "newInstance");
        final MediaFragment fragment=new MediaFragment();
        final Bundle args=new Bundle();
        args.putString(ARG_CLASS_ID, classId);
        args.putBoolean(ARG_OPT_SELECTION_MODE, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Selection mode: stores the media lists, forces ARG_OPT_SELECTION_MODE to true and passes the
     * multiple choice and hide-unuploaded-video options read back in onCreate.
     */
    public static MediaFragment newInstance(final String classId, final ArrayList<String> mediaList, final ArrayList<String> mediaSelectionList,
                                            final boolean isMultipleSelection, final boolean hideNotUploadedVideos)
    {
        LogUtils.e(TAG, "newInstance");
        final MediaFragment fragment=new MediaFragment();
        final Bundle args=new Bundle();
        args.putString(ARG_CLASS_ID, classId);
        args.putStringArrayList(ARG_MEDIA_LIST, mediaList);
        args.putStringArrayList(ARG_MEDIA_SELECTED_LIST, mediaSelectionList);
        args.putBoolean(ARG_OPT_SELECTION_MODE, true);
        args.putBoolean(ARG_OPT_MULTIPLE_CHOICE, isMultipleSelection);
        args.putBoolean(ARG_OPT_HIDE_NOT_UPLOADED_VIDEOS, hideNotUploadedVideos);
        fragment.setArguments(args);
        return fragment;
    }

    public MediaFragment()
    {
    }

    /// CLASS DATA //////////////////////////////////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG, "onCreate");
        // With no arguments every option keeps its false default and both lists stay null, which
        // is why the holders null-check mMediaSelectedList.
        if (getArguments()!=null)
        {
            // A missing list key yields an empty list rather than null, so the browsing-mode
            // factory still leaves usable lists.
            if (getArguments().containsKey(ARG_MEDIA_LIST))
                mMediaList=getArguments().getStringArrayList(ARG_MEDIA_LIST);
            else
                mMediaList=new ArrayList<String>();
            if (getArguments().containsKey(ARG_MEDIA_SELECTED_LIST))
                mMediaSelectedList=getArguments().getStringArrayList(ARG_MEDIA_SELECTED_LIST);
            else
                mMediaSelectedList=new ArrayList<String>();
            mOptSelectionMode=getArguments().getBoolean(ARG_OPT_SELECTION_MODE, false);
            mOptMultipleChoice=getArguments().getBoolean(ARG_OPT_MULTIPLE_CHOICE, false);
            mHideNotUploadedVideos=getArguments().getBoolean(ARG_OPT_HIDE_NOT_UPLOADED_VIDEOS, false);
        }
    }

    // LIFE CYCLE ///////////////////////////////////////

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.e(TAG, "onCreateView");
        final View rootView=inflater.inflate(R.layout.fragment_media, container, false);

        this.mEmptyLayout=rootView.findViewById(R.id.empty_layout);
        this.mMediaLayout=rootView.findViewById(R.id.media_layout);
        // RecyclerView node initialized here
        int object_width_dp;
        // Cell width target in dp, larger on tablets so fewer, bigger thumbnails fit per row.
        if (App.isTablet(getActivity()))
            object_width_dp=190;
        else
            object_width_dp=120;
        // Column count is screen width in dp over the cell width, passed through Math.ceil; a 360
        // dp phone gives 360/120 = 3 columns, a 760 dp tablet 760/190 = 4.
        int columnCount=(int) Math.round(Math.ceil(App.getScreenWidthDp(getActivity())/object_width_dp));
        this.mRecyclerView=(RecyclerView) rootView.findViewById(R.id.recycler_view);
        final GridLayoutManager mLayoutManager=new GridLayoutManager(getContext(), columnCount);
        // Media cells take one span and section headers take the whole row, so each header starts
        // a new row above its group.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                final Item item=mItemAdapter.getItem(position);
                return item.isMedia() ? 1 : mLayoutManager.getSpanCount();
            }
        });
        this.mRecyclerView.setLayoutManager(mLayoutManager);
        // Set MediaAdapter as the adapter for RecyclerView.
        this.mItemAdapter=new MediaAdapter(getContext(), null);
        mRecyclerView.setAdapter(mItemAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.e(TAG, "onCreateView");
    }

    @Override
    public void onResume()
    {
        // The query starts on every resume, so the grid refreshes with the class selected in
        // MainActivity at that moment, and each resume also writes one read entry to the user log.
        LogUtils.e(TAG, "onResume");
        // Start LiveQueries
        startLQ_mediaOfSelectedClass();
        //Internal write operation
        logRead();
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // Stopping here pairs with the start in onResume so no listener keeps calling back into a
        // paused fragment.
        LogUtils.e(TAG, "onPause");
        // Stop LiveQueries
        stopLQ_mediaOfSelectedClass();
        super.onPause();
    }

    //// INNER METHODS /////////////////////////////////////////////////////////////////////////////////

    private void onMediaOfSelectedClassChanged()
    {
        LogUtils.e(TAG, "onMediaOfSelectedClassChanged "+(MediaFragment.sMediaInfoList!=null ? MediaFragment.sMediaInfoList.size() : "NULL"));
        updateMediaList();
    }

    private void updateMediaList()
    {
        // Builds the flat adapter list: media are filtered and a section header Item is inserted
        // whenever the section title changes between consecutive kept media.
        final ArrayList<Item> itemList=new ArrayList<Item>();
        if (MediaFragment.sMediaInfoList!=null)
        {
            // The order comes from MediaInfo's own compareTo, reversed to run from greatest to
            // least; both calls reorder the shared static list in place.
            Collections.sort(MediaFragment.sMediaInfoList);
            Collections.reverse(MediaFragment.sMediaInfoList);
            // The title tracker starts empty, so leading media with a null or empty title get no
            // header; titles "Today", "today", "Yesterday" produce headers "Today" and "Yesterday"
            // only, because the comparison ignores case.
            String sectionTitle="";
            for (final MediaInfo mediaInfo : MediaFragment.sMediaInfoList)
            {
                if (mediaInfo.isSynchronized() || mediaInfo.isCurrentDevice()) //TAMBIEN MUESTRA LAS ULTIMAS GRABADAS PERO QUE ESTAN EN SINCRONIZACIÓN
                {
                    String media_section_title=mediaInfo.getSectionTitle();
                    media_section_title=media_section_title==null ? "" : media_section_title;
                    if (media_section_title.compareToIgnoreCase(sectionTitle)!=0)
                    {
                        itemList.add(Item.createSection(media_section_title));
                        sectionTitle=media_section_title;
                    }
                    itemList.add(Item.createMedia(mediaInfo));
                }
            }
        }
        this.mItemAdapter.setItemList(itemList);
        // When the filter leaves nothing, the grid is hidden and the empty layout is filled with
        // the media section title and empty-state text.
        if (this.mItemAdapter.getItemCount()<=0)
        {
            this.mMediaLayout.setVisibility(View.GONE);
            ((TextView) this.mEmptyLayout.findViewById(R.id.empty_title)).setText(App.getContext().getString(R.string.title_section_media));
            ((TextView) this.mEmptyLayout.findViewById(R.id.empty_description)).setText(App.getContext().getString(R.string.media_empty_info));
            this.mEmptyLayout.findViewById(R.id.empty_description).setVisibility(View.VISIBLE);
            this.mEmptyLayout.setVisibility(View.VISIBLE);

        }
        else
        {
            this.mMediaLayout.setVisibility(View.VISIBLE);
            this.mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Records one read operation in the employee log, tagged with the class id current at resume
     * time.
     */
    private void logRead()
    {
        UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.READ,
                UsersLogsUtils.Category.MEDIAS,
                String.format("Get medias of class %s", MainActivity.getCurrentClassId()));
    }

    //// LIVEQUERIES FUNCTIONS ///////////////////////////////

    private void startLQ_mediaOfSelectedClass()
    {
        LogUtils.e(TAG, "startLQ_mediaOfSelectedClass: "+MainActivity.getCurrentClassId());
        // Any earlier query is stopped first, so a repeated resume does not leave two listeners
        // attached.
        stopLQ_mediaOfSelectedClass();
        final Date now=FormatUtils.getCurrentDateTime();
        // Dates are compared as strings: date >= today minus 7 days and date < tomorrow, so with
        // today as day D the window holds days D-7 through D; stored dates must use a format that
        // sorts the same way as these strings.
        final String startDate=FormatUtils.getISO8601_yyyyMMdd(DateUtils.addDays(now, -7));
        final String endDate=FormatUtils.getISO8601_yyyyMMdd(DateUtils.addDays(now, +1));
        // classVar iterates the elements of the document's classes array and classKey reads each
        // element's key, for the ANY ... SATISFIES test below.
        final VariableExpression classKey=ArrayExpression.variable("class.key");
        final VariableExpression classVar=ArrayExpression.variable("class");
        // Selects id and all properties of documents whose type is media, whose date is in the
        // window, whose hidden flag is missing, null or false, and whose classes array has an
        // element keyed by the current class id.
        mMediaLQ=QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.all())
                .from(DataSource.database(DatabaseUtils.getDatabase()))
                .where(Expression.property("type").equalTo(Expression.string("media"))
                        .and(Expression.property("date").greaterThanOrEqualTo(Expression.string(startDate)))
                        .and(Expression.property("date").lessThan(Expression.string(endDate)))
                        .and(Expression.property("hidden").isNullOrMissing().or(Expression.property("hidden").equalTo(Expression.booleanValue(false))))
                        .and(ArrayExpression.any(classVar).in(Expression.property("classes")).satisfies(classKey.equalTo(Expression.string(MainActivity.getCurrentClassId())))));
        mMediaLQToken=mMediaLQ.addChangeListener(new QueryChangeListener()
        {
            @Override
            public void changed(@NonNull QueryChange change)
            {
                // Each change delivers the full current result set, not a delta, so the list is
                // rebuilt from scratch every time.
                final List<Map<String, Object>> mediaMaps=DatabaseQueryUtils.returnListMap_allData(change.getResults(), "media", DatabaseUtils.getDatabase().getName());
                final List<MediaInfo> media=new ArrayList<MediaInfo>();
                for (Map<String, Object> mediaMap : mediaMaps)
                {
                    media.add(new MediaInfo(mediaMap));
                }
                // An empty result is stored as null; updateMediaList treats null as no items and
                // shows the empty layout.
                MediaFragment.sMediaInfoList=media.size()<=0 ? null : media;
                final Activity activity=MediaFragment.this.getActivity();
                // If the fragment is no longer attached, the data is kept in the static list but
                // no views are touched.
                if (activity==null)
                    return;
                MediaFragment.this.onMediaOfSelectedClassChanged();
            }
        });
        // The listener is attached before DatabaseUtils starts the query.
        DatabaseUtils.startLiveQuery(mMediaLQ);
    }

    private void stopLQ_mediaOfSelectedClass()
    {
        DatabaseUtils.stopLiveQuery(mMediaLQ, mMediaLQToken);
    }
    //// END LIVEQUERIES FUNCTIONS ///////////////////////////

    // RECYCLER VIEW SUPPORT /////////////////////////////////////////////////////////////////////////////////////////////

    public static class Item
    {
        /**
         * Exactly one of mediaInfo and sectionTitle is set, chosen by the factory used; isMedia
         * tells adapter and span lookup which one to read.
         */
        private MediaInfo mediaInfo;
        private String sectionTitle;
        private boolean isMedia;

        public static Item createMedia(final MediaInfo mediaInfo)
        {
            final Item item=new Item();
            item.mediaInfo=mediaInfo;
            item.isMedia=true;
            return item;
        }

        public static Item createSection(final String title)
        {
            final Item item=new Item();
            item.sectionTitle=title;
            item.isMedia=false;
            return item;
        }

        public MediaInfo getMediaInfo()
        {
            return mediaInfo;
        }

        public String getSectionTitle()
        {
            return sectionTitle;
        }

        public boolean isMedia()
        {
            return isMedia;
        }
    }

    /**
     * Header row holder; it only shows the group title, and its click handler does nothing.
     */
    public static class SectionTitleViewHolder extends ContextRecyclerViewViewHolder implements View.OnClickListener
    {
        private final TextView mTextView;
        private final View mItemLayout;
        private String mSectionTitle;

        public SectionTitleViewHolder(Context context, final View itemView)
        {
            super(context, itemView);
            mTextView=(TextView) itemView.findViewById(R.id.section_title);
            mItemLayout=itemView.findViewById(R.id.header_layout);
            mItemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view)
        {
        }

        public void bindSection(final String title)
        {
            this.mSectionTitle=title;
            this.mTextView.setText(title);
        }
    }

    /**
     * Non-static inner class because binding and taps read the fragment's selection flags and
     * selected id list directly.
     */
    public class MediaViewHolder extends ContextRecyclerViewViewHolder implements View.OnClickListener
    {
        private final ImageView mImage;
        private final ImageView mCheckState;
        private final View mCheckLayout;
        private final View mSelectedLayout;
        private final View mSyncStateLayout;
        private final ImageView mErrorState;
        private final ImageView mSharedState;
        private final TextView mDuration;
        private final View mItemLayout;
        private MediaInfo mMediaInfo;
        private MediaAdapter mItemAdapter;

        public MediaViewHolder(Context context, final View itemView)
        {
            super(context, itemView);
            this.mImage=(ImageView) itemView.findViewById(R.id.media_image);
            this.mCheckState=(ImageView) itemView.findViewById(R.id.check_image);
            this.mCheckLayout=itemView.findViewById(R.id.check_layout);
            this.mSelectedLayout=itemView.findViewById(R.id.selected_layout);
            this.mSyncStateLayout=itemView.findViewById(R.id.sync_layout);
            this.mErrorState=(ImageView) itemView.findViewById(R.id.error_image);
            this.mSharedState=(ImageView) itemView.findViewById(R.id.share_image);
            this.mItemLayout=itemView.findViewById(R.id.cell_layout);
            this.mDuration=(TextView) itemView.findViewById(R.id.duration);
            mItemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view)
        {
            // mMediaInfo is null until the first bindMedia, so a tap before binding does nothing.
            if (mMediaInfo!=null)
            {
                if (MediaFragment.this.mOptSelectionMode)
                {
                    // Unsynchronized videos cannot be picked while the hide option is on, matching
                    // the sync indicator shown for them in bindMedia.
                    if (MediaFragment.this.mHideNotUploadedVideos && mMediaInfo.getMediaType()==MediaInfo.MediaType.VIDEO && !mMediaInfo.isSynchronized())
                    {
                        return;
                    }
                    // Single choice reports the tapped id straight to MediaSelectionActivity; the
                    // host is checked with instanceof, so other hosts get no callback.
                    if (!MediaFragment.this.mOptMultipleChoice)
                    {
                        if (MediaFragment.this.getActivity() instanceof MediaSelectionActivity)
                            ((MediaSelectionActivity) MediaFragment.this.getActivity()).onConfirmSingleSelection(mMediaInfo.getId());
                    }
                    else
                    {
                        // Multiple choice toggles the id (present is removed, absent is added,
                        // creating the list if needed) and then passes the whole updated list to
                        // the host.
                        if (MediaFragment.this.mMediaSelectedList!=null && MediaFragment.this.mMediaSelectedList.contains(mMediaInfo.getId()))
                            MediaFragment.this.mMediaSelectedList.remove(mMediaInfo.getId());
                        else
                        {
                            if (MediaFragment.this.mMediaSelectedList==null)
                                MediaFragment.this.mMediaSelectedList=new ArrayList<String>();
                            MediaFragment.this.mMediaSelectedList.add(mMediaInfo.getId());
                        }
                        if (MediaFragment.this.getActivity() instanceof MediaSelectionActivity)
                            ((MediaSelectionActivity) MediaFragment.this.getActivity()).onClickMediaMultipleSelection(MediaFragment.this.mMediaSelectedList);
                    }
                    // A failed drawable load from lack of memory is printed and skipped, so the
                    // visibility updates below still run.
                    try
                    {
                        this.mCheckState.setImageDrawable(ContextCompat.getDrawable(MediaFragment.this.getActivity(), MediaFragment.this.mMediaSelectedList!=null && MediaFragment.this.mMediaSelectedList.contains(mMediaInfo.getId()) ? R.drawable.ic_check : R.drawable.ic_check_outline));
                    }
                    catch (final OutOfMemoryError e)
                    {
                        e.printStackTrace();
                    }
                    // The check mark and selected overlay are redrawn here because the adapter is
                    // not notified after a tap.
                    this.mCheckState.setVisibility(View.VISIBLE);
                    this.mSelectedLayout.setVisibility(MediaFragment.this.mMediaSelectedList!=null && MediaFragment.this.mMediaSelectedList.contains(mMediaInfo.getId()) ? View.VISIBLE : View.GONE);
                }
                else
                {
                    // Browsing mode opens the gallery at the tapped media and passes every media
                    // id in display order; SINGLE_TOP keeps an existing GalleryActivity at the top
                    // of the task from being stacked again.
                    final Intent intent=new Intent(getHolderContext(), GalleryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("EXTRA_SELECTED_MEDIA", this.mMediaInfo.getId());
                    intent.putExtra("EXTRA_MEDIA_LIST", this.mItemAdapter.getMediaList());
                    getHolderContext().startActivity(intent);
                }
            }
        }

        /**
         * Because holders are recycled, every indicator's visibility is set on each bind so no
         * state leaks from the previous item.
         */
        public void bindMedia(final MediaInfo mediaInfo, final MediaAdapter itemAdapter)
        {
            this.mMediaInfo=mediaInfo;
            this.mItemAdapter=itemAdapter;
            // Photos load their own image and videos load their thumbnail, each sized by
            // MediaUtils from the matching width and height; other media types leave the image
            // untouched.
            if (mediaInfo.getMediaType()==MediaInfo.MediaType.PHOTO)
            {
                MediaUtils.loadMediaSquare(getHolderContext(), mImage, MediaUtils.getMediaSizeStandard(mediaInfo.getWidth(), mediaInfo.getHeight()), mediaInfo.getPhotoFileUrl(), R.drawable.ic_placeholder_transparent);
            }
            else if (mediaInfo.getMediaType()==MediaInfo.MediaType.VIDEO)
            {
                MediaUtils.loadMediaSquare(getHolderContext(), mImage, MediaUtils.getMediaSizeStandard(mediaInfo.getVideoThumbnailWidth(), mediaInfo.getVideoThumbnailHeight()), mediaInfo.getVideoThumbnailFileUrl(), R.drawable.ic_placeholder_transparent);
            }
            // Selection mode hides the sync, shared and error indicators and shows only the check
            // mark and selected overlay.
            if (MediaFragment.this.mOptSelectionMode)
            {
                try
                {
                    this.mCheckState.setImageDrawable(ContextCompat.getDrawable(MediaFragment.this.getActivity(), MediaFragment.this.mMediaSelectedList!=null && MediaFragment.this.mMediaSelectedList.contains(mediaInfo.getId()) ? R.drawable.ic_check : R.drawable.ic_check_outline));
                }
                catch (final OutOfMemoryError e)
                {
                    e.printStackTrace();
                }
                this.mCheckState.setVisibility(View.VISIBLE);
                this.mSelectedLayout.setVisibility(MediaFragment.this.mMediaSelectedList!=null && MediaFragment.this.mMediaSelectedList.contains(mediaInfo.getId()) ? View.VISIBLE : View.GONE);
                this.mSyncStateLayout.setVisibility(View.GONE);
                this.mSharedState.setVisibility(View.GONE);
                this.mErrorState.setVisibility(View.GONE);
                // An unsynchronized video under the hide option swaps its check mark for the sync
                // indicator, which signals it cannot be picked.
                if (MediaFragment.this.mHideNotUploadedVideos && mediaInfo.getMediaType()==MediaInfo.MediaType.VIDEO && !mediaInfo.isSynchronized())
                {
                    this.mCheckState.setVisibility(View.GONE);
                    this.mSyncStateLayout.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                this.mCheckState.setVisibility(View.GONE);
                this.mSelectedLayout.setVisibility(View.GONE);
                // Browsing mode shows the sync indicator for unsynchronized media, a shared icon
                // for shared media and an error icon when the share policy check reports an error.
                this.mSyncStateLayout.setVisibility(mediaInfo.isSynchronized() ? View.GONE : View.VISIBLE);
                this.mSharedState.setVisibility(mediaInfo.isShared() ? View.VISIBLE : View.GONE);
                this.mErrorState.setVisibility(mediaInfo.checkMediaPolicyToShare().error ? View.VISIBLE : View.GONE);
            }
            // Duration text is always set but shown only for videos.
            mDuration.setText(mediaInfo.printVideoDuration());
            mDuration.setVisibility(mediaInfo.getMediaType()==MediaInfo.MediaType.VIDEO ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds a mixed list of header and media Items; view type 0 is a header and 1 a media cell.
     */
    public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private Context mContext=null;
        private List<Item> mItemList=null;

        public MediaAdapter(final Context context, final ArrayList<Item> itemList)
        {
            this.mContext=context;
            this.mItemList=itemList;
        }

        /**
         * The list is replaced by reference, and the notify is posted through runOnUiThread, so
         * mContext must be an Activity; onCreateView passes the host's context.
         */
        public void setItemList(final ArrayList<Item> itemList)
        {
            this.mItemList=itemList;
            ((Activity) mContext).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    MediaAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Nullable
        public Item getItem(final int position)
        {
            // Returns null for a position past the end or when no list is set, rather than
            // throwing.
            return this.mItemList!=null && this.mItemList.size()>position ? this.mItemList.get(position) : null;
        }

        @Override
        public int getItemViewType(int position)
        {
            super.getItemViewType(position);
            // The super call's result is unused; media Items map to type 1 and headers to 0,
            // matching the checks in onCreateViewHolder.
            return this.mItemList.get(position).isMedia() ? 1 : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType)
        {
            // Type 0 inflates the header layout and any other value the media cell layout.
            if (viewType==0)
            {
                final View view=LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_media_header, viewGroup, false);
                return new SectionTitleViewHolder(this.mContext, view);
            }
            else
            {
                final View view=LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_media_cell, viewGroup, false);
                return new MediaViewHolder(this.mContext, view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position)
        {
            // The view type was chosen from the same Item, so each cast matches the holder made in
            // onCreateViewHolder.
            final Item item=getItem(position);
            if (!item.isMedia())
            {
                final SectionTitleViewHolder sectionTitleViewHolder=(SectionTitleViewHolder) viewHolder;
                sectionTitleViewHolder.bindSection(item.getSectionTitle());
            }
            else
            {
                final MediaViewHolder mediaViewHolder=(MediaViewHolder) viewHolder;
                mediaViewHolder.bindMedia(item.getMediaInfo(), this);
            }
        }

        @Override
        public int getItemCount()
        {
            return this.mItemList!=null ? this.mItemList.size() : 0;
        }

        /**
         * Collects only media ids, skipping headers, in the same order as the grid, so
         * GalleryActivity receives the sequence the user sees.
         */
        public ArrayList<String> getMediaList()
        {
            final ArrayList<String> list=new ArrayList<String>();
            for (int i=0; i<this.mItemList.size(); i++)
            {
                if (this.mItemList.get(i).isMedia())
                    list.add(this.mItemList.get(i).getMediaInfo().getId());
            }
            return list;
        }
    }
}
