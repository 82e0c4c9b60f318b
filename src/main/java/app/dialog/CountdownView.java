/*
 * Builds a clickable floating item from an inflated layout, places it in a RelativeLayout at one
 * of six preset dp offsets and bobs it up and down. Two java.util.Timer tasks run on background
 * threads and only post message codes to the Handler: code 3 drives one bounce step every 20 ms,
 * and code 4 refreshes the cooldown text each second. bind reads or records a start time per user,
 * item and day in SharedPreferences to work out the remaining cooldown seconds, and clicks reach
 * the listener only once that count is zero or below. initView runs in the constructor, and
 * attachTo sets the position and layout params that the bounce relies on.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.UserAccount;
import app.countdown.CountdownData;
import app.util.AndroidUtils;
import com.eltenex.bubbleforfun.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时视图组件
 * 功能：显示动态浮动效果的倒计时按钮，支持冷却时间计算
 */
public class CountdownView {

    // 位置偏移坐标
    public Point[] offsets = {
        new Point(55, 48),
        new Point(-75, 48),
        new Point(30, 120),
        new Point(-45, 120),
        new Point(15, 204),
        new Point(-60, 204)
    };
    
    // 位置移动速度
    public int[] speeds = {1, 1, 1, 1, 1, 1};
    // 浮动动画开始前的延迟
    public int[] delays = {1300, 2000, 1500, 1800, 1000, 800};
    // 最大飘动距离
    public static int bounceRange = 50;
    // 文字大小
    public static int textSizeSmall = 12;
    public static int textSizeLarge = 14;
    
    /**
     * Passed back unchanged to the listener so the caller can tell items apart.
     */
    public int index;
    /**
     * Index into offsets, speeds and delays; attachTo clamps it to the last slot.
     */
    public int position;
    /**
     * Current bounce direction, which bounceStep flips at either edge of the range.
     */
    public boolean movingDown;
    public Activity activity;
    public OnCountdownClickListener listener = null;
    public CountdownData item;
    public View rootView;
    public Timer bounceTimer;
    public TimerTask bounceTask;
    public TextView valueText;
    public TextView labelText;

    // 冷却时间
    public int remainingSeconds;
    public int pendingValue;
    public Timer countdownTimer;
    public TimerTask countdownTask;
    public TextView cooldownText;
    public LinearLayout cooldownLayout;

    /**
     * Built without a Looper, so it binds to the creating thread's looper; timer threads post here
     * so that every view change runs on that thread.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    labelText.setText(AndroidUtils.formatDuration(pendingValue));
                    break;
                case 3:
                    bounceStep();
                    break;
                case 4:
                    cooldownText.setText(AndroidUtils.formatMinuteSecond(remainingSeconds));

                    // The final text is set before the check, so the value text comes back on the
                    // tick that reaches zero.
                    if (remainingSeconds <= 0) {
                        valueText.setVisibility(View.VISIBLE);
                        cooldownLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    public interface OnCountdownClickListener {
        void onCountdownClick(int index, CountdownData item);
    }

    public CountdownView(Activity activity, int index, OnCountdownClickListener listener) {
        this.activity = activity;
        this.index = index;
        this.movingDown = true;
        this.listener = listener;
        this.remainingSeconds = 0;
        this.initView();
    }

    public void setLabelText(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        labelText.setText(text);
    }

    public int getVisibility() {
        return rootView.getVisibility();
    }

    public final void initView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.layout_countdown_item, null, false);
        
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while a cooldown is still running.
                if (listener != null && remainingSeconds <= 0) {
                    listener.onCountdownClick(index, CountdownView.this.item);
                }
            }
        });

        valueText = (TextView) rootView.findViewById(R.id.value_text);
        labelText = (TextView) rootView.findViewById(R.id.label_text);

        // Stays hidden until bind finds time remaining.
        cooldownLayout = rootView.findViewById(R.id.layout_cooling_down);
        cooldownLayout.setVisibility(View.GONE);
        cooldownText = rootView.findViewById(R.id.cooling_text);
    }

    public final void startBounce() {
        // Gone views do not bounce; setVisibility restarts the bounce when the view is shown.
        if (rootView.getVisibility() == View.GONE) return;

        if (bounceTimer == null) {
            bounceTimer = new Timer();
        }
        if (bounceTask == null) {
            bounceTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(3);
                }
            };
        }
        if (bounceTask != null && bounceTimer != null) {
            // The first step waits delays[position] ms (position 4 waits 1000 ms), then runs every
            // 20 ms.
            bounceTimer.schedule(bounceTask, delays[position], 20);
        }
    }

    public final void startCountdown() {
        // Drops any earlier timer so that only one countdown ticks at a time.
        cancelCountdown();

        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread and decrements before posting, so the first tick at
                    // 0 ms already shows one second less; starting from 0 takes the count to -1
                    // and stops after that single tick.
                    remainingSeconds--;
                    handler.sendEmptyMessage(4);
                    if (remainingSeconds <= 0) {
                        cancelCountdown();
                    }
                }
            };
        }
        if (countdownTask != null && countdownTimer != null) {
            countdownTimer.schedule(countdownTask, 0, 1000);
        }
    }

    /**
     * Nulls both fields so the next startBounce builds a fresh timer and task; topMargin and
     * movingDown are kept, so the bounce resumes from where it stopped.
     */
    public final void stopBounce() {
        if (bounceTimer != null) {
            bounceTimer.cancel();
            bounceTimer = null;
        }
        if (bounceTask != null) {
            bounceTask.cancel();
            bounceTask = null;
        }
    }

    /**
     * Also called from the timer thread once the count runs out.
     */
    public final void cancelCountdown() {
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
     * 主动设置可见/隐藏，隐藏时停止浮动动画；显示时重启浮动动画
     * @param v 视图可见性
     */
    public void setVisibility(int v) {
        // Setting the current visibility again does nothing, so it does not restart the bounce.
        if (rootView.getVisibility() == v) return;

        rootView.setVisibility(v);

        if (v == View.VISIBLE) {
            // Stopping first makes startBounce create a new timer and task pair.
            stopBounce();
            startBounce();
        } else {
            stopBounce();
        }
    }

    public void bind(CountdownData data) {
        item = data;
        setLabelText(item.title);
        setValueText(item.currencyNumber);

        UserAccount account = UserAccount.getInstance(activity);
        SharedPreferences prefs = activity.getSharedPreferences("coolTime", Context.MODE_PRIVATE);
        // The key holds the user id, the item id and today's integer, so each new day starts a
        // fresh cooldown.
        String keyName = String.format("startTime_%d_%d_%d", account.userId, item.id, AndroidUtils.getTodayInt());
        long startTime = prefs.getLong(keyName, 0);
        
        // The first bind of the day records the current time, so the full coolingTime applies.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            prefs.edit().putLong(keyName, startTime).commit();
        }

        long cooldownElapsed = System.currentTimeMillis() - startTime;
        // With coolingTime 300 and a start 125.4 s ago, elapsed truncates to 125 and 175 seconds
        // remain.
        remainingSeconds = item.coolingTime - (int) (cooldownElapsed / 1000);

        if (remainingSeconds > 0) {
            cooldownLayout.setVisibility(View.VISIBLE);
            cooldownText.setText(AndroidUtils.formatMinuteSecond(remainingSeconds));
            valueText.setVisibility(View.GONE);
        } else {
            cooldownLayout.setVisibility(View.GONE);
            valueText.setVisibility(View.VISIBLE);
        }

        // Started even when nothing remains; the tick then hides the cooldown panel.
        startCountdown();
    }

    public void setValueText(int value) {
        String valueStr = String.valueOf(value);

        // Values of four or more characters, such as 1000, use the smaller size.
        if (valueStr.length() > 3) {
            valueText.setTextSize(textSizeSmall);
        } else {
            valueText.setTextSize(textSizeLarge);
        }

        valueText.setText(valueStr);
    }

    public void attachTo(RelativeLayout parentLayout, int pos) {
        // Positions beyond the table use the last slot, so pos 9 maps to 5.
        this.position = pos >= offsets.length ? offsets.length - 1 : pos;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int x = offsets[position].x;
        int y = offsets[position].y;
        int leftOffset = AndroidUtils.dpToPx(x, activity);
        int topOffset = AndroidUtils.dpToPx(y, activity);

        // A negative x offsets the view from the parent's right edge: -75 dp becomes a right
        // margin of 75 dp in pixels.
        if (x < 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.rightMargin = -leftOffset;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.leftMargin = leftOffset;
        }

        params.topMargin = topOffset;

        parentLayout.addView(rootView, params);
        // Started after addView because bounceStep casts and edits these RelativeLayout params.
        startBounce();
    }

    public void bounceStep() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        // The base top is recomputed from dp, but bounceRange and the speeds are added as raw
        // pixels: for a y of 48 dp at density 2, the margin moves from 96 to 146 px at 1 px per 20
        // ms, which is about a second each way.
        int startTop = offsets[position].y;
        int startTopPx = AndroidUtils.dpToPx(startTop, activity);

        if (movingDown) {
            params.topMargin += speeds[position];
            if (params.topMargin >= startTopPx + bounceRange) {
                movingDown = false;
            }
        } else {
            params.topMargin -= speeds[position];
            if (params.topMargin <= startTopPx) {
                movingDown = true;
            }
        }

        rootView.setLayoutParams(params);
    }
}
