/*
 * Checks how app info and cities move from the stub api.php into AppConfig, into the local
 * database through BloodBankDatabaseHelper, and back out again. Several tests first start online
 * to fill the cache, then remove the active network through the ConnectivityManager shadow and
 * start a new MainActivity, which then has only the cache to read. open navigates and returns the
 * fragment in the frame once its transaction has run. Data written during one activity start stays
 * readable by a later start in the same test.
 */
package com.melvoro.apps.sedsed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvoro.apps.sedsed.activities.MainActivity;
import com.melvoro.apps.sedsed.models.City;
import com.melvoro.apps.sedsed.utils.AppConfig;
import com.melvoro.apps.sedsed.utils.BloodBankDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app info from api.php, the local cache it and the cities go to, and the About screen.
 */
public class AppInfoTest extends AppTest {

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity startMainWithAppInfo() throws Exception {
        // Nulled first, so the wait ends only when this start has set it.
        AppConfig.aboutInfo = null;
        MainActivity main = startMain();
        waitFor(() -> AppConfig.aboutInfo != null);
        return main;
    }

    private void goOffline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private Fragment open(MainActivity main, int id) {
        main.navigateTo(id);
        return shown(main);
    }

    @Test
    public void appInfoOnlineFillsConfigAndIsCached() throws Exception {
        // Set to false first, so the assertTrue below shows that the server's answer turned it on.
        AppConfig.bannerEnabled = false;
        MainActivity main = startMainWithAppInfo();
        assertEquals("SedSed", AppConfig.aboutInfo.getAppName());
        assertEquals("banner-unit", AppConfig.bannerAdUnitId);
        assertEquals("interstitial-unit", AppConfig.interstitialAdUnitId);
        assertTrue(AppConfig.bannerEnabled);
        assertEquals(5, AppConfig.clickLimit);

        // Both static values are cleared, then reloaded from the database. This shows that the ad
        // unit id is cached with the app info and is not only held in memory.
        AppConfig.aboutInfo = null;
        AppConfig.bannerAdUnitId = null;
        // loadAboutInfo returns true when it finds cached info and copies it into AppConfig.
        assertTrue(new BloodBankDatabaseHelper(main).loadAboutInfo());
        assertEquals("SedSed team", AppConfig.aboutInfo.getAppDevelopedBy());
        assertEquals("banner-unit", AppConfig.bannerAdUnitId);
    }

    @Test
    public void offlineTheCachedAppInfoIsReadBackAndShownByAbout() throws Exception {
        MainActivity online = startMainWithAppInfo();
        // The online start has cached the info. Clearing the static copy and going offline leaves
        // the next start with only the database.
        AppConfig.aboutInfo = null;
        goOffline(online);

        MainActivity offline = startMain();
        assertEquals("SedSed", AppConfig.aboutInfo.getAppName());
        View about = open(offline, R.id.nav_about).getView();
        assertEquals("SedSed", ((TextView) about.findViewById(R.id.textView_about_appname)).getText().toString());
        assertEquals("team@sedsed.example", ((TextView) about.findViewById(R.id.textView_about_email)).getText().toString());
    }

    @Test
    public void withNothingCachedOfflineAboutStaysEmpty() {
        goOffline(RuntimeEnvironment.getApplication());
        // Nothing has been fetched in this test and the device is offline, so the cache is empty.
        AppConfig.aboutInfo = null;
        MainActivity main = startMain();
        assertFalse(new BloodBankDatabaseHelper(main).loadAboutInfo());
        View about = open(main, R.id.nav_about).getView();
        // With no info, the About fields stay empty and the email row is hidden.
        assertEquals("", ((TextView) about.findViewById(R.id.textView_about_appname)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.ll_email).getVisibility());
    }

    @Test
    public void aboutOnlineShowsServerInfoAndAsksForTheLogo() throws Exception {
        MainActivity main = startMain();
        View about = open(main, R.id.nav_about).getView();
        TextView name = about.findViewById(R.id.textView_about_appname);
        // The About screen fetches on its own, and its answer arrives on the main looper that
        // waitFor runs.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.textView_about_appversion)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_website).getVisibility());
        WebView description = about.findViewById(R.id.webView);
        // loaded as HTML, not as a data URL whose '#' (in the page's style) would cut the body off
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Find blood donors"));
        // The stub server records each path it is asked for, which shows the logo was requested.
        waitFor(() -> server.asked.contains("/images/logo.png"));
    }

    @Test
    public void theCopiedDatabaseKeepsWhatWasWrittenAcrossStarts() {
        MainActivity first = startMain();
        // Written through the first activity's helper and read back through a second activity's
        // helper.
        new BloodBankDatabaseHelper(first).insertCities(Arrays.asList(new City("7", "Kassala", "15.45", "36.40")));

        MainActivity second = startMain();
        BloodBankDatabaseHelper cache = new BloodBankDatabaseHelper(second);
        City city = cache.loadCities().get(0);
        assertEquals("Kassala", city.getName());
        assertEquals("36.40", city.getLongitude());

        // repeated reads share one connection, not one more open file each
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            cache.loadCities();
            cache.loadAboutInfo();
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 5);
    }

    @Test
    public void theCachedCitiesFillTheDonorFormWhenTheServerDoesNotAnswer() throws Exception {
        MainActivity main = startMain();
        Spinner cities = open(main, R.id.nav_add_donor).getView().findViewById(R.id.citySpinner);
        // The first open loads the cities from the server, which caches them. Stopping the server
        // then forces the second open to use the cache.
        waitFor(() -> cities.getAdapter() != null);
        server.stop();

        main.navigateTo(R.id.nav_home);
        Spinner cached = open(main, R.id.nav_add_donor).getView().findViewById(R.id.citySpinner);
        waitFor(() -> cached.getAdapter() != null);
        assertEquals(4, cached.getAdapter().getCount());
        assertEquals("Other City", cached.getAdapter().getItem(0));
        assertEquals("Port Sudan", cached.getAdapter().getItem(3));
    }
}
