/*
 * Tests the coin-to-cash exchange screen against BackendServer. Each test sets up a member with
 * coins and cash, loads the config whose lists fill the amount grid, picks a grid item with choose
 * and taps the exchange button. Results are checked on the local UserAccount, the server's User,
 * the result popup's texts and the screen its button starts. The newerRegBag preferences switch on
 * the newcomer guides, which lead from this screen to the withdrawal screen.
 */
package com.eltenex.bubbleforfun.MyMoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import app.account.UserAccount;

import backend.BackendServer;
import backend.User;

import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GoldToMoneyActivityTest extends MoneyTest {

    /**
     * Taps the grid child at that position, passing the position as both position and id, as the
     * grid's item listener gets them from a real tap.
     */
    private static void choose(goldToMoneyActivity screen, int item) {
        GridView grid = screen.findViewById(R.id.balance_category_grid);
        grid.performItemClick(grid.getChildAt(item), item, item);
    }

    @Test
    public void exchangesCoinsForCashAtTheRate() {
        UserAccount account = member("13800000001", 25000, 0.5);
        config();
        goldToMoneyActivity screen = open(goldToMoneyActivity.class);
        assertEquals("(1元=10000金币)", text(screen, R.id.gold_to_money_rate));
        // 25000 coins at 10000 per yuan show as ≈2.50.
        assertEquals("≈2.50", text(screen, R.id.exchange_money));
        assertEquals(6, ((GridView) screen.findViewById(R.id.balance_category_grid)).getCount()); // balance_list of the config

        choose(screen, 1); // 1元 for 10000 coins
        screen.findViewById(R.id.user_gold_change).performClick();
        // Item 1 costs 10000 coins: 25000 becomes 15000 on both sides, and cash goes from 0.5 to
        // 1.5.
        idleUntil("exchange", () -> account.gold == 15000);
        assertEquals(1.5, account.balance, 1e-9);
        User user = BackendServer.user("13800000001");
        assertEquals(15000, user.coins);
        assertEquals(1.5, user.balance, 1e-9);
        assertEquals("3.00", text(screen, R.id.total_gold_count));
        assertEquals("1.00元", text(screen, R.id.title_txt));
        assertEquals("金币兑换成功，已发放至余额账户", text(screen, R.id.des_txt));
        assertEquals(".MyMoney.takeCashPageActivity:-1", clickOpens(screen, R.id.action_txt)); // 去提现
    }

    @Test
    public void refusesTooFewCoinsAndASecondNewcomerExchange() {
        UserAccount account = member("13800000001", 5000, 0);
        config();
        app.getSharedPreferences("newerRegBag", 0).edit().putInt("isShowGoldToMoneyGuid2", 1).commit(); // the take-cash guide comes with the popup
        ActivityController<goldToMoneyActivity> page = Robolectric.buildActivity(goldToMoneyActivity.class).setup();
        goldToMoneyActivity screen = page.get();
        // With only 5000 coins the 10000-coin item is refused on the screen itself: the popup is
        // checked right after the tap, without waiting for any answer.
        choose(screen, 1);
        screen.findViewById(R.id.user_gold_change).performClick();
        assertEquals("金币不足", text(screen, R.id.title_txt));
        assertEquals("金币满10000以上才可直接兑换至余额", text(screen, R.id.des_txt));
        assertEquals(".MainActivity:" + MainActivity.tabShoujinbi, clickOpens(screen, R.id.action_txt)); // 去赚金币

        BackendServer.user("13800000001").newExchange = false; // used up on another phone
        choose(screen, 0); // 0.3元, 新人专享
        screen.findViewById(R.id.user_gold_change).performClick();
        // The server refuses the used newcomer item and the toast is awaited; coins stay at 5000
        // on both sides and no result popup is shown.
        idleUntil("refusal", () -> "新人专享仅可兑换一次".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5000, account.gold);
        assertEquals(5000, BackendServer.user("13800000001").coins);
        assertNull(screen.findViewById(R.id.title_txt));
        page.pause().stop().destroy(); // leaving with the guide still up ends its timer
        assertNull(screen.timer);
    }

    @Test
    public void newcomerGuidesLeadFromExchangeToWithdrawal() {
        UserAccount account = member("13800000001", 25000, 0.7);
        config();
        app.getSharedPreferences("newerRegBag", 0).edit().putInt("isgototakecashGuid", 1).commit(); // set by 赚赚
        goldToMoneyActivity screen = Robolectric.buildActivity(goldToMoneyActivity.class).setup().windowFocusChanged(true).get();
        screen.findViewById(R.id.guide_button).performClick(); // exchanges the preselected 新人专享 0.3元
        // The preselected 0.3元 newcomer item costs 3000 coins, so 25000 becomes 22000.
        idleUntil("exchange", () -> account.gold == 22000);
        assertNull(screen.findViewById(R.id.guide_button));
        assertEquals("去提现", text(screen, R.id.action_button)); // the next guide points at the popup's button
        screen.findViewById(R.id.action_button).performClick();

        // The withdrawal screen is built from the intent the popup's button started, so it
        // receives that intent's extras, and it is given window focus like the exchange screen.
        ActivityController<takeCashPageActivity> cash = Robolectric.buildActivity(takeCashPageActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().windowFocusChanged(true);
        cash.get().findViewById(R.id.smallPopupTV).performClick(); // withdraws the preselected 新人专享 1元
        // The preselected 1元 newcomer withdrawal takes the 0.7 starting cash plus the 0.3 just
        // exchanged, leaving under 0.01.
        idleUntil("withdrawal", () -> account.balance < 0.01);
        assertEquals(".MainActivity:" + MainActivity.tabZhuanzhuan, clickOpens(cash.get(), R.id.smallPopupTV1));
        assertEquals(1, app.getSharedPreferences("newerRegBag", 0).getInt("zhuanzhuanpage_popGuid", 0)); // read by 赚赚
    }
}
