/*
 * Drives the earn-coins tab of the main screen against the in-process backend. Each test sets up a
 * backend user, logs in through TabTest and opens the tab, then waits with idleUntil for the
 * page's asynchronous loads before checking text views, mission rows and countdown bubbles. The
 * piggy bank's fill is steered through the static MyApplication.goldTime, where 0 makes the app
 * count the bank as full, so tests set it after login and before waiting. The helpers read rows
 * and bubbles straight from the fragment's adapter and bubble list, so open() must run before any
 * of them.
 */
package com.eltenex.bubbleforfun.shoujinbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.account.UserAccount;
import app.dialog.CountdownView;
import app.util.AndroidUtils;

import backend.BackendServer;
import backend.User;

import com.eltenex.bubbleforfun.TabTest;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.MyApplication;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.login.loginActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShoujinbiFragmentTest extends TabTest {

    static final String PHONE = "13800000006";

    /**
     * The tab's fragment, set by open(); row, bubble and clickMission all read it.
     */
    shoujinbiFragment page;

    /**
     * TabTest.open selects this tab on the main screen; the fragment is kept so later steps can
     * reach its missions, bubbles and refresh layout.
     */
    void open() {
        page = open(MainActivity.tabShoujinbi).shoujinbiFragment;
    }

    /** The mission row at this place in the list, as the list shows it. */
    View row(int position) {
        // Passing null as the recycled view makes the adapter inflate a fresh row on each call, so
        // the row reflects the mission list as it stands at that moment.
        return page.missionAdapter.getView(position, null, page.listView);
    }

    CountdownView bubble(int taskId) {
        // Bubbles with no item yet are skipped; Optional.get throws NoSuchElementException when no
        // bubble carries the id, so callers first wait for the bubbles to load.
        return page.bubbleViews.stream().filter(b -> b.item != null && b.item.id == taskId).findFirst().get();
    }

    @Test
    public void piggyBankFillsWithTimeUpToTheCapacity() {
        BackendServer.login(PHONE, 60);
        // Two of the day's fill-ups are marked used; the final wait expects the badge to offer
        // three, and pullToRefreshReloadsTheTab sees five with none set and the badge hidden at
        // five.
        BackendServer.user(PHONE).topUps = 2;
        loginAs(PHONE);
        open();
        MyApplication.goldTime = System.currentTimeMillis() - 100000; // 50 steps of 2 s: 0.1 coin each
        idleUntil("filling", () -> text(R.id.goldValueText).startsWith("5."));
        // While the bank is filling, the hint points to the fill-up badge; once full, the hint
        // asks the user to collect.
        assertEquals("点一键加满可收取更多金币", text(R.id.hintText));
        MyApplication.goldTime = 0;
        // Full means the level-1 capacity of 30, shown with one decimal.
        idleUntil("full", () -> text(R.id.goldValueText).equals("30.0"));
        assertEquals("金币已满，请点击领取", text(R.id.hintText));
        idleUntil("fill-ups left", () -> text(R.id.badgeText).equals("加满x3"));
    }

    @Test
    public void collectsTheFullPiggyBankAndRisesALevel() {
        BackendServer.login(PHONE, 60);
        User user = BackendServer.user(PHONE);
        // A history of 90 coins shows as 90% progress at level 1; lastCollect at 0 lets the
        // backend count the bank as full, unlike collectNeedsLoginAndAFullPiggyBank, where the
        // backend fills only from login.
        user.coinHistory = 90;
        user.lastCollect = 0;
        UserAccount account = loginAs(PHONE);
        MyApplication.goldTime = 0;
        open();
        assertEquals("90%", text(R.id.progressText));
        main.findViewById(R.id.collectGoldButton).performClick();
        // The wait is on the local account; the backend balance, both gold labels and the emptied
        // bank are checked only after the reward has landed.
        idleUntil("collect", () -> account.gold == 30);
        assertEquals(30, user.coins);
        assertEquals("30", text(R.id.gold_num));
        assertEquals("0.0", text(R.id.goldValueText));
        // After this collection the test expects level 2, where capacity rises to 40.
        assertEquals("当前等级：2", text(R.id.levelText));
        assertEquals("Lv.2", text(R.id.grade));
        assertEquals("容量40金币", text(R.id.user_capacity));
    }

    @Test
    public void collectNeedsLoginAndAFullPiggyBank() {
        // No loginAs here: the tab opens logged out.
        open();
        // logged out, the page still lists the missions and bubbles
        idleUntil("bubbles", () -> page.bubbleViews.get(2).getVisibility() == View.VISIBLE);
        assertEquals(34, page.missions.getFirst().id);
        main.findViewById(R.id.collectGoldButton).performClick();
        // A logged-out collect tap starts the login page and passes this tab's index as the
        // selected extra.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(loginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MainActivity.tabShoujinbi, login.getIntExtra("selected", -1));

        UserAccount account = loginAs(PHONE);
        // With goldTime at the current time, the app sees an empty bank and refuses on the spot,
        // so the toast can be read without waiting.
        MyApplication.goldTime = System.currentTimeMillis();
        main.findViewById(R.id.collectGoldButton).performClick();
        assertEquals("金币还未加满，请耐心等待！", ShadowToast.getTextOfLatestToast());
        // the app counts it full, the backend (which filled from the login on) does not
        MyApplication.goldTime = 0;
        idleUntil("full", () -> text(R.id.goldValueText).equals("30.0"));
        // Clearing the toasts lets the wait below see only the toast from this second tap, which
        // arrives after the backend answers.
        ShadowToast.reset();
        main.findViewById(R.id.collectGoldButton).performClick();
        idleUntil("refusal", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("金币还未加满，请耐心等待！", ShadowToast.getTextOfLatestToast());
        // Neither the local account nor the backend gains coins from a refused collection.
        assertEquals(0, account.gold);
        assertEquals(0, BackendServer.user(PHONE).coins);
    }

    @Test
    public void missionsAndBubblesComeFromTheTaskListAndPay() {
        UserAccount account = loginAs(PHONE);
        // the 5-minute bubble started counting 301 s ago
        app.getSharedPreferences("coolTime", 0).edit().putLong(String.format("startTime_%d_102_%d", account.userId,
                AndroidUtils.getTodayInt()), System.currentTimeMillis() - 301000).commit();
        open();
        // Both the four missions and the third bubble must have loaded before rows or bubbles are
        // read.
        idleUntil("missions", () -> page.missions.size() == 4 && page.bubbleViews.get(2).getVisibility() == View.VISIBLE);
        assertEquals("免费领金币", ((TextView) row(0).findViewById(R.id.fragment_accountpage_adapter_countdown_title)).getText());
        assertEquals("领取30金币", ((TextView) row(0).findViewById(R.id.fragment_accountpage_adapter_countdown_moneynum)).getText());
        assertEquals("完成当天签到任务", ((TextView) row(1).findViewById(R.id.fragment_accountpage_adapter_countdown_title)).getText());
        // Tapping the body of the free-coins row pays its 30 coins.
        row(0).findViewById(R.id.fragment_accountpage_adapter_countdown_rela).performClick();
        idleUntil("mission reward", () -> account.gold == 30);
        assertEquals("30", text(R.id.gold_num));
        assertEquals("30", text(R.id.goldCountText)); // the page's count at once
        // After paying, the page reloads its list; the paid mission, id 34, moves to the end with
        // a label saying its reward is resetting.
        idleUntil("reload", () -> page.missions.getLast().id == 34);
        assertEquals("奖励重置中", ((TextView) row(3).findViewById(R.id.fragment_accountpage_adapter_countdown_moneynum)).getText());

        CountdownView bubble = bubble(102);
        // Bubble 102 started counting 301 s ago, past its 5 minutes, so it is ready and shows its
        // reward of 20.
        assertEquals("20", bubble.valueText.getText().toString());
        bubble.rootView.performClick();
        // 30 from the mission plus 20 from the bubble makes 50, checked on the page, in the
        // account and on the backend; the paid bubble is hidden.
        idleUntil("bubble reward", () -> account.gold == 50);
        assertEquals("50", text(R.id.goldCountText));
        assertEquals(50, BackendServer.user(PHONE).coins);
        assertEquals(View.GONE, bubble.getVisibility());
    }

    void clickMission(int taskId) {
        // Each click goes through the fragment's click throttle, so the last click time is cleared
        // before every tap.
        page.lastClickTime = 0; // more than 2 s since the last click
        for (int i = 0; i < page.missions.size(); i++) {
            // The loop does not stop at the first match, so every row with this id is tapped.
            if (page.missions.get(i).id == taskId) row(i).findViewById(R.id.fragment_accountpage_adapter_countdown_rela).performClick();
        }
    }

    String nextStarted() {
        return shadowOf(main).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void missionsAndBubblesOpenTheirPages() {
        loginAs(PHONE);
        open();
        idleUntil("missions", () -> page.missions.size() == 4 && page.bubbleViews.get(2).getVisibility() == View.VISIBLE);
        // Mission 29 leads to the lottery and mission 60 to the gold match.
        clickMission(29);
        assertEquals(".Lottery.LotteryActivity", nextStarted());
        clickMission(60);
        assertEquals(".Lottery.GoldMatchActivity", nextStarted());
        bubble(101).rootView.performClick();
        Intent lottery = shadowOf(main).getNextStartedActivity();
        // A bubble tap opens the lottery with the bubble's task id and isPaopao set to 1.
        assertEquals(101, lottery.getIntExtra("missionID", 0));
        assertEquals(1, lottery.getIntExtra("isPaopao", 0));
        clickMission(32);
        // Mission 32 does not open a page: it switches the main screen to the sign-in tab and
        // hides this fragment.
        idleUntil("sign-in tab", () -> main.qiandaopageFragment != null && main.qiandaopageFragment.isVisible());
        assertTrue(page.isHidden());
    }

    @Test
    public void runningBubbleAndUnfinishedMissionPayNothing() {
        UserAccount account = loginAs(PHONE);
        // Today's sign-in is recorded before the list loads, which the wait below expects to put
        // mission 32 first.
        BackendServer.user(PHONE).signDays.add(LocalDate.now().toEpochDay());
        open();
        idleUntil("missions", () -> page.missions.getFirst().id == 32 && page.bubbleViews.get(2).getVisibility() == View.VISIBLE);
        CountdownView bubble = bubble(102);
        // Bubble 102 has no stored start time, so it is still cooling down, and tapping it pays
        // nothing.
        assertEquals(View.VISIBLE, bubble.cooldownLayout.getVisibility());
        bubble.rootView.performClick();
        // the sign-in was taken back since the list came: the backend refuses the mission
        BackendServer.user(PHONE).signDays.clear();
        clickMission(32);
        idleUntil("refusal", () -> "任务未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, account.gold);
        assertEquals(0, BackendServer.user(PHONE).coins);
        assertEquals(View.VISIBLE, bubble.getVisibility());
    }

    @Test
    public void showsTheLevelFromThePiggyBankAndTheStrategyPage() {
        loginAs(PHONE);
        open();
        assertEquals("当前等级：1", text(R.id.levelText));
        // The backend's history changes after the page loaded; switching to the sign-in tab and
        // back reloads the tab, and the wait expects level 3 from it.
        BackendServer.user(PHONE).coinHistory = 350; // earned since the login
        main.findViewById(R.id.qiandao_tab).performClick();
        main.findViewById(R.id.shoujinbi_tab).performClick();
        idleUntil("level", () -> text(R.id.levelText).equals("当前等级：3"));
        assertEquals("16%", text(R.id.progressText));
        assertEquals("容量50金币", text(R.id.capacityText));

        main.findViewById(R.id.strategyButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The strategy page is built from the intent the button started, so it gets the same
        // extras as a real launch.
        shoujinbigonglueActivity strategy = Robolectric.buildActivity(shoujinbigonglueActivity.class, intent).setup().get();
        RecyclerView levels = strategy.findViewById(R.id.shoujinbigonglue_recycler_view);
        // The strategy list has 20 levels; its second row matches the level 2 capacity of 40 seen
        // in collectsTheFullPiggyBankAndRisesALevel.
        assertEquals(20, levels.getAdapter().getItemCount());
        View second = levels.getChildAt(1);
        assertEquals("Lv2", ((TextView) second.findViewById(R.id.shoujinbigonglue_level)).getText());
        assertEquals("容量40", ((TextView) second.findViewById(R.id.shoujinbigonglue_capacity)).getText());
    }

    @Test
    public void pullToRefreshReloadsTheTab() {
        loginAs(PHONE);
        open();
        // Waiting for the first load means the backend changes below can only show up through the
        // refresh.
        idleUntil("missions", () -> page.missions.size() == 4 && text(R.id.badgeText).equals("加满x5"));
        User user = BackendServer.user(PHONE);
        user.topUps = 5;
        user.coinHistory = 350;
        user.signDays.add(LocalDate.now().toEpochDay());
        pull(page.swipeRefresh);
        // A single pull reloads the level, the missions and the fill-up badge together.
        idleUntil("reload", () -> text(R.id.levelText).equals("当前等级：3") && page.missions.getFirst().id == 32
                && main.findViewById(R.id.badgeLayout).getVisibility() == View.GONE);
        // When the reload is done, the refresh spinner is stopped.
        assertFalse(page.swipeRefresh.isRefreshing());
    }
}
