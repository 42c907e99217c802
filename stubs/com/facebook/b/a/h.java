// Stand-in for a Fresco internal (not served here): the cache event listener that does nothing.
package com.facebook.b.a;

public class h implements c_2 {
    private static final h INSTANCE = new h();

    public static h a() {
        return INSTANCE;
    }
}
