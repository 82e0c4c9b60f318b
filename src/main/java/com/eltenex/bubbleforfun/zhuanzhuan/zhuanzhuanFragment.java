/*
 * Runs an earn-rewards tab: it fills a grid with two fixed task tiles, fetches the account
 * balance, and lays a chain of full-screen popups over the host activity's content. Each popup is
 * gated by a flag in the "newerRegBag" preferences, and the flag is cleared before the popup is
 * shown, so each set flag yields one display. Closing one popup sets the flag for the next one or
 * calls it directly, in the order guide popup, task dialog, balance overlay, cash guide. A Handler
 * links the parts: it polls the "popSLA" agreement flag before the login popup, and it receives 50
 * ms ticks from a Timer that animate a hand image. onResume and onHiddenChanged(false) both reload
 * and refresh, onPause clears queued handler work, and onDestroy stops the timer.
 */
package com.eltenex.bubbleforfun.zhuanzhuan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AndroidUtils;
import app.util.AppConfig;
import app.config.ConfigManager;
import app.EventLogger;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.account.UserAccount;
import app.task2.TaskDialog;
import app.task2.TaskInfo;
import app.task2.TaskInfoAdapter;

import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.Lottery.LotteryActivity;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.MyMoney.goldToMoneyActivity;
import com.eltenex.bubbleforfun.MyMoney.myMoneyPageActivity;
import com.eltenex.bubbleforfun.commonUI.MyGridView;
import com.eltenex.bubbleforfun.login.loginActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Must be attached to a MainActivity, because onAttach casts its context. The same instance
 * handles clicks on its own views and on grid items.
 */
public class zhuanzhuanFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Codes that select the branch in handleMessage: 1 is the check-thread ping, 2 is the
     * login-popup poll, and 3 is an animation tick.
     */
    public static int MSG_CHECK_POP = 1;
    public static int MSG_LOGIN_POPUP = 2;
    public static int MSG_TICK = 3;
    public MainActivity activity;
    public TaskInfoAdapter adapter = null;
    public RelativeLayout topLayout;
    public RelativeLayout bottomLayout;
    public MyGridView gridView;
    public LinkedList<TaskInfo> missionItems;
    public LinkedList<TaskInfo> lotteryItems;
    public LinkedList<TaskInfo> limitedItems;
    /**
     * Guards startCheckThread so that only one check thread starts while the fragment is visible.
     * It is reset in onCreate and when the fragment is hidden.
     */
    public boolean threadStarted;
    /**
     * Set true in onCreate. The first MSG_CHECK_POP message turns it false, and later messages of
     * that kind return at once.
     */
    public boolean popupEnabled;
    public RelativeLayout cashLayout;
    public TaskDialog taskDialog;
    public TextView balanceText;
    /**
     * Set on the first showGuidePopup call even when the preference blocks the popup, so the check
     * runs once per fragment instance.
     */
    public boolean guidePopShown;
    /**
     * The timer and its task are always created and dropped together: startTimer builds both, and
     * stopTimer cancels both and sets them to null.
     */
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Frame target for updateGuideImage. Both showGuidePopup and showCashGuide rebind it, so
     * whichever guide was added last is the one that animates.
     */
    public ImageView guideImage;
    /**
     * Next frame number, from 1 to 6. It is not reset when a new guide starts, so a second guide
     * continues from the current frame.
     */
    public int guideIndex = 1;
    /**
     * Set on the first showBalanceGuide call that gets past the null-dialog check, whether or not
     * the overlay is shown.
     */
    public boolean popWindowShown;
    public boolean cashGuideShown;
    /**
     * Receives messages from the check thread, the timer thread and its own delayed runnables. All
     * handling therefore runs on this handler's looper, where touching views is allowed.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == zhuanzhuanFragment.MSG_CHECK_POP) {
                if (!zhuanzhuanFragment.this.popupEnabled) {
                    return;
                }
                zhuanzhuanFragment.this.popupEnabled = false;
                return;
            }
            if (msg.what == zhuanzhuanFragment.MSG_LOGIN_POPUP) {
                // Wait until the agreement has been accepted before showing the login popup
                SharedPreferences sp = zhuanzhuanFragment.this.activity.getSharedPreferences("popSLA", Context.MODE_PRIVATE);
                // A missing or zero "sla" value re-posts this same message after 1000 ms. The poll
                // stops only when the value turns nonzero or when onPause clears the handler's
                // queue.
                if (sp.getInt("sla", 0) == 0) {
                    zhuanzhuanFragment.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            zhuanzhuanFragment.this.handler.sendEmptyMessage(zhuanzhuanFragment.MSG_LOGIN_POPUP);
                        }
                    }, 1000L);
                    return;
                } else {
                    zhuanzhuanFragment.this.showLoginPopup();
                    return;
                }
            }
            // Tick messages are sent from the Timer's background thread. Routing them through the
            // handler keeps the image swap off that thread.
            if (msg.what == zhuanzhuanFragment.MSG_TICK) {
                zhuanzhuanFragment.this.updateGuideImage();
            }
        }
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any activity other than MainActivity. Every
        // later method reads from this field.
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets both flags for each new fragment instance, so the check thread and the one-shot
        // popupEnabled switch start fresh.
        this.threadStarted = false;
        this.popupEnabled = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhuanzhuan, container, false);
        this.topLayout = (RelativeLayout) view.findViewById(R.id.topLayout);
        this.topLayout.setOnClickListener(this);
        this.bottomLayout = (RelativeLayout) view.findViewById(R.id.bottomLayout);
        this.bottomLayout.setOnClickListener(this);
        this.gridView = (MyGridView) view.findViewById(R.id.notificationGrid);
        this.gridView.setOnItemClickListener(this);
        this.missionItems = new LinkedList<>();
        this.lotteryItems = new LinkedList<>();
        this.limitedItems = new LinkedList<>();
        // The adapter and missionItems share one list, and loadMissions refills that list in
        // place.
        this.adapter = new TaskInfoAdapter(this.missionItems, getLayoutInflater());
        this.gridView.setAdapter(this.adapter);
        this.cashLayout = (RelativeLayout) view.findViewById(R.id.cashLayout);
        this.cashLayout.setOnClickListener(this);
        this.balanceText = (TextView) view.findViewById(R.id.balance_text);
        // Placeholder text shown until refreshBalance gets a successful reply. A failed request
        // leaves it as it is.
        this.balanceText.setText("+0.00");
        this.balanceText.setOnClickListener(this);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again after a show/hide tab switch reruns the same loading and refresh
        // steps as onResume, apart from the popups.
        if (!hidden) {
            loadMissions();
            refreshAll();
            startCheckThread();
            refreshBalance();
            // Consumes the one-shot request from the activity, so the task dialog opens once per
            // request. Unlike onResume, this path does not check selectedTab.
            if (this.activity.pendingAutoClick) {
                this.activity.pendingAutoClick = false;
                showTaskDialog();
            }
            return;
        }
        // Clearing the guard lets the next visible period start a new check thread.
        this.threadStarted = false;
    }

    public final void refreshAll() {
        refreshHeader();
        refreshFooter();
    }

    public final void refreshHeader() {
    }

    public final void refreshFooter() {
    }

    public final void refreshBalance() {
        // Asynchronous request. onFailure is empty, so network errors leave the old balance text
        // in place.
        ApiClient.getInstance(this.activity).getAccountHome(new JsonCallback() {
            @Override
            public void onFailure(Object tag) {
            }

            @Override
            public void onSuccessJson(Object tag, JSONObject json) {
                int code = json.optInt("code");
                // Only a reply whose "code" is 1 updates the text. A missing "code" reads as 0 and
                // is ignored.
                if (code != 1) {
                    return;
                }
                // Example: "data" 3.456 is shown as "+3.46". If "data" is missing, optDouble
                // returns NaN and the text reads "+NaN".
                double balance = json.optDouble("data");
                zhuanzhuanFragment.this.balanceText.setText(String.format("+%.02f", balance));
            }
        });
    }

    public final void scheduleLoginPopup() {
        // Logged-in users never get the login popup. Others enter the handler's poll after a 1 s
        // delay, which waits for the agreement flag before calling showLoginPopup.
        if (UserAccount.getInstance(this.activity).isLoggedIn) {
            return;
        }
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                zhuanzhuanFragment.this.handler.sendEmptyMessage(zhuanzhuanFragment.MSG_LOGIN_POPUP);
            }
        }, 1000L);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When this returns true, the click is consumed and the login flow handles it instead of
        // the tile.
        if (loginActivity.startLoginIfLoggedOut(this.activity, MainActivity.tabZhuanzhuan)) {
            return;
        }
        TaskInfo item = (TaskInfo) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        Map<String, String> attr = new HashMap<>();
        int level = item.level;
        // level selects the action. Levels 2, 3 and 5 are only logged, with 2 and 3 sharing one
        // event name told apart by the "des" attribute. Levels 1 and 4, the only ones loadMissions
        // creates, open the mission and lottery screens.
        if (level == 2) {
            attr.put("des", "高额奖励");
            EventLogger.logEvent(this.activity, AppConfig.ClickEvent.ZHUANZHUAN_REWARD_ITEM, attr);
        } else if (level == 3) {
            attr.put("des", "限时奖励");
            EventLogger.logEvent(this.activity, AppConfig.ClickEvent.ZHUANZHUAN_REWARD_ITEM, attr);
        } else if (level == 1) {
            EventLogger.logEvent(this.activity, AppConfig.ClickEvent.ZHUANZHUAN_MISSION);
            Intent intent = new Intent(this.activity, missionActivity.class);
            this.activity.startActivity(intent);
        } else if (level == 4) {
            EventLogger.logEvent(this.activity, AppConfig.ClickEvent.ZHUANZHUAN_LOTTERY);
            Intent intent = new Intent(this.activity, LotteryActivity.class);
            this.activity.startActivity(intent);
        } else if (level == 5) {
            EventLogger.logEvent(this.activity, AppConfig.ClickEvent.ZHUANZHUAN_LEVEL5_ITEM);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogger.onPageStart(zhuanzhuanFragment.class.toString());
        scheduleLoginPopup();
        // Runs before the grid reload, so a pending red-bag popup is added on top of the content
        // at once.
        showRedBagPopup();
        loadMissions();
        refreshAll();
        startCheckThread();
        showGuidePopup();
        refreshBalance();
        // Opens the task dialog only when a one-shot request is pending and the activity's
        // selected tab is tabAutoOpen. The request is cleared before the dialog is shown.
        if (this.activity.pendingAutoClick && this.activity.selectedTab == MainActivity.tabAutoOpen) {
            this.activity.pendingAutoClick = false;
            showTaskDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventLogger.onPageEnd(zhuanzhuanFragment.class.toString());
        this.handler.removeCallbacksAndMessages(null); // the login-popup check starts again on resume
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the Timer thread so it stops posting ticks after the fragment is gone.
        stopTimer();
    }

    public final void loadMissions() {
        // Clearing first keeps repeated calls from piling up tiles: the list always ends with
        // exactly two entries.
        if (this.missionItems != null && this.missionItems.size() > 0) {
            this.missionItems.clear();
        }
        // Both header areas are hidden on every load.
        this.topLayout.setVisibility(View.GONE);
        this.bottomLayout.setVisibility(View.GONE);
        TaskInfo item = new TaskInfo();
        item.title = "正在进行";
        item.subtitle = "领取高额奖励";
        item.placeholderRes = R.drawable.zyz_ongoing_task;
        item.level = 1;
        // Both tiles use type 2 and a drawable placeholder. level is what onItemClick switches on.
        item.type = 2;
        this.missionItems.add(item);
        item = new TaskInfo();
        item.title = "泡泡天天乐";
        item.subtitle = "每天派奖88888";
        item.placeholderRes = R.drawable.zyz_daily_bubble;
        item.level = 4;
        item.type = 2;
        this.missionItems.add(item);
        ConfigManager.getInstance(this.activity);
        // Passes the same list the adapter already holds, which gives the adapter a chance to
        // redraw after the in-place refill.
        this.adapter.setItems(this.missionItems);
    }

    public final void showGuidePopup() {
        if (this.guidePopShown) {
            return;
        }
        this.guidePopShown = true;
        // The popup appears only when "zhuanzhuanpage_popGuid" is nonzero. It is reset to 0 before
        // display so it does not show again until something sets it.
        final SharedPreferences prefs = this.activity.getSharedPreferences("newerRegBag", Context.MODE_PRIVATE);
        if (prefs.getInt("zhuanzhuanpage_popGuid", 0) == 0) {
            return;
        }
        prefs.edit().putInt("zhuanzhuanpage_popGuid", 0).commit();
        final View popView = this.activity.getLayoutInflater().inflate(R.layout.zhuanzhuan_guide_pop_layout, null, false);
        // An empty click listener makes the full-screen overlay clickable, so taps are consumed
        // instead of reaching the views beneath it.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ImageView knownBtn = (ImageView) popView.findViewById(R.id.guide_close_btn);
        knownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(zhuanzhuanFragment.this.activity, AppConfig.ClickEvent.TASK_GUIDE_KNOWN);
                zhuanzhuanFragment.this.stopTimer();
                // Arms the balance overlay. showBalanceGuide only proceeds when this key is 1, and
                // it runs after the task dialog opened below finishes.
                prefs.edit().putInt("show_zhuanzhuan_popwindow_guid", 1).commit();
                ((ViewGroup) popView.getParent()).removeView(popView);
                zhuanzhuanFragment.this.showTaskDialog();
            }
        });
        this.guideImage = (ImageView) popView.findViewById(R.id.guide_hand_image);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added straight to the activity's content rather than the fragment's view, so it stays on
        // screen whatever the fragment does until a button removes it.
        this.activity.addContentView(popView, params);
        startTimer();
    }

    // Animates the guide image every 50 ms through the handler
    public final void startTimer() {
        // stopTimer nulls both fields first, so the checks below always build a fresh Timer and
        // TimerTask. A cancelled Timer or TimerTask cannot be scheduled again.
        stopTimer();
        if (this.timer == null) {
            this.timer = new Timer();
        }
        if (this.timerTask == null) {
            this.timerTask = new TimerTask() {
                @Override
                public void run() {
                    zhuanzhuanFragment.this.handler.sendEmptyMessage(zhuanzhuanFragment.MSG_TICK);
                }
            };
        }
        TimerTask timerTask = this.timerTask;
        if (timerTask != null && this.timer != null) {
            // The first tick comes after 50 ms and then one every 50 ms, so the six frames loop
            // every 300 ms.
            this.timer.schedule(timerTask, 50L, 50L);
        }
    }

    public final void stopTimer() {
        // Each field is cancelled only if it is set, so calling this with nothing running does
        // nothing.
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
        TimerTask timerTask = this.timerTask;
        if (timerTask != null) {
            timerTask.cancel();
            this.timerTask = null;
        }
    }

    public final void updateGuideImage() {
        String pictureName;
        // No guide has bound an image yet, so ticks are ignored.
        if (this.guideImage == null) {
            return;
        }
        // guideIndex is incremented after each frame. After frame 6 it reaches 7, and the next
        // call wraps it back to 1.
        if (this.guideIndex > 6) {
            this.guideIndex = 1;
        }
        if (this.guideIndex == 1) {
            pictureName = "newguid_renwu_shou1";
        } else if (this.guideIndex == 2) {
            pictureName = "newguid_renwu_shou2";
        } else if (this.guideIndex == 3) {
            pictureName = "newguid_renwu_shou3";
        } else if (this.guideIndex == 4) {
            pictureName = "newguid_renwu_shou4";
        } else if (this.guideIndex == 5) {
            pictureName = "newguid_renwu_shou5";
        } else if (this.guideIndex == 6) {
            pictureName = "newguid_renwu_shou6";
        } else {
            pictureName = "newguid_renwu_shou1";
        }
        // Looks the frame up by name at runtime. getIdentifier returns 0 when no drawable of that
        // name exists.
        int resId = this.activity.getResources().getIdentifier(pictureName, "drawable", this.activity.getPackageName());
        this.guideImage.setImageResource(resId);
        this.guideIndex++;
    }

    public final void startCheckThread() {
        // Returns while a check thread has already been started during this visible period.
        if (this.threadStarted) {
            return;
        }
        this.threadStarted = true;
        // The thread only posts MSG_CHECK_POP, which the handler turns into a switch of
        // popupEnabled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                zhuanzhuanFragment.this.handler.sendEmptyMessage(zhuanzhuanFragment.MSG_CHECK_POP);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Logged-out users are sent to login, and neither view action runs.
        if (loginActivity.startLoginIfLoggedOut(this.activity, MainActivity.tabZhuanzhuan)) {
            return;
        }
        int id = v.getId();
        // The cash area opens the task dialog. The balance text opens the money page with
        // "selected" set to 0.
        if (id == R.id.cashLayout) {
            EventLogger.logEvent(this.activity, AppConfig.ClickEvent.ZHUANZHUAN_CASH);
            showTaskDialog();
        } else if (id == R.id.balance_text) {
            EventLogger.logEvent(this.activity, AppConfig.ClickEvent.ZHUANZHUAN_BALANCE);
            Intent intent = new Intent(this.activity, myMoneyPageActivity.class);
            intent.putExtra("selected", 0);
            this.activity.startActivity(intent);
        }
    }

    public final void showTaskDialog() {
        // Built once on first use and then reused. It holds the two list instances created in
        // onCreateView.
        if (this.taskDialog == null) {
            this.taskDialog = new TaskDialog(this.activity, this.lotteryItems, this.limitedItems);
        }
        this.taskDialog.show(new TaskDialog.TaskDialogListener() {
            @Override
            public void onFinish() {
                // Finishing the dialog starts the balance overlay, which moves the guide chain
                // forward.
                zhuanzhuanFragment.this.showBalanceGuide();
            }
        });
    }

    // Sizes the guide's mask views around the dialog's bottom bar and footer
    public final void showBalanceGuide() {
        // Must come after showTaskDialog, because the overlay is measured against the dialog's
        // views.
        if (this.taskDialog == null) {
            return;
        }
        if (this.popWindowShown) {
            return;
        }
        this.popWindowShown = true;
        final SharedPreferences prefs = this.activity.getSharedPreferences("newerRegBag", Context.MODE_PRIVATE);
        // Runs only when "show_zhuanzhuan_popwindow_guid" is 1, as set by the guide popup's close
        // button. The key is then reset to 0.
        if (prefs.getInt("show_zhuanzhuan_popwindow_guid", 0) == 0) {
            return;
        }
        prefs.edit().putInt("show_zhuanzhuan_popwindow_guid", 0).commit();
        final View popView = this.activity.getLayoutInflater().inflate(R.layout.t_overlay_pop_layout_b, null, false);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Window coordinates and heights are read from live views. A view that has not been laid
        // out yet reports a height of 0.
        int[] location = new int[2];
        this.taskDialog.bottomBar.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        int h = this.taskDialog.bottomBar.getHeight();
        int padding = AndroidUtils.dpToPx(14.0f, this.activity);
        View bottomMask = popView.findViewById(R.id.overlay_bottom_mask);
        RelativeLayout.LayoutParams bottomMaskParams = (RelativeLayout.LayoutParams) bottomMask.getLayoutParams();
        // The bottom mask covers everything below the bottom bar. Example: screen height 1920, bar
        // y 1500 and bar height 120 give 1920 - 1500 - 120 = 300 px.
        bottomMaskParams.height = AndroidUtils.getScreenHeight(this.activity) - y;
        bottomMaskParams.height -= h;
        bottomMask.setLayoutParams(bottomMaskParams);
        View leftMask = popView.findViewById(R.id.overlay_left_mask);
        RelativeLayout.LayoutParams leftMaskParams = (RelativeLayout.LayoutParams) leftMask.getLayoutParams();
        // The left mask and left border span from the screen edge to the bar's left x, and are the
        // bar's height plus a 14 dp padding.
        leftMaskParams.height = h + padding;
        leftMaskParams.width = x;
        leftMask.setLayoutParams(leftMaskParams);
        View leftBorder = popView.findViewById(R.id.overlay_left_border);
        RelativeLayout.LayoutParams leftBorderParams = (RelativeLayout.LayoutParams) leftBorder.getLayoutParams();
        leftBorderParams.height = leftMaskParams.height;
        leftBorderParams.width = x;
        leftBorder.setLayoutParams(leftBorderParams);
        int[] footerLocation = new int[2];
        this.taskDialog.footer.getLocationInWindow(footerLocation);
        int footerX = footerLocation[0];
        int footerY = footerLocation[1];
        int footerH = this.taskDialog.footer.getHeight();
        int footerMargin = AndroidUtils.dpToPx(5.0f, this.activity);
        LinearLayout middleMask = (LinearLayout) popView.findViewById(R.id.overlay_middle_mask);
        RelativeLayout.LayoutParams middleMaskParams = (RelativeLayout.LayoutParams) middleMask.getLayoutParams();
        // The middle mask fills the gap between the footer's bottom and the bar's top, less one
        // margin. Example: bar y 1500, footer y 1200, footer height 100 and a 15 px margin give
        // 185 px.
        middleMaskParams.height = y - footerY;
        middleMaskParams.height -= footerH;
        middleMaskParams.height -= footerMargin;
        middleMask.setLayoutParams(middleMaskParams);
        View footerMask = popView.findViewById(R.id.overlay_footer_mask);
        RelativeLayout.LayoutParams footerMaskParams = (RelativeLayout.LayoutParams) footerMask.getLayoutParams();
        // The footer mask is the footer's height plus a margin above and below. Its width stops
        // one margin short of the footer's left x, so the footer stays uncovered.
        footerMaskParams.height = footerH + (footerMargin * 2);
        footerMaskParams.width = footerX - footerMargin;
        footerMask.setLayoutParams(footerMaskParams);
        View footerBorder = popView.findViewById(R.id.overlay_footer_border);
        RelativeLayout.LayoutParams footerBorderParams = (RelativeLayout.LayoutParams) footerBorder.getLayoutParams();
        footerBorderParams.height = footerMaskParams.height;
        footerBorderParams.width = footerMaskParams.width;
        footerBorder.setLayoutParams(footerBorderParams);
        TextView knowBtn = (TextView) popView.findViewById(R.id.overlay_know_btn);
        knowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(zhuanzhuanFragment.this.activity, AppConfig.ClickEvent.OVERLAY_GUIDE_KNOWN);
                ((ViewGroup) popView.getParent()).removeView(popView);
                zhuanzhuanFragment.this.showCashGuide();
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity.addContentView(popView, params);
    }

    // Places the guide text next to the dialog's claim button
    public final void showCashGuide() {
        // Shown at most once per fragment instance. No preference controls it: the balance
        // overlay's button always leads here.
        if (this.cashGuideShown) {
            return;
        }
        this.cashGuideShown = true;
        final View popView = this.activity.getLayoutInflater().inflate(R.layout.t_share_guide_layout, null, false);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        int[] location = new int[2];
        // The claim button's window position anchors the guide text.
        this.taskDialog.claimButton.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        int h = this.taskDialog.claimButton.getHeight();
        TextView guideText = (TextView) popView.findViewById(R.id.share_guide_text);
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) guideText.getLayoutParams();
        // The text starts at the button's left edge and sits on the button's bottom line. For
        // example, screen height 1920, button y 1600 and button height 100 give a bottom margin of
        // 220 px.
        textParams.leftMargin = x;
        textParams.bottomMargin = AndroidUtils.getScreenHeight(this.activity) - y;
        textParams.bottomMargin -= h;
        guideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(zhuanzhuanFragment.this.activity, AppConfig.ClickEvent.SHARE_GUIDE_KNOWN);
                // The timer is stopped here because this guide's hand image was the one being
                // animated.
                zhuanzhuanFragment.this.stopTimer();
                ((ViewGroup) popView.getParent()).removeView(popView);
                // Hands control back to the task dialog once the guide chain ends.
                zhuanzhuanFragment.this.taskDialog.validateData();
            }
        });
        this.guideImage = (ImageView) popView.findViewById(R.id.share_guide_hand_image);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity.addContentView(popView, params);
        startTimer();
    }

    public final void showRedBagPopup() {
        // Only logged-in users can see this popup. The "redbagtoLogin" flag is set by the login
        // popup's login button, so this popup greets users who came back from that login.
        if (!UserAccount.getInstance(this.activity).isLoggedIn) {
            return;
        }
        final SharedPreferences prefs = this.activity.getSharedPreferences("newerRegBag", Context.MODE_PRIVATE);
        if (prefs.getInt("redbagtoLogin", 0) == 0) {
            return;
        }
        // Cleared before display, so the popup shows once per login-popup login.
        prefs.edit().putInt("redbagtoLogin", 0).commit();
        final View popView = this.activity.getLayoutInflater().inflate(R.layout.t_login_redbag_layout_welfareactivity, null, false);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        TextView takeCashBtn = (TextView) popView.findViewById(R.id.redbag_take_cash_btn);
        takeCashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(zhuanzhuanFragment.this.activity, AppConfig.ClickEvent.REDBAG_POP_TAKE_CASH);
                ((ViewGroup) popView.getParent()).removeView(popView);
                // Sets a flag for the cash-out flow and then opens goldToMoneyActivity.
                zhuanzhuanFragment.this.activity.getSharedPreferences("newerRegBag", Context.MODE_PRIVATE).edit().putInt("isgototakecashGuid", 1).commit();
                Intent intent = new Intent(zhuanzhuanFragment.this.activity, goldToMoneyActivity.class);
                zhuanzhuanFragment.this.activity.startActivity(intent);
            }
        });
        ImageView closeBtn = (ImageView) popView.findViewById(R.id.pop_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(zhuanzhuanFragment.this.activity, AppConfig.ClickEvent.REDBAG_POP_CLOSE);
                ((ViewGroup) popView.getParent()).removeView(popView);
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity.addContentView(popView, params);
    }

    // Shows the login popup at most once per day
    public final void showLoginPopup() {
        // Same role as the other empty listeners: it makes the overlay swallow taps.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        SharedPreferences prefs = this.activity.getSharedPreferences("newerRegBag", Context.MODE_PRIVATE);
        // One key per day, "isPop_" followed by AndroidUtils.getTodayInt(). Keys from earlier days
        // stay in the file, and a new day's key starts at 0.
        String key = String.format("isPop_%d", AndroidUtils.getTodayInt());
        if (prefs.getInt(key, 0) == 1) {
            return;
        }
        // Marked as shown before the popup is built, so even an error below still counts as
        // today's display.
        prefs.edit().putInt(key, 1).commit();
        final View popView = this.activity.getLayoutInflater().inflate(R.layout.t_login_pop_layout, null, false);
        popView.setOnClickListener(clickListener);
        ImageView loginBtn = (ImageView) popView.findViewById(R.id.login_pop_login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(zhuanzhuanFragment.this.activity, AppConfig.ClickEvent.LOGIN_POP_LOGIN);
                // The login button only arms the red-bag popup and starts login. It does not
                // remove this popup.
                zhuanzhuanFragment.this.activity.getSharedPreferences("newerRegBag", Context.MODE_PRIVATE).edit().putInt("redbagtoLogin", 1).commit();
                loginActivity.startLoginIfLoggedOut(zhuanzhuanFragment.this.activity, MainActivity.tabRedBag);
            }
        });
        ImageView cancelBtn = (ImageView) popView.findViewById(R.id.pop_close_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(zhuanzhuanFragment.this.activity, AppConfig.ClickEvent.LOGIN_POP_CLOSE);
                ((ViewGroup) popView.getParent()).removeView(popView);
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity.addContentView(popView, params);
    }
}
