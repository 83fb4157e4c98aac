/*
 * Ends a pull-to-refresh animation half a second after the call, with one overload each for the
 * scroll, list and grid variants.
 */
package com.misavio.bfsy.callback;

import android.os.Handler;

import com.misavio.bfsy.view.pull.PullToRefreshGridView;
import com.misavio.bfsy.view.pull.PullToRefreshListView;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

/**
 * 关于刷新的
 */
public class Test {


    public static void pull(final PullToRefreshScrollView scv) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread. onRefreshComplete then runs on that thread after
        // 500 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                scv.onRefreshComplete();
            }
        }, 500);
    }

    public static void pull(final PullToRefreshListView scv) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                scv.onRefreshComplete();
            }
        }, 500);
    }

    public static void pull(final PullToRefreshGridView scv) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                scv.onRefreshComplete();
            }
        }, 500);
    }

}
