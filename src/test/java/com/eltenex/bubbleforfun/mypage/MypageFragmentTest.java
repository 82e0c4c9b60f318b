/*
 * Checks the my-page tab of MainActivity for a logged-in member and when logged out. It covers the
 * balances and their conversion, the config-driven banner, copying the invite code, and which
 * screen each entry starts with which selected extra. member(), config() and the text, clickOpens
 * and follow helpers are inherited. myPage() agrees to the terms and then opens MainActivity on
 * tabMypage, keeping the controller in page.
 */
package com.eltenex.bubbleforfun.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.UserAccount;

import backend.BackendServer;

import com.eltenex.bubbleforfun.InviteFriend.InviteDetailPageActivity;
import com.eltenex.bubbleforfun.InviteFriend.InvitePageActivity;
import com.eltenex.bubbleforfun.Lottery.LotteryActivity;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.MyMoney.MoneyTest;
import com.eltenex.bubbleforfun.R;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MypageFragmentTest extends MoneyTest {

    /**
     * Kept so a test can pause and resume the same activity after logging out.
     */
    private ActivityController<MainActivity> page;

    private MainActivity myPage() {
        // Called before openMain in every test of this class.
        agree();
        page = openMain(new Intent().putExtra("selected", MainActivity.tabMypage));
        return page.get();
    }

    @Test
    public void showsTheAccountAndTheConfigBannerAndCopiesTheInviteCode() {
        // The amounts below come from these values. 25000 gold shows as about 2.50 yuan (so 10000
        // gold is 1.00), and 1.50 of change plus 2.50 gives the 4.00 total.
        member("13800000001", 25000, 1.5);
        config();
        MainActivity main = myPage();
        assertEquals("4.00", text(main, R.id.amount));
        assertEquals("1.50", text(main, R.id.money));
        assertEquals("25000", text(main, R.id.gold));
        assertEquals("约2.50元", text(main, R.id.rate));
        // The nickname masks the middle four digits of the phone number.
        assertEquals("138****0001", text(main, R.id.nickname));
        assertEquals("邀请码:" + BackendServer.user("13800000001").inviteCode, text(main, R.id.code_text));
        assertFalse(main.findViewById(R.id.login_prompt_btn).isShown());
        assertFalse(main.findViewById(R.id.phone_newbind_view).isShown()); // the phone is bound
        assertTrue(main.findViewById(R.id.code_view).isShown()); // no inviter yet

        Banner banner = main.findViewById(R.id.banner);
        assertTrue(banner.isShown());
        // The Banner's first child is its ViewPager, whose adapter holds one page per banner
        // entry.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount()); // the two mypage_banner entries
        pager.getChildAt(0).performClick(); // the banners' page names the app's own screen
        assertEquals(LotteryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        pager.getChildAt(1).performClick();
        assertEquals(InvitePageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(BackendServer.user("13800000001").inviteCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邀请码已复制", ShadowToast.getTextOfLatestToast());

        UserAccount.getInstance(app).logout(); // 设置 → 退出登录, then back on 我的
        // Pausing and resuming makes the tab redraw from the now logged-out account, hiding the
        // member's name, code and copy button.
        page.pause().resume();
        assertTrue(main.findViewById(R.id.login_prompt_btn).isShown());
        assertFalse(main.findViewById(R.id.nickname).isShown());
        assertFalse(main.findViewById(R.id.code_text).isShown());
        assertFalse(main.findViewById(R.id.copy_btn).isShown());
    }

    @Test
    public void everyEntryOpensItsScreen() {
        String code = member("13800000001", 0, 0).inviteCode;
        MainActivity main = myPage();
        // clickOpens yields the started class relative to the app package, a colon, and the
        // selected extra, with -1 when that extra is absent.
        assertEquals(".user.userInfoActivity:-1", clickOpens(main, R.id.avatar));
        assertEquals(".user.userInfoActivity:-1", clickOpens(main, R.id.user_info_item));
        assertEquals(".user.changePhoneActivity:" + MainActivity.tabMypage, clickOpens(main, R.id.phone_newbind_view));
        assertEquals(".InviteFriend.WriteInviteCodeActivity:-1", clickOpens(main, R.id.code_view));
        // my_ma_item and balance_transfer_item open the money page at index 0, while income
        // details open it at 1. The labels checked next show that 1 lists gold and 0 lists change.
        assertEquals(".MyMoney.myMoneyPageActivity:0", clickOpens(main, R.id.my_ma_item));
        assertEquals(".MyMoney.myMoneyPageActivity:1", clickOpens(main, R.id.income_details_item));
        assertEquals("金币明细", ((TextView) ((ViewGroup) main.findViewById(R.id.income_details_item)).getChildAt(0)).getText().toString());
        assertEquals(".MyMoney.myMoneyPageActivity:0", clickOpens(main, R.id.balance_transfer_item));
        assertEquals("零钱明细", ((TextView) ((ViewGroup) main.findViewById(R.id.balance_transfer_item)).getChildAt(0)).getText().toString());
        assertEquals(".MyMoney.takeCashPageActivity:-1", clickOpens(main, R.id.take_cash_item));
        assertEquals(".kefuCenter.kefuActivity:-1", clickOpens(main, R.id.kefu_item)); // about, settings: below

        main.findViewById(R.id.invite_friend_item).performClick();
        // Both invite screens show the member's code. With no inviter set, the detail page adds
        // the no-inviter line.
        InvitePageActivity invite = follow(main, InvitePageActivity.class);
        assertEquals("我的邀请码:" + code, ((TextView) invite.contentLayout.getChildAt(0)).getText().toString());
        main.findViewById(R.id.invite_details_item).performClick();
        InviteDetailPageActivity detail = follow(main, InviteDetailPageActivity.class);
        assertEquals("我的邀请码:" + code + "\n我的邀请人:暂无邀请人", ((TextView) detail.contentLayout.getChildAt(0)).getText().toString());

        // This entry starts no activity; it switches MainActivity to tabAutoOpen and selects the
        // zhuanzhuan tab.
        main.findViewById(R.id.share_invite_item).performClick(); // 赚赚 with its share panel
        assertEquals(MainActivity.tabAutoOpen, main.selectedTab);
        assertTrue(main.zhuanzhuanTab.isSelected());
    }

    @Test
    public void loggedOutShowsZeroAndAsksForLoginExceptAboutAndSettings() {
        // No member was created, so the tab shows the logged-out state with zero amounts.
        MainActivity main = myPage();
        assertFalse(main.findViewById(R.id.info_view).isShown());
        assertTrue(main.findViewById(R.id.login_prompt_btn).isShown());
        assertEquals("0.00", text(main, R.id.amount));
        assertEquals("约0.00元", text(main, R.id.rate));
        // Entries that need an account start loginActivity with tabMypage as selected, so login
        // can return to this tab. About and settings open directly.
        String login = ".login.loginActivity:" + MainActivity.tabMypage;
        assertEquals(login, clickOpens(main, R.id.login_prompt_btn));
        assertEquals(login, clickOpens(main, R.id.take_cash_item));
        assertEquals(".AboutUs.AboutUsActivity:-1", clickOpens(main, R.id.about_item));
        assertEquals(".Setting.SettingActivity:-1", clickOpens(main, R.id.settings_item));
    }
}
