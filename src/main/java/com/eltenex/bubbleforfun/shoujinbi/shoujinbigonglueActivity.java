/*
 * Opens a screen that lists coin capacity per level along a horizontal RecyclerView. onCreate
 * attaches the inflated body first. loadItems then finds the recycler inside it, builds one
 * GradeGate per entry of ConfigManager's coinsByLevel, and hands the list to gonglueListAdapter.
 */
package com.eltenex.bubbleforfun.shoujinbi;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.config.ConfigManager;
import app.countdown.GradeGate;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.R;

import java.util.LinkedList;

public class shoujinbigonglueActivity extends CustomBaseActivity {

    public RecyclerView recyclerView = null;
    public gonglueListAdapter adapter = null;
    public LinkedList<GradeGate> items = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View bodyView = getLayoutInflater().inflate(R.layout.shoujinbigonglue, null, false);
        LinearLayoutAddContentView(bodyView);
        setTitleText("泡泡存钱罐攻略");
        setDividerVisible(View.GONE);
        // This must run after LinearLayoutAddContentView, because the findViewById inside
        // loadItems only finds the recycler once the body view is attached.
        this.loadItems();
    }

    public final void loadItems()
    {
        this.recyclerView = (RecyclerView)this.findViewById(R.id.shoujinbigonglue_recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(lm);

        items = new LinkedList<GradeGate>();
        {//threshold
            ConfigManager cm = ConfigManager.getInstance(this);
            // Levels are numbered from 1 up to the map's size rather than taken from its keys.
            // With entries for levels 1, 2 and 5, items are built for levels 1, 2 and 3. Level 3
            // has no entry, so it keeps GradeGate's default capacity.
            for(int n=0; n<cm.coinsByLevel.size(); n++)
            {
                GradeGate item = new GradeGate();
                item.requiredGrade = n + 1;
                if(cm.coinsByLevel.containsKey(item.requiredGrade))
                    item.capacity = cm.coinsByLevel.get(item.requiredGrade);
                items.add(item);
            }
        }

        adapter = new gonglueListAdapter(items, getLayoutInflater());
        this.recyclerView.setAdapter(adapter);
    }


}
