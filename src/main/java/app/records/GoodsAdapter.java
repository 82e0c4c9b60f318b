/*
 * Backs a list of goods priced in coins. Each row shows the unit price, a total of unitPrice times
 * quantity rounded to whole coins, an optional tag badge, and highlight styling when selected is
 * 1. While UserAccount's newUserState is 0, position 0 gets the new-user color and mask, which
 * override the selection styling.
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

public class GoodsAdapter extends BaseAdapter {
    public LinkedList<Goods> items = null;
    public LayoutInflater inflater = null;

    public GoodsAdapter(LinkedList<Goods> data, LayoutInflater inflater) {
        this.items = data;
        this.inflater = inflater;
    }

    public void setItems(LinkedList<Goods> data) {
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
        final Goods goods = items.get(i);
        boolean highlight = false;

        View view = convertView;
        if (view == null) {
            // Recycled rows arrive with the previous item's state, so each view below is reset on
            // every bind.
            view = inflater.inflate(R.layout.goodslist_item, null, false);
        }

        RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.goods_background);
        ImageView imageView =(ImageView)view.findViewById(R.id.tagIcon);

        TextView unitPriceTextView = (TextView)view.findViewById(R.id.num);
        TextView unitTextView = (TextView)view.findViewById(R.id.unit);
        TextView priceTextView = (TextView)view.findViewById(R.id.price);

        RelativeLayout tagLayout = (RelativeLayout)view.findViewById(R.id.mask);
        // Reset to the grey mask on every bind, so a recycled first row does not keep the new-user
        // mask; this is why the new-user check below needs no else branch.
        tagLayout.setBackgroundResource(R.drawable.grey_goods_mask);
        TextView tagTextView = (TextView)view.findViewById(R.id.tag);

        // String.valueOf on a double always shows a decimal point; for example, 5 becomes 5.0.
        unitPriceTextView.setText(String.valueOf(goods.unitPrice));
        // For example, unitPrice 1.5 and quantity 3 give 4.5, which rounds to 5 and is shown in
        // the price label as 5 coins.
        int totalPrice = goods.totalPrice();
        String priceText = String.format("售价:%d金币", totalPrice);
        priceTextView.setText(priceText);

        if (goods.tag != null && goods.tag.length() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            tagTextView.setText(goods.tag);
        } else {
            tagLayout.setVisibility(View.GONE);
        }

        int textColor = inflater.getContext().getResources().getColor(R.color.normalGoodsTextColor);
        int bgId = R.drawable.normal_goods_background;
        // Hidden by default so the icon appears only on selected rows, including recycled ones.
        imageView.setVisibility(View.GONE);
        if (goods.selected == 1) {
            highlight = true;
        }
        if (highlight) {
            textColor = inflater.getContext().getResources().getColor(R.color.highlightGoodsTextColor);
            bgId = R.drawable.notice_goods_background;
            imageView.setVisibility(View.VISIBLE);
        }

        // 新用户特定背景
        UserAccount user  = UserAccount.getInstance(inflater.getContext());
        // New-user styling on row 0 wins over selection: the background returns to normal and the
        // icon is hidden.
        if ((i == 0) && (user.newUserState == 0)) {
            bgId = R.drawable.normal_goods_background;
            textColor = inflater.getContext().getResources().getColor(R.color.newUserGoodsTextColor);
            tagLayout.setBackgroundResource(R.drawable.newuser_goods_mask);
            imageView.setVisibility(View.GONE);
        }

        relativeLayout.setBackgroundResource(bgId);
        unitPriceTextView.setTextColor(textColor);
        unitTextView.setTextColor(textColor);
        priceTextView.setTextColor(textColor);

        return view;
    }
}
