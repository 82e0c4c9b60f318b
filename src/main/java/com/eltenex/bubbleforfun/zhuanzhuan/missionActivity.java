package com.eltenex.bubbleforfun.zhuanzhuan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import app.account.UserAccount;
import app.countdown.CountdownAdapter;
import app.countdown.CountdownData;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.PopupManager;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.Lottery.GoldMatchActivity;
import com.eltenex.bubbleforfun.Lottery.LotteryActivity;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.shoujinbi.shoujinbiFragment;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 赚赚页“正在进行”入口打开的任务页：收金币页的任务列表，点击与收金币页相同
 */
public class missionActivity extends CustomBaseActivity implements CountdownAdapter.OnMissionClickListener {

    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     */
    public LinkedList<CountdownData> missions = new LinkedList<>();
    public CountdownAdapter missionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("正在进行");
        ListView listView = new ListView(this);
        missionAdapter = new CountdownAdapter(missions, getLayoutInflater());
        missionAdapter.setListener(this);
        listView.setAdapter(missionAdapter);
        LinearLayoutAddContentView(listView);
        loadMissions();
    }

    /**
     * Fetches the normal-type missions. On failure or a code other than 1, the list shown before
     * stays as it was.
     */
    public void loadMissions() {
        ApiClient.getInstance(this).getMissionList(shoujinbiFragment.TYPE_NORMAL, new JsonCallback() {
            @Override
            public void onFailure(Object tag) {
                AndroidUtils.showToast("获取任务列表失败", missionActivity.this);
            }

            @Override
            public void onSuccessJson(Object tag, JSONObject json) {
                if (json.optInt("code") != 1) {
                    AndroidUtils.showMessage(missionActivity.this, json, "获取任务列表失败");
                    return;
                }
                JSONArray array = json.optJSONArray("data");
                // The list is cleared only after a good answer. A missing "data" array leaves the
                // list empty.
                missions.clear();
                for (int index = 0; array != null && index < array.length(); index++) {
                    missions.add(shoujinbiFragment.parseMission(array.optJSONObject(index)));
                }
                missionAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onMissionClick(int position) {
        // The position indexes the same list the adapter shows.
        CountdownData data = missions.get(position);
        int state = data.getState();
        // State 1 claims the reward and state 2 does nothing. Any other state opens the page for
        // mission 29, 32 or 60, and ignores other ids.
        if (state == 1) {
            claimReward(data);
        } else if (state != 2) {
            switch (data.id) {
                case 29:
                    startActivity(new Intent(this, LotteryActivity.class));
                    break;
                case 32:
                    startActivity(new Intent(this, MainActivity.class).putExtra("selected", MainActivity.tabQiandao));
                    break;
                case 60:
                    startActivity(new Intent(this, GoldMatchActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    public final void claimReward(final CountdownData item) {
        ApiClient.getInstance(this).claimTaskReward(item.id, new JsonCallback() {
            @Override
            public void onFailure(Object tag) {
                AndroidUtils.showToast("网络异常，获取金币失败", missionActivity.this);
            }

            @Override
            public void onSuccessJson(Object tag, JSONObject json) {
                if (json.optInt("code") != 1) {
                    AndroidUtils.showMessage(missionActivity.this, json, "网络异常，获取金币失败");
                    return;
                }
                UserAccount account = UserAccount.getInstance(missionActivity.this);
                // Gold and total gold are credited locally by the mission's amount before the list
                // is reloaded.
                account.gold = account.gold + item.currencyNumber;
                account.totalGold += item.currencyNumber;
                account.save();
                if (item.isTimed()) {
                    // There is one key per user, mission and day. For user 5 and mission 29 it is
                    // "cooltime_5_29_" followed by today's int.
                    String key = String.format("cooltime_%d_%d_%d", account.userId, item.id, AndroidUtils.getTodayInt());
                    getSharedPreferences("shoujinbiPage_missiontime", Context.MODE_PRIVATE).edit().putLong(key, System.currentTimeMillis()).commit();
                }
                // Reloaded so that the claimed mission shows its new state.
                loadMissions();
                JSONObject data = json.optJSONObject("data");
                // The token is null when the answer has no "data" object.
                new PopupManager().showGoldReward(missionActivity.this, item.currencyNumber, data != null ? data.optString("token") : null,
                        AppConfig.PageType.SHOUJINBI, AppConfig.PosType.BUBBLE, "正在进行任务", null, null);
            }
        });
    }
}
