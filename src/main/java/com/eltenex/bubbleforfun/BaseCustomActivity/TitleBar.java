/*
 * Builds a title bar in code as a RelativeLayout. It holds a left group with a back icon and
 * label, a title centred in the parent, and any right-side views added later. Setters change the
 * text, colours, size, icon and the left group's visibility. The colour setters take strings
 * parsed by Color.parseColor.
 */
package com.eltenex.bubbleforfun.BaseCustomActivity;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AndroidUtils;
import com.eltenex.bubbleforfun.R;

/**
 * 页面标题栏：左侧返回按钮、居中标题、右侧自定义视图
 */
public class TitleBar extends RelativeLayout {

    public RelativeLayout leftLayout;
    public ImageView leftIcon;
    public TextView titleText;

    public TitleBar(Context context) {
        super(context);
        leftLayout = new RelativeLayout(context);
        // The left group gets a fixed resource id, so code holding the bar can find it by that id.
        // The bar sets no click handler on it.
        leftLayout.setId(R.id.activity_button_left);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftLayout, leftParams);

        leftIcon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(AndroidUtils.dpToPx(10, context), AndroidUtils.dpToPx(18, context));
        iconParams.setMargins(AndroidUtils.dpToPx(15, context), 0, 0, 0);
        iconParams.addRule(CENTER_VERTICAL);
        // RIGHT_OF needs the icon to have an id, so one is generated before the label is
        // positioned against it.
        leftIcon.setId(View.generateViewId());
        leftLayout.addView(leftIcon, iconParams);

        TextView backText = new TextView(context);
        backText.setText("返回");
        backText.setTextColor(Color.parseColor("#212121"));
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.setMargins(AndroidUtils.dpToPx(4, context), 0, AndroidUtils.dpToPx(8, context), 0);
        backParams.addRule(RIGHT_OF, leftIcon.getId());
        backParams.addRule(CENTER_VERTICAL);
        leftLayout.addView(backText, backParams);

        titleText = new TextView(context);
        titleText.setTextColor(Color.parseColor("#212121"));
        // setTextSize(float) uses sp, matching the unit setTitleSize passes explicitly.
        titleText.setTextSize(18);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleText, titleParams);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleColor(String color) {
        // parseColor throws IllegalArgumentException for strings it cannot read, such as one
        // missing the leading #.
        titleText.setTextColor(Color.parseColor(color));
    }

    public void setTitleSize(int sp) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setBarColor(String color) {
        setBackgroundColor(Color.parseColor(color));
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    /**
     * Replacing the params drops the constructor's margin and centring rules unless the new params
     * carry their own.
     */
    public void setLeftIconLayoutParams(LayoutParams params) {
        leftIcon.setLayoutParams(params);
    }

    public void setLeftLayoutVisible(int visibility) {
        leftLayout.setVisibility(visibility);
    }

    /** 靠右放置 */
    public void addRightView(View view, LayoutParams params) {
        // The rule is added to the caller's params object, so that object is changed.
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(view, params);
    }
}
