/*
 * Wraps one Android MenuItem of the home navigation menu and stores its section, class id,
 * grouping flag, parent id and child ids beside it. Four static factories build the kinds of
 * entry: collapsible class group headers with no section, class items that point to a parent
 * group, general section items, and an update-available entry. General and class items get an icon
 * from their section through setIcon. Group and update entries write their text and image into the
 * item's action view. Groups record child ids in subItemIdList, and a parent id on a class item
 * links it back to its group.
 */
package com.obsatix.kindertap.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu Item used to navigate between sections from home page
 */
@SuppressWarnings("WeakerAccess")
public class CustomerMainMenuItem {

    /**
     * True only for group headers built by newInstanceClassGroup; the other factories set it
     * false.
     */
    private boolean classGroup;
    private MenuItem item;
    /**
     * Set only by newInstanceClassItem, so general, update and group entries keep null here.
     */
    private Integer parentItemId;
    private List<Integer> subItemIdList;
    /**
     * Only meaningful for group headers; setCollapsed keeps it in step with the arrow image in the
     * action view.
     */
    private boolean collapsed;
    private MainActivity.Section section;
    private String classId;

    /**
     * Delegates to the wrapped MenuItem, so this id is the same one the menu reports on selection;
     * every factory sets item, so it is never null here.
     */
    public int getId() {
        return item.getItemId();
    }

    /**
     * Private so that instances come only from the factories, each of which fills item and
     * subItemIdList.
     */
    private CustomerMainMenuItem() {

    }

    /**
     * The collapsed flag is left false because only groups use it. Visibility is applied straight
     * to the MenuItem, so a caller can hide a child of a collapsed group at creation time.
     */
    public static CustomerMainMenuItem newInstanceClassItem(MenuItem item, MainActivity.Section section, String classId, boolean visible, int parentId) {
        CustomerMainMenuItem menuItem = new CustomerMainMenuItem();
        menuItem.item = item;
        menuItem.section = section;
        menuItem.classId = classId;
        menuItem.classGroup = false;
        menuItem.subItemIdList = new ArrayList<>();
        menuItem.parentItemId = parentId;
        menuItem.setVisible(visible);
        menuItem.setIcon();
        return menuItem;
    }

    /**
     * Needs an action view that contains TextView R.id.title and ImageView R.id.image. The name
     * goes into the title view, and setCollapsed picks the arrow image. section stays null, so
     * setIcon is not called and would match no branch.
     */
    public static CustomerMainMenuItem newInstanceClassGroup(MenuItem item, String name, String classId, boolean collapsed) {
        CustomerMainMenuItem menuItem = new CustomerMainMenuItem();
        menuItem.item = item;
        menuItem.section = null;
        menuItem.classId = classId;
        menuItem.classGroup = true;
        menuItem.subItemIdList = new ArrayList<>();
        ((TextView) menuItem.item.getActionView().findViewById(R.id.title)).setText(name);
        menuItem.setCollapsed(collapsed);
        return menuItem;
    }

    /**
     * classId and parentItemId stay null; the icon comes from the section alone.
     */
    public static CustomerMainMenuItem newInstanceGeneralItem(MenuItem item, MainActivity.Section section) {
        CustomerMainMenuItem menuItem = new CustomerMainMenuItem();
        menuItem.item = item;
        menuItem.section = section;
        menuItem.classId = null;
        menuItem.classGroup = false;
        menuItem.subItemIdList = new ArrayList<>();
        menuItem.setIcon();
        return menuItem;
    }

    /**
     * setIcon is not called, so the icon comes from R.id.image in the action view, and the menu
     * title is not turned red. Needs the same title and image views as a group header.
     */
    public static CustomerMainMenuItem newInstanceUpdateAvailableItem(MenuItem item, MainActivity.Section section, String message) {
        CustomerMainMenuItem menuItem = new CustomerMainMenuItem();
        menuItem.item = item;
        menuItem.section = section;
        menuItem.classId = null;
        menuItem.classGroup = false;
        menuItem.subItemIdList = new ArrayList<>();
        ((TextView) menuItem.item.getActionView().findViewById(R.id.title)).setText(message);
        ((ImageView) menuItem.item.getActionView().findViewById(R.id.image)).setImageResource(R.drawable.ic_menu_update_available);
        return menuItem;
    }

    /**
     * Replaces whatever action view the item had with a bold accent-colored TextView. After this,
     * the R.id.title and R.id.image lookups in the group setters no longer find those views.
     */
    public void addBadgeText(Context context, String badgeText) {
        TextView badge = new TextView(context);
        this.item.setActionView(badge);
        badge.setGravity(Gravity.CENTER_VERTICAL);
        badge.setTypeface(null, Typeface.BOLD);
        badge.setTextColor(context.getResources().getColor(R.color.colorAccent));
        badge.setText(badgeText);
    }

    /**
     * Also replaces the action view, here with an accent-tinted circle 24dp wide and as tall as
     * the row; the dp value goes through FormatUtils to get pixels.
     */
    public void addBadgeIconAsCircle(Context context) {
        ImageView badge = new ImageView(context);
        this.item.setActionView(badge);
        badge.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle));
        int width = (int) FormatUtils.convertDpToPixel(context, 24f);
        badge.setLayoutParams(new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        int color = ResourcesCompat.getColor(context.getResources(), R.color.colorAccent, null);
        badge.setColorFilter(color);
        badge.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public MenuItem getItem() {
        return item;
    }

    /**
     * Chooses the icon by comparing the section against a chain of cases. A section that matches
     * no branch, null included, leaves the item's existing icon in place. SELECT_USER and
     * SELECT_LOCATION share the location icon.
     */
    private void setIcon() {
        if (section == MainActivity.Section.DASHBOARD) {
            item.setIcon(R.drawable.ic_menu_dashboard);
        } else if (section == MainActivity.Section.MESSAGING) {
            item.setIcon(R.drawable.ic_menu_messaging);
        } else if (section == MainActivity.Section.UPDATE_AVAILABLE) {
            item.setIcon(R.drawable.ic_menu_update_available);
            // red text on menu
            SpannableString s = new SpannableString(item.getTitle());
            s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
            item.setTitle(s);
        } else if (section == MainActivity.Section.SELECT_USER || section == MainActivity.Section.SELECT_LOCATION) {
            item.setIcon(R.drawable.ic_menu_location);
        } else if (section == MainActivity.Section.ATTENDANCES) {
            item.setIcon(R.drawable.ic_menu_attendances);
        } else if (section == MainActivity.Section.DIARY) {
            item.setIcon(R.drawable.ic_menu_diary);
        } else if (section == MainActivity.Section.MEDIA) {
            item.setIcon(R.drawable.ic_menu_media);
        } else if (section == MainActivity.Section.OBSERVATIONS) {
            item.setIcon(R.drawable.ic_menu_observations);
        } else if (section == MainActivity.Section.ABSENCE_ALERT) {
            item.setIcon(R.drawable.ic_menu_absence_alert);
        } else if (section == MainActivity.Section.ANAMNESIS) {
            item.setIcon(R.drawable.ic_thermometer);
        } else if (section == MainActivity.Section.EMPLOYEE_SELF_TT) {
            item.setIcon(R.drawable.ic_menu_employee_self_tt);
        } else if (section == MainActivity.Section.TIME_TRACKING) {
            item.setIcon(R.drawable.ic_menu_time_tracking);
        } else if (section == MainActivity.Section.ACCOUNT) {
            item.setIcon(R.drawable.ic_menu_account);
        } else if (section == MainActivity.Section.SETTINGS) {
            item.setIcon(R.drawable.ic_menu_manage);
        } else if (section == MainActivity.Section.LOGOUT) {
            item.setIcon(R.drawable.ic_menu_logout);
        }
    }

    public boolean isVisible() {
        return item.isVisible();
    }

    public void setVisible(boolean visible) {
        item.setVisible(visible);
    }

    public boolean isClassGroup() {
        return classGroup;
    }

    public void setClassGroup(boolean classGroup) {
        this.classGroup = classGroup;
    }

    public Integer getParentItemId() {
        return parentItemId;
    }

    public void setParentItemId(Integer parentItemId) {
        this.parentItemId = parentItemId;
    }

    /**
     * Returns the live list, not a copy, so callers that change it change this item's children.
     */
    public List<Integer> getSubItemIdList() {
        return subItemIdList;
    }

    public void setSubItemIdList(List<Integer> subItemIdList) {
        this.subItemIdList = subItemIdList;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Besides the flag, swaps the arrow: collapsed shows ic_arrow_drop_down, expanded shows
     * ic_arrow_drop_up. Needs R.id.image inside the current action view.
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        ((ImageView) item.getActionView().findViewById(R.id.image)).setImageResource(collapsed ? R.drawable.ic_arrow_drop_down : R.drawable.ic_arrow_drop_up);
    }

    public MainActivity.Section getSection() {
        return section;
    }

    public void setSection(MainActivity.Section section) {
        this.section = section;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * Recreates the list when setSubItemIdList stored null, and skips ids already present: adding
     * 7 twice leaves [7].
     */
    public void addSubItem(Integer itemId) {

        if (subItemIdList == null) {
            subItemIdList = new ArrayList<>();
        }

        if (!subItemIdList.contains(itemId)) {
            subItemIdList.add(itemId);
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Reads the id from item, so it needs a non-null item, as every factory provides.
        return "CustomerMainMenuItem{" +
                "id=" + item.getItemId() +
                ", classGroup=" + classGroup +
                ", item=" + item +
                ", parentItemId=" + parentItemId +
                ", subItemIdList=" + subItemIdList +
                ", collapsed=" + collapsed +
                ", section=" + section +
                ", classId='" + classId + '\'' +
                '}';
    }
}
