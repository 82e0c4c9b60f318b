/*
 * Checks the main screen's bottom tabs. It verifies which fragment is visible at start and how tab
 * clicks swap the visible fragment and the checked and unchecked icon drawables. It also checks
 * that a selected extra picks the first tab and leaves other fragments uncreated, and that two
 * back presses exit. The helpers agree, open, controller and main come from TabTest.
 */
package com.eltenex.bubbleforfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends TabTest {

    /**
     * Returns the drawable resource the image was created from, so icon states compare as resource
     * ids such as R.drawable.qiandao_check.
     */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startsOnTheCollectCoinsTab() {
        agree();
        // An intent without a selected extra must land on tabShoujinbi.
        controller = openMain(new Intent());
        main = controller.get();
        assertEquals(MainActivity.tabShoujinbi, main.selectedTab);
        assertTrue(main.shoujinbiFragment.isVisible());
        assertTrue(main.shoujinbiIcon.isSelected());
    }

    @Test
    public void tabButtonsSwitchPagesAndIcons() {
        open(MainActivity.tabShoujinbi);
        main.findViewById(R.id.qiandao_tab).performClick();
        // Fragment changes are committed through the main looper, so it is idled before visibility
        // and icons are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.qiandaopageFragment.isVisible());
        assertTrue(main.shoujinbiFragment.isHidden());
        assertEquals(R.drawable.qiandao_check, icon(main.qiandaoIcon));
        assertEquals(R.drawable.shoujinbi_uncheck, icon(main.shoujinbiIcon));
        // Going through the mypage tab before shoujinbi checks that every other fragment ends
        // hidden, not only the last one left.
        main.findViewById(R.id.mypage_tab).performClick();
        main.findViewById(R.id.shoujinbi_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.shoujinbiFragment.isVisible());
        assertTrue(main.mypageFragment.isHidden());
        assertTrue(main.qiandaopageFragment.isHidden());
        assertEquals(R.drawable.shoujinbi_check, icon(main.shoujinbiIcon));
        assertEquals(R.drawable.mypage_uncheck, icon(main.mypageIcon));
        assertEquals(R.drawable.qiandao_uncheck, icon(main.qiandaoIcon));
    }

    @Test
    public void selectedExtraPicksTheTab() {
        open(MainActivity.tabMypage);
        assertTrue(main.mypageFragment.isVisible());
        // With tabMypage selected at start, the shoujinbi fragment is never created, so the field
        // is null rather than hidden.
        assertNull(main.shoujinbiFragment);
        assertEquals(R.drawable.mypage_check, icon(main.mypageIcon));
    }

    @Test
    public void secondBackPressWithinTwoSecondsExits() {
        open(MainActivity.tabShoujinbi);
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.lastBackPressTime -= 2001; // the first press was over 2 s ago
        // With the stored time pushed more than 2 s back, this press only starts a new window; the
        // immediate third press then finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
