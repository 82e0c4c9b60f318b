/*
 * Wraps the app's HTTP endpoints in one shared client that turns each call into an asynchronous
 * Retrofit request and reports the outcome to a JsonCallback. Every request method builds its
 * headers with buildSignedHeaders. That method takes the device snapshot from buildDeviceInfo,
 * Base64-encodes it as JSON and hashes it with the configured key, then adds the bearer token from
 * UserAccount and a timestamp. A successful body goes to AndroidUtils.invokeCallbackWithJson, or
 * to invokeCallbackWithString for the ad list. An error status or transport failure yields the
 * plain string "失败", and most error branches first pass the status to handleHttpStatus.
 * refreshToken keeps its retry count in the shared refreshRetryCount field and writes a renewed
 * token back into UserAccount.
 */
package app.net;

import android.content.Context;
import android.util.Base64;

import app.account.UserAccount;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.Md5Utils;

import com.eltenex.bubbleforfun.CommonUtil.LocationUtils;
import com.eltenex.bubbleforfun.MyApplication;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getInstance keeps one shared instance, but the constructor is public, so any extra instance
 * builds its own four Retrofit clients and keeps its own refreshRetryCount.
 */
public class ApiClient {
    /**
     * Set on the first getInstance call and returned to every later caller; being public and
     * non-final, other code can also overwrite it.
     */
    public static ApiClient instance;

    /**
     * Counts consecutive failed refreshToken attempts, both error statuses and transport failures.
     * It is reset to 0 only after a refresh stores a new token, and every refresh chain on this
     * instance shares it.
     */
    public int refreshRetryCount = 0;
    /**
     * The context passed at construction, used for every UserAccount lookup and device query and
     * kept for the life of the instance.
     */
    public Context context;

    /**
     * Client for the main host, which depends on AppConfig.isRelease. Its Gson converter turns
     * every ApiService body into a generic Object tree rather than typed classes.
     */
    public Retrofit mainRetrofit;
    public ApiService mainApi;
    /**
     * Client for the stats host. It has only the scalars converter, so AdService results arrive as
     * raw String bodies, which is what getAdList expects.
     */
    public Retrofit adRetrofit;
    public AdService adApi;
    /**
     * Built with a fixed host and a Gson converter, and unaffected by the release flag.
     */
    public Retrofit h5Retrofit;
    /**
     * Also built with a fixed host and a Gson converter, the same in test and release builds.
     */
    public Retrofit adsRetrofit;

    /**
     * Builds the four Retrofit clients in sequence. Only the main and stats hosts switch between
     * test and release addresses.
     */
    public ApiClient(Context context) {
        this.context = context;

        // The test hosts are the defaults and are replaced below in release builds. Each base URL
        // ends in "/" because Retrofit rejects a base URL whose path does not end with a slash.
        String apiUrl = "http://main-test.example/";
        String adsApiUrl = "http://stats-test.example/";
        if (AppConfig.isRelease()) {
            apiUrl = "https://main.example/";
            adsApiUrl = "https://stats.example/";
        }

        // A fresh Builder is made for each client because addConverterFactory appends to the
        // builder's list. Reusing one builder would put the Gson factory ahead of the scalars one,
        // and since Gson's factory accepts any type, AdService's String results would then be
        // parsed as JSON.
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(apiUrl);
        builder.addConverterFactory(GsonConverterFactory.create());
        mainRetrofit = builder.build();
        // create returns a proxy whose methods only build Call objects; nothing is sent until a
        // Call is enqueued in the methods below.
        mainApi = mainRetrofit.create(ApiService.class);

        builder = new Retrofit.Builder();
        builder.baseUrl(adsApiUrl);
        // With only the scalars converter, this client can handle String and primitive bodies but
        // not JSON objects.
        builder.addConverterFactory(ScalarsConverterFactory.create());
        adRetrofit = builder.build();
        adApi = adRetrofit.create(AdService.class);

        builder = new Retrofit.Builder();
        builder.baseUrl("https://h5.17xianwan.com/");
        builder.addConverterFactory(GsonConverterFactory.create());
        h5Retrofit = builder.build();
        EmptyMarker wxJsApi = h5Retrofit.create(EmptyMarker.class);

        builder = new Retrofit.Builder();
        builder.baseUrl("https://api.ads66.com/");
        builder.addConverterFactory(GsonConverterFactory.create());
        adsRetrofit = builder.build();
        ApiMarker appLoginApi = adsRetrofit.create(ApiMarker.class);
    }

    /**
     * Acts only on status 401 while the account is logged in, and then calls logout. Any other
     * status, and a 401 for an account already logged out, is ignored. Callers run it before the
     * failure callback, so logout has happened by the time the caller sees "失败".
     * getWechatLoginInfo, joinLotteryDouble and loginSms never call it.
     */
    public final void handleHttpStatus(int statusCode) {
        UserAccount account = UserAccount.getInstance(context);
        if (statusCode == 401 && account.isLoggedIn) {
            account.logout();
        }
    }

    /**
     * Gathers the device snapshot that buildSignedHeaders serializes into the dinfo header. It is
     * rebuilt on every request, so location, city and OAID reflect the moment of that call. The
     * keys become the JSON field names inside dinfo, so renaming one changes both the payload and
     * its sign.
     */
    public Map<String, Object> buildDeviceInfo() {
        Map<String, Object> info = new HashMap<>();
        JSONArray arr = AndroidUtils.getDeviceInfoArray(context);
        // A null result is replaced by an empty JSONArray, so the imei key is always present and
        // always holds an array.
        if (arr == null) {
            arr = new JSONArray();
        }
        info.put("imei", arr);
        info.put("qid", AppConfig.getQid(context));
        info.put("softname", "pplw");
        info.put("softid", AppConfig.softId);
        info.put("softver", AndroidUtils.getVersionName(context));
        info.put("os", "android");
        info.put("os_version", AndroidUtils.getOsVersion());
        info.put("device", AndroidUtils.getDeviceModel());
        info.put("deviceproduct", AndroidUtils.getDeviceBrand());
        info.put("position", LocationUtils.getPosition());
        info.put("city", LocationUtils.getCity());
        // Sent as the string "1" or "0", not as a JSON boolean.
        String isSimulator = MyApplication.isEmulator ? "1" : "0";
        info.put("isSimulator", isSimulator);
        info.put("OAID", MyApplication.getOaid(context));
        return info;
    }

    /**
     * Produces the four headers sent with every call. dinfo is the Base64 of the device JSON, sign
     * is the lowercase MD5 of dinfo followed by the key, client_time is Unix seconds, and
     * Authorization carries the stored token. Each call repeats the device queries, serialization
     * and hashing.
     */
    public final Map<String, String> buildSignedHeaders() {
        UserAccount account = UserAccount.getInstance(context);
        Map<String, Object> dinfo = this.buildDeviceInfo();
        // The map is serialized with org.json. HashMap iteration order is unspecified, so key
        // order in the JSON is not fixed, and sign must be computed from this exact string rather
        // than from the map.
        JSONObject dinfoObj = new JSONObject(dinfo);
        String dinfoStr = dinfoObj.toString();
        // NO_WRAP keeps the Base64 output on one line, because the DEFAULT flag inserts line
        // breaks that cannot appear in a header value. getBytes uses the platform default charset,
        // which is UTF-8 on Android.
        String dinfoData = Base64.encodeToString(dinfoStr.getBytes(), Base64.NO_WRAP);
        // The hash input is the Base64 text followed directly by AppConfig.signKey. client_time
        // and Authorization are not part of it.
        String sign = Md5Utils.md5(dinfoData + AppConfig.signKey);
        // The digest is lowercased before it is sent, so a hex string from Md5Utils in either case
        // ends up the same.
        String signLower = sign.toLowerCase();
        // Gives seconds since the epoch by integer division: 1234567890999 ms becomes 1234567890,
        // and the fraction of the second is dropped.
        String clientTime = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> headers = new HashMap<>();
        headers.put("dinfo", dinfoData);
        // Reads authToken when the headers are built. Requests built after refreshToken saves a
        // new token carry it, while calls already enqueued keep the old one.
        headers.put("Authorization", "Bearer " + account.authToken);
        headers.put("client_time", clientTime);
        headers.put("sign", signLower);
        return headers;
    }

    /*
     * 刷新Token，失败时最多重试 3 次
     */
    public void refreshToken() {
        // Runs only when the account is logged in and isTokenExpired reports expiry. Each retry
        // re-enters this method, so both guards are checked again and the headers are rebuilt with
        // a new client_time and sign.
        UserAccount account = UserAccount.getInstance(context);
        if (!account.isLoggedIn) {
            return;
        }
        if (!account.isTokenExpired()) {
            return;
        }
        Map<String, String> headers = this.buildSignedHeaders();
        // Unlike the other calls, no JsonCallback is involved; the only effect is an update to
        // UserAccount.
        Call<Object> call = mainApi.refreshToken(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Retrofit on Android runs enqueue callbacks on the main thread, so
                // refreshRetryCount and the account are changed on that thread.
                if (response.isSuccessful()) {
                    // OkHttp header lookup ignores case, so "authorization" matches an
                    // Authorization header. A missing or empty header ends processing without
                    // saving, leaves refreshRetryCount unchanged and starts no retry.
                    String authToken = response.headers().get("authorization");
                    if (authToken == null || authToken.length() == 0) {
                        return;
                    }
                    // Keeps the last space-separated piece. "Bearer abc123" splits into two parts
                    // and "abc123" is stored, while "abc123" with no space yields one part and is
                    // stored whole.
                    String[] pairs = authToken.split(" ");
                    if (pairs.length >= 2) {
                        authToken = pairs[pairs.length - 1];
                    }
                    // The field is assigned before save, so save sees the new token and later
                    // buildSignedHeaders calls send it.
                    account.authToken = authToken;
                    account.save();
                    // The count is cleared only on this path, so the next expiry starts again with
                    // a full set of retries.
                    refreshRetryCount = 0;
                } else {
                    // Check-then-increment allows at most three retries. From 0, three failures
                    // move the count to 1, 2 and 3, each followed by a new attempt, and the fourth
                    // failure sees 3 and stops, for four requests in all. Error statuses here do
                    // not go through handleHttpStatus.
                    if (refreshRetryCount >= 3) {
                        return;
                    }
                    refreshRetryCount++;
                    refreshToken();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                // Transport failures use the same counter as error statuses, so any mix of the two
                // still adds up to at most three retries.
                if (refreshRetryCount >= 3) {
                    return;
                }
                refreshRetryCount++;
                refreshToken();
            }
        });
    }

    /**
     * Sends the given code as the single body field code. Its error branch reports "失败" without
     * calling handleHttpStatus, so a 401 here leaves the account logged in.
     */
    public void getWechatLoginInfo(String code, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("code", code);

        Call<Object> call = mainApi.getWechatLoginInfo(headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // isSuccessful is true only for status 200 to 299. Any other status is handled
                // here rather than in onFailure, and the raw response goes to AndroidUtils for
                // conversion.
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // onFailure covers I/O errors and conversion problems, such as a body Gson cannot
                // parse. The stack trace is printed and the caller gets the same "失败" string as
                // for an error status, so a callback cannot tell the two cases apart from that
                // value.
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Sends only the signed headers with no body; the response passes unchanged to
     * invokeCallbackWithJson.
     */
    public void getLotteryResultList(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        Call<Object> call = mainApi.getLotteryResultList(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request; a 401 logs the account out before the callback receives "失败".
     */
    public void getLotteryDetail(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        Call<Object> call = mainApi.getLotteryDetail(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request built and handled the same way as getLotteryDetail.
     */
    public void getLotteryList(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        Call<Object> call = mainApi.getLotteryList(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request; which account is meant comes only from the Authorization header, since
     * no identifier is passed.
     */
    public void getAccountHome(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        Call<Object> call = mainApi.getAccountHome(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Sends task_id as a JSON number. receiveTaskReward takes the body before the headers, the
     * reverse of most ApiService methods here, so argument order must follow each method's own
     * signature.
     */
    public void claimTaskReward(int taskID, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("task_id", taskID);

        Call<Object> call = mainApi.receiveTaskReward(body, headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Paging values go in the JSON body as numbers, not in the URL. The parameter order is limit
     * then offset, while getLotteryPhaseResult takes offset then limit.
     */
    public void getWithdrawalList(int limit, int offset, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("limit", limit);
        body.addProperty("offset", offset);

        Call<Object> call = mainApi.getWithdrawalList(headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request whose error branch skips handleHttpStatus, unlike joinLottery, so a 401
     * here only reports "失败".
     */
    public void joinLotteryDouble(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<Object> call = mainApi.joinLotteryDouble(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Sends only the signed headers, so the dinfo device snapshot and the current token are all
     * that identify the device in this call.
     */
    public void loginDevice(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<Object> call = mainApi.loginDevice(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Builds the same task_id body as claimTaskReward but sends it to completeTask, which also
     * takes the body before the headers.
     */
    public void finishTask(int taskID, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("task_id", taskID);

        Call<Object> call = mainApi.completeTask(body, headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /*
     * post请求
     */
    public void postRequest(String path, JsonObject body, JsonCallback callback) {
        // A general route for endpoints without a dedicated method. path is handed to postPath,
        // and a null body is replaced with an empty JsonObject so postPath always gets a non-null
        // object, which Gson writes as {}.
        Map<String, String> headers = this.buildSignedHeaders();
        if (body == null) {
            body = new JsonObject();
        }

        Call<Object> call = mainApi.postPath(path, headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Takes offset before limit. Both go into the body as numbers, and phase is added as a string
     * property in the same body.
     */
    public void getLotteryPhaseResult(int offset, int limit, String phase, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("offset", offset);
        body.addProperty("limit", limit);
        body.addProperty("phase", phase);

        Call<Object> call = mainApi.getLotteryPhaseResult(headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * phase is the only body field and is passed through as given, without checks or formatting.
     */
    public void receiveBlessingBag(String phase, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("phase", phase);

        Call<Object> call = mainApi.receiveBlessingBag(headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request handled like the other data fetches: JSON on success, with a 401 check
     * before "失败".
     */
    public void getSignData(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<Object> call = mainApi.getSignData(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request; the fetched result is not cached here, so each call goes to the
     * network.
     */
    public void getConfig(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<Object> call = mainApi.getConfig(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request. The app version reaches the server only through the softver field
     * inside dinfo.
     */
    public void getVersionUpdate(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<Object> call = mainApi.getVersionUpdate(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request on the main client, separate from getLotteryResultList and
     * getLotteryPhaseResult.
     */
    public void getLotteryResult(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<Object> call = mainApi.getLotteryResult(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Takes code before phoneNumber, the reverse of bindMobile; both methods still write the keys
     * code and phone_number.
     */
    public void switchSmsLogin(String code, String phoneNumber, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("phone_number", phoneNumber);

        Call<Object> call = mainApi.switchSmsLogin(headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * phoneCode is sent under the key code, while loginSms sends its verification code under
     * sms_code.
     */
    public void bindMobile(String phoneNumber, String phoneCode, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("phone_number", phoneNumber);
        body.addProperty("code", phoneCode);

        Call<Object> call = mainApi.bindMobile(headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /*
     * 验证电话验证码
     */
    public void loginSms(String phoneCode, String phoneNumber, JsonCallback callback) {
        // Body keys are phone_number and sms_code, and loginSms takes the body before the headers.
        // Its error branch skips handleHttpStatus, so a 401 here does not trigger logout.
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("phone_number", phoneNumber);
        body.addProperty("sms_code", phoneCode);

        Call<Object> call = mainApi.loginSms(body, headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Sends {"code": code}, the same body shape as getWechatLoginInfo, switchWechatLogin and
     * loginWechat; only the ApiService method differs.
     */
    public void bindWechat(String code, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("code", code);

        Call<Object> call = mainApi.bindWechat(headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Maps type to currency_type, benefit to operation_type, startPos to offset and pageSize to
     * limit. Here the body is built before the headers, which has no effect on the request because
     * both are complete before the call is made.
     */
    public void getBalanceRecords(int type, int benefit, int startPos, int pageSize, JsonCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("currency_type", type);
        body.addProperty("operation_type", benefit);
        body.addProperty("offset", startPos);
        body.addProperty("limit", pageSize);

        Map<String, String> headers = this.buildSignedHeaders();

        // getAccountList takes the body first, so swapping these arguments would no longer match
        // its signature.
        Call<Object> call = mainApi.getAccountList(body, headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * The amount is written as a JSON number under balance, with no rounding or unit conversion in
     * this method.
     */
    public void withdrawToWechat(double withdrawMoney, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("balance", withdrawMoney);

        Call<Object> call = mainApi.withdrawToWechat(headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Same code-only body as bindWechat, sent to switchWechatLogin with headers first.
     */
    public void switchWechatLogin(String code, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("code", code);

        Call<Object> call = mainApi.switchWechatLogin(headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Sends {"coin": amount}; spendCoin sends the same body shape to a different endpoint.
     */
    public void collectCoin(int amount, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("coin", amount);

        Call<Object> call = mainApi.collectCoin(body, headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Posts the coin amount to getExchangeBalance with the body first; success and failure
     * handling match collectCoin.
     */
    public void spendCoin(int amount, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("coin", amount);

        Call<Object> call = mainApi.getExchangeBalance(body, headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /*
     * 更新用户信息
     */
    public void updateProfile(int gender, String birthday, JsonCallback callback) {
        // gender is sent as a number under sex, and birthday is passed through as a string, with
        // no format checks here.
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("sex", gender);
        body.addProperty("birthday", birthday);

        Call<Object> call = mainApi.updateUserInfo(headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    public void signIn(int taskOrigin, int taskDestination, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        // 固定提交 1 和 2，参数未使用
        body.addProperty("task_one_id", 1);
        body.addProperty("task_two_id", 2);

        Call<Object> call = mainApi.signIn(headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * type is the only body field; getTaskList takes the body before the headers.
     */
    public void getMissionList(int type, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("type", type);

        Call<Object> call = mainApi.getTaskList(body, headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request, separate from getSignData and signIn.
     */
    public void getSignTaskList(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<Object> call = mainApi.getSignTaskList(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Code-only body like bindWechat, but this call's error branch does call handleHttpStatus,
     * unlike getWechatLoginInfo.
     */
    public void loginWechat(String code, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("code", code);

        Call<Object> call = mainApi.loginWechat(headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request returning the JSON body through invokeCallbackWithJson.
     */
    public void getInviteNews(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<Object> call = mainApi.getInviteNews(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Takes limit then offset, like getWithdrawalList, and writes both as numbers in the body.
     */
    public void getExchangeBalanceList(int limit, int offset, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("limit", limit);
        body.addProperty("offset", offset);

        Call<Object> call = mainApi.getExchangeBalanceList(headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request; its 401 handling is the same as every main-client fetch except the
     * three noted under handleHttpStatus.
     */
    public void getInviteProfit(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<Object> call = mainApi.getInviteProfit(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Sends the invite code as the body field code, passed through without trimming or checks.
     */
    public void fillInviteCode(String code, JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();
        JsonObject body = new JsonObject();
        body.addProperty("code", code);

        Call<Object> call = mainApi.fillInviteCode(headers, body);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * The only call made on adApi. Because that client uses the scalars converter, the body
     * arrives as a String and goes through invokeCallbackWithString instead of
     * invokeCallbackWithJson. It still sends the same signed headers as the main calls.
     */
    public void getAdList(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<String> call = adApi.getAdList(headers);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithString(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request to the main client, with the usual 401 check.
     */
    public void getPiggyBankNumber(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<Object> call = mainApi.getPiggyBankNumber(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request; unlike joinLotteryDouble, a 401 here goes through handleHttpStatus and
     * can log the account out.
     */
    public void joinLottery(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<Object> call = mainApi.joinLottery(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request built and handled the same way as getPiggyBankNumber.
     */
    public void getPiggyBankLevel(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<Object> call = mainApi.getPiggyBankLevel(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request; the list comes back as the generic Gson Object tree.
     */
    public void getMessageList(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<Object> call = mainApi.getMessageList(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * Header-only request, handled like getMessageList.
     */
    public void getNoticeList(JsonCallback callback) {
        Map<String, String> headers = this.buildSignedHeaders();

        Call<Object> call = mainApi.getNoticeList(headers);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    AndroidUtils.invokeCallbackWithJson(callback, response);
                } else {
                    handleHttpStatus(response.code());
                    AndroidUtils.invokeCallbackPlain(callback, "失败");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                AndroidUtils.invokeCallbackPlain(callback, "失败");
            }
        });
    }

    /**
     * A lazy singleton guarded by the class lock, so callers arriving together on different
     * threads build only one client. The context from the first call is kept, and contexts passed
     * in later calls are ignored.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }
}
