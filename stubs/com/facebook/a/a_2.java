// Stand-in for a Fresco internal (not served here): a cached resource.
package com.facebook.a;

public interface a_2 {
}
