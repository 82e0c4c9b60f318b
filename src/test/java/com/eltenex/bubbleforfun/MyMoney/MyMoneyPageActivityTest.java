/*
 * Tests the money statements screen, opened with a selected extra that picks its page. It covers
 * the cash and coin income and expense lists filled from the server's records, paging by pull up
 * and reloading by pull down. It also covers the buttons that lead to sign-in, withdrawal, coins
 * and exchange. Records are made beforehand by spendCoin calls through repeat.
 */
package com.eltenex.bubbleforfun.MyMoney;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.account.UserAccount;
import app.net.ApiClient;

import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyMoneyPageActivityTest extends MoneyTest {

    private myMoneyPageActivity statements(int page) {
        return open(myMoneyPageActivity.class, new Intent(app, myMoneyPageActivity.class).putExtra("selected", page));
    }

    @Test
    public void listsCashIncomePullUpLoadsMorePullDownReloads() throws Exception {
        UserAccount account = member("13800000001", 200000, 0);
        repeat(11, cb -> ApiClient.getInstance(app).spendCoin(10000, cb)); // each: a cash income, a coin expense
        myMoneyPageActivity screen = statements(0);
        int list = R.id.record_listview;
        // Eleven records arrive as a first page of 10 rows.
        idleUntil("first page", () -> rows(screen, list) == 10);
        // Each spend of 10000 coins adds 1.00 cash, so 11 spends give 11.00 as both balance and
        // total income.
        assertEquals("11.00", text(screen, R.id.balance_amount_text));
        assertEquals("累计收入:11.00元", text(screen, R.id.total_income_text));
        assertEquals("金币兑换", row(screen, list, 0, R.id.balance_title));
        assertEquals("+1.00元", row(screen, list, 0, R.id.balance_amount));

        pull(screen.refreshLayout, true);
        idleUntil("next page", () -> rows(screen, list) == 11);
        // A further pull up finds nothing more: it only shows the toast 没有更多的记录, and the list
        // keeps 11 rows.
        pull(screen.refreshLayout, true);
        idleUntil("end", () -> "没有更多的记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, rows(screen, list));

        repeat(1, cb -> ApiClient.getInstance(app).spendCoin(10000, cb));
        // Pull down reloads from the first page, so after a 12th record the list drops back to 10
        // rows while total income reads 12.00.
        pull(screen.refreshLayout, false);
        idleUntil("reload", () -> text(screen, R.id.total_income_text).equals("累计收入:12.00元"));
        assertEquals(10, rows(screen, list));
        assertEquals(12.0, account.balance, 1e-9); // the screen keeps the account up to date
    }

    @Test
    public void switchesToExpensesAndToTheCoinPageWhoseButtonsLeadOn() {
        member("13800000001", 25000, 0);
        repeat(2, cb -> ApiClient.getInstance(app).spendCoin(10000, cb));
        myMoneyPageActivity screen = statements(0);
        int list = R.id.record_listview;
        idleUntil("cash income", () -> rows(screen, list) == 2);
        assertEquals(".MainActivity:" + MainActivity.tabQiandao, clickOpens(screen, R.id.to_sign_button)); // earn cash by signing in
        assertEquals(".MyMoney.takeCashPageActivity:-1", clickOpens(screen, R.id.withdraw_button));
        // The expense tab has no cash records, shown by the toast 暂无记录 and an empty list.
        screen.findViewById(R.id.expense_tab_layout).performClick();
        idleUntil("no cash expense", () -> "暂无记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(screen, list));

        screen.pager.setCurrentItem(1); // swipe to coins
        idleUntil("coin expense", () -> rows(screen, list) == 2);
        // 25000 coins less two spends of 10000 leaves 5000, shown as about 0.50 yuan, with 20000
        // coins of total expense.
        assertEquals("5000", text(screen, R.id.coin_count_text));
        assertEquals("约0.50元", text(screen, R.id.coin_value_text));
        assertEquals("累计支出:20000金币", text(screen, R.id.coin_expense_text));
        assertEquals("-10000金币", row(screen, list, 0, R.id.balance_amount));
        assertEquals(".MainActivity:" + MainActivity.tabShoujinbi, clickOpens(screen, R.id.to_sign_button)); // earn coins
        assertEquals(".MyMoney.goldToMoneyActivity:-1", clickOpens(screen, R.id.exchang_button));
    }
}
