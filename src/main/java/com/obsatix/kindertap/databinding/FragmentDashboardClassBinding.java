/*
 * Holds typed references to the views of the class dashboard layout, so callers read fields
 * instead of repeating findViewById lookups on the tree. An instance comes from inflate, which
 * builds R.layout.fragment_dashboard_class and hands the new tree to bind, or from calling bind
 * directly on a tree that already exists. bind looks up each required id under the root in a fixed
 * order and stops at the first one it cannot find, reporting that id by name. Only when every
 * lookup succeeds does it call the private constructor, which stores each view in a final field.
 * The included header is wrapped in its own IncludeDashboardItemTitleBinding rather than kept as a
 * plain view.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;

/**
 * Every reference is final and set once in the constructor, so a binding stays tied to the one
 * view tree it was built from; a new tree needs a new binding from inflate or bind.
 */
public final class FragmentDashboardClassBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot; bind casts the given view to RelativeLayout, so
     * only a tree whose root is a RelativeLayout can be bound.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The view fields are public, final and non-null once built; they are direct references into
     * the tree, so any change made through them acts on the live views of this tree.
     */
    @NonNull
    public final RecyclerView attendanceRecyclerView;

    @NonNull
    public final Button attendanceShowOther;

    @NonNull
    public final TextView attendancesCounter;

    @NonNull
    public final ImageView attendancesImage;

    @NonNull
    public final LinearLayout attendancesLayout;

    @NonNull
    public final TextView attendancesTitle;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final LinearLayout diariesLayout;

    /**
     * Each diary category repeats the same trio: a counter TextView, an ImageView and a
     * LinearLayout container, named diaryXxxCounter, diaryXxxImage and diaryXxxLayout. Adding a
     * category means adding all three ids to the layout, and all three fields here, to the
     * constructor and to bind.
     */
    @NonNull
    public final TextView diaryActivityCounter;

    @NonNull
    public final ImageView diaryActivityImage;

    @NonNull
    public final LinearLayout diaryActivityLayout;

    @NonNull
    public final TextView diaryDinnerCounter;

    @NonNull
    public final ImageView diaryDinnerImage;

    @NonNull
    public final LinearLayout diaryDinnerLayout;

    @NonNull
    public final TextView diaryGenericCounter;

    @NonNull
    public final ImageView diaryGenericImage;

    @NonNull
    public final LinearLayout diaryGenericLayout;

    /**
     * diaryImage and diaryTitle stand apart from the per-category trios but are just as required;
     * bind fails if either id is absent.
     */
    @NonNull
    public final ImageView diaryImage;

    @NonNull
    public final TextView diaryLunchCounter;

    @NonNull
    public final ImageView diaryLunchImage;

    @NonNull
    public final LinearLayout diaryLunchLayout;

    @NonNull
    public final TextView diaryNapCounter;

    @NonNull
    public final ImageView diaryNapImage;

    @NonNull
    public final LinearLayout diaryNapLayout;

    @NonNull
    public final TextView diaryNoticeCounter;

    @NonNull
    public final ImageView diaryNoticeImage;

    @NonNull
    public final LinearLayout diaryNoticeLayout;

    @NonNull
    public final TextView diaryPeeCounter;

    @NonNull
    public final ImageView diaryPeeImage;

    @NonNull
    public final LinearLayout diaryPeeLayout;

    @NonNull
    public final TextView diaryPooCounter;

    @NonNull
    public final ImageView diaryPooImage;

    @NonNull
    public final LinearLayout diaryPooLayout;

    @NonNull
    public final TextView diarySnackAfternoonCounter;

    @NonNull
    public final ImageView diarySnackAfternoonImage;

    @NonNull
    public final LinearLayout diarySnackAfternoonLayout;

    @NonNull
    public final TextView diarySnackMorningCounter;

    @NonNull
    public final ImageView diarySnackMorningImage;

    @NonNull
    public final LinearLayout diarySnackMorningLayout;

    @NonNull
    public final TextView diaryTitle;

    /**
     * Unlike the other fields, this holds a nested binding rather than a view; its inner views are
     * reached through the fields of IncludeDashboardItemTitleBinding, built from the view found
     * under header_layout.
     */
    @NonNull
    public final IncludeDashboardItemTitleBinding headerLayout;

    @NonNull
    public final LinearLayout itemLayout;

    @NonNull
    public final LinearLayout mediaButtonLayout;

    @NonNull
    public final ImageButton mediaCameraButton;

    @NonNull
    public final TextView mediaLabel;

    /**
     * Both RecyclerView fields are only located by bind; nothing in this class sets an adapter on
     * them, so the code using the binding must do so.
     */
    @NonNull
    public final RecyclerView mediaRecyclerView;

    @NonNull
    public final TextView mediasCounter;

    @NonNull
    public final ImageView mediasImage;

    @NonNull
    public final LinearLayout mediasLayout;

    @NonNull
    public final TextView mediasTitle;

    @NonNull
    public final TextView obsCounter;

    @NonNull
    public final ImageView obsImage;

    /**
     * obsLayout is a RelativeLayout, not a LinearLayout like the other section containers. Each
     * field type must match the layout element with that id, because the generic findViewById
     * result is cast on assignment and a mismatch throws ClassCastException.
     */
    @NonNull
    public final RelativeLayout obsLayout;

    @NonNull
    public final TextView obsTitle;

    /**
     * Private, so instances come only from bind, which has already checked that every argument was
     * found. Many parameters share a type such as TextView, ImageView or LinearLayout, so swapping
     * two of them in the call would still compile but would point fields at the wrong views.
     */
    private FragmentDashboardClassBinding(@NonNull RelativeLayout rootView,
            @NonNull RecyclerView attendanceRecyclerView, @NonNull Button attendanceShowOther,
            @NonNull TextView attendancesCounter, @NonNull ImageView attendancesImage,
            @NonNull LinearLayout attendancesLayout, @NonNull TextView attendancesTitle,
            @NonNull LinearLayout contentLayout, @NonNull LinearLayout diariesLayout,
            @NonNull TextView diaryActivityCounter, @NonNull ImageView diaryActivityImage,
            @NonNull LinearLayout diaryActivityLayout, @NonNull TextView diaryDinnerCounter,
            @NonNull ImageView diaryDinnerImage, @NonNull LinearLayout diaryDinnerLayout,
            @NonNull TextView diaryGenericCounter, @NonNull ImageView diaryGenericImage,
            @NonNull LinearLayout diaryGenericLayout, @NonNull ImageView diaryImage,
            @NonNull TextView diaryLunchCounter, @NonNull ImageView diaryLunchImage,
            @NonNull LinearLayout diaryLunchLayout, @NonNull TextView diaryNapCounter,
            @NonNull ImageView diaryNapImage, @NonNull LinearLayout diaryNapLayout,
            @NonNull TextView diaryNoticeCounter, @NonNull ImageView diaryNoticeImage,
            @NonNull LinearLayout diaryNoticeLayout, @NonNull TextView diaryPeeCounter,
            @NonNull ImageView diaryPeeImage, @NonNull LinearLayout diaryPeeLayout,
            @NonNull TextView diaryPooCounter, @NonNull ImageView diaryPooImage,
            @NonNull LinearLayout diaryPooLayout, @NonNull TextView diarySnackAfternoonCounter,
            @NonNull ImageView diarySnackAfternoonImage,
            @NonNull LinearLayout diarySnackAfternoonLayout,
            @NonNull TextView diarySnackMorningCounter,
            @NonNull ImageView diarySnackMorningImage,
            @NonNull LinearLayout diarySnackMorningLayout, @NonNull TextView diaryTitle,
            @NonNull IncludeDashboardItemTitleBinding headerLayout,
            @NonNull LinearLayout itemLayout, @NonNull LinearLayout mediaButtonLayout,
            @NonNull ImageButton mediaCameraButton, @NonNull TextView mediaLabel,
            @NonNull RecyclerView mediaRecyclerView, @NonNull TextView mediasCounter,
            @NonNull ImageView mediasImage, @NonNull LinearLayout mediasLayout,
            @NonNull TextView mediasTitle, @NonNull TextView obsCounter,
            @NonNull ImageView obsImage, @NonNull RelativeLayout obsLayout,
            @NonNull TextView obsTitle) {
        // Plain assignments with no checks; non-null holds because bind throws before reaching the
        // constructor whenever a view is missing.
        this.rootView = rootView;
        this.attendanceRecyclerView = attendanceRecyclerView;
        this.attendanceShowOther = attendanceShowOther;
        this.attendancesCounter = attendancesCounter;
        this.attendancesImage = attendancesImage;
        this.attendancesLayout = attendancesLayout;
        this.attendancesTitle = attendancesTitle;
        this.contentLayout = contentLayout;
        this.diariesLayout = diariesLayout;
        this.diaryActivityCounter = diaryActivityCounter;
        this.diaryActivityImage = diaryActivityImage;
        this.diaryActivityLayout = diaryActivityLayout;
        this.diaryDinnerCounter = diaryDinnerCounter;
        this.diaryDinnerImage = diaryDinnerImage;
        this.diaryDinnerLayout = diaryDinnerLayout;
        this.diaryGenericCounter = diaryGenericCounter;
        this.diaryGenericImage = diaryGenericImage;
        this.diaryGenericLayout = diaryGenericLayout;
        this.diaryImage = diaryImage;
        this.diaryLunchCounter = diaryLunchCounter;
        this.diaryLunchImage = diaryLunchImage;
        this.diaryLunchLayout = diaryLunchLayout;
        this.diaryNapCounter = diaryNapCounter;
        this.diaryNapImage = diaryNapImage;
        this.diaryNapLayout = diaryNapLayout;
        this.diaryNoticeCounter = diaryNoticeCounter;
        this.diaryNoticeImage = diaryNoticeImage;
        this.diaryNoticeLayout = diaryNoticeLayout;
        this.diaryPeeCounter = diaryPeeCounter;
        this.diaryPeeImage = diaryPeeImage;
        this.diaryPeeLayout = diaryPeeLayout;
        this.diaryPooCounter = diaryPooCounter;
        this.diaryPooImage = diaryPooImage;
        this.diaryPooLayout = diaryPooLayout;
        this.diarySnackAfternoonCounter = diarySnackAfternoonCounter;
        this.diarySnackAfternoonImage = diarySnackAfternoonImage;
        this.diarySnackAfternoonLayout = diarySnackAfternoonLayout;
        this.diarySnackMorningCounter = diarySnackMorningCounter;
        this.diarySnackMorningImage = diarySnackMorningImage;
        this.diarySnackMorningLayout = diarySnackMorningLayout;
        this.diaryTitle = diaryTitle;
        this.headerLayout = headerLayout;
        this.itemLayout = itemLayout;
        this.mediaButtonLayout = mediaButtonLayout;
        this.mediaCameraButton = mediaCameraButton;
        this.mediaLabel = mediaLabel;
        this.mediaRecyclerView = mediaRecyclerView;
        this.mediasCounter = mediasCounter;
        this.mediasImage = mediasImage;
        this.mediasLayout = mediasLayout;
        this.mediasTitle = mediasTitle;
        this.obsCounter = obsCounter;
        this.obsImage = obsImage;
        this.obsLayout = obsLayout;
        this.obsTitle = obsTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the very view passed to bind, the top of the tree that a caller attaches or
        // returns as its content.
        return rootView;
    }

    @NonNull
    public static FragmentDashboardClassBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout_ attributes are not resolved against any
        // container and the tree is left detached; the caller must add it somewhere itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDashboardClassBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, so it still uses parent to build the root's
        // layout parameters but returns the root itself rather than the parent. Attaching is then
        // done by hand, so bind always receives the layout's own root.
        View root = inflater.inflate(R.layout.fragment_dashboard_class, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // The root is already added to parent before bind runs, so if bind throws for a missing
        // id, the view stays attached.
        return bind(root);
    }

    @NonNull
    public static FragmentDashboardClassBinding bind(@NonNull View rootView) {
        // id records which lookup is in progress. Every break below comes right after it is set,
        // so once the block is left it names the first view that was not found.
        int id;
        // A labelled block used as an early exit: each failed lookup breaks out to the error path
        // after the block, and only a run where all lookups succeed reaches the return inside it.
        missingId: {
            // Lookups follow the alphabetical order of the id names, so when several views are
            // missing, the one reported is the alphabetically first. findViewById searches the
            // root and all its descendants, so views nested at any depth are found, and if an id
            // appears more than once, the first match wins.
            id = R.id.attendance_recycler_view;
            RecyclerView attendanceRecyclerView = rootView.findViewById(R.id.attendance_recycler_view);
            if (attendanceRecyclerView == null) {
                break missingId;
            }

            // Example: if attendance_recycler_view is found but attendance_show_other is not, id
            // now holds R.id.attendance_show_other, the break skips every later lookup, and the
            // exception names attendance_show_other.
            id = R.id.attendance_show_other;
            Button attendanceShowOther = rootView.findViewById(R.id.attendance_show_other);
            if (attendanceShowOther == null) {
                break missingId;
            }

            id = R.id.attendances_counter;
            TextView attendancesCounter = rootView.findViewById(R.id.attendances_counter);
            if (attendancesCounter == null) {
                break missingId;
            }

            id = R.id.attendances_image;
            ImageView attendancesImage = rootView.findViewById(R.id.attendances_image);
            if (attendancesImage == null) {
                break missingId;
            }

            id = R.id.attendances_layout;
            LinearLayout attendancesLayout = rootView.findViewById(R.id.attendances_layout);
            if (attendancesLayout == null) {
                break missingId;
            }

            id = R.id.attendances_title;
            TextView attendancesTitle = rootView.findViewById(R.id.attendances_title);
            if (attendancesTitle == null) {
                break missingId;
            }

            id = R.id.content_layout;
            LinearLayout contentLayout = rootView.findViewById(R.id.content_layout);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.diaries_layout;
            LinearLayout diariesLayout = rootView.findViewById(R.id.diaries_layout);
            if (diariesLayout == null) {
                break missingId;
            }

            // The diary trios are checked as counter, image, then layout within each category, and
            // categories run alphabetically from activity to snack_morning; a gap in any trio ends
            // the scan there.
            id = R.id.diary_activity_counter;
            TextView diaryActivityCounter = rootView.findViewById(R.id.diary_activity_counter);
            if (diaryActivityCounter == null) {
                break missingId;
            }

            id = R.id.diary_activity_image;
            ImageView diaryActivityImage = rootView.findViewById(R.id.diary_activity_image);
            if (diaryActivityImage == null) {
                break missingId;
            }

            id = R.id.diary_activity_layout;
            LinearLayout diaryActivityLayout = rootView.findViewById(R.id.diary_activity_layout);
            if (diaryActivityLayout == null) {
                break missingId;
            }

            id = R.id.diary_dinner_counter;
            TextView diaryDinnerCounter = rootView.findViewById(R.id.diary_dinner_counter);
            if (diaryDinnerCounter == null) {
                break missingId;
            }

            id = R.id.diary_dinner_image;
            ImageView diaryDinnerImage = rootView.findViewById(R.id.diary_dinner_image);
            if (diaryDinnerImage == null) {
                break missingId;
            }

            id = R.id.diary_dinner_layout;
            LinearLayout diaryDinnerLayout = rootView.findViewById(R.id.diary_dinner_layout);
            if (diaryDinnerLayout == null) {
                break missingId;
            }

            id = R.id.diary_generic_counter;
            TextView diaryGenericCounter = rootView.findViewById(R.id.diary_generic_counter);
            if (diaryGenericCounter == null) {
                break missingId;
            }

            id = R.id.diary_generic_image;
            ImageView diaryGenericImage = rootView.findViewById(R.id.diary_generic_image);
            if (diaryGenericImage == null) {
                break missingId;
            }

            id = R.id.diary_generic_layout;
            LinearLayout diaryGenericLayout = rootView.findViewById(R.id.diary_generic_layout);
            if (diaryGenericLayout == null) {
                break missingId;
            }

            // diary_image sits between the generic and lunch trios only because of the
            // alphabetical order; moving lookups around changes which id is reported first but not
            // which trees are accepted.
            id = R.id.diary_image;
            ImageView diaryImage = rootView.findViewById(R.id.diary_image);
            if (diaryImage == null) {
                break missingId;
            }

            id = R.id.diary_lunch_counter;
            TextView diaryLunchCounter = rootView.findViewById(R.id.diary_lunch_counter);
            if (diaryLunchCounter == null) {
                break missingId;
            }

            id = R.id.diary_lunch_image;
            ImageView diaryLunchImage = rootView.findViewById(R.id.diary_lunch_image);
            if (diaryLunchImage == null) {
                break missingId;
            }

            id = R.id.diary_lunch_layout;
            LinearLayout diaryLunchLayout = rootView.findViewById(R.id.diary_lunch_layout);
            if (diaryLunchLayout == null) {
                break missingId;
            }

            id = R.id.diary_nap_counter;
            TextView diaryNapCounter = rootView.findViewById(R.id.diary_nap_counter);
            if (diaryNapCounter == null) {
                break missingId;
            }

            id = R.id.diary_nap_image;
            ImageView diaryNapImage = rootView.findViewById(R.id.diary_nap_image);
            if (diaryNapImage == null) {
                break missingId;
            }

            id = R.id.diary_nap_layout;
            LinearLayout diaryNapLayout = rootView.findViewById(R.id.diary_nap_layout);
            if (diaryNapLayout == null) {
                break missingId;
            }

            id = R.id.diary_notice_counter;
            TextView diaryNoticeCounter = rootView.findViewById(R.id.diary_notice_counter);
            if (diaryNoticeCounter == null) {
                break missingId;
            }

            id = R.id.diary_notice_image;
            ImageView diaryNoticeImage = rootView.findViewById(R.id.diary_notice_image);
            if (diaryNoticeImage == null) {
                break missingId;
            }

            id = R.id.diary_notice_layout;
            LinearLayout diaryNoticeLayout = rootView.findViewById(R.id.diary_notice_layout);
            if (diaryNoticeLayout == null) {
                break missingId;
            }

            id = R.id.diary_pee_counter;
            TextView diaryPeeCounter = rootView.findViewById(R.id.diary_pee_counter);
            if (diaryPeeCounter == null) {
                break missingId;
            }

            id = R.id.diary_pee_image;
            ImageView diaryPeeImage = rootView.findViewById(R.id.diary_pee_image);
            if (diaryPeeImage == null) {
                break missingId;
            }

            id = R.id.diary_pee_layout;
            LinearLayout diaryPeeLayout = rootView.findViewById(R.id.diary_pee_layout);
            if (diaryPeeLayout == null) {
                break missingId;
            }

            id = R.id.diary_poo_counter;
            TextView diaryPooCounter = rootView.findViewById(R.id.diary_poo_counter);
            if (diaryPooCounter == null) {
                break missingId;
            }

            id = R.id.diary_poo_image;
            ImageView diaryPooImage = rootView.findViewById(R.id.diary_poo_image);
            if (diaryPooImage == null) {
                break missingId;
            }

            id = R.id.diary_poo_layout;
            LinearLayout diaryPooLayout = rootView.findViewById(R.id.diary_poo_layout);
            if (diaryPooLayout == null) {
                break missingId;
            }

            id = R.id.diary_snack_afternoon_counter;
            TextView diarySnackAfternoonCounter = rootView.findViewById(R.id.diary_snack_afternoon_counter);
            if (diarySnackAfternoonCounter == null) {
                break missingId;
            }

            id = R.id.diary_snack_afternoon_image;
            ImageView diarySnackAfternoonImage = rootView.findViewById(R.id.diary_snack_afternoon_image);
            if (diarySnackAfternoonImage == null) {
                break missingId;
            }

            id = R.id.diary_snack_afternoon_layout;
            LinearLayout diarySnackAfternoonLayout = rootView.findViewById(R.id.diary_snack_afternoon_layout);
            if (diarySnackAfternoonLayout == null) {
                break missingId;
            }

            id = R.id.diary_snack_morning_counter;
            TextView diarySnackMorningCounter = rootView.findViewById(R.id.diary_snack_morning_counter);
            if (diarySnackMorningCounter == null) {
                break missingId;
            }

            id = R.id.diary_snack_morning_image;
            ImageView diarySnackMorningImage = rootView.findViewById(R.id.diary_snack_morning_image);
            if (diarySnackMorningImage == null) {
                break missingId;
            }

            id = R.id.diary_snack_morning_layout;
            LinearLayout diarySnackMorningLayout = rootView.findViewById(R.id.diary_snack_morning_layout);
            if (diarySnackMorningLayout == null) {
                break missingId;
            }

            id = R.id.diary_title;
            TextView diaryTitle = rootView.findViewById(R.id.diary_title);
            if (diaryTitle == null) {
                break missingId;
            }

            id = R.id.header_layout;
            // Found as a plain View because its children are bound separately; this null check
            // covers only the header's own root.
            View headerLayout = rootView.findViewById(R.id.header_layout);
            if (headerLayout == null) {
                break missingId;
            }
            // The nested bind runs its own lookups on the header subtree. Any exception it throws
            // is not caught here and reaches the caller of this method directly, so it bypasses
            // the missingId path.
            IncludeDashboardItemTitleBinding binding_headerLayout = IncludeDashboardItemTitleBinding.bind(headerLayout);

            // item_layout and content_layout are required containers even though this method only
            // stores them.
            id = R.id.item_layout;
            LinearLayout itemLayout = rootView.findViewById(R.id.item_layout);
            if (itemLayout == null) {
                break missingId;
            }

            id = R.id.media_button_layout;
            LinearLayout mediaButtonLayout = rootView.findViewById(R.id.media_button_layout);
            if (mediaButtonLayout == null) {
                break missingId;
            }

            id = R.id.media_camera_button;
            ImageButton mediaCameraButton = rootView.findViewById(R.id.media_camera_button);
            if (mediaCameraButton == null) {
                break missingId;
            }

            id = R.id.media_label;
            TextView mediaLabel = rootView.findViewById(R.id.media_label);
            if (mediaLabel == null) {
                break missingId;
            }

            id = R.id.media_recycler_view;
            RecyclerView mediaRecyclerView = rootView.findViewById(R.id.media_recycler_view);
            if (mediaRecyclerView == null) {
                break missingId;
            }

            // The medias_ ids are separate from the media_ ids above; both sets must exist in the
            // layout.
            id = R.id.medias_counter;
            TextView mediasCounter = rootView.findViewById(R.id.medias_counter);
            if (mediasCounter == null) {
                break missingId;
            }

            id = R.id.medias_image;
            ImageView mediasImage = rootView.findViewById(R.id.medias_image);
            if (mediasImage == null) {
                break missingId;
            }

            id = R.id.medias_layout;
            LinearLayout mediasLayout = rootView.findViewById(R.id.medias_layout);
            if (mediasLayout == null) {
                break missingId;
            }

            id = R.id.medias_title;
            TextView mediasTitle = rootView.findViewById(R.id.medias_title);
            if (mediasTitle == null) {
                break missingId;
            }

            id = R.id.obs_counter;
            TextView obsCounter = rootView.findViewById(R.id.obs_counter);
            if (obsCounter == null) {
                break missingId;
            }

            id = R.id.obs_image;
            ImageView obsImage = rootView.findViewById(R.id.obs_image);
            if (obsImage == null) {
                break missingId;
            }

            id = R.id.obs_layout;
            // Cast on assignment like every lookup, so the layout element must be a RelativeLayout
            // or a subclass of it.
            RelativeLayout obsLayout = rootView.findViewById(R.id.obs_layout);
            if (obsLayout == null) {
                break missingId;
            }

            // Last lookup; once it passes, every required id has been found.
            id = R.id.obs_title;
            TextView obsTitle = rootView.findViewById(R.id.obs_title);
            if (obsTitle == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout only here, after all lookups. A tree whose root
            // is some other type therefore fails with ClassCastException rather than with the
            // missing-id message, and only once every id has been found.
            return new FragmentDashboardClassBinding((RelativeLayout) rootView, attendanceRecyclerView,
                    attendanceShowOther, attendancesCounter, attendancesImage, attendancesLayout,
                    attendancesTitle, contentLayout, diariesLayout, diaryActivityCounter,
                    diaryActivityImage, diaryActivityLayout, diaryDinnerCounter, diaryDinnerImage,
                    diaryDinnerLayout, diaryGenericCounter, diaryGenericImage, diaryGenericLayout,
                    diaryImage, diaryLunchCounter, diaryLunchImage, diaryLunchLayout,
                    diaryNapCounter, diaryNapImage, diaryNapLayout, diaryNoticeCounter,
                    diaryNoticeImage, diaryNoticeLayout, diaryPeeCounter, diaryPeeImage,
                    diaryPeeLayout, diaryPooCounter, diaryPooImage, diaryPooLayout,
                    diarySnackAfternoonCounter, diarySnackAfternoonImage, diarySnackAfternoonLayout,
                    diarySnackMorningCounter, diarySnackMorningImage, diarySnackMorningLayout,
                    diaryTitle, binding_headerLayout, itemLayout, mediaButtonLayout,
                    mediaCameraButton, mediaLabel, mediaRecyclerView, mediasCounter,
                    mediasImage, mediasLayout, mediasTitle, obsCounter,
                    obsImage, obsLayout, obsTitle);
        }
        // Reached only through a break. getResourceName turns the integer id into its full
        // package:type/name string so the message is readable, for example ending in
        // id/attendance_show_other in the earlier case.
        String missingId = rootView.getResources().getResourceName(id);
        // bind has no path that returns null, so callers never hold a partly filled binding; code
        // that must cope with a layout lacking these ids has to catch this exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
