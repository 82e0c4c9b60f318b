/*
 * Checks kefuActivity's title and starting page, and how its two buttons treat the WebView
 * history. Back steps back in the page while an earlier entry exists, and finishes the activity
 * once none is left. Close finishes even when the page could still go back.
 */
package com.eltenex.bubbleforfun.kefuCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.eltenex.bubbleforfun.AppTest;
import com.eltenex.bubbleforfun.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class kefuActivityTest extends AppTest {

    @Test
    public void showsThePageGoesBackInItThenOutAndCloses() {
        kefuActivity kefu = Robolectric.buildActivity(kefuActivity.class).setup().get();
        assertEquals("客服中心", kefu.titleBar.titleText.getText().toString());
        assertEquals("https://cdn.service.example/test/customer-service/index.html", shadowOf(kefu.webView).getLastLoadedUrl());
        // WebView loads nothing here: the page's history is what a visit to a second page would leave
        shadowOf(kefu.webView).pushEntryToHistory("https://cdn.service.example/test/customer-service/index.html");
        shadowOf(kefu.webView).pushEntryToHistory("https://cdn.service.example/test/customer-service/faq.html");
        kefu.findViewById(R.id.back_btn).performClick();
        // With two history entries the first back click goes back once. The second click finds no
        // earlier page, so it finishes the activity instead of calling goBack again.
        assertEquals(1, shadowOf(kefu.webView).getGoBackInvocations());
        assertFalse(kefu.isFinishing());
        kefu.findViewById(R.id.back_btn).performClick();
        assertTrue(kefu.isFinishing());

        kefuActivity again = Robolectric.buildActivity(kefuActivity.class).setup().get();
        // The page reports that it can go back, which close disregards.
        shadowOf(again.webView).setCanGoBack(true);
        again.findViewById(R.id.close_btn).performClick();
        assertTrue(again.isFinishing());
    }
}
