/*
 * Wires a screen's search bar (view id ll_search) so that a tap logs a statistics event tagged
 * with the caller's umTag and then opens SearchGameActivity with extra type "normal". getInstance
 * hands out one lazily created shared instance; it holds no state, so both setSearch overloads
 * behave the same whichever instance calls them.
 */
package com.misavio.bfsy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.misavio.bfsy.R;
import com.misavio.bfsy.ui.SearchGameActivity;
import com.misavio.bfsy.utils.T;

public class PageAdapter {

    public static PageAdapter instance;

    public static PageAdapter getInstance() {
        if (instance == null) {
            instance = new PageAdapter();
        }
        return instance;
    }

    public void setSearch(final Activity ctx, final String umTag) {
        ctx.findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T.Statistics("02", "enter", umTag);
                Intent intent = new Intent();
                intent.putExtra("type", "normal");
                intent.setClass(ctx, SearchGameActivity.class);
                ctx.startActivity(intent);
            }
        });
    }

    /**
     * When v is given, ll_search is looked up inside that view; with null, the activity's own
     * content is searched instead.
     */
    public void setSearch(final Activity ctx, View v, final String umTag) {

        View view = v;
        if (view == null) {
            view = ctx.findViewById(R.id.ll_search);
        } else {
            view = v.findViewById(R.id.ll_search);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T.Statistics("02", "enter", umTag);
                Intent intent = new Intent();
                intent.putExtra("type", "normal");
                intent.setClass(ctx, SearchGameActivity.class);
                ctx.startActivity(intent);
            }
        });
    }


}
