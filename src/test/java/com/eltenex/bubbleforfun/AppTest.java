package com.eltenex.bubbleforfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.account.UserAccount;
import app.config.ConfigManager;
import app.db.WalkDatabase;
import app.dialog.LoadingDialog;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.share.WeChatShare;
import app.util.PopupManager;

import backend.BackendServer;

import com.eltenex.bubbleforfun.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit2.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base of the app's tests: a fresh backend stand-in and a fresh app process state for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context app;
    /**
     * Every page opened through openMain is closed in settle().
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void freshState() {
        // The backend is reset first, so the singletons rebuilt below talk to an empty backend.
        BackendServer.reset();
        // the singletons live as long as the process; each test is a new process
        ApiClient.instance = null;
        ConfigManager.instance = null;
        UserAccount.instance = null;
        WalkDatabase.instance = null;
        WeChatShare.instance = null;
        PopupManager.slaView = null;
        LoadingDialog.sharedDialog = null;
        LoadingDialog.sharedView = null;
        // Cleared so that the start-up SDK initialisation runs again in this test.
        MyApplication.sdkInitialized = false;
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens MainActivity with this intent; the test's end closes it. */
    protected ActivityController<MainActivity> openMain(Intent intent) {
        // setClass changes the caller's intent too. setup() brings the page to resumed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup();
        mains.add(main);
        return main;
    }

    /**
     * Lets the answers still on their way arrive and closes the MainActivity pages the test opened (their tabs' and
     * bubbles' timers stop), so that none reaches the next test.
     */
    @After
    public void settle() {
        if (!mains.isEmpty()) {
            // Only open pages have timers, so the half-second wait is skipped when none was
            // opened.
            long end = System.currentTimeMillis() + 500; // requests that the pages' timers are about to send
            idleUntil("half a second", () -> System.currentTimeMillis() > end);
        }
        if (ApiClient.instance != null) {
            // Only the main Retrofit client's OkHttp dispatcher is watched. The wait ends when it
            // has no running and no queued calls.
            Dispatcher requests = ((OkHttpClient) ApiClient.instance.mainRetrofit.callFactory()).dispatcher();
            idleUntil("answers", () -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
        }
        for (ActivityController<MainActivity> page : mains) {
            // Pages are destroyed only after the answers are in, so no late answer reaches a
            // destroyed page.
            page.pause().stop().destroy();
        }
        // Runs what the destroyed pages posted on their way out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive there), at most 10 s. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        // The condition is checked before any idling, so a condition that already holds returns at
        // once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The user has agreed to the service agreement (the splash's consent). */
    protected void agree() {
        // Writes the same flag the splash's consent writes: "sla" = 1 in "popSLA".
        app.getSharedPreferences("popSLA", 0).edit().putInt("sla", 1).commit();
    }

    /** Logs in by phone and SMS code the way the login screens do (ApiClient.loginSms + updateFromResponse). */
    @SuppressWarnings("unchecked")
    protected UserAccount loginAs(String phone) {
        UserAccount account = UserAccount.getInstance(app);
        // The failure callback does nothing. A refused login shows only as the ten-second timeout
        // below.
        ApiClient.getInstance(app).loginSms("1234", phone, new JsonCallback() {
            @Override
            public void onFailure(Object response) {
            }

            @Override
            public void onSuccessJson(Object response, JSONObject json) {
                // The callback's tag is the Retrofit response, which updateFromResponse reads.
                account.updateFromResponse((Response<Object>) response);
            }
        });
        idleUntil("login of " + phone, () -> account.isLoggedIn);
        return account;
    }

    /** WeChat is on the phone: the WeChat SDK looks for its package. */
    protected void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Only the package entry is installed. Nothing answers from it.
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** WeChat, asked to log in, answers through the app's WXEntryActivity (a code, or an error), then the waiting screen comes back. */
    protected static void wechatAnswers(ActivityController<?> waiting, int errCode, String code) {
        // Takes WeChat's launch off the queue, so the next started activity is whatever follows
        // it.
        assertEquals("com.tencent.mm", shadowOf(waiting.get()).getNextStartedActivity().getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The answer goes straight to onResp of a created WXEntryActivity, without WeChat.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        // Pausing and resuming imitates coming back from WeChat.
        waiting.pause().resume();
    }
}
