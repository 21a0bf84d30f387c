package com.obsatix.kindertap;

import static com.obsatix.kindertap.Screens.openSection;
import static com.obsatix.kindertap.Screens.recycler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.activities.AnamnesisEditActivity;
import com.obsatix.kindertap.activities.KidOfClassSelectionActivity;

import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AnamnesisTest extends AppTest {

    @Test
    public void addsAKidsRecordFromTheFormAfterTheRequiredCheck() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSection(main, main.getString(R.string.menu_anamnesis));
        main.findViewById(R.id.fab).performClick();
        // the only kid form is picked: the app goes straight to the kid choice
        Intent kids = Sessions.nextStartedActivity(10);
        assertEquals(KidOfClassSelectionActivity.class.getName(), kids.getComponent().getClassName());
        ArrayList<String> luca = new ArrayList<>();
        luca.add("DEMOSCHOOL.kid.luca");
        shadowOf(main).receiveResult(kids, Activity.RESULT_OK, new Intent().putExtra("RETURN_KID_SELECTED_LIST", luca));
        Activity edit = Launch.start(Sessions.nextStartedActivity(10));
        assertEquals(AnamnesisEditActivity.class, edit.getClass());

        shadowOf(edit).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Launch.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Temperature"));
        ShadowDialog.getLatestDialog().dismiss();
        View temperature = row(edit.findViewById(R.id.recycler_view), "Temperature");
        ((EditText) temperature.findViewById(R.id.decimal)).setText("37.5");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertTrue(edit.isFinishing());

        View list = main.findViewById(R.id.content_frame);
        Sessions.waitUntil(20, () -> Launch.texts(list).contains("Health form"));
        Sessions.waitUntil(30, () -> AppTestRunner.SERVER.docs("anamnesis").contains("37.5"));
    }

    @Test
    public void opensARecordWrittenByAParentForViewing() throws Exception {
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.anamnesis.p1", "{\"type\":\"anamnesis\",\"customer\":\"DEMOSCHOOL.customer\",\"location\":\"DEMOSCHOOL.main\","
                + "\"date\":\"" + LocalDate.now() + "T08:00:00\",\"name\":\"Health form\",\"personType\":\"kid\",\"warning\":false,"
                + "\"kid\":{\"key\":\"DEMOSCHOOL.kid.sofia\",\"name\":\"Sofia Verdi\"},"
                + "\"author\":{\"key\":\"DEMOSCHOOL.adult.parent1\",\"name\":\"Paolo Rossi\",\"type\":\"parent\"},"
                + "\"fields\":[{\"type\":\"text\",\"name\":\"Notes\",\"required\":false,\"value\":\"Slept badly\"}]}");
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSection(main, main.getString(R.string.menu_anamnesis));
        View list = main.findViewById(R.id.content_frame);
        Sessions.waitUntil(20, () -> Launch.texts(list).toString().contains("Sofia"));
        View sofia = row(list, "Health form");
        assertEquals(View.VISIBLE, sofia.findViewById(R.id.parent_image).getVisibility());
        sofia.performClick();
        Intent view = Sessions.nextStartedActivity(10);
        assertEquals(AnamnesisEditActivity.Mode.VIEW_CUSTOMER, view.getSerializableExtra("EXTRA_MODE"));
    }

    /** The row of the visible recycler view under root that shows the text. */
    private static View row(View root, String text) {
        RecyclerView recycler = recycler(root);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (Launch.texts(recycler.getChildAt(i)).contains(text)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + Launch.texts(recycler));
    }
}
