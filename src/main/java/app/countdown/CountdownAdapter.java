/*
 * Builds one row per CountdownData mission, showing a cooldown timer or a claim state. For each
 * row, getView reads the last claim time from private SharedPreferences under a key made from user
 * id, mission id and today's date. While the cooldown runs, the panel is disabled and grey; once
 * it ends, getState picks ready-to-claim, done or default styling. Clicks on the panel go to an
 * optional OnMissionClickListener with the row position.
 */
package app.countdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.UserAccount;
import app.util.AndroidUtils;
import com.eltenex.bubbleforfun.R;

import java.util.LinkedList;

public class CountdownAdapter extends BaseAdapter {
    public LinkedList<CountdownData> items;
    public LayoutInflater inflater;

    /**
     * Receives the row position only; the listener resolves the mission from its own copy of the
     * list.
     */
    public interface OnMissionClickListener {
        void onMissionClick(int position);
    }

    public OnMissionClickListener listener;

    public CountdownAdapter(LinkedList<CountdownData> items, LayoutInflater inflater) {
        this.items = items;
        this.inflater = inflater;
    }

    public void setListener(OnMissionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the backing list and triggers a full redraw, which is also when countdown text is
     * recomputed.
     */
    public void setItems(LinkedList<CountdownData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        CountdownData item = items.get(position);
        // A new row is inflated on every call and convertView is ignored, so no earlier row state
        // carries over.
        View view = inflater.inflate(R.layout.adapter_countdown_item, container, false);
        ((ImageView) view.findViewById(R.id.fragment_accountpage_adapter_countdown_icon)).setImageResource(item.iconRes);
        ((TextView) view.findViewById(R.id.fragment_accountpage_adapter_countdown_title)).setText(item.title);
        ((TextView) view.findViewById(R.id.fragment_accountpage_adapter_countdown_moneydesc)).setText(item.desc);

        TextView reward = (TextView) view.findViewById(R.id.fragment_accountpage_adapter_countdown_moneynum);
        reward.setText("+" + item.currencyNumber + "金币");

        ImageView chevron = (ImageView) view.findViewById(R.id.fragment_accountpage_adapter_countdown_imgright);
        chevron.setVisibility(View.VISIBLE);

        RelativeLayout panel = (RelativeLayout) view.findViewById(R.id.fragment_accountpage_adapter_countdown_rela);
        TextView timerText = (TextView) view.findViewById(R.id.fragment_accountpage_adapter_countdown_remaintime);
        timerText.setVisibility(View.GONE);

        UserAccount account = UserAccount.getInstance(inflater.getContext());
        SharedPreferences prefs = inflater.getContext().getSharedPreferences("shoujinbiPage_missiontime", Context.MODE_PRIVATE);
        // Including today's date means each day starts with a fresh key; the stored value then
        // reads as 0 and the mission counts as off cooldown.
        String key = String.format("cooltime_%d_%d_%d", account.userId, item.id, AndroidUtils.getTodayInt());
        long lastTime = prefs.getLong(key, 0L);
        long elapsed = System.currentTimeMillis() - lastTime;
        // Elapsed time is converted to whole seconds before subtracting. Example: coolingTime 120
        // and a claim 30.5 s ago gives 120 - 30 = 90 seconds left. When no time is stored,
        // lastTime is 0, elapsed is huge and remaining is negative.
        long remaining = item.coolingTime - elapsed / 1000L;

        if (remaining <= 0) {
            // Clears an expired stamp back to 0 with a synchronous commit. The check skips the
            // write when nothing is stored, so a plain bind does not touch storage.
            if (lastTime > 0) {
                prefs.edit().putLong(key, 0L).commit();
            }

            int status = item.getState();
            // State 1 shows a blue claim button, state 2 a disabled white "done" panel, and any
            // other value a green panel with the chevron.
            if (status == 1) {
                panel.setEnabled(true);
                chevron.setVisibility(View.GONE);
                reward.setText(String.format("领取%d金币", item.currencyNumber));
                reward.setTextColor(Color.parseColor("#ffffff"));
                panel.setBackgroundResource(R.drawable.bg_btn_blue_round5_shape);
            } else if (status == 2) {
                panel.setEnabled(false);
                chevron.setVisibility(View.GONE);
                reward.setText("已完成");
                reward.setTextColor(inflater.getContext().getResources().getColor(R.color.text_orange));
                panel.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                panel.setEnabled(true);
                chevron.setVisibility(View.VISIBLE);
                reward.setText("+" + item.currencyNumber + "金币");
                reward.setTextColor(Color.parseColor("#ffffff"));
                panel.setBackgroundResource(R.drawable.bg_btn_green_round5_shape);
            }
        } else {
            chevron.setVisibility(View.GONE);
            panel.setEnabled(false);
            timerText.setVisibility(View.VISIBLE);
            // The remaining seconds are computed once per bind, so this text stays fixed until the
            // list calls getView again.
            timerText.setText(AndroidUtils.formatMinuteSecond((int) remaining));
            panel.setBackgroundResource(R.drawable.bg_btn_gray_round20_solid_shape);
            reward.setText("奖励重置中");
            reward.setTextColor(inflater.getContext().getResources().getColor(R.color.text_count_ready));
        }

        // The listener is attached even to disabled panels, but Android does not deliver clicks to
        // a disabled view, so cooling or finished missions do not fire.
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CountdownAdapter.this.listener != null) {
                    CountdownAdapter.this.listener.onMissionClick(position);
                }
            }
        });

        return view;
    }
}
