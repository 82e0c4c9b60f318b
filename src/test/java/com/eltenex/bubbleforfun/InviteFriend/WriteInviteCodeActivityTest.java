package com.eltenex.bubbleforfun.InviteFriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.account.UserAccount;

import backend.BackendServer;

import com.eltenex.bubbleforfun.MyMoney.MoneyTest;
import com.eltenex.bubbleforfun.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Extends MoneyTest for its member, open and text helpers.
 */
public class WriteInviteCodeActivityTest extends MoneyTest {

    /**
     * Types the code, checks the confirmation text, then presses the right button to confirm or
     * the left one to cancel.
     */
    private static void submit(WriteInviteCodeActivity screen, String code, boolean confirm) {
        ((EditText) screen.findViewById(R.id.register_username)).setText(code);
        screen.findViewById(R.id.register_button).performClick();
        assertEquals("确认提交邀请码:" + code + "?", text(screen, R.id.content));
        screen.findViewById(confirm ? R.id.right_btn : R.id.left_btn).performClick();
    }

    @Test
    public void submitsTheInvitersCodeAfterConfirming() {
        // Logging in creates the inviting user on the backend, so it has an invite code.
        BackendServer.login("13800000002", 60);
        String code = BackendServer.user("13800000002").inviteCode;
        UserAccount account = member("13800000001", 0, 0);
        WriteInviteCodeActivity screen = open(WriteInviteCodeActivity.class);
        // The button stays disabled while the field is empty.
        assertFalse(screen.findViewById(R.id.register_button).isEnabled());
        submit(screen, code, true);
        idleUntil("answer", () -> "邀请码提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(code, account.inviter);
        assertEquals(code, BackendServer.user("13800000001").inviter);
        // The flag "isUpload_<userId>" = 1 records that this user has sent a code.
        assertEquals(1, app.getSharedPreferences("writeInvitecode", 0).getInt("isUpload_" + account.userId, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void keepsNothingWhenCancelledOrRefused() {
        UserAccount account = member("13800000001", 0, 0);
        WriteInviteCodeActivity screen = open(WriteInviteCodeActivity.class);
        submit(screen, "10009999", false);
        // Cancelling closes the dialog without sending anything.
        assertNull(screen.findViewById(R.id.content));
        submit(screen, "10009999", true); // nobody has it
        idleUntil("refusal", () -> "邀请码提交失败".equals(ShadowToast.getTextOfLatestToast()));
        submit(screen, account.inviteCode, true); // one's own
        // Both refusals show the same text. Without this reset the wait below would end at once on
        // the first toast.
        ShadowToast.reset();
        idleUntil("refusal", () -> "邀请码提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // The inviter stays an empty string both in the app and on the backend.
        assertEquals("", account.inviter);
        assertEquals("", BackendServer.user("13800000001").inviter);
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.register_username)).setText("");
        assertFalse(screen.findViewById(R.id.register_button).isEnabled());
    }
}
