/*
 * Loads a platform ID provider class by reflection when this class loads, makes one instance of
 * it, and caches that instance and three of its getter methods, each taking a Context, in static
 * fields. Each step has its own try, so one failure does not stop the later lookups, and a field
 * whose lookup fails stays null.
 */
package com.bun.miitmdid.c.k;

import android.content.Context;
import android.support.annotation.Keep;

import java.lang.reflect.Method;

@Keep
public class a_2 {
    @Keep
    public static Method e = null;
    @Keep
    public static Class<?> b = null;
    @Keep
    public static Object a = null;
    @Keep
    public static Method d = null;
    @Keep
    public static Method c = null;

    // Looks up the system ID provider and its getters by reflection
    static {
        // If forName succeeds but newInstance throws, b is set while a stays null.
        try {
            b = Class.forName("com.android.id.impl.IdProviderImpl");
            a = b.newInstance();
        } catch (Exception ex) {
            com.bun.lib.a_2.a("IdentifierManager", "reflect exception!", ex);
        }
        try {
            // When the class was not found, b is null and the lookup is skipped, so c stays null.
            if (b != null) {
                c = b.getMethod("getOAID", new Class[]{Context.class});
            }
        } catch (Exception ex) {
            com.bun.lib.a_2.a("IdentifierManager", "reflect exception!", ex);
        }
        try {
            if (b != null) {
                d = b.getMethod("getVAID", new Class[]{Context.class});
            }
        } catch (Exception ex) {
            com.bun.lib.a_2.a("IdentifierManager", "reflect exception!", ex);
        }
        try {
            if (b != null) {
                e = b.getMethod("getAAID", new Class[]{Context.class});
            }
        } catch (Exception ex) {
            com.bun.lib.a_2.a("IdentifierManager", "reflect exception!", ex);
        }
    }

    /**
     * Native methods have no Java body; their code comes from a loaded native library.
     */
    @Keep
    public static native String a(Context context, Method method);

    @Keep
    public static native String a(Context context);

    @Keep
    public static native String b(Context context);

    @Keep
    public static native String c(Context context);

    @Keep
    public static native boolean a();
}
