package com.melvoro.apps.sedsed.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;

import com.melvoro.apps.sedsed.R;
import com.melvoro.apps.sedsed.utils.AdManager;
import com.melvoro.apps.sedsed.utils.AppConfig;

/**
 * Shows the splash for one second, then hands over to PhoneAuth.
 */
public class SplashActivity extends AppCompatActivity {

    private Boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View
                    .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        AdManager adManager = new AdManager(this);

        if (getIntent().hasExtra("cid")) {
            String categoryId = getIntent().getStringExtra("cid");
            String categoryName = getIntent().getStringExtra("cname");
        }

        // Example: 1080 px wide at density 3.0 gives px = 9, clickCount = (1080 - 27) / 2 = 526
        // after truncation, interstitialCount = (int) (526 * 1.44) = 757.
        float dp = 3f;
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        AppConfig.clickCount = (int) ((adManager.getScreenWidth(this) - (3 * px)) / 2);
        AppConfig.interstitialCount = (int)(AppConfig.clickCount * 1.44);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops PhoneAuth from starting if the splash was closed within the delay.
                if(!destroyed) {
                    Intent intent = new Intent(SplashActivity.this, PhoneAuth.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
