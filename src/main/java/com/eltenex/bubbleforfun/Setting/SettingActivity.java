/*
 * Builds the settings screen as a list of SettingItem rows and uses each row's title text to
 * decide what a tap or a switch change does. loadSettings fills the list once in onCreate. It
 * places empty-titled rows of type 4 between groups, adds most rows only when ConfigManager's
 * isEnabled() returns false, and adds a final spacer and default item only for a logged-in user.
 * onResume refreshes the notification row's checked state. onItemClick dispatches by title to a
 * login-guarded profile page, the about page, copying a contact address, an update check, a logout
 * confirmation overlay, or cache clearing. onItemChecked handles switch changes after a login
 * check.
 */
package com.eltenex.bubbleforfun.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ClipboardUtils;
import app.util.AndroidUtils;
import app.util.AppConfig.ClickEvent;
import app.util.PopupManager;
import app.config.ConfigManager;
import app.settings.list.SettingsAdapter;
import app.settings.list.SettingItem;
import app.update.UpdateManager;
import app.account.UserAccount;
import app.EventLogger;

import com.eltenex.bubbleforfun.AboutUs.AboutUsActivity;
import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.login.loginActivity;
import com.eltenex.bubbleforfun.user.userInfoActivity;

import java.util.LinkedList;
import java.util.List;

public class SettingActivity extends CustomBaseActivity implements SettingsAdapter.OnItemCheckedListener, AdapterView.OnItemClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    public List<SettingItem> items;
    public ListView listView;
    public UpdateManager updateChecker;

    public SettingsAdapter adapter = null;
    /**
     * Switch to turn on when the request with code 1 is granted; each onItemChecked call clears it
     * first.
     */
    public CompoundButton pendingSwitch = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_setting, null, false);
        super.LinearLayoutAddContentView(view);
        setTitleText("设置");

        loadSettings();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only when the list exists; at the first row titled "显示通知栏" it sets checked from the
        // current system notification setting, pushes the list back to the adapter and stops, and
        // if no row has that title nothing changes.
        if (!(items == null || items.size() <= 0)) {
            int i = 0;
            while (i < items.size()) {
                SettingItem item = items.get(i);
                if (item.title.equals("显示通知栏")) {
                    item.checked = AndroidUtils.isNotificationEnabled(SettingActivity.this);
                    // The cast relies on items being the LinkedList created in loadSettings.
                    adapter.setItems((LinkedList<SettingItem>) items);
                    return;
                } else {
                    ++ i;
                }
            }
        }
    }

    public final void showLogoutDialog() {
        // The logout confirmation is an inflated layout laid over the whole activity through
        // addContentView; the buttons below either log out or remove it again.
        final View myView = getLayoutInflater().inflate(R.layout.dialog_use_overdue, null, false);
        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks so they do not reach the views underneath
            }
        });
        TextView confirmButton = myView.findViewById(R.id.dialogconfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(SettingActivity.this, ClickEvent.logoutConfirm);
                // Confirming logs the event, logs the account out and closes this screen.
                UserAccount.getInstance(SettingActivity.this).logout();
                finish();
            }
        });
        TextView cancelButton = myView.findViewById(R.id.dialogcancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(SettingActivity.this, ClickEvent.logoutCancel);
                // Cancel detaches the overlay from its parent, which returns the screen to the
                // settings list.
                ViewGroup viewGroup = (ViewGroup) myView.getParent();
                viewGroup.removeView(myView);
            }
        });
        SettingActivity.this.addContentView(myView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        SettingItem item = null;
        String title = "";
        // Position 0 (the leading spacer) and out-of-range positions leave title empty, which
        // matches no case, so the tap does nothing.
        if (position > 0 && position < items.size()) {
            item = items.get(position);
            title = item.title;
        }

        switch (title) {
            case "个人信息":
                EventLogger.logEvent(SettingActivity.this, ClickEvent.settingUserInfo);
                // A true result means the login flow was started instead, so the profile page is
                // not opened.
                if (loginActivity.startLoginIfLoggedOut(this, MainActivity.tabMypage)) {
                    return;
                }
                startActivity(new Intent(SettingActivity.this, userInfoActivity.class));
                break;
            case "常见问题":
                // Tapping this title does nothing.
                break;
            case "关于我们":
                EventLogger.logEvent(SettingActivity.this, ClickEvent.settingAboutUs);
                startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
                break;
            case "联系我们":
                EventLogger.logEvent(SettingActivity.this, ClickEvent.settingContactUs);
                ClipboardUtils.copyText(ClipboardUtils.getClipboardManager(this), "contact@mail.example");
                AndroidUtils.showToast("已复制邮箱", this);
                break;
            case "检查更新":
                EventLogger.logEvent(SettingActivity.this, ClickEvent.settingCheckUpdate);
                // The UpdateManager is created in manual mode on the first tap and reused for
                // later taps.
                if (updateChecker == null) {
                    updateChecker = new UpdateManager(SettingActivity.this, UpdateManager.MODE_MANUAL);
                }
                updateChecker.checkForUpdate();
                break;
            case "退出登录":
                EventLogger.logEvent(SettingActivity.this, ClickEvent.settingLogout);
                showLogoutDialog();
                break;
            case "清除缓存":
                EventLogger.logEvent(SettingActivity.this, ClickEvent.settingClearCache);
                // A "0M" subtitle means there is nothing to clear, so the tap is ignored; item is
                // non-null here because the title matched a row.
                if (item != null && item.subtitle.equals("0M")) {
                    return;
                }

                new PopupManager().showChoiceDialog(SettingActivity.this,
                        "提示", "确认清除缓存?", new String[] { "取消", "确定" }, "设置页", new PopupManager.PopupCallback() {
                    @Override
                    public void onConfirm() {
                        AndroidUtils.clearCache(SettingActivity.this);
                        AndroidUtils.showToast("清除成功", SettingActivity.this);
                        // Recomputes the size after clearing; if reading it fails, the row shows
                        // "0M", which also makes later taps be ignored.
                        String newCache;
                        try {
                            newCache = AndroidUtils.getCacheSize(SettingActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            newCache = "0M";
                        }
                        // Uses the clicked position captured from onItemClick to update that row's
                        // subtitle, then refreshes the adapter.
                        SettingItem item = items.get(position);
                        item.subtitle = newCache;
                        adapter.setItems((LinkedList<SettingItem>) items);
                        return;
                    }

                    @Override
                    public void onCancel() {
                        return;
                    }
                });
                break;
        }
    }

    public final void loadSettings() {

        UserAccount user = UserAccount.getInstance(this);
        int signChecked;
        // The preferences file is per user, e.g. user 42 reads "pplwNotify_42"; a missing key
        // gives 0, and only values above 0 start the push switch as checked.
        signChecked = getSharedPreferences(String.format("pplwNotify_%d", user.userId), Context.MODE_PRIVATE).getInt("signChecked", 0);

        String version = AndroidUtils.getVersionName(this);

        ConfigManager appCfg = ConfigManager.getInstance(SettingActivity.this);
        items = new LinkedList<>();
        items.add(new SettingItem("", "", 4, false, false));
        items.add(new SettingItem("个人信息", "", 0, false, true));

        // When isEnabled() is true, only the leading spacer, the profile row and the about row
        // come before the logged-in section.
        if (!appCfg.isEnabled()) {
            items.add(new SettingItem("", "", 4, false, false));
        }

        items.add(new SettingItem("关于我们", "", 0, false, true));

        if (!appCfg.isEnabled()) {

            String cache;
            try {
                // If the cache size can't be read, "0M" is shown, which makes the clear-cache tap
                // a no-op.
                cache = AndroidUtils.getCacheSize(SettingActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                cache = "0M";
            }

            items.add(new SettingItem("联系我们", "", 0, false, false));
            items.add(new SettingItem("", "", 4, false, false));
            items.add(new SettingItem("个性化推送", "", 2, signChecked > 0, true));
            items.add(new SettingItem("清除缓存", cache, 1, false, true));
            // The subtitle is the app's version name with a "V" prefix.
            items.add(new SettingItem("检查更新", "V" + version, 1, false, false));

        }

        // Only logged-in users get this trailing spacer and default-constructed row.
        if (user.isLoggedIn) {
            items.add(new SettingItem("", "", 4, false, false));
            items.add(new SettingItem());
        }

        listView = (ListView) findViewById(R.id.listview);
        adapter = new SettingsAdapter((LinkedList<SettingItem>) items, getLayoutInflater());
        // This activity receives both switch changes and row taps.
        adapter.setListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

    }

    @Override
    public void onItemChecked(CompoundButton compoundButton, boolean checked, String title) {

        pendingSwitch = null;

        // When logged out, the login flow starts and the switch change is not handled further.
        if (loginActivity.startLoginIfLoggedOut(this, MainActivity.tabMypage)) {
            return;
        }

        switch (title) {
            case "签到提醒":
                break;
            case "显示通知栏":
                // For the notification row the button is set to the inverse of the reported value,
                // so the switch does not stay where the user moved it.
                if (checked) {
                    compoundButton.setChecked(false);
                } else {
                    compoundButton.setChecked(true);
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only request code 1 is handled; a granted first result turns the pending switch
                // on, while a denial or an empty result leaves it unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingSwitch != null) {
                        pendingSwitch.setChecked(true);
                    }
                }
                return;
            }
        }
    }

}
