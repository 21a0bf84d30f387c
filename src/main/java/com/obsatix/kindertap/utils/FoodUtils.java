/*
 * Shows foods as rows in a RecyclerView for a selection screen, joins food names into display
 * text, and opens dialogs that create, edit or delete food documents. The adapter keeps the food
 * list, the selected list, the disabled names and the single or multiple choice flag, and hands
 * all of them to each holder on every bind. The holder sets each row's look and whether it can be
 * clicked. On a click it either reports a single choice or toggles the food in the selected list
 * and reports that list to the activity. Row popup menus send edit and delete to the static dialog
 * helpers, which read and write documents through DatabaseUtils.
 */
package com.obsatix.kindertap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.FoodSelectionActivity;
import com.obsatix.kindertap.components.FoodInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.ContextRecyclerViewViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodUtils {

    public static class FoodSelectionAdapter extends RecyclerView.Adapter<FoodSelectionViewHolder> {

        private Context mContext = null;
        private List<FoodInfo> mFoodInfoList = null;
        private FoodSelectionActivity mFoodSelectionActivity;
        /**
         * The holders get this same list instance, and in multiple choice mode they remove and add
         * entries in place, so later binds see the updated selection.
         */
        private ArrayList<FoodInfo> mFoodInfoSelectedList;
        /**
         * Food names that are shown greyed out and cannot be clicked, unless the food is already
         * selected.
         */
        private List<String> mFoodDisabledList;
        private boolean mOptMultipleChoice;

        public FoodSelectionAdapter(Context context,
                                    List<FoodInfo> foodInfoList,
                                    FoodSelectionActivity foodSelectionActivity,
                                    ArrayList<FoodInfo> foodInfoSelectedList,
                                    List<String> foodDisabledList,
                                    boolean optMultipleChoice) {

            super();

            mContext = context;
            mFoodInfoList = foodInfoList;
            mFoodSelectionActivity = foodSelectionActivity;
            mFoodInfoSelectedList = foodInfoSelectedList;
            mFoodDisabledList = foodDisabledList;
            mOptMultipleChoice = optMultipleChoice;
        }

        /**
         * mContext must be an Activity or the cast throws. The list swap and the refresh are both
         * posted to the UI thread, so this can be called from a background thread.
         */
        public void setFoodInfoList(final ArrayList<FoodInfo> foodInfoList) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFoodInfoList = foodInfoList;
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null for a null list or for a position at or past the end. bindFoodSelection
         * reads the name of what it gets, so only positions below getItemCount should be bound.
         */
        public FoodInfo getItem(int position) {
            if ((mFoodInfoList != null) && (mFoodInfoList.size() > position)) {
                return mFoodInfoList.get(position);
            }
            return null;
        }

        @Override
        public FoodSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_selection_row, parent, false);
            // The adapter's mContext is passed instead of the parent's. The holder builds its
            // popup menus and deletion calls from it.
            return new FoodSelectionViewHolder(mContext, view);
        }

        @Override
        public void onBindViewHolder(FoodSelectionViewHolder holder, int position) {
            holder.bindFoodSelection(getItem(position),
                    mFoodSelectionActivity,
                    mFoodInfoSelectedList,
                    mFoodDisabledList,
                    mOptMultipleChoice);
        }

        @Override
        public int getItemCount() {
            if (mFoodInfoList != null) {
                return mFoodInfoList.size();
            }
            return 0;
        }
    }


    /**
     * The constructor wires both a long press on the row and the more button to the same edit and
     * delete popup menu. bindFoodSelection then fills in the row and its click behaviour each time
     * the holder is reused.
     */
    public static class FoodSelectionViewHolder extends ContextRecyclerViewViewHolder implements View.OnClickListener {

        private final ImageView mFoodImage;
        private final ImageView mFoodImageBadge;
        private final TextView mFoodName;
        private final TextView mFoodCourse;
        private final ImageView mSelectionImage;
        private final ImageView mMoreButton;
        private final RelativeLayout mRowLayout;

        private FoodInfo mFoodInfo;
        private FoodSelectionActivity mFoodSelectionActivity;
        private ArrayList<FoodInfo> mFoodInfoSelectedList;
        private List<String> mFoodNameDisabledList;
        private boolean mOptMultipleChoice;

        public FoodSelectionViewHolder(Context context, View itemView) {
            super(context, itemView);

            mFoodImage = itemView.findViewById(R.id.identity_image);
            mFoodImageBadge = itemView.findViewById(R.id.identity_image_badge);
            mFoodName = itemView.findViewById(R.id.identity_title);
            mFoodCourse = itemView.findViewById(R.id.identity_description);
            mSelectionImage = itemView.findViewById(R.id.selection_image);
            mMoreButton = itemView.findViewById(R.id.menu_more);
            mRowLayout = itemView.findViewById(R.id.row_layout);

            // Each menu item's action view is set to the pressed view, so the menu handler can
            // read that view's tag. Returning true consumes the long press, so no ordinary click
            // follows it.
            mRowLayout.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.getMenuInflater().inflate(R.menu.food_selection_row, popup.getMenu());
                    popup.getMenu().findItem(R.id.action_edit).setActionView(v);
                    popup.getMenu().findItem(R.id.action_delete).setActionView(v);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The tag holds the FoodInfo from the latest bindFoodSelection, so the
                            // food acted on is the one the recycled row shows now.
                            FoodInfo foodInfo = (FoodInfo) item.getActionView().getTag();
                            if (item.getItemId() == R.id.action_edit) {
                                // getHolderContext is cast here, so it must be an Activity.
                                startEditFood(foodInfo, (Activity) getHolderContext());
                            } else if (item.getItemId() == R.id.action_delete) {
                                startRemoveFood(foodInfo, context);
                            }
                            return true;
                        }
                    });
                    popup.show();
                    return true;
                }
            });

            // Shows the same menu as the long press, anchored on the more button.
            mMoreButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.getMenuInflater().inflate(R.menu.food_selection_row, popup.getMenu());
                    popup.getMenu().findItem(R.id.action_edit).setActionView(v);
                    popup.getMenu().findItem(R.id.action_delete).setActionView(v);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            FoodInfo foodInfo = (FoodInfo) item.getActionView().getTag();
                            if (item.getItemId() == R.id.action_edit) {
                                startEditFood(foodInfo, (Activity) getHolderContext());
                            } else if (item.getItemId() == R.id.action_delete) {
                                startRemoveFood(foodInfo, context);
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });

            mMoreButton.setVisibility(View.VISIBLE);
        }

        public void bindFoodSelection(FoodInfo foodInfo,
                                      FoodSelectionActivity foodSelectionActivity,
                                      ArrayList<FoodInfo> foodInfoSelectedList,
                                      List<String> foodDisabledList,
                                      boolean optMultipleChoice) {

            mFoodInfo = foodInfo;
            mFoodSelectionActivity = foodSelectionActivity;
            mFoodInfoSelectedList = foodInfoSelectedList;
            mFoodNameDisabledList = foodDisabledList;
            mOptMultipleChoice = optMultipleChoice;

            // Image and badge stay hidden for every food row.
            mFoodImage.setVisibility(View.GONE);
            mFoodImageBadge.setVisibility(View.GONE);

            mFoodName.setText(mFoodInfo.getName());

            // A food with course ND shows no description line at all.
            if ((mFoodInfo.getFoodCourse() == FoodCourseUtils.FoodCourse.ND)) {
                mFoodCourse.setVisibility(View.GONE);
            } else {
                mFoodCourse.setText(FoodCourseUtils.printFoodCourse(mFoodInfo.getFoodCourse()));
                mFoodCourse.setVisibility(View.VISIBLE);
            }

            // A food counts as selected when any selected entry has the same name, ignoring case.
            // For example, a selected "Pasta" marks a row named "pasta". Selected entries with a
            // null name never match.
            boolean selected = false;
            if (mFoodInfoSelectedList != null && mFoodInfoSelectedList.size() > 0) {
                for (int i = 0; i < mFoodInfoSelectedList.size(); i++) {
                    if (mFoodInfoSelectedList.get(i).getName() != null &&
                            mFoodInfoSelectedList.get(i).getName().compareToIgnoreCase(mFoodInfo.getName()) == 0) {
                        selected = true;
                        break;
                    }
                }
            }

            // Holders are recycled, so the click listener is cleared first. Only selected or
            // enabled rows get it back, which means a disabled row ignores taps.
            itemView.setOnClickListener(null);

            // Selected wins over disabled. A food in both lists shows as selected and stays
            // clickable, so it can still be deselected. The disabled check uses exact,
            // case-sensitive list membership, unlike the name match above.
            if (selected) {
                mSelectionImage.setImageResource((mOptMultipleChoice) ? R.drawable.ic_selection_multiple_checked : R.drawable.ic_selection_single);
                mSelectionImage.setVisibility(View.VISIBLE);
                mRowLayout.setBackgroundColor(ContextCompat.getColor(getHolderContext(), R.color.colorRowBackgroundSelected));
                mRowLayout.setAlpha(1.0f);

                itemView.setOnClickListener(this);
            } else {
                boolean disabled = false;
                if (mFoodNameDisabledList != null &&
                        mFoodNameDisabledList.contains(mFoodInfo.getName())) {
                    disabled = true;
                }

                if (disabled) {
                    mSelectionImage.setVisibility(View.GONE);
                    mRowLayout.setBackgroundColor(ContextCompat.getColor(getHolderContext(), R.color.colorRowBackgroundDisabled));
                    mRowLayout.setAlpha(0.5f);
                } else {
                    mSelectionImage.setImageResource((mOptMultipleChoice) ? R.drawable.ic_selection_multiple_unchecked : R.drawable.ic_selection_single);
                    mSelectionImage.setVisibility(View.VISIBLE);
                    // This resolves the theme's selectableItemBackground. It replaces any
                    // background color a previous binding of this recycled holder may have set.
                    TypedValue outValue = new TypedValue();
                    getHolderContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    mRowLayout.setBackgroundResource(outValue.resourceId);
                    mRowLayout.setAlpha(1.0f);

                    itemView.setOnClickListener(this);
                }
            }

            // The popup menu handlers read these tags to find which food to edit or delete.
            mRowLayout.setTag(foodInfo);
            mMoreButton.setTag(foodInfo);
        }

        @Override
        public void onClick(View view) {
            if (mFoodInfo != null) {

                // In single choice mode the activity gets the food directly, and the selected list
                // is left unchanged.
                if (!mOptMultipleChoice) {
                    mFoodSelectionActivity.onConfirmSingleSelection(mFoodInfo);
                } else {
                    // Multiple choice toggles the food. The first entry whose name matches,
                    // ignoring case, is removed. If none matches, the food is added. For example,
                    // with [Soup], clicking Soup leaves [], and then clicking Bread gives [Bread].
                    boolean selected = false;

                    if (mFoodInfoSelectedList != null && mFoodInfoSelectedList.size() > 0) {
                        for (int i = 0; i < mFoodInfoSelectedList.size(); i++) {
                            if (mFoodInfoSelectedList.get(i).getName() != null &&
                                    mFoodInfoSelectedList.get(i).getName().compareToIgnoreCase(mFoodInfo.getName()) == 0) {
                                mFoodInfoSelectedList.remove(i);
                                selected = true;
                                break;
                            }
                        }
                    }

                    if (!selected) {

                        // This is reached only when adding. A disabled food that is already
                        // selected can still be removed, but it can't be added, and the activity
                        // is not notified.
                        if (mFoodNameDisabledList != null &&
                                mFoodNameDisabledList.contains(mFoodInfo.getName())) {
                            return;
                        }

                        // A list created here lives only in this holder and is what the activity
                        // receives. The next bind replaces the field with the adapter's list.
                        if (mFoodInfoSelectedList == null) {
                            mFoodInfoSelectedList = new ArrayList<>();
                        }

                        mFoodInfoSelectedList.add(mFoodInfo);
                    }

                    mFoodSelectionActivity.onClickFoodMultipleSelection(mFoodInfoSelectedList);
                }
            }
        }
    }

    /**
     * Returns copies, in inputList order, of the foods whose id is in foodIdList. A null inputList
     * or a null foodIdList gives an empty list. A food that appears twice in inputList is copied
     * twice.
     */
    public static List<FoodInfo> getFoodInfoSubList(List<FoodInfo> inputList, List<String> foodIdList) {

        List<FoodInfo> list = new ArrayList<>();

        if (inputList == null) {
            return list;
        }

        for (FoodInfo info : inputList) {
            if (foodIdList != null && foodIdList.contains(info.getId())) {
                list.add(info.getCopy());
            }
        }

        return list;
    }

    /**
     * Sorts the caller's list in place by FoodInfo's natural order, then condenses the printed
     * names. A null list gives "".
     */
    public static String getFoodstuffNamesCondensed(List<FoodInfo> foodstuffInfoList) {
        if (foodstuffInfoList != null) {
            Collections.sort(foodstuffInfoList);

            List<String> nameList = new ArrayList<String>();

            for (FoodInfo foodstuffInfo : foodstuffInfoList) {
                nameList.add(foodstuffInfo.printName());
            }

            return getFoodstuffNamesCondensed_fromStringList(nameList, false);

        } else {
            return "";
        }
    }

    /**
     * Sorts the caller's list in place, then joins every printed name with ", ". A null list gives
     * "".
     */
    public static String getFoodstuffNames(List<FoodInfo> foodstuffInfoList) {
        if (foodstuffInfoList != null) {
            Collections.sort(foodstuffInfoList);

            List<String> nameList = new ArrayList<String>();

            for (FoodInfo foodstuffInfo : foodstuffInfoList) {
                nameList.add(foodstuffInfo.printName());
            }

            return getFoodstuffNames_fromStringList(nameList, false);

        } else {
            return "";
        }
    }

    /**
     * An empty or null list gives "". One or two names are joined with ", ". With more names, the
     * result is the first name, a space, and the translate_and_other_n_kids text with {{value}}
     * replaced by the count of the others. For example, ["Apple", "Bread", "Cheese"] gives "Apple
     * " followed by that text with 2. With sort set, the caller's list is sorted in place.
     */
    public static String getFoodstuffNamesCondensed_fromStringList(List<String> foodNameList, boolean sort) {

        if (foodNameList != null) {
            if (sort) {
                Collections.sort(foodNameList);
            }

            if (foodNameList.size() == 0) {
                return "";
            }

            if (foodNameList.size() <= 2) {
                return TextUtils.join(", ", foodNameList);

            } else {
                return foodNameList.get(0) + " " + App.getContext().getString(R.string.translate_and_other_n_kids).replace("{{value}}", String.valueOf(foodNameList.size() - 1));
            }
        } else {
            return "";
        }
    }

    /**
     * Same as the condensed form, but every name is joined with ", ". With sort set, the caller's
     * list is sorted in place.
     */
    public static String getFoodstuffNames_fromStringList(List<String> foodNameList, boolean sort) {
        if (foodNameList != null) {
            if (sort) {
                Collections.sort(foodNameList);
            }

            if (foodNameList.size() == 0) {
                return "";
            }

            return TextUtils.join(", ", foodNameList);

        } else {
            return "";
        }
    }

    /**
     * Opens a dialog that outside taps cannot dismiss. On Add, it builds a new food document with
     * type, name, an optional course, the current location preference and the current customer's
     * id, then creates it. If the customer cannot be found, a toast is shown and nothing is
     * created.
     */
    public static void startInsertFood(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(activity.getString(R.string.food_add_title));

        LayoutInflater inflater = activity.getLayoutInflater();
        // The layout is inflated with a null root because the dialog supplies its parent only when
        // shown.
        final View dialogLayout = inflater.inflate(R.layout.dialog_add_food, null);

        final EditText nameText = dialogLayout.findViewById(R.id.name_text);

        final Spinner courseSpinner = dialogLayout.findViewById(R.id.course_spinner);
        courseSpinner.setAdapter(FoodCourseUtils.getFoodCoursesAdapter(activity));

        builder.setView(dialogLayout);

        builder.setPositiveButton(activity.getString(R.string.action_add), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String name = nameText.getText().toString();

                Map<String, Object> foodstuffMap = new HashMap<>();
                foodstuffMap.put("type", "food");
                foodstuffMap.put("name", name);

                FoodCourseUtils.FoodCourse foodCourse = (FoodCourseUtils.FoodCourse) courseSpinner.getSelectedItem();
                // ND or no selection leaves the course key out, so the stored document has no
                // course.
                if (foodCourse != null && foodCourse != FoodCourseUtils.FoodCourse.ND) {
                    foodstuffMap.put("course", FoodCourseUtils.getFoodCourse_dbFormat(foodCourse));
                }

                String location = PreferenceUtils.getStringValue(R.string.preference_login_current_location);
                foodstuffMap.put("location", location);

                // The customer is looked up by the current customer code. Its "id" entry links the
                // new food to that customer.
                Map<String, Object> customerMap = DatabaseQuery.customerByCode_allData(DatabaseUtils.getCurrentCustomerCode());

                if (customerMap != null) {
                    foodstuffMap.put("customer", customerMap.get("id"));
                } else {
                    AppUtils.showToast(App.getContext(), activity.getString(R.string.food_selection_add_error));
                    return;
                }

                DatabaseUtils.createDocument(foodstuffMap);
            }
        });

        builder.setNegativeButton(activity.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    /**
     * Reuses the add dialog layout, prefilled with the food's name and course. On Save, the stored
     * document is read again and only its name and course are changed before the update. Every
     * other field is written back as read.
     */
    public static void startEditFood(final FoodInfo foodInfo, Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(activity.getString(R.string.food_edit_title));

        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.dialog_add_food, null);

        final EditText nameText = dialogLayout.findViewById(R.id.name_text);
        nameText.setText(foodInfo.getName());

        final Spinner courseSpinner = dialogLayout.findViewById(R.id.course_spinner);
        courseSpinner.setAdapter(FoodCourseUtils.getFoodCoursesAdapter(activity));

        if (foodInfo.getFoodCourse() != null) {
            // The spinner adapter must be a FoodCoursesAdapter for this cast. A negative position,
            // meaning the course is not in the adapter, leaves the spinner on its default item.
            int position = ((FoodCourseUtils.FoodCoursesAdapter) courseSpinner.getAdapter()).getPosition(foodInfo.getFoodCourse());
            if (position >= 0) {
                courseSpinner.setSelection(position);
            }
        }

        builder.setView(dialogLayout);

        builder.setPositiveButton(activity.getString(R.string.action_save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String name = nameText.getText().toString();

                Map<String, Object> foodMap = DatabaseUtils.readDocument(foodInfo.getId());
                // If the document can't be read, the save ends silently, with no update and no
                // toast.
                if (foodMap == null) {
                    return;
                }
                foodMap.put("name", name);

                FoodCourseUtils.FoodCourse foodCourse = (FoodCourseUtils.FoodCourse) courseSpinner.getSelectedItem();
                // ND or no selection removes the course key, which matches insert leaving it out.
                if (foodCourse == null || foodCourse == FoodCourseUtils.FoodCourse.ND) {
                    foodMap.remove("course");
                } else {
                    foodMap.put("course", FoodCourseUtils.getFoodCourse_dbFormat(foodCourse));
                }

                if (!DatabaseUtils.updateDocument(foodInfo.getId(), foodMap)) {
                    AppUtils.showToast(App.getContext(), activity.getString(R.string.food_edit_error));
                }
            }
        });

        builder.setNegativeButton(activity.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    public static void startRemoveFood(final FoodInfo foodInfo, Context context) {
        DatabaseUtils.deleteDocumentWithAlertDialog(foodInfo.getId(), context);
    }

}
