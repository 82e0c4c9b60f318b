/*
 * Static helpers shared across the app. The three invokeCallback methods adapt network results to
 * JsonCallback. JSON bodies are turned back into text with Gson and parsed into a JSONObject, text
 * responses pass null JSON, and failures pass a message. A null callback is ignored in each case.
 * The other helpers read package, device and display info, build date numbers and strings in the
 * default time zone, size and clear the cache directory, launch system screens, and decrypt text
 * with the key in AppConfig.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import app.config.BannerItem;
import app.config.ConfigManager;
import app.net.JsonCallback;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 通用工具：请求回调分发、设备信息、日期、尺寸、提示
 */
public class AndroidUtils {

    public static boolean initialized = false;

    /** 请求成功：把响应体转成 JSON 交给 onSuccessJson */
    public static void invokeCallbackWithJson(JsonCallback callback, Response<Object> response) {
        if (callback == null) {
            return;
        }
        JSONObject json;
        try {
            // The body is an arbitrary object, so it is serialized with Gson first. A body that
            // isn't a JSON object, such as an array or a null serialized as "null", makes the
            // parse throw and is reported as a failure.
            json = new JSONObject(new Gson().toJson(response.body()));
        } catch (Exception e) {
            callback.onFailure("失败");
            return;
        }
        // The Response itself is passed as the tag, so the callback can read status or headers
        // from it.
        callback.onSuccessJson(response, json);
    }

    /** 请求成功（文本响应）：响应体由调用方从 response 中取 */
    public static void invokeCallbackWithString(JsonCallback callback, Response<String> response) {
        if (callback != null) {
            callback.onSuccessJson(response, null);
        }
    }

    /** 请求失败 */
    public static void invokeCallbackPlain(JsonCallback callback, String message) {
        if (callback != null) {
            callback.onFailure(message);
        }
    }

    public static JSONArray getDeviceInfoArray(Context context) {
        JSONArray arr = new JSONArray();
        // ANDROID_ID can be null, in which case the array comes back empty rather than holding a
        // null entry.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            arr.put(androidId);
        }
        return arr;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Any exception from the package manager is caught and mapped to null, which the version
     * getters turn into "" or 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** 今天的日期，形如 20200101 */
    public static long getTodayInt() {
        // The yyyyMMdd int widens to long, so these values compare in calendar order.
        return toDateInt(System.currentTimeMillis());
    }

    public static int toDateInt(long millis) {
        // Formats in the default time zone with Locale.US digits, so parseInt never meets
        // localized numerals. The eight-digit result fits in an int.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(millis)));
    }

    /** 今天 hour 点整的时间戳（毫秒） */
    public static long getTimeOfHourMillis(int hour) {
        Calendar c = Calendar.getInstance();
        // Only the time fields are replaced, so the date stays today in the default zone. Calendar
        // is lenient by default, so an hour of 24 rolls over to tomorrow's midnight.
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** year 年 month（1-12）月 1 日零点的时间戳（毫秒） */
    public static long getMonthStartMillis(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field first, otherwise the current hour, minute and millisecond
        // would carry into the result. month is shifted to Calendar's 0-based value.
        c.clear();
        c.set(year, month - 1, 1);
        return c.getTimeInMillis();
    }

    public static String formatYear(long millis) {
        return new SimpleDateFormat("yyyy", Locale.US).format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    /** 秒数格式化为 mm:ss */
    public static String formatMinuteSecond(int seconds) {
        // Negative input is clamped to 00:00. Minutes are not capped, so 3725 seconds gives 62:05.
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 秒数格式化为 HH:mm:ss */
    public static String formatDuration(long seconds) {
        // Hours are the quotient by 3600, and the remainder goes through formatMinuteSecond; for
        // example, 3725 gives 01:02:05. Hours above 99 print more digits.
        return String.format(Locale.US, "%02d:%s", seconds / 3600, formatMinuteSecond((int) (seconds % 3600)));
    }

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** 显示服务端返回的 msg，没有时显示 fallback */
    public static void showMessage(Context context, JSONObject json, String fallback) {
        // optString yields "" for a missing key, so a null json, an absent msg and an empty msg
        // all show the fallback.
        String msg = json == null ? "" : json.optString("msg");
        showToast(msg.length() > 0 ? msg : fallback, context);
    }

    public static void focusEditText(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 15dp at density
        // 2.75 is 41.25, which becomes 41.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /** 金币折合的金额（元） */
    public static double computeRatio(long gold, Context context) {
        // Divides in double; for example, 10000 gold at rate 10000 gives 1.0. A rate of 0 yields
        // Infinity or NaN rather than an exception.
        return gold / (double) ConfigManager.getInstance(context).exchangeRate;
    }

    /** 打开活动页面：应用内页面，没有时打开 H5 地址 */
    public static void navigate(BannerItem banner, Context context) {
        // setClassName targets an activity class inside this app. resolveActivity returns null
        // when no such activity is declared, and only then is the banner URL opened. A null or
        // empty URL does nothing.
        Intent screen = new Intent().setClassName(context, banner.page); // page: 应用内页面的类名
        if (screen.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(screen);
        } else if (banner.url != null && banner.url.length() > 0) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.url)));
        }
    }

    /** 从相册选择图片，结果回到 onActivityResult(requestCode) */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getCacheSize(Context context) throws Exception {
        long size = dirSize(context.getCacheDir());
        // Reports megabytes with one decimal; for example, 1572864 bytes gives 1.5M. An empty
        // cache shows 0M with no decimal.
        return size == 0 ? "0M" : String.format(Locale.US, "%.1fM", size / 1024f / 1024f);
    }

    public static void clearCache(Context context) {
        deleteChildren(context.getCacheDir());
    }

    /**
     * Sums file lengths recursively. listFiles returns null for a missing or unreadable directory,
     * which then counts as 0.
     */
    private static long dirSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += dirSize(child);
            }
        }
        return size;
    }

    /**
     * Children are emptied before deletion because File.delete fails on a non-empty directory. The
     * cache directory itself is kept.
     */
    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteChildren(child);
            child.delete();
        }
    }

    /** 解密广告平台配置：Base64 后的 AES/ECB/PKCS5Padding 密文 */
    public static String decryptAes(String text) throws Exception {
        // ECB mode needs no IV, so the Base64 text alone is enough. The key is AppConfig.aesKey as
        // UTF-8 bytes, whose length must be 16, 24 or 32 or init throws.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AppConfig.aesKey.getBytes("UTF-8"), "AES"));
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
    }

    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
