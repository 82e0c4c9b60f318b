// Part of the stand-in for the app's backend (BackendServer): one user record, whose public fields tests may read or change.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class User {
    public final int id;
    public final long created; // ms
    public final String inviteCode;
    public String phone = "", name = "", headImage = "", inviter = ""; // inviter: the invite code this user filled in
    public String unionid = "", openid = "", nickname = "", wxSex = "", province = ""; // the bound WeChat identity
    public int sex;
    public long birthday; // seconds
    public long coins, coinHistory; // coins now, coins ever earned (sets the level)
    public double balance, balanceHistory, withdrawn; // cash in yuan
    public long lastCollect; // ms the piggy bank was last emptied; it fills by 0.1 coin every 2 s up to the level's capacity
    public int topUps; // piggy-bank fill-ups used
    public boolean newExchange = true, newWithdraw = true; // the 新人专享 exchange / withdrawal is still open
    public final Set<Long> signDays = new TreeSet<>(); // epoch days signed in
    public final Map<String, Integer> done = new HashMap<>(); // "taskId@epochDay" -> times task/done was reported
    final Map<Integer, Long> claimed = new HashMap<>(); // task id -> ms of the last reward claim
    final Set<Integer> bags = new HashSet<>(); // lottery phases whose blessing bag was received
    final Map<Integer, List<JsonObject>> entries = new HashMap<>(); // statement entries by currency * 2 + direction
    final List<JsonObject> withdrawals = new ArrayList<>(), exchanges = new ArrayList<>();

    User(int id, long created) {
        this.id = id;
        this.created = created;
        this.lastCollect = created;
        this.inviteCode = String.valueOf(10000000 + id);
    }

    /** Statement entries of a currency (0 cash, 1 coins) and direction (0 income, 1 expense), oldest first. */
    List<JsonObject> entries(int currency, int direction) {
        return entries.computeIfAbsent(currency * 2 + direction, k -> new ArrayList<>());
    }

    String displayName() {
        if (!name.isEmpty()) return name;
        if (!nickname.isEmpty()) return nickname;
        return phone.length() >= 11 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : "泡泡乐玩用户";
    }
}
