package com.facebook.b.b;

import android.content.Context;

import java.io.File;

import javax.annotation.Nullable;

public class c_2 {
    // Cache size limits
    private final long d;
    private final long e;
    private final long f;
    private final h g_2;
    private final int a;
    // Cache directory name and base directory supplier
    private final String b;
    private final com.facebook.c.d.j<File> c;
    private final Context k;
    private final com.facebook.b.a.a_2 h_3;
    private final com.facebook.b.a.c_2 i;
    private final com.facebook.c.a.b_2 j;
    private final boolean l;

    /**
     * Null h_3, i and j fall back to factory defaults. The letters cross over: builder.l is the
     * context and builder.k is the flag.
     */
    private c_2(a_2 builder) {
        this.a = builder.a;
        this.b = com.facebook.c.d.h.a(builder.b);
        this.c = com.facebook.c.d.h.a(builder.c);
        this.d = builder.d;
        this.e = builder.e;
        this.f = builder.f;
        this.g_2 = com.facebook.c.d.h.a(builder.g);
        this.h_3 = (builder.h_3 == null) ? com.facebook.b.a.g.a() : builder.h_3;
        this.i = (builder.i == null) ? com.facebook.b.a.h.a() : builder.i;
        this.j = (builder.j == null) ? com.facebook.c.a.c_2.a() : builder.j;
        this.k = builder.l;
        this.l = builder.k;
    }

    /**
     * The context may be null only if a directory supplier c is set before a().
     */
    public static a_2 a(@Nullable Context context) {
        return new a_2(context);
    }

    public int a() {
        return this.a;
    }

    public String b() {
        return this.b;
    }

    public com.facebook.c.d.j<File> c() {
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

    public h g() {
        return this.g_2;
    }

    public com.facebook.b.a.a_2 h() {
        return this.h_3;
    }

    public com.facebook.b.a.c_2 i() {
        return this.i;
    }

    public com.facebook.c.a.b_2 j() {
        return this.j;
    }

    public Context k() {
        return this.k;
    }

    public boolean l() {
        return this.l;
    }

    public static class a_2 {
        private com.facebook.c.d.j<File> c;
        /**
         * Defaults: a is 1 and the directory name is "image_cache".
         */
        private int a = 1;
        private String b = "image_cache";
        /**
         * Sizes are in bytes: 41943040 = 40 × 1024 × 1024 (40 MiB), 10485760 = 10 MiB, 2097152 = 2
         * MiB.
         */
        private long d = 41943040L;
        private long e = 10485760L;
        private long f = 2097152L;
        private h g = new b_2();
        private com.facebook.b.a.a_2 h_3;
        private com.facebook.b.a.c_2 i;
        private com.facebook.c.a.b_2 j;
        private boolean k;
        @Nullable
        private final Context l;

        private a_2(@Nullable Context context) {
            this.l = context;
        }

        /**
         * Fails unless c or the context is set. A supplied c always wins, and the context only
         * provides the fallback directory.
         */
        public c_2 a() {
            com.facebook.c.d.h.b((this.c != null) || (this.l != null),
                    "Either a non-null context or a base directory path or supplier must be provided.");
            if ((this.c == null) && (this.l != null)) {
                // Default to the application's cache directory
                this.c = new com.facebook.c.d.j() {

                    public File a() {
                        // Resolved on every call, from the application context rather than the
                        // given one.
                        return a_2.this.l.getApplicationContext().getCacheDir();
                    }

                    @Override
                    public Object b() {
                        return a();
                    }
                };
            }
            return new c_2(this);
        }
    }
}
