/*
 * Edits, removes and lists place documents for the UI. startEditPlace shows a modal text dialog,
 * and its save button rewrites the place's name fields through DatabaseUtils. startRemovePlace
 * hands deletion to DatabaseUtils. getPlacesAdapter merges a "not specified" entry that has a null
 * id with every stored place into one sorted list. PlacesAdapter renders that list as spinner rows
 * and maps a place id back to its row index.
 */
package com.obsatix.kindertap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.PlaceInfo;
import com.obsatix.kindertap.configurations.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class PlaceUtils {

    public static void startEditPlace(final PlaceInfo placeInfo, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so back presses and taps outside the dialog do not dismiss it; only the
        // two buttons close it.
        builder.setCancelable(false);
        builder.setTitle(activity.getString(R.string.place_edit_title));

        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint(activity.getString(R.string.place_add_hint));
        // Prefilled with the current name, so saving without edits keeps that name.
        input.setText(placeInfo.getName());
        input.setSingleLine();
        FrameLayout container = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 20 dp margin on each side, converted to pixels for the current screen density, keeps
        // the field away from the dialog edges.
        params.leftMargin = (int)FormatUtils.convertDpToPixel(activity, 20f);
        params.rightMargin = (int)FormatUtils.convertDpToPixel(activity, 20f);
        params.topMargin = (int)FormatUtils.convertDpToPixel(activity, 20f);
        params.bottomMargin = (int)FormatUtils.convertDpToPixel(activity, 20f);
        input.setLayoutParams(params);
        container.addView(input);
        builder.setView(container);

        builder.setPositiveButton(activity.getString(R.string.action_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Edit place
                Map<String, Object> data = DatabaseUtils.readDocument(placeInfo.getId());
                // The document is read again at save time rather than built from placeInfo, so
                // fields not set below keep their stored values; a missing document only shows the
                // error toast.
                if (data == null) {
                    // Error
                    AppUtils.showToast(App.getContext(), activity.getString(R.string.place_edit_error));

                } else {
                    String name = input.getText().toString();
                    data.put("name", name);
                    // The short and the long name both receive the same typed text, which is
                    // stored as typed, so an empty field saves an empty name.
                    data.put("nameLong", name);

                    data.put("old", false);

                    // updateDocument reports failure through its boolean result, which leads to
                    // the same error toast as a failed read.
                    if (!DatabaseUtils.updateDocument(placeInfo.getId(), data)) {
                        // Error
                        AppUtils.showToast(App.getContext(), activity.getString(R.string.place_edit_error));
                    }
                }
            }
        });

        builder.setNegativeButton(activity.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    public static void startRemovePlace(final PlaceInfo placeInfo, final Context context) {
        // Deletion and its confirmation dialog are handled by DatabaseUtils; this method only
        // passes the place id.
        DatabaseUtils.deleteDocumentWithAlertDialog(placeInfo.getId(), context);
    }

    public static PlacesAdapter getPlacesAdapter(Context context) {
        // Get places
        ArrayList<PlaceInfo> places = new ArrayList<>();
        // Add "not specified" place
        PlaceInfo defaultPlace = new PlaceInfo(null,
                context.getString(R.string.translate_not_specified_male),
                context.getString(R.string.translate_not_specified_male));
        // The default entry has a null id, so selecting it means no place; getPosition(null) finds
        // it.
        places.add(defaultPlace);
        // Each raw document map becomes a PlaceInfo; an empty query result leaves only the default
        // entry.
        for (Map<String,Object> data : DatabaseQuery.place_allData()) {
            PlaceInfo placeInfo = new PlaceInfo(data);
            places.add(placeInfo);
        }
        // Sort places
        Collections.sort(places);
        // The list is sorted by PlaceInfo's natural ordering before it is wrapped, so the default
        // entry is not necessarily at index 0.
        return new PlaceUtils.PlacesAdapter(context, places);
    }

    ///////////////////////////////////////////////////
    // ADAPTER
    ///////////////////////////////////////////////////

    public static class PlacesAdapter extends ArrayAdapter<PlaceInfo> {
        Context context;
        ArrayList<PlaceInfo> places; // all places, including the default one

        public PlacesAdapter(Context context, ArrayList<PlaceInfo> places) {
            super(context, 0, places);
            this.places = places;
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            // Get the data item
            PlaceInfo placeInfo = getItem(position);
            // if it's not already inflated, inflate the view
            if (view == null) {
                // A row is inflated only when no recycled view is offered; a reused view keeps its
                // layout and only gets new text.
                view = LayoutInflater.from(context).inflate(
                        R.layout.spinner_item_text_view, parent, false);
            }
            ((TextView)view.findViewById(R.id.item_name)).setText(placeInfo.getName());
            return view;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            // Drop-down rows reuse the closed-spinner row, and the cast requires the root of
            // spinner_item_text_view to be a TextView.
            TextView textView = (TextView) getView(position, view, parent);
            if (textView == null) {
                textView = new TextView(context);
                textView.setTextColor(Color.BLACK);
            }
            textView.setText(places.get(position).getName());
            return textView;
        }

        @Override
        public PlaceInfo getItem(int position) {
            return places.get(position);
        }

        public int getPosition(String placeId) {
            for (int i = 0; i < places.size(); i++) {
                // A null placeId matches the default entry, whose id is null; for entries [null,
                // "a", "b"], getPosition(null) is 0 and getPosition("b") is 2.
                if (places.get(i).getId() == null && placeId == null) {
                    return i;
                }
                if (places.get(i).getId() != null && places.get(i).getId().equals(placeId)) {
                    return i;
                }
            }
            // An id that matches no entry, such as one whose document was not loaded, returns -1.
            return -1;
        }
    }
}
