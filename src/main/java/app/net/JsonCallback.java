package app.net;

import org.json.JSONObject;

/**
 * JSON 请求回调接口
 */
public interface JsonCallback {
    /**
     * 回调（基础版本）
     * @param response 响应数据
     */
    void onSuccess(Object response);
    
    /**
     * 回调（扩展版本，附带 JSON 数据）
     * @param response 响应对象
     * @param responseData 响应 JSON 数据
     */
    void onSuccessJson(Object response, JSONObject responseData);
}
