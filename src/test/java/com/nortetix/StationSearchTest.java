/*
 * Signs a fresh driver in and reaches a station screen in the three ways MainActivity offers:
 * suggestions while typing, the search button with an ID or a name, and a scanned QR code. It also
 * checks the refusals for empty, unknown and malformed input. scan plays the capture screen's part
 * by finishing it with a result.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;

public class StationSearchTest extends AppTestCase {

    /**
     * Passes when a StationInfoActivity appears and the top screen shows the name or address, each
     * within 5 s.
     */
    private static void opens(String stationName) {
        assertNotNull(Host.waitFor(StationInfoActivity.class, 5000));
        assertTrue(Host.texts(Host.top()), shows(stationName, 5000));
    }

    /** The scanner hands back what it read, as zxing's capture screen does. */
    private static void scan(String contents) {
        QRScannerActivity scanner = Host.waitFor(QRScannerActivity.class, 5000);
        // Intents.Scan.RESULT is the extra in which zxing's capture activity returns the decoded
        // text; finishing delivers it to the caller's onActivityResult.
        scanner.setResult(Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
        scanner.finish();
    }

    @Test
    public void typingPartOfAStationIdSuggestsItAndTheSuggestionOpensTheStation() {
        MainActivity main = signIn(newDriver(100));
        RecyclerView suggestions = main.findViewById(R.id.recyclerViewSearchByStationID);
        // Waits for the suggestions adapter before typing, so that the count below has a list to
        // read.
        Host.run(3000, () -> suggestions.getAdapter() != null);
        // Worked case: "blr2" matches BLR201 but not BLR101 or BLR301, so exactly one suggestion
        // is expected.
        type(main, R.id.editTextStationId, "blr2");
        assertTrue(Host.run(3000, () -> suggestions.getAdapter().getItemCount() == 1 && Host.texts(main).contains("BLR201")));

        row(suggestions, 0).performClick();
        opens("Koramangala Supercharger");
    }

    @Test
    public void theSearchButtonTakesAnIdOrANameAndRefusesEmptyOrUnknownOnes() {
        MainActivity main = signIn(newDriver(100));
        click(main, R.id.imageButtonSearchStationByID);
        // An empty field must be refused before any lookup; BLR999 is then looked up and refused.
        assertTrue(shows("Enter station ID or name", 2000));

        type(main, R.id.editTextStationId, "BLR999");
        click(main, R.id.imageButtonSearchStationByID);
        assertTrue(shows("Invalid station ID or name", 5000));
        Host.dialog().dismiss();

        type(main, R.id.editTextStationId, "Hebbal Charger");
        click(main, R.id.imageButtonSearchStationByID);
        opens("Outer Ring Road, Hebbal");
    }

    @Test
    public void scanningAStationsQrCodeAfterAllowingTheCameraOpensTheStation() {
        MainActivity main = signIn(newDriver(100));
        click(main, R.id.imageButtonQRScanner);
        Host.run(300, null);
        // The scanner button first asks for the camera; answerPermissions grants it, after which
        // QRScannerActivity is awaited.
        answerPermissions(main, true);

        scan("https://charge.nortetix.example/station/BLR301");
        opens("Whitefield Slow Charger");
    }

    @Test
    public void aScannedCodeWithoutAKnownStationIsRefused() {
        MainActivity main = signIn(newDriver(100));
        // Here the camera is granted up front through the shadow application, so the scanner
        // button goes straight to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        click(main, R.id.imageButtonQRScanner);
        // A link with nothing after /station/ must give Invalid QR code, while XYZ123 must give
        // Invalid station ID; either way MainActivity stays on top.
        scan("https://charge.nortetix.example/station/");
        assertTrue(shows("Invalid QR code", 3000));

        click(main, R.id.imageButtonQRScanner);
        scan("https://charge.nortetix.example/station/XYZ123");
        assertTrue(shows("Invalid station ID", 5000));
        assertEquals(main, Host.top());
    }
}
