// Stands in for the emulator-check SDK: tells from Build whether the app runs on an emulator (ApiClient sends it as isSimulator).
package app.util;

import android.content.Context;
import android.os.Build;

public class EmulatorChecker {

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu");
    }
}
