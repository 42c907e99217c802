// Stand-in for a Fresco internal (not served here): supplies the order in which cache entries go.
package com.facebook.b.b;

public interface h {
}
