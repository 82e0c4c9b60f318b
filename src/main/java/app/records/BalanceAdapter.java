/*
 * Feeds a list view with balance-log rows: the adapter holds a linked list of BalanceLog entries
 * and, for each position, inflates a new row and fills it with the entry's title, time and signed
 * amount text. The amount is coloured by currency. setItems replaces the whole list and asks the
 * view to redraw.
 */
package app.records;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltenex.bubbleforfun.R;

import java.util.LinkedList;

public class BalanceAdapter extends BaseAdapter {
    /**
     * Must be non-null before the list view calls getCount, which reads its size.
     */
    public LinkedList<BalanceLog> items = null;
    public LayoutInflater inflater = null;

    public BalanceAdapter(LinkedList<BalanceLog> data, LayoutInflater inflater) {
        this.items = data;
        this.inflater = inflater;
    }

    public void setItems(LinkedList<BalanceLog> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Always returns null, so callers must read entries from items directly rather than
        // through getItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BalanceLog log = items.get(i);
        // The recycled view passed in is ignored, so a new row is inflated on every call.
        view = inflater.inflate(R.layout.balance_log_item, null, false);

        TextView titleTextView = (TextView)view.findViewById(R.id.balance_title);
        titleTextView.setText(log.title);
        TextView timeTextView = (TextView)view.findViewById(R.id.balance_time);
        timeTextView.setText(log.timeText());
        TextView amountTextView = (TextView)view.findViewById(R.id.balance_amount);
        amountTextView.setText(log.amountText());
        int color = log.amountColor(inflater.getContext());
        amountTextView.setTextColor(color);


        return view;
    }
}
