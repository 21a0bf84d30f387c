/*
 * Stand-in written for this project, for androidx.percentlayout:percentlayout's
 * PercentRelativeLayout (no version of that library is served here). The app uses it only as a
 * layout's view type (fragment_media_cell.xml, FragmentMediaCellBinding), with no percent
 * attributes, so a plain RelativeLayout with the three inflation constructors is all it needs.
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
