package com.eltenex.bubbleforfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import app.account.UserAccount;
import app.config.ConfigManager;
import app.net.ApiClient;
import app.util.AndroidUtils;

import backend.BackendServer;

import com.eltenex.bubbleforfun.CommonUtil.LocationUtils;
import com.eltenex.bubbleforfun.Splash.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** MyApplication's start-up and background jobs and MainActivity's jobs on each resume. */
public class BackgroundJobsTest extends AppTest {

    private ActivityController<MainActivity> main;

    /** Lets answers that may be on their way arrive (half a second). */
    private static void halfASecond() {
        // A fixed wait with idling. It is used to show that something did not happen.
        long end = System.currentTimeMillis() + 500;
        idleUntil("half a second", () -> System.currentTimeMillis() > end);
    }

    private ActivityController<MainActivity> startMain() {
        // An empty intent carries no "selected" extra, so the page opens on its default tab.
        return main = openMain(new Intent());
    }

    @Test
    public void consentStartsTheSdksRefreshesAnExpiringTokenAndFetchesTheConfigs() {
        ConfigManager config = ConfigManager.getInstance(app); // before a late answer of an earlier test makes it
        UserAccount account = loginAs("13800000001");
        // A token close enough to expiry that the app must refresh it once consent is given.
        String expiring = BackendServer.login("13800000001", 600);
        account.authToken = expiring;
        account.save();
        // Consent is given the way the user gives it: tick the box, then press the button.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((CheckBox) splash.findViewById(R.id.sla_agree)).setChecked(true);
        splash.findViewById(R.id.sla_button).performClick();

        idleUntil("token refresh", () -> !account.authToken.equals(expiring));
        assertFalse(account.isTokenExpired());
        idleUntil("config", () -> config.exchangeDesc.equals("10000金币=1元，兑换后的余额可直接提现到微信"));
        assertNotNull(config.configTask); // fetched again in an hour
        idleUntil("ad-platform config", () -> config.platforms.containsKey("csj"));
        // The counter under "loadAdvConfig_<today>_1" is 1, so the ad config was fetched once
        // today.
        String today = String.format("loadAdvConfig_%d_%d", AndroidUtils.getTodayInt(), 1);
        assertEquals(1, app.getSharedPreferences("getAdvConfig", 0).getInt(today, 0));

        String fresh = account.authToken;
        ApiClient.getInstance(app).refreshToken(); // far from expiry: kept
        halfASecond();
        assertEquals(fresh, account.authToken);
    }

    @Test
    public void anAnswer401LogsTheUserOut() {
        UserAccount account = loginAs("13800000001");
        // The backend forgets the login, so the page's first request is answered 401.
        BackendServer.reset(); // the backend no longer knows the token
        startMain();
        idleUntil("logout", () -> !account.isLoggedIn);
        UserAccount.instance = null; // as read on the next start
        assertFalse(UserAccount.getInstance(app).isLoggedIn);
    }

    @Test
    public void countsTheDaysTheAppIsUsed() {
        startMain();
        SharedPreferences days = app.getSharedPreferences("EveyDayActivity", 0);
        // The first day counts 1, and another resume on the same day does not add one.
        assertEquals(1, days.getInt("activityday", 0));
        assertEquals(AndroidUtils.getTodayInt(), days.getInt("actionday", 0));
        main.pause().resume();
        assertEquals(1, days.getInt("activityday", 0));
        // Moving "actionday" back 24 hours makes the next resume count a new day.
        days.edit().putInt("actionday", AndroidUtils.toDateInt(System.currentTimeMillis() - 86400000L)).commit();
        main.pause().resume(); // a day later
        assertEquals(2, days.getInt("activityday", 0));
    }

    @Test
    public void asksPermissionsAfterConsentOnceInTwoDaysAndLocatesWhenGranted() {
        // These statics are not cleared by AppTest, so they are reset here.
        AndroidUtils.initialized = false;
        LocationUtils.position = "";
        startMain();
        // No permission is asked before consent.
        assertNull(shadowOf(main.get()).getLastRequestedPermission());
        agree();
        main.pause().resume();
        PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        SharedPreferences asked = app.getSharedPreferences("Private_permission", 0);
        // A second resume within the interval does not ask again, so the count stays 1.
        assertEquals(1, asked.getInt("phone_count", 0));
        main.pause().resume();
        assertEquals(1, asked.getInt("phone_count", 0));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf((android.app.Application) app).grantPermissions(request.requestedPermissions);
        // A zero result is PERMISSION_GRANTED, so every permission counts as granted.
        main.get().onRequestPermissionsResult(1, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // The position is stored as longitude first, then latitude.
        assertEquals("116.4,39.9", LocationUtils.position);
        // Initialisation runs delayed, so a second of looper time is let pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AndroidUtils.initialized);
        assertTrue(MyApplication.sdkInitialized);
    }

    @Test
    public void checksForUpdatesFromTheSecondStartAndAgainEachHour() {
        // The backend announces version code 2. A start count of 2 makes this launch the second
        // start.
        BackendServer.version.addProperty("version_code", 2);
        app.getSharedPreferences("isFirstStart", 0).edit().putInt("startCount", 2).commit();
        MainActivity activity = startMain().get();
        idleUntil("update dialog", () -> activity.findViewById(R.id.ok_alert) != null);
        assertEquals("发现新版本", ((TextView) activity.findViewById(R.id.title_alert)).getText().toString());
        activity.findViewById(R.id.cancel_alert).performClick();
        assertNull(activity.findViewById(R.id.ok_alert));

        activity.handler.sendEmptyMessage(1); // the hourly timer
        idleUntil("update dialog again", () -> activity.findViewById(R.id.ok_alert) != null);
        activity.findViewById(R.id.ok_alert).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent opens the download address that the backend's version answer gave.
        assertEquals("http://main-test.example/download/bubbleforfun.apk", install.getDataString());
    }

    /** The splash intent among the activities started since the last call, or null. */
    private Intent startedSplash() {
        Intent splash = null;
        // Drains the app-wide queue of started activities and keeps the last splash among them.
        for (Intent i; (i = shadowOf((android.app.Application) app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(SplashActivity.class.getName())) splash = i;
        }
        return splash;
    }

    @Test
    public void showsTheSplashAgainAfterTwoHoursInTheBackground() {
        startMain();
        main.pause().stop().restart().resume(); // back within two hours
        assertNull(startedSplash());
        main.pause().stop();
        ((MyApplication) app).lastBackgroundTime -= 2 * 3600 * 1000L;
        main.restart().resume();
        Intent intent = startedSplash();
        // isAppHuanxing = 1 marks the splash as started on coming back to the app.
        assertEquals(1, intent.getIntExtra("isAppHuanxing", 0));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity()); // back to the app as it was
    }
}
