/*
 * Takes calls from JavaScript in a web page and turns each one into an ApiClient request, an
 * activity launch, or nothing. requestAppWithFlag is the entry point: it moves to the UI thread
 * and passes the action name and raw JSON parameter text to doAction, which picks a branch by
 * exact action name. Every request branch answers the page by calling its JavaScript function
 * entry with the action name and either the server JSON or a locally built object with code 0.
 * Only the fallback branch, which forwards any unrecognised action to postRequest, also runs
 * doExtraAction after a successful reply.
 */
package app.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import app.net.ApiClient;
import app.net.JsonCallback;

import com.eltenex.bubbleforfun.Lottery.LotteryActivity;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.commonUI.MyWebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    /**
     * The page host; doJavaScript delivers every reply through it.
     */
    public MyWebView webView;
    /**
     * Used to reach the UI thread, as the context for ApiClient and new intents, and checked for
     * LotteryActivity in doExtraAction.
     */
    public Activity activity;

    public JsBridge(MyWebView webView, Activity activity){
        this.webView = webView;
        this.activity = activity;
    }

    /**
     * WebView calls methods exposed to JavaScript on its own background thread, so the work is
     * posted to the UI thread, where activities are started and evaluateJavascript is called. This
     * method returns at once; the answer comes later through entry.
     */
    @JavascriptInterface
    public void requestAppWithFlag(final String action, final String params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doAction(action, params);
            }
        });
    }

    /**
     * Action names must match exactly, so a difference in case or spacing falls through to the
     * generic postRequest branch. Only the phase-results, blessing-bag and fallback branches read
     * params. A null or empty action is dropped with no reply to the page.
     */
    private void doAction(final String action, String params) {
        if (action == null || action.isEmpty()) {
            return;
        }
        final ApiClient client = ApiClient.getInstance(activity);
        if (action.equals("getLotteryList")) {
            client.getLotteryList(new JsonCallback() {
                @Override
                public void onFailure(Object code) {
                    // On failure the page still gets a reply under the same action name, as a code
                    // 0 object with a fixed message, so one entry handler receives both outcomes.
                    String failedStr = getErrorJsonStr("获取失败");
                    doJavaScript(action, failedStr);
                }

                @Override
                public void onSuccessJson(Object code, JSONObject json) {
                    // The server JSON is passed on unchanged as text; doJavaScript escapes it for
                    // the quoted literal.
                    String jsonStr = json.toString();
                    doJavaScript(action, jsonStr);
                }
            });

        } else if (action.equals("getLotteryResultList")){
            client.getLotteryResultList(new JsonCallback() {
                @Override
                public void onFailure(Object code) {
                    String failedStr = getErrorJsonStr("获取失败");
                    doJavaScript(action, failedStr);
                }

                @Override
                public void onSuccessJson(Object code, JSONObject json) {
                    String jsonStr = json.toString();
                    doJavaScript(action, jsonStr);
                }
            });

        } else if (action.equals("getLotteryDetail")){
            client.getLotteryDetail(new JsonCallback() {
                @Override
                public void onFailure(Object code) {
                    String failedStr = getErrorJsonStr("获取失败");
                    doJavaScript(action, failedStr);
                }

                @Override
                public void onSuccessJson(Object code, JSONObject json) {
                    String jsonStr = json.toString();
                    doJavaScript(action, jsonStr);
                }
            });

        } else if (action.equals("joinLottery")) {
            client.joinLottery(new JsonCallback() {
                @Override
                public void onFailure(Object code) {
                    String failedStr = getErrorJsonStr("报名失败");
                    doJavaScript(action, failedStr);
                }

                @Override
                public void onSuccessJson(Object code, JSONObject json) {
                    String jsonStr = json.toString();
                    doJavaScript(action, jsonStr);
                }
            });

        } else if (action.equals("joinLotteryDouble")) {
            client.joinLotteryDouble(new JsonCallback() {
                @Override
                public void onFailure(Object code) {
                    String failedStr = getErrorJsonStr("报名翻倍失败");
                    doJavaScript(action, failedStr);
                }

                @Override
                public void onSuccessJson(Object code, JSONObject json) {
                    String jsonStr = json.toString();
                    doJavaScript(action, jsonStr);
                }
            });

        } else if (action.equals("getLotteryResult")) {
            client.getLotteryResult(new JsonCallback() {
                @Override
                public void onFailure(Object code) {
                    String failedStr = getErrorJsonStr("获取失败");
                    doJavaScript(action, failedStr);
                }

                @Override
                public void onSuccessJson(Object code, JSONObject json) {
                    String jsonStr = json.toString();
                    doJavaScript(action, jsonStr);
                }
            });

        }else if (action.equals("getLotteryPhaseResults")) {
            // If params is missing, unparsable or an empty object, the method stops here and the
            // page gets no reply at all.
            JSONObject args = getJSONObject(params);
            if (args == null) {
                return;
            }
            // optInt gives 0 for a missing or non-numeric key, so params of {"phase":3} alone
            // requests offset 0, limit 0 and phase "3".
            int offset = args.optInt("offset");
            int limit = args.optInt("limit");
            // The phase is read as an int and then turned back into text, so a phase of "abc" is
            // sent as "0".
            String phase = String.valueOf(args.optInt("phase"));
            client.getLotteryPhaseResult(offset, limit, phase, new JsonCallback() {
                @Override
                public void onFailure(Object code) {
                    String failedStr = getErrorJsonStr("获取失败");
                    doJavaScript(action, failedStr);
                }

                @Override
                public void onSuccessJson(Object code, JSONObject json) {
                    String jsonStr = json.toString();
                    doJavaScript(action, jsonStr);
                }
            });

        } else if (action.equals("openAd") || action.equals("openAdApp")) { //广告点击
            //不实现

        } else if (action.equals("gotoTakeGoldPage")) { //金币页面
            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity in the
            // task instead of stacking a new copy on top. The selected extra carries the tab
            // constant.
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("selected", MainActivity.tabShoujinbi);
            activity.startActivity(intent);

        } else if (action.equals("getBlessingBag")) { //拆福袋

            // This uses the same guard as the phase branch: without usable params there is no
            // request and no reply.
            JSONObject args = getJSONObject(params);
            if (args == null) {
                return;
            }
            String phase = String.valueOf(args.optInt("phase"));
            client.receiveBlessingBag(phase, new JsonCallback() {
                @Override
                public void onFailure(Object code) {
                    String failedStr = getErrorJsonStr("领取失败");
                    doJavaScript(action, failedStr);
                }

                @Override
                public void onSuccessJson(Object code, JSONObject json) {
                    String jsonStr = json.toString();
                    doJavaScript(action, jsonStr);
                }
            });
        } else if (action.equals("openLotteryPage")) { //打开抽奖界面
            // Opens LotteryActivity with no extras, and no reply is sent to the page.
            Intent intent = new Intent(activity, LotteryActivity.class);
            activity.startActivity(intent);

        } else {
            // Any other action name is sent as is to postRequest. Its params are parsed by Gson,
            // or passed as null when empty, invalid or {}. For example, lottery/join arrives here
            // because it does not equal joinLottery.
            client.postRequest(action, getJsonObject(params), new JsonCallback() {
                @Override
                public void onFailure(Object code) {
                    String failedStr = getErrorJsonStr("失败");
                    doJavaScript(action, failedStr);
                }

                @Override
                public void onSuccessJson(Object code, JSONObject json) {
                    String jsonStr = json.toString();
                    doJavaScript(action, jsonStr);
                    // Called after the reply is queued, so any follow-up request starts only once
                    // the page has been sent the result.
                    doExtraAction(action, json);
                }
            });
        }
    }

    /**
     * The only follow-up is for action lottery/join. It runs when the response code is 1, the
     * activity is a LotteryActivity, and that activity's paopao is 1; it then calls finishTask
     * with its missionId and no callback. For example, code 1 with paopao 0 does nothing. The
     * named joinLottery branch never reaches this method.
     */
    private void doExtraAction(String action, JSONObject json) {
        if (action == null || action.length() == 0) {
            return;
        }
        if (action.equals("lottery/join")) { //报名成功
            if (json.optInt("code") == 1) {
                if (activity instanceof LotteryActivity) {
                    LotteryActivity lotteryActivity = (LotteryActivity)activity;
                    if (lotteryActivity.paopao == 1) {
                        ApiClient client = ApiClient.getInstance(activity);
                        client.finishTask(lotteryActivity.missionId, null);
                    }
                }
            }
        }
    }

    /**
     * Both values are placed inside single quotes. For example, action getLotteryList with payload
     * {"code":0} becomes javascript:entry('getLotteryList','{"code":0}'). The empty callback
     * ignores the result of the evaluation.
     */
    private void doJavaScript(final String action, final String param){
        // 参数放进单引号字符串字面量前先转义
        String js = String.format("javascript:entry('%s','%s')", escapeJs(action), escapeJs(param));
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) { }
        });
    }

    /**
     * Prepares text to sit inside a single-quoted JavaScript string literal. Backslashes are
     * doubled first; if this were done later, the backslash added before a quote would itself be
     * doubled, turning it's into it\\'s and closing the string early. Newline, carriage return and
     * the two Unicode line and paragraph separators would each end the literal, so each becomes
     * its escape sequence.
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Builds the failure payload, an object with code 0 and msg set to the given text. Server
     * replies use the same code field, and doExtraAction treats 1 there as success.
     */
    private String getErrorJsonStr(String msg){
        JsonObject obj = new JsonObject();
        obj.addProperty("code", 0);
        obj.addProperty("msg", msg);
        return obj.toString();
    }

    /**
     * Parses params with org.json for branches that read single fields. It returns null for null
     * or empty text, for malformed JSON (the exception is only printed), or for an object with no
     * keys, so {} counts as no params.
     */
    private JSONObject getJSONObject(String params) {
        if (params == null || params.isEmpty()) {
            return null;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        if (json == null || json.length() == 0) {
            return null;
        }

        return json;
    }

    /**
     * The Gson counterpart, used for postRequest bodies, follows the same rules: empty text, a
     * syntax error, the literal null or {} all give null.
     */
    private JsonObject getJsonObject(String params) {
        if (params == null || params.isEmpty()) {
            return null;
        }

        JsonObject json = null;
        try {
            json = new Gson().fromJson(params, JsonObject.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
        if (json == null || json.size() == 0) {
            return null;
        }

        return json;
    }
}
