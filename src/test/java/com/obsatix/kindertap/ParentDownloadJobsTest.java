/*
 * Opens the parent's downloads from the drawer and taps the first document row once the invoice is
 * listed. It then checks that the app hands the file to the system as a chooser wrapping a view
 * intent.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.fragments.ParentDownloadMainFragment;

import org.junit.Test;

/** P17: a kid's documents, opened through a chooser. */
public class ParentDownloadJobsTest extends AppTest {

    @Test
    public void openAKidDocumentThroughTheChooser() throws Exception {
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Sessions.waitUntil(30, () -> content(main) != null);
        Screens.tapDrawer(main, "Downloads");
        Sessions.waitUntil(30, () -> content(main) instanceof ParentDownloadMainFragment
                && Launch.texts(content(main).getView()).contains("Invoice 1"));
        content(main).getView().findViewById(R.id.row_layout).performClick();
        Intent chooser = Sessions.nextStartedActivity(10);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real request in EXTRA_INTENT; that inner intent must point at
        // the file under the server's files URL and carry the text/plain type.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppTestRunner.SERVER.filesUrl() + "invoice-1.txt", view.getDataString());
        assertEquals("text/plain", view.getType());
    }

    static Fragment content(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
