/*
 * Binds TaskItem rows showing a title, a money reward, progress toward a target and a claim
 * button. getView reuses convertView when present and rebinds every field, so no state is left
 * over from a recycled row. The button has three states: not finished (disabled), finished but
 * unclaimed (enabled) and claimed (disabled). Taps are passed by position to an optional
 * OnTaskClickListener.
 */
package app.task;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltenex.bubbleforfun.R;

import java.util.LinkedList;

public class TaskAdapter extends BaseAdapter {
    public LinkedList<TaskItem> tasks;
    public LayoutInflater inflater;

    public interface OnTaskClickListener {
        void onTaskClick(int position);
    }

    public OnTaskClickListener taskClickListener;

    public TaskAdapter(LinkedList<TaskItem> tasks, LayoutInflater inflater) {
        this.tasks = tasks;
        this.inflater = inflater;
    }

    public void setTasks(LinkedList<TaskItem> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other adapters, this returns the actual task at the position.
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TaskItem task = tasks.get(position);
        View view = convertView;
        if (view == null) {
            // Inflated with no parent, so the layout's root layout parameters are not applied
            // against the list.
            view = inflater.inflate(R.layout.adapter_task_item, null, false);
        }

        ((TextView) view.findViewById(R.id.fragment_accountpage_adapter_task_title)).setText(task.title);
        TextView reward = (TextView) view.findViewById(R.id.fragment_accountpage_adapter_task_coinnum);
        // The reward is shown with two decimals, e.g. 1.5 becomes "+1.50" followed by the currency
        // suffix.
        reward.setText(String.format("+%.02f元", task.reward));

        TextView progressView = (TextView) view.findViewById(R.id.fragment_accountpage_adapter_task_progress);
        // Types 3 and 4 keep fractional progress (1.5 of 10 shows "1.50/10"). Other types cast to
        // int, which truncates, so 2.9 shows as "2/10".
        if (task.type == 3 || task.type == 4) {
            progressView.setText(String.format("%.02f/%d%s", task.progress, task.target, task.unitSuffix()));
        } else {
            progressView.setText(String.format("%d/%d%s", (int) task.progress, task.target, task.unitSuffix()));
        }

        TextView button = (TextView) view.findViewById(R.id.fragment_accountpage_adapter_task_button);
        // A task that is not completed always shows the disabled button, whatever its claimed flag
        // says.
        if (task.isCompleted()) {
            if (task.claimed) {
                button.setBackgroundResource(R.drawable.bg_btn_orange_round20_shape);
                button.setEnabled(false);
                button.setText("已领取");
            } else {
                button.setBackgroundResource(R.drawable.bg_btn_yellow_round20_shape);
                button.setEnabled(true);
                button.setText("领取奖励");
            }
        } else {
            button.setBackgroundResource(R.drawable.bg_btn_orange_round20_shape);
            button.setEnabled(false);
            button.setText("未完成");
        }

        // The listener is replaced on every bind, so a recycled view reports its current position.
        // Disabled buttons do not deliver the click.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskClickListener != null) {
                    taskClickListener.onTaskClick(position);
                }
            }
        });

        return view;
    }
}
