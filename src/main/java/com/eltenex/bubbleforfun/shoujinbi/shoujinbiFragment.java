/*
 * Drives the gold-collecting page, which has three parts bound to the user account singleton: a
 * header whose gold counter fills over time, four bubble views fed by challenge missions, and a
 * list of normal missions. Two java.util.Timer tasks only post messages to uiHandler, and its
 * handleMessage performs the gold, mission-cooldown and frame-animation updates, so view changes
 * run on the handler's thread. Missions, the top-up quota and the level are loaded over the
 * network on create, resume, unhide and pull-to-refresh. Their callbacks write into the shared
 * fields (missions, bubbleViews, bubbleMissionIds, limitCount, topUpCount) and the UserAccount.
 * Claiming a reward credits gold locally, reloads that mission type and shows a popup that can
 * double it.
 */
package com.eltenex.bubbleforfun.shoujinbi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.EventLogger;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.PopupManager;
import app.config.ConfigManager;
import app.dialog.CountdownView;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.countdown.CountdownAdapter;
import app.countdown.CountdownData;
import app.account.UserAccount;

import com.eltenex.bubbleforfun.Lottery.GoldMatchActivity;
import com.eltenex.bubbleforfun.Lottery.LotteryActivity;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.MyApplication;
import com.eltenex.bubbleforfun.MyMoney.goldToMoneyActivity;
import com.eltenex.bubbleforfun.MyMoney.myMoneyPageActivity;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.commonUI.BFF_SwipeRefreshLayout;
import com.eltenex.bubbleforfun.login.loginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 气泡页面
 */
public class shoujinbiFragment extends Fragment implements CountdownView.OnCountdownClickListener, View.OnClickListener, CountdownAdapter.OnMissionClickListener {

    ////////////////////数据////////////////////////////////

    public MainActivity activity;
    /**
     * Created in onCreate and used by updateLevelView for the capacity popup; the other reward
     * paths build their own PopupManager.
     */
    public PopupManager popupManager;
    public TextView goldToMoneyText;
    public ListView listView;
    /**
     * Created in onCreate; onCreateView seeds four placeholder rows, then updateMissionList
     * replaces them with server rows reordered by sortMissions. onMissionClick reads rows from
     * this list by position.
     */
    public LinkedList<CountdownData> missions;
    public CountdownAdapter missionAdapter = null;
    public TextView levelText;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView goldCountText;
    public TextView goldValueText;

    public TextView capacityText;
    public ImageView strategyButton;
    public ImageView myMoneyButton;
    public TextView hintText;
    public BFF_SwipeRefreshLayout swipeRefresh;
    public RelativeLayout collectLayout;
    public RelativeLayout fullLayout;
    public TextView badgeText;
    public RelativeLayout badgeLayout;
    /**
     * limitCount defaults to 3 and topUpCount to 0 until loadTopUpLimit writes the server values;
     * the fill-up click compares the two.
     */
    public int limitCount = 3;
    public int topUpCount = 0;
    public ImageView fullGoldImage;
    public RelativeLayout anchorLayout;

    /**
     * missionNames, missionDescs, missionRewards, bubbleGoldValues and missionButtonTexts are
     * parallel by index. The loops in onCreateView run to missionNames.length (4), so only the
     * first four of missionIcons' six entries are read.
     */
    public String[] missionNames = {"完成当天签到任务", "获得2张天天乐奖券", "完成2场金币赛", "完成一个赏金任务"};
    public String[] missionDescs = {"每天签到可获现金", "免费获券领88888", "金币达标 瓜分高额奖池", "赏金任务"};
    public int[] missionIcons = {R.drawable.shoujinbi_mission_1, R.drawable.shoujinbi_mission_2, R.drawable.shoujinbi_mission_3, R.drawable.shoujinbi_mission_4, R.drawable.shoujinbi_mission_2, R.drawable.shoujinbi_mission_3};
    /**
     * Maps a server mission id to a local drawable, applied in updateMissionList: id 34 gets
     * shoujinbi_mission_5, and ids not listed keep CountdownData's own iconRes.
     */
    public Map<Integer, Integer> iconByMissionId = new HashMap<Integer, Integer>() {
        {
            put(32, R.drawable.shoujinbi_mission_1);
            put(34, R.drawable.shoujinbi_mission_5);
            put(37, R.drawable.shoujinbi_mission_7);
            put(39, R.drawable.shoujinbi_mission_6);
            put(29, R.drawable.shoujinbi_mission_2);
            put(60, R.drawable.shoujinbi_mission_3);
        }
    };
    public int[] missionRewards = {288, 188, 168, 168};
    public int[] bubbleGoldValues = {68, 68, 18, 30};
    public String[] missionButtonTexts = {"参与天天乐", "看视频", "免费金币", "抽奖领取"};
    /////////////////////////////////////////////

    /////////////////handler 相关//////////////////
    public Handler uiHandler = new Handler() {
        // The handler is created with the no-argument constructor, so it uses the looper of the
        // thread that builds the fragment. The Timer threads only send empty messages here, and
        // each what value selects one UI step.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_GOLD) {
                updateGoldView();
            } else if (msg.what == MSG_UPDATE_LEVEL) {
                updateLevelView();
            } else if (msg.what == MSG_UPDATE_MISSION) {
                refreshMissionState();
            } else if (msg.what == MSG_ANIM_SHOU) {
                animateShou();
            } else if (msg.what == MSG_ANIM_GUIDE) {
                animateGuide();
            }
        }
    };

    /**
     * Mission type codes sent to getMissionList and compared with CountdownData.type. Type 1 fills
     * the list, 3 fills the bubbles, and 2 is accepted by loadMissions without any view change.
     */
    public static int TYPE_NORMAL = 1;
    public static int TYPE_SPECIAL = 2;
    public static int TYPE_CHALLENGE = 3;

    /**
     * Gold added per whole 2000 ms elapsed in updateGoldView: 65000 ms gives 65000 / 2000 = 32
     * steps, times 0.1, so 3.2 gold.
     */
    public static float GOLD_RATE = 0.1f;
    public static int MSG_UPDATE_GOLD = 1;
    public static int MSG_UPDATE_LEVEL = 2;
    public static int MSG_UPDATE_MISSION = 3;
    public static int MSG_ANIM_SHOU = 4;
    public static int MSG_ANIM_GUIDE = 5;

    /**
     * Both timers are recreated on every start because a cancelled java.util.Timer cannot schedule
     * tasks again.
     */
    public Timer refreshTimer;
    public TimerTask refreshTask;
    public int shouFrame = 1;
    /**
     * Gold accrued but not yet collected; it is capped at the account's grade value and reset to 0
     * after a successful collect.
     */
    public float currentGold;
    /**
     * While true, the refresh task posts MSG_UPDATE_GOLD. updateGoldView clears it at capacity;
     * collect, resume and a grade rise set it again.
     */
    public boolean goldFilling = true;
    /**
     * Gates animateGuide, so frames advance only while a guide overlay is attached;
     * popupGuideImage is the image that receives those frames.
     */
    public boolean guideShowing = false;
    public Timer animTimer;
    public TimerTask animTask;
    /**
     * Mission ids already bound to a bubble, mapped to their mission. updateBubbleMissions only
     * adds entries, so an id stays marked across reloads.
     */
    public Map<Integer, Object> bubbleMissionIds = new HashMap<>();
    public RelativeLayout headerLayout;
    /**
     * Holds every challenge mission parsed from the latest response; it is cleared at the start of
     * each updateBubbleMissions.
     */
    public ArrayList<CountdownData> loadedMissions;
    public ArrayList<CountdownView> bubbleViews;
    /**
     * Time of the last accepted list-row click, used for the two-second guard in onMissionClick.
     */
    public long lastClickTime = 0;
    public int guideFrame = 1;
    public ImageView popupGuideImage;
    /////////////////////////////////////////////

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity, or the cast throws ClassCastException. Every later call
        // uses this reference for context, tab switching and content overlays.
        activity = (MainActivity) context;
    }

    @Override
    public void onClick(View view) {
        // When the user is logged out, this starts login with the page's tab and drops the click.
        if (loginActivity.startLoginIfLoggedOut(activity, MainActivity.tabShoujinbi)) {
            return;
        }
        UserAccount account = UserAccount.getInstance(activity);
        // Capacity is the account's grade value, the same limit updateGoldView caps currentGold
        // to, so the collect check and the displayed full state agree.
        final int capacity = account.getGradeValue();
        final SharedPreferences preferences = activity.getSharedPreferences("shoujinbipage", Context.MODE_PRIVATE);
        switch (view.getId()) {
            case R.id.collectGoldButton: {
                EventLogger.logEvent(activity, AppConfig.ClickEvent.COLLECT_GOLD);
                // Only a full counter can be collected, and the server is asked for exactly
                // capacity gold rather than currentGold.
                if (currentGold >= capacity) {
                    ApiClient.getInstance(activity).collectCoin(capacity, new JsonCallback() {
                        @Override
                        public void onSuccessJson(Object tag, JSONObject json) {
                            if (json.optInt("code") != 1) {
                                AndroidUtils.showMessage(activity, json, "获取金币失败!");
                                return;
                            }
                            // The local balance is credited only after the server returns code 1,
                            // so a failed request leaves the account unchanged.
                            account.gold = account.gold + capacity;
                            account.totalGold += capacity;
                            account.save();
                            currentGold = 0f;
                            // Storing the current time in both the preference and
                            // MyApplication.goldTime restarts updateGoldView's elapsed-time count
                            // from zero. goldFilling is then set so the timer resumes posting gold
                            // updates.
                            preferences.edit().putLong("goldTime", System.currentTimeMillis()).commit();
                            MyApplication.goldTime = System.currentTimeMillis();
                            updateGoldView();
                            updateLevelView();
                            goldFilling = true;
                            PopupManager popup = new PopupManager();
                            JSONObject content = new JSONObject();
                            try {
                                content.put("gold", capacity);
                                content.put("page", AppConfig.PageType.SHOUJINBI);
                                content.put("pos", AppConfig.PosType.COLLECT_GOLD);
                                content.put("des", "收取金币");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            popup.showRewardPopup(activity, content);
                        }

                        @Override
                        public void onFailure(Object tag) {
                            AndroidUtils.showToast("网络异常", activity);
                        }
                    });
                    break;
                }
                AndroidUtils.showToast("金币还未加满，请耐心等待！", activity);
                break;
            }
            case R.id.limitLayout: {
                EventLogger.logEvent(activity, AppConfig.ClickEvent.FILL_UP);
                // Guarded first by the daily fill-up quota, then by whether the counter is already
                // full; the quota comes from loadTopUpLimit and the limit from the capacity above.
                if (topUpCount >= limitCount) {
                    AndroidUtils.showToast("今天加满次数已用完", activity);
                    return;
                }
                if (currentGold >= capacity) {
                    AndroidUtils.showToast("金币已加满", activity);
                    return;
                }
                break;
            }
            case R.id.strategyButton: {
                EventLogger.logEvent(activity, AppConfig.ClickEvent.STRATEGY);
                Intent intent = new Intent(activity, shoujinbigonglueActivity.class);
                activity.startActivity(intent);
                break;
            }
            case R.id.myMoneyButton: {
                // /// 我的
                EventLogger.logEvent(activity, AppConfig.ClickEvent.MY_MONEY);
                Intent intent = new Intent(activity, myMoneyPageActivity.class);
                // Opens the money page with the extra selected set to 1.
                intent.putExtra("selected", 1);
                activity.startActivity(intent);
                break;
            }
            case R.id.goldToMoneyText: {
                // /// 金币兑换
                EventLogger.logEvent(activity, AppConfig.ClickEvent.GOLD_TO_MONEY);
                Intent intent = new Intent(activity, goldToMoneyActivity.class);
                activity.startActivity(intent);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shoujinbi, container, false);
        listView = rootView.findViewById(R.id.missionListView);
        // Header and footer are inflated without a parent, then added to the list. The header's
        // headerLayout is where the bubble views attach.
        View headerView = inflater.inflate(R.layout.shoujinbi_recyclerview_header, null, false);
        headerLayout = headerView.findViewById(R.id.headerLayout);
        View footerView = inflater.inflate(R.layout.shoujinbi_recyclerview_footer, null, false);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        // Placeholder rows with ids 1 to 4, built from the local arrays, are shown until the first
        // normal-mission response replaces them. This loop needs the missions list created in
        // onCreate.
        for (int a = 0; a < missionNames.length; a++) {
            CountdownData mission = new CountdownData();
            mission.currencyNumber = missionRewards[a];
            mission.desc = missionDescs[a];
            mission.title = missionNames[a];
            mission.iconRes = missionIcons[a];
            mission.id = a + 1;
            missions.add(mission);
        }
        missionAdapter = new CountdownAdapter(missions, inflater);
        missionAdapter.setListener(this);
        listView.setAdapter(missionAdapter);

        // One CountdownView per entry of missionNames, hidden with GONE; updateBubbleMissions
        // treats a GONE bubble as free. For challenge items, claimReward hides
        // bubbleViews.get(position), which relies on position matching this bubbleID.
        for (int bubbleID = 0; bubbleID < missionNames.length; bubbleID++) {
            CountdownView bubble = new CountdownView(activity, bubbleID, this);
            bubble.attachTo(headerLayout, bubbleID);
            bubble.setValueText(bubbleGoldValues[bubbleID]);
            bubble.setLabelText(missionButtonTexts[bubbleID]);
            bubble.setVisibility(View.GONE);
            bubbleViews.add(bubble);
        }
        levelText = rootView.findViewById(R.id.levelText);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressText = rootView.findViewById(R.id.progressText);
        goldCountText = rootView.findViewById(R.id.goldCountText);
        goldValueText = rootView.findViewById(R.id.goldValueText);
        capacityText = rootView.findViewById(R.id.capacityText);
        strategyButton = rootView.findViewById(R.id.strategyButton);
        hintText = rootView.findViewById(R.id.hintText);
        collectLayout = rootView.findViewById(R.id.collectGoldButton);
        collectLayout.setOnClickListener(this);
        fullLayout = rootView.findViewById(R.id.limitLayout);
        fullLayout.setOnClickListener(this);
        badgeText = rootView.findViewById(R.id.badgeText);
        badgeLayout = rootView.findViewById(R.id.badgeLayout);

        goldToMoneyText = rootView.findViewById(R.id.goldToMoneyText);
        goldToMoneyText.setOnClickListener(this);
        strategyButton.setOnClickListener(this);
        myMoneyButton = rootView.findViewById(R.id.myMoneyButton);
        myMoneyButton.setOnClickListener(this);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh reloads both mission types, the top-up quota and the level. Each
        // loadMissions callback stops the spinner, so the first mission response to arrive ends
        // it.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMissions(TYPE_CHALLENGE);
                loadMissions(TYPE_NORMAL);
                loadTopUpLimit();
                loadLevel();
            }
        });
        fullGoldImage = rootView.findViewById(R.id.fullGoldImage);
        anchorLayout = rootView.findViewById(R.id.anchorLayout);

        // All views are assigned before these calls because updateGoldView and the load callbacks
        // touch hintText, fullGoldImage, swipeRefresh and the badge views.
        updateGoldView();
        loadMissions(TYPE_NORMAL);
        loadMissions(TYPE_CHALLENGE);
        loadTopUpLimit();

        return rootView;
    }

    /**
     * Tabs switched with show and hide get this call instead of onResume, so the reload on
     * becoming visible happens here; hiding only stops the refresh spinner.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }

        updateLevelView();
        loadMissions(TYPE_NORMAL);
        loadMissions(TYPE_CHALLENGE);
        loadLevel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so these lists exist before onCreateView fills them and before any timer or
        // callback reads them.
        missions = new LinkedList<CountdownData>();
        bubbleViews = new ArrayList<CountdownView>();
        popupManager = new PopupManager();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventLogger.onPageEnd(shoujinbiFragment.class.toString());
        // Both timers stop while the page is paused so no messages are posted for it; onResume
        // starts them again.
        stopRefreshTimer();
        stopAnimTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops each bubble's bounce animation and countdown when the fragment is destroyed.
        for (CountdownView bubble : bubbleViews) {
            bubble.stopBounce();
            bubble.cancelCountdown();
        }
    }

    public final void stopRefreshTimer() {
        // The null checks let this run when the timers were never started, and clearing the fields
        // lets startRefreshTimer create new ones.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogger.onPageStart(shoujinbiFragment.class.toString());
        // Filling restarts on each resume so the time elapsed since goldTime is read again;
        // updateGoldView clears the flag if the counter is already full.
        goldFilling = true;
        startRefreshTimer();
        startAnimTimer();
        updateLevelView();
        updateGoldView();
        showGuide();
        // isVisible is false for a hidden tab; onHiddenChanged does the reload when that tab is
        // shown.
        if (this.isVisible()) {
            loadMissions(TYPE_NORMAL);
            loadMissions(TYPE_CHALLENGE);
            loadLevel();
        }
    }

    public final void startRefreshTimer() {
        // Stopping first keeps a single running timer. Afterwards both fields are null, so the
        // checks below always create a new Timer and task.
        stopRefreshTimer();
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread every 500 ms after a 500 ms delay and only posts
                    // messages. Gold updates are skipped once goldFilling is false, while the
                    // mission cooldown check is posted on every tick.
                    if (goldFilling) {
                        uiHandler.sendEmptyMessage(MSG_UPDATE_GOLD);
                    }
                    uiHandler.sendEmptyMessage(MSG_UPDATE_MISSION);
                }
            };
        }
        if (refreshTimer != null && refreshTask != null) {
            refreshTimer.schedule(refreshTask, 500, 500);
        }
    }

    public final void startAnimTimer() {
        stopAnimTimer();
        if (animTimer == null) {
            animTimer = new Timer();
        }
        if (animTask == null) {
            animTask = new TimerTask() {
                @Override
                public void run() {
                    // Every 100 ms this posts one frame step for the hand image and one for the
                    // guide image, so a six-frame cycle takes about 600 ms.
                    uiHandler.sendEmptyMessage(MSG_ANIM_SHOU);
                    uiHandler.sendEmptyMessage(MSG_ANIM_GUIDE);
                }
            };
        }
        if (animTask != null && animTimer != null) {
            animTimer.schedule(animTask, 100, 100);
        }
    }

    public final void stopAnimTimer() {
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        if (animTask != null) {
            animTask.cancel();
            animTask = null;
        }
    }

    /**
     * Fetches missions of one type, and both outcomes stop the refresh spinner. A non-1 code shows
     * the server message. A missing or empty data array returns without touching the current list
     * or bubbles.
     */
    public void loadMissions(final int type) {
        ApiClient.getInstance(activity).getMissionList(type, new JsonCallback() {
            @Override
            public void onFailure(Object tag) {
                swipeRefresh.setRefreshing(false);
                AndroidUtils.showToast("获取任务列表失败", activity);
            }

            @Override
            public void onSuccessJson(Object tag, JSONObject json) {
                swipeRefresh.setRefreshing(false);
                if (json.optInt("code") != 1) {
                    AndroidUtils.showMessage(activity, json, "获取任务列表失败");
                    return;
                }
                JSONArray array = json.optJSONArray("data");
                if (array == null || array.length() <= 0) {
                    return;
                }
                if (type == TYPE_NORMAL) {
                    updateMissionList(array);
                } else if (type == TYPE_SPECIAL) {

                } else if (type == TYPE_CHALLENGE) {
                    updateBubbleMissions(array);
                }
            }
        });
    }

    public final void updateMissionList(JSONArray array) {
        // Rebuilds the list in server order with local icons applied, then reorders it. The array
        // is non-empty here, so sortMissions returns a list rather than null.
        missions.clear();
        for (int index = 0; index < array.length(); index++) {
            CountdownData mission = parseMission(array.optJSONObject(index));
            if (iconByMissionId.containsKey(mission.id)) {
                mission.iconRes = iconByMissionId.get(mission.id);
            }
            missions.add(mission);
        }
        // The sorted list replaces missions before it is given to the adapter, and onMissionClick
        // reads rows from missions by position.
        missions = sortMissions(missions);
        missionAdapter.setItems(missions);
    }

    /** 任务列表中的一项（气泡与赚赚页“正在进行”也用） */
    public static CountdownData parseMission(JSONObject json) {
        // Missing keys fall back to the opt defaults: an empty string for desc and name and 0 for
        // the integers, so an item without receive_type reads as unclaimed.
        CountdownData mission = new CountdownData();
        mission.desc = json.optString("desc");
        mission.title = json.optString("name");
        mission.id = json.optInt("id");
        mission.completeNumber = json.optInt("complete_number");
        mission.numberCount = json.optInt("number_count");
        mission.currencyNumber = json.optInt("currency_number");
        mission.receiveType = json.optInt("receive_type");
        mission.type = json.optInt("type");
        mission.coolingTime = json.optInt("cooling_time");
        return mission;
    }

    /**
     * Binds challenge missions to free bubbles and refreshes the data of bubbles already showing a
     * mission.
     */
    public final void updateBubbleMissions(JSONArray array) {
        if (loadedMissions == null) {
            loadedMissions = new ArrayList<>();
        }
        loadedMissions.clear();

        // Example with four bubbles: a response with unclaimed missions A and B fills two GONE
        // bubbles. On the next response A and B are already in bubbleMissionIds, so they only
        // rebind to their visible bubbles.
        int bubbleCount = bubbleViews.size();
        int showCount = 0;
        for (int index = 0; index < array.length(); index++) {
            JSONObject json = array.optJSONObject(index);
            CountdownData mission = parseMission(json);
            mission.bubbleType = json.optInt("bubble_type");

            // Only unclaimed missions not yet bound get a new bubble, at most bubbleCount per
            // response. showCount rises even when no GONE bubble was found, so visible bubbles
            // still use up the quota.
            if (mission.receiveType == 0 && showCount < bubbleCount && !bubbleMissionIds.containsKey(mission.id)) {
                for (int bubbleIdx = 0; bubbleIdx < bubbleCount; bubbleIdx++) {
                    CountdownView bubbleView = bubbleViews.get(bubbleIdx);
                    if (bubbleView.getVisibility() == View.GONE) {
                        bubbleView.bind(mission);
                        bubbleView.setVisibility(View.VISIBLE);
                        bubbleMissionIds.put(mission.id, mission);
                        break;
                    }
                }
                showCount++;
            }

            // Refreshes the bubble already showing this id with the new data; right after a new
            // binding, this rebinds the same mission to the bubble just filled. A bubble hidden by
            // claimReward is skipped because only VISIBLE bubbles match.
            if (bubbleMissionIds.containsKey(mission.id)) {
                for (int bubbleIdx = 0; bubbleIdx < bubbleCount; bubbleIdx++) {
                    CountdownView bubbleView = bubbleViews.get(bubbleIdx);
                    if (bubbleView.getVisibility() == View.VISIBLE && bubbleView.item.id == mission.id) {
                        bubbleView.bind(mission);
                        break;
                    }
                }
            }

            loadedMissions.add(mission);
        }
    }

    /**
     * Handles bubble taps; logged-out users are sent to login first, and each tap is logged with
     * the item title.
     */
    @Override
    public void onCountdownClick(int position, CountdownData item) {
        if (loginActivity.startLoginIfLoggedOut(activity, MainActivity.tabShoujinbi)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("des", item.title);
        EventLogger.logEvent(activity, AppConfig.ClickEvent.BUBBLE_CLICK, map);

        // Claimable items still at receive_type 0 and bubble_type 1 items are claimed directly.
        // bubble_type 6 opens the lottery with the bubble flag and mission id, and other cases do
        // nothing.
        if (item.canClaim() && item.receiveType == 0) {
            claimReward(item, position);
        } else if (item.bubbleType == 1) {
            claimReward(item, position);
        } else if (item.bubbleType == 6) {
            Intent intent = new Intent(activity, LotteryActivity.class);
            intent.putExtra("isPaopao", 1);
            intent.putExtra("missionID", item.id);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onMissionClick(int position) {
        // ignore clicks within two seconds of the previous one
        if (System.currentTimeMillis() - lastClickTime <= 2000) {
            return;
        }
        // The time is stored before the login check, so a click that only opens login still starts
        // the two-second window.
        lastClickTime = System.currentTimeMillis();
        if (loginActivity.startLoginIfLoggedOut(activity, MainActivity.tabShoujinbi)) {
            return;
        }
        // position indexes the missions list directly.
        CountdownData data = missions.get(position);
        Map<String, String> map = new HashMap<>();
        map.put("des", data.title);
        EventLogger.logEvent(activity, AppConfig.ClickEvent.MISSION_CLICK, map);

        // State 1 claims the reward and state 2 is ignored. Any other state opens the page that
        // completes the mission, chosen by server id: 29 the lottery, 32 the sign-in tab, 60 the
        // gold match; other ids do nothing.
        int state = data.getState();
        if (state == 1) {
            claimReward(data, position);
        } else if (state == 2) {
            return;
        } else {
            switch (data.id) {
                case 29: {
                    Intent intent = new Intent(activity, LotteryActivity.class);
                    activity.startActivity(intent);
                    break;
                }
                case 32: {
                    activity.selectTab(MainActivity.tabQiandao);
                    break;
                }
                case 60: {
                    Intent intent = new Intent(activity, GoldMatchActivity.class);
                    activity.startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Asks the server to grant the item's reward. On success it credits currencyNumber to gold and
     * totalGold, marks the item claimed, updates the bubble or cooldown state, reloads that
     * mission type, then shows the gold popup.
     */
    public final void claimReward(final CountdownData item, final int position) {
        ApiClient.getInstance(activity).claimTaskReward(item.id, new JsonCallback() {
            @Override
            public void onFailure(Object tag) {
                AndroidUtils.showToast("网络异常，获取金币失败", activity);
            }

            @Override
            public void onSuccessJson(Object tag, JSONObject json) {
                if (json.optInt("code") != 1) {
                    AndroidUtils.showMessage(activity, json, "网络异常，获取金币失败");
                    return;
                }
                UserAccount account = UserAccount.getInstance(activity);
                account.gold = account.gold + item.currencyNumber;
                account.totalGold += item.currencyNumber;
                account.save();
                updateLevelView();

                item.receiveType = 1;
                // For challenge items, position indexes bubbleViews, so it must be the bubble
                // index the CountdownView reported. Normal items get no view change here beyond
                // the reload.
                if (item.type == TYPE_CHALLENGE) {
                    CountdownView bubbleView = bubbleViews.get(position);
                    bubbleView.setVisibility(View.GONE);
                } else if (item.type == TYPE_NORMAL) {
                    // Timed normal missions record the claim time under a key built from the user
                    // id, mission id and today's date integer. refreshMissionState builds the same
                    // key format, so both must change together.
                    if (item.isTimed()) {
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("shoujinbiPage_missiontime", Context.MODE_PRIVATE);
                        String key = String.format("cooltime_%d_%d_%d", account.userId, item.id, AndroidUtils.getTodayInt());
                        sharedPreferences.edit().putLong(key, System.currentTimeMillis()).commit();
                    }
                }
                // Reloading the same type refreshes the list order or bubble data from the server.
                loadMissions(item.type);

                final PopupManager popupManager = new PopupManager();
                JSONObject data = json.optJSONObject("data");
                // The token from the claim response is passed to the gold popup; a missing data
                // object gives null.
                String coinToken = data != null ? data.optString("token") : null;
                popupManager.showGoldReward(activity, item.currencyNumber, coinToken, AppConfig.PageType.SHOUJINBI, AppConfig.PosType.BUBBLE, "收金币页气泡", new JsonCallback() {
                    @Override
                    public void onSuccessJson(Object tag, JSONObject json) {
                        // Runs when the doubling request succeeds: the same currencyNumber is
                        // credited a second time and a second reward popup is shown.
                        if (json.optInt("code") != 1) {
                            AndroidUtils.showMessage(activity, json, "网络异常，获取金币失败");
                            return;
                        }
                        UserAccount account = UserAccount.getInstance(activity);
                        account.gold = account.gold + item.currencyNumber;
                        account.totalGold += item.currencyNumber;
                        account.save();

                        PopupManager popupManager = new PopupManager();
                        JSONObject content = new JSONObject();
                        try {
                            content.put("gold", item.currencyNumber);
                            content.put("page", AppConfig.PageType.SHOUJINBI);
                            content.put("pos", AppConfig.PosType.BUBBLE);
                            content.put("des", "收金币页气泡翻倍");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        popupManager.showRewardPopup(activity, content);
                    }

                    @Override
                    public void onFailure(Object tag) {
                        AndroidUtils.showToast("网络异常，获取金币失败", activity);
                    }
                }, new PopupManager.PopupCallback() {
                    @Override
                    public void onConfirm() {
                        // Confirming the popup refreshes the level view so the new balance shows.
                        updateLevelView();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    public final void updateLevelView() {
        final UserAccount account = UserAccount.getInstance(activity);
        // For logged-out users the header is left untouched.
        if (!account.isLoggedIn) {
            return;
        }
        final ConfigManager manager = ConfigManager.getInstance(activity);
        // grade is read before getLevelProgress. If that call raised it, the account is saved, the
        // capacity popup is shown and filling resumes.
        int previousGrade = account.grade;
        int goldProgress = account.getLevelProgress();

        if (previousGrade < account.grade) {
            account.save();
            popupManager.showCapacityPopup(activity);
            goldFilling = true;
        }

        levelText.setText("当前等级：" + account.grade);
        progressText.setText(String.format("%d%%", goldProgress));
        // At 50 percent or more the percentage text turns white; otherwise it uses the status_bg
        // color.
        if (goldProgress >= 50) {
            progressText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            progressText.setTextColor(activity.getResources().getColor(R.color.status_bg));
        }
        progressBar.setProgress(goldProgress);
        goldCountText.setText(String.valueOf(account.gold));
        // The capacity label comes from ConfigManager's coinsByLevel entry for the current grade.
        int levelGoldValue = manager.coinsByLevel.get(account.grade);
        capacityText.setText(String.format("容量%d金币", levelGoldValue));
    }

    public final void updateGoldView() {
        UserAccount account = UserAccount.getInstance(activity);
        if (!account.isLoggedIn) {
            return;
        }
        // Accrual is derived from wall-clock time since MyApplication.goldTime rather than from
        // timer ticks, so a paused timer loses nothing: on resume the whole gap is counted again.
        long gap = System.currentTimeMillis() - MyApplication.goldTime;
        ConfigManager.getInstance(activity);
        int limit = account.getGradeValue();
        // Recomputed only while below the limit; once capped, currentGold stays at the limit until
        // a collect sets it to 0. Example: with limit 5, a gap of 120000 ms gives 60 steps times
        // 0.1, about 6, which the next branch clamps to 5.
        if (currentGold < limit) {
            currentGold = gap / 2000L * GOLD_RATE;
        }
        // When full, the hint asks the user to collect, filling stops and the hand image gets a
        // right margin of -85 dp. While filling, the margin is -165 dp, and both branches keep the
        // image visible.
        if (currentGold >= limit) {
            currentGold = limit;
            hintText.setText("金币已满，请点击领取");
            goldFilling = false;
            fullGoldImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fullGoldImage.getLayoutParams();
            layoutParams.rightMargin = -AndroidUtils.dpToPx(85, activity);
            fullGoldImage.setLayoutParams(layoutParams);
        } else {
            hintText.setText("点一键加满可收取更多金币");
            fullGoldImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fullGoldImage.getLayoutParams();
            layoutParams.rightMargin = -AndroidUtils.dpToPx(165, activity);
            fullGoldImage.setLayoutParams(layoutParams);
        }
        // Shows one decimal place, for example 3.2.
        goldValueText.setText(String.format("%.01f", currentGold));
    }

    /**
     * Orders rows as claimable (state 1) first, then untimed, then timed, keeping server order
     * within each group. Null or empty input returns null.
     */
    public final LinkedList<CountdownData> sortMissions(LinkedList<CountdownData> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        LinkedList<CountdownData> timeMissions = new LinkedList<>();
        LinkedList<CountdownData> normalMissions = new LinkedList<>();
        LinkedList<CountdownData> claimMissions = new LinkedList<>();

        for (int index = 0; index < list.size(); index++) {
            CountdownData item = list.get(index);
            int state = item.getState();
            if (state == 1) {
                claimMissions.add(item);
            } else if (item.isTimed()) {
                timeMissions.add(item);
            } else {
                normalMissions.add(item);
            }
        }
        // Appending timed after untimed, then both after claimable, gives the final order held in
        // claimMissions.
        normalMissions.addAll(timeMissions);
        claimMissions.addAll(normalMissions);

        return claimMissions;
    }

    /**
     * Cycles the hand image through drawables shoujinbipage_shou_1 to _6, looked up by name; the
     * frame counter wraps back to 1 after 6.
     */
    public final void animateShou() {
        if (fullGoldImage == null) {
            return;
        }
        if (shouFrame > 6) {
            shouFrame = 1;
        }
        String shouIdentifier = "shoujinbipage_shou_" + shouFrame;
        int shouResID = activity.getResources().getIdentifier(shouIdentifier, "drawable", activity.getPackageName());
        fullGoldImage.setImageResource(shouResID);
        shouFrame++;
    }

    /**
     * Reads the daily fill-up quota; a network failure or a non-1 code leaves the previous counts.
     */
    public final void loadTopUpLimit() {
        ApiClient.getInstance(activity).getPiggyBankNumber(new JsonCallback() {
            @Override
            public void onFailure(Object tag) {

            }

            @Override
            public void onSuccessJson(Object tag, JSONObject json) {
                if (json.optInt("code") != 1) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                limitCount = data.optInt("limit_count");
                topUpCount = data.optInt("top_up_count");
                // Remaining fill-ups drive the badge: a limit of 3 with 1 used shows x2, and zero
                // or fewer hides both badge views.
                int remainCount = limitCount - topUpCount;
                if (remainCount <= 0) {
                    badgeLayout.setVisibility(View.GONE);
                    badgeText.setVisibility(View.GONE);
                } else {
                    badgeLayout.setVisibility(View.VISIBLE);
                    badgeText.setVisibility(View.VISIBLE);
                    badgeText.setText(String.format("加满x%d", remainCount));
                }

                updateGoldView();
            }
        });
    }

    /**
     * Runs every 500 ms from the refresh timer. If any listed mission has a claim time stored for
     * this user today, the list is handed to the adapter again so cooldown rows redraw.
     */
    public final void refreshMissionState() {
        UserAccount account = UserAccount.getInstance(activity);
        if (!account.isLoggedIn) {
            return;
        }
        SharedPreferences sharedPreferences = activity.getSharedPreferences("shoujinbiPage_missiontime", Context.MODE_PRIVATE);
        boolean needRefresh = false;
        for (int index = 0; index < missions.size(); index++) {
            CountdownData item = missions.get(index);
            String coolTimeKey = String.format("cooltime_%d_%d_%d", account.userId, item.id, AndroidUtils.getTodayInt());
            // getLong defaults to 0, so missions not claimed today do not trigger a redraw; one
            // hit is enough, hence the break.
            if (sharedPreferences.getLong(coolTimeKey, 0) > 0) {
                needRefresh = true;
                break;
            }
        }
        if (needRefresh) {
            missionAdapter.setItems(missions);
        }
    }

    /**
     * The server's lifetime gold and level overwrite the local account, then both header views
     * redraw.
     */
    public final void loadLevel() {
        ApiClient.getInstance(activity).getPiggyBankLevel(new JsonCallback() {
            @Override
            public void onFailure(Object tag) {

            }

            @Override
            public void onSuccessJson(Object tag, JSONObject json) {
                if (json.optInt("code") != 1) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    UserAccount account = UserAccount.getInstance(activity);
                    account.totalGold = data.optLong("coin_history_all");
                    account.grade = data.optInt("level");
                    account.save();
                    updateLevelView();
                    updateGoldView();
                }
            }
        });
    }

    /**
     * Shows the first-run guide once, for logged-in users whose newPeopleFlag is non-zero.
     */
    public final void showGuide() {
        UserAccount account = UserAccount.getInstance(activity);
        if (!account.isLoggedIn || account.newPeopleFlag == 0) {
            return;
        }
        SharedPreferences sharedPreferences = activity.getSharedPreferences("shoujinbiPage_guid", Context.MODE_PRIVATE);
        int showGuid = sharedPreferences.getInt("showGuid", 0);
        if (showGuid == 1) {
            return;
        }
        // The shown flag is written before the overlay appears, so the guide does not return even
        // if the app closes while it is up.
        sharedPreferences.edit().putInt("showGuid", 1).commit();

        final View guideView = activity.getLayoutInflater().inflate(R.layout.shoujinbi_guid_popup, null, false);
        // An empty click listener makes the full-screen overlay take taps, so the page under it
        // does not react.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        LinearLayout gotItButton = guideView.findViewById(R.id.gotItButton);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(activity, AppConfig.ClickEvent.GUIDE_GOT_IT);
                ViewGroup viewGroup = (ViewGroup) guideView.getParent();
                viewGroup.removeView(guideView);
                // Closing the first guide chains to the task guide, and closing that one chains to
                // the notification prompt.
                showTaskPopup();
            }
        });
        // Frames from animateGuide go to this image while guideShowing is true.
        popupGuideImage = guideView.findViewById(R.id.guideImageView);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(guideView, layoutParams);

        guideShowing = true;
    }

    public final void showTaskPopup() {
        final View guideView = activity.getLayoutInflater().inflate(R.layout.shoujinbi_task_guid_popup, null, false);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        final LinearLayout gotItButton = guideView.findViewById(R.id.taskGotItButton);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(activity, AppConfig.ClickEvent.TASK_GUIDE_GOT_IT);
                ViewGroup viewGroup = (ViewGroup) guideView.getParent();
                viewGroup.removeView(guideView);
                // Clearing guideShowing stops animateGuide once the second overlay is gone.
                guideShowing = false;
                showNotifyDialog();
            }
        });

        // getLeft and getTop are positions inside the anchor's parent, read from the laid-out
        // page. Three spacer views are sized around the anchor with a 5 dp gap so the overlay
        // leaves a window over it.
        int anchorLeft = anchorLayout.getLeft();
        int anchorTop = anchorLayout.getTop();
        int anchorWidth = anchorLayout.getWidth();
        int anchorHeight = anchorLayout.getHeight();
        int margin = AndroidUtils.dpToPx(5f, activity);

        View leftTopView = guideView.findViewById(R.id.leftTopView);
        LinearLayout.LayoutParams leftTopParams = (LinearLayout.LayoutParams) leftTopView.getLayoutParams();
        leftTopParams.height = anchorTop - margin;
        leftTopView.setLayoutParams(leftTopParams);
        View leftView = guideView.findViewById(R.id.leftView);
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftView.getLayoutParams();
        leftParams.width = anchorLeft - margin;
        leftParams.height = anchorHeight + margin * 2;
        leftView.setLayoutParams(leftParams);
        View rightBottomView = guideView.findViewById(R.id.rightBottomView);
        RelativeLayout.LayoutParams rightBottomParams = (RelativeLayout.LayoutParams) rightBottomView.getLayoutParams();
        // The right spacer spans from the anchor's right edge plus the margin to the screen edge:
        // with a 1080 px screen, anchor left 40, width 900 and margin 15, it is 1080 - 40 - 900 -
        // 15 = 125 px.
        rightBottomParams.width = AndroidUtils.getScreenWidth(activity) - anchorLeft - anchorWidth - margin;
        rightBottomParams.height = leftParams.height;
        rightBottomView.setLayoutParams(rightBottomParams);

        // The animated image now points at the task guide, so the same frame timer keeps running
        // for it.
        popupGuideImage = guideView.findViewById(R.id.taskGuideImageView);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(guideView, layoutParams);
    }

    public final void showNotifyDialog() {
        // Nothing is shown when notifications are already enabled.
        if (AndroidUtils.isNotificationEnabled(activity)) {
            return;
        }
        final View notifyDialog = activity.getLayoutInflater().inflate(R.layout.notify_popup_page, null, false);
        notifyDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        TextView goSetting = notifyDialog.findViewById(R.id.goSetting);
        goSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup viewGroup = (ViewGroup) notifyDialog.getParent();
                viewGroup.removeView(notifyDialog);
                UserAccount account = UserAccount.getInstance(activity);
                // Before notification settings open, the opt-in is recorded per user in a
                // preference file named with the user id.
                String preKey = String.format("pplwNotify_%d", account.userId);
                SharedPreferences preferences = activity.getSharedPreferences(preKey, Context.MODE_PRIVATE);
                preferences.edit().putInt("notifychecked", 1).commit();
                AndroidUtils.openNotificationSettings(activity);
            }
        });
        ImageView closeButton = notifyDialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup viewGroup = (ViewGroup) notifyDialog.getParent();
                viewGroup.removeView(notifyDialog);
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(notifyDialog, layoutParams);
    }

    public final void animateGuide() {
        // Guide frames newguid_shoujinbi_1 to _6 cycle like the hand image, but only while a guide
        // overlay is showing and its image is known.
        if (!guideShowing) {
            return;
        }
        if (popupGuideImage == null) {
            return;
        }
        if (guideFrame > 6) {
            guideFrame = 1;
        }
        String guideIdentifier = "newguid_shoujinbi_" + guideFrame;
        int guideResID = activity.getResources().getIdentifier(guideIdentifier, "drawable", activity.getPackageName());
        popupGuideImage.setImageResource(guideResID);
        guideFrame++;
    }
}
