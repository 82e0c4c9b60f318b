/*
 * Turns a list of AccountEntry objects into list rows, picking a layout from each entry's type: 0
 * shows an image, 1 and 2 show an orange subtitle, and 3 or above gives a blank spacer. setEntries
 * swaps the backing list and asks the attached list to redraw. The adapter keeps the list
 * reference it is given and reads it on every getCount and getView call.
 */
package app.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltenex.bubbleforfun.R;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class ProfileAdapter extends BaseAdapter  {
    public LinkedList<AccountEntry> entries;
    public LayoutInflater inflater;

    public ProfileAdapter(LinkedList<AccountEntry> entries, LayoutInflater inflater){
        this.entries=entries;
        this.inflater=inflater;
    }

    /**
     * notifyDataSetChanged makes the attached list call getCount and getView again against the new
     * list.
     */
    public void setEntries(LinkedList<AccountEntry> entries){
        this.entries=entries;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return entries.size();
    }

    /**
     * Returns null instead of the entry, so callers that need the data must index entries
     * themselves.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountEntry entry = entries.get(position);
        View view = convertView;
        // Types 0, 1 and 2 and the spacer each inflate a new view here, so a recycled convertView
        // is not reused for them.
        if(entry.type<3){
            if(entry.type==0){
                view  = inflater.inflate(R.layout.adapter_account_item_image, parent,false);
                ImageView imageView = (ImageView)view.findViewById(R.id.fragment_accounnt_adpter_item_head);
                // A null or empty URL falls back to the icon resource; Picasso otherwise loads the
                // remote image asynchronously into the view.
                if(entry.imageUrl!=null&&entry.imageUrl.length()>0){
                    Picasso.with(inflater.getContext()).load(entry.imageUrl).into(imageView);
                }else{
                    imageView.setImageResource(entry.icon);
                }

            }else if(entry.type == 2){
                view  = inflater.inflate(R.layout.adapter_account_item_folder, parent,false);
                TextView textView=(TextView)view.findViewById(R.id.fragment_accounnt_adpter_item_desc);
                textView.setText(entries.get(position).subtitle);
                textView.setTextColor(inflater.getContext().getResources().getColor(R.color.text_orange));
            }else if(entry.type == 1 ){
                view  = inflater.inflate(R.layout.adapter_account_item_phone, parent,false);
                TextView textView=(TextView)view.findViewById(R.id.fragment_accounnt_adpter_item_desc);
                textView.setText(entries.get(position).subtitle);
                textView.setTextColor(inflater.getContext().getResources().getColor(R.color.text_orange));
                // Only the row whose title matches this exact label gets the ready colour instead
                // of orange.
                if(entry.title.equals("手机号")){
                    textView.setTextColor(inflater.getContext().getResources().getColor(R.color.text_count_ready));
                }
            }
            // Title and badge are filled for all three titled types, so each of those layouts must
            // contain the title and alert ids.
            TextView textView=(TextView)view.findViewById(R.id.fragment_accounnt_adpter_item_title);
            textView.setText(entries.get(position).title);

            View redAlert = view.findViewById(R.id.fragment_accounnt_adpter_item_alert);
            // GONE rather than INVISIBLE, so a hidden badge takes up no space in the row.
            redAlert.setVisibility(entry.badgeVisible?View.VISIBLE:View.GONE);
        }else{
            view  = inflater.inflate(R.layout.adapter_blnak_item_fifteenheigt, parent,false);
        }
        return view;
    }
}
