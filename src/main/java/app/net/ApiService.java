/*
 * Declares the Retrofit endpoints for the backend's login, account, sign-in, task, lottery,
 * invitation, piggy-bank and messaging calls, each returning a Call<Object> relative to the base
 * URL set on the Retrofit instance. Every method takes a per-request header map, which Retrofit
 * sends alongside the method's fixed Content-Type header. Methods that take a JsonObject send it
 * as the request body through the configured converter, while the form-urlencoded methods declare
 * no fields or body. Nothing is sent until the returned Call is executed or enqueued, and each
 * Call can run only once.
 */
package app.net;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import java.util.Map;

/**
 * API 接口服务
 * 功能：定义所有后端 API 接口，支持 JSON/表单两种格式
 * 接口分类：登录认证、用户账户、签到任务、抽奖系统、邀请提现等
 */
public interface ApiService {

    /**
     * The form content type is set by header alone; no field or body parameter exists, so the call
     * carries only the supplied headers.
     */
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("users/token/fresh")
    Call<Object> refreshToken(@HeaderMap Map<String, String> headers);

    /**
     * Putting the body first, here and in several other methods, does not change the request,
     * since Retrofit binds each argument by its annotation; callers only need to match the
     * declared order.
     */
    @Headers("Content-Type:application/json")
    @POST("account/collect/coin")
    Call<Object> collectCoin(@Body JsonObject body, @HeaderMap Map<String, String> headers);

    /**
     * Callers build the fields of the body; this declaration fixes only the path, the method and
     * the content type.
     */
    @Headers("Content-Type:application/json")
    @POST("account/wechat/withdrawal")
    Call<Object> withdrawToWechat(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    @Headers("Content-Type:application/json")
    @POST("account/exchange/balance")
    Call<Object> getExchangeBalance(@Body JsonObject body, @HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("account/exchange/balance/list")
    Call<Object> getExchangeBalanceList(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    /**
     * This is the only GET in the interface, and its JSON Content-Type header accompanies a
     * request that has no body.
     */
    @GET("version/update")
    @Headers("Content-Type:application/json")
    Call<Object> getVersionUpdate(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("login/wechat/info")
    Call<Object> getWechatLoginInfo(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    /**
     * Declares a JSON Content-Type but no body; as with the other header-only JSON methods below,
     * all per-call input travels in the header map.
     */
    @Headers("Content-Type:application/json")
    @POST("lottery/join")
    Call<Object> joinLottery(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("lottery/join/double")
    Call<Object> joinLotteryDouble(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("login/wechat")
    Call<Object> loginWechat(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    @Headers("Content-Type:application/json")
    @POST("lottery/result")
    Call<Object> getLotteryResult(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("lottery/detail")
    Call<Object> getLotteryDetail(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("lottery/list")
    Call<Object> getLotteryList(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("sign/task/list")
    Call<Object> getSignTaskList(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("task/list")
    Call<Object> getTaskList(@Body JsonObject body, @HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("task/receive")
    Call<Object> receiveTaskReward(@Body JsonObject body, @HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("sign/switch/task")
    Call<Object> switchSignTask(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    /**
     * Takes no body, unlike getWithdrawalList and getExchangeBalanceList, which post a JsonObject.
     */
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("invite/list")
    Call<Object> getInviteList(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("task/done")
    Call<Object> completeTask(@Body JsonObject body, @HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("login/device")
    Call<Object> loginDevice(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("invite/profit")
    Call<Object> getInviteProfit(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("user/wechat/bind")
    Call<Object> bindWechat(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    @Headers("Content-Type:application/json")
    @POST("user/update/info")
    Call<Object> updateUserInfo(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    @Headers("Content-Type:application/json")
    @POST("invite/qrcode")
    Call<Object> getInviteQrcode(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("user/mobile/bind")
    Call<Object> bindMobile(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    @Headers("Content-Type:application/json")
    @POST("user/switch/wechat")
    Call<Object> switchWechatLogin(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    @Headers("Content-Type:application/json")
    @POST("account/list")
    Call<Object> getAccountList(@Body JsonObject body, @HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("user/switch/sms")
    Call<Object> switchSmsLogin(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("account/home")
    Call<Object> getAccountHome(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("account/withdrawal/list")
    Call<Object> getWithdrawalList(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("config/comprehensive")
    Call<Object> getConfig(@HeaderMap Map<String, String> headers);

    /**
     * Sign-in posts a JSON body, whereas getSignData below fetches with the form type and no body.
     */
    @Headers("Content-Type:application/json")
    @POST("sign")
    Call<Object> signIn(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("sign/data")
    Call<Object> getSignData(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("lottery/phase/result")
    Call<Object> getLotteryPhaseResult(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    @Headers("Content-Type:application/json")
    @POST("lottery/result/list")
    Call<Object> getLotteryResultList(@HeaderMap Map<String, String> headers);

    /**
     * Multi-segment paths written literally in the annotation, like this one, need no encoding
     * flag, unlike postPath.
     */
    @Headers("Content-Type:application/json")
    @POST("lottery/receive/blessing/bag")
    Call<Object> receiveBlessingBag(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    /**
     * Generic POST to any relative path. With encoded = true the string is inserted as given, so
     * slashes and existing percent-escapes are not re-encoded; for example, "task/extra" yields
     * the base URL plus task/extra rather than task%2Fextra.
     */
    @Headers("Content-Type:application/json")
    @POST("{path}")
    Call<Object> postPath(@Path(value = "path", encoded = true) String path, @HeaderMap Map<String, String> headers, @Body JsonObject body);

    /**
     * The piggy-bank endpoints use form encoding with no fields, like the other header-only form
     * calls.
     */
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("piggy_bank/level")
    Call<Object> getPiggyBankLevel(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("piggy_bank/number")
    Call<Object> getPiggyBankNumber(@HeaderMap Map<String, String> headers);

    /**
     * SMS login sends its JSON payload body-first, matching loginWechat's content type but not its
     * parameter order.
     */
    @Headers("Content-Type:application/json")
    @POST("login/sms")
    Call<Object> loginSms(@Body JsonObject body, @HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("invite/code/fill")
    Call<Object> fillInviteCode(@HeaderMap Map<String, String> headers, @Body JsonObject body);

    @Headers("Content-Type:application/json")
    @POST("invite/news")
    Call<Object> getInviteNews(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("message/list")
    Call<Object> getMessageList(@HeaderMap Map<String, String> headers);

    @Headers("Content-Type:application/json")
    @POST("notice/list")
    Call<Object> getNoticeList(@HeaderMap Map<String, String> headers);
}
