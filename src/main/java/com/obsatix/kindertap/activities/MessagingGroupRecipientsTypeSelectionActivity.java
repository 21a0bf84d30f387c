/*
 * Offers two fixed recipient kinds, classes and adults, as unsorted selection rows with ids
 * "classes" and "adults", localized text and placeholder icons; picking a row is left entirely to
 * SelectionActivity.
 */
package com.obsatix.kindertap.activities;

import android.os.Bundle;
import android.util.ArrayMap;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.interfaces.SelectionActivity;

import java.util.ArrayList;
import java.util.List;

public class MessagingGroupRecipientsTypeSelectionActivity extends SelectionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showMenuMoreButton = false;

        setCancelOnPause(false);

        setGroupTypeList();
    }

    private void setGroupTypeList() {
        // The sort flag is set before the list is handed over, so classes stays above adults.
        getIntent().putExtra("EXTRA_SORT_DISABLED", true);

        List<SelectionRowInfo> tmpList = new ArrayList<>();
        SelectionRowInfo info;

        // Rows are built with UNMAPPED type and an empty map, so every display field (id, texts,
        // placeholder, visibilities) is assigned by hand instead of coming from raw data.
        info = new SelectionRowInfo(SelectionRowInfo.SelectionType.UNMAPPED, new ArrayMap<String, Object>());
        info.id = "classes";
        info.title = getString(R.string.messaging_recipients_classes);
        info.description = getString(R.string.messaging_recipients_classes_description);
        info.photo = null;
        info.placeholderResourceId = R.drawable.ic_placeholder_class_rounded;
        info.descriptionVisibility = SelectionRowInfo.DescriptionVisibility.VISIBLE;
        info.photoVisibility = SelectionRowInfo.PhotoVisibility.VISIBLE;
        // Description and photo are shown, badge hidden; the photo is null, which leaves the
        // placeholder drawable as the image source.
        info.badgeVisibility = SelectionRowInfo.BadgeVisibility.GONE;
        tmpList.add(info);

        info = new SelectionRowInfo(SelectionRowInfo.SelectionType.UNMAPPED, new ArrayMap<String, Object>());
        info.id = "adults";
        info.title = getString(R.string.messaging_recipients_adults);
        info.description = getString(R.string.messaging_recipients_adults_description);
        info.photo = null;
        info.placeholderResourceId = R.drawable.ic_placeholder_adult;
        info.descriptionVisibility = SelectionRowInfo.DescriptionVisibility.VISIBLE;
        info.photoVisibility = SelectionRowInfo.PhotoVisibility.VISIBLE;
        info.badgeVisibility = SelectionRowInfo.BadgeVisibility.GONE;
        tmpList.add(info);

        setSelectionRowInfoList(tmpList);
    }
}
