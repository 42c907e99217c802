// Stand-in for the ad SDK's ad request and its builder (an ad service, not served here).
package com.google.android.gms.ads;

public class c_2 {
    public static class a_2 {
        /** Adds a test device. */
        public a_2 b(String deviceId) {
            // The device id is ignored here, unlike in the SDK's builder, which records it as a
            // test device.
            return this;
        }

        /** Builds the request. */
        public c_2 a() {
            return new c_2();
        }
    }
}
