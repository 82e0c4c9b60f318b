/*
 * Tests the account info screen and the pages it opens. tapRow finds a list row by its title and
 * clicks it, and opened reads which activity the click started. WeChat rebinding goes through a
 * warning dialog and AppTest's simulated WeChat answer. The gender and birth-month page is driven
 * by dragging its wheel pickers with touch events sized from each wheel's current item and row
 * height.
 */
package com.eltenex.bubbleforfun.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.account.UserAccount;

import backend.BackendServer;
import backend.User;

import com.contrarywind.view.WheelView;
import com.eltenex.bubbleforfun.AppTest;
import com.eltenex.bubbleforfun.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UserInfoActivityTest extends AppTest {

    /** Taps the row with this title; returns its value text. */
    private static String tapRow(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter; rows without a title view are skipped, and
            // the first row with a matching title is the one clicked.
            View row = list.getAdapter().getView(i, null, list);
            TextView rowTitle = row.findViewById(R.id.fragment_accounnt_adpter_item_title);
            if (rowTitle != null && rowTitle.getText().toString().equals(title)) {
                list.performItemClick(row, i, i);
                return ((TextView) row.findViewById(R.id.fragment_accounnt_adpter_item_desc)).getText().toString();
            }
        }
        // Reaching here means no row had this title, so the test fails with the title in the
        // message.
        throw new AssertionError("no row " + title);
    }

    private static String opened(userInfoActivity info) {
        return shadowOf(info).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsAccountRowsAndOpensTheirPages() {
        loginAs("13800000001");
        userInfoActivity info = Robolectric.buildActivity(userInfoActivity.class).setup().get();
        ListView list = info.findViewById(R.id.info);
        // The invite-code row shows the backend user's code.
        assertEquals(BackendServer.user("13800000001").inviteCode, tapRow(list, "我的邀请码"));
        tapRow(list, "微信账号");
        assertEquals(wechatActivity.class.getName(), opened(info));
        tapRow(list, "性别");
        assertEquals(writeUserInfoActivity.class.getName(), opened(info));
        // The phone row shows that a number is bound instead of the number itself.
        assertEquals("已绑定", tapRow(list, "手机号"));
        assertEquals(phoneNumberActivity.class.getName(), opened(info));
        tapRow(list, "更换手机设备");
        assertEquals(changedevice_guid_activity.class.getName(), opened(info));
    }

    /** Taps 更换微信 and confirms the two-line warning, which asks WeChat; WeChat answers. */
    private static void rebind(ActivityController<wechatActivity> page, int errCode, String code) {
        page.get().findViewById(R.id.changewx).performClick();
        assertEquals("换绑后原微信无法使用", ((TextView) page.get().findViewById(R.id.alert_dialog_des1)).getText().toString());
        page.get().findViewById(R.id.alert_dialog_cancel).performClick(); // 确定
        wechatAnswers(page, errCode, code);
    }

    @Test
    public void bindsWechatToTheAccount() {
        installWechat();
        UserAccount account = loginAs("13800000001");
        ActivityController<wechatActivity> page = Robolectric.buildActivity(wechatActivity.class).setup();
        TextView name = page.get().findViewById(R.id.name);
        // Before binding, the name view shows the phone with its middle four digits masked.
        assertEquals("138****0001", name.getText().toString());
        rebind(page, BaseResp.ErrCode.ERR_OK, "W");
        idleUntil("bound", () -> "换绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("微信用户W", name.getText().toString());
        // The union id derived from code W is stored both in the local account and on the backend
        // user.
        assertEquals("unionid_W", account.weixinId);
        assertEquals("unionid_W", BackendServer.user("13800000001").unionid);
    }

    @Test
    public void refusesAWechatOfAnotherAccountOrWithoutConsent() {
        installWechat();
        BackendServer.login("13800000002", 60);
        // Another account already holds the union id that code W will produce.
        BackendServer.user("13800000002").unionid = "unionid_W";
        UserAccount account = loginAs("13800000001");
        ActivityController<wechatActivity> page = Robolectric.buildActivity(wechatActivity.class).setup();
        rebind(page, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        // A cancelled authorisation sends nothing to the backend and only shows a toast.
        assertEquals("已取消微信授权", ShadowToast.getTextOfLatestToast());
        rebind(page, BaseResp.ErrCode.ERR_OK, "W");
        idleUntil("the refusal", () -> "该微信已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        // Both refusals leave the account's WeChat id empty, locally and on the backend.
        assertEquals("", account.weixinId);
        assertEquals("", BackendServer.user("13800000001").unionid);
    }

    /** Drags a wheel of the picker until it shows the item at this index. */
    private static void turn(WheelView wheel, int index) {
        // Drag distance in pixels is (target index minus current item plus half a row) times one
        // row height. For example, from item 0 to 90 with 20 px text and a line spacing of 1.6, it
        // is 90.5 × 32 = 2896 px.
        float rows = (index - wheel.current + 0.5f) * wheel.paint.getTextSize() * wheel.lineSpacing;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        // The move goes upward from y 500 by that many pixels at the same timestamp as the press.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500 - rows, 0));
    }

    @Test
    public void fillsInGenderAndBirthMonth() {
        UserAccount account = loginAs("13800000001");
        writeUserInfoActivity screen = Robolectric.buildActivity(writeUserInfoActivity.class).setup().get();
        screen.findViewById(R.id.femaleLayout).performClick();
        LinearLayout picker = screen.findViewById(R.id.pickerContent);
        // The year wheel counts from 1900, so 1990 is index 90; the month wheel starts at January,
        // so May is index 4.
        turn((WheelView) picker.getChildAt(0), 1990 - 1900);
        turn((WheelView) picker.getChildAt(1), 5 - 1);
        screen.findViewById(R.id.saveBtn).performClick();

        idleUntil("saved", screen::isFinishing);
        assertEquals("用户信息修改成功", ShadowToast.getTextOfLatestToast());
        // GregorianCalendar months are zero-based, so 4 is May; the expected value is seconds
        // since the epoch in the default time zone.
        long may1990 = new GregorianCalendar(1990, 4, 1).getTimeInMillis() / 1000;
        User user = BackendServer.user("13800000001");
        // Female is stored as 2 on both the backend user and the local account.
        assertEquals(2, user.sex);
        assertEquals(may1990, user.birthday);
        assertEquals(2, account.gender);
        assertEquals(may1990, account.birthday);
    }
}
