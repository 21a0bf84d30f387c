/*
 * Drives the health-form screens against the server replacement. The first test signs in as admin
 * and opens a new form for a kid. It saves the empty form to hit the required-field check, then
 * saves again with a temperature and waits for the record in the list and on the server. The
 * second test puts a record authored by a parent on the server, finds its row and checks the mode
 * its screen is opened in.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.Screens.openSection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obsatix.kindertap.activities.AnamnesisEditActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AnamnesisTest extends AppTest {

    @Test
    public void addsAKidsRecordFromTheFormAfterTheRequiredCheck() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        // the only kid form is picked: the app goes straight to the kid choice
        Activity edit = Screens.newAnamnesis(main, "Luca");
        assertEquals(AnamnesisEditActivity.class, edit.getClass());

        // Saving with nothing filled in must be refused. Idling the main looper lets the refusal
        // dialog appear before its texts are read for the missing "Temperature" field.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Launch.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Temperature"));
        // The dialog is closed before the value is entered and the form is saved a second time.
        ShadowDialog.getLatestDialog().dismiss();
        Screens.saveAnamnesis(edit, "37.5");
        // A finishing form means the second save passed the required check and closed the screen.
        assertTrue(edit.isFinishing());

        View list = main.findViewById(R.id.content_frame);
        // The list and the server copy are awaited separately, because the record shows locally
        // before the server document holds the value.
        Sessions.waitUntil(20, () -> Launch.texts(list).contains("Health form"));
        Sessions.waitUntil(30, () -> AppTestRunner.SERVER.docs("anamnesis").contains("37.5"));
    }

    @Test
    public void opensARecordWrittenByAParentForViewing() throws Exception {
        // The record is dated today, so it falls in the current list. Its author has type
        // "parent", which the parent marker and the opening mode are checked against.
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.anamnesis.p1", "{\"type\":\"anamnesis\",\"customer\":\"DEMOSCHOOL.customer\",\"location\":\"DEMOSCHOOL.main\","
                + "\"date\":\"" + LocalDate.now() + "T08:00:00\",\"name\":\"Health form\",\"personType\":\"kid\",\"warning\":false,"
                + "\"kid\":{\"key\":\"DEMOSCHOOL.kid.sofia\",\"name\":\"Sofia Verdi\"},"
                + "\"author\":{\"key\":\"DEMOSCHOOL.adult.parent1\",\"name\":\"Paolo Rossi\",\"type\":\"parent\"},"
                + "\"fields\":[{\"type\":\"text\",\"name\":\"Notes\",\"required\":false,\"value\":\"Slept badly\"}]}");
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSection(main, main.getString(R.string.menu_anamnesis));
        View list = main.findViewById(R.id.content_frame);
        Sessions.waitUntil(20, () -> Launch.texts(list).toString().contains("Sofia"));
        View sofia = Screens.row(list, "Health form");
        assertEquals(View.VISIBLE, sofia.findViewById(R.id.parent_image).getVisibility());
        sofia.performClick();
        Intent view = Sessions.nextStartedActivity(10);
        // The started screen's mode extra is VIEW_CUSTOMER for a record written by a parent.
        assertEquals(AnamnesisEditActivity.Mode.VIEW_CUSTOMER, view.getSerializableExtra("EXTRA_MODE"));
    }
}
