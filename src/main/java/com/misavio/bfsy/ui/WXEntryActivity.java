/*
 * Provides the WeChat callback entry point entirely through the inherited social SDK activity.
 */
package com.misavio.bfsy.ui;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {}
