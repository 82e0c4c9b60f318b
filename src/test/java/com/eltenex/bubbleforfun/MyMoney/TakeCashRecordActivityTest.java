/*
 * Tests the records screen in its two uses: withdrawal records opened from the withdrawal screen's
 * title bar, and exchange records opened from the exchange screen's. Records are made beforehand
 * through repeat, and pages of ten are loaded by pulling up. The end of the data is shown by a
 * toast or, when there are no records at all, by a text in place of the list.
 */
package com.eltenex.bubbleforfun.MyMoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import app.net.ApiClient;

import com.eltenex.bubbleforfun.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TakeCashRecordActivityTest extends MoneyTest {

    /** The records screen refreshes when it opens; its answer comes 1.5 s later. */
    private static takeCashRecordActivity records(takeCashRecordActivity screen) {
        // Advances the main looper's clock by 1.5 s so the delayed first refresh lands before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return screen;
    }

    @Test
    public void withdrawalRecordsComeInPagesOfTen() throws Exception {
        member("13800000001", 0, 100);
        // Twelve withdrawals of 5 from 100 cash give two pages: 10 rows, then 2 more.
        repeat(12, cb -> ApiClient.getInstance(app).withdrawToWechat(5, cb));
        takeCashPageActivity cash = open(takeCashPageActivity.class);
        cash.titleBar.findViewById(R.id.recordTV).performClick();
        takeCashRecordActivity screen = records(follow(cash, takeCashRecordActivity.class));
        assertEquals("提现记录", screen.titleBar.titleText.getText().toString());
        idleUntil("first page", () -> rows(screen, R.id.vipinfolist) == 10);
        assertEquals("5.00元", row(screen, R.id.vipinfolist, 0, R.id.record_amount));
        assertEquals("已提交申请", row(screen, R.id.vipinfolist, 0, R.id.status));

        pull(screen.refreshLayout, true);
        idleUntil("next page", () -> rows(screen, R.id.vipinfolist) == 12);
        pull(screen.refreshLayout, true);
        // A third pull finds nothing more and shows the toast 没有更多的数据, leaving 12 rows.
        idleUntil("end", () -> "没有更多的数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, rows(screen, R.id.vipinfolist));
    }

    @Test
    public void exchangeRecordsOpenFromTheExchangeScreenAndComeInPages() throws Exception {
        member("13800000001", 200000, 0);
        config();
        goldToMoneyActivity exchange = open(goldToMoneyActivity.class);
        exchange.titleBar.findViewById(R.id.go_to_record).performClick();
        takeCashRecordActivity empty = records(follow(exchange, takeCashRecordActivity.class));
        // The loader's dialog closing marks the answer; with no exchange yet, 没有兑换记录 is shown in
        // place of the list.
        idleUntil("answer", () -> !empty.loader.dialog.isShowing());
        assertEquals("没有兑换记录", text(empty, R.id.titleTxt));
        assertTrue(empty.findViewById(R.id.titleTxt).isShown());

        // Eleven spends plus the one exchange below show up as 10 rows, then 12 after a pull.
        repeat(11, cb -> ApiClient.getInstance(app).spendCoin(10000, cb));
        GridView grid = exchange.findViewById(R.id.balance_category_grid);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        exchange.findViewById(R.id.user_gold_change).performClick();
        idleUntil("exchange", () -> exchange.findViewById(R.id.title_txt) != null);
        exchange.titleBar.findViewById(R.id.go_to_record).performClick();
        takeCashRecordActivity screen = records(follow(exchange, takeCashRecordActivity.class));
        idleUntil("first page", () -> rows(screen, R.id.vipinfolist) == 10);
        assertEquals("10000金币", row(screen, R.id.vipinfolist, 0, R.id.record_amount));
        assertEquals("成功", row(screen, R.id.vipinfolist, 0, R.id.status));
        // Once records exist, the empty-list text is gone.
        assertEquals(View.GONE, screen.findViewById(R.id.titleTxt).getVisibility());
        pull(screen.refreshLayout, true);
        idleUntil("next page", () -> rows(screen, R.id.vipinfolist) == 12);
    }
}
