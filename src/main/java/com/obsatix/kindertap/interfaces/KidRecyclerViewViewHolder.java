/*
 * A base view holder for one kid row. It finds the image, badge, name and age views once in the
 * constructor, and bindKid fills them from a KidInfo. The bound KidInfo is kept so that code
 * handling the row can read it back through getKidInfo. Image loading uses the context held by
 * ContextRecyclerViewViewHolder.
 */
package com.obsatix.kindertap.interfaces;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.utils.MediaUtils;

public abstract class KidRecyclerViewViewHolder extends ContextRecyclerViewViewHolder {

    private KidInfo mKidInfo;
    private final ImageView mKidImage;
    private final TextView mKidName;
    private final TextView mKidAge;
    private final ImageView mKidImageBadge;

    /**
     * The item layout must contain all four ids; otherwise findViewById returns null and bindKid
     * fails when it sets that view.
     */
    public KidRecyclerViewViewHolder(Context context, View itemView) {
        super(context, itemView);
        mKidImage = (ImageView) itemView.findViewById(R.id.identity_image);
        mKidImageBadge = (ImageView) itemView.findViewById(R.id.identity_image_badge);
        mKidName = (TextView) itemView.findViewById(R.id.identity_title);
        mKidAge = (TextView) itemView.findViewById(R.id.identity_description);
    }

    public boolean bindKid(KidInfo kidInfo) {
        // Save items
        mKidInfo = kidInfo;
        // For a null kid, bindKid shows the male placeholder and blanks both texts. The badge is
        // not touched here, so it keeps whatever image it last showed.
        if (kidInfo == null) {
            // Setup Image
            MediaUtils.loadMediaCircle(
                    getHolderContext(),
                    mKidImage,
                    MediaUtils.getMediaSizeSmallSquare(),
                    null,
                    R.drawable.ic_placeholder_kid_male
            );
            // Setup Name
            mKidName.setText("");
            // Setup age
            mKidAge.setText("");
            // A return of false tells the caller that no kid was bound; the other branch returns
            // true after filling every view.
            return false;

        } else {
            // Setup Image
            MediaUtils.loadMediaCircle(
                    getHolderContext(),
                    mKidImage,
                    MediaUtils.getMediaSizeSmallSquare(),
                    kidInfo.getKidPhoto(),
                    kidInfo.getKidPhotoPlaceholder()
            );
            // Setup Image badge
            mKidImageBadge.setImageResource(kidInfo.getKidPresent() ?
                    R.drawable.ic_badge_present : R.drawable.ic_badge_not_present);
            // Setup Name
            mKidName.setText(kidInfo.printKidName());
            // Setup age
            mKidAge.setText(kidInfo.printKidAge());
            return true;
        }
    }

    public KidInfo getKidInfo() {
        return mKidInfo;
    }

}
