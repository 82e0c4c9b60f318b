/*
 * Tests the withdrawal screen. The first test binds WeChat through an answer delivered back to the
 * screen, then withdraws a grid amount, checking the local UserAccount, the server's User and the
 * popup. The second test walks the refusals: too little cash caught on the screen, a newcomer
 * withdrawal the server reports as used, a cancelled WeChat authorization and a WeChat already
 * bound to another account. installWechat, wechatAnswers and member come from the shared test
 * bases.
 */
package com.eltenex.bubbleforfun.MyMoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.GridView;

import app.account.UserAccount;

import backend.BackendServer;
import backend.User;

import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TakeCashPageActivityTest extends MoneyTest {

    private ActivityController<takeCashPageActivity> withdrawal() {
        // installWechat runs before setup, so the screen starts with WeChat present.
        installWechat();
        return Robolectric.buildActivity(takeCashPageActivity.class, new Intent(app, takeCashPageActivity.class)).setup();
    }

    /** Taps the WeChat row; WeChat comes to the front, answers the app's WXEntryActivity, and the screen returns. */
    private static void bindWechat(ActivityController<takeCashPageActivity> screen, int errCode) {
        // The row tap sends the authorization request; wechatAnswers then delivers errCode with
        // the code x. The bound values follow from x: openid_x, unionid_x and the nickname 微信用户x.
        screen.get().findViewById(R.id.wechatLayout).performClick();
        wechatAnswers(screen, errCode, "x");
    }

    private static void withdraw(takeCashPageActivity screen, int item) {
        GridView grid = screen.findViewById(R.id.cashGrid);
        // The grid position is passed as both position and id; the item is chosen before the
        // withdraw button is tapped.
        grid.performItemClick(grid.getChildAt(item), item, item);
        screen.findViewById(R.id.withdrawBtn).performClick();
    }

    @Test
    public void bindsWechatThenWithdrawsToIt() {
        UserAccount account = member("13800000001", 0, 10);
        config();
        ActivityController<takeCashPageActivity> controller = withdrawal();
        takeCashPageActivity screen = controller.get();
        assertEquals("10.00", text(screen, R.id.cashBalanceTV));
        assertEquals("去绑定", text(screen, R.id.weixinNameTV));
        assertEquals(6, ((GridView) screen.findViewById(R.id.cashGrid)).getCount()); // withdraw_list of the config

        bindWechat(controller, BaseResp.ErrCode.ERR_OK);
        idleUntil("binding", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("微信用户x", text(screen, R.id.weixinNameTV));
        assertEquals("openid_x", account.weixinOpenId);
        assertEquals("微信用户x", account.weixinNickname);
        User user = BackendServer.user("13800000001");
        assertEquals("unionid_x", user.unionid);

        withdraw(screen, 1); // 5元
        // Item 1 takes 5 of the 10 cash, so the local and server balances both become 5.
        idleUntil("withdrawal", () -> account.balance == 5);
        assertEquals(5, user.balance, 1e-9);
        assertEquals("5.00", text(screen, R.id.cashBalanceTV));
        assertEquals("5.00元", text(screen, R.id.title_txt));
        assertEquals(".MainActivity:" + MainActivity.tabZhuanzhuan, clickOpens(screen, R.id.action_txt)); // 继续赚钱
    }

    @Test
    public void refusesTooLittleCashAUsedNewcomerWithdrawalAndAnotherAccountsWechat() {
        UserAccount account = member("13800000001", 0, 0.5);
        app.getSharedPreferences("newerRegBag", 0).edit().putInt("isShowTakeCashGuid2", 1).commit(); // the second guide comes with the popup
        ActivityController<takeCashPageActivity> controller = withdrawal();
        takeCashPageActivity screen = controller.get();
        // 0.5 cash is below the 1元 item, so the screen refuses at once with 余额不足; the popup's
        // action is tapped before the next attempt.
        withdraw(screen, 0); // 1元, 新人专享
        assertEquals("余额不足", text(screen, R.id.title_txt));
        assertEquals("您的现金余额不足，继续赚钱再来提现吧", text(screen, R.id.des_txt));
        screen.findViewById(R.id.action_txt).performClick();

        User user = BackendServer.user("13800000001");
        // Both sides get 10 cash, so the next refusal can come only from the used newcomer flag,
        // and no cash moves.
        user.balance = account.balance = 10;
        user.newWithdraw = false; // used up on another phone
        withdraw(screen, 0);
        idleUntil("refusal", () -> "新人专享仅可提现一次".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, account.balance, 1e-9);
        assertEquals(10, user.balance, 1e-9);

        // A second account already holding unionid_x makes an OK answer with the code x a binding
        // to another account.
        BackendServer.login("13800000002", 60);
        BackendServer.user("13800000002").unionid = "unionid_x";
        // A cancelled authorization is answered by a toast straight away, without waiting on the
        // server.
        bindWechat(controller, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("已取消微信授权", ShadowToast.getTextOfLatestToast());
        bindWechat(controller, BaseResp.ErrCode.ERR_OK);
        idleUntil("refusal", () -> "该微信已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("去绑定", text(screen, R.id.weixinNameTV));
        // The refused binding leaves this user's unionid empty, and the row still offers 去绑定.
        assertEquals("", user.unionid);
        controller.pause().stop().destroy(); // leaving with the guide still up ends its timer
        assertNull(screen.refreshTimer);
    }
}
