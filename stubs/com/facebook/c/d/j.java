// Stand-in for a Fresco internal (not served here): a supplier of values.
package com.facebook.c.d;

public interface j<T> {
    T b();
}
