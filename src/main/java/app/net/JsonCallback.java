package app.net;

import org.json.JSONObject;

/**
 * JSON 请求回调接口
 */
public interface JsonCallback {
    /**
     * 请求失败
     * @param response 失败信息
     */
    void onFailure(Object response);
    
    /**
     * 请求成功，附带 JSON 数据
     * @param response 响应对象
     * @param responseData 响应 JSON 数据
     */
    void onSuccessJson(Object response, JSONObject responseData);
}
