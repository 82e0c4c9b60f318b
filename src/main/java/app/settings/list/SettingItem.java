/*
 * Row model for the settings list, read by SettingsAdapter. The no-argument constructor builds the
 * logout row and relies on the field defaults: type 3, unchecked and no divider.
 */
package app.settings.list;

/**
 * 设置页的一行
 *     type 0：普通行  1：右侧带说明文字  2：开关  3：退出登录  4：空白间隔
 */
public class SettingItem {
    public String title;
    public String subtitle;
    public int type = 3;
    public boolean checked = false;    // 开关是否打开
    public boolean showDivider = false;    // 是否显示下方分隔线

    public SettingItem(String title, String subtitle, int type, boolean checked, boolean showDivider) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
        this.checked = checked;
        this.showDivider = showDivider;
    }

    // 退出登录
    public SettingItem() {
        this.title = "退出登录";
        this.subtitle = "";
    }
}
