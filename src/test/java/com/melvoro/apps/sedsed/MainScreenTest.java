/*
 * Covers MainActivity's shell. Drawer items and home tiles each show their fragment and action bar
 * title. Back pops screens and needs two quick presses to exit, and runtime permissions are
 * requested only when missing. The privacy, settings, share and rate entries are also checked.
 * Each test starts its own activity through startMain, which also keeps it in main for the title
 * helper.
 */
package com.melvoro.apps.sedsed;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.Switch;

import com.melvoro.apps.sedsed.activities.MainActivity;
import com.melvoro.apps.sedsed.blood.AboutFragment;
import com.melvoro.apps.sedsed.blood.AddBloodRequestFragment;
import com.melvoro.apps.sedsed.blood.AddDonorFragment;
import com.melvoro.apps.sedsed.blood.BloodBanksFragment;
import com.melvoro.apps.sedsed.blood.BloodDonorsFragment;
import com.melvoro.apps.sedsed.blood.BloodRequestsFragment;
import com.melvoro.apps.sedsed.blood.HomeMenuFragment;
import com.melvoro.apps.sedsed.blood.ReminderFragment;
import com.melvoro.apps.sedsed.blood.SettingsFragment;
import com.melvoro.apps.sedsed.utils.AppConfig;
import com.melvoro.apps.sedsed.utils.AppSettings;
import com.onesignal.al;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    private MainActivity main;

    /**
     * Stores the activity in the field and returns it, so a second start can be inspected
     * directly.
     */
    private MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    private String title() {
        return main.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void drawerItemsReachTheirScreensWithTitles() {
        startMain();
        assertTrue(shown(main) instanceof HomeMenuFragment);
        assertEquals("Home", title());
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Each row pairs a drawer item id with the fragment class expected on screen and the
        // title's string resource. nav_home comes last, so the loop ends back at home.
        Object[][] items = {
                {R.id.nav_add_donor, AddDonorFragment.class, R.string.add_donor},
                {R.id.nav_add_blood_request, AddBloodRequestFragment.class, R.string.add_blood_request},
                {R.id.nav_blood_banks, BloodBanksFragment.class, R.string.blood_banks},
                {R.id.nav_blood_donors, BloodDonorsFragment.class, R.string.blood_donors},
                {R.id.nav_blood_requests, BloodRequestsFragment.class, R.string.blood_requests},
                {R.id.nav_about, AboutFragment.class, R.string.menu_about},
                {R.id.nav_setting, SettingsFragment.class, R.string.action_settings},
                {R.id.nav_reminder, ReminderFragment.class, R.string.reminder},
                {R.id.nav_home, HomeMenuFragment.class, R.string.home}};
        for (Object[] item : items) {
            // Calls the selection listener directly, as a tap on the drawer item would.
            main.onNavigationItemSelected(nav.getMenu().findItem((Integer) item[0]));
            assertEquals(item[1], shown(main).getClass());
            assertEquals(main.getString((Integer) item[2]), title());
        }
    }

    @Test
    public void homeTilesReachTheirScreens() {
        startMain();
        Object[][] tiles = {
                {R.id.ll_add_donor, AddDonorFragment.class},
                {R.id.ll_find_donor, BloodDonorsFragment.class},
                {R.id.ll_add_blood_request, AddBloodRequestFragment.class},
                {R.id.ll_blood_requests, BloodRequestsFragment.class},
                {R.id.ll_reminder, ReminderFragment.class},
                {R.id.ll_blood_banks, BloodBanksFragment.class},
                {R.id.ll_contact_us, AboutFragment.class},
                {R.id.ll_settings, SettingsFragment.class}};
        for (Object[] tile : tiles) {
            shown(main).getView().findViewById((Integer) tile[0]).performClick();
            assertEquals(tile[1], shown(main).getClass());
            // Going home after each tile restores the home view whose tiles the next round clicks.
            main.navigateTo(R.id.nav_home);
        }
        shown(main).getView().findViewById(R.id.ll_share).performClick();
        // The share tile starts a send intent instead of a screen.
        assertEquals(Intent.ACTION_SEND, lastStarted(main));
    }

    @Test
    public void backPopsGoingHomeClearsAndTwoBacksExit() {
        startMain();
        // A screen opened from home adds one back-stack entry, and back returns home with the
        // stack empty.
        main.navigateTo(R.id.nav_blood_banks);
        shown(main);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        assertTrue(shown(main) instanceof HomeMenuFragment);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        main.navigateTo(R.id.nav_about);
        shown(main);
        main.navigateTo(R.id.nav_blood_banks);
        shown(main);
        // Navigating home clears the stack even after two screens were stacked.
        main.navigateTo(R.id.nav_home);
        assertTrue(shown(main) instanceof HomeMenuFragment);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // At home, the first back only warns; a second back right after it finishes the activity.
        main.onBackPressed();
        assertEquals("Press BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstBackAgainAfterTwoSecondsOnlyWarnsAgain() {
        startMain();
        main.onBackPressed();
        // Two seconds pass between the presses, so the second press only warns again instead of
        // exiting.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void permissionsAreAskedOnlyWhenNotGranted() {
        startMain();
        // All three permissions are asked in this order: read calendar, write calendar, call
        // phone.
        assertArrayEquals(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.CALL_PHONE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.CALL_PHONE);
        // With all three granted beforehand, a new activity requests nothing, so the last request
        // is null.
        assertNull(shadowOf(startMain()).getLastRequestedPermission());
    }

    @Test
    public void privacyPolicyShowsTheAboutInfoPolicy() throws Exception {
        // aboutInfo is cleared so that the wait proves the new activity fills it.
        AppConfig.aboutInfo = null;
        startMain();
        waitFor(() -> AppConfig.aboutInfo != null);
        main.navigateTo(R.id.nav_priacy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = dialog.findViewById(R.id.webview);
        // loaded as HTML, not as a data URL whose '#' (in the page's style) would cut the body off
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<p>Your number is used only to sign you in.</p>"));
    }

    @Test
    public void settingsSwitchShowsAndStoresTheNotificationChoice() {
        startMain();
        // Stores false first, so the switch's starting state must come from the stored choice.
        new AppSettings(main).setNotificationEnabled(false);
        main.navigateTo(R.id.nav_setting);
        Switch noti = shown(main).getView().findViewById(R.id.switch_noti);
        assertFalse(noti.isChecked());
        // One click turns the switch on and stores true.
        noti.performClick();
        assertTrue(new AppSettings(main).isNotificationEnabled());
        assertTrue(al.subscribed);
    }

    @Test
    public void shareSendsTheStoreLinkAndRateFallsBackToTheWebPage() {
        startMain();
        // The share entry sends the store link as EXTRA_TEXT of an ACTION_SEND intent.
        main.navigateTo(R.id.nav_shareapp);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Hi there...! Check this new Awesome Application of SedSed - http://play.google.com/store/apps/details?id=com.melvoro.apps.sedsed",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Rate first targets the market URI; until checkActivities is turned on, every intent is
        // started whether or not anything handles it.
        main.navigateTo(R.id.nav_rate);
        assertEquals(Uri.parse("market://details?id=com.melvoro.apps.sedsed"), shadowOf(main).getNextStartedActivity().getData());

        // with no store app, the web page opens instead
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.melvoro.apps.sedsed"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web intent has a handler, so the market intent cannot start and the activity
        // opens the web page instead.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        main.navigateTo(R.id.nav_rate);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }
}
