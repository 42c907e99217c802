// Stand-in for a Fresco internal (not served here): argument checks.
package com.facebook.c.d;

public class h {
    /** Returns the reference, which must not be null. */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /** Fails with the message unless the expression holds. */
    public static void b(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
