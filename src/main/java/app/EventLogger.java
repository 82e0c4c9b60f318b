/*
 * Writes analytics events to the Android log under one tag. Click events are logged by enum name,
 * optionally followed by the params map's toString. Page start and end markers are logged by page
 * name. The Context arguments are accepted but not used.
 */
package app;

import android.content.Context;
import android.util.Log;

import app.util.AppConfig.ClickEvent;

import java.util.Map;

/**
 * 埋点：点击事件与页面时长写入 Android 日志（原统计服务不在本工程内）
 */
public class EventLogger {

    private static final String TAG = "EventLogger";

    public static void logEvent(Context context, ClickEvent event) {
        Log.i(TAG, "click " + event.name());
    }

    public static void logEvent(Context context, ClickEvent event, Map<String, ?> params) {
        Log.i(TAG, "click " + event.name() + " " + params);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "page end " + page);
    }
}
