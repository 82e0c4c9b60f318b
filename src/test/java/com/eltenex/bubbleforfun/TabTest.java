package com.eltenex.bubbleforfun;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Base of the tests that drive MainActivity's tabs: opens it on a tab (the test base closes it). */
public abstract class TabTest extends AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    /**
     * Keeps the controller so the test base can close the activity. The "selected" extra picks
     * which tab MainActivity shows first.
     */
    protected MainActivity open(int tab) {
        controller = openMain(new Intent().putExtra("selected", tab));
        return main = controller.get();
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The user pulls the page down: the layout's refresh listener runs. */
    protected static void pull(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        // setRefreshing alone does not call the listener, so the listener is read from the private
        // field and run. The field name must match the support library's.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }
}
