/*
 * Backs a list view of withdrawal amounts. Each CashItem becomes a row showing its amount to two
 * decimals, an optional note badge, and a background and text color chosen by its selected flag.
 * While UserAccount's cashNewUserState is 0, the first row gets a separate new-user look that
 * overrides the selected styling. setItems replaces the whole list and asks the view to redraw.
 */
package app.records;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.UserAccount;

import com.eltenex.bubbleforfun.R;

import java.util.LinkedList;

public class CashAdapter extends BaseAdapter {
    /**
     * getCount calls size on this list, so it must be non-null before the list asks for rows.
     */
    public LinkedList<CashItem> items = null;
    public LayoutInflater inflater = null;

    public CashAdapter(LinkedList<CashItem> data, LayoutInflater inflater) {
        this.items = data;
        this.inflater = inflater;
    }

    public void setItems(LinkedList<CashItem> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot rather than a particular item
        // across setItems calls.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final CashItem item = items.get(i);
        boolean highlight = false;

        View view = convertView;
        // Recycled rows are reused as they are, so every view touched below is set for each
        // position, not only in one case.
        if (view == null) {
            view = inflater.inflate(R.layout.cashlist_item, null, false);
        }

        TextView cashTextView = (TextView)view.findViewById(R.id.cash);
        // Always shows two decimals; for example, 0.3 shows as 0.30 and 5 as 5.00.
        String cash = String.format("%.02f", item.amount);
        cashTextView.setText(cash);

        TextView titleTextView = (TextView)view.findViewById(R.id.cash_title);
        ImageView imageView =(ImageView)view.findViewById(R.id.cash_tag_icon);

        RelativeLayout tagLayout = (RelativeLayout)view.findViewById(R.id.cash_tag);
        TextView tagTextView = (TextView)view.findViewById(R.id.cashReasonText);

        if (item.note != null && item.note.length() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            tagTextView.setText(item.note);
        } else {
            tagLayout.setVisibility(View.GONE);
        }

        int textColor = inflater.getContext().getResources().getColor(R.color.normalGoodsTextColor);
        int bgId = R.drawable.cash_in_bg;
        // Starts hidden so that a recycled row that was highlighted does not keep its icon.
        imageView.setVisibility(View.GONE);
        if (item.selected == 1) {
            highlight = true;
        }
        if (highlight) {
            textColor = inflater.getContext().getResources().getColor(R.color.cashWithdrawSucTextColor);
            bgId = R.drawable.cash_suc_bg;
            imageView.setVisibility(View.VISIBLE);
        }

        // 新用户特定背景
        UserAccount user  = UserAccount.getInstance(inflater.getContext());
        // At position 0 with cashNewUserState 0, the background, color and mask are replaced even
        // when the item is selected. The account is read again on every bind.
        if ((i == 0) && (user.cashNewUserState == 0)) {
            bgId = R.drawable.normal_goods_background;
            textColor = inflater.getContext().getResources().getColor(R.color.newUserGoodsTextColor);
            tagLayout.setBackgroundResource(R.drawable.newuser_goods_mask);
            imageView.setVisibility(View.GONE);
        } else {
            // Clears the mask left over when a recycled former first row is bound to a later
            // position.
            tagLayout.setBackgroundResource(0);
        }

        cashTextView.setTextColor(textColor);
        titleTextView.setTextColor(textColor);

        RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.cash_background);
        relativeLayout.setBackgroundResource(bgId);

        return view;
    }
}
