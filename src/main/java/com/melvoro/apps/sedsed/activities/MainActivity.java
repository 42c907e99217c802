/*
 * Hosts a navigation drawer and swaps fragments into R.id.frame_layout, using one string per
 * screen as the fragment tag, the back-stack name and the action bar title. onCreate prepares the
 * local database, the ad manager and the drawer, shows the home fragment, then fetches app info
 * from the server or reads the cached copy, and asks for calendar and call permissions. Server
 * info fills static AppConfig fields that refreshAds and showPrivacyPolicy read later. Fragments
 * call back into the public methods to open detail screens, call, map or delete. Back presses
 * close the drawer first, then pop the back stack, and at the root need two presses to exit.
 */
package com.melvoro.apps.sedsed.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melvoro.apps.sedsed.R;
import com.melvoro.apps.sedsed.blood.AboutFragment;
import com.melvoro.apps.sedsed.blood.AddBloodRequestFragment;
import com.melvoro.apps.sedsed.blood.AddDonorFragment;
import com.melvoro.apps.sedsed.blood.BloodBanksFragment;
import com.melvoro.apps.sedsed.blood.BloodDonorsFragment;
import com.melvoro.apps.sedsed.blood.BloodRequestsFragment;
import com.melvoro.apps.sedsed.blood.HomeMenuFragment;
import com.melvoro.apps.sedsed.blood.ReminderFragment;
import com.melvoro.apps.sedsed.blood.SettingsFragment;
import com.melvoro.apps.sedsed.models.AppInfo;
import com.melvoro.apps.sedsed.models.BloodRequest;
import com.melvoro.apps.sedsed.models.Donor;
import com.melvoro.apps.sedsed.utils.AdManager;
import com.melvoro.apps.sedsed.utils.AppConfig;
import com.melvoro.apps.sedsed.utils.AppSettings;
import com.melvoro.apps.sedsed.utils.BloodBankDatabaseHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.infideap.drawerbehavior.Advance3DDrawerLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registered as the NavigationView's item listener in onCreate, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Assigned in onCreate and shared by every transaction below, so none of the navigation
     * methods may run before onCreate.
     */
    private FragmentManager fragmentManager;
    /**
     * Created in onCreate. If createDatabase throws, the error is only printed and later
     * loadAboutInfo or insertAboutInfo calls still go through this object.
     */
    private BloodBankDatabaseHelper contentLoader;
    public AdManager adManager;
    /**
     * False only when the stored ad value equals 10. It is copied into AppConfig.adsEnabled and
     * decides in refreshAds whether the ad area is hidden.
     */
    boolean showAds;
    /**
     * Static copy of AppConfig.firebaseAuth, set on every onCreate and used by signOut.
     */
    public static FirebaseAuth auth;
    /**
     * Matched against requestCode in onRequestPermissionsResult to recognise the answer to
     * requestAppPermissions.
     */
    private final int permissionRequestCode = 102;

    /**
     * Posts id and the device's ANDROID_ID as form fields to url. Only the "success" flag of the
     * first element of the "BloodBank" array is read. A parse error is only printed and a network
     * error only logged, and in both cases AddDonorFragment.popOnResume keeps its previous value.
     */
    private void deleteItem(final String id, final String url) {
        RequestQueue queue = Volley.newRequestQueue(this);
        // Read once here and captured as final, because getParams runs later when Volley builds
        // the request body.
        final String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONArray blood = jObj.getJSONArray("BloodBank");
                            // For a response of {"BloodBank":[{"success":true}]} this shows
                            // "Deleted" and sets popOnResume to true. An empty array makes
                            // getJSONObject(0) throw, which lands in the catch below.
                            if (blood.getJSONObject(0).getBoolean("success")) {
                                Toast.makeText(MainActivity.this, "Deleted", Toast.LENGTH_LONG).show();
                                AddDonorFragment.popOnResume = true;
                            } else {
                                AddDonorFragment.popOnResume = false;
                                Toast.makeText(MainActivity.this, "Operation Failed", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(VolleyLog.TAG, "onErrorResponse: error: " + error.toString());
            }

        }) {
            // Overriding getParams is how a Volley StringRequest sends form-encoded POST fields.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("devId", android_id);
                return params;

            }
        };
        queue.add(request);
    }

    /**
     * Posts to AppConfig.serverUrl + "/api.php" and copies each element of the "BloodBank" array
     * into AppConfig. If a key is missing, a value fails to parse or the request fails, the cached
     * about info is loaded from the database instead.
     */
    private void loadAppInfo() {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.serverUrl + "/api.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONArray blood = jObj.getJSONArray("BloodBank");
                            // Every element overwrites the same static fields and repeats the
                            // insert and ad refresh, so with several elements the last one wins.
                            // An empty array changes nothing and loads no cached copy either.
                            for (int i = 0; i < blood.length(); i++) {
                                JSONObject info = blood.getJSONObject(i);
                                String app_name = info.getString("app_name");
                                String app_logo = info.getString("app_logo");
                                String app_description = info.getString("app_description");
                                String app_version = info.getString("app_version");
                                String app_author = info.getString("app_author");
                                String app_contact = info.getString("app_contact");
                                String app_email = info.getString("app_email");
                                String app_website = info.getString("app_website");
                                String app_privacy_policy = info.getString("app_privacy_policy");
                                String app_developed_by = info.getString("app_developed_by");
                                // Ad fields are assigned one by one before AppConfig.aboutInfo, so
                                // an exception further down leaves these already overwritten while
                                // about info falls back to the cache.
                                AppConfig.bannerAdUnitId = info.getString("banner_ad_id");
                                AppConfig.interstitialAdUnitId = info.getString("interstital_ad_id");
                                // Boolean.parseBoolean returns true only for "true" in any letter
                                // case, so a value such as "1" turns the banner off.
                                AppConfig.bannerEnabled = Boolean.parseBoolean(info.getString("banner_ad"));
                                AppConfig.interstitialEnabled = Boolean.parseBoolean(info.getString("interstital_ad"));
                                AppConfig.adPublisherId = info.getString("publisher_id");
                                // A non-numeric value throws NumberFormatException. The generic
                                // catch below handles it, and the app falls back to the cached
                                // about info.
                                AppConfig.clickLimit = Integer.parseInt(info.getString("interstital_ad_click"));
                                AppConfig.aboutInfo = new AppInfo(app_name, app_logo, app_description, app_version, app_author, app_contact, app_email, app_website, app_privacy_policy, app_developed_by);
                                contentLoader.insertAboutInfo();
                                // The ads are refreshed here because the ad unit ids and enabled
                                // flags are known only now. The refresh from the first onResume
                                // ran with the earlier values.
                                refreshAds();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            contentLoader.loadAboutInfo();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                contentLoader.loadAboutInfo();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("", "");
                return params;

            }
        };
        queue.add(request);
    }


    /**
     * Public so other code can reach the toolbar. It is assigned in onCreate and also serves as
     * the support action bar.
     */
    public Toolbar toolbar;

    /**
     * The order of the steps matters. The layout must be set before findViewById. contentLoader
     * and adManager must exist before the network callbacks and before onResume calls refreshAds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        AppSettings appSettings = new AppSettings(this);
        appSettings.setFirstLaunch(false);

        auth = AppConfig.firebaseAuth;
        contentLoader = new BloodBankDatabaseHelper(MainActivity.this);
        // An IOException is only printed, and the activity carries on without a prepared database.
        try {
            contentLoader.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        adManager = new AdManager(true, MainActivity.this);
        adManager.makeStatusBarTransparent(getWindow());
        adManager.applyRtlLayout(getWindow());
        // Computed here so that refreshAds, first called from onResume right after onCreate,
        // already sees the setting.
        showAds = appSettings.getAdValue() != 10;
        AppConfig.adsEnabled = showAds;


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fragmentManager = getSupportFragmentManager();

        Advance3DDrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer. syncState draws the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        drawer.b(Gravity.START, 1.0f);

        drawer.d(Gravity.START, 30);
        drawer.c(Gravity.START, 10);
        drawer.a(Gravity.START, 13);

        // The first screen is added without a back-stack entry. A back press on it therefore goes
        // straight to handleBackPress.
        replaceFragment(new HomeMenuFragment(), getResources().getString(R.string.home), fragmentManager, false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.home));
        }

        // When offline the network round trip is skipped and the cached about info is read
        // directly.
        if (adManager.isNetworkAvailable()) {
            loadAppInfo();
        } else {
            contentLoader.loadAboutInfo();
        }
        // Runs on every launch and asks again while any of the three permissions is still missing.
        requestAppPermissions();
    }

    /**
     * Ads load only when they are enabled and the network is up. Otherwise the ll_ad container is
     * set to GONE, and nothing here makes it visible again.
     */
    private void refreshAds() {
        if (showAds) {
            if (adManager.isNetworkAvailable()) {
                adManager.loadBanner();
                adManager.initInterstitialAds(this);
            } else {
                findViewById(R.id.ll_ad).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.ll_ad).setVisibility(View.GONE);

        }
    }

    /**
     * -1 means no item is preselected. Tapping an item acts at once and dismisses the dialog, so
     * no confirm button is needed. The chosen label is compared with items[0] and items[1] to pick
     * the donor or request editor.
     */
    private void showEditChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String items[] = {"متبرع", "حوجة"};
        builder.setTitle("اختر");
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String itemSelected = items[which];
                if (itemSelected.equals(items[0])) {
                    openEditDonors();
                } else if (itemSelected.equals(items[1])) {
                    openEditRequests();
                }
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the donor list with isEdit set to true in its arguments. Unlike replaceFragment it
     * always adds a back-stack entry, and it uses the edit_donors string as both the entry name
     * and the tag.
     */
    private void openEditDonors() {
        BloodDonorsFragment bloodDonorsFragment = new BloodDonorsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEdit", true);
        bloodDonorsFragment.setArguments(bundle);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.addToBackStack(getResources().getString(R.string.edit_donors));
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.frame_layout, bloodDonorsFragment, getResources()
                .getString(R.string.edit_donors));
        ft.commit();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.edit_donors);
        }
    }

    /**
     * Works like openEditDonors but targets the request list under the edit_requests name.
     */
    private void openEditRequests() {
        BloodRequestsFragment bloodRequestsFragment = new BloodRequestsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEdit", true);
        bloodRequestsFragment.setArguments(bundle);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.addToBackStack(getResources().getString(R.string.edit_requests));
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.frame_layout, bloodRequestsFragment, getResources()
                .getString(R.string.edit_requests));
        ft.commit();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.edit_requests);
        }
    }

    /**
     * All three permissions are requested together if any one is missing. The SDK check guards the
     * Activity.requestPermissions call, which exists only from API 23 (M). Older versions get no
     * runtime request.
     */
    private void requestAppPermissions() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                        android.Manifest.permission.READ_CALENDAR,
                        android.Manifest.permission.WRITE_CALENDAR,
                        android.Manifest.permission.CALL_PHONE
                }, permissionRequestCode);
            }
        }
    }

    /**
     * The result is only logged. callPhone checks the call permission itself every time it runs,
     * so it does not depend on this answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            Log.d("asdfgh", "onRequestPermissionsResult: ");
        }
    }

    /**
     * The title is the tag, the back-stack name and the action bar title. The home title is
     * special: its entry is never stacked and the whole stack is cleared first. For example, after
     * Home, Donors and Settings, choosing Home empties the stack and leaves only home, so the next
     * back press reaches handleBackPress.
     */
    public void replaceFragment(Fragment fragment, String title,
                                FragmentManager fragmentManager, boolean backStack) {

        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (title.equals(getResources().getString(R.string.home))) {
            backStack = false;
            // Pending commits are executed first so that entries still queued are also removed by
            // the inclusive pop of the whole stack.
            fragmentManager.executePendingTransactions();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (backStack)
            ft.addToBackStack(title);

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.frame_layout, fragment, title);
        ft.commit();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The Donor is passed as a Serializable under "item" to the add-donor form. The entry is
     * stacked under edit_donors, so back returns to the list.
     */
    public void openDonorDetail(Donor item) {
        AddDonorFragment addDonorFragment = new AddDonorFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        addDonorFragment.setArguments(bundle);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.addToBackStack(getResources().getString(R.string.edit_donors));
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.frame_layout, addDonorFragment, getResources()
                .getString(R.string.edit_donors));
        ft.commit();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.edit_donors);
        }
    }

    /**
     * The request is passed under "item" to AddBloodRequestFragment and stacked under
     * edit_blood_request, so back returns to the list.
     */
    public void openBloodRequestDetail(BloodRequest item) {
        AddBloodRequestFragment addBloodRequestFragment = new AddBloodRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        addBloodRequestFragment.setArguments(bundle);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.addToBackStack(getResources().getString(R.string.edit_blood_request));
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.frame_layout, addBloodRequestFragment, getResources()
                .getString(R.string.edit_blood_request));
        ft.commit();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.edit_blood_request);
        }
    }

    /**
     * An interstitial is requested before the call intent starts. The number is appended to "tel:"
     * unchanged.
     */
    public void callPhone(String str) {
        adManager.showInterstitialAd(this);
        // Without the call permission (denied at startup) the dialer opens with the number instead.
        Intent intent = new Intent(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + str));
        startActivity(intent);
    }

    /**
     * The coordinates are inserted unencoded into a directions URL. For example, lat "15.5" and
     * lng "32.5" give destination=15.5,32.5 with driving mode.
     */
    public void openMap(String lat, String lng) {
        String geoUri = "https://www.google.com/maps/dir/?api=1&destination=" + lat + "," + lng + "&travelmode=driving";
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
        startActivity(in);
    }

    /**
     * The endpoint differs only in its query suffix, chosen by isDonor. Nothing is sent unless the
     * positive button is pressed, and cancel only closes the dialog.
     */
    public void confirmDelete(final String id, boolean isDonor) {
        final String url;
        if (isDonor) {
            url = AppConfig.serverUrl + "/api.php?delete_donor";
        } else {
            url = AppConfig.serverUrl + "/api.php?delete_blood_request";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Delete")
                .setMessage("Do you want to Delete")
                .setIcon(R.drawable.ic_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItem(id, url);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * The drawer is closed before navigating. Returning true marks the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        navigateTo(menuItem.getItemId());
        return true;
    }

    /**
     * The base context is wrapped so that Calligraphy can apply its fonts to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The interstitial is requested on every call, including the dialog, share, rate and sign-out
     * items. An id that matches no case only triggers the ad.
     */
    public void navigateTo(int id) {
        Fragment fragment;
        adManager.showInterstitialAd(this);
        switch (id) {
            // backStack is passed as true, but replaceFragment forces it to false for the home
            // title and clears the stack.
            case R.id.nav_home:
                fragment = new HomeMenuFragment();
                replaceFragment(fragment, getResources().getString(R.string.home), fragmentManager, true);
                break;
            case R.id.nav_add_donor:
                fragment = new AddDonorFragment();
                replaceFragment(fragment, getResources().getString(R.string.add_donor), fragmentManager, true);
                break;
            case R.id.nav_add_blood_request:
                fragment = new AddBloodRequestFragment();

                replaceFragment(fragment, getResources().getString(R.string.add_blood_request), fragmentManager, true);
                break;
            case R.id.nav_blood_banks:
                fragment = new BloodBanksFragment();
                replaceFragment(fragment, getResources().getString(R.string.blood_banks), fragmentManager, true);
                break;
            case R.id.nav_blood_donors:
                fragment = new BloodDonorsFragment();
                replaceFragment(fragment, getResources().getString(R.string.blood_donors), fragmentManager, true);
                break;
            case R.id.nav_blood_requests:
                fragment = new BloodRequestsFragment();
                replaceFragment(fragment, getResources().getString(R.string.blood_requests), fragmentManager, true);
                break;
            case R.id.nav_changeEdit:
                showEditChoiceDialog();
                break;

            case R.id.nav_priacy:
                showPrivacyPolicy();
                break;

            case R.id.nav_about:
                replaceFragment(new AboutFragment(), getResources().getString(R.string.menu_about), fragmentManager, true);
                break;

            case R.id.nav_setting:
                replaceFragment(new SettingsFragment(), getResources().getString(R.string.action_settings), fragmentManager, true);
                break;

            case R.id.nav_shareapp:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String ShareSub = "Hi there...! Check this new Awesome Application of " + getString(R.string.app_name);
                // The link is built from the running package name, so it always points at this
                // app's store page.
                String ShareBody = "http://play.google.com/store/apps/details?id=" + getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, ShareSub + " - " + ShareBody);
                startActivity(sharingIntent);
                break;

            case R.id.nav_rate:
                String packageName = getPackageName();
                Log.e("package:", packageName);
                try {
                    // The market: scheme opens an installed store app and throws
                    // ActivityNotFoundException when no app handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    // no store app installed, open the store page in a browser instead
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
                break;

            case R.id.nav_reminder:
                replaceFragment(new ReminderFragment(), getResources().getString(R.string.reminder), fragmentManager, true);
                break;

            case R.id.nav_signout:
                signOut();
                break;
        }
    }

    /**
     * Clears the saved phone number, finishes this activity and starts SplashActivity as a new
     * screen.
     */
    public void signOut() {
        AppSettings appSettings = new AppSettings(this);
        appSettings.setPhoneNumber(null);
        appSettings.setFirstLaunch(false);
        auth.d();
        finish();
        startActivity(new Intent(this, SplashActivity.class));
    }


    /**
     * Shows the policy text from AppConfig.aboutInfo inside a WebView wrapped in HTML that forces
     * black, left-aligned text. If aboutInfo is still null, the dialog opens with an empty
     * WebView.
     */
    public void showPrivacyPolicy() {
        Dialog dialogDisclaimer;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The Material alert theme exists only from Lollipop (API 21), so older versions use
            // the default dialog theme.
            dialogDisclaimer = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogDisclaimer = new Dialog(this);
        }
        dialogDisclaimer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDisclaimer.setContentView(R.layout.layout_privacy);
        WebView webView = dialogDisclaimer.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        if (AppConfig.aboutInfo != null) {
            String data = "<html><head><style> body{color: #000 !important;text-align:left}</style></head><body>" + AppConfig.aboutInfo.getAppPrivacyPolicy() + "</body></html>";
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }

        dialogDisclaimer.show();

        Window window = dialogDisclaimer.getWindow();
        if (window != null) {
            // The window is resized after show(), when it exists, so the dialog spans the full
            // width and fits its content in height.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Set by the first back press at the root and cleared by a posted Runnable 2000 ms later.
     */
    boolean backPressedOnce = false;

    /**
     * An open drawer takes the first press. Otherwise a stacked screen is popped, and only at the
     * root does the exit check run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            handleBackPress();
        } else {
            // Only the fragment is popped here. The action bar title is not changed.
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * A first press shows a toast and arms the flag. A second press within 2000 ms calls the
     * default back handling. For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms
     * and 2500 ms only show the toast again.
     */
    private void handleBackPress() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        backPressedOnce = true;
        Toast.makeText(this, "Press BACK again to exit", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Runs on every return to the screen and right after onCreate. The first time it uses whatever
     * AppConfig held before the server info arrived.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshAds();
    }
}
