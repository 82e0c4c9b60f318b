package app.net;

import android.content.Context;

/**
 * 短信验证码发送（占位实现）。
 * 当前不发起任何请求。
 */
public class SmsSender {

    public SmsSender(Listener listener, Context context) {
        // 占位：不保存监听与上下文引用
    }

    // 占位：不发送短信
    public void sendCode(String countryCode, String phone) {
    }

    /**
     * 发送结果监听接口（占位）。
     * 无抽象方法。
     */
    public interface Listener {
    }
}
