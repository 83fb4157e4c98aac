/*
 * Fetches one page of withdrawal records for a BfMoneyRecordInterface view. getBfMoneyRecordList
 * starts a new thread that sends a GET request through WKHttp, with the page number and item count
 * wrapped in a map under the "map" parameter. On success the body is parsed on the UI thread and
 * the inner data list goes to the view. On failure a toast is shown and the view receives null.
 */
package com.misavio.bfsy.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.misavio.bfsy.Interface.BfMoneyRecordInterface;
import com.misavio.bfsy.bean.BfMoneyRecordBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;

import java.util.List;
import java.util.Map;

public class BfMoenyRecordPresenter extends BasePresenter<BfMoneyRecordInterface> {

    public BfMoenyRecordPresenter(BfMoneyRecordInterface view) {
        mView = view;
    }

    public void getBfMoneyRecordList(final Context context, final int pageNo, final int pageSize) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = New.map();
                map.put("page", pageNo);
                map.put("items", pageSize);
                new WKHttp().get("http://api.example/api/accountsales/withdrawal").addParams("map", map).ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(final String relust, int tag, String message) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty body skips the view call entirely, so the view then
                                // gets neither a list nor null.
                                if (!TextUtils.isEmpty(relust)) {
                                    BfMoneyRecordBean bean = New.parse(relust, BfMoneyRecordBean.class);
                                    List<BfMoneyRecordBean.DataBeanX.DataBean> list = bean.getData().getData();
                                    mView.onGetBfMoneyRecordList(list);
                                }
                            }
                        });
                    }


                    @Override
                    public void onFail(String message, String tag) {
                        T.toast(message);
                        // null is how the view learns that this request took the failure path.
                        mView.onGetBfMoneyRecordList(null);

                    }

                });
            }
        }).start();
    }
}
