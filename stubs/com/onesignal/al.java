// Stand-in for the push service's entry point (OneSignal, not served here): it keeps the
// subscription it was given.
package com.onesignal;

public class al {
    /** The push subscription last set, null before any. */
    public static Boolean subscribed;

    /** Sets the push subscription. */
    public static void c(boolean enable) {
        // The value is only stored here; the push service's call also updates the device's
        // subscription on its server.
        subscribed = enable;
    }
}
