// Stand-in for a Fresco internal (not served here): the disk cache's file errors.
package com.facebook.c.c;

import java.io.IOException;

public class c_2 {
    public static class a_2 extends IOException {
    }

    public static class d_2 extends IOException {
    }
}
