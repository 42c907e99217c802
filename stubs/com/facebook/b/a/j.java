// Stand-in for a Fresco internal (not served here): writes a cache entry's content.
package com.facebook.b.a;

public interface j {
}
