/*
 * Passes "xmw.bfsy.download" broadcasts, which DownloadService.UpdateDownLoadState sends with the
 * current DownloadBean, to the callback given at construction. Because there is no no-argument
 * constructor, the receiver can only be registered from code.
 */
package com.misavio.bfsy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.misavio.bfsy.bean.DownloadBean;

public class DownLoadReceiver extends BroadcastReceiver {
    DownLoadReceiverCallback call;

    public interface DownLoadReceiverCallback {
        void onCall(DownloadBean model, int flag);
    }

    public DownLoadReceiver(DownLoadReceiverCallback callback) {
        super();
        this.call = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("xmw.bfsy.download".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                DownloadBean model = (DownloadBean) bundle.getSerializable("model");
                // the download broadcast may carry no "tag" extra
                int flag = bundle.getInt("tag");
                call.onCall(model, flag);
            }
        }
    }
}
