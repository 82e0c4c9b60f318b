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
import android.widget.FrameLayout;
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

public class zhuanzhuanFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static int MSG_CHECK_POP = 1;
    public static int MSG_DELAYED_CHECK = 2;
    public static int MSG_TICK = 3;
    public MainActivity activity;
    public TaskInfoAdapter adapter = null;
    public RelativeLayout topLayout;
    public RelativeLayout bottomLayout;
    public MyGridView gridView;
    public LinkedList<TaskInfo> missionItems;
    public LinkedList<TaskInfo> lotteryItems;
    public LinkedList<TaskInfo> limitedItems;
    public boolean threadStarted;
    public boolean popupEnabled;
    public RelativeLayout cashLayout;
    public TaskDialog helper;
    public TextView balanceText;
    public boolean guidePopShown;
    public Timer timer;
    public TimerTask timerTask;
    public ImageView guideImage;
    public int guideIndex = 1;
    public boolean popWindowShown;
    public boolean cashGuideShown;
    public final Handler handler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            if (msg.what == zhuanzhuanFragment.MSG_CHECK_POP) {
                if (!zhuanzhuanFragment.this.popupEnabled) {
                    return;
                }
                zhuanzhuanFragment.this.popupEnabled = false;
                return;
            }
            if (msg.what == zhuanzhuanFragment.MSG_DELAYED_CHECK) {
                // Wait until the agreement has been accepted before showing the login popup
                SharedPreferences sp = zhuanzhuanFragment.this.activity.getSharedPreferences("popSLA", 0);
                if (sp.getInt("sla", 0) == 0) {
                    zhuanzhuanFragment.this.handler.postDelayed(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            zhuanzhuanFragment.this.handler.sendEmptyMessage(zhuanzhuanFragment.MSG_DELAYED_CHECK);
                        }
                    }, 1000L);
                    return;
                } else {
                    zhuanzhuanFragment.this.showLoginPopup();
                    return;
                }
            }
            if (msg.what == zhuanzhuanFragment.MSG_TICK) {
                zhuanzhuanFragment.this.updateGuideImage();
            }
        }
    };

    @Override // android.support.v4.app.Fragment
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Override // android.support.v4.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.threadStarted = false;
        this.popupEnabled = true;
    }

    @Override // android.support.v4.app.Fragment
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
        this.adapter = new TaskInfoAdapter(this.missionItems, getLayoutInflater());
        this.gridView.setAdapter(this.adapter);
        FrameLayout frame = (FrameLayout) view.findViewById(R.id.stageReferenceLayout);
        this.cashLayout = (RelativeLayout) view.findViewById(R.id.cashLayout);
        this.cashLayout.setOnClickListener(this);
        this.balanceText = (TextView) view.findViewById(R.id.balance_text);
        this.balanceText.setText("+0.00");
        this.balanceText.setOnClickListener(this);
        return view;
    }

    @Override // android.support.v4.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadMissions();
            refreshAll();
            startCheckThread();
            refreshBalance();
            if (this.activity.pendingAutoClick) {
                this.activity.pendingAutoClick = false;
                showOverlay();
            }
            return;
        }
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
        ApiClient.getInstance(this.activity).getAccountHome(new JsonCallback() {
            @Override // app.net.JsonCallback
            public void onFailure(Object tag) {
            }

            @Override // app.net.JsonCallback
            public void onSuccessJson(Object tag, JSONObject json) {
                int code = json.optInt("code");
                if (code != 1) {
                    return;
                }
                double balance = json.optDouble("data");
                zhuanzhuanFragment.this.balanceText.setText(String.format("+%.02f", Double.valueOf(balance)));
            }
        });
    }

    public final void scheduleSlaCheck() {
        if (UserAccount.getInstance(this.activity).isLoggedIn) {
            return;
        }
        this.handler.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                zhuanzhuanFragment.this.handler.sendEmptyMessage(zhuanzhuanFragment.MSG_DELAYED_CHECK);
            }
        }, 1000L);
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (loginActivity.startLoginIfLoggedOut(this.activity, MainActivity.tabZhuanzhuan)) {
            return;
        }
        TaskInfo item = (TaskInfo) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        Map<String, String> attr = new HashMap<>();
        int level = item.level;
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
            Intent intent2 = new Intent(this.activity, LotteryActivity.class);
            this.activity.startActivity(intent2);
        } else if (level == 5) {
            EventLogger.logEvent(this.activity, AppConfig.ClickEvent.ZHUANZHUAN_LEVEL5_ITEM);
        }
    }

    @Override // android.support.v4.app.Fragment
    public void onResume() {
        super.onResume();
        EventLogger.onPageStart(zhuanzhuanFragment.class.toString());
        scheduleSlaCheck();
        showRedBagPopup();
        loadMissions();
        refreshAll();
        startCheckThread();
        showGuidePopup();
        refreshBalance();
        MainActivity mainActivity = this.activity;
        if (mainActivity.pendingAutoClick && mainActivity.selectedTab == MainActivity.tabAutoOpen) {
            mainActivity.pendingAutoClick = false;
            showOverlay();
        }
    }

    @Override // android.support.v4.app.Fragment
    public void onPause() {
        super.onPause();
        EventLogger.onPageEnd(zhuanzhuanFragment.class.toString());
        this.handler.removeCallbacksAndMessages(null); // the login-popup check starts again on resume
    }

    @Override // android.support.v4.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    public final void loadMissions() {
        LinkedList<TaskInfo> linkedList = this.missionItems;
        if (linkedList != null && linkedList.size() > 0) {
            this.missionItems.clear();
        }
        this.topLayout.setVisibility(8);
        this.bottomLayout.setVisibility(8);
        TaskInfo item = new TaskInfo();
        item.title = "正在进行";
        item.subtitle = "领取高额奖励";
        item.placeholderRes = R.drawable.zyz_ongoing_task;
        item.level = 1;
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
        this.adapter.setItems(this.missionItems);
    }

    public final void showGuidePopup() {
        if (this.guidePopShown) {
            return;
        }
        this.guidePopShown = true;
        final SharedPreferences prefs = this.activity.getSharedPreferences("newerRegBag", 0);
        if (prefs.getInt("zhuanzhuanpage_popGuid", 0) == 0) {
            return;
        }
        prefs.edit().putInt("zhuanzhuanpage_popGuid", 0).commit();
        final View popView = this.activity.getLayoutInflater().inflate(R.layout.zhuanzhuan_guide_pop_layout, (ViewGroup) null, false);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
            }
        });
        ImageView knownBtn = (ImageView) popView.findViewById(R.id.guide_close_btn);
        knownBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                EventLogger.logEvent(zhuanzhuanFragment.this.activity, AppConfig.ClickEvent.TASK_GUIDE_KNOWN);
                zhuanzhuanFragment.this.stopTimer();
                SharedPreferences sp = prefs;
                sp.edit().putInt("show_zhuanzhuan_popwindow_guid", 1).commit();
                ((ViewGroup) popView.getParent()).removeView(popView);
                zhuanzhuanFragment.this.showOverlay();
            }
        });
        this.guideImage = (ImageView) popView.findViewById(R.id.guide_hand_image);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        this.activity.addContentView(popView, params);
        startTimer();
    }

    // Animates the guide image every 50 ms through the handler
    public final void startTimer() {
        stopTimer();
        if (this.timer == null) {
            this.timer = new Timer();
        }
        if (this.timerTask == null) {
            this.timerTask = new TimerTask() {
                @Override // java.util.TimerTask
                public void run() {
                    zhuanzhuanFragment.this.handler.sendEmptyMessage(zhuanzhuanFragment.MSG_TICK);
                }
            };
        }
        TimerTask timerTask = this.timerTask;
        if (timerTask != null && this.timer != null) {
            this.timer.schedule(timerTask, 50L, 50L);
        }
    }

    public final void stopTimer() {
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
        if (this.guideImage == null) {
            return;
        }
        int index = this.guideIndex;
        if (index > 6) {
            this.guideIndex = 1;
        }
        int value = this.guideIndex;
        if (value == 1) {
            pictureName = "newguid_renwu_shou1";
        } else if (value == 2) {
            pictureName = "newguid_renwu_shou2";
        } else if (value == 3) {
            pictureName = "newguid_renwu_shou3";
        } else if (value == 4) {
            pictureName = "newguid_renwu_shou4";
        } else if (value == 5) {
            pictureName = "newguid_renwu_shou5";
        } else if (value == 6) {
            pictureName = "newguid_renwu_shou6";
        } else {
            pictureName = "newguid_renwu_shou1";
        }
        int resId = this.activity.getResources().getIdentifier(pictureName, "drawable", this.activity.getPackageName());
        this.guideImage.setImageResource(resId);
        this.guideIndex++;
    }

    public final void startCheckThread() {
        if (this.threadStarted) {
            return;
        }
        this.threadStarted = true;
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                zhuanzhuanFragment.this.handler.sendEmptyMessage(zhuanzhuanFragment.MSG_CHECK_POP);
            }
        }).start();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (loginActivity.startLoginIfLoggedOut(this.activity, MainActivity.tabZhuanzhuan)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.cashLayout) {
            EventLogger.logEvent(this.activity, AppConfig.ClickEvent.ZHUANZHUAN_CASH);
            showOverlay();
        } else if (id == R.id.balance_text) {
            EventLogger.logEvent(this.activity, AppConfig.ClickEvent.ZHUANZHUAN_BALANCE);
            Intent intent = new Intent(this.activity, myMoneyPageActivity.class);
            intent.putExtra("selected", 0);
            this.activity.startActivity(intent);
        }
    }

    public final void showOverlay() {
        if (this.helper == null) {
            this.helper = new TaskDialog(this.activity, this.lotteryItems, this.limitedItems);
        }
        this.helper.show(new TaskDialog.TaskDialogListener() {
            @Override // app.task2.TaskDialog.TaskDialogListener
            public void onFinish() {
                zhuanzhuanFragment.this.showBalanceGuide();
            }
        });
    }

    // Sizes the guide's mask views around the dialog's bottom bar and footer
    public final void showBalanceGuide() {
        if (this.helper == null) {
            return;
        }
        if (this.popWindowShown) {
            return;
        }
        this.popWindowShown = true;
        final SharedPreferences prefs = this.activity.getSharedPreferences("newerRegBag", 0);
        if (prefs.getInt("show_zhuanzhuan_popwindow_guid", 0) == 0) {
            return;
        }
        prefs.edit().putInt("show_zhuanzhuan_popwindow_guid", 0).commit();
        final View popView = this.activity.getLayoutInflater().inflate(R.layout.t_overlay_pop_layout_b, (ViewGroup) null, false);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
            }
        });
        int[] location = new int[2];
        this.helper.bottomBar.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        int w = this.helper.bottomBar.getWidth();
        int h = this.helper.bottomBar.getHeight();
        int padding = AndroidUtils.dpToPx(14.0f, this.activity);
        View leftView = popView.findViewById(R.id.overlay_bottom_mask);
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftView.getLayoutParams();
        leftParams.height = AndroidUtils.getScreenHeight(this.activity) - y;
        leftParams.height -= h;
        leftView.setLayoutParams(leftParams);
        View bottomTextView = popView.findViewById(R.id.overlay_left_mask);
        RelativeLayout.LayoutParams bottomTextParams = (RelativeLayout.LayoutParams) bottomTextView.getLayoutParams();
        bottomTextParams.height = h + padding;
        bottomTextParams.width = x;
        bottomTextView.setLayoutParams(bottomTextParams);
        View textView = popView.findViewById(R.id.overlay_left_border);
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        textParams.height = bottomTextParams.height;
        textParams.width = x;
        textView.setLayoutParams(textParams);
        int[] bottomLocation = new int[2];
        this.helper.footer.getLocationInWindow(bottomLocation);
        int bottomX = bottomLocation[0];
        int bottomY = bottomLocation[1];
        int bottomH = this.helper.footer.getHeight();
        int bottomW = this.helper.footer.getWidth();
        int bottomMargin = AndroidUtils.dpToPx(5.0f, this.activity);
        LinearLayout bottomFooter = (LinearLayout) popView.findViewById(R.id.overlay_middle_mask);
        RelativeLayout.LayoutParams footerParams = (RelativeLayout.LayoutParams) bottomFooter.getLayoutParams();
        footerParams.height = y - bottomY;
        footerParams.height -= bottomH;
        footerParams.height -= bottomMargin;
        bottomFooter.setLayoutParams(footerParams);
        View bottomGuideView = popView.findViewById(R.id.overlay_footer_mask);
        RelativeLayout.LayoutParams guideParams = (RelativeLayout.LayoutParams) bottomGuideView.getLayoutParams();
        guideParams.height = bottomH + (bottomMargin * 2);
        guideParams.width = bottomX - bottomMargin;
        bottomGuideView.setLayoutParams(guideParams);
        View bottomGuideOuterView = popView.findViewById(R.id.overlay_footer_border);
        RelativeLayout.LayoutParams guideOuterParams = (RelativeLayout.LayoutParams) bottomGuideOuterView.getLayoutParams();
        guideOuterParams.height = guideParams.height;
        guideOuterParams.width = guideParams.width;
        bottomGuideOuterView.setLayoutParams(guideOuterParams);
        TextView knowBtn = (TextView) popView.findViewById(R.id.overlay_know_btn);
        knowBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                EventLogger.logEvent(zhuanzhuanFragment.this.activity, AppConfig.ClickEvent.OVERLAY_GUIDE_KNOWN);
                ((ViewGroup) popView.getParent()).removeView(popView);
                zhuanzhuanFragment.this.showCashGuide();
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        this.activity.addContentView(popView, params);
    }

    // Places the guide text next to the dialog's share button
    public final void showCashGuide() {
        if (this.cashGuideShown) {
            return;
        }
        this.cashGuideShown = true;
        final View popView = this.activity.getLayoutInflater().inflate(R.layout.t_share_guide_layout, (ViewGroup) null, false);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
            }
        });
        int[] location = new int[2];
        this.helper.claimButton.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        int h = this.helper.claimButton.getHeight();
        int w = this.helper.claimButton.getWidth();
        TextView guideText = (TextView) popView.findViewById(R.id.share_guide_text);
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) guideText.getLayoutParams();
        textParams.leftMargin = x;
        textParams.bottomMargin = AndroidUtils.getScreenHeight(this.activity) - y;
        textParams.bottomMargin -= h;
        guideText.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                EventLogger.logEvent(zhuanzhuanFragment.this.activity, AppConfig.ClickEvent.SHARE_GUIDE_KNOWN);
                zhuanzhuanFragment.this.stopTimer();
                ((ViewGroup) popView.getParent()).removeView(popView);
                zhuanzhuanFragment.this.helper.validateData();
            }
        });
        this.guideImage = (ImageView) popView.findViewById(R.id.share_guide_hand_image);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        this.activity.addContentView(popView, params);
        startTimer();
    }

    public final void showRedBagPopup() {
        if (!UserAccount.getInstance(this.activity).isLoggedIn) {
            return;
        }
        final SharedPreferences prefs = this.activity.getSharedPreferences("newerRegBag", 0);
        if (prefs.getInt("redbagtoLogin", 0) == 0) {
            return;
        }
        prefs.edit().putInt("redbagtoLogin", 0).commit();
        final View popView = this.activity.getLayoutInflater().inflate(R.layout.t_login_redbag_layout_welfareactivity, (ViewGroup) null, false);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
            }
        });
        TextView cancelBtn = (TextView) popView.findViewById(R.id.redbag_take_cash_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                EventLogger.logEvent(zhuanzhuanFragment.this.activity, AppConfig.ClickEvent.REDBAG_POP_TAKE_CASH);
                ((ViewGroup) popView.getParent()).removeView(popView);
                zhuanzhuanFragment.this.activity.getSharedPreferences("newerRegBag", 0).edit().putInt("isgototakecashGuid", 1).commit();
                Intent intent = new Intent(zhuanzhuanFragment.this.activity, goldToMoneyActivity.class);
                zhuanzhuanFragment.this.activity.startActivity(intent);
            }
        });
        ImageView cancel = (ImageView) popView.findViewById(R.id.pop_close_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                EventLogger.logEvent(zhuanzhuanFragment.this.activity, AppConfig.ClickEvent.REDBAG_POP_CLOSE);
                ((ViewGroup) popView.getParent()).removeView(popView);
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        this.activity.addContentView(popView, params);
    }

    // Shows the login popup at most once per day
    public final void showLoginPopup() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
            }
        };
        SharedPreferences prefs = this.activity.getSharedPreferences("newerRegBag", 0);
        String key = String.format("isPop_%d", Long.valueOf(AndroidUtils.getTodayInt()));
        if (prefs.getInt(key, 0) == 1) {
            return;
        }
        prefs.edit().putInt(key, 1).commit();
        final View popView = this.activity.getLayoutInflater().inflate(R.layout.t_login_pop_layout, (ViewGroup) null, false);
        popView.setOnClickListener(clickListener);
        ImageView dialog = (ImageView) popView.findViewById(R.id.login_pop_login_btn);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                EventLogger.logEvent(zhuanzhuanFragment.this.activity, AppConfig.ClickEvent.LOGIN_POP_LOGIN);
                zhuanzhuanFragment.this.activity.getSharedPreferences("newerRegBag", 0).edit().putInt("redbagtoLogin", 1).commit();
                loginActivity.startLoginIfLoggedOut(zhuanzhuanFragment.this.activity, MainActivity.tabRedBag);
            }
        });
        ImageView cancelBtn = (ImageView) popView.findViewById(R.id.pop_close_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                EventLogger.logEvent(zhuanzhuanFragment.this.activity, AppConfig.ClickEvent.LOGIN_POP_CLOSE);
                ((ViewGroup) popView.getParent()).removeView(popView);
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        this.activity.addContentView(popView, params);
    }
}
