/*
 * Tests the guest entry. The start screen leads through the pre-login screen's guest button to a
 * search screen. A station can be found there by typed id, by scanned QR code or by deep link, and
 * each way ends on the guest station details. Bad ids and QR codes get their own messages.
 * GuestChargingTest reuses newProcess, forget and openStation for its payment flow. Every test
 * starts with no saved guest, and every test ends with the device token emptied and the guest
 * cleared, so no guest state carries over.
 */
package com.nortetix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetix.Class.Guest;
import com.nortetix.Utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;

public class GuestTest extends AppTestCase {

    /** What a new app process starts with: no guest. */
    static void newProcess() {
        Guest.clear();
    }

    static void forget() {
        // Unlike newProcess, forget also empties the static device token, which the @After methods
        // of both guest test classes rely on.
        AppConfig.DEVICE_TOKEN = "";
        Guest.clear();
    }

    /** Launches the app on a guest device and taps "Use as guest". */
    static GuestActivity openGuest() {
        // MAIN with the LAUNCHER category starts the app as its icon would; 15000 ms gives the
        // start screen time to hand over to pre-login.
        Host.launch(FullscreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        click(Host.waitFor(PreLoginActivity.class, 15000), R.id.buttonGuest);
        return Host.waitFor(GuestActivity.class, 5000);
    }

    /** Finds the station by its id as a guest; returns its details screen once its ports are shown. */
    static GuestStationInfoActivity openStation(String stationId) {
        GuestActivity guest = openGuest();
        type(guest, R.id.editTextStationId, stationId);
        click(guest, R.id.buttonSearchStationByID);
        GuestStationInfoActivity info = Host.waitFor(GuestStationInfoActivity.class, 10000);
        // The screen is returned only once port rows exist, so callers can pick a port by position
        // at once.
        Host.run(5000, () -> ((RecyclerView) info.findViewById(R.id.recyclerViewPort)).getChildCount() > 0);
        return info;
    }

    /** Opens the scanner and hands its result back the way zxing's CaptureActivity does. */
    private static void scan(GuestActivity guest, String contents) {
        click(guest, R.id.buttonQRScanner);
        Activity scanner = Host.waitFor(QRScannerActivity.class, 5000);
        // The text goes under "SCAN_RESULT", the extra zxing's capture screen uses, so the guest
        // screen reads it like a real scan; the 200 ms pause lets the result be delivered.
        scanner.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        scanner.finish();
        Host.run(200, null);
    }

    @Before
    public void newDevice() {
        newProcess();
    }

    @After
    public void forgetDevice() {
        forget();
    }

    @Test
    public void guestFindsStationByIdAndSeesItsLivePorts() {
        GuestStationInfoActivity info = openStation("BLR201");
        String texts = Host.texts(info);
        assertTrue(texts, texts.contains("BLR201") && texts.contains("Koramangala Supercharger"));
        // A port reads as "Port n | connector | ...", with the price per kWh for port 1 and the
        // unavailable text for port 2.
        assertTrue(texts, texts.contains("Port 1 | CCS2 |") && texts.contains("₹22.00/kWh"));
        assertTrue(texts, texts.contains("Port 2 | GB/T | " + info.getString(R.string.unavailable)));
    }

    @Test
    public void stationIdMustBeGivenAndKnown() {
        GuestActivity guest = openGuest();
        click(guest, R.id.buttonSearchStationByID);
        // An empty id is refused first; the unknown id NOSUCH1 is given 5000 ms, since it is
        // refused only after the search runs.
        assertTrue(shows(guest.getString(R.string.enter_station_id_or_name), 2000));
        type(guest, R.id.editTextStationId, "NOSUCH1");
        click(guest, R.id.buttonSearchStationByID);
        assertTrue(shows(guest.getString(R.string.invalid_station_id_or_name), 5000));
    }

    @Test
    public void guestFindsStationByQrCode() {
        GuestActivity guest = openGuest();
        // Camera permission is granted before the scanner button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan(guest, "https://charge.nortetix.example/station/BLR102");
        assertNotNull(Host.waitFor(GuestStationInfoActivity.class, 10000));
        assertTrue(shows("MG Road AC Point", 5000));
    }

    @Test
    public void qrCodeMustNameAKnownStation() {
        GuestActivity guest = openGuest();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With nothing after "/station/" the code counts as invalid. An unknown station id instead
        // leads to a dialog, and its OK button leaves the guest on the search screen.
        scan(guest, "https://charge.nortetix.example/station/");
        assertTrue(shows(guest.getString(R.string.invalid_QR_code), 2000));
        scan(guest, "https://charge.nortetix.example/station/BLR999");
        assertTrue(shows(guest.getString(R.string.invalid_station_id), 5000));
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.top() instanceof GuestActivity);
    }

    @Test
    public void deepLinkOpensTheStationForAGuest() {
        // A VIEW intent carrying a station URL, sent to the start screen, opens that station for a
        // guest with no tap on the guest button.
        Host.launch(FullscreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://charge.nortetix.example/station/BLR301")));
        assertNotNull(Host.waitFor(GuestStationInfoActivity.class, 15000));
        assertTrue(shows("Whitefield Slow Charger", 5000));
    }

    @Test
    public void theGuestScreenOpensFromExtrasThatNameNoStation() {
        // The extras name a source but no station, so the screen must stay open on its search
        // form; the 300 ms pause lets any redirect happen first.
        GuestActivity guest = Host.launch(GuestActivity.class, new Intent().putExtra("source", "notification"));
        Host.run(300, null);
        assertTrue(Host.top() == guest && guest.findViewById(R.id.buttonSearchStationByID).isShown());
    }

    @Test
    public void navigateWithoutANavigationAppSaysSo() {
        GuestStationInfoActivity info = openStation("BLR301");
        // With checkActivities(true), Robolectric's startActivity fails when no activity can
        // handle the intent, so the navigate tap finds no app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(info, R.id.imageButtonNavigate);
        assertTrue(shows(info.getString(R.string.no_navigation_app), 2000));
    }
}
