/*
 * Runs a daily sign-in page with a seven-day reward strip, a calendar-reminder switch, an animated
 * coin and a grid of special tasks. Sign-in state comes from ApiClient.getSignData into
 * dayRewards, continuityDays and signedToday, and updateSignViews paints it. A sign-in click sends
 * signIn, credits the local UserAccount and reloads that state. Tasks flow from getMissionList
 * into taskList and its TaskAdapter, and a click on a completed, unclaimed task claims it and
 * reloads the list. onAttach must set activity and onCreate must create dayRewards before
 * onCreateView fills them, while onResume and onPause start and stop the coin timer.
 */
package com.eltenex.bubbleforfun.qiandao;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.EventLogger;
import app.account.UserAccount;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.task.TaskAdapter;
import app.task.TaskItem;
import app.task.TaskStep;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.PopupManager;
import app.util.CalendarReminder;

import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.commonUI.BFF_SwipeRefreshLayout;
import com.eltenex.bubbleforfun.commonUI.MyGridView;
import com.eltenex.bubbleforfun.login.loginActivity;
import com.eltenex.bubbleforfun.shoujinbi.shoujinbiFragment;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click, switch, permission-result and task-click listener, so this one
 * instance handles every control on the page.
 */
public class qiandaopageFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        TaskAdapter.OnTaskClickListener {
    /**
     * Cast in onAttach, so the host must be a MainActivity; every resource lookup, preference
     * read, tab switch and API call goes through it.
     */
    public MainActivity activity;
    /**
     * Reward for each streak day, keyed by day number 1 to 7. It starts with defaults built in
     * onCreateView and is replaced by the server list whenever that list is non-empty.
     */
    public Map<Integer, TaskStep> dayRewards;

    public TextView continuityDaysText;
    public TextView rewardHintText;
    public ImageView coinImage;

    /**
     * The four day arrays are indexed 0 to 6 for days 1 to 7, so cell i shows the reward stored
     * under key i + 1.
     */
    public LinearLayout[] daySignLayouts;
    public TextView[] daySignTexts;
    public ImageView[] daySignImages;
    public TextView[] daySignMoneyTexts;
    public TextView signButton;

    public Switch signSwitch;

    public BFF_SwipeRefreshLayout swipeRefreshLayout;
    public MyGridView taskGrid;
    public LinkedList<TaskItem> taskList;

    /**
     * Taken from the server's is_today_sign flag; while true, sign clicks are ignored and the hint
     * text names the next day's reward.
     */
    public boolean signedToday;
    /**
     * Streak length as reported by the server; the day to claim is this plus one, wrapping to 1
     * once that passes 7.
     */
    public int continuityDays = 0;

    public TaskAdapter taskAdapter = null; // adapter

    /**
     * Current coin frame. Values 6 down to 1 pick a drawable, and lower values leave the last
     * image in place until the count drops below -20.
     */
    public int coinFrame = 6;
    public Timer animationTimer;
    public TimerTask animationTask;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructed the fragment. The timer thread posts message 0x1 here so the image change runs
     * on that thread.
     */
    public Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0x1) {
                advanceCoinAnimation();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_qiandaopage, viewGroup, false);
        signButton = (TextView) view.findViewById(R.id.qiandaopage_signButton);
        signButton.setOnClickListener(this);

        swipeRefreshLayout = (BFF_SwipeRefreshLayout) view.findViewById(R.id.qiandaopage_refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSignRecords();

                // 任务
                loadTasks();
            }
        });

        continuityDaysText = (TextView) view.findViewById(R.id.qiandaopage_continuityDays);
        rewardHintText = (TextView) view.findViewById(R.id.qiandaopage_desText);

        daySignLayouts = new LinearLayout[7];
        daySignTexts = new TextView[7];
        daySignImages = new ImageView[7];
        daySignMoneyTexts = new TextView[7];
        // Builds default rewards, with days 1 to 6 paying 1 and day 7 paying 3, which stay in use
        // until loadSignRecords replaces them. Each day's views are found by the numbered ids
        // ending _0 to _6 through getIdentifier.
        for (int i = 0; i < 7; i++) {
            TaskStep reward = new TaskStep();
            reward.count = i + 1;
            reward.amount = 1;
            if (i == 6) {
                reward.amount = 3;
            }
            dayRewards.put(i + 1, reward);

            int viewId = activity.getResources().getIdentifier("qiandaopage_signlayout_" + i, "id", activity.getPackageName());
            daySignLayouts[i] = (LinearLayout) view.findViewById(viewId);

            viewId = activity.getResources().getIdentifier("qiandaopage_signdayText_" + i, "id", activity.getPackageName());
            daySignTexts[i] = (TextView) view.findViewById(viewId);

            viewId = activity.getResources().getIdentifier("qiandaopage_signdayImage_" + i, "id", activity.getPackageName());
            daySignImages[i] = (ImageView) view.findViewById(viewId);

            viewId = activity.getResources().getIdentifier("qiandaopage_signMoneyText_" + i, "id", activity.getPackageName());
            daySignMoneyTexts[i] = (TextView) view.findViewById(viewId);
        }

        // 日历提醒
        String prefName = String.format("pplwNotify_%d",  UserAccount.getInstance(activity).userId);
        // The switch state is kept per user in a preference file named with the user id, under
        // signChecked, where any value above zero means on.
        SharedPreferences sp = activity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        boolean isSignOn = sp.getInt("signChecked", 0) > 0;
        signSwitch = (Switch) view.findViewById(R.id.qiandao_mission_page_apply_switch);
        signSwitch.setChecked(isSignOn);
        // The listener is attached after setChecked, so restoring the saved state does not run
        // onCheckedChanged.
        signSwitch.setOnCheckedChangeListener(this);

        // 任务 grid 布局
        taskGrid = (MyGridView) view.findViewById(R.id.qiandaopage_missonGird);
        taskList = new LinkedList<TaskItem>();
        // The adapter is given taskList itself, and loadTasks refills that same list and passes it
        // back through setTasks.
        taskAdapter = new TaskAdapter(taskList, activity.getLayoutInflater());
        taskAdapter.taskClickListener = this;
        taskGrid.setAdapter(taskAdapter);

        // 金币
        coinImage = (ImageView) view.findViewById(R.id.qiandaopage_coin);
        coinImage.setOnClickListener(this);

        // Only tasks load here; sign records load in onResume, which runs after this view exists.
        loadTasks();

        return view;
    }

    /**
     * 日历提醒开关
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A logged-out user is sent to login and nothing is stored or changed.
        if (loginActivity.startLoginIfLoggedOut(activity, MainActivity.tabQiandao)) {
            return;
        }

        UserAccount ua = UserAccount.getInstance(activity);
        String prefName = String.format("pplwNotify_%d",  ua.userId);
        SharedPreferences sp = activity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Key marking, per user and per day from toDateInt, that a reminder was written today.
        String keyName = String.format("writeCalendar_%d_%d", ua.userId, AndroidUtils.toDateInt(System.currentTimeMillis()));

        EventLogger.logEvent(activity, AppConfig.ClickEvent.CALENDAR_SWITCH);

        // From Android M on, calendar access is a runtime permission, so both read and write are
        // checked. Older versions hold it from install and go straight to the lower branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int cWritePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR);
            int cReadPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR);
            if (cWritePermission == PackageManager.PERMISSION_GRANTED && cReadPermission == PackageManager.PERMISSION_GRANTED) {
                // Turning on stores signChecked 1, marks today's key and adds a reminder, passing
                // hour 8. Turning off stores 0 and deletes reminders by the notify title.
                if (isChecked) {
                    sp.edit().putInt("signChecked", 1).commit();

                    // 记录写入历史数据
                    sp.edit().putInt(keyName, 1).commit();

                    CalendarReminder.addReminder(activity, AppConfig.notifyTitle, AppConfig.notifyContent, AndroidUtils.getTimeOfHourMillis(8), 1);
                } else {
                    sp.edit().putInt("signChecked", 0).commit();
                    CalendarReminder.deleteReminder(activity, AppConfig.notifyTitle);
                }
            } else {
                if (isChecked) {
                    // Without permission the switch is set back to off after the request. That
                    // setChecked re-enters this method with false, which does nothing here. If the
                    // grant arrives, onRequestPermissionsResult turns the switch on, and this
                    // method runs again with true on the granted path.
                    requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 1);
                    compoundButton.setChecked(false);
                }
            }
        } else {
            if (isChecked) {
                sp.edit().putInt("signChecked", 1).commit();

                // 记录写入历史数据
                sp.edit().putInt(keyName, 1).commit();

                CalendarReminder.addReminder(activity, AppConfig.notifyTitle, AppConfig.notifyContent, AndroidUtils.getTimeOfHourMillis(8), 1);
            } else {
                sp.edit().putInt("signChecked", 0).commit();
                CalendarReminder.deleteReminder(activity, AppConfig.notifyTitle);
            }
        }
    }

    // 日历权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the request made in onCheckedChanged, and only the first result
        // is read.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (signSwitch != null) {
                    signSwitch.setChecked(true);
                }
            }
        }
    }

    // 签到
    @Override
    public void onClick(View view) {
        if (loginActivity.startLoginIfLoggedOut(activity, MainActivity.tabQiandao)) {
            return;
        }

        switch (view.getId()) {
            case R.id.qiandaopage_signButton:
                // Already signed today, so a second claim is never sent.
                if (signedToday) {
                    return;
                }

                UserAccount ua = UserAccount.getInstance(activity);
                SharedPreferences sp = activity.getSharedPreferences("qindaomissionPage", Context.MODE_PRIVATE);

                // Two task ids are stored per user and per day in the qindaomissionPage
                // preferences, and each reads 0 when nothing is stored. They are sent along with
                // the sign-in.
                String taskOneKey = String.format("taskoneid_%d_%d", ua.userId, AndroidUtils.getTodayInt());
                String taskTwoKey = String.format("tasktwoid_%d_%d", ua.userId, AndroidUtils.getTodayInt());
                int taskOneId = sp.getInt(taskOneKey, 0);
                int taskTwoId = sp.getInt(taskTwoKey, 0);

                TaskStep sign = null;
                // The day to claim wraps after 7. A streak of 3 gives today 4 and next day 5. A
                // streak of 6 gives today 7 and next day 1. Any streak of 7 or more gives today 1.
                int today = continuityDays + 1 > 7 ? 1 : continuityDays + 1;
                if (dayRewards.containsKey(today)) {
                    sign = dayRewards.get(today);
                }
                int nextday = today + 1 > 7? 1: today + 1;
                TaskStep nextDaySign = dayRewards.get(nextday);
                Map<String, String> maps = new HashMap<String, String>();

                // 提交签到
                submitSignReward(taskOneId, taskTwoId, sign == null ? 0 : sign.amount, nextDaySign == null ? 0 : nextDaySign.amount);
                EventLogger.logEvent(activity, AppConfig.ClickEvent.SIGN_CLAIM, maps);
                break;
            case R.id.qiandaopage_coin:
                EventLogger.logEvent(activity, AppConfig.ClickEvent.GO_SHOUJINBI);
                // A tap on the coin switches to the shoujinbi tab.
                activity.selectTab(MainActivity.tabShoujinbi);
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here because onCreateView writes its default rewards into this map.
        dayRewards = new HashMap<>();
        signedToday = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        EventLogger.onPageStart(qiandaopageFragment.class.toString());
        // Restarted on every resume and stopped in onPause, so the timer runs only while the page
        // is resumed.
        startCoinAnimation();

        // 签到记录
        loadSignRecords();

        // A hidden fragment skips the task load here; onHiddenChanged loads tasks when it is shown
        // again.
        if (isVisible()) {
          loadTasks();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding stops the refresh spinner. Showing reloads both lists, because switching between
        // hidden and shown does not run onResume.
        if (hidden) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            loadSignRecords();
            loadTasks();  // 获取擂台任务
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        EventLogger.onPageEnd(qiandaopageFragment.class.toString());
        stopCoinAnimation();
    }

    public final void loadSignRecords() {
        // The spinner is stopped on both failure and success. Only code 1 updates state, and a
        // missing data object leaves everything as it was.
        ApiClient.getInstance(activity).getSignData(new JsonCallback() {
            @Override
            public void onFailure(Object tag) {
                swipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void onSuccessJson(Object tag, JSONObject json) {
                swipeRefreshLayout.setRefreshing(false);

                int code = json.optInt("code");
                if (code == 1) {
                    JSONObject jObj = json.optJSONObject("data");
                    if (jObj == null) {
                        return;
                    }

                    JSONArray rewardArr = jObj.optJSONArray("balance_list");
                    // An empty or absent balance_list keeps the current rewards, so the defaults
                    // survive until the server sends a list. Entries are keyed by their day field.
                    if (rewardArr != null && rewardArr.length() > 0) {
                        dayRewards.clear();
                        for (int i = 0; i < rewardArr.length(); i++) {
                            JSONObject object = rewardArr.optJSONObject(i);

                            TaskStep reward = new TaskStep();
                            reward.count = object.optInt("day");
                            reward.amount = object.optDouble("balance");
                            dayRewards.put(reward.count, reward);
                        }
                    }
                    // Streak and today's flag are replaced from the server on every load, and then
                    // the page is repainted.
                    continuityDays = jObj.optInt("continuity_day");
                    signedToday = (jObj.optInt("is_today_sign") > 0);
                    updateSignViews();
                }
            }
        });
    }

    public final void startCoinAnimation() {
        // Stopping first means repeated calls never leave two timers running. A cancelled Timer or
        // TimerTask cannot be scheduled again, so new ones are created after each stop.
        stopCoinAnimation();

        if (animationTimer == null) {
            animationTimer = new Timer();
        }
        if (animationTask == null) {
            animationTask = new TimerTask() {
                @Override
                public void run() {
                    animationHandler.sendEmptyMessage(0x1);
                }
            };
        }

        if (animationTimer != null && animationTask != null) {
            // First tick comes after 500 ms, then one every 80 ms.
            animationTimer.schedule(animationTask, 500, 80);
        }
    }

    public final void stopCoinAnimation() {
        // Both are cancelled and nulled, so the next startCoinAnimation builds fresh ones.
        if (animationTimer != null) {
            animationTimer.cancel();
            animationTimer = null;
        }
        if (animationTask != null) {
            animationTask.cancel();
            animationTask = null;
        }
    }

    public final void advanceCoinAnimation() {
        // Ticks can arrive before onCreateView has set the image, so they are skipped until it
        // exists.
        if (coinImage == null) {
            return;
        }

        // Over one cycle, values 6 to 1 show six frames. Values 0 down to -20 hold the last frame
        // for 21 ticks, about 1.7 s. At -21 the count resets to 6, so a full cycle is 27 ticks,
        // about 2.2 s.
        if (coinFrame >= 1 && coinFrame <= 6) {
            int frameRes = activity.getResources().getIdentifier("signpage_jinbi_" + coinFrame, "drawable", activity.getPackageName());
            coinImage.setImageResource(frameRes);
        }

        coinFrame--;

        if (coinFrame < -20) {
            coinFrame = 6;
        }
    }

    public final void updateSignViews() {
        // Same wrap as in onClick: the shown day is the streak plus one, reset to 1 past 7.
        int todayDay = (continuityDays + 1) > 7 ? 1 : (continuityDays + 1);
        String timestr = "今日";
        if (signedToday) {
            timestr = "明日";
        }
        // With no reward entry for that day, the page is left completely unchanged.
        TaskStep todayReward = dayRewards.get(todayDay);
        if (todayReward == null) {
            return;
        }

        continuityDaysText.setText(String.valueOf(continuityDays));
        // The amount is shown with two decimals, so 1.5 becomes 1.50.
        rewardHintText.setText(String.format("%s签到可获%.02f元", timestr, todayReward.amount));

        UserAccount ua = UserAccount.getInstance(activity);
        SharedPreferences sp = activity.getSharedPreferences("qindaomissionPage", Context.MODE_PRIVATE);

        String taskOneKey = String.format("taskoneid_%d_%d", ua.userId, AndroidUtils.getTodayInt());
        String taskTwoKey = String.format("tasktwoid_%d_%d", ua.userId, AndroidUtils.getTodayInt());
        int taskOneId = sp.getInt(taskOneKey, 0);
        int taskTwoId = sp.getInt(taskTwoKey, 0);


        if (signedToday) {
            signButton.setText("今日签到奖励已领取");
            signButton.setEnabled(false);
            signButton.setBackgroundResource(R.drawable.qiandaopage_signbutton_done);
        } else {
            signButton.setEnabled(true);
            signButton.setBackgroundResource(R.drawable.qiandaopage_signbutton);

            // Until both stored task ids are non-zero, the button shows a generic prompt; after
            // that it offers the exact amount.
            if (taskOneId == 0 || taskTwoId == 0) {
                signButton.setText("签到赚现金");
            } else {
                signButton.setText(String.format("点击领取%.02f元签到奖励", todayReward.amount));
            }
        }

        // Cells before the streak length get the signed style, the cell at the streak length gets
        // the today style, and later cells get the future style. With a streak of 2, cells 0 and 1
        // are signed and cell 2 is today. A streak of 7 or more marks all seven cells signed.
        for (int i = 0; i < 7; i++) {
            if (i < continuityDays) {
                // background
                daySignLayouts[i].setBackgroundResource(R.drawable.qiandaopage_day_signed);

                // text
                daySignTexts[i].setTextColor(Color.parseColor("#ffffff"));

                // image
                if (i != 6) {
                    // The seventh cell, index 6, never has its image swapped in either style.
                    daySignImages[i].setImageResource(R.drawable.qiandaopage_day_signed_image);
                }

                // money
                daySignMoneyTexts[i].setTextColor(Color.parseColor("#ffffff"));
            } else {
                // background
                if (i == continuityDays) {
                    daySignLayouts[i].setBackgroundResource(R.drawable.qiandaopage_day_today);
                } else {
                    daySignLayouts[i].setBackgroundResource(R.drawable.qiandaopage_day_future);
                }

                // text
                daySignTexts[i].setTextColor(activity.getResources().getColor(R.color.qiandaopage_day_text));

                // image
                if (i != 6) {
                    daySignImages[i].setImageResource(R.drawable.qiandaopage_day_unsigned_image);
                }

                // money
                daySignMoneyTexts[i].setTextColor(activity.getResources().getColor(R.color.qiandaopage_money_text));
            }

            // text
            if (dayRewards.containsKey(i + 1)) {
                // A cell with no reward entry keeps whatever amount text it already had.
                TaskStep reward = dayRewards.get(i + 1);
                daySignMoneyTexts[i].setText(String.format("+%.02f", reward.amount));
            }
        }
    }

    public final void submitSignReward(final int taskOneId, int taskTwoId, final double todayReward, final double tomorrowReward) {
        // Both task ids are passed through to the server unchanged.
        ApiClient.getInstance(activity).signIn(taskOneId, taskTwoId, new JsonCallback() {
            @Override
            public void onFailure(Object tag) {
                AndroidUtils.showToast("签到失败", activity);
            }
            @Override
            public void onSuccessJson(Object tag, JSONObject json) {
                int code = json.optInt("code");
                if (code == 1) {
                    UserAccount ua = UserAccount.getInstance(qiandaopageFragment.this.activity);
                    // The balance is credited locally from the amount passed in, not from any
                    // value in the response.
                    ua.balance += todayReward;
                    ua.historyTotalMoney += todayReward;
                    ua.save();

                    // The streak is raised at once so the popup shows the new length; the
                    // loadSignRecords call below then overwrites it with the server's values.
                    continuityDays += 1;
                    PopupManager popupManager = new PopupManager();
                    popupManager.showSignInPopup(qiandaopageFragment.this.activity, todayReward, tomorrowReward, continuityDays, AppConfig.RewardKind.COIN, AppConfig.RewardSource.SIGN, "签到", new PopupManager.PopupCallback() {
                        @Override
                        public void onConfirm() {
                            // Confirming the popup opens the shoujinbi tab, and cancelling does
                            // nothing.
                            activity.selectTab(MainActivity.tabShoujinbi);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    // signed, refresh data
                    loadSignRecords();
                } else {
                    AndroidUtils.showMessage(activity, json, "签到失败");
                }
            }
        });
    }


    // 任务点击
    @Override
    public void onTaskClick(int position) {
        if (loginActivity.startLoginIfLoggedOut(activity, MainActivity.tabQiandao)) {
            return;
        }

        // Guards against a position beyond the current list, which can be stale after a reload.
        if (position >= taskList.size()) {
            return;
        }
        TaskItem task = taskList.get(position);

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("des", task.title);
        EventLogger.logEvent(activity, AppConfig.ClickEvent.TASK_ITEM_CLICK, maps);

        // Only a completed and unclaimed task sends a claim; any other click is only logged.
        if (task.isCompleted() && (!task.claimed)) {
            receiveTaskReward(task);
        }
    }

    // 领取任务
    public final void receiveTaskReward(final TaskItem task) {
        if (task == null) {
            AndroidUtils.showToast("数据异常", activity);
            return;
        }

        // task.sequence holds the server id read in loadTasks, which identifies the task to claim.
        ApiClient.getInstance(activity).claimTaskReward(task.sequence, new JsonCallback() {
            @Override
            public void onFailure(Object tag) {
                AndroidUtils.showToast("领取奖励失败", activity);
            }
            @Override
            public void onSuccessJson(Object tag, JSONObject json) {
                int code = json.optInt("code");
                if (code == 1) {
                    UserAccount ua = UserAccount.getInstance(activity);
                    // The claimed reward is credited to the local account and saved before the
                    // task list is reloaded.
                    ua.balance += task.reward;
                    ua.historyTotalMoney += task.reward;
                    ua.save();

                    // Reloading brings back the task's claimed state from the server, so it cannot
                    // be claimed again from the grid.
                    loadTasks();

                    PopupManager popupManager = new PopupManager();
                    popupManager.showMoreTasksPopup(activity, task.reward, AppConfig.RewardKind.COIN, AppConfig.RewardSource.TASK, "擂台", null);
                } else {
                    AndroidUtils.showMessage(activity, json, "领取奖励失败");
                }
            }
        });
    }

    // 任务
    public final void loadTasks() {
        // Requests the shoujinbi special task type, which fills this page's task grid.
        ApiClient.getInstance(activity).getMissionList(shoujinbiFragment.TYPE_SPECIAL, new JsonCallback() {
            @Override
            public void onFailure(Object tag) {
                AndroidUtils.showToast("获取擂台任务失败", activity);
            }
            @Override
            public void onSuccessJson(Object tag, JSONObject json) {
                int code = json.optInt("code");
                if (code == 1) {
                    JSONArray array = json.optJSONArray("data");
                    // An empty or absent list returns early, leaving the current tasks and grid
                    // unchanged.
                    if (array == null || array.length() <= 0) {
                        return;
                    }
                    // Cleared only after a non-empty response, and then rebuilt in server order.
                    taskList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        TaskItem task = new TaskItem();
                        task.title = object.optString("name");
                        task.reward = object.optDouble("currency_number");
                        task.progress = object.optDouble("complete_number");
                        task.target = object.optInt("number_count");
                        // Any receive_type above zero means the reward was already claimed.
                        task.claimed = object.optInt("receive_type") > 0;
                        task.sequence = object.optInt("id");
                        task.type = object.optInt("balance_type");
                        taskList.add(task);
                    }
                    taskAdapter.setTasks(taskList);
                } else {
                    AndroidUtils.showMessage(activity, json, "获取擂台任务失败");
                }
            }
        });
    }
}
