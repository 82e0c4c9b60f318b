/*
 * Shows a user's income and expense history for two currencies, cash balance and coins: a two-page
 * ViewPager picks the currency and two tabs pick the direction. The pair (currencyType, tabIndex)
 * selects one of four cached record lists and one cell of pageCounts. loadRecords puts that list
 * into the single BalanceAdapter and asks ApiClient for the next page, starting at the stored
 * count. The response callback updates the totals on the matching page, replaces or appends
 * records, and stores the new count as the next offset. Page swipes, tab clicks and the
 * refreshLayout handlers change or reset that state before calling loadRecords, and initViews must
 * run before applyTabStyle and loadRecords because both use the views and lists it creates.
 */
package com.eltenex.bubbleforfun.MyMoney;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.EventLogger;
import app.account.UserAccount;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.records.BalanceAdapter;
import app.records.BalanceLog;
import app.util.AndroidUtils;
import app.util.AppConfig;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.ViewPagerTransformer.GalleryTransformer;

import d.a.a.a.a.j.b_2;

import in.srain.cube.views.ptr.PtrClassicDefaultFooter;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class myMoneyPageActivity extends CustomBaseActivity {

    public TextView incomeTabText;
    public View incomeTabIndicator;
    public TextView expenseTabText;
    public View expenseTabIndicator;
    public TextView earnMoreButton;
    public ListView recordList;

    public PtrFrameLayout refreshLayout;

    public BalanceAdapter recordAdapter=null;

    public ArrayList<View> pageViews;
    public TextView balanceAmountText;
    public TextView totalIncomeText;
    public TextView totalExpenseText;
    public Button withdrawButton;
    public TextView coinValueText;
    public TextView coinCountText;
    public TextView coinIncomeText;
    public TextView coinExpenseText;
    public Button coinExchangeButton;
    public RelativeLayout incomeTabLayout;
    public RelativeLayout expenseTabLayout;


    /**
     * Also the index of the ViewPager page, so page 0 holds the balance views and page 1 the coin
     * views; it is the first index of pageCounts.
     */
    public int currencyType=0; //0 余额，1 金币


    /**
     * Kept unchanged when the currency page is swiped, so the same direction tab stays selected on
     * the other page.
     */
    public int tabIndex =0; //0 收入 1 支出


    public ViewPager pager;

    /**
     * Each cell holds how many records have been loaded for that pair, and that number is also the
     * offset of the next request; for example, after a first page of 10 the next request starts at
     * 10.
     */
    public int[][] pageCounts={{0,0},{0,0}}; //业务类型-tab 已加载记录数

    public int pageSize=10;

    /**
     * Four separate caches, so switching page or tab shows earlier results without losing them;
     * the adapter is pointed at whichever one matches the current pair.
     */
    public LinkedList<BalanceLog> balanceInRecords;
    public LinkedList<BalanceLog> balanceOutRecords;
    public LinkedList<BalanceLog> coinInRecords;
    public LinkedList<BalanceLog> coinOutRecords;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mainView= getLayoutInflater().inflate(R.layout.activity_my_money_page, null,false);

        LinearLayoutAddContentView(mainView);

        setTitleText("收支明细");
        setDividerVisible(View.GONE);

        // Defaults to 0 (balance) when the caller passes no extra; the same value picks the
        // starting page and the data set.
        currencyType=getIntent().getIntExtra("selected",0);

        initViews();

        // This runs after initViews because the tab views it styles are only assigned there.
        applyTabStyle(tabIndex);

        // This first load is made here and not by the pager listener, because the listener is
        // added after setCurrentItem and so is not called for the starting page.
        loadRecords(false);

    }
    public final void initViews() {
        // The account is read once for the initial header texts; the server figures replace them
        // when a response arrives.
        UserAccount account= UserAccount.getInstance(this);

        earnMoreButton=findViewById(R.id.to_sign_button);
        earnMoreButton.setOnClickListener(this);

        incomeTabLayout=findViewById(R.id.income_tab_layout);
        incomeTabLayout.setOnClickListener(this);
        incomeTabText=findViewById(R.id.income_tab_title);
        incomeTabIndicator=findViewById(R.id.income_tab_indicator);

        expenseTabLayout=findViewById(R.id.expense_tab_layout);
        expenseTabLayout.setOnClickListener(this);

        expenseTabText=findViewById(R.id.expense_tab_title);
        expenseTabIndicator=findViewById(R.id.expense_tab_indicator);

        recordList=findViewById(R.id.record_listview);

        //初始化数据源
        balanceInRecords=new LinkedList<>();
        balanceOutRecords=new LinkedList<>();
        coinInRecords=new LinkedList<>();
        coinOutRecords=new LinkedList<>();

        // Starts bound to the balance income list; loadRecords later swaps in the list for the
        // current pair through setItems.
        recordAdapter = new BalanceAdapter(balanceInRecords,getLayoutInflater());
        recordList.setAdapter(recordAdapter);

        //初始化页面
        pager = findViewById(R.id.pagers);
        pager.setPageTransformer(true,new GalleryTransformer());

        pageViews = new ArrayList<>();
        {
            View pageView1 = getLayoutInflater().inflate(R.layout.my_money_left_page, null, false);
            pageViews.add(pageView1);

            balanceAmountText = pageView1.findViewById(R.id.balance_amount_text);
            balanceAmountText.setText(String.format("%.02f", account.balance));

            totalIncomeText = pageView1.findViewById(R.id.total_income_text);
            // The totals show zero until the first successful response fills them in.
            totalIncomeText.setText("累计收入: " + 0 + "元");

            totalExpenseText = pageView1.findViewById(R.id.total_expense_text);
            totalExpenseText.setText("累计支出: " + 0 + "元");

            withdrawButton = pageView1.findViewById(R.id.withdraw_button);
            withdrawButton.setOnClickListener(this);
        }
        {
            View pageView2 = getLayoutInflater().inflate(R.layout.my_money_right_page, null, false);
            pageViews.add(pageView2);

        coinValueText = pageView2.findViewById(R.id.coin_value_text);
        // The coin count is turned into an approximate cash value by AndroidUtils.computeRatio and
        // shown with two decimals.
        coinValueText.setText(String.format("约%.2f元", AndroidUtils.computeRatio(account.gold,this)));

        coinCountText = pageView2.findViewById(R.id.coin_count_text);
        coinCountText.setText(String.valueOf(account.gold));

        coinIncomeText = pageView2.findViewById(R.id.coin_income_text);
        coinIncomeText.setText("累计收入: " + 0 + "金币");


        coinExpenseText = pageView2.findViewById(R.id.coin_expense_text);
        coinExpenseText.setText("累计支出: " + 0 + "金币");

        coinExchangeButton = pageView2.findViewById(R.id.exchang_button);
        coinExchangeButton.setOnClickListener(this);
    }
        // The pages are built once above and kept in pageViews, so the adapter only attaches and
        // detaches them and never inflates them again.
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // instantiateItem returns the page view itself as its key, so identity comparison
                // is enough here.
                return view==o;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }
        };


        pager.setAdapter(adapter);

        // Set before the listener below is added, so this initial selection does not trigger
        // onPageSelected or a second load.
        pager.setCurrentItem(currencyType);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swiping changes only the currency; the tab style is recolored for that currency
                // and its cached list or a first page is loaded.
                currencyType=i;

                applyTabStyle(tabIndex);
                loadRecords(false);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        refreshLayout=findViewById(R.id.refresh_layout);

        final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        header.setPadding(0, b_2.a(15.0F), 0, 0);


        final PtrClassicDefaultFooter footer = new PtrClassicDefaultFooter(this);

        refreshLayout.setFooterView(footer);
        refreshLayout.a(footer);

        refreshLayout.setHeaderView(header);
        refreshLayout.a(header);

        refreshLayout.setPtrHandler(new d.a.a.a.a.a_2() {

            @Override
            public void a(PtrFrameLayout frame) {

                // After a 1500 ms delay this continues from the stored count, e.g. requesting
                // offset 10 when 10 records are already loaded.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRecords(true);

                        refreshLayout.l();
                    }
                }, 1500);

            }

            @Override
            public boolean b(PtrFrameLayout frame, View content, View header) {
                return d.a.a.a.a.b_2.c(frame,content,header);
            }

            @Override
            public void b(PtrFrameLayout frame) {
                //从头重新加载

                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting the count makes loadRecords skip its cache shortcut and
                        // request from offset 0, and it makes the response clear the old records
                        // before adding the new ones.
                        pageCounts[currencyType][tabIndex]=0;

                        loadRecords(false);

                        refreshLayout.l();
                    }
                }, 1500);

            }
        });
        refreshLayout.setMode(PtrFrameLayout.e_2.BOTH);



    }

    public final void loadRecords(boolean loadMore){
        // Offset for the request, equal to the number of records already held for this currency
        // and tab.
        int startIndex= pageCounts[currencyType][tabIndex];

        LinkedList<BalanceLog> logs = new  LinkedList<BalanceLog>();

        if (currencyType==0){
            if (tabIndex ==0){
                logs=balanceInRecords;
            }else {
                logs=balanceOutRecords;
            }
        }else {
            if (tabIndex ==0){
                logs=coinInRecords;
            }else {
                logs=coinOutRecords;
            }
        }

        // The adapter is switched before any request, so cached records appear at once while new
        // ones are fetched.
        recordAdapter.setItems(logs);

        // A plain switch back to a pair that already has records reuses the cache and sends no
        // request; a forced load or a pair reset to 0 goes on to the server.
        if (!loadMore && logs.size()>0 && startIndex>0){
            return;
        }

        final int requestType = currencyType, requestTab = tabIndex; // 回调按发出请求时的页与 tab 归档
        // The request asks for pageSize records of the current currency and direction, starting at
        // startIndex.
        ApiClient.getInstance(this).getBalanceRecords(currencyType, tabIndex, startIndex, pageSize, new JsonCallback() {
            @Override
            public void onFailure(Object result) {
                AndroidUtils.showToast("网络异常",myMoneyPageActivity.this);
            }

            @Override
            public void onSuccessJson(Object result, JSONObject json) {
                // These locals shadow the fields so that the rest of the callback works on the
                // pair that made the request, even if the user has moved on since.
                int currencyType = requestType, tabIndex = requestTab;

                LinkedList<BalanceLog> logs = new  LinkedList<BalanceLog>();

                if (currencyType==0){
                    if (tabIndex ==0){
                        logs=balanceInRecords;
                    }else {
                        logs=balanceOutRecords;
                    }
                }else {
                    if (tabIndex ==0){
                        logs=coinInRecords;
                    }else {
                        logs=coinOutRecords;
                    }
                }


                // optInt returns 0 when "code" is missing, so such a response takes the error
                // branch below.
                if(json.optInt("code")==1) {

                    JSONObject resultObject = json.optJSONObject("data");

                    UserAccount account = UserAccount.getInstance(myMoneyPageActivity.this);

                    if (resultObject != null) {

                        double totalInCount = resultObject.optDouble("currency_history_add_count");
                        double totalOutCount = resultObject.optDouble("currency_history_reduce_count");


                        // Only the header of the page the request belongs to is updated: balance
                        // totals as cash with two decimals, coin totals as whole coins.
                        if (currencyType == 0) {
                            account.balance = resultObject.optDouble("currency_count");
                            balanceAmountText.setText(String.format("%.02f", account.balance));
                            totalIncomeText.setText(String.format("累计收入:%.02f元", totalInCount));
                            totalExpenseText.setText(String.format("累计支出:%.02f元", totalOutCount));
                        } else {
                            account.gold = resultObject.optLong("currency_count");
                            coinValueText.setText(String.format("约%.02f元", AndroidUtils.computeRatio(account.gold,myMoneyPageActivity.this)));
                            coinCountText.setText(String.valueOf(resultObject.optLong("currency_count")));
                            // The cast truncates, so a total of 12.7 is shown as 12.
                            coinIncomeText.setText("累计收入:" + (int) totalInCount + "金币");
                            coinExpenseText.setText("累计支出:" + (int) totalOutCount + "金币");

                        }

                        // Called after balance or gold has been overwritten with the server's
                        // currency_count, so the account instance holds the figures now on screen.
                        account.save();

                        JSONArray listArray = resultObject.optJSONArray("list");

                        if (listArray != null && listArray.length() > 0) {
                            //从头加载时清空旧记录
                            if (pageCounts[currencyType][tabIndex] == 0) {
                                logs.clear();
                            }

                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject info = listArray.optJSONObject(i);
                                BalanceLog log = new BalanceLog();
                                log.currency = currencyType;
                                log.direction = tabIndex;
                                log.title = info.optString("desc");
                                // The server's datetime is multiplied by 1000 before it is stored
                                // in log.time.
                                log.time = info.optLong("datetime") * 1000l;

                                if (currencyType == 0) {
                                    log.yuan = info.optDouble("currency_number");
                                } else {
                                    log.coins = info.optInt("currency_number");
                                }
                                logs.add(log);
                            }
                            // The new size becomes the next offset; e.g. 10 held plus 7 received
                            // gives 17.
                            pageCounts[currencyType][tabIndex] = logs.size();
                            recordAdapter.notifyDataSetChanged(); // 列表在切到该页/tab 时已交给 adapter

                            if (logs.size() == 0) {
                                AndroidUtils.showToast("暂无记录", myMoneyPageActivity.this);
                            }
                        } else {
                            // An empty page means the end has been reached when records already
                            // exist, and that there are none at all otherwise.
                            if (logs.size() > 0) {
                                AndroidUtils.showToast("没有更多的记录", myMoneyPageActivity.this);
                            } else {
                                AndroidUtils.showToast("暂无记录", myMoneyPageActivity.this);
                            }

                        }

                    } else {
                        if (logs.size() > 0) {
                            AndroidUtils.showToast("没有更多的记录", myMoneyPageActivity.this);
                        } else {
                            AndroidUtils.showToast("暂无记录", myMoneyPageActivity.this);
                        }
                    }

                }else{
                    // On a non-success code the fallback text follows the same rule: "no more
                    // records" if some are held, "no records" otherwise; it is passed with the
                    // response to AndroidUtils.showMessage.
                    String errorMessage = "没有更多的记录";
                    if (logs.size()<=0)
                        errorMessage="暂无记录";

                    AndroidUtils.showMessage(myMoneyPageActivity.this,json,errorMessage);
                }
        }});

    }

    /**
     * The colors depend on the currencyType field: orange drawables and colors for balance, red
     * ones for coins, with the button text naming the matching currency.
     */
    public final void applyTabStyle(int tab){
        if (currencyType ==0) {

            earnMoreButton.setBackgroundResource(R.drawable.btn_money_more);
            earnMoreButton.setText("赚取更多现金");

            if (tab == 0) {
                incomeTabText.setTextColor(this.getResources().getColor(R.color.orange_text));
                incomeTabIndicator.setVisibility(View.VISIBLE);
                incomeTabIndicator.setBackgroundResource(R.drawable.tab_indicator_orange);

                expenseTabText.setTextColor(this.getResources().getColor(R.color.normal_text));
                expenseTabIndicator.setVisibility(View.GONE);
            } else {
                incomeTabText.setTextColor(this.getResources().getColor(R.color.normal_text));
                incomeTabIndicator.setVisibility(View.GONE);

                expenseTabText.setTextColor(this.getResources().getColor(R.color.orange_text));
                expenseTabIndicator.setVisibility(View.VISIBLE);
                expenseTabIndicator.setBackgroundResource(R.drawable.tab_indicator_orange);
            }
        }else{

            earnMoreButton.setBackgroundResource(R.drawable.btn_money_more_coin);
            earnMoreButton.setText("赚取更多金币");

            if (tab == 0) {
                incomeTabText.setTextColor(this.getResources().getColor(R.color.red_text));
                incomeTabIndicator.setVisibility(View.VISIBLE);
                incomeTabIndicator.setBackgroundResource(R.drawable.tab_indicator_red);

                expenseTabText.setTextColor(this.getResources().getColor(R.color.normal_text));
                expenseTabIndicator.setVisibility(View.GONE);
            } else {
                incomeTabText.setTextColor(this.getResources().getColor(R.color.normal_text));
                incomeTabIndicator.setVisibility(View.GONE);

                expenseTabText.setTextColor(this.getResources().getColor(R.color.red_text));
                expenseTabIndicator.setVisibility(View.VISIBLE);
                expenseTabIndicator.setBackgroundResource(R.drawable.tab_indicator_red);
            }



        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        Map<String, String> source = new HashMap();

        switch (view.getId()){

            case R.id.to_sign_button:
//                将mainactivity调到前台
                Intent intent = new Intent(myMoneyPageActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity
                // instead of stacking a new copy; the extra selects the tab that matches the
                // current currency.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (currencyType==1) {
                    source.put("des","金币");
                    intent.putExtra("selected", MainActivity.tabShoujinbi);
                }else {
                    source.put("des","余额");
                    intent.putExtra("selected", MainActivity.tabQiandao);
                }

                EventLogger.logEvent(this, AppConfig.ClickEvent.MY_MONEY_EARN_MORE,source);


                startActivity(intent);
                break;

            case R.id.withdraw_button:
                EventLogger.logEvent(this,AppConfig.ClickEvent.MY_MONEY_WITHDRAW);
//                tixian
                startActivity(new Intent(myMoneyPageActivity.this,takeCashPageActivity.class));
                break;

            case R.id.exchang_button:

                EventLogger.logEvent(this,AppConfig.ClickEvent.MY_MONEY_EXCHANGE);
                startActivity(new Intent(myMoneyPageActivity.this, goldToMoneyActivity.class));

                break;

            case R.id.income_tab_layout:

                // Only an actual change of tab triggers a load; clicking the tab already selected
                // just restyles it and logs the event.
                if (tabIndex == 1) {
                    tabIndex =0;

                    loadRecords(false);
                }

                applyTabStyle(tabIndex);

                if (currencyType==0){
                    source.put("des","余额");
                }else{
                    source.put("des","金币");
                }

                EventLogger.logEvent(this,AppConfig.ClickEvent.MY_MONEY_INCOME_TAB,source);
                break;

            case R.id.expense_tab_layout:
                // Same rule as the income tab: the load runs only when switching from income to
                // expense.
                if (tabIndex == 0) {
                    tabIndex =1;

                    loadRecords(false);
                }

                applyTabStyle(tabIndex);

                if (currencyType==0){
                    source.put("des","余额");
                }else{
                    source.put("des","金币");
                }

                EventLogger.logEvent(this,AppConfig.ClickEvent.MY_MONEY_EXPENSE_TAB,source);
                break;
        }

    }
}
