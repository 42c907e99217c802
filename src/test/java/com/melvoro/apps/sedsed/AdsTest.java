/*
 * Runs MainActivity under Robolectric against the stub server and checks the banner in ll_ad and
 * the counting of interstitial closes. Before each test, AppConfig's static ad fields are reset
 * because they would otherwise carry over between tests. startMainWithAppInfo waits for the app
 * info, since the ad unit ids arrive with it. navigate switches screens and then advances the main
 * looper 2.5 seconds so delayed work on it runs. Closes are counted in the default shared
 * preferences under "number", which reads as -1 while never written.
 */
package com.melvoro.apps.sedsed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.e_2;
import com.melvoro.apps.sedsed.activities.MainActivity;
import com.melvoro.apps.sedsed.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The banner in ll_ad and the interstitial shown on every adInterval-th navigation.
 */
public class AdsTest extends AppTest {

    private MainActivity main;

    @Before
    public void resetAdState() {
        // Each test starts with no ad shown yet, an interval of 4 and the interstitial turned on.
        AppConfig.lastAdIndex = 0;
        AppConfig.adInterval = 4;
        AppConfig.interstitialEnabled = true;
    }

    private ActivityController<MainActivity> startMainWithAppInfo() throws Exception {
        // Cleared first, so the wait below ends only on info fetched by this start, not on info
        // left over from an earlier test.
        AppConfig.aboutInfo = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitFor(() -> AppConfig.aboutInfo != null);
        // Runs what the arrival of the info posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private void navigate(int times) {
        for (int i = 0; i < times; i++) {
            // Alternates settings and home, starting with settings, so no two calls in a row ask
            // for the same screen.
            main.navigateTo(i % 2 == 0 ? R.id.nav_setting : R.id.nav_home);
        }
        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
    }

    private int closedCount() {
        return PreferenceManager.getDefaultSharedPreferences(main).getInt("number", -1);
    }

    @Test
    public void bannerShowsInLlAdWhenEnabledAndOnline() throws Exception {
        startMainWithAppInfo();
        LinearLayout adLayout = main.findViewById(R.id.ll_ad);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertEquals(1, adLayout.getChildCount());
        assertTrue(adLayout.getChildAt(0) instanceof e_2);
    }

    @Test
    public void bannerIsHiddenWhenDisabled() throws Exception {
        ActivityController<MainActivity> controller = startMainWithAppInfo();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_ad).getVisibility());
        AppConfig.bannerEnabled = false;
        // The change to bannerEnabled reaches the layout only through this pause and resume.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.ll_ad).getVisibility());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.ll_ad)).getChildCount());
    }

    @Test
    public void everyFourthNavigationShowsTheInterstitialAndCountsItsClose() throws Exception {
        startMainWithAppInfo();
        // With interval 4, three navigations show nothing, so the count stays unwritten at -1.
        navigate(3);
        assertEquals(-1, closedCount());
        // The fourth navigation shows the interstitial and counts its close as 1; lastAdIndex is
        // then back at 0.
        navigate(1);
        assertEquals(1, closedCount());
        assertEquals(0, AppConfig.lastAdIndex);
    }

    @Test
    public void theCloseCountGoesBackToZeroByTheThirdClose() throws Exception {
        startMainWithAppInfo();
        // An interval of 1 makes every navigation show an interstitial.
        AppConfig.adInterval = 1;
        // the threshold is drawn anew for each close, from 2 to 3 with these resources; many
        // rounds, since a threshold past the maximum would be drawn only now and then
        for (int round = 0; round < 30; round++) {
            navigate(1);
            assertEquals(1, closedCount());
            // After the first close the count is 1. Each further close either raises it by one or
            // resets it to 0, and by the third close it must be 0.
            for (int closes = 2; closes <= 3 && closedCount() != 0; closes++) {
                navigate(1);
                assertTrue(closedCount() == closes || closedCount() == 0);
            }
            assertEquals(0, closedCount());
        }
    }

    @Test
    public void adsTurnedOffInTheSettingsShowNoBannerAndNoInterstitial() throws Exception {
        // Written before the activity starts, so the activity reads the setting on its first
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putInt("ad_value", 10).commit();
        startMainWithAppInfo();
        assertEquals(View.GONE, main.findViewById(R.id.ll_ad).getVisibility());
        navigate(4);
        assertEquals(-1, closedCount());
    }

    @Test
    public void offlineLlAdIsHiddenAndTheFourthNavigationHasNoInterstitialToShow() {
        // With no active network, the app's connectivity check fails from the very start.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Started without waiting for app info, because offline it never arrives and the wait
        // would time out.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.ll_ad).getVisibility());
        navigate(4);
        // Both values are unchanged from before the four navigations, and no close was counted.
        assertEquals(0, AppConfig.lastAdIndex);
        assertEquals(-1, closedCount());
    }
}
