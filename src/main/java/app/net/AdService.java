/*
 * Declares a Retrofit GET to ad/list that sends fixed JSON and charset headers plus the caller's
 * headers, and yields the raw body as a String.
 */
package app.net;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;

import java.util.Map;

/**
 * 广告接口服务
 * 功能：提供广告列表获取接口
 */
public interface AdService {

    @Headers({
            "Content-Type:application/json",
            "charset:UTF-8"
    })
    @GET("ad/list")
    Call<String> getAdList(@HeaderMap Map<String, String> headers);
}
