// Stands in for com.contrarywind.view.WheelView (Android-PickerView's wheel): a column of items, the middle row is the chosen one, dragging moves it.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class WheelView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public List<?> items = Collections.emptyList();
    public int current;
    public String label = "";
    public boolean cyclic, centerLabel;
    public int xOffset, colorOut = Color.GRAY, colorCenter = Color.BLACK, dividerColor = Color.LTGRAY;
    public float lineSpacing = 2f;
    public Runnable onChange;
    private float downY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public void setCurrentItem(int index) {
        current = index;
        invalidate();
    }

    private float rowHeight() {
        return paint.getTextSize() * lineSpacing;
    }

    private int wrap(int index) {
        int size = items.size();
        return cyclic ? (index % size + size) % size : Math.max(0, Math.min(size - 1, index));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize((int) (rowHeight() * 5), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight(), mid = getHeight() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, mid - row / 2, getWidth(), mid - row / 2, paint);
        canvas.drawLine(0, mid + row / 2, getWidth(), mid + row / 2, paint);
        int half = (int) (mid / row) + 1;
        for (int i = -half; i <= half; i++) {
            int index = cyclic && !items.isEmpty() ? wrap(current + i) : current + i;
            if (index < 0 || index >= items.size()) continue;
            paint.setColor(i == 0 ? colorCenter : colorOut);
            String text = items.get(index) + (i == 0 || !centerLabel ? label : "");
            canvas.drawText(text, getWidth() / 2f + xOffset, mid + i * row - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The wheel moves a whole row each time the finger travels one row height, and it
            // reports every step at once. The library's wheel differs: it scrolls smoothly, keeps
            // going after a fling, and reports the selection only when it settles.
            int steps = (int) ((downY - event.getY()) / rowHeight());
            if (steps != 0) {
                downY -= steps * rowHeight();
                int index = wrap(current + steps);
                if (index != current) {
                    setCurrentItem(index);
                    onChange.run();
                }
            }
        }
        return true;
    }
}
