/*
 * Gathers the parts of a device-change request and uploads them: a WeChat identity, a phone number
 * for the result, and two gallery images. startWechatAuth sets authPending before leaving for
 * WeChat, and on return onResume uses the returned code to fetch unionId and nickName. Picked
 * images come back through onActivityResult, which keeps their file paths in imagePaths.
 * submitInfo validates the form and asks for confirmation. Confirming starts uploadImages, which
 * sends the two files one after the other and reports through handler.
 */
package com.eltenex.bubbleforfun.user;

import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.EventLogger;
import app.account.UserAccount;
import app.dialog.LoadingDialog;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.share.WeChatShare;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.ClipboardUtils;
import app.util.ImageUploader;
import app.util.PopupManager;

import retrofit2.Response;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class changeDeviceActivity extends CustomBaseActivity {

    public TextView nickNameView;
    public LinearLayout authLayout;
    public EditText phoneInput;
    public RelativeLayout imeiLayout;
    public ImageView imeiImage;
    public ImageView idCardImage;
    public RelativeLayout idCardLayout;
    public TextView submitButton;

    /**
     * Slot 0 holds the IMEI screenshot path (request code 102) and slot 1 the ID card image path
     * (request code 103). submitInfo requires both to be non-empty.
     */
    public String[] imagePaths;
    public LoadingDialog progressDialog;
    public String unionId;
    public String nickName;
    /**
     * Set just before leaving for WeChat, so that only the next onResume starts a user-info fetch,
     * not every resume.
     */
    public boolean authPending = false;
    public ImageUploader uploader;
    public Handler handler;

    public changeDeviceActivity() {
        // A Handler built with no Looper binds to the thread that constructs the activity. Message
        // 1 shows the review notice with the phone number currently in the field; message 2
        // dismisses the progress dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1) {
                    PopupManager pm = new PopupManager();
                    EditText phoneInput = changeDeviceActivity.this.phoneInput;
                    String phone = phoneInput.getText().toString();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("des", String.format("您的申请将在1-3个工作日内审核，结果将以短信形式发送至手机号“%s”请注意查收~", phone));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pm.showDescPopup(changeDeviceActivity.this, json, null);
                }
                else if(msg.what == 2) {
                    progressDialog.dismiss();
                }
            }
        };
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.change_device, null, false);
        LinearLayoutAddContentView(contentView);
        setTitleText("更换手机设备");
        {//customize right menu
            LinearLayout ll = new LinearLayout(this);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            LinearLayout.LayoutParams llp;
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.change_device_menu_icon);
            llp = new LinearLayout.LayoutParams(AndroidUtils.dpToPx(16.0F, this),
                    AndroidUtils.dpToPx(14.0F, this));
            llp.gravity = Gravity.CENTER_VERTICAL;
            ll.addView(iv, llp);
            TextView tv = new TextView(this);
            tv.setText("联系客服");
            tv.setTextColor(Color.parseColor("#878787"));
            tv.setTextSize(16);
            llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.leftMargin = AndroidUtils.dpToPx(5.0F, this);
            ll.addView(tv, llp);
            // The id lets onClick route taps on this custom view through the same switch as the
            // layout's own buttons.
            ll.setId(R.id.change_device_contact_kefu);
            ll.setOnClickListener(this);
            titleBar.addRightView(ll, rlp);
        }


        UserAccount ua = UserAccount.getInstance(this);
        if(ua.isLoggedIn) {
            unionId = ua.weixinId;
            nickName = ua.getDisplayName();
        }

        this.imagePaths = new String[2];
        this.progressDialog = new LoadingDialog(this);

        // initViews must come before onResume's refreshAuthView, which dereferences authLayout and
        // nickNameView; onCreate always runs first.
        this.initViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The view is refreshed on every resume. The fetch only runs when authorization was
        // requested, and clearing the flag before it keeps later resumes from fetching again.
        this.refreshAuthView();
        if(!this.authPending)
            return;
        this.authPending = false;
        this.fetchWechatUserInfo();
    }

    public final void fetchWechatUserInfo() {
        WeChatShare wcs = WeChatShare.getInstance(this);
        String code = wcs.weChatCode;
        // A missing or empty code means no usable authorization result, so the error text from
        // WeChatShare is shown and no request is sent.
        if(code==null || code.length()==0) {
            AndroidUtils.showToast(wcs.authError, this);
            return;
        }
        ApiClient.getInstance(this).getWechatLoginInfo(code, new JsonCallback() {
            @Override
            public void onSuccessJson(Object obj, JSONObject json) {
                Response response = (Response)obj;
                JSONObject body = new JSONObject((Map<String, Object>) (response.body()));

                // Only a code field equal to 1 counts as success; optInt returns 0 when the field
                // is absent, so that case lands in the failure branch. A success without a data
                // object still shows the success toast but leaves unionId and the view unchanged.
                if (body.optInt("code") == 1) {
                    {//get userData
                        JSONObject data = body.optJSONObject("data");
                        if(data != null) {
                            unionId = data.optString("union_id");
                            nickName = data.optString("nick_name");
                            refreshAuthView();
                        }
                    }
                    AndroidUtils.showToast("授权成功", changeDeviceActivity.this);
                } else {
                    String msg = body.optString("msg");
                    if(msg == null || msg.length() == 0)
                        msg = "授权失败";
                    AndroidUtils.showToast(msg, changeDeviceActivity.this);
                }
            }

            @Override
            public void onFailure(Object obj) {
                AndroidUtils.showToast("授权失败", changeDeviceActivity.this);
            }
        });
    }

    public final void refreshAuthView()
    {
        // An empty unionId shows the authorization row. Otherwise the row is hidden and the
        // nickname is shown in the purple color.
        if(this.unionId==null || this.unionId.length()<=0) {
            authLayout.setVisibility(View.VISIBLE);
            nickNameView.setTextColor(getResources().getColor(R.color.app_ui_summary_color));
        } else {
            nickNameView.setText(this.nickName);
            nickNameView.setTextColor(getResources().getColor(R.color.purple180));
            authLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requires a non-null unionId, which submitInfo checks before uploadImages calls this. It
     * encodes the id's bytes in the platform default charset as single-line Base64, which both
     * upload file names use as a prefix.
     */
    public final String encodedUnionId() {
        return Base64.encodeToString(this.unionId.getBytes(), Base64.NO_WRAP);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.change_device_weixin_login:
                EventLogger.logEvent(this, AppConfig.ClickEvent.CHANGE_DEVICE_WEIXIN_LOGIN);
                this.startWechatAuth();
                break;
            case R.id.change_device_imei_layout:
                EventLogger.logEvent(this, AppConfig.ClickEvent.CHANGE_DEVICE_IMEI);
                // The request code tells onActivityResult where the result goes: 102 fills slot 0
                // and imeiImage, and 103 fills slot 1 and idCardImage.
                AndroidUtils.pickImage(this, 102);
                break;
            case R.id.change_device_idcard_layout:
                EventLogger.logEvent(this, AppConfig.ClickEvent.CHANGE_DEVICE_IDCARD);
                AndroidUtils.pickImage(this, 103);
                break;
            case R.id.change_device_commit:
                EventLogger.logEvent(this, AppConfig.ClickEvent.CHANGE_DEVICE_COMMIT);
                this.submitInfo();
                break;
            case R.id.change_device_contact_kefu:
                EventLogger.logEvent(this, AppConfig.ClickEvent.CHANGE_DEVICE_CONTACT);
                ClipboardManager copy = ClipboardUtils.getClipboardManager(this);
                String email = "support@mail.example";

                ClipboardUtils.copyText(copy,email);
                AndroidUtils.showToast("已复制邮箱", this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        // A cancelled pick or a missing Intent leaves uri null, and the method returns without
        // touching imagePaths.
        if (data != null && resultCode == RESULT_OK) {
            uri = data.getData();
        }
        if(uri==null)
            return;
        String[] items = new String[] {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, items, null, null, null);
        if(cursor==null)
            return;
        // An empty cursor or a missing DATA column gives index -1 and so a null path, which
        // returns below. The cursor is closed before that return.
        int index = cursor.moveToFirst() ? cursor.getColumnIndex(items[0]) : -1;
        String path = index < 0 ? null : cursor.getString(index);
        cursor.close();
        if(path==null || path.length() == 0)
            return;

        // The file is decoded for every request code, before the switch decides whether the result
        // is used.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        switch (requestCode) {
            case 102:
                this.imagePaths[0] = path;
                this.imeiImage.setImageBitmap(bitmap);
                break;
            case 103:
                this.imagePaths[1] = path;
                this.idCardImage.setImageBitmap(bitmap);
                break;
            default:
                ;
        }
    }

    public final void uploadImages() {
        this.progressDialog.showMessage("提交中...");
        if(uploader == null)
            uploader = new ImageUploader(this);
        uploader.fields.put("phonenumber", this.phoneInput.getText().toString());
        uploader.fields.put("nickname", this.nickName);
        String encodedId = this.encodedUnionId();
        String imeiFileName = String.format("%s_imei.jpg", encodedId);
        String idCardFileName = String.format("%s_pid.jpg", encodedId);
        // The IMEI image is uploaded first, and its callback then uploads the ID card image,
        // passing itself as the callback again.
        uploader.upload(imeiFileName, imagePaths[0], new ImageUploader.UploadCallback() {
            public int uploaded = 0;
            @Override
            public void onSuccess(String url) {
                // uploaded counts successes on this one callback object. The first success makes
                // it 1, which is below 2, so the ID card upload starts. The second success makes
                // it 2, so the code falls through to the messages.
                if (++uploaded < 2) {    // 再上传身份证正面照
                    uploader.upload(idCardFileName, imagePaths[1], this);
                    return;
                }
                // Message 2 is queued before message 1, so the dialog is dismissed before the
                // review notice appears.
                handler.sendEmptyMessage(2);
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onFailure(String msg) {
                // A failure on either image dismisses the dialog and shows the uploader's message;
                // the remaining image is not uploaded.
                handler.sendEmptyMessage(2);
                AndroidUtils.showToast(msg, changeDeviceActivity.this);
            }
        });
    }

    public final void initViews()
    {
        this.nickNameView = findViewById(R.id.change_device_nick_name);
        this.authLayout = findViewById(R.id.change_device_weixin_login);
        this.authLayout.setOnClickListener(this);
        this.phoneInput = findViewById(R.id.change_device_receive_phone);
        this.imeiLayout = findViewById(R.id.change_device_imei_layout);
        this.imeiLayout.setOnClickListener(this);
        this.imeiImage = findViewById(R.id.change_device_imei_image);
        this.idCardImage = findViewById(R.id.change_device_idcard_image);
        this.idCardLayout = findViewById(R.id.change_device_idcard_layout);
        this.idCardLayout.setOnClickListener(this);
        this.submitButton = findViewById(R.id.change_device_commit);
        this.submitButton.setOnClickListener(this);
    }


    public final void startWechatAuth() {
        // The flag must be set before login leaves the activity, because onResume reads it on
        // return.
        this.authPending = true;
        WeChatShare.login(this, 0);
    }

    public final void submitInfo() {
        //校验表单
        if(this.unionId==null || this.unionId.length()==0) {
            AndroidUtils.showToast("请使用微信授权", this);
            return;
        }
        String phone = this.phoneInput.getText().toString();
        if(phone==null || phone.length() == 0) {
            AndroidUtils.showToast("请填写接收结果手机号", this);
            return;
        }
        if(this.imagePaths[0] == null || this.imagePaths[0].length() == 0) {
            AndroidUtils.showToast("请上传新手机IMEI截图", this);
            return;
        }
        if(this.imagePaths[1] == null || this.imagePaths[1].length() == 0) {
            AndroidUtils.showToast("请上传身份证正面截图", this);
            return;
        }
        PopupManager pm = new PopupManager();
        JSONObject json = new JSONObject();
        try {
            json.put("nickname", this.nickName);
            json.put("phonenumber", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The popup shows the nickname and phone number for confirmation. Only onConfirm starts
        // the upload; cancelling does nothing and leaves the form as it was.
        pm.showWechatPopup(this, json, new PopupManager.PopupCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                changeDeviceActivity.this.uploadImages();
            }
        });
    }
}
