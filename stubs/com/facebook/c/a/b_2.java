// Stand-in for a Fresco internal (not served here): a registry of disk trimmables.
package com.facebook.c.a;

public interface b_2 {
}
