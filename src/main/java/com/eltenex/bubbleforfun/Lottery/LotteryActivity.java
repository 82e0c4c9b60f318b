/*
 * Shows the daily lottery web page in a WebView with a JavaScript bridge, and may show a coin
 * reward popup for one server mission when the user leaves. A per-day counter in the "tiantianle"
 * preferences, keyed by AndroidUtils.getTodayInt(), is shared by onCreate and fetchLotteryData.
 * onCreate raises it on every visit and sets shouldFinish from the second visit that day.
 * fetchLotteryData queries the server only while the counter is at most 1. Back, the left button
 * and the right text button all call fetchLotteryData, then check shouldFinish.
 */
package com.eltenex.bubbleforfun.Lottery;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.util.AppConfig;
import app.util.AndroidUtils;
import app.util.PopupManager;
import app.dialog.LoadingDialog;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.countdown.CountdownData;
import app.jsbridge.JsBridge;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.commonUI.MyWebView;
import com.eltenex.bubbleforfun.shoujinbi.shoujinbiFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryActivity extends CustomBaseActivity {
    public MyWebView webView;
    public LoadingDialog progressDialog;
    public int paopao;
    public int missionId;
    /**
     * Set by onCreate when the day's counter passes 1, or by either reward popup callback; the
     * leaving paths finish at once when it is set.
     */
    public boolean shouldFinish;
    public final void initWebView()
    {
        webView = (MyWebView) findViewById(R.id.main_webview);
        webView.setBaseActivity(this);
        // Remote WebView debugging is turned on only for non-release builds.
        if(!AppConfig.isRelease())
            WebView.setWebContentsDebuggingEnabled(true);
        // Scripts on the page reach the JsBridge under the name zxObj.
        webView.addJavascriptInterface(new JsBridge(webView, this), "zxObj");
        // Release builds load the production page; all other builds load the test page.
        String url = AppConfig.isRelease()?"https://cdn.bubble-game.example/prod/ttl/index.html":"https://cdn.bubble-game.example/test/ttl/index.html";
        webView.loadUrl(url);
    }
    public void handleBack()
    {
        // Web history is used up first; the leaving steps start only when there is no earlier
        // page.
        if(webView.canGoBack())
        {
            webView.goBack();
        }else{
            // fetchLotteryData is asynchronous, so the check below sees shouldFinish from before
            // any reply; closing after a reply is done by the request callback's own finish.
            fetchLotteryData();
            if (shouldFinish)
                finish();
        }
    }
    /**
     * Follows the same steps as handleBack.
     */
    @Override
    public void onBackPressed() {
        if(webView.canGoBack())
        {
            webView.goBack();
        }else{
            fetchLotteryData();
            if (shouldFinish)
                finish();
        }
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.activity_button_left:
                handleBack();
                break;
            // The right text button skips web history and goes straight to the leaving steps.
            case R.id.activity_button_right_txt:
                fetchLotteryData();
                if (shouldFinish)
                    finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = this.getLayoutInflater().inflate(R.layout.main_content_webview,null,false);

        LinearLayoutAddContentView(view);
        setTitleText("天天乐玩");
        paopao = getIntent().getIntExtra("isPaopao",0);
        missionId = getIntent().getIntExtra("missionID",0);
        initWebView();

        SharedPreferences sharedPreferences = getSharedPreferences("tiantianle", MODE_PRIVATE);
        // First visit of a day reads 0 and stores 1, so shouldFinish stays false. A second visit
        // that day stores at least 2 and sets shouldFinish.
        String key = String.format("in_tiantianle_%d", AndroidUtils.getTodayInt());
        int num = sharedPreferences.getInt(key, 0) + 1;
        sharedPreferences.edit().putInt(key, num).commit();
        if (num > 1)
            shouldFinish = true;
        // Created last, but fetchLotteryData shows it, so it must exist before any back press or
        // click reaches that method.
        progressDialog = new LoadingDialog(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ViewGroup) this.getWindow().getDecorView()).removeAllViews();
        try {
            // The null check and the reset to null stop a second destroy; any exception is printed
            // and swallowed so onDestroy completes.
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On the first visit, onCreate has stored 1, so this call stores 2 and sends the request. Any
     * later call that day sees 2 or more and returns without a request and without finishing.
     */
    public void fetchLotteryData() {
        SharedPreferences sharedPreferences = getSharedPreferences("tiantianle", MODE_PRIVATE);
        String key = String.format("in_tiantianle_%d", AndroidUtils.getTodayInt());
        int num = sharedPreferences.getInt(key, 0);
        if (num > 1)
            return;
        sharedPreferences.edit().putInt(key, num + 1).commit();
        // The loading dialog stays up until the reply or the failure dismisses it.
        progressDialog.showMessage(" ");

        ApiClient.getInstance(LotteryActivity.this).getMissionList(shoujinbiFragment.TYPE_NORMAL, new JsonCallback() {
            @Override
            public void onSuccessJson(Object obj, JSONObject jsonData) {
                progressDialog.dismiss();
                if(jsonData.optInt("code") == 1)
                {
                    JSONArray jsonArray = jsonData.optJSONArray("data");
                    if(jsonArray != null && jsonArray.length() > 0)
                    {
                        // Looks for the mission whose id is 29 and reads its fields into a
                        // CountdownData.
                        for(int j=0;j<jsonArray.length();j++) {
                            JSONObject mission = jsonArray.optJSONObject(j);
                            if (mission.optInt("id") == 29) {
                                CountdownData countdownData = new CountdownData();
                                countdownData.desc = mission.optString("desc");
                                countdownData.title = mission.optString("name");
                                countdownData.id = mission.optInt("id");
                                countdownData.completeNumber = mission.optInt("complete_number");
                                countdownData.numberCount = mission.optInt("number_count");
                                countdownData.currencyNumber = mission.optInt("currency_number");
                                countdownData.receiveType = mission.optInt("receive_type");
                                countdownData.type = mission.optInt("type");
                                countdownData.coolingTime = mission.optInt("cooling_time");
                                // The popup is shown for the first matching mission whose
                                // getState() is not 1. The return skips the finish below, so the
                                // screen stays open under the popup.
                                if (countdownData.getState() != 1) {
                                    showReward(countdownData);
                                    return;
                                }
                            }
                        }

                    }
                    // Reached when the list is missing or empty, or no matching mission qualifies.
                    finish(); // 没有要弹的奖励：直接离开
                }else
                {
                    finish();
                }


            }

            @Override
            public void onFailure(Object obj) {
                // A failed request dismisses the loader and closes the screen without a reward.
                progressDialog.dismiss();
                finish();
            }


        });
    }

    public final void showReward(CountdownData countdownData) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The title is the coin count: currencyNumber 50 gives "50金币".
            jsonObject.put("title", String.format("%d金币", countdownData.currencyNumber));
            jsonObject.put("des", "每天免费领取，满3000金币可兑换现金");
            jsonObject.put("btntext", "领取金币");
            jsonObject.put("page", AppConfig.PageType.LOTTERY);
            jsonObject.put("pos", AppConfig.PosType.LOTTERY);
        } catch (JSONException e)
        {
            // A put failure is only printed, and the popup is still shown with the fields set so
            // far.
            e.printStackTrace();
        }
        PopupManager popupManager = new PopupManager();
        popupManager.showTimedPopup(this, jsonObject, new PopupManager.PopupCallback() {
            @Override
            public void onConfirm() {
                // The popup does not close the activity; both choices set shouldFinish, so the
                // next back or button press finishes right after fetchLotteryData returns.
                shouldFinish = true;
            }

            @Override
            public void onCancel() {
                shouldFinish = true;
            }
        });

    }
}
