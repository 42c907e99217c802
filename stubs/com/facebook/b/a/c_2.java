// Stand-in for a Fresco internal (not served here): a cache event listener.
package com.facebook.b.a;

public interface c_2 {
}
