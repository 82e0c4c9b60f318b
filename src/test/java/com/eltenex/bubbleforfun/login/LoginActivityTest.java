package com.eltenex.bubbleforfun.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.account.UserAccount;

import backend.BackendServer;
import backend.User;

import com.eltenex.bubbleforfun.AppTest;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    private loginActivity phoneLogin() {
        Intent intent = new Intent(app, loginActivity.class).putExtra("style", 2);
        return Robolectric.buildActivity(loginActivity.class, intent).setup().get();
    }

    @Test
    public void logsInByPhoneAndSmsCode() {
        loginActivity login = phoneLogin();
        ((EditText) login.findViewById(R.id.phone_edittext)).setText("13800000001");
        ((EditText) login.findViewById(R.id.verification_code_edittext)).setText("5678");
        login.agreementCheckBox.setChecked(true);
        login.findViewById(R.id.login_button_layout).performClick();

        UserAccount account = UserAccount.getInstance(app);
        idleUntil("login", () -> account.isLoggedIn);
        User user = BackendServer.user("13800000001");
        assertEquals(user.id, account.userId);
        assertEquals("13800000001", account.phoneNumber);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusesEmptyPhoneOrCodeAndUntickedAgreement() {
        loginActivity login = phoneLogin();
        login.findViewById(R.id.login_button_layout).performClick();
        assertEquals("请先阅读并同意服务协议", ShadowToast.getTextOfLatestToast());
        login.agreementCheckBox.setChecked(true);
        login.findViewById(R.id.login_button_layout).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.phone_edittext)).setText("13800000001");
        login.findViewById(R.id.login_button_layout).performClick();
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(UserAccount.getInstance(app).isLoggedIn);
        assertTrue(BackendServer.user("13800000001") == null);
    }
}
