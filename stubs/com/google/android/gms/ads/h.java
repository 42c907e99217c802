// Stand-in for the ad SDK's interstitial ad (an ad service, not served here). A load reports
// loaded on a later turn of the main looper; showing reports closed at once; nothing is drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    private a_2 listener;
    private boolean loaded;

    public h(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Loads an ad. */
    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.b();
                }
            }
        });
    }

    /** Sets the listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Whether an ad has loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the ad, which is closed at once. */
    public void b() {
        // The ad closes at once here; the SDK's interstitial shows full screen and reports closed
        // only when it is dismissed.
        loaded = false;
        if (listener != null) {
            listener.a();
        }
    }
}
