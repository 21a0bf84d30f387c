/*
 * Drives card association end to end: the admin signs in and turns on time tracking from settings
 * by typing a value into a dialog. With NFC disabled, the association row shows an error dialog;
 * with NFC enabled, it starts the association screen. There a kid is chosen through a returned
 * selection result and a mock tag arrives as a new intent. The test waits for the success label
 * and then for the tag id, in hex, in the kid's server document. The helpers idle the paused main
 * looper so posted UI work has run before each check.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.obsatix.kindertap.activities.CardAssociationActivity;
import com.obsatix.kindertap.activities.KidSelectionActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CardAssociationTest extends AppTest {

    @Test
    public void aCardTappedForAKidReachesTheServer() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Screens.openSection(main, main.getString(R.string.title_section_settings));
        Sessions.waitUntil(30, () -> main.findViewById(R.id.time_tracker_enabled_layout) != null);
        // Tapping the time-tracker row opens a dialog, and apply fills and confirms it, so that
        // dialog must be the latest one shown.
        main.findViewById(R.id.time_tracker_enabled_layout).performClick();
        apply("5678");

        // NFC switched off on the device: the settings say so and open nothing.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The adapter is fetched after the NFC feature is declared, and this same instance is
        // switched off here and on again below.
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(main);
        shadowOf(nfc).setEnabled(false);
        main.findViewById(R.id.time_tracker_card_association_layout).performClick();
        idle();
        assertTrue(Launch.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.card_association_nfc_disabled_error)));
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(nfc).setEnabled(true);
        main.findViewById(R.id.time_tracker_card_association_layout).performClick();
        // The started intent is captured rather than launched, then handed to a controller so a
        // new intent can be delivered to that screen later.
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(CardAssociationActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CardAssociationActivity> controller = Launch.controller(CardAssociationActivity.class, intent);
        Activity association = controller.get();
        idle();

        association.findViewById(R.id.select_kid_button).performClick();
        idle();
        Intent kids = Sessions.nextStartedActivity(10);
        assertEquals(KidSelectionActivity.class.getName(), kids.getComponent().getClassName());
        // The kid picker never runs: its result is fed straight back under the extra key the
        // association screen reads, holding a single kid id.
        shadowOf(association).receiveResult(kids, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("RETURN_SELECTED_ID_LIST", new ArrayList<>(Arrays.asList("DEMOSCHOOL.kid.sofia"))));
        idle();

        // These four bytes are expected on the server as the string 0A0B0C0D, two uppercase hex
        // digits per byte.
        byte[] id = {0x0A, 0x0B, 0x0C, 0x0D};
        Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        tag.putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0L));
        tag.putExtra(NfcAdapter.EXTRA_ID, id);
        // newIntent delivers the tag to the already running screen, the way a tag discovered while
        // it is open would arrive.
        controller.newIntent(tag);
        Sessions.waitUntil(30, () -> association.findViewById(R.id.success_label).getVisibility() == View.VISIBLE);
        assertTrue(AppTestRunner.SERVER.doc("DEMOSCHOOL.kid.sofia").contains("0A0B0C0D"));
    }

    /**
     * Assumes the latest dialog is an AlertDialog holding an EditText; the cast or the lookup
     * fails otherwise.
     */
    private static void apply(String value) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.find(dialog.getWindow().getDecorView(), EditText.class).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Runs the tasks queued on the main looper, so clicks that post work take effect before
     * anything is asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
