/*
 * Wraps an Android navigation MenuItem with the extra state the parent menu needs: the section it
 * opens, the kid it belongs to, whether it is a collapsible kid group, and the ids of its parent
 * and child items. Four static factories build the variants: general items, per-kid class items,
 * an update-available entry and kid-group headers. Each factory fills the fields and then paints
 * the item's icon or its action view. Group headers track their child ids through addSubItem and
 * flip their arrow through setCollapsed. The update entry and the group header both expect an
 * action view holding views with the ids title and image.
 */
package com.obsatix.kindertap.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.ParentMainActivity;
import com.obsatix.kindertap.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class ParentMainMenuItem {

    /**
     * True only for kid-group headers built by newInstanceKidGroup; every other factory sets it
     * false.
     */
    private boolean kidGroup;
    private MenuItem item;
    /**
     * Id of the group header this item sits under; only newInstanceClassItem sets it, so it stays
     * null for the other variants.
     */
    private Integer parentItemId;
    /**
     * Ids of child items, kept free of duplicates by addSubItem; each factory starts it as an
     * empty list.
     */
    private List<Integer> subItemIdList;
    private boolean collapsed;
    private ParentMainActivity.Section section;
    private String kidId;

    /**
     * Private so instances come only from the static factories, which set kidGroup, section and
     * kidId explicitly for each variant.
     */
    private ParentMainMenuItem() {

    }

    /**
     * Visibility and icon are applied after the fields are set because setIcon reads section. A
     * section with no branch in setIcon keeps whatever icon the MenuItem already had.
     */
    public static ParentMainMenuItem newInstanceClassItem(MenuItem item, ParentMainActivity.Section section, String kidId, boolean visible, int parentItemId) {
        ParentMainMenuItem newInstance = new ParentMainMenuItem();
        newInstance.item = item;
        newInstance.section = section;
        newInstance.kidId = kidId;
        newInstance.kidGroup = false;
        newInstance.subItemIdList = new ArrayList<>();
        newInstance.parentItemId = parentItemId;
        newInstance.setVisible(visible);
        newInstance.setIcon();
        return newInstance;
    }

    /**
     * Reads the title and image views from the item's existing action view, so the MenuItem must
     * already carry one containing R.id.title and R.id.image. setIcon is not called here; the
     * update drawable goes into the action view's image instead.
     */
    public static ParentMainMenuItem newInstanceUpdateAvailableItem(MenuItem item, ParentMainActivity.Section section, String title) {
        ParentMainMenuItem newInstance = new ParentMainMenuItem();
        newInstance.item = item;
        newInstance.section = section;
        newInstance.kidId = null;
        newInstance.kidGroup = false;
        newInstance.subItemIdList = new ArrayList<>();
        TextView txtTitle = newInstance.item.getActionView().findViewById(R.id.title);
        txtTitle.setText(title);
        ImageView imgIcon = newInstance.item.getActionView().findViewById(R.id.image);
        imgIcon.setImageResource(R.drawable.ic_menu_update_available);
        return newInstance;
    }

    /**
     * Section is null for group headers, so they open no section and get no icon from setIcon.
     * setCollapsed runs last because it both stores the flag and swaps the arrow in the action
     * view's R.id.image view.
     */
    public static ParentMainMenuItem newInstanceKidGroup(MenuItem item, String title, String kidId, boolean collapsed) {
        ParentMainMenuItem newInstance = new ParentMainMenuItem();
        newInstance.item = item;
        newInstance.section = null;
        newInstance.kidId = kidId;
        newInstance.kidGroup = true;
        newInstance.subItemIdList = new ArrayList<>();

        TextView txtTitle = newInstance.item.getActionView().findViewById(R.id.title);
        txtTitle.setText(title);

        newInstance.setCollapsed(collapsed);

        return newInstance;
    }

    public static ParentMainMenuItem newInstanceGeneralItem(MenuItem item, ParentMainActivity.Section section) {
        ParentMainMenuItem newInstance = new ParentMainMenuItem();
        newInstance.item = item;
        newInstance.section = section;
        newInstance.kidId = null;
        newInstance.kidGroup = false;
        newInstance.subItemIdList = new ArrayList<>();
        newInstance.setIcon();
        return newInstance;
    }

    /**
     * Replaces the item's action view with a new bold TextView in the accent color, so views
     * previously held by the action view are no longer attached to the item.
     */
    public void addBadgeText(Context context, String message) {
        TextView txtBadge = new TextView(context);
        item.setActionView(txtBadge);
        txtBadge.setGravity(Gravity.CENTER_VERTICAL);
        txtBadge.setTypeface(null, Typeface.BOLD);
        txtBadge.setTextColor(context.getResources().getColor(R.color.colorAccent));
        txtBadge.setText(message);
    }

    /**
     * Replaces the action view with a circle drawable tinted with the accent color, 24 dp wide and
     * as tall as its parent, scaled with FIT_CENTER to keep its proportions.
     */
    public void addBadgeIconAsCircle(Context context) {
        ImageView imgBadge = new ImageView(context);
        item.setActionView(imgBadge);
        imgBadge.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle));
        int widthPixel = (int) FormatUtils.convertDpToPixel(context, 24);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPixel, ViewGroup.LayoutParams.MATCH_PARENT);
        imgBadge.setLayoutParams(layoutParams);
        imgBadge.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorAccent, null));
        imgBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Maps each section to its drawable through an equality chain; a null section, or one without
     * a branch, leaves the icon untouched.
     */
    private void setIcon() {
        if (section == ParentMainActivity.Section.DASHBOARD) {
            item.setIcon(R.drawable.ic_menu_dashboard);
        }
        else if (section == ParentMainActivity.Section.DIARY) {
            item.setIcon(R.drawable.ic_menu_diary);
        }
        else if (section == ParentMainActivity.Section.MEDIA) {
            item.setIcon(R.drawable.ic_menu_media);
        }
        else if (section == ParentMainActivity.Section.DOWNLOAD) {
            item.setIcon(R.drawable.ic_menu_download);
        }
        else if (section == ParentMainActivity.Section.ABSENCES) {
            item.setIcon(R.drawable.ic_menu_absence_alert);
        }
        else if (section == ParentMainActivity.Section.ANAMNESIS) {
            item.setIcon(R.drawable.ic_thermometer);
        }
        else if (section == ParentMainActivity.Section.MESSAGING) {
            item.setIcon(R.drawable.ic_menu_messaging);
        }
        else if (section == ParentMainActivity.Section.CALENDAR) {
            item.setIcon(R.drawable.ic_menu_calendar);
        }
        else if (section == ParentMainActivity.Section.PAYMENT_DEADLINES) {
            item.setIcon(R.drawable.ic_menu_payment_deadlines);
        }
        else if (section == ParentMainActivity.Section.ACCOUNT) {
            item.setIcon(R.drawable.ic_menu_account);
        }
        else if (section == ParentMainActivity.Section.SETTINGS) {
            item.setIcon(R.drawable.ic_menu_manage);
        }
        else if (section == ParentMainActivity.Section.LOGOUT) {
            item.setIcon(R.drawable.ic_menu_logout);
        }
    }

    public int getId() {
        return item.getItemId();
    }

    public MenuItem getItem() {
        return item;
    }

    /**
     * Visibility lives on the wrapped MenuItem rather than in this object, so changes made
     * directly on the MenuItem show up here too.
     */
    public boolean isVisible() {
        return item.isVisible();
    }

    public void setVisible(boolean visible) {
        item.setVisible(visible);
    }

    public boolean isKidGroup() {
        return kidGroup;
    }

    public void setKidGroup(boolean kidGroup) {
        this.kidGroup = kidGroup;
    }

    public Integer getParentItemId() {
        return parentItemId;
    }

    public void setParentItemId(Integer parentItemId) {
        this.parentItemId = parentItemId;
    }

    /**
     * Returns the list itself, so callers that add to it bypass the duplicate check in addSubItem.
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
     * A collapsed group shows the drop-down arrow and an expanded one the drop-up arrow. The
     * action view must contain an R.id.image view.
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        ImageView imgCollapsed = item.getActionView().findViewById(R.id.image);
        imgCollapsed.setImageResource(collapsed ? R.drawable.ic_arrow_drop_down : R.drawable.ic_arrow_drop_up);
    }

    public ParentMainActivity.Section getSection() {
        return section;
    }

    public void setSection(ParentMainActivity.Section section) {
        this.section = section;
    }

    public String getKidId() {
        return kidId;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    /**
     * Creates the list on first use in case setSubItemIdList stored null. Ids already present are
     * skipped (compared with Integer.equals), so adding 5 twice leaves one entry.
     */
    public void addSubItem(Integer itemId) {
        if (subItemIdList == null) {
            subItemIdList = new ArrayList<>();
        }
        if (!subItemIdList.contains(itemId)) {
            subItemIdList.add(itemId);
        }
    }

    @Override
    public String toString() {
        return "ParentMainMenuItem{" +
                "id=" + item.getItemId() +
                ", kidGroup=" + kidGroup +
                ", item=" + item +
                ", parentItemId=" + parentItemId +
                ", subItemIdList=" + subItemIdList +
                ", collapsed=" + collapsed +
                ", section=" + section +
                ", kidId='" + kidId + '\'' +
                '}';
    }

}
