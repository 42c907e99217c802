// Stand-in for a Fresco internal (not served here): a cache error logger.
package com.facebook.b.a;

public interface a_2 {
}
