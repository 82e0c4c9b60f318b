/*
 * Thin wrappers over the system clipboard: get the ClipboardManager, then set plain text as the
 * primary clip under the fixed label "text". This replaces any earlier clip.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板
 */
public class ClipboardUtils {

    public static ClipboardManager getClipboardManager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copyText(ClipboardManager manager, String text) {
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
