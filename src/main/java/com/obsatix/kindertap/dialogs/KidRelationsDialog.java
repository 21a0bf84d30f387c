/*
 * Shows a modal list of the adults related to a kid, read from the kid's stored document, or a
 * toast when there are none. showKidRelations builds the dialog and hands the document's
 * "relations" list to a RecyclerView adapter. The adapter binds one map per row, and each row's
 * holder fills its views from that map and an AdultInfo. Rows are recycled, so each bind sets or
 * resets every view it shows.
 */
package com.obsatix.kindertap.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.AdultInfo;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.MediaUtils;

import java.util.List;
import java.util.Map;

public class KidRelationsDialog {

    /**
     * Reads the kid document once and shows the dialog; later edits to the document are not
     * reflected while it is open.
     */
    public static void showKidRelations(final Activity activity, String kid_id) {

        Map<String,Object> kid = DatabaseUtils.readDocument(kid_id);

        // The dialog opens only for a non-empty List under "relations"; a missing document, a
        // missing, null or non-List value, or an empty list all end here with the toast.
        if (kid == null || !kid.containsKey("relations") || kid.get("relations") == null || !(kid.get("relations") instanceof List) || ((List)kid.get("relations")).size() <= 0) {
            AppUtils.showToast(activity, activity.getString(R.string.kid_relations_empty_info));
            return;
        }

        // The list is handed to the adapter by reference, so the rows come from this same list
        // object.
        List<Map<String,Object>> kidRelations = (List<Map<String,Object>>) kid.get("relations");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // With cancelable false, back and outside touches no longer cancel on their own, which is
        // why the key listener below closes on back itself.
        builder.setCancelable(false);
        LayoutInflater inflater = activity.getLayoutInflater();
        // A null parent is passed because the dialog provides the container once the view is set
        // on the builder.
        View dialogLayout = inflater.inflate(R.layout.dialog_kid_relations, null);
        RecyclerView recyclerView = (RecyclerView) dialogLayout.findViewById(R.id.recycler_view);
        builder.setView(dialogLayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // The divider takes the layout manager's orientation (vertical by default), so lines fall
        // between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, layoutManager.getOrientation()));

        builder.setNegativeButton(activity.getString(R.string.action_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = builder.create();

        // The adapter can be attached after create() because the inflated layout is already
        // referenced by the builder's view.
        final KidContactsAdapter adapter = new KidContactsAdapter(activity, kidRelations);
        recyclerView.setAdapter(adapter);

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // An on-key listener sees both the down and up actions of the back key, so cancel
                // can run for each.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.cancel();
                }
                // Consume every key event; only back closes the dialog.
                return true;
            }
        });

        alertDialog.show();
    }


    /**
     * Binds one relation map per row; its item count and lookups both follow the list given to the
     * constructor.
     */
    private static class KidContactsAdapter extends RecyclerView.Adapter<KidContactsViewHolder> {

        private List<Map<String,Object>> kidContacts = null;
        private Context context = null;

        public KidContactsAdapter(Context context, List<Map<String,Object>> kidContacts) {
            this.context = context;
            this.kidContacts = kidContacts;
        }

        /**
         * Positions at or past the end give null rather than throwing; a negative position still
         * reaches List.get.
         */
        public Map<String,Object> getItem(int position) {
            if (kidContacts == null || kidContacts.size() <= position) {
                return null;
            }
            return kidContacts.get(position);
        }

        @Override
        public KidContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching lets the row take the RecyclerView's
            // layout params.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_kid_relations_row, parent, false);
            // Rows get the activity context from the constructor, not the parent's context, for
            // media loading.
            return new KidContactsViewHolder(this.context, view);
        }


        @Override
        public void onBindViewHolder(KidContactsViewHolder holder, int position) {
            final Map<String,Object> adult = getItem(position);
            holder.bindRow(adult);
        }

        @Override
        public int getItemCount() {
            return (kidContacts != null ? kidContacts.size() : 0);
        }
    }


    /**
     * Caches the row's views once so each bind only sets text, images and visibility.
     */
    private static class KidContactsViewHolder extends RecyclerView.ViewHolder {
        private Context mContext;

        /**
         * Holds the map from the most recent bindRow call.
         */
        private Map<String,Object> mRelationMap = null;

        private final ImageView mImage;
        private final ImageView mImageBadge;
        private final TextView mTitle;
        private final TextView mDescription;
        private final TextView mRelationType;

        private final View mPhonesLayout;
        private final TextView mPhones;
        private final View mEmailsLayout;
        private final TextView mEmails;



        public KidContactsViewHolder(Context context, View view) {
            super(view);
            this.mContext = context;

            mImage = (ImageView) view.findViewById(R.id.identity_image);
            mImageBadge = (ImageView) view.findViewById(R.id.identity_image_badge);
            mTitle = (TextView) view.findViewById(R.id.identity_title);
            mDescription = (TextView) view.findViewById(R.id.identity_description);
            mRelationType = (TextView) view.findViewById(R.id.relation_type_description);

            mPhonesLayout = view.findViewById(R.id.phones_layout);
            mPhones = (TextView) view.findViewById(R.id.phones_description);

            mEmailsLayout = view.findViewById(R.id.emails_layout);
            mEmails = (TextView) view.findViewById(R.id.emails_description);
        }

        /**
         * Branches on a non-empty "adult" value; any other row is blanked so a recycled holder
         * shows nothing from its previous adult.
         */
        public void bindRow(Map<String,Object> relation) {
            mRelationMap = relation;
            if (mRelationMap.get("adult") != null && !mRelationMap.get("adult").toString().isEmpty()) {
                // AdultInfo is built from the string form of the "adult" value.
                AdultInfo adultInfo = new AdultInfo(mRelationMap.get("adult").toString());

                mImageBadge.setVisibility(View.GONE);
                mImage.setVisibility(View.VISIBLE);

                MediaUtils.loadMediaCircle(mContext, mImage, MediaUtils.getMediaSizeSmallSquare(), adultInfo.getPhoto(), adultInfo.getPhotoPlaceholder());

                mTitle.setText(adultInfo.printName());

                // Hidden first and shown only when an age string exists, so a recycled row does
                // not keep the last adult's age.
                mDescription.setVisibility(View.GONE);

                String ageStr = FormatUtils.printAge(adultInfo.getBirthDate());
                if (ageStr != null && !ageStr.isEmpty()) {
                    mDescription.setText(ageStr);
                    mDescription.setVisibility(View.VISIBLE);
                }

                // Text falls back in order: the translated "kind", then "kindDesc", then "---";
                // e.g. if translation yields null or empty and kindDesc is non-empty, kindDesc is
                // shown.
                String relationTypeStr = KidUtils.translateRelationKind((String)mRelationMap.get("kind"));
                String relationTypeStrDesc = (String)mRelationMap.get("kindDesc");
                if (relationTypeStr != null && !relationTypeStr.isEmpty()) {
                    mRelationType.setText(relationTypeStr);
                } else if (relationTypeStrDesc != null && !relationTypeStrDesc.isEmpty()) {
                    mRelationType.setText(relationTypeStrDesc);
                } else {
                    mRelationType.setText("---");
                }


                // Phone numbers are joined with ", "; the whole phones block is hidden when the
                // joined text is null or empty, so no empty label appears.
                String value = adultInfo.printPhoneNumbersList(", ");
                if (value != null && !value.isEmpty()) {
                    mPhones.setText(value);
                    mPhonesLayout.setVisibility(View.VISIBLE);
                } else {
                    mPhonesLayout.setVisibility(View.GONE);
                }

                // Same rule for e-mails, reusing value after the phones check is done.
                value = adultInfo.printEmailsList(", ");
                if (value != null && !value.isEmpty()) {
                    mEmails.setText(value);
                    mEmailsLayout.setVisibility(View.VISIBLE);
                } else {
                    mEmailsLayout.setVisibility(View.GONE);
                }
            } else {
                // Clears the image, texts and optional blocks for a row without a usable "adult"
                // value.
                mImage.setImageDrawable(null);
                mTitle.setText("");
                mDescription.setVisibility(View.GONE);
                mRelationType.setText("");
                mPhonesLayout.setVisibility(View.GONE);
                mEmailsLayout.setVisibility(View.GONE);
            }
        }

    }


}
