/*
 * Methods marked @JavascriptInterface can be called from JavaScript in a WebView that this object
 * is added to. They return the token, agent id, saved username and platform name.
 */
package com.misavio.bfsy.callback;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.misavio.bfsy.App;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.T;

/**
 * 拒绝混淆的类
 * 以下类为与h5互调的类
 */
public class Xmwhome {

    /**
     * 获取h5的token
     * 
     * @return
     */
    @JavascriptInterface
    public String getToken() {
        String token = T.getToken(null);
        return token;
    }

    /** 获取h5Agent_id */
    @JavascriptInterface
    public String getAgent_id() {
        return App.Agent;
    }

    /** 获取当前登录用户的号码 */
    @JavascriptInterface
    public String getPhone() {
        // Reads the stored value under the key username, and falls back to an empty string when
        // none is stored.
        return SPUtil.getString("username", "");
    }

    /** 启动其他分享来源 */
    @JavascriptInterface
    public void fenxiang() {
        T.toast("\u542f\u52a8\u5206\u4eab..");
    }

    /**
     * 获取当前的平台,ios与安卓h5传递参数不同
     * 
     * @return
     */
    @JavascriptInterface
    public String getPlatfrom() {
        // Always returns the constant android, so page scripts can branch on the platform.
        return "android";
    }

    public void setActivity(Activity activity) {
    }
}
