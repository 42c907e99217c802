// Stand-in for the ad SDK's entry point (an ad service, not served here): nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    /** Initializes the SDK with the app id. */
    public static void a(Context context, String appId) {
    }
}
