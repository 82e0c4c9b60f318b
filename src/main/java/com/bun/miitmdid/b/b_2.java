/*
 * Keeps the state of an HTTP exchange in public fields: a string a, a b_3 callback b, an untyped
 * object c, three string-to-string maps d, e and f, and a method string g that starts as GET. All
 * behaviour sits in native methods. Several instance overloads of a return b_2, so calls can be
 * chained on one object, and the static overloads take a b_2 as their argument. Outcomes come back
 * either as a c_2 value or through the three-argument b_3 callback.
 */
package com.bun.miitmdid.b;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

@Keep
public class b_2 {
    @Keep
    public String a = null;
    @Keep
    public b_3 b = null;
    @Keep
    public Object c = null;
    @Keep
    public Map<String, String> d = new HashMap();
    @Keep
    public Map<String, String> e = new HashMap();
    @Keep
    public Map<String, String> f = new HashMap();
    @Keep
    public String g = "GET";
    @Keep
    public static boolean h = false;

    /**
     * The Context argument is not stored, so every field keeps its declared initial value.
     */
    @Keep
    public b_2(Context context) {
    }

    @Keep
    public native b_2 a(@NonNull String name, @NonNull String value);

    @Keep
    public native b_2 a();

    @Keep
    private native String d();

    @Keep
    private native void a(HttpURLConnection connection);

    @Keep
    public static native b_2 a(@NonNull Context context);

    @Keep
    private native c_2 b();

    @Keep
    public static native c_2 b(b_2 request);

    @Keep
    public static native b_3 d(b_2 request);

    @Keep
    public static native String a(b_2 request);

    @Keep
    private native c_2 c();

    @Keep
    public static native c_2 c(b_2 request);

    @Keep
    public native b_2 a(b_3 callback);

    @Keep
    public native b_2 a(Map<String, String> map);

    @Keep
    public native b_2 a(Object tag);

    @Keep
    public native b_2 a(@NonNull String url);

    @Keep
    public static native void b(@NonNull String url);

    @Keep
    public interface b_3 {
        @Keep
        void a(Exception error, int code, String body);
    }

    @Keep
    public static class c_2 {
        @Keep
        public String a;
        @Keep
        public Exception c;
        @Keep
        public int b;

        /**
         * Parameters arrive as body, error, code but land in fields a, c and b, so the field
         * letters do not follow the parameter order.
         */
        @Keep
        public c_2(String body, Exception error, int code) {
            this.a = body;
            this.c = error;
            this.b = code;
        }

        @Keep
        public static native Exception a(c_2 result);

        @Keep
        public static native int b(c_2 result);

        @Keep
        public static native String c(c_2 result);
    }
}
