// Stands in for com.bigkoo.pickerview.view.WheelOptions (Android-PickerView): drives the first three WheelViews found in the given view as independent option columns.
package com.bigkoo.pickerview.view;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class WheelOptions<T> {
    private final List<WheelView> wheels = new ArrayList<>();
    private OnOptionsSelectChangeListener listener;

    private final Runnable changed = new Runnable() {
        @Override
        public void run() {
            listener.onOptionsSelectChanged(current(0), current(1), current(2));
        }
    };

    // isRestoreItem only matters for linked columns, which setNPicker does not make
    public WheelOptions(View view, boolean isRestoreItem) {
        find(view);
    }

    private void find(View view) {
        if (view instanceof WheelView) {
            if (wheels.size() < 3) {
                wheels.add((WheelView) view);
                ((WheelView) view).onChange = changed;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private int current(int column) {
        return column < wheels.size() ? wheels.get(column).current : 0;
    }

    public void setOptionsSelectChangeListener(OnOptionsSelectChangeListener listener) {
        this.listener = listener;
    }

    // size in sp
    public void setTextContentSize(int size) {
        for (WheelView wheel : wheels) {
            wheel.paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, wheel.getResources().getDisplayMetrics()));
            wheel.requestLayout();
        }
    }

    public void setLabels(String label1, String label2, String label3) {
        String[] labels = {label1, label2, label3};
        for (int i = 0; i < wheels.size(); i++) {
            wheels.get(i).label = labels[i];
        }
    }

    public void setTextXOffset(int x1, int x2, int x3) {
        int[] offsets = {x1, x2, x3};
        for (int i = 0; i < wheels.size(); i++) {
            wheels.get(i).xOffset = offsets[i];
        }
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        boolean[] cyclic = {cyclic1, cyclic2, cyclic3};
        for (int i = 0; i < wheels.size(); i++) {
            wheels.get(i).cyclic = cyclic[i];
        }
    }

    public void setTypeface(Typeface typeface) {
        for (WheelView wheel : wheels) {
            wheel.paint.setTypeface(typeface);
        }
    }

    public void setDividerColor(int color) {
        for (WheelView wheel : wheels) {
            wheel.dividerColor = color;
        }
    }

    public void setLineSpacingMultiplier(float multiplier) {
        for (WheelView wheel : wheels) {
            // No range is enforced here, unlike the library's wheel, which clamps the multiplier
            // to between 1 and 4.
            wheel.lineSpacing = multiplier;
            wheel.requestLayout();
        }
    }

    public void setTextColorOut(int color) {
        for (WheelView wheel : wheels) {
            wheel.colorOut = color;
        }
    }

    public void setTextColorCenter(int color) {
        for (WheelView wheel : wheels) {
            wheel.colorCenter = color;
        }
    }

    // true: the label is drawn on the middle row only
    public void isCenterLabel(boolean centerLabel) {
        for (WheelView wheel : wheels) {
            wheel.centerLabel = centerLabel;
        }
    }

    // a null list hides its column
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        List<?>[] options = {options1, options2, options3};
        for (int i = 0; i < wheels.size(); i++) {
            WheelView wheel = wheels.get(i);
            wheel.setVisibility(options[i] == null ? View.GONE : View.VISIBLE);
            if (options[i] != null) {
                wheel.items = options[i];
            }
            wheel.setCurrentItem(0);
        }
    }

    // columns set by setNPicker are independent, so there is nothing to link
    public void setLinkage(boolean linkage) {
    }

    public void setCurrentItems(int option1, int option2, int option3) {
        int[] items = {option1, option2, option3};
        for (int i = 0; i < wheels.size(); i++) {
            wheels.get(i).setCurrentItem(items[i]);
        }
    }
}
