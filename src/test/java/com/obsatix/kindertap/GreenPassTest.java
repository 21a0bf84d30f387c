/*
 * Tests the kiosk's EU digital COVID certificate checks against certificates that are built inside
 * the test. SIGNER is a single EC key pair. kioskWithGreenPass adds its public key and key id to
 * the server's signer list before sign-in, so the kiosk's key download picks them up, and
 * certificate signs with SIGNER unless told otherwise. A fresh key pair, or a payload byte flipped
 * after signing, gives a certificate the kiosk must report as not valid. The camera is bypassed:
 * answer launches the scan screen, posts a decode-succeeded message to the barcode view's private
 * result handler, and relays the scan screen's result to the kiosk. Each test then reads the
 * kiosk's message title, the local attendance records, and what the server stored or received.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obsatix.kindertap.activities.GreenPassVerificationActivity;
import com.obsatix.kindertap.utils.DatabaseQuery;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.zip.Deflater;

import co.nstant.in.cbor.CborBuilder;
import co.nstant.in.cbor.CborEncoder;
import co.nstant.in.cbor.model.DataItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;

/** The kiosk's green-pass check (J46): the signer-key download, the QR button with the signature check, and the check before an employee's entry. */
public class GreenPassTest extends AppTest {

    /** The certificates' signer, whose public key the server lists. */
    private static final KeyPair SIGNER = keyPair();

    @Test
    public void theQrButtonChecksACertificateAndShowsTheResult() throws Exception {
        Activity kiosk = kioskWithGreenPass();
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.green_pass_layout).getVisibility());
        TextView title = kiosk.findViewById(R.id.message_title);
        TextView description = kiosk.findViewById(R.id.message_description);
        // The kiosk shows when its key download ran.
        String keyDate = ((TextView) kiosk.findViewById(R.id.green_pass_last_update_label)).getText().toString();
        // The label may show the current time or one a minute earlier, so a minute ticking over
        // between the download and this check does not fail the test.
        long now = System.currentTimeMillis();
        assertTrue(keyDate, keyDate.equals(FormatUtils.printDateTime(new Date(now))) || keyDate.equals(FormatUtils.printDateTime(new Date(now - 60_000))));

        // A vaccination 30 days back, with the certificate's own time claims spanning now, reads
        // as valid, and the description gives family name then given name.
        scan(kiosk, certificate("Rossi", "Anna", LocalDate.now().minusDays(30)));
        assertEquals(kiosk.getString(R.string.gp_valid), title.getText().toString());
        assertTrue(description.getText().toString(), description.getText().toString().contains("Rossi Anna"));

        // A vaccination older than its validity, and a code that is no certificate at all.
        scan(kiosk, certificate("Rossi", "Anna", LocalDate.now().minusDays(400)));
        assertEquals(kiosk.getString(R.string.gp_not_valid), title.getText().toString());
        // The plain URL lacks the "HC1:" prefix that certificate adds, and it gets its own message
        // rather than gp_not_valid.
        scan(kiosk, "https://example.org/menu");
        assertEquals(kiosk.getString(R.string.gp_not_eu_dcc), title.getText().toString());
    }

    @Test
    public void aCertificateWithABadSignatureIsNotValid() throws Exception {
        Activity kiosk = kioskWithGreenPass();
        TextView title = kiosk.findViewById(R.id.message_title);

        // Signed with a fresh key pair whose key id the server never listed.
        scan(kiosk, certificate("Rossi", "Anna", LocalDate.now().minusDays(30), keyPair(), false));
        assertEquals(kiosk.getString(R.string.gp_not_valid), title.getText().toString());
        // Signed by SIGNER, but with a payload byte flipped afterwards, so the signature no longer
        // matches the content.
        scan(kiosk, certificate("Rossi", "Anna", LocalDate.now().minusDays(30), SIGNER, true));
        assertEquals(kiosk.getString(R.string.gp_not_valid), title.getText().toString());
    }

    @Test
    public void anEmployeeEntryWaitsForAValidGreenPass() throws Exception {
        Activity kiosk = kioskWithGreenPass();
        // Typing the employee code starts the green-pass scan, whose request carries the admin
        // account's employee id.
        kiosk.findViewById(R.id.login_with_codeTT_button).performClick();
        KioskTest.type(kiosk, "1001");
        Intent request = Sessions.nextStartedActivity(10);
        assertEquals("DEMOSCHOOL.adult.admin", request.getStringExtra(GreenPassVerificationActivity.EXTRA_EMPLOYEE_ID));
        // The first active time-tracking database is where attendance is looked up; there must be
        // none for today before the check.
        String db = DatabaseUtils.getActiveTimeTrackingDatabaseList(true).get(0).getDatabaseName();
        assertNull(DatabaseQuery.adultAttendancesByDateAndAdultId(db, new Date(), "DEMOSCHOOL.adult.admin"));

        // A valid certificate lets the entry through, so an attendance for today now exists.
        answer(kiosk, request, certificate("Bianchi", "Anna", LocalDate.now().minusDays(30)));
        assertNotNull(DatabaseQuery.adultAttendancesByDateAndAdultId(db, new Date(), "DEMOSCHOOL.adult.admin"));
        // The check is kept as an anamnesis record of the employee, which reaches the server.
        Sessions.waitUntil(60, () -> AppTestRunner.SERVER.docs("anamnesis").contains("Bianchi Anna"));
    }

    @Test
    public void anEntryWithoutAValidGreenPassIsRefusedAndReported() throws Exception {
        // This kiosk is set up with Anna as inspector in Settings.
        Activity kiosk = kioskWithGreenPass(true);
        // The kiosk's failure beep, as the installed app carries it.
        DataSource beep = DataSource.toDataSource(kiosk, Uri.parse("android.resource://" + kiosk.getPackageName() + "/" + R.raw.beep_failure));
        // ShadowMediaPlayer needs media info registered for a data source before a player can be
        // prepared on it; here a 500 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(beep, new ShadowMediaPlayer.MediaInfo(500, 0));
        java.util.List<ShadowMediaPlayer> beeps = new java.util.ArrayList<>();
        // The listener collects the shadow of every MediaPlayer the app creates, so the beep can
        // be found later by its data source and state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(shadow));
        TextView title = kiosk.findViewById(R.id.message_title);
        String db = DatabaseUtils.getActiveTimeTrackingDatabaseList(true).get(0).getDatabaseName();

        // An expired certificate.
        kiosk.findViewById(R.id.login_with_codeTT_button).performClick();
        KioskTest.type(kiosk, "1001");
        answer(kiosk, Sessions.nextStartedActivity(10), certificate("Bianchi", "Anna", LocalDate.now().minusDays(400)));
        // A refused entry leaves the title at gp_unchecked, not gp_not_valid.
        assertEquals(kiosk.getString(R.string.gp_unchecked), title.getText().toString());
        // the refusal beeps
        assertTrue(beeps.stream().anyMatch(b -> beep.equals(b.getDataSource()) && (b.getState() == ShadowMediaPlayer.State.STARTED
                || b.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)));
        // The refusal must reach the server as a greenPass request naming the employee.
        Sessions.waitUntil(30, () -> AppTestRunner.SERVER.received("greenPass").contains("DEMOSCHOOL.adult.admin"));

        // The scan left with its back button.
        kiosk.findViewById(R.id.login_with_codeTT_button).performClick();
        KioskTest.type(kiosk, "1001");
        Intent request = Sessions.nextStartedActivity(10);
        Activity scanner = Launch.start(request);
        // The back button finishes the scan screen without any code.
        scanner.findViewById(R.id.back_image).performClick();
        assertTrue(scanner.isFinishing());
        // Whatever result code and intent the scan screen left are relayed as the kiosk would
        // receive them.
        shadowOf(kiosk).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        assertEquals(kiosk.getString(R.string.gp_unchecked), title.getText().toString());
        // Leaving the scan counts as not checked: the title stays gp_unchecked and no attendance
        // is written.
        assertNull(DatabaseQuery.adultAttendancesByDateAndAdultId(db, new Date(), "DEMOSCHOOL.adult.admin"));
    }

    /**
     * Signs in, turns on the time tracker and the employees' green pass in Settings, opens the
     * kiosk and waits for its key download from the server, which lists SIGNER's key.
     */
    private static Activity kioskWithGreenPass() throws Exception {
        return kioskWithGreenPass(false);
    }

    /** The same, with the employee Anna chosen as inspector in Settings when asked. */
    private static Activity kioskWithGreenPass(boolean inspector) throws Exception {
        // Starts from the sign-in fixture data and adds SIGNER to its signerKeys, with the Base64
        // key id and the Base64 X.509 encoding of the public key.
        JSONObject data = SignInJobsTest.data();
        data.getJSONArray("signerKeys").put(new JSONObject().put("kid", Base64.getEncoder().encodeToString(kid(SIGNER)))
                .put("publicKey", Base64.getEncoder().encodeToString(SIGNER.getPublic().getEncoded())));
        // The server is reset with this data before sign-in, so the key is already listed when the
        // kiosk downloads keys.
        AppTestRunner.SERVER.reset(data.toString());
        // The scan screen uses the camera, so the permission is granted before anything starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Screens.openSection(main, main.getString(R.string.title_section_settings));
        Sessions.waitUntil(30, () -> main.findViewById(R.id.time_tracker_enabled_layout) != null);
        // Turning the time tracker on asks for a code in a dialog, which is filled in and
        // confirmed here.
        main.findViewById(R.id.time_tracker_enabled_layout).performClick();
        AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.find(code.getWindow().getDecorView(), EditText.class).setText("5678");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Turns on the employees' green pass; idle lets the toggle's work finish before the next
        // step.
        main.findViewById(R.id.green_pass_employee_enabled_layout).performClick();
        idle();
        if (inspector) {
            // The inspector picker is worked by hand: Anna is tapped once the list shows her,
            // single_action confirms, and the result is relayed to Settings.
            main.findViewById(R.id.green_pass_inspectors_layout).performClick();
            Intent pick = Sessions.nextStartedActivity(10);
            Activity picker = Launch.start(pick);
            Sessions.waitUntil(10, () -> Screens.findText(Screens.recycler(picker.getWindow().getDecorView()), "Anna") != null);
            Screens.tapText(Screens.recycler(picker.getWindow().getDecorView()), "Anna");
            shadowOf(picker).clickMenuItem(R.id.single_action);
            shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            idle();
        }
        // The time-tracker drawer entry starts the kiosk, which is then taken from the started
        // intents and launched.
        Screens.tapDrawer(main, main.getString(R.string.settings_tt_section_title));
        // The device's network is validated, as the daily key download asks of it.
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Marks the active network as validated before the kiosk starts.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
        Activity kiosk = Launch.start(Sessions.nextStartedActivity(10));
        TextView keyDate = kiosk.findViewById(R.id.green_pass_last_update_label);
        // The label reads "---" or the loading text until the download is done, so waiting for any
        // other text waits for the key download.
        Sessions.waitUntil(60, () -> !keyDate.getText().toString().equals("---")
                && !keyDate.getText().toString().equals(kiosk.getString(R.string.translate_loading_long)));
        return kiosk;
    }

    /** Taps the kiosk's QR button and answers the scan it opens with this code. */
    private static void scan(Activity kiosk, String text) throws Exception {
        kiosk.findViewById(R.id.qr_code_button).performClick();
        Intent request = Sessions.nextStartedActivity(10);
        // The QR button flags its request as a manual scan, which the employee-entry requests are
        // not checked for.
        assertTrue(request.getBooleanExtra(GreenPassVerificationActivity.EXTRA_MANUAL_SCAN, false));
        answer(kiosk, request, text);
    }

    /**
     * Starts the scan screen, hands it the code as the camera's decoder does (a decode-succeeded
     * message to the barcode view's result handler) and gives its result back to the kiosk.
     */
    private static void answer(Activity kiosk, Intent request, String text) throws Exception {
        Activity scanner = Launch.start(request);
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // resultHandler is private in BarcodeView, so reflection fetches the handler the decoder
        // would post its result to.
        Field field = BarcodeView.class.getDeclaredField("resultHandler");
        field.setAccessible(true);
        // Only the text and the QR format are set; the result has no raw bytes, points or source
        // image.
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        // The message uses the library's own decode-succeeded id, so the view handles it as it
        // would a real decode.
        Message.obtain((Handler) field.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget();
        // The scan screen finishes once it has handled the code; waiting for that makes sure its
        // result is set before it is relayed.
        Sessions.waitUntil(10, scanner::isFinishing);
        shadowOf(kiosk).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    private static String certificate(String familyName, String givenName, LocalDate vaccinated) throws Exception {
        return certificate(familyName, givenName, vaccinated, SIGNER, false);
    }

    /**
     * The QR text of an EU Digital COVID Certificate with one completed vaccination (2 of 2) on
     * the given day: CWT claims in a COSE_Sign1 structure signed (ES256) by the signer, zlib,
     * Base45 and the "HC1:" prefix; with changed, a byte of its content is changed after signing.
     */
    private static String certificate(String familyName, String givenName, LocalDate vaccinated, KeyPair signer, boolean changed) throws Exception {
        // Seconds since the epoch, the unit of the time claims below.
        long now = System.currentTimeMillis() / 1000;
        // The claims map holds one time a year ahead and one a day back, then the health
        // certificate with the name, the birth date and one vaccination dated vaccinated in
        // yyyy-MM-dd form.
        DataItem claims = new CborBuilder().addMap()
                .put(4, now + 365L * 86400)
                .put(6, now - 86400)
                .putMap(-260).putMap(1)
                    .put("ver", "1.3.0")
                    .put("dob", "1985-04-12")
                    .putMap("nam").put("fn", familyName).put("gn", givenName).end()
                    .putArray("v").addMap()
                        .put("tg", "840539006").put("dn", 2).put("sd", 2).put("dt", vaccinated.toString())
                        .put("co", "IT").put("ci", "URN:UVCI:01:IT:TEST").end().end()
                    .end().end()
                .end().build().get(0);
        byte[] payload = cbor(claims);
        // The protected header holds kid(signer), the same key id the server lists for SIGNER. It
        // is encoded once, and those exact bytes are both signed and embedded.
        byte[] header = cbor(new CborBuilder().addMap().put(1, -7).put(4, kid(signer)).end().build().get(0));
        // The P1363 variant gives the raw r and s values joined together, as COSE expects, rather
        // than a DER signature.
        Signature es256 = Signature.getInstance("SHA256withECDSAinP1363Format");
        es256.initSign(signer.getPrivate());
        // The COSE Sig_structure that is signed: the context "Signature1", the protected header,
        // empty external data and the payload.
        es256.update(cbor(new CborBuilder().addArray().add("Signature1").add(header).add(new byte[0]).add(payload).end().build().get(0)));
        byte[] signature = es256.sign();
        if (changed) {
            // The flip comes after signing, so the embedded payload differs by one bit from the
            // signed one.
            payload[payload.length - 1] ^= 1;
        }
        // The COSE_Sign1 array: protected header bytes, an empty unprotected map, the payload and
        // the signature.
        byte[] cose = cbor(new CborBuilder().addArray()
                .add(header)
                .addMap().end()
                .add(payload)
                .add(signature)
                .end().build().get(0));
        // A Deflater with default settings writes the zlib format, with its header and checksum,
        // rather than raw deflate.
        Deflater deflater = new Deflater();
        deflater.setInput(cose);
        deflater.finish();
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Each deflate call fills at most 4096 bytes, so the loop keeps taking output until
        // finished reports that it has all been drained.
        while (!deflater.finished()) {
            zlib.write(buffer, 0, deflater.deflate(buffer));
        }
        return "HC1:" + base45(zlib.toByteArray());
    }

    /**
     * Builds a fresh 256-bit EC key pair; checked exceptions are wrapped in IllegalStateException
     * so the method can initialise the static SIGNER.
     */
    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key id: the first 8 bytes of the SHA-256 of the public key. */
    private static byte[] kid(KeyPair pair) throws Exception {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(pair.getPublic().getEncoded()), 8);
    }

    private static byte[] cbor(DataItem item) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CborEncoder(out).encode(item);
        return out.toByteArray();
    }

    /** RFC 9285: each two bytes as three characters, a last single byte as two. */
    private static String base45(byte[] data) {
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";
        StringBuilder text = new StringBuilder();
        // Worked example: bytes 65 and 66 give n = 16706; 16706 % 45 = 11 ('B'), 16706 / 45 = 371
        // and 371 % 45 = 11 ('B'), and 16706 / 2025 = 8 ('8'), so "BB8", lowest digit first.
        for (int i = 0; i < data.length; i += 2) {
            if (i + 1 < data.length) {
                int n = (data[i] & 0xFF) * 256 + (data[i + 1] & 0xFF);
                text.append(alphabet.charAt(n % 45)).append(alphabet.charAt(n / 45 % 45)).append(alphabet.charAt(n / 2025));
            } else {
                // A lone last byte, for example 255, gives 255 % 45 = 30 ('U') and 255 / 45 = 5
                // ('5'), so "U5".
                int n = data[i] & 0xFF;
                text.append(alphabet.charAt(n % 45)).append(alphabet.charAt(n / 45));
            }
        }
        return text.toString();
    }

    /**
     * Runs every task queued on the main looper so far, so the results handed to the kiosk and the
     * settings clicks have taken effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
