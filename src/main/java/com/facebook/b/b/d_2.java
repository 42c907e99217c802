/*
 * Declares a cache storage contract keyed by resource id: b(String, Object) reads a
 * BinaryResource, a(String, Object) opens a b_2 writer that takes content from a WriterCallback
 * and yields a BinaryResource, and d() lists a_2 entries exposing two longs and a string.
 */
package com.facebook.b.b;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.WriterCallback;

import java.io.IOException;
import java.util.Collection;

public interface d_2 {
    boolean a();

    BinaryResource b(String resourceId, Object debugInfo) throws IOException;

    void b();

    long a(a_2 entry) throws IOException;

    public interface a_2 {
        long d();

        long b();

        String a();
    }

    Collection<a_2> d() throws IOException;

    b_2 a(String resourceId, Object debugInfo) throws IOException;


    public interface b_2 {
        void a(WriterCallback contentWriter, Object debugInfo) throws IOException;

        boolean a();

        BinaryResource a(Object debugInfo) throws IOException;
    }
}
