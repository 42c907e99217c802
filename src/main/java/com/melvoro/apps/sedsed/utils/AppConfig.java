/*
 * Holds app-wide settings as static fields that any class reads and writes directly, with no
 * instance needed, plus a helper that shows a blocking no-internet alert. The ad and click fields
 * start with defaults. BloodBankDatabaseHelper.loadAboutInfo replaces them with the values in the
 * stored about row, and insertAboutInfo writes the current values back out.
 */
package com.melvoro.apps.sedsed.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;

import java.io.Serializable;

public class AppConfig implements Serializable {

    /**
     * The api.php server's base URL; every request and image URL is built from it.
     */
    public static String serverUrl = "https://donation-server.example/";
    public static FirebaseAuth firebaseAuth;
    public static int clickCount = 0;
    public static int interstitialCount = 0;

    /**
     * Set by loadAboutInfo and read by insertAboutInfo. It stays null until one of them, or some
     * other code, assigns it, and insertAboutInfo dereferences it.
     */
    public static com.melvoro.apps.sedsed.models.AppInfo aboutInfo;
    public static Boolean bannerEnabled = true;
    public static Boolean interstitialEnabled = true;
    public static String adPublisherId = "YOUR_AD_PUBLISHER_ID";
    public static String adAppId = "YOUR_ADMOB_APP_ID";
    public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static int clickLimit = 5;
    public static int adCounter = 0;
    public static int adInterval = 4;
    public static int lastAdIndex = 0;
    public static boolean adsEnabled = true;

    public static void showNoInternetDialog(final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.create();
            builder.setTitle("Info");
            builder.setMessage("Internet not available, Cross check your internet connectivity and try again");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            // With cancel turned off, back presses and outside taps don't close the alert. The
            // only way out is the OK button, which leaves through the activity's onBackPressed.
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // the dialog is only shown from an activity context
                    ((AppCompatActivity)context).onBackPressed();
                }
            });
            builder.show();
        } catch (Exception e) {
            Log.d("BloodBank", "Show Dialog: " + e.getMessage());
        }
    }
}
