package com.duapps.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.daldato.outerads.ADLimitConfigMgr;
import com.duapps.ad.base.DuAdNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Also clears any referrer the attribution library kept from an earlier test, so each test
        // starts with none.
        Sdk.device(app);
        // Removed rather than set, so optBoolean's default of true is what the tests see until a
        // referrer is handled.
        DuAdNetwork.getConfig().remove("organic_user");
    }

    private void referrer(String value) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", value));
        // The broadcast is delivered on the main looper; idling it runs the receiver before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void campaignReferrerMarksTheUserNonOrganic() {
        referrer("utm_source=adnet&utm_medium=cpi");
        assertFalse(ADLimitConfigMgr.isOrganicUser(app));
        // With a default of true, this passes only if handling the referrer stored false.
        assertFalse(DuAdNetwork.getConfig().optBoolean("organic_user", true));
    }

    @Test
    public void organicReferrerKeepsTheUserOrganic() {
        referrer("utm_source=google-play&utm_medium=organic");
        assertTrue(ADLimitConfigMgr.isOrganicUser(app));
        assertTrue(DuAdNetwork.getConfig().optBoolean("organic_user", true));
    }
}
