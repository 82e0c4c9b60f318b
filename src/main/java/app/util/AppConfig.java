/*
 * Static configuration read across the app: identifiers and keys for signing and decryption, the
 * debug flag, reminder notification text, and the isRelease environment switch. ImageUploader uses
 * isRelease to choose its server. The ClickEvent constants are the names EventLogger logs. The
 * nested holders give fixed page, position, reward kind and reward source labels.
 */
package app.util;

import android.content.Context;

/**
 * 应用配置：环境开关、密钥与埋点常量
 */
public class AppConfig {

    public static final String WECHAT_APP_ID = "wx0000000000000000";
    public static final String softId = "10001";
    public static final String signKey = "pplw_sign_key";
    /**
     * Used as the raw AES key by AndroidUtils.decryptAes, so its UTF-8 length must stay a valid
     * AES key size.
     */
    public static final String aesKey = "pplwAdvConfig16B";
    /**
     * Mutable at runtime, unlike the constants around it.
     */
    public static boolean debugMode = false;

    public static final String notifyTitle = "泡泡乐玩签到提醒";
    public static final String notifyContent = "今天还没有签到，快来领取金币吧";

    /** 正式环境为 true，测试环境为 false */
    public static boolean isRelease() {
        // Fixed to false, so every caller, including ImageUploader's choice of base URL, takes the
        // test branch.
        return false;
    }

    /** 渠道号 */
    public static String getQid(Context context) {
        // The Context is ignored, and the same channel value is returned for every caller.
        return "pplw";
    }

    public static void checkConfig() {
    }

    /** 点击事件 */
    public enum ClickEvent {
        /**
         * EventLogger logs each constant via name(), so renaming a constant changes the logged
         * event. The mixed camelCase and upper-case names are logged exactly as written.
         */
        DIALOG_CANCEL, DIALOG_CONFIRM, GOLD_DOUBLE, GOLD_SKIP, POPUP_ACTION, POPUP_SKIP, REWARD_CLOSE,
        SLA_AGREE, SLA_EXIT, CAPACITY_CLOSE, NEXT_BUTTON, GET_BUTTON, FIRST_TAB, SECOND_TAB, THIRD_TAB,
        CHANGE_DEVICE_WEIXIN_LOGIN, CHANGE_DEVICE_IMEI, CHANGE_DEVICE_IDCARD, CHANGE_DEVICE_COMMIT, CHANGE_DEVICE_CONTACT,
        CONFIRM_BIND, GET_CODE, CHANGE_PHONE, COPY_LINK, CHANGE_WECHAT, CHANGE_WECHAT_CONFIRM, CHANGE_WECHAT_CANCEL,
        WECHAT_ACCOUNT_ITEM, GENDER_ITEM, BIRTH_YEAR_ITEM, PHONE_ITEM, CHANGE_DEVICE_ITEM, GENDER_SELECT,
        SAVE_USER_INFO, CALENDAR_SWITCH, SIGN_CLAIM, GO_SHOUJINBI, TASK_ITEM_CLICK, MY_MONEY_EARN_MORE,
        MY_MONEY_WITHDRAW, MY_MONEY_EXCHANGE, MY_MONEY_INCOME_TAB, MY_MONEY_EXPENSE_TAB, EXCHANGE_BUTTON,
        EXCHANGE_RECORD, EXCHANGE_ITEM, EXCHANGE_GUIDE, TAKE_CASH_GUIDE, WITHDRAW_CLICK, RECORD_CLICK,
        ITEM_CLICK, GUIDE_CONFIRM_CLICK, SECOND_GUIDE_CLICK, logoutConfirm, logoutCancel, settingUserInfo,
        settingAboutUs, settingContactUs, settingCheckUpdate, settingLogout, settingClearCache, COLLECT_GOLD,
        FILL_UP, STRATEGY, MY_MONEY, GOLD_TO_MONEY, BUBBLE_CLICK, MISSION_CLICK, GUIDE_GOT_IT, TASK_GUIDE_GOT_IT,
        KEFU_FEEDBACK, ZHUANZHUAN_REWARD_ITEM, ZHUANZHUAN_MISSION, ZHUANZHUAN_LOTTERY, ZHUANZHUAN_LEVEL5_ITEM,
        TASK_GUIDE_KNOWN, ZHUANZHUAN_CASH, ZHUANZHUAN_BALANCE, OVERLAY_GUIDE_KNOWN, SHARE_GUIDE_KNOWN,
        REDBAG_POP_TAKE_CASH, REDBAG_POP_CLOSE, LOGIN_POP_LOGIN, LOGIN_POP_CLOSE, AVATAR_OR_NICKNAME,
        USER_INFO, COPY_INVITE_CODE, BIND_PHONE, WRITE_INVITE_CODE, INCOME_DETAILS, CUSTOMER_SERVICE,
        TAKE_CASH, BALANCE_TRANSFER, INVITE_DETAILS, INVITE_FRIEND, SHARE_INVITE, ABOUT_US, SETTINGS,
        LOGIN_WECHAT, LOGIN_PHONE, LOGIN_SLA, LOGIN_PRIVACY, LOGIN_COPY_EMAIL, LOGIN_CHANGE_DEVICE, LOGIN_SEND_CODE,
        SUBMIT_INVITE_CODE
    }

    /**
     * Page keys as plain strings. TAKE_CASH and GOLD_TO_MONEY hold the same values as in PosType,
     * so the two sets are told apart only by where they are used.
     */
    public static class PageType {
        public static final String SHOUJINBI = "shoujinbi";
        public static final String LOTTERY = "lottery";
        public static final String TAKE_CASH = "takecash";
        public static final String GOLD_TO_MONEY = "gold_to_money";
    }

    public static class PosType {
        public static final String COLLECT_GOLD = "collect_gold";
        public static final String BUBBLE = "bubble";
        public static final String LOTTERY = "lottery";
        public static final String TAKE_CASH = "takecash";
        public static final String GOLD_TO_MONEY = "gold_to_money";
    }

    public static class RewardKind {
        public static final String COIN = "coin";
    }

    /**
     * These labels are user-facing text rather than codes.
     */
    public static class RewardSource {
        public static final String SIGN = "签到奖励";
        public static final String TASK = "任务奖励";
    }
}
