/*
 * Wraps the WeChat open SDK in one shared instance that sends login (auth) requests and
 * image-share requests. The first getInstance call creates the IWXAPI with the configured app id
 * and registers it. The static helpers login and shareImageIfInstalled check that the WeChat app
 * is installed before sending a request, and show a toast otherwise. login clears weChatCode and,
 * when the app is missing, stores the prompt in authError; both values stay on the instance for
 * later reading.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;

import app.account.UserAccount;
import app.util.AndroidUtils;
import app.util.AppConfig;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShare {
    public IWXAPI api;
    public Context context;
    /**
     * Set once by getInstance. The Context from the first call is kept for every later call, so
     * passing a different Context afterwards has no effect.
     */
    public static WeChatShare instance;
    public String weChatCode;
    public String authError;

    public WeChatShare(Context context){
        this.context = context;
        initApi();
    }
    /**
     * Synchronized so that concurrent first calls build and register only one API object.
     */
    public static synchronized WeChatShare getInstance(Context context){
        if (instance == null){
            instance = new WeChatShare(context);
        }
        return instance;
    }
    public boolean isWeChatInstalled(){
        return api.isWXAppInstalled();
    }

    /**
     * registerApp is called right after createWXAPI, with the same app id, and before any sendReq.
     */
    public final void initApi(){
        api = WXAPIFactory.createWXAPI(context, AppConfig.WECHAT_APP_ID,false);
        api.registerApp(AppConfig.WECHAT_APP_ID);
    }

    public void requestLogin(int action) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The action is carried in the auth state and comes back with the auth response, so the
        // caller can tell which action started the login; for example, action 3 gives "wsget_3".
        req.state = "wsget_" + action;
        api.sendReq(req);
    }

    public void shareImage(Bitmap bitmap, int type) {
        if (bitmap == null) {
            return;
        }
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        // The thumbnail is always 120x213 px, whatever the source's aspect ratio. It is made
        // before recycle() because a recycled bitmap can no longer be read.
        Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 120, 213, true);
        bitmap.recycle();
        mediaMessage.thumbData = AndroidUtils.bitmapToJpegBytes(smallBitmap);
        UserAccount.getInstance(context);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img";
        req.message = mediaMessage;
        // type is passed through unchanged as the share scene, so callers must pass one of the
        // SDK's SendMessageToWX.Req scene values.
        req.scene = type;
        api.sendReq(req);
    }

    /**
     * Returns true whenever WeChat is installed, including when bitmap is null and shareImage
     * returns without sending anything. Returns false only after showing the install toast.
     */
    public static boolean shareImageIfInstalled(Context context, Bitmap bitmap, int type) {
        WeChatShare weChatShare = WeChatShare.getInstance(context);
        if (weChatShare.isWeChatInstalled()) {
            weChatShare.shareImage(bitmap, type);
            return true;
        } else {
            AndroidUtils.showToast("请安装微信", context);
        }
        return false;
    }

    public static void login(Context context, int action) {
        WeChatShare weChatShare = WeChatShare.getInstance(context);
        // Cleared before the request so that a code left from an earlier login is not mistaken for
        // the result of this one.
        weChatShare.weChatCode = "";
        if (weChatShare.isWeChatInstalled()) {
            weChatShare.requestLogin(action);
        } else {
            weChatShare.authError = "请安装微信";
            AndroidUtils.showToast(weChatShare.authError, context);
        }
    }
}
