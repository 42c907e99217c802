// Stand-in for the ad SDK's ad listener (an ad service, not served here).
package com.google.android.gms.ads;

public abstract class a_2 {
    /** The ad was closed. */
    public void a() {
    }

    /** The ad failed to load. */
    public void a(int errorCode) {
    }

    /** The ad has loaded. */
    public void b() {
    }
}
