package com.facebook.b.b;

import java.io.IOException;
import java.util.Collection;

public interface d_2 {
    boolean a();

    com.facebook.a.a_2 b(String resourceId, Object debugInfo) throws com.facebook.c.c.c_2.a_2;

    void b();

    long a(a_2 entry) throws com.facebook.c.c.c_2.a_2;

    /**
     * Entries come from d() and are passed back to a(a_2), which returns a long.
     */
    public interface a_2 {
        long d();

        long b();

        String a();
    }

    Collection<a_2> d() throws com.facebook.c.c.c_2.a_2;

    b_2 a(String resourceId, Object debugInfo) throws IOException;


    /**
     * Returned by a(String, Object).
     */
    public interface b_2 {
        void a(com.facebook.b.a.j contentWriter, Object debugInfo) throws IOException;

        boolean a();

        com.facebook.a.a_2 a(Object debugInfo) throws com.facebook.c.c.c_2.d_2;
    }
}
