/*
 * Tests the settings list: rows are found by title among the activity's items and clicked through
 * the list view with the adapter's view of the row. It checks the row titles and subtitles, where
 * each row leads when logged in or out, the copied contact address and the push switch. It also
 * checks cache clearing after confirmation and the new size, the update check against the server's
 * version, and a confirmed logout that also clears the stored session.
 */
package com.eltenex.bubbleforfun.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.account.UserAccount;
import app.settings.list.SettingItem;

import backend.BackendServer;

import com.eltenex.bubbleforfun.AboutUs.AboutUsActivity;
import com.eltenex.bubbleforfun.AppTest;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.login.loginActivity;
import com.eltenex.bubbleforfun.user.userInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTest {

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Returns the position of the first row with that title; an unknown title fails the test at
     * once instead of clicking a wrong row.
     */
    private static int row(SettingActivity settings, String title) {
        for (int i = 0; i < settings.items.size(); i++) {
            if (settings.items.get(i).title.equals(title)) return i;
        }
        throw new AssertionError("no row " + title);
    }

    private static void click(SettingActivity settings, String title) {
        int p = row(settings, title);
        // The row's view is built from the adapter, so the click carries a real child view, with p
        // as both position and id.
        settings.listView.performItemClick(settings.adapter.getView(p, null, settings.listView), p, p);
    }

    /**
     * Returns the class name of the next started activity, or null if none; each call takes that
     * intent off the shadow's queue.
     */
    private static String next(SettingActivity settings) {
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String text(SettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsOpenTheirPagesCopyTheAddressAndAskLoginWhenLoggedOut() {
        SettingActivity settings = open();
        List<String> titles = new ArrayList<>();
        // Rows with empty titles are skipped, so only titled rows are compared.
        for (SettingItem item : settings.items) if (!item.title.isEmpty()) titles.add(item.title);
        assertEquals(List.of("个人信息", "关于我们", "联系我们", "个性化推送", "清除缓存", "检查更新"), titles);
        assertEquals("V1.0", settings.items.get(row(settings, "检查更新")).subtitle);

        click(settings, "个人信息");
        // Logged out, the personal info row starts login with tabMypage in the selected extra.
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(loginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MainActivity.tabMypage, login.getIntExtra("selected", -1));
        click(settings, "关于我们");
        assertEquals(AboutUsActivity.class.getName(), next(settings));
        click(settings, "联系我们");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("contact@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制邮箱", ShadowToast.getTextOfLatestToast());
        int push = row(settings, "个性化推送");
        ((CompoundButton) settings.adapter.getView(push, null, settings.listView).findViewById(R.id.setting_item_switch)).setChecked(true);
        // Turning the push switch on while logged out also opens login.
        assertEquals(loginActivity.class.getName(), next(settings));

        loginAs("13800000001");
        // A new screen is opened after login; its last row is then 退出登录, and personal info opens
        // the user page.
        settings = open();
        assertEquals("退出登录", settings.items.get(settings.items.size() - 1).title);
        click(settings, "个人信息");
        assertEquals(userInfoActivity.class.getName(), next(settings));
    }

    @Test
    public void clearsTheCacheAfterConfirmingAndShowsTheNewSize() throws Exception {
        // A 1 MiB file in the cache dir makes the cache row read 1.0M.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "images.bin"))) {
            out.write(new byte[1024 * 1024]);
        }
        SettingActivity settings = open();
        assertEquals("1.0M", settings.items.get(row(settings, "清除缓存")).subtitle);
        click(settings, "清除缓存");
        assertEquals("确认清除缓存?", text(settings, R.id.content));
        // Confirming deletes every cache file, shows 清除成功, sets the subtitle to 0M and closes the
        // dialog.
        settings.findViewById(R.id.right_btn).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0M", settings.items.get(row(settings, "清除缓存")).subtitle);
        assertEquals(0, app.getCacheDir().list().length);
        assertNull(settings.findViewById(R.id.right_btn));

        click(settings, "清除缓存"); // nothing left to clear: no confirm
        assertNull(settings.findViewById(R.id.right_btn));
    }

    @Test
    public void checksForUpdatesAndInstallsANewerVersion() {
        SettingActivity settings = open();
        click(settings, "检查更新");
        // With the server's version as it starts, the check ends in the toast 已是最新版本.
        idleUntil("no newer version", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // A version_code of 2 on the server's version makes the next check show the update dialog.
        BackendServer.version.addProperty("version_code", 2);
        click(settings, "检查更新");
        idleUntil("update dialog", () -> settings.findViewById(R.id.ok_alert) != null);
        assertEquals("发现新版本", text(settings, R.id.title_alert));
        assertEquals("修复已知问题", text(settings, R.id.des_alert));
        // OK starts an ACTION_VIEW intent for the download address.
        settings.findViewById(R.id.ok_alert).performClick();
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("http://main-test.example/download/bubbleforfun.apk", install.getDataString());
    }

    @Test
    public void logsOutAfterConfirming() {
        UserAccount account = loginAs("13800000001");
        SettingActivity settings = open();
        click(settings, "退出登录");
        // Cancel closes the dialog and keeps the session.
        settings.findViewById(R.id.dialogcancel).performClick();
        assertNull(settings.findViewById(R.id.dialogconfirm));
        assertTrue(account.isLoggedIn);

        click(settings, "退出登录");
        // Confirming logs out and finishes the screen.
        settings.findViewById(R.id.dialogconfirm).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(account.isLoggedIn);
        UserAccount.instance = null; // the next process start reads the stored session
        assertFalse(UserAccount.getInstance(app).isLoggedIn);
    }
}
