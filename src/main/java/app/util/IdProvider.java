// Stands in for the OAID provider (MSA SDK): hands back Settings.Secure.ANDROID_ID as the device id.
package app.util;

import android.content.Context;
import android.provider.Settings;

public class IdProvider {

    public interface IdCallback {
        void onIdsAvailable(boolean supported, String id);
    }

    public void requestIds(Context context, IdCallback callback) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = "";
        }
        callback.onIdsAvailable(id.length() > 0, id);
    }
}
