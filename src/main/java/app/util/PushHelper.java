// Stands in for the push service SDK (not in this project): initialising it only writes a log line.
package app.util;

import android.content.Context;
import android.util.Log;

public class PushHelper {

    public static void initPush(Context context) {
        Log.i("PushHelper", "push init " + context.getPackageName());
    }
}
