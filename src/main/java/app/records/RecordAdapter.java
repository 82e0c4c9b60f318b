/*
 * Feeds a list view with transaction records and can either replace the whole list or append
 * further batches to it. Each row is inflated new and filled with the record's amount text joined
 * to its type, its status and its time.
 */
package app.records;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltenex.bubbleforfun.R;

import java.util.LinkedList;

public class RecordAdapter extends BaseAdapter {
    public LinkedList<TransactionRecord> items = null;
    public LayoutInflater inflater = null;

    public RecordAdapter(LinkedList<TransactionRecord> data, LayoutInflater inflater) {
        this.items = data;
        this.inflater = inflater;
    }

    /**
     * Appends into the current list in place, so the list passed to the constructor or to setItems
     * is itself changed; null or empty input returns without a redraw.
     */
    public void addItems(LinkedList<TransactionRecord> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            this.items.add(data.get(i));
        }
        notifyDataSetChanged();
    }

    public void setItems(LinkedList<TransactionRecord> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Inflated against the parent without attaching it; convertView is never reused.
        View view = inflater.inflate(R.layout.record_item, viewGroup, false);
        TextView textAmount = (TextView)view.findViewById(R.id.record_amount);
        // No separator is placed between the amount text and the type.
        String text = items.get(i).amountText() + items.get(i).type;
        textAmount.setText(text);
        TextView textStatus = (TextView)view.findViewById(R.id.status);
        textStatus.setText(items.get(i).statusText());
        TextView textTime = (TextView)view.findViewById(R.id.time);
        textTime.setText(items.get(i).timeText());
        return view;
    }
}
