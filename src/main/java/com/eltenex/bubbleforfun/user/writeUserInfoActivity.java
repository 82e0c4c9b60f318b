/*
 * Edits the user's gender and birth year and month, then saves both to the server in a single
 * request. initViews builds a two-column wheel picker of years and months and seeds it, together
 * with the gender buttons, from the stored UserAccount. The picker listener and the gender buttons
 * only update the selectedYear, selectedMonth and gender fields. The save button sends those
 * fields, and only after the server accepts them does saveUserInfo write them to UserAccount and
 * close the screen.
 */
package com.eltenex.bubbleforfun.user;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.EventLogger;
import app.account.UserAccount;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.util.AndroidUtils;
import app.util.AppConfig;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.view.WheelOptions;
import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class writeUserInfoActivity extends CustomBaseActivity implements OnOptionsSelectChangeListener, View.OnClickListener {
    public RelativeLayout maleLayout, femaleLayout;
    public ImageView maleIcon, femaleIcon;
    public TextView maleText, femaleText;
    public WheelOptions datePicker;
    public TextView saveButton;

    /**
     * Gender code chosen on screen, where 1 is male and 2 is female as styled by selectGender; it
     * is sent to the server only on save.
     */
    public int gender;
    /**
     * Calendar-style values, with month from 1 to 12, seeded from the stored birthday and updated
     * by onOptionsSelectChanged.
     */
    public int selectedYear, selectedMonth;
    /**
     * Picker labels; a wheel index is turned back into a number by parsing the string at that
     * index.
     */
    public List<String> yearOptions;
    public List<String> monthOptions;

    public final void initViews() {
        LinearLayout pickerContent = (LinearLayout) findViewById(R.id.pickerContent);
        datePicker = new WheelOptions<>(pickerContent, false);
        datePicker.setOptionsSelectChangeListener(this);
        datePicker.setTextContentSize(23);
        datePicker.setLabels("年", "月", "");
        datePicker.setTextXOffset(AndroidUtils.dpToPx(15.0F, this), 0, 0);
        datePicker.setCyclic(false, false, false);
        datePicker.setTypeface(Typeface.MONOSPACE);
        datePicker.setDividerColor(Color.parseColor("#e9e9e9"));
        datePicker.setLineSpacingMultiplier(1.2f);
        datePicker.setTextColorOut(Color.parseColor("#a8a8a8"));
        datePicker.setTextColorCenter(Color.parseColor("#878787"));
        datePicker.isCenterLabel(true);
        int curYear = AndroidUtils.getCurrentYear();
        yearOptions = new LinkedList<String>();
        // Years run from 1900 to the current year inclusive, so index i stands for year 1900 + i.
        for (int i = 1900; i <= curYear; i++)
            yearOptions.add(String.valueOf(i));

        monthOptions = new LinkedList<String>();
        for (int i = 1; i <= 12; i++) {
            monthOptions.add(String.valueOf(i));
        }
        // A null third list leaves the picker with only the year and month columns.
        datePicker.setNPicker(yearOptions, monthOptions, null);
        UserAccount account = UserAccount.getInstance(this);
        Calendar calendar = Calendar.getInstance();
        // The stored birthday is in seconds and is scaled to milliseconds for Calendar.
        calendar.setTimeInMillis(account.birthday * 1000L);
        selectedYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get a month from 1 to 12.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        // For example, June 1995 gives year index 95 and month index 5.
        int yearIndex = selectedYear - 1900;
        int monthIndex = selectedMonth - 1;
        // Years before 1900 are clamped to the first entry.
        if (yearIndex < 0)
            yearIndex = 0;
        if (monthIndex < 0)
            monthIndex = 0;
        // Without linkage the month column does not depend on the chosen year.
        datePicker.setLinkage(false);
        datePicker.setCurrentItems(yearIndex, monthIndex, 0);

        saveButton = (TextView) findViewById(R.id.saveBtn);
        saveButton.setOnClickListener(this);

        femaleLayout = (RelativeLayout) findViewById(R.id.femaleLayout);
        femaleLayout.setOnClickListener(this);
        maleLayout = (RelativeLayout) findViewById(R.id.maleLayout);
        maleLayout.setOnClickListener(this);
        femaleIcon = (ImageView) findViewById(R.id.femaleIcon);
        maleIcon = (ImageView) findViewById(R.id.maleIcon);
        femaleText = (TextView) findViewById(R.id.femaleText);
        maleText = (TextView) findViewById(R.id.maleText);
        // Applies the stored gender to the buttons and seeds the gender field, so saving without a
        // tap keeps the stored value.
        selectGender(account.gender);
    }

    public final void selectGender(int genderCode) {
        gender = genderCode;
        // Codes other than 1 and 2 still set the field but leave both buttons styled as they were.
        if (genderCode == 2) {
            femaleLayout.setBackgroundResource(R.drawable.layout_white_paint);
            maleLayout.setBackgroundResource(R.drawable.layout_gary_paint);
            femaleIcon.setImageResource(R.drawable.change_female_active);
            maleIcon.setImageResource(R.drawable.change_male_normal);
            femaleText.setTextColor(Color.parseColor("#ffffff"));
            maleText.setTextColor(getResources().getColor(R.color.color_word_gray));
        } else {
            if (genderCode == 1) {
                femaleLayout.setBackgroundResource(R.drawable.layout_gary_paint);
                maleLayout.setBackgroundResource(R.drawable.layout_white_paint);
                femaleIcon.setImageResource(R.drawable.change_female_normal);
                maleIcon.setImageResource(R.drawable.change_male_active);
                femaleText.setTextColor(getResources().getColor(R.color.color_word_gray));
                maleText.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    public final void saveUserInfo() {

        // The value from getMonthStartMillis is divided by 1000 to get seconds, the unit that
        // account.birthday holds and that other readers multiply by 1000.
        final long timeStamp = AndroidUtils.getMonthStartMillis(selectedYear, selectedMonth)/1000L;
        ApiClient.getInstance(this).updateProfile(gender, String.valueOf(timeStamp), new JsonCallback() {
            @Override
            public void onSuccessJson(Object apiResponse, JSONObject json) {
                // Unlike the WeChat callbacks, this one reads the code from the json parameter.
                int code = json.optInt("code");
                if (code == 1) {
                    UserAccount account = UserAccount.getInstance(writeUserInfoActivity.this);
                    // The local account changes only after the server accepts the update.
                    account.gender = gender;
                    account.birthday = timeStamp;
                    account.save();
                    AndroidUtils.showToast("用户信息修改成功",writeUserInfoActivity.this);
                    // Closing returns to the account list, whose onResume rebuilds its rows from
                    // the saved values.
                    finish();
                } else {
                    // showMessage is given the reply and a fallback failure text for when the
                    // server sends no usable message.
                    AndroidUtils.showMessage(writeUserInfoActivity.this,json,"用户信息修改失败");
                }
            }

            @Override
            public void onFailure(Object result) {
                AndroidUtils.showToast("用户信息修改失败",writeUserInfoActivity.this);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayoutAddContentView(getLayoutInflater().inflate(R.layout.activity_changeuser_info, null, false));
        // Hides the base layout divider; no title is set for this screen.
        setDividerVisible(View.GONE);
        initViews();
    }

    @Override
    public void onOptionsSelectChanged(int option1, int option2, int option3) {
        // Wheel indices map back through the label lists; for example, option1 0 gives 1900 and
        // option2 11 gives 12.
        selectedYear = Integer.parseInt(yearOptions.get(option1));
        selectedMonth = Integer.parseInt(monthOptions.get(option2));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The map is filled only for gender taps, carrying the chosen label with the event.
        Map<String, String> value = new HashMap<>();
        switch (view.getId()) {
            case R.id.femaleLayout:
                value.put("des", "女");
                EventLogger.logEvent(this,AppConfig.ClickEvent.GENDER_SELECT,value);
                // A gender tap only restyles the buttons and sets the field; nothing is saved
                // until the save button is pressed.
                selectGender(2);
                break;
            case R.id.maleLayout:
                value.put("des", "男");
                EventLogger.logEvent(this,AppConfig.ClickEvent.GENDER_SELECT,value);
                selectGender(1);
                break;
            case R.id.saveBtn:
                EventLogger.logEvent(this,AppConfig.ClickEvent.SAVE_USER_INFO);
                saveUserInfo();
                break;
        }
    }
}
