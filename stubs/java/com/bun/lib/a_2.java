// Stands in for com.bun.lib.a_2, the MSA OAID SDK's logger: writes the message and exception to the Android log.
package com.bun.lib;

import android.util.Log;

public class a_2 {
    public static void a(String tag, String message, Exception e) {
        Log.w(tag, message, e);
    }
}
