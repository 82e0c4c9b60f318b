/*
 * Keeps the signed-in user's profile, coin and money totals and auth token in one shared object,
 * loaded from the local database on first use. A network response refreshes the fields through
 * updateFromResponse, which then calls save to write them back as a JSON string under the same
 * keys the constructor reads, with login state 1. logout writes state 0 with empty info and resets
 * the fields, so the next load starts from defaults. Level progress and grade value are worked out
 * from coin thresholds held in the shared config.
 */
package app.account;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonObject;

import retrofit2.Response;

import app.config.ConfigManager;
import app.db.WalkDatabase;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount {
    /**
     * Shared instance set by getInstance; its public fields are read and changed in place.
     */
    public static UserAccount instance;
    public Context context;
    public String authToken;
    public int userId;
    public String userName;
    public int gender;
    public long birthday;
    public String inviteCode;
    public String phoneNumber;
    public String avatarUrl;
    public String weixinId;
    public String weixinOpenId;
    public String weixinSex;
    public String weixinAvatar;
    public String weixinNickname;
    public boolean isLoggedIn;
    public long gold;
    public long lockedGold;
    public double balance;
    public int signState;
    public String inviter;
    public int vipState;
    public double totalMoney;
    public String weixinProvince;
    public int grade;
    public long totalGold;
    public double historyTotalMoney;
    public int newUserState;
    public int newPeopleFlag;
    public int cashNewUserState;

    /**
     * Lazily creates the single instance; the Context from the first call is kept and contexts
     * passed later are ignored.
     */
    public static synchronized UserAccount getInstance(Context context) {
        if (instance == null) {
            instance = new UserAccount(context);
        }
        return instance;
    }

    /**
     * Starts from reset defaults, then overlays the JSON stored in the database; empty or
     * unparseable data returns early, leaving the user logged out with an empty token.
     */
    public UserAccount(Context context) {
        this.context = context;
        reset();

        WalkDatabase db = WalkDatabase.getInstance(context);
        String jsonString = db.getInfo();
        if (jsonString == null || jsonString.length() == 0) {
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return;
        }

        // Missing keys fall back to the org.json defaults: 0 for optInt and optLong, an empty
        // string for optString, and NaN for optDouble.
        userId = json.optInt("userid");
        avatarUrl = json.optString("headerImageUrl");
        userName = json.optString("userName");
        gender = json.optInt("sex");
        birthday = json.optLong("birthday");
        inviteCode = json.optString("inviteCode");
        phoneNumber = json.optString("phoneNumber");
        weixinId = json.optString("weixin_id");
        weixinOpenId = json.optString("weixin_openid");
        weixinSex = json.optString("weixin_sex");
        weixinAvatar = json.optString("weixin_headImage");
        weixinNickname = json.optString("weixin_nickName");
        weixinProvince = json.optString("weixin_province");
        gold = json.optLong("gold");
        lockedGold = json.optLong("lockgold");
        totalMoney = json.optDouble("totalMoney");
        totalGold = json.optLong("totalGold");
        historyTotalMoney = json.optDouble("historyTotalMoney");
        balance = json.optDouble("money");
        signState = json.optInt("sign_state");
        inviter = json.optString("inviter");
        vipState = json.optInt("vipState");
        grade = json.optInt("grade");
        newUserState = json.optInt("newer");
        newPeopleFlag = json.optInt("isNew");
        cashNewUserState = json.optInt("takecashNewer");
        // Login state and token are only read once stored info has parsed; save writes state 1 and
        // logout writes 0, so the flag follows the last of those calls.
        isLoggedIn = (db.getLoginState() == 1);
        authToken = db.getToken();
    }

    /**
     * Clears each profile, balance and login field to empty or zero, except grade, which starts at
     * 1, the same floor updateFromResponse enforces.
     */
    public final void reset() {
        authToken = "";
        userId = 0;
        userName = "";
        gender = 0;
        birthday = 0L;
        inviteCode = "";
        phoneNumber = "";
        avatarUrl = "";
        weixinId = "";
        weixinOpenId = "";
        weixinSex = "";
        weixinAvatar = "";
        weixinNickname = "";
        gold = 0L;
        lockedGold = 0L;
        balance = 0.0d;
        isLoggedIn = false;
        signState = 0;
        inviter = "";
        vipState = 0;
        totalMoney = 0.0d;
        weixinProvince = "";
        grade = 1;
        totalGold = 0L;
        historyTotalMoney = 0.0d;
        newUserState = 0;
        newPeopleFlag = 0;
        cashNewUserState = 0;
    }

    public void updateFromResponse(Response<Object> response) {
        // Without an authorization header nothing is changed, not even the token.
        String authHeader = response.headers().get("authorization");
        if (authHeader == null || authHeader.length() == 0) {
            return;
        }
        authToken = authHeader;
        // Keeps only the last space-separated word, so a header such as "Bearer abc" stores "abc";
        // a header without spaces is kept whole.
        String[] authParts = authToken.split(" ");
        if (authParts.length >= 2) {
            authToken = authParts[authParts.length - 1];
        }

        // The body is taken as a Map and wrapped as JSON; an empty body or a missing or empty data
        // object returns after the token was replaced in memory but before the login flag is set
        // or anything is saved.
        JSONObject root = new JSONObject((Map) response.body());
        if (root.length() == 0) {
            return;
        }

        JSONObject data = root.optJSONObject("data");
        if (data == null || data.length() == 0) {
            return;
        }

        // Each section is optional and only fields of sections present are overwritten;
        // weixinAvatar, signState, vipState and lockedGold are not touched here, so they keep
        // their earlier values.
        JSONObject userInfo = data.optJSONObject("user_info");
        if (userInfo != null) {
            JSONObject userObj = userInfo.optJSONObject("user");
            newUserState = userInfo.optInt("exclusive_new_people_status");
            cashNewUserState = userInfo.optInt("balance_exclusive_new_people_status");
            if (userObj != null) {
                userName = userObj.optString("name");
                inviteCode = userObj.optString("invitation_code");
                avatarUrl = userObj.optString("head_image_url");
                gender = userObj.optInt("sex");
                birthday = userObj.optLong("birthday");
                inviter = userObj.optString("invitees");
                userId = userObj.optInt("id");
                newPeopleFlag = userObj.optInt("is_new_people");
            }

            JSONObject passports = userInfo.optJSONObject("passports");
            if (passports != null) {
                JSONObject phone = passports.optJSONObject("phone");
                if (phone != null) {
                    phoneNumber = phone.optString("phone_number");
                }

                JSONObject wechat = passports.optJSONObject("wechat");
                if (wechat != null) {
                    weixinId = wechat.optString("unionid");
                    weixinOpenId = wechat.optString("openid");
                    weixinNickname = wechat.optString("nickname");
                    weixinSex = wechat.optString("sex");
                    weixinProvince = wechat.optString("province");
                }
            }
        }

        JSONObject accountInfo = data.optJSONObject("account_info");
        if (accountInfo != null) {
            balance = accountInfo.optDouble("balance");
            gold = accountInfo.optLong("coin");
            totalMoney = accountInfo.optDouble("assets");
            totalGold = accountInfo.optLong("coin_history_all");
            historyTotalMoney = accountInfo.optDouble("balance_history_all");
            grade = accountInfo.optInt("grade");
            // A grade of 0, which is also what a missing key yields, is raised to 1 to match the
            // reset default.
            if (grade == 0) {
                grade = 1;
            }
        }

        // Reaching this point marks the session logged in and persists everything, including the
        // new token.
        isLoggedIn = true;
        save();
    }

    /**
     * Serializes fields under the keys the constructor reads back; the token and login state 1 are
     * stored beside the JSON, and the database handle is closed after writing.
     */
    public void save() {
        JsonObject json = new JsonObject();
        json.addProperty("userid", this.userId);
        json.addProperty("headerImageUrl", this.avatarUrl);
        json.addProperty("phoneNumber", this.phoneNumber);
        json.addProperty("weixin_id", this.weixinId);
        json.addProperty("weixin_headImage", this.weixinAvatar);
        json.addProperty("weixin_nickName", this.weixinNickname);
        json.addProperty("weixin_sex", this.weixinSex);
        json.addProperty("weixin_openid", this.weixinOpenId);
        json.addProperty("sex", this.gender);
        json.addProperty("sign_state", this.signState);
        json.addProperty("userName", this.userName);
        json.addProperty("gold", this.gold);
        json.addProperty("inviteCode", this.inviteCode);
        json.addProperty("lockgold", this.lockedGold);
        json.addProperty("inviter", this.inviter);
        json.addProperty("vipState", this.vipState);
        json.addProperty("weixin_province", this.weixinProvince);
        json.addProperty("totalMoney", this.totalMoney);
        json.addProperty("grade", this.grade);
        json.addProperty("totalGold", this.totalGold);
        json.addProperty("historyTotalMoney", this.historyTotalMoney);
        json.addProperty("birthday", this.birthday);
        json.addProperty("money", this.balance);
        json.addProperty("newer", this.newUserState);
        json.addProperty("isNew", this.newPeopleFlag);
        json.addProperty("takecashNewer", this.cashNewUserState);

        String jsonStr = json.toString();
        WalkDatabase db = WalkDatabase.getInstance(this.context);
        db.saveUserInfo(this.authToken, 1, jsonStr);
        db.close();
    }

    /**
     * Splits the token on dots and decodes the second part as URL-safe Base64 JSON; an empty
     * token, fewer than two parts or unparseable JSON all count as expired.
     */
    public boolean isTokenExpired() {
        if (authToken == null || authToken.length() == 0) {
            return true;
        }

        String[] parts = authToken.split("\\.");
        if (parts.length < 2) {
            return true;
        }

        String payload = parts[1];
        String decoded = new String(Base64.decode(payload.getBytes(), Base64.URL_SAFE));
        JSONObject jsonPayload = null;
        try {
            jsonPayload = new JSONObject(decoded);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonPayload == null) {
            return true;
        }

        // exp is in seconds and the token is treated as expired one hour early, e.g. exp 10000
        // gives a cutoff of 10,000,000 − 3,600,000 = 6,400,000 ms since the epoch.
        long exp = jsonPayload.optInt("exp");
        return System.currentTimeMillis() > (exp * 1000L) - 3600000L;
    }

    /**
     * Any vipState of 1 or more counts.
     */
    public boolean isVip() {
        return vipState >= 1;
    }

    /**
     * Walks levels upward from 1, comparing totalGold with the next level's coin threshold, stops
     * at the first threshold not yet met, sets grade to the current level and returns percent
     * progress between the two thresholds. Example: thresholds {2:100, 3:300}, maxLevel 3 and
     * totalGold 150 stop at level 2 and return (150−100)/(300−100)×100 = 25.
     */
    public int getLevelProgress() {
        ConfigManager config = ConfigManager.getInstance(context);
        int level = 1;
        int levelNeed;
        int prevNeed;
        while (true) {
            // Reaching maxLevel or finding a missing threshold returns 0; grade then changes only
            // if the loop passed maxLevel − 1, where it was set to maxLevel.
            if (level < config.maxLevel) {
                int nextLevel = level + 1;
                if (config.needCoinsByLevel.containsKey(nextLevel)) {
                    levelNeed = config.needCoinsByLevel.get(nextLevel);
                    // A level with no threshold of its own, such as level 1, counts as needing 0
                    // coins.
                    prevNeed = 0;
                    if (config.needCoinsByLevel.containsKey(level)) {
                        prevNeed = config.needCoinsByLevel.get(level);
                    }

                    if (levelNeed > totalGold) {
                        break;
                    }

                    if (level == config.maxLevel - 1) {
                        grade = nextLevel;
                    }
                    level++;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        grade = level;
        // Float division followed by the int cast truncates toward zero, giving a whole percent.
        return (int) ((totalGold - prevNeed) * 1.0f / (levelNeed - prevNeed) * 100.0f);
    }

    /**
     * Stores login state 0 with empty info so the constructor later returns early, and clears
     * stored data by userId before reset sets it to 0.
     */
    public void logout() {
        WalkDatabase db = WalkDatabase.getInstance(context);
        db.saveUserInfo(authToken, 0, "");
        db.clearUserInfo(userId);
        reset();
        db.close();
    }

    /**
     * Prefers the WeChat avatar, then the profile avatar, else an empty string.
     */
    public String getAvatarUrl() {
        if (weixinAvatar != null && weixinAvatar.length() > 0) {
            return weixinAvatar;
        }
        if (avatarUrl != null && avatarUrl.length() > 0) {
            return avatarUrl;
        }
        return "";
    }

    /**
     * An empty invite code is replaced by a fixed fallback code.
     */
    public String getInviteCodeOrDefault() {
        return inviteCode.equals("") ? "88888888" : inviteCode;
    }

    /**
     * A null or empty inviter is replaced by a fixed placeholder text.
     */
    public String getInviterOrDefault() {
        return (inviter == null || inviter.length() <= 0) ? "暂无邀请人" : inviter;
    }

    /**
     * Falls back from user name to WeChat nickname, then to a masked phone of at least 11
     * characters keeping the first three and last four, e.g. 12345678901 becomes 123****8901, and
     * finally to a fixed default name.
     */
    public String getDisplayName() {
        if (userName == null || userName.length() == 0) {
            if (weixinNickname == null || weixinNickname.length() <= 0) {
                if (phoneNumber.length() >= 11) {
                    String phonePrefix = phoneNumber.substring(0, 3);
                    return String.format("%s****%s", phonePrefix, phoneNumber.substring(phoneNumber.length() - 4));
                }
                return "泡泡乐玩用户";
            }
            return weixinNickname;
        }
        return userName;
    }

    public String getGenderText() {
        // Gender 1 gives one label; every other value, including 0, gives the other.
        return gender == 1 ? "男" : "女";
    }

    public int getGradeValue() {
        // Looks up the config's coinsByLevel value for the current grade.
        return ConfigManager.getInstance(context).coinsByLevel.get(grade);
    }

    /**
     * Only a non-empty openid counts as a binding.
     */
    public boolean hasWeixinBinding() {
        return this.weixinOpenId != null && this.weixinOpenId.length() > 0;
    }
}
