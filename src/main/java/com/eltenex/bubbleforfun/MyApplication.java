/*
 * Keeps process-wide state: it persists the first-run time and a start counter, and tracks how
 * many activities are started to tell foreground from background. After a long stay in the
 * background it brings back the splash screen. SDK set-up in initSdks runs only once the popSLA
 * consent flag is 1. The device ID from IdProvider is held in static fields and cached in
 * preferences for getOaid.
 */
package com.eltenex.bubbleforfun;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.format.DateUtils;

import app.util.IdProvider;
import app.util.PushHelper;
import app.util.EmulatorChecker;
import app.config.ConfigManager;
import app.account.UserAccount;
import app.net.ApiClient;

import com.eltenex.bubbleforfun.Splash.SplashActivity;

public class MyApplication extends MultiDexApplication {
    public static IdProvider oaidHelper;
    public static long goldTime;
    public static boolean sdkInitialized;
    public static boolean isEmulator;
    public static String oaid = "";
    public static boolean oaidSupported = false;

    /**
     * Only the lifecycle callbacks update these fields, and activityCount is 0 exactly when no
     * activity is started.
     */
    public boolean appVisible;
    public int activityCount = 0;
    public long lastBackgroundTime;

    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        // The step from 0 to 1 marks a return to the foreground. FLAG_ACTIVITY_NEW_TASK is needed
        // because the splash is started from the application context rather than from an activity.
        @Override
        public void onActivityStarted(Activity activity) {
            if (MyApplication.this.activityCount == 0) {
                MyApplication.this.appVisible = true;
                long currentTime = System.currentTimeMillis();
                // Show the splash again after two hours in the background
                if (currentTime - MyApplication.this.lastBackgroundTime >= 2 * DateUtils.HOUR_IN_MILLIS) {
                    Intent splashIntent = new Intent(MyApplication.this, SplashActivity.class);
                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    splashIntent.putExtra("isAppHuanxing", 1);
                    MyApplication.this.startActivity(splashIntent);
                }
            }
            MyApplication.this.activityCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            MyApplication.this.activityCount--;
            if (MyApplication.this.activityCount == 0) {
                MyApplication.this.appVisible = false;
                MyApplication.this.lastBackgroundTime = System.currentTimeMillis();
            }
        }
    };

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    /**
     * goldTime keeps the first-run time: a saved positive value wins, otherwise the current time
     * is used, and either way it is written back. startCount grows by one on each process start,
     * and MainActivity reads it to decide on update checks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences("shoujinbipage", Context.MODE_PRIVATE);
        long savedGoldTime = prefs.getLong("goldTime", 0L);
        goldTime = System.currentTimeMillis();
        if (savedGoldTime > 0) {
            goldTime = savedGoldTime;
        }
        prefs.edit().putLong("goldTime", goldTime).commit();
        SharedPreferences startPrefs = getSharedPreferences("isFirstStart", Context.MODE_PRIVATE);
        int startCount = startPrefs.getInt("startCount", 0);
        startPrefs.edit().putInt("startCount", startCount + 1).commit();
        // Starting from the current time keeps a cold start from counting as two hours in the
        // background and relaunching the splash.
        this.lastBackgroundTime = System.currentTimeMillis();
        registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        if (getSharedPreferences("popSLA", Context.MODE_PRIVATE).getInt("sla", 0) == 1) {
            initSdks(this);
        }
    }

    public static void initSdks(Context context) {
        PushHelper.initPush(context);
        initOaid(context);
        UserAccount.getInstance(context);
        ApiClient.getInstance(context).refreshToken();
        ConfigManager configManager = ConfigManager.getInstance(context);
        configManager.fetchConfig();
        configManager.fetchAdvConfig();
        isEmulator = EmulatorChecker.isEmulator(context.getApplicationContext());
    }

    /**
     * Asks IdProvider for the ID asynchronously. The callback always overwrites the static fields,
     * even with an empty or null ID, but caches only a non-empty one.
     */
    public static void initOaid(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("OAIDCache", Context.MODE_PRIVATE);
        if (oaidHelper == null) {
            oaidHelper = new IdProvider();
        }
        oaidHelper.requestIds(context, new IdProvider.IdCallback() {
            @Override
            public void onIdsAvailable(boolean supported, String id) {
                MyApplication.oaidSupported = supported;
                MyApplication.oaid = id;
                if (id != null && id.length() > 0) {
                    prefs.edit().putString("oaidStr", id).commit();
                }
            }
        });
    }

    /**
     * Prefers the in-memory ID, then the cached one. When the cache is also empty, it starts a new
     * request and returns the empty string, so the first caller gets nothing and later callers see
     * the ID once the callback fires.
     */
    public static String getOaid(Context context) {
        if (oaid != null && oaid.length() > 0) {
            return oaid;
        }
        SharedPreferences prefs = context.getSharedPreferences("OAIDCache", Context.MODE_PRIVATE);
        String saved = prefs.getString("oaidStr", "");
        oaid = saved;
        if (saved == null || saved.length() == 0) {
            initOaid(context);
        }
        return saved;
    }
}
