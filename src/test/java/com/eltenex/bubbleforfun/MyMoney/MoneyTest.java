package com.eltenex.bubbleforfun.MyMoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.account.UserAccount;
import app.config.ConfigManager;
import app.net.JsonCallback;

import backend.BackendServer;
import backend.User;

import com.eltenex.bubbleforfun.AppTest;

import d.a.a.a.a.a_2;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Helpers of the 我的 and money screens' tests: a member with coins and cash, the config, screens, pulls. */
public abstract class MoneyTest extends AppTest {

    /** A user of the stand-in with these coins and cash, logged in on the app. */
    protected UserAccount member(String phone, long coins, double balance) {
        // The server-side user must exist before its coins and balance can be set.
        BackendServer.login(phone, 60);
        User user = BackendServer.user(phone);
        user.coins = coins;
        user.balance = balance;
        // Logging in after setting the amounts means the app's account starts with them.
        return loginAs(phone);
    }

    /** Loads config/comprehensive as the app does at start. */
    protected ConfigManager config() {
        ConfigManager config = ConfigManager.getInstance(app);
        config.fetchConfig();
        // fetchConfig answers asynchronously; a non-empty exchangeDesc marks the config as loaded.
        idleUntil("config", () -> config.exchangeDesc.length() > 0);
        return config;
    }

    /** Sends that many requests (as other screens would have) and waits for all answers. */
    protected static void repeat(int times, Consumer<JsonCallback> request) {
        AtomicInteger done = new AtomicInteger();
        // Failures are not counted, so a failing request keeps the wait below from being met.
        JsonCallback count = new JsonCallback() {
            @Override
            public void onFailure(Object response) {
            }

            @Override
            public void onSuccessJson(Object response, JSONObject json) {
                done.incrementAndGet();
            }
        };
        for (int i = 0; i < times; i++) {
            // All requests share one callback, so only the count tells when every answer is in,
            // whatever their order.
            request.accept(count);
        }
        idleUntil("answers", () -> done.get() == times);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    /** Opens the screen that the activity started, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the queue, so each call reads the next
        // started screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** Clicks the view; returns the screen it started (null: none) and its "selected" extra (-1: none). */
    protected static String clickOpens(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Null when the click started nothing.
        return next == null ? null : next.getComponent().getShortClassName() + ":" + next.getIntExtra("selected", -1);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static int rows(Activity screen, int list) {
        return ((ListView) screen.findViewById(list)).getAdapter().getCount();
    }

    /** The text of a view of the i-th row of the list. */
    protected static String row(Activity screen, int list, int i, int id) {
        ListView view = screen.findViewById(list);
        // A fresh row view is built from the adapter, so rows that are off screen can be read too.
        return ((TextView) view.getAdapter().getView(i, null, view).findViewById(id)).getText().toString();
    }

    /** A pull down (refresh) or up (load more), through the handler the screen set on the frame; it answers after 1.5 s. */
    protected static void pull(PtrFrameLayout frame, boolean up) throws Exception {
        // The frame keeps the handler private; reflection reaches it so a pull can be triggered
        // without a touch gesture.
        Field field = PtrFrameLayout.class.getDeclaredField("handler");
        field.setAccessible(true);
        a_2 handler = (a_2) field.get(frame);
        if (up) {
            handler.a(frame);
        } else {
            handler.b(frame);
        }
        // Advancing the clock runs the delayed answer; a plain idle() would leave it queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
