/*
 * Checks the server's version endpoint and compares its version_code with the installed
 * versionCode. When the server's is higher, it stores the download URL and notes, then shows a
 * confirm dialog through installApk(false). Confirming calls installApk(true), which opens the URL
 * with ACTION_VIEW. Request failures, responses whose code is not 1, and responses with no data
 * object are ignored silently. In manual mode an up-to-date result shows a toast, while auto mode
 * stays quiet.
 */
package app.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.net.ApiClient;
import app.net.JsonCallback;
import app.util.AndroidUtils;
import app.util.PopupManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新：GET version/update，服务端版本号比本机新时弹出更新框，确认后用 ACTION_VIEW 打开下载地址安装
 */
public class UpdateManager {
    public static int MODE_AUTO = 0;   // 首页定时检查，已是最新时不提示
    public static int MODE_MANUAL = 1; // 设置页手动检查

    public Activity activity;
    public int mode;
    public boolean updateShown = false;
    public String downloadUrl;
    public String content;

    public UpdateManager(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public void checkForUpdate() {
        ApiClient.getInstance(activity).getVersionUpdate(new JsonCallback() {
            @Override
            public void onFailure(Object tag) {
            }

            @Override
            public void onSuccessJson(Object tag, JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                if (json.optInt("code") != 1 || data == null) {
                    return;
                }
                // getVersionCode returns 0 when package info can't be read, so then any positive
                // server version counts as newer. For example, server 12 against local 11 shows
                // the dialog, and 11 against 11 does not.
                if (data.optInt("version_code") > AndroidUtils.getVersionCode(activity)) {
                    downloadUrl = data.optString("download_url");
                    content = data.optString("content");
                    updateShown = true;
                    installApk(false);
                } else if (mode == MODE_MANUAL) {
                    AndroidUtils.showToast("已是最新版本", activity);
                }
            }
        });
    }

    /**
     * confirmed 为 false 时先弹更新框，用户点“立即更新”后再打开下载地址
     */
    public void installApk(boolean confirmed) {
        if (!confirmed) {
            // The dialog text goes to PopupManager as a JSON object with title, des, cancel and ok
            // keys. content is an empty string when the server sent none, because optString
            // returns "" for a missing key.
            JSONObject config = new JSONObject();
            try {
                config.put("title", "发现新版本");
                config.put("des", content);
                config.put("cancel", "以后再说");
                config.put("ok", "立即更新");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new PopupManager().showConfirmDialog(activity, config, new PopupManager.PopupCallback() {
                @Override
                public void onConfirm() {
                    installApk(true);
                }

                @Override
                public void onCancel() {
                }
            });
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        activity.startActivity(intent);
    }
}
