/*
 * Checks SplashActivity's start-up. Right after setup it has set AppConfig.clickCount and the
 * derived interstitialCount but started nothing. Only after one second of main-looper time does it
 * start PhoneAuth and finish itself; closing it within that second starts nothing.
 */
package com.melvoro.apps.sedsed;

import android.content.Intent;
import android.os.Looper;

import com.melvoro.apps.sedsed.activities.PhoneAuth;
import com.melvoro.apps.sedsed.activities.SplashActivity;
import com.melvoro.apps.sedsed.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void splashSetsAdCountsAndOpensPhoneAuthAfterOneSecond() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppConfig.clickCount > 0);
        // interstitialCount is clickCount times 1.44 truncated toward zero; for example, 5 gives
        // 7.
        assertEquals((int) (AppConfig.clickCount * 1.44), AppConfig.interstitialCount);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advancing the main looper by one second runs the delayed hand-over.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PhoneAuth.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        System.out.println("SplashActivity handed over to " + next.getComponent().getShortClassName());
    }

    @Test
    public void splashClosedWithinTheSecondOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Destroying the splash before the second passes must drop the pending hand-over.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
