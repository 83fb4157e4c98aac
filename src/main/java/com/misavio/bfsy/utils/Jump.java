/*
 * Builds intents for the web page, game detail and card list screens, putting the extras each one
 * reads, and starts them all through start.
 */
package com.misavio.bfsy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.misavio.bfsy.ui.CardNumActivity;
import com.misavio.bfsy.ui.NewGameDetailActivity;
import com.misavio.bfsy.ui.WebViewActivity;

/**
 * 页面跳转
 */
public class Jump {

    /** 打开网页, title为标题栏文字 */
    public static void web(Context ctx, String url, String title) {
        // Both extras are strings, and WebViewActivity reads them in its onCreate.
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        start(ctx, intent);
    }

    /** 打开网页 (活动、banner) */
    public static void web(Context ctx, String url, String title, int type) {
        // Opens the same screen as web(ctx, url, title).
        web(ctx, url, title);
    }

    /** 打开网页 (活动、banner), title为标题栏文字 */
    public static void web(Context ctx, String url, String title, String name, int type) {
        web(ctx, url, title);
    }

    /** 打开游戏详情, zk为折扣 ("" 或 "0" 不显示) */
    public static void game(Context ctx, String clientId, String zk) {
        Intent intent = new Intent(ctx, NewGameDetailActivity.class);
        intent.putExtra("client_id", clientId);
        intent.putExtra("zk", zk);
        start(ctx, intent);
    }

    /** 打开礼包列表, type: 0 全部, 1 热门, 2 最新 */
    public static void card(Context ctx, int type) {
        Intent intent = new Intent(ctx, CardNumActivity.class);
        // type goes in as an int extra, so the receiving screen has to read it with getIntExtra.
        intent.putExtra("type", type);
        start(ctx, intent);
    }

    /** Outside an activity (a service, the application) the screen needs a task of its own. */
    private static void start(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
