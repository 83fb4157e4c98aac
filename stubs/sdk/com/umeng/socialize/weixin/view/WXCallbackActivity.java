// Stand-in written for this project for Umeng share's WXCallbackActivity, the screen WeChat opens to
// report a share. No WeChat answer can reach this build, so it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
