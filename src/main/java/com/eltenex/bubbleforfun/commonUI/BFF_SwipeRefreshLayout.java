/*
 * A plain SwipeRefreshLayout subclass that declares only the (Context, AttributeSet) constructor,
 * so layouts can inflate it but code has no one-argument constructor.
 */
package com.eltenex.bubbleforfun.commonUI;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局（收金币页、签到页）
 */
public class BFF_SwipeRefreshLayout extends SwipeRefreshLayout {

    public BFF_SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
