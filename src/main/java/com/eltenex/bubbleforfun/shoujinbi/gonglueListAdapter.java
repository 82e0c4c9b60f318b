/*
 * Shows a list of GradeGate entries in a RecyclerView, one row per entry, with a level label, a
 * capacity label, an icon and a connector line. onCreateViewHolder inflates a row, and
 * ItemViewHolder looks up its four child views once. onBindViewHolder picks drawables by whether
 * the entry's grade is met, then fills in the texts. The list is held by reference, so
 * getItemCount always reports the caller's list as it is at that moment.
 */
package com.eltenex.bubbleforfun.shoujinbi;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.countdown.GradeGate;

import com.eltenex.bubbleforfun.R;

import java.util.LinkedList;

public class gonglueListAdapter extends RecyclerView.Adapter<gonglueListAdapter.ItemViewHolder> {
    public LinkedList<GradeGate> items = null;
    /**
     * The inflater is kept only for its Context, which meetsGrade needs during binding; rows are
     * inflated with an inflater taken from the parent instead.
     */
    public gonglueListAdapter(LinkedList<GradeGate> items, LayoutInflater inflater) {
        this.items = items;
        this.inflater = inflater;
    }
    public LayoutInflater inflater = null;

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        GradeGate item = this.items.get(position);
        int iconId;
        int lineId;
        // A met grade gets the first icon and the thick line; an unmet grade gets the second icon
        // and the thin line.
        if(item.meetsGrade(this.inflater.getContext()))
        {
            iconId = R.drawable.shoujinbi_icon;
            lineId = R.drawable.shoujinbi_thick_line;
        }
        else{
            iconId = R.drawable.shoujinbi_icon2;
            lineId = R.drawable.shoujinbi_line;
        }
        // The first row hides its connector because no row comes before it. Every other row sets
        // VISIBLE again, because a recycled holder may still be hidden from an earlier bind at
        // position 0.
        if(position == 0)
            holder.lineIcon.setVisibility(View.GONE);
        else
            holder.lineIcon.setVisibility(View.VISIBLE);
        holder.lineIcon.setImageResource(lineId);
        holder.iconImage.setImageResource(iconId);
        // For requiredGrade 3 and capacity 500, the two labels read "Lv3" and "容量500".
        holder.levelText.setText(String.format("Lv%d", item.requiredGrade));
        holder.capacityText.setText(String.format("容量%d",item.capacity));
    }

    @Override
    public gonglueListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.shoujinbigonglue_item, parent, false);

        return new ItemViewHolder((view));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView levelText;
        public TextView capacityText;
        public ImageView iconImage;
        public ImageView lineIcon;
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.iconImage = itemView.findViewById((R.id.shoujinbigonglue_icon));
            this.levelText = (TextView) itemView.findViewById((R.id.shoujinbigonglue_level));
            this.lineIcon = (ImageView) itemView.findViewById((R.id.shoujinbigonglue_line));
            this.capacityText = (TextView)itemView.findViewById(R.id.shoujinbigonglue_capacity);
        }
    }
}
