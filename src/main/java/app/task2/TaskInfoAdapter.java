/*
 * Binds a list of TaskInfo entries to a ListView using three row layouts, chosen by each entry's
 * type (0, 1 or 2). Because getItemViewType returns that type, the ListView hands getView only
 * recycled rows of the same layout, so each branch can reuse convertView without checking it. Type
 * 0 rows show an icon, title with period, subtitle and time left. Type 1 rows show an icon, title,
 * period and reward. Type 2 rows show a title, subtitle and icon. Like StepAdapter, it holds the
 * caller's list by reference.
 */
package app.task2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltenex.bubbleforfun.R;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class TaskInfoAdapter extends BaseAdapter {
    public LinkedList<TaskInfo> items;
    public LayoutInflater inflater;
    /**
     * Replaces the list reference and triggers a redraw so the row count and rows match the new
     * list.
     */
    public void setItems(LinkedList<TaskInfo> items){
        this.items = items;
        this.notifyDataSetChanged();
    }
    public TaskInfoAdapter(LinkedList<TaskInfo> items, LayoutInflater inflater){
        this.items = items;
        this.inflater = inflater;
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
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three layouts that getView inflates.
        return 3;
    }

    @Override
    public int getItemViewType(int i) {
        // The ListView requires this value to be from 0 to getViewTypeCount() - 1, so a task's
        // type must be 0, 1 or 2.
        return items.get(i).type;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final TaskInfo task = items.get(i);
        if (task.type == 0){
            if (convertView == null){
            convertView = inflater.inflate(R.layout.begintakemoney_list1_item, null, false);}
            ImageView img = (ImageView) convertView.findViewById(R.id.begintakemoney_list1_icon);
            // For an empty or null URL, the pending Picasso load on this recycled ImageView is
            // cancelled so that an earlier row's image cannot arrive over the placeholder.
            if (task.imageUrl != null && task.imageUrl.length() != 0){
                Picasso.with(inflater.getContext()).load(task.imageUrl).into(img);
            }else {
                Picasso.with(inflater.getContext()).cancelRequest(img);
                img.setImageResource(R.drawable.ic_placeholder);
            }
            TextView titleView = (TextView) convertView.findViewById(R.id.begintakemoney_list1_title);
            titleView.setText(String.format("%s (第%d期)", task.title, task.period));
            TextView subTitle = (TextView) convertView.findViewById(R.id.begintakemoney_list1_subtitle);
            subTitle.setText(task.subtitle);
            TextView time = (TextView) convertView.findViewById(R.id.begintakemoney_list1_time);
            // The time left is computed only when the row is bound, so it stays fixed until the
            // list redraws that row.
            time.setText(task.getRemainingText());
            final View splitLine = convertView.findViewById(R.id.begintakemoney_list1_seperate);
            // Reset to visible first because a recycled row may have been the last row, which had
            // its separator hidden.
            splitLine.setVisibility(View.VISIBLE);
            // Hides the separator under the last row only; for example, in a 4-item list that is
            // position 3.
            if (items.size() == i + 1){
                splitLine.setVisibility(View.GONE);
            }
        } else  if (task.type == 1){
        if (convertView == null){
        convertView = inflater.inflate(R.layout.begintakemoney_list2_item, null, false);}
            ImageView img = (ImageView) convertView.findViewById(R.id.begintakemoney_list2_icon);
            if (task.imageUrl != null && task.imageUrl.length() != 0){
                Picasso.with(inflater.getContext()).load(task.imageUrl).into(img);
            }else {
                Picasso.with(inflater.getContext()).cancelRequest(img);
                img.setImageResource(R.drawable.ic_placeholder);
            }
            TextView title = (TextView) convertView.findViewById(R.id.begintakemoney_list2_title);
            title.setText(task.title);
            TextView periodView = (TextView) convertView.findViewById(R.id.begintakemoney_list2_time);
            periodView.setText(String.format("(第%d期)", task.period));
            TextView rewardView = (TextView) convertView.findViewById(R.id.begintakemoney_list2_highmoney);
            // Uses the label cached in TaskInfo, so it is formatted once per task.
            rewardView.setText(task.getRewardText());
        }else if (task.type == 2){
            if (convertView == null){
                convertView = inflater.inflate(R.layout.list_item_task_out_box, null, false);}
                TextView title = (TextView) convertView.findViewById(R.id.begintakemoney_list3_title);
                title.setText(task.title);
                TextView subTitle = (TextView) convertView.findViewById(R.id.begintakemoney_list3_subtitle);
                subTitle.setText(task.subtitle);
                ImageView img = (ImageView) convertView.findViewById(R.id.begintakemoney_list3_icon);
                if (task.imageUrl != null && task.imageUrl.length() != 0){
                    Picasso.with(inflater.getContext()).load(task.imageUrl).into(img);
                }else {
                    Picasso.with(inflater.getContext()).cancelRequest(img);
                    // Type 2 rows fall back to the task's own placeholderRes, while types 0 and 1
                    // always use the shared placeholder drawable.
                    img.setImageResource(task.placeholderRes);
                }
        }
        return convertView;
    }
}
