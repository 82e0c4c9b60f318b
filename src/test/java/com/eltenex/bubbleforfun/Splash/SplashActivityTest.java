/*
 * Drives SplashActivity through its consent flow. On first launch the agreement shows with its
 * button disabled, and the links open the agreement and privacy screens. Agreeing stores sla=1 in
 * popSLA, starts MainActivity and finishes the splash. A later launch goes straight to
 * MainActivity, while exit finishes without storing consent.
 */
package com.eltenex.bubbleforfun.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.eltenex.bubbleforfun.AboutUs.privacyActivity;
import com.eltenex.bubbleforfun.AboutUs.slaActivity;
import com.eltenex.bubbleforfun.AppTest;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTest {

    /** Leaves MainActivity as the user would, so its tabs' timers stop and late answers land in this test. */
    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Takes and removes the next recorded start, so two calls in a row report two different
     * launches; it gives null when nothing was started.
     */
    private static String next(SplashActivity splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstStartAsksConsentThenOpensCollectCoins() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().recreate().get(); // e.g. turned while asking
        assertTrue(splash.findViewById(R.id.sla_button).isShown());
        // The button starts disabled; once sla_agree is ticked below, the click goes through.
        assertFalse(splash.findViewById(R.id.sla_button).isEnabled());
        splash.findViewById(R.id.sla_link).performClick();
        assertEquals(slaActivity.class.getName(), next(splash));
        splash.findViewById(R.id.privacy_sla_link).performClick();
        assertEquals(privacyActivity.class.getName(), next(splash));

        ((CheckBox) splash.findViewById(R.id.sla_agree)).setChecked(true);
        splash.findViewById(R.id.sla_button).performClick();
        // Consent is the int 1 under key sla in popSLA. Since 0 is the default read when the key
        // is absent, a missing value counts as not agreed.
        assertEquals(1, app.getSharedPreferences("popSLA", 0).getInt("sla", 0));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity activity = openMain(intent).get();
        assertEquals(MainActivity.tabShoujinbi, activity.selectedTab);
        assertTrue(activity.shoujinbiFragment.isVisible());

        SplashActivity second = start();
        // The second launch finds the stored consent, so no consent view is inflated and the
        // button lookup returns null.
        assertNull(second.findViewById(R.id.sla_button));
        assertEquals(MainActivity.class.getName(), next(second));
        assertTrue(second.isFinishing());
    }

    @Test
    public void exitLeavesWithoutConsent() {
        SplashActivity splash = start();
        splash.findViewById(R.id.exit_text).performClick();
        assertTrue(splash.isFinishing());
        assertNull(next(splash));
        // Exit stores nothing, so the next launch asks again and shows the button.
        assertEquals(0, app.getSharedPreferences("popSLA", 0).getInt("sla", 0));
        assertTrue(start().findViewById(R.id.sla_button).isShown());
    }
}
