package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obsatix.kindertap.activities.KidOfClassSelectionActivity;

import java.util.List;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowDialog;

/** Acts on the app's screens as a user does: the drawer, texts, popup menus, dialogs and forms. */
public final class Screens {

    private Screens() {
    }

    /** The first view of this type under the view, the view itself included. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The recycler view on screen under the view. */
    public static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the visible recycler view under root that shows the text. */
    public static View row(View root, String text) {
        RecyclerView recycler = recycler(root);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (Launch.texts(recycler.getChildAt(i)).contains(text)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + Launch.texts(recycler));
    }

    /** The visible text view under the view that contains the text. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text, through the nearest view that takes taps. */
    public static void tapText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no '" + text + "' in " + Launch.texts(root));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the latest dialog, or "" when none was shown. */
    public static String dialogText() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : Launch.texts(dialog.getWindow().getDecorView()).toString();
    }

    /** The drawer item with this title, or null while the drawer lacks it. */
    public static MenuItem drawerItem(Activity main, String title) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle() != null && title.contentEquals(item.getTitle())) {
                return item;
            }
        }
        return null;
    }

    /** Taps the drawer item with this title, as the user does. */
    public static void tapDrawer(Activity main, String title) {
        MenuItem item = drawerItem(main, title);
        if (item == null) {
            throw new AssertionError("no drawer item " + title);
        }
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item.getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the drawer item with this title once the drawer has it, opening its collapsed class group
     * first, and waits until the section's fragment replaces the one shown before and has its views.
     */
    public static void openSection(Activity main, String title) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        MenuItem[] item = new MenuItem[1];
        Sessions.waitUntil(60, () -> (item[0] = drawerItem(main, title)) != null);
        Fragment before = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (!item[0].isVisible()) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem group = menu.getItem(i);
                if (group.getGroupId() == R.id.nav_group_kids && group.getTitle() == null) {
                    menu.performIdentifierAction(group.getItemId(), 0);
                    break;
                }
            }
        }
        menu.performIdentifierAction(item[0].getItemId(), 0);
        Sessions.waitUntil(10, () -> {
            Fragment now = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return now == null || now != before && now.getView() != null;
        });
    }

    /**
     * Taps the section's add button and the kid on the kid choice it opens (a single choice ends on
     * the tap, a multiple one on its action), and hands the choice back as the system does.
     * Gives the kid choice screen.
     */
    public static Activity addForKid(Activity main, String kid) throws ClassNotFoundException {
        main.findViewById(R.id.fab).performClick();
        Intent pick = Sessions.nextStartedActivity(10);
        Activity choice = Launch.start(pick);
        tapText(choice.getWindow().getDecorView(), kid);
        if (!choice.isFinishing()) {
            shadowOf(choice).clickMenuItem(R.id.single_action);
        }
        shadowOf(main).receiveResult(pick, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        return choice;
    }

    /**
     * Kid selection: taps the kid, confirms and feeds the result back. Gives the activity the app
     * starts next, or null, leaving it queued for {@link Sessions#nextStartedActivity}.
     */
    public static Intent pickKids(Activity main, String kid) throws ClassNotFoundException {
        Intent pick = Sessions.nextStartedActivity(10);
        assertEquals(KidOfClassSelectionActivity.class.getName(), pick.getComponent().getClassName());
        Activity selection = Launch.start(pick);
        tapText(selection.getWindow().getDecorView(), kid);
        shadowOf(selection).clickMenuItem(R.id.single_action);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).peekNextStartedActivity();
    }

    /** Opens the anamnesis section and starts a record of its form for the kid; gives the form screen. */
    public static Activity newAnamnesis(Activity main, String kid) throws ClassNotFoundException {
        openSection(main, main.getString(R.string.menu_anamnesis));
        addForKid(main, kid);
        return Launch.start(Sessions.nextStartedActivity(10));
    }

    /** Types the temperature on the anamnesis form and taps save. */
    public static void saveAnamnesis(Activity form, String temperature) {
        ((EditText) row(form.findViewById(R.id.recycler_view), "Temperature").findViewById(R.id.decimal)).setText(temperature);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(form).clickMenuItem(R.id.action_save);
    }

    /** Taps the item with this title in the popup menu on screen. */
    public static void tapPopupItem(String title) {
        popupItem(item -> title.contentEquals(item.getTitle()), title, true);
    }

    /** Taps the item with this id in the popup menu on screen. */
    public static void tapPopupItem(int itemId) {
        popupItem(item -> item.getItemId() == itemId, itemId, true);
    }

    /** The item with this title in the popup menu on screen, untapped. */
    public static MenuItem popupItem(String title) {
        return popupItem(item -> title.contentEquals(item.getTitle()), title, false);
    }

    private static MenuItem popupItem(Predicate<MenuItem> wanted, Object name, boolean tap) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView list = find(windows.get(w), ListView.class);
            if (list == null) {
                continue;
            }
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof MenuItem && wanted.test((MenuItem) adapter.getItem(i))) {
                    if (tap) {
                        list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                    return (MenuItem) adapter.getItem(i);
                }
            }
        }
        throw new AssertionError("no popup item " + name);
    }

    /** The root views of the windows on screen, the newest last. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
