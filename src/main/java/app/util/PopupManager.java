/*
 * Builds full-screen overlay popups by inflating a layout, filling it from arguments or a JSON
 * config, and layering it over the activity's content with addContentView. These popups are
 * dialogs, reward screens, timed prompts, an agreement screen and a capacity notice. Each closing
 * button removes the overlay from its parent, many log a click event through EventLogger, and the
 * outcome goes out through PopupCallback onConfirm or onCancel. Three fields guard against
 * duplicates: shown guards showChoiceDialog, contentView guards the three popups that store their
 * root in it, and the static slaView guards the agreement screen per activity. Timed popups point
 * doubleView and skipView at their own views and then call startCountdown. Its TimerTask runs on a
 * background Timer thread and posts messages to handler, which reveals the skip control when the
 * count ends; a newer timed popup retargets and restarts this shared countdown.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltenex.bubbleforfun.AboutUs.privacyActivity;
import com.eltenex.bubbleforfun.AboutUs.slaActivity;
import com.eltenex.bubbleforfun.R;

import app.EventLogger;
import app.account.UserAccount;
import app.config.ConfigManager;
import app.net.JsonCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Instance state is shared by every popup shown through the same PopupManager, so all its timed
 * popups share one countdown and one set of target views.
 */
public class PopupManager {
    /**
     * Both are recreated by every startCountdown and set to null by cancelTimers, because a
     * cancelled java.util.Timer or TimerTask cannot be scheduled again.
     */
    public Timer countdownTimer;
    public TimerTask countdownTask;
    /**
     * Countdown targets: each timed popup assigns these to its own views before starting the
     * countdown; handler writes the tick text into doubleView and, at the end, hides it and shows
     * skipView.
     */
    public TextView doubleView;
    public TextView skipView;
    /**
     * handler writes tick numbers here only when doubleView is null, and at the end swaps it for
     * iconView when both are set.
     */
    public TextView countdownView;
    public ImageView iconView;
    /**
     * Action button of the most recent showTimedPopup or showImageTimedPopup, reassigned on each
     * of those calls.
     */
    public TextView actionView;
    /**
     * When set, receives the same "Ns" tick text as doubleView and a fixed label once the
     * countdown ends.
     */
    public TextView closeLabel;
    /**
     * Guards only showChoiceDialog: true while a choice dialog is on screen, so a second call
     * returns instead of stacking another overlay.
     */
    public boolean shown = false;

    /**
     * Root view of whichever of showTimedPopup, showImageTimedPopup or showCapacityPopup is on
     * screen; while non-null it blocks all three, and each of their close handlers nulls it after
     * removing the view.
     */
    public View contentView = null;

    public PopupManager() {
    }


    /**
     * Choice dialog that also reports the page name in its click events and refuses to open while
     * another one from this instance is showing.
     */
    public void showChoiceDialog(final Activity activity, final String title, final String content, String[] buttons, final String page, final PopupCallback callback) {
        if (shown) return;
        shown = true;
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_content_with_buttons, null);

        TextView contentTxt = (TextView) dialogView.findViewById(R.id.content);
        contentTxt.setText(content);
        TextView titleTxt = (TextView) dialogView.findViewById(R.id.title);
        // A null or empty title keeps whatever title text the layout defines.
        if (title != null && title.length() > 0) {
            titleTxt.setText(title);
        }
        final TextView leftBtnTxt = (TextView) dialogView.findViewById(R.id.left_btn);
        final TextView rightBtnTxt = (TextView) dialogView.findViewById(R.id.right_btn);
        final View splitterVerView = dialogView.findViewById(R.id.vertical_splitter);

        // buttons needs at least one entry: with one, only the right button shows it; with two or
        // more, the first two go left and right and any further entries are ignored.
        if (buttons.length == 1) {
            leftBtnTxt.setVisibility(View.GONE);
            splitterVerView.setVisibility(View.GONE);
            rightBtnTxt.setText(buttons[0]);
        } else {
            leftBtnTxt.setVisibility(View.VISIBLE);
            splitterVerView.setVisibility(View.VISIBLE);
            leftBtnTxt.setText(buttons[0]);
            rightBtnTxt.setText(buttons[1]);
        }

        // addContentView layers the full-size view on top of the activity's existing content
        // rather than replacing it; it stays until a button handler removes it from its parent.
        activity.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空白处,防穿透.
            }
        });
        // Cancel path removes the overlay and clears shown before calling onCancel, so onCancel
        // may open another choice dialog.
        leftBtnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                PopupManager.this.shown = false;
                // Event parameters carry title only when it is non-empty, plus des and page,
                // matching the confirm handler.
                Map<String, Object> params = new HashMap<>();
                if (title != null && title.length() > 0) {
                    params.put("title", title);
                }
                params.put("des", content);
                params.put("page", page);
                EventLogger.logEvent(activity, AppConfig.ClickEvent.DIALOG_CANCEL, params);
                if (callback != null) {
                    callback.onCancel();
                }

            }
        });
        // Confirm path logs first, then removes the overlay and calls onConfirm; shown is cleared
        // only after onConfirm returns, so a showChoiceDialog call made inside onConfirm is
        // ignored.
        rightBtnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                if (title != null && title.length() > 0) {
                    params.put("title", title);
                }
                params.put("des", content);
                params.put("page", page);
                EventLogger.logEvent(activity, AppConfig.ClickEvent.DIALOG_CONFIRM, params);
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                if (callback != null) {
                    callback.onConfirm();
                }
                PopupManager.this.shown = false;

            }
        });
    }


    /**
     * Single-button notice showing config "des", empty when the key is absent, because optString
     * returns an empty string then. It has no shown or contentView guard, so repeated calls stack
     * overlays; it logs nothing and only ever reports onConfirm.
     */
    public void showDescPopup(final Activity activity, final JSONObject config, final PopupCallback callback) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.popup_desc, null, false);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空白处,防穿透.
            }
        });
        TextView descTxt = (TextView) dialogView.findViewById(R.id.desc_txt);
        descTxt.setText(config.optString("des"));
        TextView okView = (TextView) dialogView.findViewById(R.id.ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });

        activity.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * Fills two text lines from config des1 and des2, each empty when absent. The view with id
     * alert_dialog_ok reports onCancel and the one with id alert_dialog_cancel reports onConfirm;
     * both remove the overlay first.
     */
    public void showTwoLineDialog(final Activity activity, final JSONObject config, final PopupCallback callback) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialog = inflater.inflate(R.layout.popup_content_with_buttons, null, false);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空白处,防穿透.
            }
        });
        TextView dialogDes1 = (TextView) dialog.findViewById(R.id.alert_dialog_des1);
        TextView dialogDes2 = (TextView) dialog.findViewById(R.id.alert_dialog_des2);
        dialogDes1.setText(config.optString("des1"));
        dialogDes2.setText(config.optString("des2"));
        TextView cancelView = (TextView) dialog.findViewById(R.id.alert_dialog_ok);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) dialog.getParent()).removeView(dialog);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        TextView okView = (TextView) dialog.findViewById(R.id.alert_dialog_cancel);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) dialog.getParent()).removeView(dialog);
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        activity.addContentView(dialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Same layout and button rules as showChoiceDialog, but without the shown guard or a page, and
     * its events carry only des.
     */
    public void showSimpleChoiceDialog(final Activity activity, final String title, final String content, String[] buttons, final PopupCallback callback) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_content_with_buttons, null);

        TextView contentTxt = (TextView) dialogView.findViewById(R.id.content);
        contentTxt.setText(content);
        TextView titleTxt = (TextView) dialogView.findViewById(R.id.title);
        if (title != null && title.length() > 0) {
            titleTxt.setText(title);
        }
        TextView leftBtnTxt = (TextView) dialogView.findViewById(R.id.left_btn);
        TextView rightBtnTxt = (TextView) dialogView.findViewById(R.id.right_btn);
        View splitterVerView = dialogView.findViewById(R.id.vertical_splitter);

        if (buttons.length == 1) {
            leftBtnTxt.setVisibility(View.GONE);
            splitterVerView.setVisibility(View.GONE);
            rightBtnTxt.setText(buttons[0]);
        } else {
            leftBtnTxt.setVisibility(View.VISIBLE);
            splitterVerView.setVisibility(View.VISIBLE);
            leftBtnTxt.setText(buttons[0]);
            rightBtnTxt.setText(buttons[1]);
        }
        activity.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空白处,防穿透.
            }
        });
        leftBtnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                Map<String, Object> params = new HashMap<>();
                params.put("des", content);
                EventLogger.logEvent(activity, AppConfig.ClickEvent.DIALOG_CANCEL, params);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        rightBtnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("des", content);
                EventLogger.logEvent(activity, AppConfig.ClickEvent.DIALOG_CONFIRM, params);
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
    }


    /**
     * Maps config onto showGoldReward: gold via optInt, which is 0 when absent, and page, pos and
     * des via optString, which are empty when absent. No coin token, success callback or
     * PopupCallback is passed, so its buttons only log and close.
     */
    public void showRewardPopup(final Activity activity, final JSONObject config) {
        showGoldReward(activity, config.optInt("gold"), null, config.optString("page"), config.optString("pos"), config.optString("des"), null, null);
    }

    /**
     * Shows a whole-number gold amount with a countdown. The double button, both reward labels and
     * the skip text start hidden, and txt_double receives the tick text until handler hides it and
     * shows skip. The double button label embeds the same gold value, so gold 50 gives a label
     * containing 50.
     */
    public void showGoldReward(final Activity activity, final int gold, final String coinToken, final String page, final String pos, final String des, final JsonCallback successCb, final PopupCallback callback) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.popup_gold_reward, null);
        TextView goldView = (TextView) dialogView.findViewById(R.id.gold_num);
        RelativeLayout doubleBtn = (RelativeLayout) dialogView.findViewById(R.id.double_btn_layout);
        doubleBtn.setVisibility(View.GONE);
        TextView doubleBtnText = (TextView) dialogView.findViewById(R.id.double_reward_btn);
        doubleBtnText.setText(String.format("再领%d金币", gold));
        TextView todayReward = (TextView) dialogView.findViewById(R.id.today_reward);
        todayReward.setVisibility(View.GONE);
        TextView finishReward = (TextView) dialogView.findViewById(R.id.finish_reward);
        finishReward.setVisibility(View.GONE);
        TextView titleView = (TextView) dialogView.findViewById(R.id.reward_title);
        doubleView = (TextView) dialogView.findViewById(R.id.txt_double);
        skipView = (TextView) dialogView.findViewById(R.id.txt_skip);
        skipView.setVisibility(View.GONE);
        // Only a coinToken of exactly "0" selects the alternate title; null or any other value
        // gets the default one.
        if (coinToken != null && coinToken.equals("0")) {
            titleView.setText("恭喜获得翻倍");
        } else {
            titleView.setText("恭喜获得");
        }
        goldView.setText(String.format("%d", gold));
        activity.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空白处,防穿透.
            }
        });
        doubleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                // gold is sent as a string, so 50 becomes "50".
                params.put("gold", String.valueOf(gold));
                params.put("des", des);
                EventLogger.logEvent(activity, AppConfig.ClickEvent.GOLD_DOUBLE, params);
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        // Skip logs GOLD_SKIP, closes and reports onCancel; it can only be tapped once handler has
        // made skipView visible.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                params.put("gold", String.valueOf(gold));
                params.put("des", des);
                EventLogger.logEvent(activity, AppConfig.ClickEvent.GOLD_SKIP, params);
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        // Started only after the view is attached and doubleView and skipView point at this popup,
        // so the first tick one second later finds its targets.
        startCountdown();
    }


    /**
     * Returns without showing or calling back when another contentView popup is up or config is
     * null. Title, des and btntext come from config. The action button reports onConfirm, and the
     * skip text, visible only after the countdown, reports onCancel; both log page and btn and
     * clear contentView.
     */
    public void showTimedPopup(final Activity activity, final JSONObject config, final PopupCallback callback) {
        if (contentView != null) return;
        if (config == null) return;
        LayoutInflater inflater = activity.getLayoutInflater();
        contentView = inflater.inflate(R.layout.popup_timed_layout, null, false);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空白处,防穿透.
            }
        });
        final String desString = config.optString("des");
        final String page = config.optString("page");
        final String btnText = config.optString("btntext");
        TextView titleView = (TextView) contentView.findViewById(R.id.title_txt);
        titleView.setText(config.optString("title"));
        TextView desView = (TextView) contentView.findViewById(R.id.des_txt);
        desView.setText(desString);
        actionView = (TextView) contentView.findViewById(R.id.action_txt);
        actionView.setText(btnText);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                params.put("btn", btnText);
                EventLogger.logEvent(activity, AppConfig.ClickEvent.POPUP_ACTION, params);

                ((ViewGroup) (contentView.getParent())).removeView(contentView);
                // Cleared so the next contentView popup is allowed to open.
                contentView = null;
                if (callback != null) {
                    callback.onConfirm();
                }

            }
        });

        // Retargets the shared countdown views to this popup, replacing those of any earlier timed
        // popup.
        doubleView = (TextView) contentView.findViewById(R.id.txt_double);
        skipView = (TextView) contentView.findViewById(R.id.txt_skip);
        skipView.setVisibility(View.GONE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                params.put("btn", btnText);
                EventLogger.logEvent(activity, AppConfig.ClickEvent.POPUP_SKIP, params);

                ((ViewGroup) (contentView.getParent())).removeView(contentView);
                contentView = null;
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(contentView, layoutParams);
        startCountdown();
    }


    /**
     * Reward screen with gold shown to two decimals, so 1.5 shows as "1.50", and fixed texts for
     * the hint and title. The double button is hidden and the skip area shown, but its skip text
     * stays hidden until the countdown ends; tapping it logs REWARD_CLOSE and reports onCancel.
     */
    public void showMoreTasksPopup(final Activity activity, double gold, final String page, String title, final String des, final PopupCallback callback) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.popup_image_timed_layout, null, false);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空白处,防穿透.
            }
        });
        TextView moreTasksTxt = (TextView) dialogView.findViewById(R.id.more_tasks_txt);
        moreTasksTxt.setText("还有更多擂台任务在等你哦~");
        TextView rewardTitleView = (TextView) dialogView.findViewById(R.id.reward_title);
        rewardTitleView.setText("恭喜获得擂台奖励");
        TextView goldView = (TextView) dialogView.findViewById(R.id.gold_num);
        goldView.setText(String.format("%.02f", gold));
        RelativeLayout btnLayout = (RelativeLayout) dialogView.findViewById(R.id.double_btn_layout);
        btnLayout.setVisibility(View.GONE);
        RelativeLayout skipRewardLayout = (RelativeLayout) dialogView.findViewById(R.id.skip_reward_layout);
        skipRewardLayout.setVisibility(View.VISIBLE);
        doubleView = (TextView) dialogView.findViewById(R.id.txt_double);
        skipView = (TextView) dialogView.findViewById(R.id.txt_skip);
        skipView.setVisibility(View.GONE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                params.put("des", des);
                EventLogger.logEvent(activity, AppConfig.ClickEvent.REWARD_CLOSE, params);
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        activity.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        startCountdown();
    }


    /**
     * Sign-in reward screen without a countdown. A day of 7 or more shows the fixed new-round
     * text; otherwise nextReward is shown to two decimals, so day 3 with nextReward 0.5 gives a
     * line containing 0.50. The double button layout closes it, logs REWARD_CLOSE and reports
     * onConfirm.
     */
    public void showSignInPopup(final Activity activity, double gold, double nextReward, int day, final String page, String title, final String des, final PopupCallback callback) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.popup_image_timed_layout, null, false);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空白处,防穿透.
            }
        });
        TextView moreTasksTxt = (TextView) dialogView.findViewById(R.id.more_tasks_txt);
        if (day >= 7) {
            moreTasksTxt.setText("明天将开启新的一轮签到");
        } else {
            moreTasksTxt.setText(String.format("明天签到还可获得%.02f元奖励", nextReward));
        }
        TextView goldView = (TextView) dialogView.findViewById(R.id.gold_num);
        goldView.setText(String.format("%.02f", gold));
        RelativeLayout btnLayout = (RelativeLayout) dialogView.findViewById(R.id.double_btn_layout);
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                params.put("des", des);
                EventLogger.logEvent(activity, AppConfig.ClickEvent.REWARD_CLOSE, params);
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        activity.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Works like showTimedPopup on another layout and adds a header image. config headimage is
     * passed directly to setImageResource as a resource id, and optInt yields 0 when the key is
     * missing.
     */
    public void showImageTimedPopup(final Activity activity, final JSONObject config, final PopupCallback callback) {
        if (contentView != null) return;
        if (config == null) return;
        LayoutInflater inflater = activity.getLayoutInflater();
        contentView = inflater.inflate(R.layout.popup_gold_timed_layout, null, false);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空白处,防穿透.
            }
        });
        final String desString = config.optString("des");
        final String page = config.optString("page");
        final String btnText = config.optString("btntext");
        int headImage = config.optInt("headimage");
        ImageView imageView = (ImageView) contentView.findViewById(R.id.image_head);
        imageView.setImageResource(headImage);
        TextView titleView = (TextView) contentView.findViewById(R.id.title_txt);
        titleView.setText(config.optString("title"));
        TextView desView = (TextView) contentView.findViewById(R.id.des_txt);
        desView.setText(desString);
        actionView = (TextView) contentView.findViewById(R.id.action_txt);
        actionView.setText(btnText);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                params.put("btn", btnText);
                EventLogger.logEvent(activity, AppConfig.ClickEvent.POPUP_ACTION, params);

                ((ViewGroup) (contentView.getParent())).removeView(contentView);
                contentView = null;
                if (callback != null) {
                    callback.onConfirm();
                }

            }
        });

        doubleView = (TextView) contentView.findViewById(R.id.txt_double);
        skipView = (TextView) contentView.findViewById(R.id.txt_skip);
        skipView.setVisibility(View.GONE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                params.put("btn", btnText);
                EventLogger.logEvent(activity, AppConfig.ClickEvent.POPUP_SKIP, params);

                ((ViewGroup) (contentView.getParent())).removeView(contentView);
                contentView = null;
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(contentView, layoutParams);
        startCountdown();
    }


    /**
     * Seconds left. It is written by the Timer thread inside startCountdown's task and reset to 3
     * on each start.
     */
    public int countdown = 3;

    // what == 1: countdown finished, what == 2: countdown tick (arg1: the seconds to show)
    public Handler handler = new Handler() {
        // A no-argument Handler binds to the Looper of the thread that created this PopupManager,
        // so constructing it on the main thread lets these view updates run there although the
        // messages come from the Timer thread.
        @Override
        public void handleMessage(Message msg) {
            // End of the count: swaps the tick text for the skip control, and the number for the
            // icon, on whichever pair is set.
            if (msg.what == 1) {
                if (doubleView != null && skipView != null) {
                    doubleView.setVisibility(View.GONE);
                    skipView.setVisibility(View.VISIBLE);
                }
                if (countdownView != null && iconView != null) {
                    countdownView.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                }
                if (closeLabel != null) {
                    closeLabel.setText("我知道了");
                }
            } else if (msg.what == 2) {
                // Tick: doubleView takes priority over countdownView, so only one of them shows
                // the number; closeLabel also gets it, so arg1 2 gives "2s".
                if (doubleView != null) {
                    doubleView.setText(String.format("%ds", msg.arg1));
                } else if(countdownView != null) {
                    countdownView.setText(String.valueOf(msg.arg1));
                }
                if (closeLabel != null)
                    closeLabel.setText(String.format("%ds", msg.arg1));
            }
        }
    };

    /**
     * Cancels any running countdown, then creates a fresh Timer and task and runs the task every
     * second after a one-second delay. At 1 s, 2 s and 3 s it posts what 2 with 3, 2 and 1 while
     * countdown falls to 0. At 4 s countdown is 0, so what 1 ends it and the task cancels its own
     * timer.
     */
    public final void startCountdown() {
        cancelTimers();
        countdown = 3;
        // Always true after cancelTimers nulls both fields, so each start gets a new Timer thread.
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // Checked before decrementing, so the task runs four times: three ticks and
                    // one finish.
                    if (countdown == 0) {
                        handler.sendEmptyMessage(1);
                        // Cancelling from inside the task stops later runs, and the current run
                        // still completes.
                        cancelTimers();
                    } else {
                        // Sends the value before the decrement, so the first tick shows 3, not 2.
                        handler.obtainMessage(2, countdown, 0).sendToTarget();
                        countdown--;
                    }
                }
            };
        }
        if (countdownTimer != null && countdownTask != null) {
            countdownTimer.schedule(countdownTask, 1000, 1000);
        }
    }

    /**
     * Stops the timer and task and drops both references. It does nothing when neither is set,
     * which lets both startCountdown and the task itself call it.
     */
    public final void cancelTimers() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * Outcome of a popup: onConfirm for the primary or agree action, onCancel for the secondary,
     * skip or exit action. Every caller checks for a null callback before calling it.
     */
    public interface PopupCallback {
        void onCancel();
        void onConfirm();
    }


    /**
     * Static so the agreement overlay is tracked across PopupManager instances; it is set while
     * shown and nulled on agree or exit.
     */
    public static View slaView;

    /**
     * Shows the agreement overlay until the user agrees. Once the popSLA preferences key sla
     * equals 1 it never shows again, and a slaView already built for this same activity prevents a
     * duplicate.
     */
    public static void showSlaPopup(final Activity activity, final PopupCallback callback) {
        SharedPreferences preferences = activity.getSharedPreferences("popSLA", Context.MODE_PRIVATE);
        int popped = preferences.getInt("sla", 0);
        if (popped == 1) {
            return;
        }
        // Compares the view's Context with the activity by identity, so a view left over from
        // another activity does not block showing here.
        if (slaView != null && slaView.getContext() == activity) return;
        final LayoutInflater inflater = activity.getLayoutInflater();
        slaView = inflater.inflate(R.layout.popup_sla, null);
        slaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空白处,防穿透.
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // One listener serves all four controls and dispatches on view id; the two link
                // cases open the privacy and agreement screens without closing the overlay.
                switch (v.getId()) {
                    case R.id.sla_button:
                        EventLogger.logEvent(activity, AppConfig.ClickEvent.SLA_AGREE);
                        ((ViewGroup) (slaView.getParent())).removeView(slaView);
                        slaView = null;
                        SharedPreferences preferences = activity.getSharedPreferences("popSLA", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("sla", 1);
                        // commit writes synchronously, so the flag is stored before onConfirm
                        // runs.
                        editor.commit();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                        break;
                    // Exit closes without saving the flag, so the overlay appears again on the
                    // next call.
                    case R.id.exit_text:
                        EventLogger.logEvent(activity, AppConfig.ClickEvent.SLA_EXIT);
                        ((ViewGroup) (slaView.getParent())).removeView(slaView);
                        slaView = null;
                        if (callback != null) {
                            callback.onCancel();
                        }
                        break;
                    case R.id.privacy_sla_link:
                        intent = new Intent(activity, privacyActivity.class);
                        activity.startActivity(intent);
                        break;
                    case R.id.sla_link:
                        intent = new Intent(activity, slaActivity.class);
                        activity.startActivity(intent);
                        break;
                }

            }
        };
        TextView slaLinkTxt = (TextView) slaView.findViewById(R.id.sla_link);
        slaLinkTxt.setOnClickListener(listener);
        TextView privacySlaLinkTxt = (TextView) slaView.findViewById(R.id.privacy_sla_link);
        privacySlaLinkTxt.setOnClickListener(listener);
        Button exitBtn = (Button) slaView.findViewById(R.id.exit_text);
        exitBtn.setOnClickListener(listener);
        final Button button = (Button) slaView.findViewById(R.id.sla_button);
        // Starts disabled; the checkbox listener enables or disables it on each toggle.
        button.setEnabled(false);
        button.setOnClickListener(listener);
        CheckBox checkBox = (CheckBox) slaView.findViewById(R.id.sla_agree);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                button.setEnabled(isChecked);
            }
        });
        activity.addContentView(slaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Confirmation that shows config nickname and phonenumber after fixed labels, each empty when
     * absent. The wiring matches showTwoLineDialog: alert_dialog_ok reports onCancel and
     * alert_dialog_cancel reports onConfirm.
     */
    public void showWechatPopup(final Activity activity, final JSONObject config, final PopupCallback callback) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.popup_wechat, null, false);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空白处,防穿透.
            }
        });
        TextView wechatName = (TextView) dialogView.findViewById(R.id.wechat_name_txt);
        wechatName.setText("微信账号:" + config.optString("nickname"));
        TextView wechatPhone = (TextView) dialogView.findViewById(R.id.wechat_phone_txt);
        wechatPhone.setText("接收结果手机号:" + config.optString("phonenumber"));
        TextView cancelView = (TextView) dialogView.findViewById(R.id.alert_dialog_ok);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        TextView okView = (TextView) dialogView.findViewById(R.id.alert_dialog_cancel);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        activity.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A null config returns without showing anything or calling back. Title, des and both button
     * labels come from config keys title, des, cancel and ok, each empty when absent.
     */
    public void showConfirmDialog(final Activity activity, final JSONObject config, final PopupCallback callback) {
        if (config == null) return;
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialog = inflater.inflate(R.layout.popup_confirm_dialog, null, false);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空白处,防穿透.
            }
        });
        String title = config.optString("title");
        String des = config.optString("des");
        String cancelTxt = config.optString("cancel");
        String okTxt = config.optString("ok");
        TextView titleView = (TextView) dialog.findViewById(R.id.title_alert);
        TextView desView = (TextView) dialog.findViewById(R.id.des_alert);
        titleView.setText(title);
        desView.setText(des);
        TextView cancelView = (TextView) dialog.findViewById(R.id.cancel_alert);
        cancelView.setText(cancelTxt);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) dialog.getParent()).removeView(dialog);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        TextView okView = (TextView) dialog.findViewById(R.id.ok_alert);
        okView.setText(okTxt);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) dialog.getParent()).removeView(dialog);
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        activity.addContentView(dialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shares the contentView guard with the timed popups. It shows the user's grade as "Lv." plus
     * the number, so grade 4 gives "Lv.4", and that grade's capacity from ConfigManager
     * coinsByLevel. Without an entry for the grade, the capacity text keeps its layout default.
     * Closing logs CAPACITY_CLOSE and clears contentView, and there is no callback.
     */
    public void showCapacityPopup(final Activity activity) {
        if (contentView != null) return;
        LayoutInflater inflater = activity.getLayoutInflater();
        contentView = inflater.inflate(R.layout.capacity_popup, null, false);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空白处,防穿透.
            }
        });
        TextView userGradeView = (TextView) contentView.findViewById(R.id.grade);
        UserAccount account = UserAccount.getInstance(activity);
        userGradeView.setText(String.format("Lv.%d", account.grade));
        TextView coinCapacityView = (TextView) contentView.findViewById(R.id.user_capacity);
        ConfigManager config = ConfigManager.getInstance(activity);
        if (config.coinsByLevel.containsKey(account.grade)) {
            coinCapacityView.setText(String.format("容量%d金币", config.coinsByLevel.get(account.grade)));
        }
        TextView closeBtn = (TextView) contentView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(activity, AppConfig.ClickEvent.CAPACITY_CLOSE);
                ((ViewGroup) (contentView.getParent())).removeView(contentView);
                contentView = null;
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(contentView, layoutParams);
    }
}
