package app.net;

import android.content.Context;

/**
 * 广告加载器（占位实现）。
 * 当前不发起任何请求。
 */
public class AdLoader {

    public AdLoader(AdLoadListener listener, Context context) {
        // 占位：不保存监听与上下文引用
    }

    public void loadAd() {
        // 占位：不发起请求
    }

    // 占位：不发起事件上报
    public void reportEvent(String variant, String ad_name) {
    }

    /**
     * 广告加载监听接口（占位）。
     * 无抽象方法。
     */
    public interface AdLoadListener {
    }
}
