/*
 * Drives banner and interstitial ads for one context and adds a few window, display and network
 * helpers. loadBanner puts a loaded banner into the ll_ad layout of a MainActivity, and when
 * loading fails it hides that layout and tries again. initInterstitialAds prepares a preferences
 * editor, creates and loads the interstitial, and registers a listener that counts events in the
 * "number" preference, may reset that count through resetAdCounter, and requests the next ad.
 * showInterstitialAd waits 2500 ms, advances the static AppConfig.lastAdIndex and acts on every
 * adInterval-th call.
 */
package com.melvoro.apps.sedsed.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.melvoro.apps.sedsed.R;
import com.melvoro.apps.sedsed.activities.MainActivity;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.i;

import java.util.Random;

/**
 * Holds ad state for one context. interstitialAd, editor and adCount stay null or zero until
 * initInterstitialAds runs with interstitials enabled; until then showInterstitialAd only counts.
 */
public class AdManager {
    private final Context context;
    private SharedPreferences.Editor editor;
    private com.google.android.gms.ads.h interstitialAd;
    private int adCount;

    public AdManager(Context context) {
        this.context = context;
    }

    public AdManager(boolean isAdMobAppId, Context context) {
        this.context = context;
        // Initialize the ads SDK with the app id.
        if (isAdMobAppId) {
            i.a(context, AppConfig.adAppId);
        }

    }

    /**
     * Draws a threshold uniformly from min to max inclusive, both parsed from string resources:
     * with min 2 and max 4, nextInt(3) gives 0 to 2, so the threshold is 2, 3 or 4, drawn again on
     * each call. Non-numeric resources throw NumberFormatException, and max below min makes
     * nextInt throw IllegalArgumentException. It writes through editor, so it only works after
     * initInterstitialAds has set it.
     */
    private void resetAdCounter(Context context) {
        Log.d("BloodBank", "countAdsMethod:");
        Random rand = new Random();
        int minimum = Integer.parseInt(context.getString(R.string.ad_closemin_count));
        int maximum = Integer.parseInt(context.getString(R.string.ad_closemax_count));
        int closeCount = rand.nextInt((maximum - minimum) + 1) + minimum;
        if (adCount >= closeCount) {
            adCount = 0;
            editor.putInt("number", 0);
            editor.commit();
        }

    }

    private void requestNewInterstitial(Context context) {
        Log.d("BloodBank", "requestNewInterstitial: ");
        com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2()
                .b("B3EEABB8EE11C2BE770B684D95219ECB")
                .a();

        // Uses interstitialAd, so calling this before initInterstitialAds has set it throws
        // NullPointerException.
        interstitialAd.a(adRequest);
    }

    /**
     * The context must be an AppCompatActivity or the cast throws ClassCastException; the result
     * is the default display's width in pixels from its DisplayMetrics.
     */
    public int getScreenWidth(Context context) {
        Point outSize = new Point();
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        outSize.x = outMetrics.widthPixels;
        outSize.y = outMetrics.heightPixels;
        return outSize.x;
    }

    /**
     * Only the exact, case-sensitive resource value "true" turns this on, and only on API 17 and
     * later, where setLayoutDirection exists.
     */
    public void applyRtlLayout(Window window) {
        //Support to right to left layout
        if (context.getResources().getString(R.string.isRTL).equals("true")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which yields false rather
        // than a NullPointerException.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public void loadBanner() {
        // The try covers only the synchronous part; the listener callbacks run later, outside it,
        // so they rely on context being a MainActivity whose ll_ad view is a LinearLayout.
        try {
            if (AppConfig.bannerEnabled) {
                final e_2 adView = new e_2(context);
                // Set the adView attributes
                adView.setAdSize(com.google.android.gms.ads.d_2.g);
                adView.setAdUnitId(AppConfig.bannerAdUnitId);
                Log.d("BloodBank", "loadBanners: ");
                com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2()
                        .b("B3EEABB8EE11C2BE770B684D95219ECB")
                        .a();
                //Set ad request
                adView.a(adRequest);
                adView.setAdListener(new com.google.android.gms.ads.a_2() {
                    // Hides the container and calls loadBanner again at once, so each failure
                    // builds a new view and sends a fresh request.
                    @Override
                    public void a(int error) {
                        super.a(error);
                        Log.d("BloodBank", "onAdFailedToLoad: ");
                        ((MainActivity) context).findViewById(R.id.ll_ad).setVisibility(View.GONE);
                        loadBanner();
                    }

                    @Override
                    public void b() {
                        super.b();
                        Log.d("BloodBank", "onAdLoaded: ");
                        ((LinearLayout) ((MainActivity) context).findViewById(R.id.ll_ad))
                                .removeAllViews();
                        ((LinearLayout) ((MainActivity) context).findViewById(R.id.ll_ad)).addView(adView);
                        ((MainActivity) context).findViewById(R.id.ll_ad).setVisibility(View.VISIBLE);
                    }
                });
            } else {
                ((LinearLayout) ((MainActivity) context).findViewById(R.id.ll_ad)).removeAllViews();
                ((MainActivity) context).findViewById(R.id.ll_ad).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    public void initInterstitialAds(final Context context) {
        if (AppConfig.interstitialEnabled) {
            Log.d("BloodBank", "loadInterAds: ");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The editor is created first because both the listener and resetAdCounter write
            // through it.
            editor = prefs.edit();

            prefs.getInt("counter", 0);
            // Restores the count saved in earlier sessions, so the reset threshold applies across
            // app restarts.
            adCount = prefs.getInt("number", 0);
            interstitialAd = new h(context);
            interstitialAd.a(AppConfig.interstitialAdUnitId);
            interstitialAd.a(new com.google.android.gms.ads.c_2.a_2().a());
            interstitialAd.a(new com.google.android.gms.ads.a_2() {
                @Override
                public void a() {
                    // Order matters: the incremented count is saved, then resetAdCounter may set
                    // it back to zero, then a new request is made for a later showInterstitialAd.
                    ++adCount;
                    editor.putInt("number", adCount);
                    editor.apply();
                    resetAdCounter(context);
                    requestNewInterstitial(context);
                }
            });

        }

    }

    public void makeStatusBarTransparent(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the status bar, which
            // the transparent color then shows through; below API 21 nothing changes.
            window.getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void showInterstitialAd(final Context context) {
        if (AppConfig.interstitialEnabled) {
            Log.d("BloodBank", "showInterAd: ");
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread; each call queues its own runnable, and the
            // index moves only when that runnable runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppConfig.lastAdIndex++;
                    // Shows only on every adInterval-th call. For example, with adInterval 3,
                    // calls 3, 6 and 9 reach this block. adInterval must be at least 1 or equality
                    // is never reached. Offline, refreshAds made no interstitial: nothing to show.
                    if (AppConfig.lastAdIndex == AppConfig.adInterval) {
                        AppConfig.lastAdIndex = 0;
                        if (interstitialAd == null) {
                            Log.d("TAG", "No interstitial was made.");
                        } else if (interstitialAd.a()) {
                            interstitialAd.b();
                        } else {
                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                            //Reload interstitial ads
                            requestNewInterstitial(context);
                        }
                    }
                }
            }, 2500);
        }
    }
}
