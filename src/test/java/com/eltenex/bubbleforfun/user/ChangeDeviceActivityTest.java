/*
 * Tests moving an account to a new device. WeChat authorisation, two screenshot picks and a
 * receiving phone number lead to a confirm dialog; after it, the backend holds both pictures, and
 * the login page shows the application's status page. Pictures come from the Gallery content
 * provider, whose one-row cursor hands the activity a file path. pick() writes bytes to a
 * temporary file, taps a slot and returns that file's URI as the pick result, and authorise() taps
 * the WeChat button and has AppTest deliver WeChat's answer.
 */
package com.eltenex.bubbleforfun.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.eltenex.bubbleforfun.AppTest;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.login.loginActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ChangeDeviceActivityTest extends AppTest {

    /** The phone's gallery: content://gallery/<path> is the picture stored at that path (MediaStore's DATA column); content://docs/… names a document with no path. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // For the docs authority the cursor has only a display-name column, so a caller
            // looking for the path column finds none; for gallery URIs the columns are whatever
            // the caller asked for.
            MatrixCursor cursor = new MatrixCursor(uri.getAuthority().equals("docs") ? new String[] {"_display_name"} : projection);
            // The single row holds the URI's path; for the gallery URIs built by pick() that path
            // is the temporary file's absolute path.
            cursor.addRow(new Object[] {uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations return null or 0, so query is the only one that yields
            // data.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps a picture slot and picks a picture with these bytes in the gallery. */
    private void pick(changeDeviceActivity screen, int slot, byte[] picture) throws IOException {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // The file lives in the app's cache directory and holds the exact bytes the backend is
        // later expected to store.
        File file = File.createTempFile("picked", ".jpg", app.getCacheDir());
        Files.write(file.toPath(), picture);
        screen.findViewById(slot).performClick();
        // The slot tap must start an ACTION_PICK for a result; the answer is delivered against
        // that same intent so that the activity sees the request it made for that slot.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + file.getPath())));
    }

    private static void authorise(ActivityController<changeDeviceActivity> page, int errCode, String code) {
        // The WeChat button sits on the device-change page itself, so authorising happens from
        // there.
        page.get().findViewById(R.id.change_device_weixin_login).performClick();
        wechatAnswers(page, errCode, code);
    }

    @Test
    public void appliesToMoveTheAccountToThisDevice() throws IOException {
        installWechat();
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        // The login page loads device information asynchronously; once newDevice reads 1, the
        // change-device entry starts changeDeviceActivity.
        idleUntil("device info", () -> login.newDevice == 1);
        login.findViewById(R.id.change_device_layout).performClick();
        ActivityController<changeDeviceActivity> page = Robolectric.buildActivity(changeDeviceActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        changeDeviceActivity screen = page.get();
        authorise(page, BaseResp.ErrCode.ERR_OK, "Z");
        idleUntil("authorised", () -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
        // The nickname comes from the authorisation code Z, and the WeChat button is hidden after
        // success.
        assertEquals("微信用户Z", ((TextView) screen.findViewById(R.id.change_device_nick_name)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.change_device_weixin_login).getVisibility());
        // The two pictures have different bytes, so the upload checks below can tell which slot
        // went where.
        byte[] imei = {1, 2, 3}, idCard = {4, 5, 6, 7};
        pick(screen, R.id.change_device_imei_layout, imei);
        pick(screen, R.id.change_device_idcard_layout, idCard);
        ((EditText) screen.findViewById(R.id.change_device_receive_phone)).setText("13800000005");
        screen.findViewById(R.id.change_device_commit).performClick();
        // With every field filled, commit shows a confirm dialog naming the WeChat account.
        assertEquals("微信账号:微信用户Z", ((TextView) screen.findViewById(R.id.wechat_name_txt)).getText().toString());
        screen.findViewById(R.id.alert_dialog_cancel).performClick(); // 确定

        idleUntil("the review notice", () -> screen.findViewById(R.id.desc_txt) != null);
        // The notice repeats the receiving number typed above.
        assertEquals("您的申请将在1-3个工作日内审核，结果将以短信形式发送至手机号“13800000005”请注意查收~",
                ((TextView) screen.findViewById(R.id.desc_txt)).getText().toString());
        // Uploads are named by the Base64 of the WeChat union id, unionid_Z, with the suffixes
        // _imei.jpg and _pid.jpg; the phone number and nickname are sent as form fields with the
        // IMEI picture.
        String name = Base64.getEncoder().encodeToString("unionid_Z".getBytes());
        assertArrayEquals(imei, BackendServer.upload(name + "_imei.jpg"));
        assertArrayEquals(idCard, BackendServer.upload(name + "_pid.jpg"));
        assertEquals("phonenumber=13800000005&nickname=微信用户Z", BackendServer.uploadFields(name + "_imei.jpg"));

        // back on the login page, the device's application is under review
        loginActivity again = Robolectric.buildActivity(loginActivity.class).setup().get();
        // A new login page now reads deviceStatus 1, and the same entry then opens the status
        // activity instead, showing the pending text with text3 hidden.
        idleUntil("device info", () -> again.deviceStatus == 1);
        again.findViewById(R.id.change_device_layout).performClick();
        changedevice_shenheActivity review = Robolectric.buildActivity(changedevice_shenheActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("审核中...", ((TextView) review.findViewById(R.id.text1)).getText().toString());
        assertEquals(View.GONE, review.findViewById(R.id.text3).getVisibility());
    }

    @Test
    public void refusesAnIncompleteApplication() throws IOException {
        installWechat();
        ActivityController<changeDeviceActivity> page = Robolectric.buildActivity(changeDeviceActivity.class).setup();
        changeDeviceActivity screen = page.get();
        View commit = screen.findViewById(R.id.change_device_commit);
        commit.performClick();
        // The checks run in a fixed order: WeChat authorisation first, then the receiving number,
        // the IMEI screenshot and the ID-card screenshot.
        assertEquals("请使用微信授权", ShadowToast.getTextOfLatestToast());
        authorise(page, BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        // A denied authorisation only shows a toast, so the page can be authorised again.
        assertEquals("微信授权被拒绝", ShadowToast.getTextOfLatestToast());
        authorise(page, BaseResp.ErrCode.ERR_OK, "Z");
        idleUntil("authorised", () -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
        commit.performClick();
        assertEquals("请填写接收结果手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.change_device_receive_phone)).setText("13800000005");
        commit.performClick();
        assertEquals("请上传新手机IMEI截图", ShadowToast.getTextOfLatestToast());
        Robolectric.setupContentProvider(Gallery.class, "docs"); // a document without a file path fills no slot
        screen.findViewById(R.id.change_device_imei_layout).performClick();
        // The docs URI is answered without a path column, so after this result the IMEI slot stays
        // empty.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
        commit.performClick();
        assertEquals("请上传新手机IMEI截图", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.change_device_imei_layout, new byte[] {1});
        commit.performClick();
        assertEquals("请上传身份证正面截图", ShadowToast.getTextOfLatestToast());
        // The confirm dialog never opened, because the ID-card check failed first.
        assertNull(screen.findViewById(R.id.wechat_name_txt));
        // The contact button is in the title bar, and it copies the support email address to the
        // clipboard.
        screen.titleBar.findViewById(R.id.change_device_contact_kefu).performClick();
        assertEquals("已复制邮箱", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void showsTheReviewResultAndTheGuide() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A shenhe value of 3 with a content string opens the page in its failed state, showing
        // that string as the reason.
        Intent refused = new Intent(app, changedevice_shenheActivity.class).putExtra("shenhe", 3).putExtra("content", "截图不清晰");
        changedevice_shenheActivity review = Robolectric.buildActivity(changedevice_shenheActivity.class, refused).setup().get();
        assertEquals("审核失败", ((TextView) review.findViewById(R.id.text1)).getText().toString());
        assertEquals("失败原因：截图不清晰", ((TextView) review.findViewById(R.id.text2)).getText().toString());
        // text3 brings up a view whose title copies the support address when tapped; close_button
        // removes that view.
        review.findViewById(R.id.text3).performClick();
        review.findViewById(R.id.title).performClick();
        assertEquals("已复制邮箱", ShadowToast.getTextOfLatestToast());
        assertEquals("support@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        review.findViewById(R.id.close_button).performClick();
        assertNull(review.findViewById(R.id.title));

        changedevice_guid_activity guide = Robolectric.buildActivity(changedevice_guid_activity.class).setup().get();
        // The guide page copies the app's download address to the clipboard.
        guide.findViewById(R.id.copy_download_url).performClick();
        assertEquals("已复制下载地址", ShadowToast.getTextOfLatestToast());
        assertEquals("http://www.download.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
