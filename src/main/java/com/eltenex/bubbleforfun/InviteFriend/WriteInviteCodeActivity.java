/*
 * Lets the user type an invite code and submit it to the server. afterTextChanged keeps the submit
 * button enabled only while the input holds text. onClick asks for confirmation in a choice dialog
 * before sending the code through ApiClient.fillInviteCode. A reply whose code field is 1 stores a
 * per-user flag in the "writeInvitecode" preferences, saves the code as the account's inviter and
 * closes the screen; any other reply, or a failure, only shows a failure toast.
 */
package com.eltenex.bubbleforfun.InviteFriend;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import app.util.AndroidUtils;
import app.util.AppConfig;
import app.EventLogger;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.util.PopupManager;
import app.account.UserAccount;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.R;

import retrofit2.Response;

import java.util.Map;

import org.json.JSONObject;

public class WriteInviteCodeActivity extends CustomBaseActivity implements TextWatcher {

    // UI references.
    public EditText inviteCodeInput;
    public Button     submitButton;

    public final void initViews() {

        // The button and input are looked up by the ids register_button and register_username;
        // onClick's switch matches on the same button id.
        submitButton = findViewById(R.id.register_button);

        submitButton.setOnClickListener(this);
        // Starts disabled because no text change has fired yet; afterTextChanged enables it once
        // the field has text.
        submitButton.setEnabled(false);

        inviteCodeInput = findViewById(R.id.register_username);
        inviteCodeInput.addTextChangedListener(this);


    }


    @Override
    public void onClick(View v) {
        // The base activity's own click handling runs first, then this switch handles the submit
        // button.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.register_button: {
                EventLogger.logEvent(this, AppConfig.ClickEvent.SUBMIT_INVITE_CODE);
                (((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(inviteCodeInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Read once and captured as final, so the dialog prompt, the request and the
                // stored inviter all use the same text even if the field is edited while the
                // dialog is open.
                final String inviteCode = inviteCodeInput.getText().toString();


                (new PopupManager()).showChoiceDialog(this,
                        null,
                        "确认提交邀请码:" + inviteCode + "?",
                        new String[]{"取消", "确定"},
                        "填写邀请码页",
                        new PopupManager.PopupCallback() {
                            @Override
                            public void onConfirm() {
                                // Runs only when the user confirms; onCancel is empty, so
                                // cancelling leaves the screen open with the text intact.
                                ApiClient.getInstance(WriteInviteCodeActivity.this).fillInviteCode(inviteCode, new JsonCallback() {
                                    @Override
                                    public void onSuccessJson(Object obj, JSONObject jsonData) {
                                        Response apiResponse = (Response) obj;

                                        // The result is taken from the raw response body, cast to
                                        // a Map and rewrapped as a JSONObject; the jsonData
                                        // argument is not read here.
                                        JSONObject data = new JSONObject((Map) apiResponse.body());
                                        if (data.optInt("code") == 1) {
                                            AndroidUtils.showToast("邀请码提交成功", WriteInviteCodeActivity.this);
                                            UserAccount userAccount = UserAccount.getInstance(WriteInviteCodeActivity.this);
                                            // The key carries the user id, so a user with id 42
                                            // gets isUpload_42 and each account on the device
                                            // keeps its own flag; commit writes synchronously
                                            // before finish runs.
                                            String isUpload = String.format("isUpload_%d", userAccount.userId);
                                            getSharedPreferences("writeInvitecode", MODE_PRIVATE).edit().putInt(isUpload, 1).commit();
                                            // The in-memory account is updated first, then
                                            // persisted by save.
                                            userAccount.inviter = inviteCode;
                                            userAccount.save();
                                            finish();
                                        } else {

                                            AndroidUtils.showToast("邀请码提交失败", WriteInviteCodeActivity.this);
                                        }

                                    }

                                    @Override
                                    public void onFailure(Object obj) {
                                        AndroidUtils.showToast("邀请码提交失败", WriteInviteCodeActivity.this);
                                    }

                                });
                            }

                            @Override
                            public void onCancel() {

                            }
                        });


                break;
            }

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(R.layout.writeinvitecode_layout, null, false);
        LinearLayoutAddContentView(view);
        setDividerVisible(View.GONE);



        initViews();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any non-empty text enables the button, including only spaces; clearing the field
        // disables it again.
        if (editable.toString().length() > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }
}
