/*
 * Holds an immutable disk cache configuration that only the nested builder a_2 can create.
 * a(Context) starts a builder with preset values, and the builder's a() checks that a base
 * directory can be found, falls back to the application's cache directory when only a context was
 * given, and passes itself to the private constructor. The constructor copies each value once,
 * rejects a null name, directory supplier or comparator supplier, and swaps a null logger,
 * listener or trim registry for a shared no-op instance, so those six getters never return null.
 */
package com.facebook.b.b;

import android.content.Context;

import com.facebook.cache.common.CacheErrorLogger;
import com.facebook.cache.common.CacheEventListener;
import com.facebook.cache.common.NoOpCacheErrorLogger;
import com.facebook.cache.common.NoOpCacheEventListener;
import com.facebook.cache.disk.DefaultEntryEvictionComparatorSupplier;
import com.facebook.cache.disk.EntryEvictionComparatorSupplier;
import com.facebook.common.disk.DiskTrimmableRegistry;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.Supplier;

import java.io.File;

import javax.annotation.Nullable;

public class c_2 {
    // Cache size limits
    private final long d;
    private final long e;
    private final long f;
    private final EntryEvictionComparatorSupplier g_2;
    private final int a;
    // Cache directory name and base directory supplier
    private final String b;
    private final Supplier<File> c;
    private final Context k;
    private final CacheErrorLogger h_3;
    private final CacheEventListener i;
    private final DiskTrimmableRegistry j;
    private final boolean l;

    /**
     * Private, so instances come only from a_2.a(); a null name, supplier or comparator throws
     * NullPointerException here, after the builder's directory check has passed.
     */
    private c_2(a_2 builder) {
        this.a = builder.a;
        this.b = Preconditions.checkNotNull(builder.b);
        this.c = Preconditions.checkNotNull(builder.c);
        this.d = builder.d;
        this.e = builder.e;
        this.f = builder.f;
        this.g_2 = Preconditions.checkNotNull(builder.g);
        // Each missing logger, listener or registry becomes the matching no-op singleton, so code
        // calling h(), i() or j() needs no null checks.
        this.h_3 = (builder.h_3 == null) ? NoOpCacheErrorLogger.getInstance() : builder.h_3;
        this.i = (builder.i == null) ? NoOpCacheEventListener.getInstance() : builder.i;
        this.j = (builder.j == null) ? NoOpDiskTrimmableRegistry.getInstance() : builder.j;
        // The builder keeps the Context in l and the boolean in k, so the letters cross over here;
        // the field types keep the two apart.
        this.k = builder.l;
        this.l = builder.k;
    }

    public static a_2 a(@Nullable Context context) {
        return new a_2(context);
    }

    public int a() {
        return this.a;
    }

    public String b() {
        return this.b;
    }

    public Supplier<File> c() {
        return this.c;
    }

    public long d() {
        return this.d;
    }

    public long e() {
        return this.e;
    }

    public long f() {
        return this.f;
    }

    public EntryEvictionComparatorSupplier g() {
        return this.g_2;
    }

    public CacheErrorLogger h() {
        return this.h_3;
    }

    public CacheEventListener i() {
        return this.i;
    }

    public DiskTrimmableRegistry j() {
        return this.j;
    }

    public Context k() {
        return this.k;
    }

    public boolean l() {
        return this.l;
    }

    public static class a_2 {
        private Supplier<File> c;
        private int a = 1;
        private String b = "image_cache";
        private long d = 41943040L;
        private long e = 10485760L;
        private long f = 2097152L;
        private EntryEvictionComparatorSupplier g = new DefaultEntryEvictionComparatorSupplier();
        private CacheErrorLogger h_3;
        private CacheEventListener i;
        private DiskTrimmableRegistry j;
        private boolean k;
        @Nullable
        private final Context l;

        private a_2(@Nullable Context context) {
            this.l = context;
        }

        public c_2 a() {
            // Either source is enough; a supplier that was set is used as is even when a context
            // is also present, and with neither this throws IllegalStateException. The fallback
            // supplier is stored on the builder itself, so a second call to a() reuses it.
            Preconditions.checkState((this.c != null) || (this.l != null),
                    "Either a non-null context or a base directory path or supplier must be provided.");
            if ((this.c == null) && (this.l != null)) {
                // Default to the application's cache directory
                this.c = new Supplier<File>() {

                    @Override
                    public File get() {
                        // The directory is looked up on each get() call rather than at build time,
                        // always through the application context derived from the stored one.
                        return a_2.this.l.getApplicationContext().getCacheDir();
                    }
                };
            }
            return new c_2(this);
        }
    }
}
