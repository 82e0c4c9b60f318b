/*
 * Exercises loginActivity against BackendServer: WeChat login, phone and SMS login, the checks
 * made before any request, and the agreement and privacy links. A page is built from an Intent
 * whose selected extra names the MainActivity tab that asked for login. That value is carried
 * through phone binding to the MainActivity launch. Account state is read from the UserAccount
 * singleton, so a logout followed by a second login within one test reuses the same instance.
 */
package com.eltenex.bubbleforfun.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.account.UserAccount;
import app.dialog.LoadingDialog;

import backend.BackendServer;
import backend.User;

import com.eltenex.bubbleforfun.AboutUs.privacyActivity;
import com.eltenex.bubbleforfun.AboutUs.slaActivity;
import com.eltenex.bubbleforfun.AppTest;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.user.changePhoneActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

public class LoginActivityTest extends AppTest {

    /**
     * Returns the controller rather than the activity, so a test can hand it to the WeChat answer
     * and pause or resume the page.
     */
    private ActivityController<loginActivity> loginPage(Intent intent) {
        return Robolectric.buildActivity(loginActivity.class, intent).setup();
    }

    /**
     * Waits until the page has started something, then consumes that start and checks it targets
     * screen. The returned Intent lets the caller build that screen with the same extras.
     */
    private Intent startedBy(loginActivity login, Class<?> screen) {
        idleUntil(screen.getSimpleName(), () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void logsInWithWechatAndBindsAPhoneOnANewDevice() {
        installWechat();
        Intent asked = new Intent(app, loginActivity.class).putExtra("selected", MainActivity.tabQiandao);
        ActivityController<loginActivity> page = loginPage(asked);
        loginActivity login = page.get();
        // Device info must arrive before the click: with newDevice at 1, the WeChat login below
        // leads to phone binding, not to MainActivity.
        idleUntil("device info", () -> login.newDevice == 1);
        login.agreementCheckBox.setChecked(true);
        login.findViewById(R.id.login_button_layout).performClick();
        // A successful WeChat answer for user A; the unionid checked further down ends in this
        // same letter.
        wechatAnswers(page, BaseResp.ErrCode.ERR_OK, "A");

        // a new device and no phone yet: bind one, then the tab that asked for login opens
        changePhoneActivity bind = Robolectric.buildActivity(changePhoneActivity.class, startedBy(login, changePhoneActivity.class)).setup().get();
        UserAccount account = UserAccount.getInstance(app);
        // The account is already logged in before binding, so the bind screen only adds the phone
        // to it.
        assertTrue(account.isLoggedIn);
        assertEquals("立即绑定", ((TextView) bind.findViewById(R.id.layout_border)).getText().toString());
        bind.phoneInput.setText("13800000002");
        bind.findViewById(R.id.layout_border).performClick();
        // The first click, with a phone but no code, is refused by a toast, and the second click
        // with the code goes through.
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
        bind.codeInput.setText("1234");
        bind.findViewById(R.id.layout_border).performClick();
        idleUntil("phone bound", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        User user = BackendServer.user("13800000002");
        assertEquals("unionid_A", user.unionid);
        assertEquals(user.id, account.userId);
        assertEquals("13800000002", account.phoneNumber);
        // The tab carried from the login Intent through the bind screen into the next start.
        assertEquals(MainActivity.tabQiandao, shadowOf(bind).getNextStartedActivity().getIntExtra("selected", -1));

        // this device now knows its user: the page names the WeChat account, and logging in goes straight on
        account.logout();
        page = loginPage(asked);
        loginActivity again = page.get();
        TextView tip = again.findViewById(R.id.tips_textView);
        // The device now maps to WeChat user A, so the tip names that account and the
        // change-device layout stays hidden.
        idleUntil("device info", () -> tip.getText().toString().equals("请使用\"微信用户A\"微信账号登录"));
        assertEquals(View.GONE, again.findViewById(R.id.change_device_layout).getVisibility());
        again.agreementCheckBox.setChecked(true);
        // The final check that no dialog is showing also covers this dialog, which was opened
        // before the login.
        LoadingDialog.showShared(again); // another load's dialog is still up
        again.findViewById(R.id.login_button_layout).performClick();
        wechatAnswers(page, BaseResp.ErrCode.ERR_OK, "A");
        // No binding this time: the known device goes straight to MainActivity with the same
        // selected tab.
        Intent main = startedBy(again, MainActivity.class);
        assertEquals(MainActivity.tabQiandao, main.getIntExtra("selected", -1));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(user.id, account.userId);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void refusesWechatLoginWithoutWechatOrItsConsent() {
        // WeChat is not installed yet, so the click is refused before any WeChat request.
        ActivityController<loginActivity> page = loginPage(new Intent(app, loginActivity.class));
        loginActivity login = page.get();
        login.agreementCheckBox.setChecked(true);
        login.findViewById(R.id.login_button_layout).performClick();
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        page.pause().resume(); // back on the page that waited for WeChat
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        installWechat();
        login.findViewById(R.id.login_button_layout).performClick();
        // A user-cancel answer shows the cancel toast and leaves the account logged out.
        wechatAnswers(page, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("已取消微信授权", ShadowToast.getTextOfLatestToast());
        assertFalse(UserAccount.getInstance(app).isLoggedIn);
    }

    @Test
    public void logsInByPhoneAndSmsCode() {
        // the device's last user logged in by phone: the login page offers phone login
        loginAs("13800000001").logout();
        // The device's previous login was by phone, so once device info returns the switch-style
        // layout becomes visible.
        loginActivity page = loginPage(new Intent(app, loginActivity.class)).get();
        View switchStyle = page.findViewById(R.id.switch_style_layout);
        idleUntil("device info", () -> switchStyle.getVisibility() == View.VISIBLE);
        switchStyle.performClick();
        // Switching style starts a fresh loginActivity, which is built from that Intent to get the
        // phone form.
        loginActivity login = loginPage(startedBy(page, loginActivity.class)).get();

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
        startedBy(login, MainActivity.class);
        String token = account.authToken;
        // updateFromResponse keeps the stored token when a response carries no authorization
        // header.
        account.updateFromResponse(Response.success((Object) new HashMap<String, Object>())); // an answer without the authorization header
        assertEquals(token, account.authToken);
    }

    @Test
    public void refusesEmptyPhoneOrCodeAndUntickedAgreement() {
        // style 2 opens the phone form. Its phoneNumber is the number the send-code check compares
        // against further down.
        Intent intent = new Intent(app, loginActivity.class).putExtra("style", 2).putExtra("phoneNumber", "13800000001");
        loginActivity login = loginPage(intent).get();
        // The checks run in order: agreement first, then an empty phone, then an empty code. Each
        // click stops at the first failing check with its toast.
        login.findViewById(R.id.login_button_layout).performClick();
        assertEquals("请先阅读并同意服务协议", ShadowToast.getTextOfLatestToast());
        login.agreementCheckBox.setChecked(true);
        login.findViewById(R.id.login_button_layout).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.phone_edittext)).setText("13800000009");
        login.findViewById(R.id.login_button_layout).performClick();
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
        // the code is only sent to the device's own number
        login.findViewById(R.id.send_code_button).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(UserAccount.getInstance(app).isLoggedIn);
        // No user exists for the typed number, so none of these refusals created one on the
        // backend.
        assertTrue(BackendServer.user("13800000009") == null);
    }

    @Test
    public void opensAgreementAndPrivacyPages() {
        loginActivity login = loginPage(new Intent(app, loginActivity.class)).get();
        login.findViewById(R.id.service_lua_textview).performClick();
        assertEquals(slaActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.login_privacy_textView).performClick();
        // The earlier start was already consumed, so this call sees only the privacy launch.
        assertEquals(privacyActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
