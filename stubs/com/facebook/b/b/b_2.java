// Stand-in for a Fresco internal (not served here): the default order of cache entries.
package com.facebook.b.b;

public class b_2 implements h {
}
