/*
 * Drives the gold-match web screen under Robolectric for a logged-in user. It checks the page
 * address the screen loads and answers a task report through the bridge registered as zxObj. It
 * then follows the gotoTakeGoldPage request to the main screen's coin tab. Last, it checks that
 * the title's left button steps back in the page's own history before a back press finishes the
 * screen.
 */
package com.eltenex.bubbleforfun.Lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.jsbridge.JsBridge;

import com.eltenex.bubbleforfun.AppTest;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GoldMatchActivityTest extends AppTest {

    @Test
    public void matchPageReportsThroughTheBridgeGoesBackInThePageAndToCollectCoins() throws Exception {
        loginAs("13800000027");
        GoldMatchActivity match = Robolectric.buildActivity(GoldMatchActivity.class).setup().get();
        assertEquals("https://cdn.bubble-game.example/test/jbs/index.html", shadowOf(match.webView).getLastLoadedUrl());
        // ask waits for the answer the screen evaluates back into the page; reporting task 60 once
        // must give a complete_number of 1.
        assertEquals(1, LotteryActivityTest.ask(match.webView, "task/done", "{\"task_id\":60}").getJSONObject("data").getInt("complete_number"));

        ((JsBridge) shadowOf(match.webView).getJavascriptInterface("zxObj")).requestAppWithFlag("gotoTakeGoldPage", "");
        // Idling lets work the bridge posted to the main looper run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(match).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.tabShoujinbi, next.getIntExtra("selected", -1));

        // Two history entries give the web view somewhere to go back to, so the left button calls
        // goBack once and the screen stays open.
        shadowOf(match.webView).pushEntryToHistory("https://cdn.bubble-game.example/test/jbs/index.html");
        shadowOf(match.webView).pushEntryToHistory("https://cdn.bubble-game.example/test/jbs/rank.html"); // a link inside the page
        match.findViewById(R.id.activity_button_left).performClick();
        assertEquals(1, shadowOf(match.webView).getGoBackInvocations());
        assertFalse(match.isFinishing());
        match.onBackPressed();
        assertTrue(match.isFinishing());
    }
}
