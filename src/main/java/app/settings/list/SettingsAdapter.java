/*
 * Feeds SettingItem rows into a BaseAdapter. Type 4 rows inflate a blank spacer layout, and every
 * other row inflates the shared item layout. That layout shows the subtitle only for type 1 and
 * the switch only for type 2. Switch changes are written back into the SettingItem and passed to
 * the listener with the row title, so callers tell rows apart by title. The list is held by
 * reference, and setItems swaps it and triggers a redraw.
 */
package app.settings.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.eltenex.bubbleforfun.R;

import java.util.LinkedList;

public class SettingsAdapter extends BaseAdapter {
    public LinkedList<SettingItem> items;
    public LayoutInflater inflater;
    public OnItemCheckedListener listener;

    public SettingsAdapter(LinkedList<SettingItem> items, LayoutInflater inflater) {
        this.items = items;
        this.inflater = inflater;
    }

    public void setListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    public void setItems(LinkedList<SettingItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids do not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so each bound row gets
        // a fresh switch and listener.
        final SettingItem item = items.get(position);
        if (item.type == 4) {
            return inflater.inflate(R.layout.adapter_blnak_item_fifteenheigt, parent, false);
        }
        View view = inflater.inflate(R.layout.adapter_setting_item, parent, false);
        ((TextView) view.findViewById(R.id.setting_item_title)).setText(item.title);
        TextView subtitleView = (TextView) view.findViewById(R.id.setting_item_subtitle);
        subtitleView.setText(item.subtitle);
        subtitleView.setVisibility(item.type == 1 ? View.VISIBLE : View.GONE);
        CompoundButton switchButton = (CompoundButton) view.findViewById(R.id.setting_item_switch);
        switchButton.setVisibility(item.type == 2 ? View.VISIBLE : View.GONE);
        // setChecked runs before the listener is attached, so restoring the stored state does not
        // fire onItemChecked.
        switchButton.setChecked(item.checked);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.checked = isChecked;
                listener.onItemChecked(buttonView, isChecked, item.title);
            }
        });
        view.findViewById(R.id.setting_item_divider).setVisibility(item.showDivider ? View.VISIBLE : View.GONE);
        return view;
    }

    public interface OnItemCheckedListener {
        void onItemChecked(CompoundButton compoundButton, boolean checked, String title);
    }
}
