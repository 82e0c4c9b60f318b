package com.eltenex.bubbleforfun;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Base of the tests that drive MainActivity's tabs: opens it on a tab and closes it when the test ends. */
public abstract class TabTest extends AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    protected MainActivity open(int tab) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("selected", tab);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return main = controller.get();
    }

    /** Lets the answers still on their way arrive (see settle) and stops the pages' timers, so that none reaches the next test. */
    @After
    public void close() {
        if (controller == null) {
            return;
        }
        settle();
        controller.pause().stop().destroy();
        if (main.shoujinbiFragment != null) { // the bubbles' timers run on after the page has gone
            main.shoujinbiFragment.bubbleViews.forEach(bubble -> {
                bubble.stopBounce();
                bubble.cancelCountdown();
            });
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The user pulls the page down: the layout's refresh listener runs. */
    protected static void pull(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }
}
