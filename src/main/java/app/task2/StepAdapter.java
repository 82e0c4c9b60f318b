/*
 * Binds a list of TaskStep rows to a ListView, showing each step's number, name and description.
 * Position 0 gets the active background and red text; every other position gets the inactive
 * background and gray text. The adapter holds the caller's list by reference, and setSteps swaps
 * in a new list and triggers a redraw.
 */
package app.task2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltenex.bubbleforfun.R;

import java.util.LinkedList;

public class StepAdapter extends BaseAdapter {
    public LinkedList<TaskStep> steps;
    public LayoutInflater inflater;
    /**
     * notifyDataSetChanged is needed because without it the ListView would keep the old row count
     * and could index past the end of a shorter list.
     */
    public void setSteps(LinkedList<TaskStep> steps){
        this.steps = steps;
        this.notifyDataSetChanged();
    }
    public StepAdapter(LinkedList<TaskStep> steps, LayoutInflater inflater){
        this.steps = steps;
        this.inflater = inflater;
    }
    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public Object getItem(int i) {
        return steps.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow row order and are not stable across
        // setSteps.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A recycled row may still carry another position's styling, which is why both branches
        // below set the background and both text colors.
        if (convertView == null) {
            // Inflated without a parent, so layout params from the list are not applied to the row
            // root.
            convertView = inflater.inflate(R.layout.begintakemoney_list1_taskitem, null, false);
        }
        TaskStep step = steps.get(i);
        TextView number = (TextView) convertView.findViewById(R.id.begintakemoney_list1_degree);
        number.setText(String.valueOf(step.number));
        TextView nameView = (TextView) convertView.findViewById(R.id.begintakemoney_list1_lv);
        nameView.setText(step.name);
        TextView amountView = (TextView) convertView.findViewById(R.id.begintakemoney_list1_vip);
        amountView.setText(step.getDescription());
        final RelativeLayout stepBox = (RelativeLayout) convertView.findViewById(R.id.begintakemoney_list1_levelbg);
        if (i == 0){
            stepBox.setBackgroundResource(R.drawable.begintakemoney_list1_levelbg);
            nameView.setTextColor(inflater.getContext().getResources().getColor(R.color.begintakemoney_list1_taskitem_red));
            amountView.setTextColor(inflater.getContext().getResources().getColor(R.color.begintakemoney_list1_taskitem_red));
        }else {
            stepBox.setBackgroundResource(R.drawable.begintakemoney_list1_levelbg_deactive);
            nameView.setTextColor(inflater.getContext().getResources().getColor(R.color.begintakemoney_list1_taskitem_gray));
            amountView.setTextColor(inflater.getContext().getResources().getColor(R.color.begintakemoney_list1_taskitem_gray));
        }

        return convertView;
    }
}
