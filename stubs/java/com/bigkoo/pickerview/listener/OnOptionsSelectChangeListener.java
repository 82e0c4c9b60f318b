// Stands in for com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener: told the chosen index of each column.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
