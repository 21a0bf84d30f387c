/*
 * Shows a parent's dashboard: a vertical list of their kids, each row with diary and media
 * buttons, plus an empty-state layout and a card asking for email verification. onCreateView
 * inflates the views and installs a KidAdapter with no data. onViewCreated and both parent-change
 * callbacks run updateDashboard, which reads the kid list from ParentAppUtils, gives it to the
 * adapter, and switches between the list and the empty layout and shows or hides the email card.
 * Each KidViewHolder picks its button layout once, when it is built, and sends its clicks to the
 * host ParentMainActivity's goToSection with the bound kid's id.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.EmailSettingsActivity;
import com.obsatix.kindertap.activities.ParentMainActivity;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.ContextRecyclerViewViewHolder;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.GenderUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentDashboardFragment extends MainFragment implements View.OnClickListener{

    public final static String TAG = "ParentDashboardFragment";

    private RecyclerView mKidRecyclerView;
    private KidAdapter mKidAdapter;

    private Button mEmailSettingsButton;
    private View mEmptyLayout;
    private CardView mNoEmailMessageCard;

    public static ParentDashboardFragment newInstance() {
        LogUtils.e(TAG, "newInstance");
        ParentDashboardFragment fragment = new ParentDashboardFragment();
        return fragment;
    }

    @Override
    public String getTitle() {
        // The string is read through the host activity, so this only works while the fragment is
        // attached; getActivity() is null otherwise.
        return getActivity().getString(R.string.parent_title_section_dashboard);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.e(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.parent_fragment_dashboard, container, false);
        mNoEmailMessageCard=(CardView) rootView.findViewById(R.id.no_email_message_card);
        mEmailSettingsButton = (Button) rootView.findViewById(R.id.email_settings_button);
        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        mKidRecyclerView = (RecyclerView) rootView.findViewById(R.id.kid_recycler_view);

        mEmailSettingsButton.setOnClickListener(this);

        LinearLayoutManager itemLayoutManager = new LinearLayoutManager(getContext());
        mKidRecyclerView.setLayoutManager(itemLayoutManager);
        // The adapter starts with a null list, so getItemCount reports 0 until updateDashboard
        // supplies data. It gets the activity because setItemList posts through its UI thread and
        // the row holders cast it to ParentMainActivity.
        mKidAdapter = new KidAdapter(getActivity(), null);
        mKidRecyclerView.setAdapter(mKidAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        LogUtils.e(TAG, "onViewCreated");

        setToolbarVisibility(View.VISIBLE);
        hideTabLayout();
        hideFAB();

        // Runs after onCreateView has assigned every view field, since updateDashboard writes to
        // the adapter, the empty layout and the email card.
        updateDashboard();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means the dashboard menu is exactly parent_main followed by
        // parent_dashboard, with no items left from a previous screen.
        menu.clear();
        inflater.inflate(R.menu.parent_main, menu);
        inflater.inflate(R.menu.parent_dashboard, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        LogUtils.e(TAG, "onOptionsItemSelected!! " + id);

        // No item is handled here; the id is only logged and the event goes on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Compared by identity; the email settings button is the only view registered with this
        // listener.
        if(view == mEmailSettingsButton){
            Intent intent=new Intent(getContext(),EmailSettingsActivity.class);
            startActivity(intent);
        }
    }

    private void updateDashboard() {
        JSONArray kids = ParentAppUtils.getAllKids();
        // The adapter is updated before the visibility switch. A null or empty array gives a count
        // of 0 and shows the empty layout instead of the list.
        mKidAdapter.setItemList(kids);
        if(kids != null && kids.length() > 0){
            mEmptyLayout.setVisibility(View.GONE);
            mKidRecyclerView.setVisibility(View.VISIBLE);
        }else{
            mEmptyLayout.setVisibility(View.VISIBLE);
            mKidRecyclerView.setVisibility(View.GONE);
        }

        FragmentActivity activity=getActivity();
        if (activity instanceof ParentMainActivity) {
            // The email card is only touched when the host is a ParentMainActivity; in any other
            // host it keeps its layout visibility. It is hidden once at least one of the user's
            // emails is verified and shown when the count is 0 or less.
            mNoEmailMessageCard.setVisibility(ParentAppUtils.getAdultNumEmailsVerified(((ParentMainActivity) activity).sUser)>0?View.GONE:View.VISIBLE);
        }
    }

    @Override
    public void onParentKidsChanged(JSONArray parentKids) {
        // The passed array is ignored; the dashboard re-reads every kid from ParentAppUtils.
        updateDashboard();
    }

    @Override
    public void onParentUserChanged(JSONObject parentUser) {
        // The passed user is ignored; updateDashboard reads the user held by the host activity
        // again.
        updateDashboard();
    }

    private static class KidAdapter extends RecyclerView.Adapter<KidViewHolder> {

        private Activity mActivity = null;
        private JSONArray kids = null;

        public KidAdapter(Activity activity, JSONArray kids) {
            mActivity = activity;
            this.kids = kids;
        }

        public void setItemList(JSONArray items) {
            kids = items;
            // notifyDataSetChanged goes through runOnUiThread, so setItemList can be called off
            // the UI thread; on the UI thread it runs at once.
            mActivity.runOnUiThread(new Runnable(){
                public void run(){
                    notifyDataSetChanged();
                }
            });
        }

        public JSONObject getItem(int position) {
            // Returns null when no list is set or the position is past the end; optJSONObject also
            // gives null when the entry is not an object.
            if(kids == null || kids.length() <= position)
                return null;
            return kids.optJSONObject(position);
        }

        @Override
        public KidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.parent_fragment_dashboard_kid_row, parent,false);
            // Holders get the activity rather than the parent's context, because their clicks cast
            // it to ParentMainActivity.
            return new KidViewHolder(mActivity, view);
        }

        @Override
        public void onBindViewHolder(KidViewHolder holder, int position) {
            JSONObject item = getItem(position);
            holder.bindKid(item);
        }

        @Override
        public int getItemCount() {
            return kids!=null?kids.length():0;
        }
    }

    static class KidViewHolder extends ContextRecyclerViewViewHolder implements View.OnClickListener {

        private final ImageView mImage;
        private final ImageView mImageBadge;
        private final TextView mName;
        private final TextView mDescription;
        private final AppCompatButton mDiaryButton;
        private final AppCompatButton mDiarySecondaryButton;
        private final View mSecondLineLayout;
        private final AppCompatButton mMediaButton;
        private final AppCompatButton mMediaSecondaryButton;

        private JSONObject kid;
        private final Activity mActivity;

        public KidViewHolder(Activity activity, View itemView) {
            super(activity, itemView);
            this.mActivity = activity;

            mImage = (ImageView) itemView.findViewById(R.id.identity_image);
            mImageBadge = (ImageView) itemView.findViewById(R.id.identity_image_badge);
            mName = (TextView) itemView.findViewById(R.id.identity_title);
            mDescription = (TextView) itemView.findViewById(R.id.identity_description);
            mDiaryButton = (AppCompatButton) itemView.findViewById(R.id.diary_button);
            mDiarySecondaryButton = (AppCompatButton) itemView.findViewById(R.id.secondary_diary_button);
            mSecondLineLayout = itemView.findViewById(R.id.second_line);
            mMediaButton = (AppCompatButton) itemView.findViewById(R.id.media_button);
            mMediaSecondaryButton = (AppCompatButton) itemView.findViewById(R.id.secondary_media_button);

            // The layout is chosen once per holder. On a tablet in landscape the inline diary and
            // media buttons are shown and the second line is hidden. Every other case uses the
            // second line. bindKid later reads this choice through the second line's visibility.
            if(App.isTablet(activity) && App.isLandscape(activity.getResources())){
                mDiaryButton.setVisibility(View.VISIBLE);
                mMediaButton.setVisibility(View.VISIBLE);
                mSecondLineLayout.setVisibility(View.GONE);
            }else{
                mDiaryButton.setVisibility(View.GONE);
                mMediaButton.setVisibility(View.GONE);
                mSecondLineLayout.setVisibility(View.VISIBLE);
            }

            mDiaryButton.setOnClickListener(this);
            mDiarySecondaryButton.setOnClickListener(this);
            mMediaButton.setOnClickListener(this);
            mMediaSecondaryButton.setOnClickListener(this);

        }

        public void bindKid(JSONObject kid){
            this.kid = kid;
            LogUtils.e("KID_ADAPTER", "bindKid " + kid.optString("id"));

            // When the kid has no photo, the placeholder depends on gender: female when
            // isGenderFemale is true, male otherwise.
            MediaUtils.loadMediaCircle(getHolderContext(),
                    mImage,
                    MediaUtils.getMediaSizeSmallSquare(),
                    kid.optString("photo", null),
                    GenderUtils.isGenderFemale(kid.optString("gender")) ? R.drawable.ic_placeholder_kid_female : R.drawable.ic_placeholder_kid_male);

            mImageBadge.setVisibility(View.GONE);
            mName.setText(ParentAppUtils.getKidName(kid));
            mDescription.setVisibility(View.GONE);

            // Availability (the diary subscription) controls whether a diary button is visible.
            // Permission controls whether the diary and media buttons are enabled. Media button
            // visibility is not changed here.
            boolean isDiaryAvailable = ParentAppUtils.isSubscriptionDiaryEnabled(kid);
            boolean isAllowedForDiary=ParentAppUtils.isAllowedForDiary(kid);

            mDiaryButton.setEnabled(isAllowedForDiary);
            // The inline diary button shows only when the second line is hidden and the diary is
            // available. For example, on a phone in portrait the second line is visible, so this
            // button stays gone and only the secondary one can appear.
            mDiaryButton.setVisibility(mSecondLineLayout.getVisibility() == View.GONE && isDiaryAvailable ? View.VISIBLE : View.GONE);

            mDiarySecondaryButton.setEnabled(isAllowedForDiary);
            mDiarySecondaryButton.setVisibility(isDiaryAvailable ? View.VISIBLE : View.GONE);

            mMediaButton .setEnabled(isAllowedForDiary);
            mMediaSecondaryButton.setEnabled(isAllowedForDiary);
        }

        @Override
        public void onClick(View view) {
            // Clicks that arrive before any kid is bound are ignored.
            if(kid == null) return;

            // The primary and secondary diary buttons both open the DIARY section for the bound
            // kid's id. The media pair below does the same for MEDIA.
            if(view == mDiaryButton || view == mDiarySecondaryButton){
                ((ParentMainActivity)mActivity).goToSection(ParentMainActivity.Section.DIARY,kid.optString("id"));
            }

            if(view == mMediaButton || view== mMediaSecondaryButton){
                ((ParentMainActivity)mActivity).goToSection(ParentMainActivity.Section.MEDIA,kid.optString("id"));
            }
        }
    }
}
