/*
 * Receives WeChat callbacks. onCreate hands its intent to the shared WeChatShare API, which calls
 * back onReq or onResp on this activity. Only authorisation responses are recorded, as a code or
 * an error message, for the waiting page to read; every callback then closes the screen.
 */
package com.eltenex.bubbleforfun.wxapi;

import android.app.Activity;
import android.os.Bundle;

import app.share.WeChatShare;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页
 * 功能：接收微信授权结果，成功时把 code 存入 WeChatShare.weChatCode，失败时把原因存入 authError；
 * 等待的页面在 onResume 里读取
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatShare.getInstance(getApplicationContext()).api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WeChatShare share = WeChatShare.getInstance(getApplicationContext());
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Neither field is cleared here, so a weChatCode or authError left by an earlier
                // attempt stays alongside the new result.
                share.weChatCode = ((SendAuth.Resp) resp).code;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                share.authError = "已取消微信授权";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                share.authError = "微信授权被拒绝";
            } else {
                share.authError = "微信授权失败";
            }
        }
        finish();
    }
}
