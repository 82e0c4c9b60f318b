/*
 * Tests the sign-in tab of MainActivity: the seven-day reward calendar, a daily sign-in that pays
 * once, a refusal when the backend already holds today's sign, arena task rewards, the reminder
 * switch and pull to refresh. openSigned seeds the backend user's signDays, logs in, opens the
 * tab, and keeps the fragment, backend user and account in fields. Tests compare client and
 * backend balances through these fields. CalendarProvider is registered under the calendar
 * authority to record what the reminder switch writes.
 */
package com.eltenex.bubbleforfun.qiandao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.widget.TextView;

import app.account.UserAccount;
import app.util.AndroidUtils;
import app.util.AppConfig;

import backend.BackendServer;
import backend.User;

import com.eltenex.bubbleforfun.TabTest;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class QiandaoFragmentTest extends TabTest {

    static final String PHONE = "13800000016";

    qiandaopageFragment page;
    User user;
    UserAccount account;

    /** Logs in a user who signed in on the days this many days back, and opens the 签到 tab. */
    void openSigned(int... daysBack) {
        BackendServer.login(PHONE, 60);
        user = BackendServer.user(PHONE);
        // Each value becomes today's epoch day minus d, so openSigned(1, 2) marks yesterday and
        // the day before: a two-day streak.
        for (int d : daysBack) user.signDays.add(LocalDate.now().toEpochDay() - d);
        account = loginAs(PHONE);
        page = open(MainActivity.tabQiandao).qiandaopageFragment;
    }

    TextView taskButton(int position) {
        // Builds a fresh row from the adapter on each call, so the text reflects the current task
        // list rather than a kept view.
        return page.taskAdapter.getView(position, null, page.taskGrid).findViewById(R.id.fragment_accountpage_adapter_task_button);
    }

    @Test
    public void showsTheSevenDayCalendar() {
        openSigned(1, 2);
        // With a streak of 2, today is day 3 of the calendar. Its reward of 0.30 is what the
        // description shows and what signing pays; day 1 pays 0.10 and day 7 pays 1.00.
        idleUntil("sign data", () -> text(R.id.qiandaopage_continuityDays).equals("2"));
        assertEquals("今日签到可获0.30元", text(R.id.qiandaopage_desText));
        assertEquals("签到赚现金", text(R.id.qiandaopage_signButton));
        assertEquals("+0.10", page.daySignMoneyTexts[0].getText().toString());
        assertEquals("+1.00", page.daySignMoneyTexts[6].getText().toString());
    }

    @Test
    public void signsInOnceADay() {
        openSigned(1, 2);
        idleUntil("sign data", () -> text(R.id.qiandaopage_continuityDays).equals("2"));
        main.findViewById(R.id.qiandaopage_signButton).performClick();
        idleUntil("signed", () -> text(R.id.qiandaopage_signButton).equals("今日签到奖励已领取"));
        // The balance goes from 0 to 0.30 on both the client account and the backend user.
        assertEquals(0.3, account.balance, 0.001);
        assertEquals(0.3, user.balance, 0.001);
        assertEquals("0.30", text(R.id.gold_num));
        // Tomorrow is day 4 of the streak, which pays 0.50.
        assertEquals("明天签到还可获得0.50元奖励", text(R.id.more_tasks_txt));
        assertEquals("3", text(R.id.qiandaopage_continuityDays));
        assertEquals("明日签到可获0.50元", text(R.id.qiandaopage_desText));

        // Toasts are cleared so the count below sees only what the second click causes.
        ShadowToast.reset();
        main.findViewById(R.id.qiandaopage_signButton).performClick();
        // A fixed half-second wait, since the absence of a request gives no condition to wait on.
        long end = System.currentTimeMillis() + 500;
        idleUntil("a while", () -> System.currentTimeMillis() > end);
        assertEquals(0, ShadowToast.shownToastCount()); // no 今日已签到 refusal: nothing was sent
        assertEquals(0.3, account.balance, 0.001);
    }

    @Test
    public void signInRefusedWhenSignedElsewhere() {
        openSigned(1);
        idleUntil("sign data", () -> text(R.id.qiandaopage_continuityDays).equals("1"));
        user.signDays.add(LocalDate.now().toEpochDay()); // on another phone
        page.dayRewards.remove(3); // a reward list without tomorrow's entry
        // The client still shows today as unsigned, so the click is sent and the backend refuses
        // it; the balance stays 0.
        main.findViewById(R.id.qiandaopage_signButton).performClick();
        idleUntil("refusal", () -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, account.balance, 0.001);
    }

    @Test
    public void claimsACompletedArenaTask() {
        openSigned(1, 2, 3);
        // A three-day streak; the backend answers with three arena tasks, the first done and
        // unclaimed, the second not done.
        idleUntil("arena tasks", () -> page.taskList.size() == 3);
        assertEquals("领取奖励", taskButton(0).getText());
        assertEquals("未完成", taskButton(1).getText());
        taskButton(1).performClick(); // not done: nothing happens
        taskButton(0).performClick();
        // The claim pays 0.50 and shows the reward panel, then the list reloads and the first task
        // reads as claimed.
        idleUntil("reward", () -> account.balance > 0);
        assertEquals(0.5, account.balance, 0.001);
        assertEquals(0.5, user.balance, 0.001);
        assertEquals("恭喜获得擂台奖励", text(R.id.reward_title));
        assertEquals("0.50", text(R.id.gold_num));
        idleUntil("reload", () -> taskButton(0).getText().equals("已领取"));
    }

    /** The system calendar: one calendar, and the events written to it. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Inserts to Events.CONTENT_URI land here; every other insert, such as a reminder, goes to
         * the list below.
         */
        final List<ContentValues> events = new ArrayList<>();
        final List<ContentValues> reminders = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its selection, returns one calendar with _ID 7, which the
            // written event must then carry as CALENDAR_ID.
            MatrixCursor cursor = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            cursor.addRow(new Object[]{7L});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            (uri.equals(Events.CONTENT_URI) ? events : reminders).add(values);
            // The returned id is the event count after the insert, even for a reminder. So the
            // first event gets id 1, and its reminder also gets id 1.
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = events.size();
            // Removes events whose TITLE equals the first selection argument and returns how many
            // went; reminders are left untouched.
            events.removeIf(e -> e.getAsString(Events.TITLE).equals(args[0]));
            return before - events.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void reminderSwitchWritesAndRemovesTheCalendarEvent() {
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // Both calendar permissions are granted in advance, so switching on writes the event at
        // once without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        openSigned();
        page.signSwitch.setChecked(true);
        // The switch state is stored per user, under signChecked as 1 or 0 in preferences named
        // pplwNotify_ plus the user id.
        assertEquals(1, app.getSharedPreferences("pplwNotify_" + account.userId, 0).getInt("signChecked", 0));
        assertEquals(1, calendar.events.size());
        ContentValues event = calendar.events.get(0);
        assertEquals(AppConfig.notifyTitle, event.getAsString(Events.TITLE));
        // The event starts at the time AndroidUtils.getTimeOfHourMillis(8) returns.
        assertEquals(AndroidUtils.getTimeOfHourMillis(8), (long) event.getAsLong(Events.DTSTART));
        assertEquals(7L, (long) event.getAsLong(Events.CALENDAR_ID));
        assertEquals(1, calendar.reminders.size());

        page.signSwitch.setChecked(false);
        // The default here is 1, so reading 0 shows that a 0 was written rather than the key being
        // absent.
        assertEquals(0, app.getSharedPreferences("pplwNotify_" + account.userId, 0).getInt("signChecked", 1));
        assertTrue(calendar.events.isEmpty());
    }

    @Test
    public void reminderAsksForTheCalendarFirst() {
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        openSigned();
        page.signSwitch.setChecked(true);
        // Without the permission the switch turns back off, nothing is written, and a calendar
        // permission request is made instead.
        assertFalse(page.signSwitch.isChecked());
        assertTrue(calendar.events.isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_CALENDAR, request.requestedPermissions[0]);
        // the user allows it
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        // One grant result for each requested permission. After them the switch is on and the
        // event has been written.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(page.signSwitch.isChecked());
        assertEquals(1, calendar.events.size());
    }

    @Test
    public void pullToRefreshReloadsTheTab() {
        openSigned(1, 2);
        idleUntil("arena tasks", () -> page.taskList.size() == 3 && text(R.id.qiandaopage_continuityDays).equals("2"));
        user.signDays.add(LocalDate.now().toEpochDay()); // signed on another phone
        // pull marks the layout refreshing and runs its listener. The reload must fetch the new
        // sign state and the tasks, and also end the refresh.
        pull(page.swipeRefreshLayout);
        idleUntil("reload", () -> text(R.id.qiandaopage_signButton).equals("今日签到奖励已领取")
                && taskButton(0).getText().equals("领取奖励"));
        assertFalse(page.swipeRefreshLayout.isRefreshing());
    }
}
