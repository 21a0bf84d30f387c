/*
 * Holds one diary menu entry, a menu subtype plus a selection flag. Title and drawable are looked
 * up from PostUtils by subtype on each call.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.utils.PostUtils;

@SuppressWarnings("WeakerAccess")
public class DiaryMenuInfo {
    private PostUtils.MenuSubtype subtype;
    private int drawableId;
    private boolean selected;

    public DiaryMenuInfo(PostUtils.MenuSubtype subtype, boolean selected) {
        this.subtype = subtype;
        this.selected = selected;
    }

    public PostUtils.MenuSubtype getSubtype() {
        return subtype;
    }

    public String getTitle() {
        return PostUtils.getMenuSubtypeTitle(subtype);
    }

    public int getDrawableId() {
        return PostUtils.getMenuSubtypeDrawableId(subtype);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DiaryMenuInfo)) {
            return false;
        }
        // Equality depends on subtype alone, so a search such as contains finds an entry whether
        // or not it is selected.
        return subtype == ((DiaryMenuInfo) obj).subtype;
    }
}
