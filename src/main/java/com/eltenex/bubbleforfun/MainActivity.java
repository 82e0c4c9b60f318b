/*
 * Hosts four tab fragments in one content area and swaps them with hide and show, using a single
 * fragment transaction per tab click. On each resume it checks permissions once the popSLA consent
 * flag is 1, records the day of use in shared preferences, may ask for an update check, and
 * restarts an hourly timer. Update checks go through message 1 on the main-thread handler, whether
 * they come from maybeCheckForUpdate or from the timer thread. Permission results are routed by
 * request code to SDK start-up, location start-up or a daily calendar reminder.
 */
package com.eltenex.bubbleforfun;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.CalendarReminder;
import app.update.UpdateManager;
import app.net.ApiClient;
import app.account.UserAccount;
import app.config.ConfigManager;

import com.eltenex.bubbleforfun.CommonUtil.LocationUtils;
import com.eltenex.bubbleforfun.mypage.mypageFragment;
import com.eltenex.bubbleforfun.qiandao.qiandaopageFragment;
import com.eltenex.bubbleforfun.shoujinbi.shoujinbiFragment;
import com.eltenex.bubbleforfun.zhuanzhuan.zhuanzhuanFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These are the tab indices that selectTab and hideOtherFragments compare against. Only 0 to 4
     * have a branch in selectTab, and 4 opens the same view as 0 but also sets pendingAutoClick.
     */
    public static int tabAutoOpen = 4;
    public static int tabRedBag = 5;
    public static int tabMypage = 3;
    public static int tabQiandao = 1;
    public static int tabShoujinbi = 2;
    public static int tabZhuanzhuan = 0;
    public FragmentManager fragmentManager;
    /**
     * Holds the time of the last back press that showed the exit toast. It starts at 0, so the
     * first press always shows the toast.
     */
    public long lastBackPressTime;
    public boolean pendingAutoClick;
    public UpdateManager updateManager;
    public mypageFragment mypageFragment;
    public RelativeLayout mypageTab;
    public ImageView mypageIcon;
    public qiandaopageFragment qiandaopageFragment;
    public RelativeLayout qiandaoTab;
    public ImageView qiandaoIcon;
    /**
     * Taken from the launching intent's selected extra, defaulting to tabShoujinbi (2), and
     * overwritten only when selectTab receives tabAutoOpen.
     */
    public int selectedTab;
    public shoujinbiFragment shoujinbiFragment;
    public RelativeLayout shoujinbiTab;
    public ImageView shoujinbiIcon;
    public Timer timer;
    public TimerTask timerTask;
    public zhuanzhuanFragment zhuanzhuanFragment;
    public RelativeLayout zhuanzhuanTab;
    public ImageView zhuanzhuanIcon;

    /**
     * The handler is created on the thread that constructs the activity, so messages sent from the
     * Timer thread are handled on the main thread. Message 1 lazily creates one UpdateManager in
     * auto mode and reuses it: if its updateShown flag is set it goes straight to installing the
     * package, otherwise it checks for an update.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (MainActivity.this.updateManager == null) {
                    MainActivity.this.updateManager = new UpdateManager(MainActivity.this, UpdateManager.MODE_AUTO);
                }

                if (MainActivity.this.updateManager.updateShown) {
                    MainActivity.this.updateManager.installApk(false);
                } else {
                    MainActivity.this.updateManager.checkForUpdate();
                }
            }
        }
    };

    /**
     * Sets AndroidUtils.initialized on every call, but creates the ConfigManager only once per
     * process, because the static MyApplication.sdkInitialized flag is shared with the application
     * class. It is called when all five permissions are already granted, and one second after the
     * phone-state permission is granted.
     */
    public final void initSdk() {
        AndroidUtils.initialized = true;
        if (!MyApplication.sdkInitialized) {
            MyApplication.sdkInitialized = true;
            ConfigManager.getInstance(this);
        }
    }

    /**
     * bindViews must run before selectTab, because selecting a tab performs a click on the bound
     * views and would otherwise hit null fields.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        this.fragmentManager = getSupportFragmentManager();
        bindViews();
        this.selectedTab = getIntent().getIntExtra("selected", tabShoujinbi);
        selectTab(this.selectedTab);
    }

    /**
     * The zhuanzhuan tab is hidden but keeps its listener, so selectTab can still open it through
     * performClick for index 0 or 4.
     */
    public final void bindViews() {
        this.zhuanzhuanTab = findViewById(R.id.zhuanzhuan_tab);
        this.zhuanzhuanTab.setOnClickListener(this);
        this.zhuanzhuanTab.setVisibility(View.GONE);
        this.qiandaoTab = findViewById(R.id.qiandao_tab);
        this.qiandaoTab.setOnClickListener(this);
        this.shoujinbiTab = findViewById(R.id.shoujinbi_tab);
        this.shoujinbiTab.setOnClickListener(this);
        this.mypageTab = findViewById(R.id.mypage_tab);
        this.mypageTab.setOnClickListener(this);
        this.zhuanzhuanIcon = findViewById(R.id.zhuanzhuan_icon);
        this.qiandaoIcon = findViewById(R.id.qiandao_icon);
        this.shoujinbiIcon = findViewById(R.id.shoujinbi_icon);
        this.mypageIcon = findViewById(R.id.mypage_icon);
    }

    /**
     * Permissions are checked only once the popSLA flag equals 1, the same flag that gates
     * initSdks in MyApplication. recordDailyActivity runs before maybeCheckForUpdate so that
     * today's visit is already counted. Restarting the timer on every resume moves the next hourly
     * check to one hour after the latest resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getSharedPreferences("popSLA", MODE_PRIVATE).getInt("sla", 0) == 1) {
            checkPermissions();
        }
        recordDailyActivity();
        maybeCheckForUpdate();
        startUpdateCheckTimer();
    }

    /**
     * When all five permissions are granted, it starts the SDK and location at once. Otherwise it
     * prompts with request code 1, stores the prompt time under phone_read and bumps phone_count.
     * A stored time of 0, meaning never asked, always passes the two-day test.
     */
    public final void checkPermissions() {
        SharedPreferences prefs = getSharedPreferences("Private_permission", MODE_PRIVATE);
        int phonePerm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int writePerm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (phonePerm == PackageManager.PERMISSION_GRANTED && writePerm == PackageManager.PERMISSION_GRANTED && readPerm == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initSdk();
            LocationUtils.startLocation(this);
        } else {
            long lastAskedTime = prefs.getLong("phone_read", 0L);
            // Ask again at most once every two days
            if (System.currentTimeMillis() - lastAskedTime >= 2 * DateUtils.DAY_IN_MILLIS) {
                int askCount = prefs.getInt("phone_count", 0);
                prefs.edit().putInt("phone_count", askCount + 1).commit();
                prefs.edit().putLong("phone_read", System.currentTimeMillis()).commit();
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, 1);
            }
        }
    }

    /**
     * Code 1 goes to handlePermissionResults, and code 2 starts location when the first result is
     * granted. Codes 3 and 4 share one path: a granted first result sets signChecked in a per-user
     * preferences file named from the user id and adds a reminder at hour 8.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                handlePermissionResults(permissions, grantResults);
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    LocationUtils.startLocation(this);
                }
                break;
            case 3:
            case 4:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                SharedPreferences prefs = getSharedPreferences(String.format("pplwNotify_%d", UserAccount.getInstance(this).userId), MODE_PRIVATE);
                prefs.edit().putInt("signChecked", 1).commit();
                CalendarReminder.addReminder(this, AppConfig.notifyTitle, AppConfig.notifyContent, AndroidUtils.getTimeOfHourMillis(8), 1);
                // Code 3 stops here, while code 4 goes on to the extra ApiClient call.
                if (requestCode != 4) {
                    break;
                }
                ApiClient.getInstance(this);
                break;
        }
    }

    /**
     * Returns early on an empty result array, which Android delivers when the request is
     * interrupted. Storage results are ignored. A phone-state grant starts the SDK after a 1000 ms
     * delay on the handler. Location starts only when both location permissions are granted, so
     * the counter must reach 2; for example, fine granted and coarse denied leaves the count at 1
     * and nothing starts.
     */
    public final void handlePermissionResults(String[] permissions, int[] grantResults) {
        if (grantResults.length <= 0) {
            return;
        }

        int phoneGranted = 0;
        int locationGranted = 0;

        for (int idx = 0; idx < grantResults.length; idx++) {
            String perm = permissions[idx];
            int result = grantResults[idx];
            if (perm != null && !perm.isEmpty()) {
                if (perm.equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        phoneGranted = 1;
                    }
                } else if (!perm.equals(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        !perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        (perm.equals(Manifest.permission.ACCESS_COARSE_LOCATION) || perm.equals(Manifest.permission.ACCESS_FINE_LOCATION))) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        locationGranted++;
                    }
                }
            }
        }

        if (phoneGranted == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initSdk();
                }
            }, 1000L);
        }

        if (locationGranted == 2) {
            LocationUtils.startLocation(this);
        }
    }

    /**
     * Counts distinct days of use: activityday grows by one only when the stored actionday is
     * below today's value from AndroidUtils.getTodayInt. For example, activityday 3 with an older
     * actionday becomes 4, and actionday becomes today. A second resume on the same day returns
     * early and changes nothing.
     */
    public final void recordDailyActivity() {
        SharedPreferences prefs = getSharedPreferences("EveyDayActivity", MODE_PRIVATE);
        int dayNumber = prefs.getInt("activityday", 0);
        int lastActionDay = prefs.getInt("actionday", 0);

        if (lastActionDay >= AndroidUtils.getTodayInt()) {
            return;
        }

        dayNumber++;
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("activityday", dayNumber);

        int todayDay = (int) AndroidUtils.getTodayInt();
        e.putInt("actionday", todayDay);
        e.commit();
    }

    /**
     * Sends message 1 unless this is both the first process start (startCount, kept by
     * MyApplication, is 1) and the first counted day. For example, a fresh install has startCount
     * 1 and activityday 1, so no check runs; a second launch or a second day of use enables it.
     */
    public final void maybeCheckForUpdate() {
        SharedPreferences prefs = getSharedPreferences("EveyDayActivity", MODE_PRIVATE);
        int dayNumber = prefs.getInt("activityday", 0);

        SharedPreferences startPrefs = getSharedPreferences("isFirstStart", MODE_PRIVATE);
        int startCount = startPrefs.getInt("startCount", 0);

        if (startCount > 1 || dayNumber >= 2) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * A cancelled Timer cannot schedule again and a TimerTask cannot be scheduled twice, so the
     * method first stops and drops both. That makes the null checks below always create fresh
     * objects. The task first runs one hour after scheduling and then every hour on the Timer's
     * own thread, handing off to the handler with message 1.
     */
    public final void startUpdateCheckTimer() {
        stopUpdateCheckTimer();

        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            };
        }

        if (timerTask != null && timer != null) {
            timer.schedule(timerTask, DateUtils.HOUR_IN_MILLIS, DateUtils.HOUR_IN_MILLIS);
        }
    }

    /**
     * Clears both references so that startUpdateCheckTimer builds new ones. The timer keeps
     * running while the activity is paused and stops only here.
     */
    public final void stopUpdateCheckTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Reuses onClick through performClick, so programmatic and user selection follow the same
     * fragment and icon path. A value without a branch, such as tabRedBag, changes nothing.
     */
    public void selectTab(int tab) {
        if (tab == tabZhuanzhuan) {
            zhuanzhuanTab.performClick();
        } else if (tab == tabQiandao) {
            qiandaoTab.performClick();
        } else if (tab == tabShoujinbi) {
            shoujinbiTab.performClick();
        } else if (tab == tabMypage) {
            mypageTab.performClick();
        } else if (tab == tabAutoOpen) {
            pendingAutoClick = true;
            selectedTab = tab;
            zhuanzhuanTab.performClick();
        }
    }

    /**
     * Builds one transaction per click and creates and adds a fragment on its first use. Other
     * fragments are hidden and the chosen one shown only when its tab was not already selected, so
     * clicking a selected tab just resets the icons. commitAllowingStateLoss avoids the exception
     * a normal commit throws after state is saved.
     */
    @Override
    public void onClick(View view) {
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        Map<String, String> data = new HashMap<>();

        switch (view.getId()) {
            case R.id.zhuanzhuan_tab:
                data.put("des", "赚赚");
                if (!zhuanzhuanTab.isSelected()) {
                    hideOtherFragments(transaction, tabZhuanzhuan);
                }
                if (zhuanzhuanFragment == null) {
                    zhuanzhuanFragment = new zhuanzhuanFragment();
                    transaction.add(R.id.content_layout, zhuanzhuanFragment);
                } else if (!zhuanzhuanTab.isSelected()) {
                    transaction.show(zhuanzhuanFragment);
                }
                resetTabs();
                zhuanzhuanTab.setSelected(true);
                zhuanzhuanIcon.setImageResource(R.drawable.zhuanzhuan_check);
                break;

            case R.id.qiandao_tab:
                data.put("des", "签到");
                if (!qiandaoTab.isSelected()) {
                    hideOtherFragments(transaction, tabQiandao);
                }
                if (qiandaopageFragment == null) {
                    qiandaopageFragment = new qiandaopageFragment();
                    transaction.add(R.id.content_layout, qiandaopageFragment);
                } else if (!qiandaoTab.isSelected()) {
                    transaction.show(qiandaopageFragment);
                }
                resetTabs();
                qiandaoTab.setSelected(true);
                qiandaoIcon.setImageResource(R.drawable.qiandao_check);
                break;

            case R.id.shoujinbi_tab:
                data.put("des", "收金币");
                if (!shoujinbiTab.isSelected()) {
                    hideOtherFragments(transaction, tabShoujinbi);
                }
                if (shoujinbiFragment == null) {
                    shoujinbiFragment = new shoujinbiFragment();
                    transaction.add(R.id.content_layout, shoujinbiFragment);
                } else if (!shoujinbiTab.isSelected()) {
                    transaction.show(shoujinbiFragment);
                }
                resetTabs();
                shoujinbiTab.setSelected(true);
                shoujinbiIcon.setImageResource(R.drawable.shoujinbi_check);
                break;

            case R.id.mypage_tab:
                data.put("des", "我的");
                if (!mypageTab.isSelected()) {
                    hideOtherFragments(transaction, tabMypage);
                }
                if (mypageFragment == null) {
                    mypageFragment = new mypageFragment();
                    transaction.add(R.id.content_layout, mypageFragment);
                } else if (!mypageTab.isSelected()) {
                    transaction.show(mypageFragment);
                }
                resetTabs();
                mypageTab.setSelected(true);
                mypageIcon.setImageResource(R.drawable.mypage_check);
                break;
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides every created fragment except the selected one. Fragments that were never created are
     * skipped, since they were never added.
     */
    public final void hideOtherFragments(FragmentTransaction transaction, int selected) {
        if (mypageFragment != null && selected != tabMypage) {
            transaction.hide(mypageFragment);
        }
        if (shoujinbiFragment != null && selected != tabShoujinbi) {
            transaction.hide(shoujinbiFragment);
        }
        if (zhuanzhuanFragment != null && selected != tabZhuanzhuan) {
            transaction.hide(zhuanzhuanFragment);
        }
        if (qiandaopageFragment != null && selected != tabQiandao) {
            transaction.hide(qiandaopageFragment);
        }
    }

    /**
     * Puts all four tabs into the unselected look so the caller can then mark exactly one.
     */
    public final void resetTabs() {
        zhuanzhuanTab.setSelected(false);
        qiandaoTab.setSelected(false);
        shoujinbiTab.setSelected(false);
        mypageTab.setSelected(false);

        zhuanzhuanIcon.setImageResource(R.drawable.zhuanzhuan_uncheck);
        qiandaoIcon.setImageResource(R.drawable.qiandao_uncheck);
        shoujinbiIcon.setImageResource(R.drawable.shoujinbi_uncheck);
        mypageIcon.setImageResource(R.drawable.mypage_uncheck);
    }

    /**
     * With an empty back stack, leaving takes two presses within 2000 ms: a press at time t shows
     * the toast, a press at t+1500 exits, and a press at t+2500 shows the toast again. A non-empty
     * back stack is popped instead.
     */
    @Override
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() == 0) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        } else {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Stops the hourly task so it no longer posts messages to the handler of a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopUpdateCheckTimer();
    }
}
