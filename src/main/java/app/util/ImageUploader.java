/*
 * Uploads a local file with an HTTP PUT to the server's upload path on a new background thread. It
 * sends ApiClient's signed headers and the fields map as a URL-encoded query. Success needs HTTP
 * 200 and a JSON body with code 1, from which data.url is taken. Every other outcome, including
 * any exception, ends as a failure. The result always reaches UploadCallback on the main thread.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.net.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 图片上传：把本地图片 PUT 到服务器的 upload/<文件名>（附带 fields），结果（图片地址）回到主线程
 */
public class ImageUploader {
    public Context context;
    /**
     * Bound to the main looper, so callbacks posted from the worker thread run on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    // 随图片一并提交的字段（如申请的接收手机号、昵称），放在上传地址的查询串里
    public Map<String, String> fields = new LinkedHashMap<>();

    public ImageUploader(Context context) {
        this.context = context;
    }

    public void upload(final String remoteName, final String localPath, final UploadCallback callback) {
        // Headers are built on the calling thread before the worker starts, so signing reflects
        // the state at call time.
        final Map<String, String> headers = ApiClient.getInstance(context).buildSignedHeaders();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                HttpURLConnection conn = null;
                try {
                    String baseUrl = AppConfig.isRelease() ? "https://main.example/" : "http://main-test.example/";
                    StringBuilder query = new StringBuilder();
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        // Only values are encoded and keys are appended as they are; insertion
                        // order is kept, so {name=a b} becomes ?name=a+b.
                        query.append(query.length() == 0 ? "?" : "&").append(field.getKey()).append("=").append(URLEncoder.encode(field.getValue(), "UTF-8"));
                    }
                    // remoteName is appended unencoded, so it must already be valid in a URL path.
                    conn = (HttpURLConnection) new URL(baseUrl + "upload/" + remoteName + query).openConnection();
                    conn.setRequestMethod("PUT");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "image/jpeg");
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                    // try-with-resources closes both streams, which finishes the request body
                    // before the response code is read.
                    try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(localPath)) {
                        copy(in, out);
                    }
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        try (InputStream answer = conn.getInputStream()) {
                            copy(answer, body);
                        }
                        JSONObject json = new JSONObject(body.toString("UTF-8"));
                        if (json.optInt("code") == 1) {
                            // getJSONObject and getString throw when data or url is missing, and
                            // the catch turns that into a failure.
                            url = json.getJSONObject("data").getString("url");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String result = url;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure("上传失败");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Stops once read returns no bytes, at end of stream. Neither stream is closed here.
     */
    public static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /** 上传结果，在主线程回调 */
    public interface UploadCallback {
        /**
         * Both methods have empty defaults, so callers override only the outcome they need.
         */
        default void onSuccess(String url) {
        }

        default void onFailure(String msg) {
        }
    }
}
