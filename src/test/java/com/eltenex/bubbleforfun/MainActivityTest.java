package com.eltenex.bubbleforfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnTheCollectCoinsTab() {
        agree();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainActivity.tabShoujinbi, main.selectedTab);
        assertTrue(main.shoujinbiFragment.isVisible());
        assertTrue(main.shoujinbiIcon.isSelected());
    }
}
