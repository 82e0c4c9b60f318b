/*
 * Exercises the lottery web screen through its zxObj bridge, built with the isPaopao and missionID
 * extras. Each page request is played by ask, which reads back the javascript the activity
 * evaluates into the page. Results are checked in the parsed JSON answers and in BackendServer's
 * lottery map and user records. The last test covers leaving the screen: the web history is used
 * first, then a free-coins popup appears on the first leave of the day. A later visit the same day
 * finishes at once.
 */
package com.eltenex.bubbleforfun.Lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.jsbridge.JsBridge;
import app.util.AndroidUtils;

import backend.BackendServer;
import backend.User;

import com.eltenex.bubbleforfun.AppTest;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.commonUI.MyWebView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class LotteryActivityTest extends AppTest {

    static final String PHONE = "13800000007";

    /**
     * paopao 1 starts the screen as a bubble visit and 0 as a plain one; missionId is the task
     * that a bubble-started join reports, as the test with 101 shows.
     */
    private LotteryActivity lottery(int paopao, int missionId) {
        Intent intent = new Intent(app, LotteryActivity.class).putExtra("isPaopao", paopao).putExtra("missionID", missionId);
        return Robolectric.buildActivity(LotteryActivity.class, intent).setup().get();
    }

    /** Plays the page: calls the bridge the activity registered as zxObj and returns the json it answers through entry(action, json). */
    static JSONObject ask(MyWebView webView, String action, String params) throws Exception {
        ShadowWebView web = shadowOf(webView);
        // The callback reference before the call is the marker: a new answer replaces it, so
        // waiting for a changed reference tells this answer apart from earlier ones.
        Object before = web.getLastEvaluatedJavascriptCallback();
        ((JsBridge) web.getJavascriptInterface("zxObj")).requestAppWithFlag(action, params);
        idleUntil("answer to " + action, () -> web.getLastEvaluatedJavascriptCallback() != before);
        String js = web.getLastEvaluatedJavascript(), head = "javascript:entry('" + action + "','";
        // The answer must have the form javascript:entry('action','json'); if it does not, the
        // assertion message shows the whole script.
        assertTrue(js, js.startsWith(head) && js.endsWith("')"));
        // Cuts off the head and the closing two characters, then undoes the escaping: escaped
        // quotes become ' and doubled backslashes become one. For action x,
        // javascript:entry('x','{"n":1}') yields {"n":1}.
        return new JSONObject(js.substring(head.length(), js.length() - 2).replace("\\'", "'").replace("\\\\", "\\"));
    }

    @Test
    public void pageListsAndJoinsTheLottery() throws Exception {
        loginAs(PHONE);
        MyWebView web = lottery(0, 0).webView;
        assertEquals("https://cdn.bubble-game.example/test/ttl/index.html", shadowOf(web).getLastLoadedUrl());
        // The first listed phase is expected to equal this day number, which is also the key of
        // today's entry in BackendServer.lottery.
        int today = (int) AndroidUtils.getTodayInt();

        assertEquals(today, ask(web, "getLotteryList", "").getJSONArray("data").getJSONObject(0).getInt("phase"));
        assertEquals(0, ask(web, "getLotteryDetail", "").getJSONObject("data").getInt("is_join"));
        // A join gives 1 ticket and the double join raises it to 2; the server map then holds the
        // same 2 for this user under today's phase.
        assertEquals(1, ask(web, "joinLottery", "").getJSONObject("data").getInt("tickets"));
        assertEquals(2, ask(web, "joinLotteryDouble", "").getJSONObject("data").getInt("tickets"));
        assertEquals(2, (int) BackendServer.lottery.get(today).get(BackendServer.user(PHONE)));
        // A second join on the same day adds nothing and answers code 0 with 今日已报名.
        JSONObject again = ask(web, "joinLottery", "");
        assertEquals(0, again.getInt("code"));
        assertEquals("今日已报名", again.getString("msg"));
    }

    @Test
    public void pageShowsDrawnPhasesAndOpensTheBlessingBag() throws Exception {
        loginAs(PHONE);
        User user = BackendServer.user(PHONE);
        // A drawn phase 20200101 with this user holding one ticket is placed on the server before
        // the screen opens, so the result requests find it.
        Map<User, Integer> tickets = new LinkedHashMap<>();
        tickets.put(user, 1);
        BackendServer.lottery.put(20200101, tickets);
        MyWebView web = lottery(0, 0).webView;

        assertEquals(20200101, ask(web, "getLotteryResult", "").getJSONObject("data").getInt("phase"));
        assertEquals(1, ask(web, "getLotteryResultList", "").getJSONArray("data").length());
        JSONObject winners = ask(web, "getLotteryPhaseResults", "{\"offset\":0,\"limit\":10,\"phase\":20200101}");
        assertEquals(user.id, winners.getJSONArray("data").getJSONObject(0).getInt("user_id"));
        // The first opening of the bag answers is_receive 1 and credits the coins, leaving the
        // user with 88888; the second call answers 福袋已领取 instead of paying again.
        assertEquals(1, ask(web, "getBlessingBag", "{\"phase\":20200101}").getJSONObject("data").getInt("is_receive"));
        assertEquals(88888, user.coins);
        assertEquals("福袋已领取", ask(web, "getBlessingBag", "{\"phase\":20200101}").getString("msg"));
    }

    @Test
    public void bubbleStartedJoinThroughAnyPathReportsTheTask() throws Exception {
        loginAs(PHONE);
        MyWebView web = lottery(1, 101).webView;
        // A join sent under the lottery/join name also counts. With isPaopao 1 the report of task
        // 101 comes afterwards, so the test waits until the user's done list has one entry.
        assertEquals(1, ask(web, "lottery/join", "{}").getJSONObject("data").getInt("is_join"));
        User user = BackendServer.user(PHONE);
        idleUntil("task 101 reported", () -> user.done.size() == 1);
    }

    @Test
    public void bridgeAnswersFailuresAndSurvivesBadParams() throws Exception {
        MyWebView web = lottery(0, 0).webView; // logged out: the stand-in answers 401
        JSONObject failed = ask(web, "joinLottery", "");
        // Failures still answer the page: code 0 with 报名失败 for the refused join, and 失败 when
        // lottery/list gets params that cannot be parsed.
        assertEquals(0, failed.getInt("code"));
        assertEquals("报名失败", failed.getString("msg"));
        assertEquals("失败", ask(web, "lottery/list", "{bad").getString("msg"));
        // For unparsable params to getLotteryPhaseResults and empty ones to getBlessingBag, no
        // script may be evaluated: the callback reference must stay the same after idling, and no
        // exception may leave the bridge.
        Object before = shadowOf(web).getLastEvaluatedJavascriptCallback();
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("zxObj");
        bridge.requestAppWithFlag("getLotteryPhaseResults", "not json");
        bridge.requestAppWithFlag("getBlessingBag", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(before == shadowOf(web).getLastEvaluatedJavascriptCallback());
    }

    @Test
    public void firstLeaveOfTheDayOffersTheFreeCoinsAfterThePageWentBack() {
        loginAs(PHONE);
        LotteryActivity lottery = lottery(0, 0);
        // Two history entries let the first back press step back in the page: goBack is called
        // once and the screen stays.
        shadowOf(lottery.webView).pushEntryToHistory("https://cdn.bubble-game.example/test/ttl/index.html");
        shadowOf(lottery.webView).pushEntryToHistory("https://cdn.bubble-game.example/test/ttl/rule.html"); // a link inside the page
        lottery.onBackPressed();
        assertEquals(1, shadowOf(lottery.webView).getGoBackInvocations());
        assertFalse(lottery.isFinishing());

        lottery.onBackPressed();
        // The second press brings up the popup; its title view exists only after idling, so the
        // test waits for it.
        idleUntil("free-coins popup", () -> lottery.findViewById(R.id.title_txt) != null);
        assertEquals("188金币", ((TextView) lottery.findViewById(R.id.title_txt)).getText().toString());
        assertFalse(lottery.isFinishing());
        // Once the popup's action is tapped, the next back press finishes the screen.
        lottery.findViewById(R.id.action_txt).performClick();
        lottery.onBackPressed();
        assertTrue(lottery.isFinishing());

        Activity again = lottery(0, 0); // the second visit of the day leaves at once
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.title_txt));
    }
}
