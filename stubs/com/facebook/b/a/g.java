// Stand-in for a Fresco internal (not served here): the cache error logger that logs nothing.
package com.facebook.b.a;

public class g implements a_2 {
    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }
}
