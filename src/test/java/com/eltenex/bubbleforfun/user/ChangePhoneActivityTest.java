/*
 * Tests rebinding the account's phone. The phone number page shows the bound number and opens
 * changePhoneActivity, whose confirm button first raises a warning dialog, which confirmChange
 * taps through. On success the screen finishes, and both the local account and the backend user
 * move to the new number under the same user id. The input checks answer at once, in a fixed
 * order; only the backend's refusal arrives after a wait.
 */
package com.eltenex.bubbleforfun.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import app.account.UserAccount;

import backend.BackendServer;

import com.eltenex.bubbleforfun.AppTest;
import com.eltenex.bubbleforfun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePhoneActivityTest extends AppTest {

    /** Taps 确定更换 and confirms the two-line warning. */
    private static void confirmChange(changePhoneActivity change) {
        // The dialog appears even with empty inputs, so each check below is reached through it.
        change.findViewById(R.id.layout_border).performClick();
        assertEquals("换绑后原手机号无法使用", ((TextView) change.findViewById(R.id.alert_dialog_des1)).getText().toString());
        change.findViewById(R.id.alert_dialog_cancel).performClick(); // 确定
    }

    @Test
    public void viewsAndChangesTheBoundPhone() {
        UserAccount account = loginAs("13800000001");
        phoneNumberActivity view = Robolectric.buildActivity(phoneNumberActivity.class).setup().get();
        assertEquals("13800000001", ((TextView) view.findViewById(R.id.phone_list_more)).getText().toString());
        view.findViewById(R.id.phone_list_message).performClick();
        changePhoneActivity change = Robolectric.buildActivity(changePhoneActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
        assertEquals("确定更换", ((TextView) change.findViewById(R.id.layout_border)).getText().toString());
        change.phoneInput.setText("13800000003");
        change.codeInput.setText("1234");
        confirmChange(change);
        // The activity finishes only after the backend has accepted the change.
        idleUntil("phone changed", change::isFinishing);
        assertEquals("换绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000003", account.phoneNumber);
        // The backend keeps the user's id under the new number and no longer knows the old one.
        assertEquals(account.userId, BackendServer.user("13800000003").id);
        assertNull(BackendServer.user("13800000001"));
    }

    @Test
    public void refusesAChangeWithoutANewFreePhoneOrCode() {
        UserAccount account = loginAs("13800000001");
        BackendServer.login("13800000002", 60); // another account has this number
        changePhoneActivity change = Robolectric.buildActivity(changePhoneActivity.class).setup().get();
        confirmChange(change);
        // The order is: missing number, number equal to the current one, missing code, and then
        // the backend's check that the number is free.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        change.phoneInput.setText("13800000001");
        confirmChange(change);
        assertEquals("请填写新的手机号", ShadowToast.getTextOfLatestToast());
        change.phoneInput.setText("13800000002");
        confirmChange(change);
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
        change.codeInput.setText("1234");
        confirmChange(change);
        idleUntil("the refusal", () -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000001", account.phoneNumber);
        // After a refusal the screen stays open, and the account keeps its number.
        assertFalse(change.isFinishing());
    }
}
