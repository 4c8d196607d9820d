/*
 * Checks that the three notification switches load from the backend, save through the toolbar
 * button, and load again with the saved values when the screen is reopened. open enters through
 * the navigation drawer and waits out the loading dialog, so switch states are read only after the
 * backend has answered.
 */
package com.nortetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;

/** J34: choose which notifications I get; the choice is kept by the backend. */
public class SettingsTest extends AppTestCase {

    private static SettingsActivity open(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        SettingsActivity settings = Host.waitFor(SettingsActivity.class, 5000);
        // The switch states mean nothing until the loading dialog closes.
        Host.run(3000, () -> Host.dialog() == null);
        Host.run(300, null);
        return settings;
    }

    private static boolean on(SettingsActivity settings, int id) {
        return ((Switch) settings.findViewById(id)).isChecked();
    }

    @Test
    public void switchesAreLoadedAndSaved() {
        MainActivity main = signIn(newDriver(0));
        SettingsActivity settings = open(main);
        assertTrue(on(settings, R.id.switchChargerBecomeAvailable));
        assertTrue(on(settings, R.id.switchChargingSessionInterrupted));
        assertTrue(on(settings, R.id.switchRfidStatusUpdatesReceived));

        // The clicks turn the first and third switches off and leave the second on.
        click(settings, R.id.switchChargerBecomeAvailable);
        click(settings, R.id.switchRfidStatusUpdatesReceived);
        click(settings, R.id.imageButtonSave);
        Host.run(3000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Settings updated successfully", ShadowToast.getTextOfLatestToast());
        settings.finish();

        // Reopening reads the switches again from the backend, so the values below show what was
        // saved.
        settings = open(Host.waitFor(MainActivity.class, 3000));
        assertNotNull(settings);
        assertFalse(on(settings, R.id.switchChargerBecomeAvailable));
        assertTrue(on(settings, R.id.switchChargingSessionInterrupted));
        assertFalse(on(settings, R.id.switchRfidStatusUpdatesReceived));
    }
}
