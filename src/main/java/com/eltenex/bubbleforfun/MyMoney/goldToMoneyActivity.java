/*
 * Lets the user turn gold coins into account balance by picking one of the configured balance
 * items from a grid and spending its price through the API. onCreate reads the preselected index,
 * builds the views and grid from ConfigManager's balance items, then fills the coin and money
 * labels from UserAccount. Grid clicks move the single selected flag, and the exchange button
 * sends that item's total price to the server; on success the local account is updated and saved,
 * and a timed popup appears. Two one-shot overlay guides, gated by flags in the "newerRegBag"
 * preferences, point at the exchange button and at the popup's action button. A Timer posts to the
 * handler every 500 ms so the second guide follows the popup's button, and it stops when that
 * guide is tapped or the activity is destroyed.
 */
package com.eltenex.bubbleforfun.MyMoney;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppConfig;
import app.util.PopupManager;
import app.util.AndroidUtils;
import app.records.GoodsAdapter;
import app.records.Goods;
import app.net.JsonCallback;
import app.net.ApiClient;
import app.account.UserAccount;
import app.config.ConfigManager;
import app.EventLogger;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.commonUI.MyGridView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class goldToMoneyActivity extends CustomBaseActivity implements AdapterView.OnItemClickListener {

    public TextView totalMoneyText;
    public TextView balanceText;
    public TextView goldCountText;
    public TextView rateText;
    public TextView exchangeGoldText;
    public TextView approxMoneyText;
    public TextView exchangeButton;
    public TextView ruleText;
    public TextView tipView;
    public MyGridView gridView;

    public GoodsAdapter adapter = null;
    public LinkedList<Goods> items ;
    /**
     * Index into items of the entry that exchangeGold spends; it starts from the "selected" extra
     * and changes on grid clicks.
     */
    public int selectedIndex;
    public PopupManager popupManager;
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Keeps the take-cash guide overlay from being added more than once per activity instance.
     */
    public boolean takeCashGuideShown;
    /**
     * Null until showTakeCashGuide inflates the overlay; updateGuidePosition does nothing while it
     * is null.
     */
    public View guideView;
    // message that repositions the take-cash guide
    public static int refreshWhat = 1;
    /**
     * onWindowFocusChanged fires on every focus change, so this makes showExchangeGuide read the
     * preferences only the first time.
     */
    public boolean guideChecked;

    /**
     * Created with the looper of the thread constructing the activity, so messages posted from the
     * Timer thread are handled there, where the guide's views can be changed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                updateGuidePosition();
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_gold_change: {
                EventLogger.logEvent(this, AppConfig.ClickEvent.EXCHANGE_BUTTON);
                exchangeGold();
            }
            break;
            // This id is given to the title bar's record text in onCreate, so its clicks arrive
            // here.
            case R.id.go_to_record: {
                EventLogger.logEvent(this, AppConfig.ClickEvent.EXCHANGE_RECORD);
                Intent intent = new Intent(this, takeCashRecordActivity.class);
                intent.putExtra("title", "兑换记录");
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View content = getLayoutInflater().inflate(R.layout.activity_gold_to_money, null, false);
        LinearLayoutAddContentView(content);

        titleBar.setTitle("金币兑换");
        titleBar.setTitleColor("#212121");
        titleBar.setTitleSize(20);

        TextView rightText = new TextView(this);
        rightText.setText("兑换记录");
        rightText.setTextColor(getResources().getColor(R.color.purple_500));
        rightText.setTextSize(16);
        rightText.setId(R.id.go_to_record);
        rightText.setOnClickListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addRightView(rightText, params);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent.
        selectedIndex = intent.getIntExtra("selected", 0);
        UserAccount account = UserAccount.getInstance(this);
        // Item 0 cannot be picked while newUserState is 0 (see onItemClick), so the default moves
        // to item 1; this must run before initViews, which marks the selected item.
        if (selectedIndex == 0 && account.newUserState == 0) {
            selectedIndex = 1;
        }
        popupManager = new PopupManager();
        initViews();

        // Needs the TextViews found by initViews, hence the order.
        refreshCoinInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (position >= items.size()) {
            return;
        }

        Goods selected = items.get(position);
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("des", String.valueOf(selected.unitPrice));
        // Logged before the newUserState check, so clicks on a blocked item 0 are still recorded.
        EventLogger.logEvent(this, AppConfig.ClickEvent.EXCHANGE_ITEM, hashMap);

        UserAccount account = UserAccount.getInstance(this);
        if (position == 0) {
            if (account.newUserState == 0) {
                return;
            }
        }

        selectedIndex = position;

        // Clears every flag so exactly one item ends up marked; setItems then redraws the grid.
        for (int i = 0 ; i < items.size(); i++) {
            Goods goods = items.get(i);
            if (goods.selected == 1) {
                goods.selected = 0;
            }
        }

        selected.selected = 1;
        adapter.setItems(items);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so it no longer posts to the handler after the activity is gone.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the time the window gains focus the layout has run, so the location and size reads in
        // both methods return laid-out values.
        showExchangeGuide();
        updateGuidePosition();
    }

    public final void exchangeGold() {
        // An index past the end of the list shows a toast instead of throwing.
        if (items.size() <= selectedIndex) {
            AndroidUtils.showToast("数据异常，请退出页面", this);
            return;
        }
        final UserAccount account = UserAccount.getInstance(this);
        final Goods goods = items.get(selectedIndex);
        final int total = goods.totalPrice();
        // For example, an item costing 3000 with 2500 gold shows the not-enough-gold dialog
        // quoting 3000, and no request is sent.
        if (account.gold < total) {
            String descri = String.format("金币满%d以上才可直接兑换至余额", total);
            showRewardDialog("金币不足", "去赚金币", descri, R.drawable.bg_gold_exchange_default);
            return;
        }

        final ApiClient apiClient = ApiClient.getInstance(this);
        apiClient.spendCoin(total, new JsonCallback() {
            @Override
            public void onFailure(Object data) {
                AndroidUtils.showToast("兑换失败", goldToMoneyActivity.this);
            }

            @Override
            public void onSuccessJson(Object data, JSONObject jsonObj) {

                int code = jsonObj.optInt("code");

                // Only code 1 counts as success; any other code is shown through showMessage with
                // the failure text as fallback.
                if (code == 1) {
                    account.gold -= total;
                    ConfigManager configManager = ConfigManager.getInstance(goldToMoneyActivity.this);
                    // The balance gain is total divided by the configured rate as a float, e.g.
                    // 3000 coins at a rate of 10000 gives 0.30, added to both balance and
                    // historical total.
                    float money = total * 1.f / configManager.exchangeRate;
                    account.balance += money;
                    account.historyTotalMoney += money;
                    // Exchanging item 0 clears newUserState, after which onItemClick refuses item
                    // 0.
                    if (selectedIndex == 0) {
                        account.newUserState = 0;
                    }
                    // Saved before refreshCoinInfo reads the account again for the labels.
                    account.save();
                    refreshCoinInfo();
                    adapter.setItems(items);
                    // The dialog title divides total by the item's quantity with two decimals,
                    // e.g. 3000 over 10000 shows 0.30.
                    String title = String.format("%.02f元", total * 1.f/goods.quantity);
                    showRewardDialog(title, "去提现", "金币兑换成功，已发放至余额账户", R.drawable.bg_cash_tx_done);
                } else {
                    AndroidUtils.showMessage(goldToMoneyActivity.this, jsonObj, "兑换失败");
                }
            }
        });
    }

    public final void showExchangeGuide() {
        if (guideChecked) {
            return;
        }
        guideChecked = true;
        final SharedPreferences prefs = getSharedPreferences("newerRegBag", Context.MODE_PRIVATE);
        int hasNewGuid = prefs.getInt("isgototakecashGuid", 0);
        // A flag of 0 or absent means no guide; a non-zero value is reset to 0 and committed
        // before showing, so the guide appears once.
        if (hasNewGuid == 0) {
            return;
        }
        prefs.edit().putInt("isgototakecashGuid", 0).commit();
        final View guide = getLayoutInflater().inflate(R.layout.exchange_guide, null, false);
        // The empty listener consumes taps on the full-screen overlay so the controls beneath
        // cannot be pressed.
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        TextView guideBtn = guide.findViewById(R.id.guide_button);
        guideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(goldToMoneyActivity.this, AppConfig.ClickEvent.EXCHANGE_GUIDE);
                // Setting this flag before exchangeGold means the reward dialog opened by that
                // exchange calls showTakeCashGuide and finds it set, chaining the second guide.
                prefs.edit().putInt("isShowGoldToMoneyGuid2", 1).commit();
                exchangeGold();
                ((ViewGroup) guide.getParent()).removeView(guide);
            }
        });

        // The guide button is placed at the exchange button's left edge, one button height above
        // its top.
        int[] ps = new int[2];
        exchangeButton.getLocationInWindow(ps);
        int btnWd = exchangeButton.getWidth();
        int btnLeft = ps[0];
        int btnRight = ps[0] + btnWd;
        int btnTop = ps[1];
        int btnHt = exchangeButton.getHeight();
        RelativeLayout.LayoutParams lpGuide = (RelativeLayout.LayoutParams)guideBtn.getLayoutParams();
        lpGuide.leftMargin = btnLeft;
        lpGuide.topMargin = btnTop - btnHt;
        guideBtn.setLayoutParams(lpGuide);
        ImageView arrow = guide.findViewById(R.id.guide_arrow);
        RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        int screenWidth = AndroidUtils.getScreenWidth(this);
        // Centres the arrow over the button: screen 1080, button spanning 200 to 600, arrow 40
        // wide gives 1080-600+200-20 = 660, so the arrow spans 380 to 420 around the button's
        // centre at 400.
        int margin = screenWidth - btnRight + btnWd/2 - arrow.getWidth() / 2;
        lpArrow.rightMargin = margin ;
        arrow.setLayoutParams(lpArrow);

        ViewGroup.LayoutParams lpFullScrean = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added full size on top of the activity's existing content.
        addContentView(guide, lpFullScrean);
    }

    public final void showTakeCashGuide() {
        final SharedPreferences prefs = getSharedPreferences("newerRegBag", Context.MODE_PRIVATE);
        int show = prefs.getInt("isShowGoldToMoneyGuid2", 0);
        // The flag is reset even when the guide was already shown, so a later dialog will not
        // retry it.
        if (show == 0) {
            return ;
        }
        prefs.edit().putInt("isShowGoldToMoneyGuid2", 0).commit();
        if (takeCashGuideShown) {
            return;
        }
        takeCashGuideShown = true;
        guideView = getLayoutInflater().inflate(R.layout.takecash_guid_layout, null, false);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        TextView actionView = guideView.findViewById(R.id.action_button);
        // Copies the text of the popup's action button, which showRewardDialog has just asked the
        // popup manager to show.
        actionView.setText(popupManager.actionView.getText().toString());
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(goldToMoneyActivity.this, AppConfig.ClickEvent.TAKE_CASH_GUIDE);
                stopTimer();
                String text = popupManager.actionView.getText().toString();
                // Same branch as showRewardDialog's confirm: the not-enough-gold button text
                // returns to MainActivity's tab with CLEAR_TOP; otherwise a flag is set for the
                // take-cash page before opening it.
                if (text.equals("去赚金币")) {
                    Intent intent = new Intent(goldToMoneyActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("selected", MainActivity.tabShoujinbi);
                    startActivity(intent);
                } else {
                    prefs.edit().putInt("gotoTakeMoneyPage_showGuid", 1).commit();
                    Intent intent = new Intent(goldToMoneyActivity.this, takeCashPageActivity.class);
                    startActivity(intent);
                }
                ((ViewGroup) guideView.getParent()).removeView(guideView);
            }
        });

        ViewGroup.LayoutParams lpFullScrean = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        addContentView(guideView, lpFullScrean);
        // The timer keeps the overlay's button and arrow aligned with the popup's action button as
        // it moves.
        startTimer();
    }

    public final void startTimer() {
        // A cancelled Timer cannot be rescheduled and a TimerTask runs under one schedule only, so
        // both are discarded here and the null checks below always build new ones.
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(refreshWhat);
                }
            };
        }

        if (timerTask != null && timer != null) {
            // First run after 500 ms, then every 500 ms until stopTimer.
            timer.schedule(timerTask, 500, 500);
        }
    }

    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // Nulling after cancel lets the next startTimer create fresh objects; calling this
            // when nothing runs is harmless.
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public final void refreshCoinInfo() {
        UserAccount account = UserAccount.getInstance(this);

        // The value computeRatio gives for the current gold is shown as the approximate amount and
        // added to balance for the total, both with two decimals.
        double exch = AndroidUtils.computeRatio(account.gold, this);
        double totalMoney = account.balance + exch;
        String money = String.format("%.02f", totalMoney);
        totalMoneyText.setText(money);
        String ba = String.format("%.02f", account.balance);
        balanceText.setText(ba);
        goldCountText.setText(String.valueOf(account.gold));
        ConfigManager config = ConfigManager.getInstance(this);
        String ratio = String.format("(1元=%d金币)", config.exchangeRate);
        rateText.setText(ratio);

        exchangeGoldText.setText(String.valueOf(account.gold));
        String exchangeMoney = String.format("≈%.02f", exch);
        approxMoneyText.setText(exchangeMoney);
        ruleText.setText(config.exchangeDesc);
        // An empty rule description hides the tip view; nothing here makes it visible again.
        if (config.exchangeDesc.length() == 0) {
            tipView.setVisibility(View.GONE);
        }
    }

    public final void updateGuidePosition() {
        if (guideView == null) {
            return;
        }
        if (popupManager.actionView == null) {
            return;
        }
        int[] ps = new int[2];
        popupManager.actionView.getLocationInWindow(ps);
        int left = ps[0];
        int top = ps[1];
        int width = popupManager.actionView.getWidth();
        int height = popupManager.actionView.getHeight();

        // The distance from the popup button's bottom edge to the screen bottom, e.g. screen
        // height 1920, top 1500, height 120 gives 300; width and height are copied so the overlay
        // button matches it.
        int bottomMargin = AndroidUtils.getScreenHeight(this) - top - height;
        TextView actionView = guideView.findViewById(R.id.action_button);
        RelativeLayout.LayoutParams lpAction = (RelativeLayout.LayoutParams) actionView.getLayoutParams();
        lpAction.bottomMargin = bottomMargin;
        lpAction.leftMargin = left;
        lpAction.width = width;
        lpAction.height = height;
        actionView.setLayoutParams(lpAction);
        ImageView arrow = guideView.findViewById(R.id.arrow_iv);
        RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        int screenWidth = AndroidUtils.getScreenWidth(this);
        // Puts the arrow's centre at the popup button's horizontal centre, measured as a margin
        // from the screen's right edge.
        int margin = screenWidth - left - width / 2 - arrow.getWidth() / 2;
        lpArrow.rightMargin = margin ;
        arrow.setLayoutParams(lpArrow);
    }

    public final void initViews() {
        totalMoneyText = findViewById(R.id.total_gold_count);
        balanceText = findViewById(R.id.user_balance);
        goldCountText = findViewById(R.id.user_gold_count_tv);
        rateText = findViewById(R.id.gold_to_money_rate);
        exchangeGoldText = findViewById(R.id.change_gold_count);
        approxMoneyText = findViewById(R.id.exchange_money);
        exchangeButton = findViewById(R.id.user_gold_change);
        exchangeButton.setOnClickListener(this);
        ruleText = findViewById(R.id.exchange_rule);
        tipView = findViewById(R.id.exchange_tip);
        gridView = findViewById(R.id.balance_category_grid);
        items = new LinkedList<>();
        ConfigManager config = ConfigManager.getInstance(this);
        // The list is new, but it holds references to the same Goods objects as the configuration,
        // so the selected flags set here are set on those objects.
        items.addAll(config.balanceItems);
        // Only the entry at selectedIndex is marked; if the index is past the end, none is.
        for (int i = 0 ; i < items.size(); i++) {
            Goods goods= items.get(i);
            if (selectedIndex == i) {
                goods.selected = 1;
            } else {
                goods.selected = 0;
            }
        }
        adapter = new GoodsAdapter(items, getLayoutInflater());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    public final void showRewardDialog(final String title, final String btnText, String contentDesc, int headImage) {
        JSONObject object = new JSONObject();
        // put fails only on an invalid value; the exception is printed and the popup is still
        // shown with whatever keys were added.
        try {
            object.put("headimage", headImage);
            object.put("title", title);
            object.put("des", contentDesc);
            object.put("page", AppConfig.PageType.GOLD_TO_MONEY);
            object.put("pos", AppConfig.PosType.GOLD_TO_MONEY);
            object.put("btntext", btnText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        popupManager.showImageTimedPopup(this, object, new PopupManager.PopupCallback() {
            @Override
            public void onConfirm() {
                // The button text picks the destination: the not-enough-gold text returns to
                // MainActivity, the success text opens the take-cash page.
                if (btnText.equals("去赚金币")) {
                    Intent intent = new Intent(goldToMoneyActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("selected", MainActivity.tabShoujinbi);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(goldToMoneyActivity.this, takeCashPageActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onCancel() {
            }
        });

        // Runs after every reward dialog, but the take-cash guide appears only when the exchange
        // guide's button has set its flag.
        showTakeCashGuide();
    }


}
