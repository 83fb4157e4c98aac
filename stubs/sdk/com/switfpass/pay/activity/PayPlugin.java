// Stand-in written for this project for SwiftPass pay's PayPlugin (WeChat pay through SwiftPass).
// Billing stand-in: unifiedH5Pay opens this screen for a result, and it answers at once that the
// order was not paid: result code RESULT_CANCELED with the extra resultCode = "fail".
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin extends Activity {
    private static final int REQUEST_PAY = 0x5f01;

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        activity.startActivityForResult(new Intent(activity, PayPlugin.class).putExtra("order", msg), REQUEST_PAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("resultCode", "fail"));
        finish();
    }
}
