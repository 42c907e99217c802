// Stand-in for a Fresco internal (not served here): the registry of disk trimmables that keeps none.
package com.facebook.c.a;

public class c_2 implements b_2 {
    private static final c_2 INSTANCE = new c_2();

    public static c_2 a() {
        return INSTANCE;
    }
}
