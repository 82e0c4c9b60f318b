/*
 * Backs a list of rewards. Each row loads the reward image with Picasso or shows a default head
 * icon, then shows the title and the amount as a plus sign, two decimals and the yuan sign. A
 * divider appears under every row except the last.
 */
package app.rewardlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltenex.bubbleforfun.R;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class RewardAdapter extends BaseAdapter {
    public LinkedList<Reward> items = null;
    public LayoutInflater inflater = null;

    public RewardAdapter(LinkedList<Reward> data, LayoutInflater inflater) {
        this.items = data;
        this.inflater = inflater;
    }

    public void setItems(LinkedList<Reward> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // getCount calls size on items, so the list must be set before rows are requested.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final Reward item = items.get(i);

        View view = convertView;
        if (view == null) {
            // Recycled rows keep their previous image, text and divider state, so each is set
            // again below.
            view = inflater.inflate(R.layout.rewardlist_item, null, false);
        }

        ImageView imageView = view.findViewById(R.id.image);
        if (item.imageUrl != null && item.imageUrl.length() > 0) {
            Picasso.with(inflater.getContext()).load(item.imageUrl).into(imageView);
        } else {
            // Cancelling any pending load matters for recycled rows: otherwise an image requested
            // for an earlier item could arrive later and replace the default icon.
            Picasso.with(inflater.getContext()).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.icon_head);
        }

        TextView titleTextView = (TextView)view.findViewById(R.id.title);
        titleTextView.setText(item.title);
        TextView amountTextView = (TextView)view.findViewById(R.id.amount);
        // For example, an amount of 1.5 shows as +1.50元.
        String amountValue = String.format("+%.02f元", item.amount);
        amountTextView.setText(amountValue);

        View line = view.findViewById(R.id.line);
        // Set visible first so that a recycled former last row gets its divider back.
        line.setVisibility(View.VISIBLE);
        // getCount reads the current list size, so after setItems adds rows, the old last row gets
        // its divider on its next bind.
        if (i == getCount() - 1) {
            line.setVisibility(View.GONE);
        }

        return view;
    }
}
