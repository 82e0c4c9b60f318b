/*
 * Shows a pull-to-refresh list of either withdrawal records or coin exchange records, chosen by
 * the "title" intent extra. The default title "提现记录" selects withdrawals, and any other title
 * selects exchanges. The refresh layout's two handler callbacks each wait 1500 ms and then call
 * loadRecords: one passes false to restart at offset 0, the other passes true to page on from the
 * current offset. Each request asks for 10 rows. On success the parsed rows replace or extend the
 * records list shared with the adapter, offset advances, and the empty label gives way to the
 * list. Success and failure both dismiss the loading dialog and call the layout's l().
 */
package com.eltenex.bubbleforfun.MyMoney;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.records.RecordAdapter;
import app.records.TransactionRecord;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.dialog.LoadingDialog;
import app.util.AndroidUtils;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.R;

import retrofit2.Response;

import in.srain.cube.views.ptr.PtrClassicDefaultFooter;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class takeCashRecordActivity extends CustomBaseActivity {

    /**
     * Backing rows for the adapter; an exchange refresh replaces this reference with a new list,
     * while withdrawal loads clear and append to it in place.
     */
    public LinkedList<TransactionRecord> records;
    public RecordAdapter adapter = null;
    public TextView emptyView;
    public ListView listView;
    /**
     * Count of rows already fetched, sent as the paging offset; every non-paging load resets it to
     * 0 before the request.
     */
    public int offset = 0;
    public PtrFrameLayout refreshLayout;
    public LoadingDialog loader;
    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_take_cash_record, null, false);
        super.LinearLayoutAddContentView(view);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // A missing or empty extra falls back to the withdrawal title, which keeps title non-null
        // for loadRecords and makes it choose the withdrawal endpoint.
        if(title == null || title.length()==0){
            title = "提现记录";
        }
        setTitleText(title);
        loader = new LoadingDialog(this);
        initViews();
    }

    public final void initViews(){
        // This label is the empty-state text, e.g. "没有提现记录" for the default title; it stays
        // visible until a load returns at least one row.
        emptyView = findViewById(R.id.titleTxt);
        emptyView.setText("没有"+title);
        records = new LinkedList<>();

        listView = findViewById(R.id.vipinfolist);
        // Hidden until the first non-empty page arrives, so an empty result keeps showing the
        // label instead.
        listView.setVisibility(View.GONE);
        adapter = new RecordAdapter(records, getLayoutInflater());
        listView.setAdapter(adapter);


        refreshLayout = findViewById(R.id.rotate_header_list_view_frame);

        final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        header.setPadding(0, d.a.a.a.a.j.b_2.a(15.0F), 0, 0);

        PtrClassicDefaultFooter footer = new PtrClassicDefaultFooter(this);

        refreshLayout.setFooterView(footer);
        refreshLayout.a(footer);

        refreshLayout.setHeaderView(header);
        refreshLayout.a(header);

        refreshLayout.setPtrHandler(new d.a.a.a.a.a_2() {
            @Override
            public boolean b(PtrFrameLayout frame, View content, View header) {
                return d.a.a.a.a.b_2.c(frame, content, header);
            }

            @Override
            public void b(final PtrFrameLayout ptrFrameLayout) {
                // Waits 1500 ms before fetching; false means a fresh load from offset 0 that
                // replaces the current rows.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRecords(false);
                    }
                }, 1500);
            }

            @Override
            public void a(final PtrFrameLayout ptrFrameLayout) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // True means a paging load that continues from offset and adds to the
                        // shown rows.
                        loadRecords(true);
                    }
                }, 1500);
            }
        });

        refreshLayout.setMode(PtrFrameLayout.e_2.BOTH);
        refreshLayout.a(true);

        // Shows the loading dialog with an empty message after 500 ms; it is dismissed in each
        // onFailure and onSuccessJson callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loader.showMessage("");
            }
        }, 500);

    }

    public final void loadRecords(boolean loadMore){
        // Exact string comparison picks the endpoint, so only the default title loads withdrawals.
        if(title.equals("提现记录")){
            loadWithdrawalRecords(loadMore);
        }else{
            loadExchangeRecords(loadMore);
        }
    }

    public final void loadExchangeRecords(boolean loadMore){
        if(!loadMore){
            offset = 0;
        }
        ApiClient.getInstance(takeCashRecordActivity.this).getExchangeBalanceList(10, offset, new JsonCallback() {
            @Override
            public void onFailure(Object data) {
                loader.dismiss();
                refreshLayout.l();
            }

            @Override
            public void onSuccessJson(Object data, JSONObject jsonObject) {
                loader.dismiss();
                refreshLayout.l();
                Response responseData = (Response) data;
                // The response body is read as a map and wrapped in a JSONObject; only code 1 is
                // handled, and any other code leaves the list untouched.
                JSONObject body = new JSONObject((Map<String, Object>) responseData.body());

                int resultCode = body.optInt("code");

                if(resultCode == 1){
                    JSONArray list = body.optJSONArray("data");
                    // A missing or empty data array changes nothing on refresh, so old rows stay;
                    // on paging it shows a "no more data" toast.
                    if(list != null && list.length() > 0){

                        LinkedList<TransactionRecord> subRecords = new LinkedList<>();
                        for(int i = 0; i < list.length(); i++){

                            JSONObject item = list.optJSONObject(i);
                            TransactionRecord record = new TransactionRecord();

                            // Exchange rows store the coin count in amount with the unit label 金币,
                            // and keep both timestamps.
                            record.amount = item.optLong("coin");
                            record.createdAt = item.optLong("created_at");
                            record.updatedAt = item.optLong("updated_at");
                            record.status = item.optInt("status");
                            record.type = "金币";
                            subRecords.add(record);
                        }

                        // Offset grows by the rows received, e.g. 0 + 10 = 10, so the next page
                        // requests offset 10.
                        offset = offset + subRecords.size();
                        if(loadMore){
                            adapter.addItems(subRecords);
                        }else{
                            // A refresh clears the old list, then points records at the new page
                            // and hands it to the adapter as the full item set.
                            records.clear();
                            records = subRecords;
                            adapter.setItems(records);
                        }

                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }else{
                        if(loadMore) {
                            AndroidUtils.showToast("没有更多的数据", takeCashRecordActivity.this);
                        }
                    }
                }
            }
        });
    }

    public final void loadWithdrawalRecords(boolean loadMore){
        if(!loadMore){
            offset = 0;
        }
        ApiClient.getInstance(takeCashRecordActivity.this).getWithdrawalList(10, offset, new JsonCallback() {
            @Override
            public void onFailure(Object data) {
                loader.dismiss();
                refreshLayout.l();
            }

            @Override
            public void onSuccessJson(Object data, JSONObject jsonObject) {
                loader.dismiss();
                refreshLayout.l();
                Response responseData = (Response) data;
                JSONObject body = new JSONObject((Map<String, Object>) responseData.body());

                int resultCode = body.optInt("code");

                if(resultCode == 1){
                    JSONArray list = body.optJSONArray("data");
                    if(list != null && list.length() > 0){

                        // Unlike exchanges, withdrawals always keep one list: a refresh clears it,
                        // a paging load appends to it, and setItems then receives the whole list.
                        if(!loadMore){
                            records.clear();
                        }
                        for(int i = 0; i < list.length(); i++){

                            JSONObject item = list.optJSONObject(i);
                            TransactionRecord record = new TransactionRecord();

                            // Withdrawal rows store the balance as a double in yuanAmount with the
                            // unit 元; updatedAt is fixed at 0.
                            record.yuanAmount = item.optDouble("balance");
                            record.createdAt = item.optLong("created_at");
                            record.updatedAt = 0;
                            record.status = item.optInt("status");
                            record.type = "元";

                            records.add(record);
                        }

                        // Offset is set to the total list size, e.g. 20 after two full pages of
                        // 10.
                        offset = records.size();
                        adapter.setItems(records);

                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }else{
                        if(loadMore) {
                            AndroidUtils.showToast("没有更多的数据", takeCashRecordActivity.this);
                        }
                    }
                }

            }
        });
    }
}
