// Stand-in for the ad SDK's banner sizes (an ad service, not served here).
package com.google.android.gms.ads;

public class d_2 {
    /** The banner size that fits the screen width. */
    public static final d_2 g = new d_2();
}
