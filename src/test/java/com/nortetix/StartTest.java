/*
 * Checks that a home-screen launch with no stored credentials reaches PreLoginActivity within 15
 * seconds.
 */
package com.nortetix;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;

import stubserver.Host;

public class StartTest extends AppTestCase {

    @Test
    public void launcherWithoutStoredCredentialsEndsOnTheSignedOutLanding() {
        Host.launch(FullscreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertNotNull(Host.waitFor(PreLoginActivity.class, 15000));
    }
}
