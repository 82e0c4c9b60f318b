/*
 * Tests the earn-money tab of the main screen. Each test opens a fresh MainActivity with the tab
 * index in the selected extra. Login state and shared preferences carry over between the
 * activities of a test, and they decide whether the login popup and the guide overlays show again.
 * Logged-out taps lead to loginActivity, and after login the user comes back to this tab with the
 * red-bag take-cash button.
 */
package com.eltenex.bubbleforfun.zhuanzhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.account.UserAccount;

import backend.BackendServer;

import com.eltenex.bubbleforfun.AppTest;
import com.eltenex.bubbleforfun.Lottery.LotteryActivity;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.MyMoney.goldToMoneyActivity;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.commonUI.MyGridView;
import com.eltenex.bubbleforfun.login.loginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ZhuanzhuanFragmentTest extends AppTest {

    static final String PHONE = "13800000017";

    private MainActivity zhuanzhuan(Intent intent) {
        // AppTest.openMain builds the activity from this intent, so the selected extra picks the
        // starting tab.
        return openMain(intent).get();
    }

    private static String nextStarted(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static String tileTitle(MyGridView grid, int i) {
        // Reads the title view of grid child i, so the grid must already be laid out with that
        // child.
        return ((TextView) grid.getChildAt(i).findViewById(R.id.begintakemoney_list3_title)).getText().toString();
    }

    @Test
    public void showsTheCashBalance() {
        agree();
        loginAs(PHONE);
        BackendServer.user(PHONE).balance = 12.5;
        MainActivity main = zhuanzhuan(new Intent().putExtra("selected", MainActivity.tabZhuanzhuan));
        TextView balance = (TextView) main.findViewById(R.id.balance_text);
        // The backend's 12.5 shows as +12.50, with two decimals and a leading plus sign; it
        // arrives asynchronously, hence the wait.
        idleUntil("balance", () -> balance.getText().toString().equals("+12.50"));
        assertTrue(balance.isShown());
        assertTrue(main.zhuanzhuanFragment.isVisible());
    }

    @Test
    public void tilesOpenMissionsAndLotteryOnceLoggedIn() {
        agree();
        MainActivity main = zhuanzhuan(new Intent().putExtra("selected", MainActivity.tabZhuanzhuan));
        MyGridView grid = main.zhuanzhuanFragment.gridView;
        assertEquals("正在进行", tileTitle(grid, 0));
        assertEquals("泡泡天天乐", tileTitle(grid, 1));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // While logged out, the first tile leads to login instead of the missions page.
        assertEquals(loginActivity.class.getName(), nextStarted(main));

        loginAs(PHONE);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent mission = shadowOf(main).getNextStartedActivity();
        assertEquals(missionActivity.class.getName(), mission.getComponent().getClassName());
        missionActivity page = Robolectric.buildActivity(missionActivity.class, mission).setup().get();
        // The missions page is titled with the tapped tile's title.
        assertEquals("正在进行", page.titleBar.titleText.getText().toString());
        // the 收金币 missions: an unfinished one leads to its page, a finished one pays
        idleUntil("missions", () -> page.missions.size() == 4);
        assertEquals("获得2张天天乐奖券", page.missions.get(1).title);
        // Mission 1 is not yet done, so tapping it opens the lottery instead of paying.
        page.missionAdapter.getView(1, null, null).findViewById(R.id.fragment_accountpage_adapter_countdown_rela).performClick();
        assertEquals(LotteryActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("免费领金币", page.missions.get(3).title);
        page.missionAdapter.getView(3, null, null).findViewById(R.id.fragment_accountpage_adapter_countdown_rela).performClick();
        // Mission 3 is the free-coins mission; it pays 30, which appears in the account, on the
        // backend and on this page's gold label.
        idleUntil("reward", () -> UserAccount.getInstance(app).gold == 30);
        assertEquals(30, BackendServer.user(PHONE).coins);
        assertEquals("30", ((TextView) page.findViewById(R.id.gold_num)).getText().toString());
        // The second tile opens the lottery directly.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(LotteryActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void loginPopupOnceADayThenRedBagAfterThatLogin() {
        agree();
        MainActivity main = zhuanzhuan(new Intent().putExtra("selected", MainActivity.tabZhuanzhuan));
        // The login popup appears only after two seconds of idle time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(main.findViewById(R.id.login_pop_login_btn));
        main.findViewById(R.id.login_pop_login_btn).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        // The popup's login intent asks to come back to the red-bag tab.
        assertEquals(MainActivity.tabRedBag, toLogin.getIntExtra("selected", -1));

        MainActivity later = zhuanzhuan(new Intent().putExtra("selected", MainActivity.tabZhuanzhuan));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(later.findViewById(R.id.login_pop_login_btn)); // once a day

        // The style 2 extra is added to the popup's intent before the login page is built from it.
        loginActivity login = Robolectric.buildActivity(loginActivity.class, toLogin.putExtra("style", 2)).setup().get();
        ((EditText) login.findViewById(R.id.phone_edittext)).setText(PHONE);
        ((EditText) login.findViewById(R.id.verification_code_edittext)).setText("5678");
        // Login needs the agreement box ticked.
        login.agreementCheckBox.setChecked(true);
        shadowOf(login).clearNextStartedActivities(); // its permission request
        login.findViewById(R.id.login_button_layout).performClick();
        idleUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent back = shadowOf(login).getNextStartedActivity();
        // Although the popup asked for the red-bag tab, the login page returns to the earn-money
        // tab.
        assertEquals(MainActivity.tabZhuanzhuan, back.getIntExtra("selected", -1));

        MainActivity after = zhuanzhuan(back);
        after.findViewById(R.id.redbag_take_cash_btn).performClick();
        // The take-cash button opens the gold-to-money page, records isgototakecashGuid as 1 and
        // removes itself from the screen.
        assertEquals(goldToMoneyActivity.class.getName(), nextStarted(after));
        assertEquals(1, app.getSharedPreferences("newerRegBag", 0).getInt("isgototakecashGuid", 0));
        assertNull(after.findViewById(R.id.redbag_take_cash_btn));
    }

    @Test
    public void takeCashPanelOpensAndItsGuideStepsFollow() {
        agree();
        loginAs(PHONE);
        // The guide flag is set before the page opens; with it, a guide appears whose close button
        // leads into the take-cash panel.
        app.getSharedPreferences("newerRegBag", 0).edit().putInt("zhuanzhuanpage_popGuid", 1).commit();
        MainActivity main = zhuanzhuan(new Intent().putExtra("selected", MainActivity.tabZhuanzhuan));
        main.findViewById(R.id.guide_close_btn).performClick();
        assertTrue(main.findViewById(R.id.begintakemoney_shadow).isShown());
        // After one second an overlay step appears; its button and then the share guide text each
        // remove their own step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.overlay_know_btn).performClick();
        assertNull(main.findViewById(R.id.overlay_know_btn));
        main.findViewById(R.id.share_guide_text).performClick();
        assertNull(main.findViewById(R.id.share_guide_text));

        MainActivity other = zhuanzhuan(new Intent().putExtra("selected", MainActivity.tabZhuanzhuan));
        // A later activity does not open the panel by itself; tapping the cash layout opens it.
        assertNull(other.findViewById(R.id.begintakemoney_shadow));
        other.findViewById(R.id.cashLayout).performClick();
        assertTrue(other.findViewById(R.id.begintakemoney_shadow).isShown());
        MainActivity auto = zhuanzhuan(new Intent().putExtra("selected", MainActivity.tabAutoOpen));
        // Starting on the auto-open tab opens the take-cash panel directly.
        assertTrue(auto.findViewById(R.id.begintakemoney_shadow).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(auto.findViewById(R.id.overlay_know_btn)); // the guide shows once
    }
}
