/*
 * Shows a contact screen with two rows, a QQ account and a phone number, filled from a JSON
 * response fetched over HTTP when the screen opens. Tapping the QQ row hands the account to T.QQ,
 * a long press on any row copies its value, and tapping the phone row asks for confirmation before
 * dialling. Dialling takes a permission path: call at once if CALL_PHONE is granted, otherwise
 * request it. Repeated denial leads through goSetting to the app's system settings page, and
 * onActivityResult checks again on return. The number to dial is kept in callContent between these
 * callbacks.
 */
package com.misavio.bfsy.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.QuickAdapter;
import com.misavio.bfsy.bean.ConnectUsBean;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.DeviceUtil;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;

import java.util.List;
import java.util.Map;

public class ConnetUsActivity extends BaseActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /**
     * Holds this activity so anonymous listeners can pass it as a Context.
     */
    private ConnetUsActivity instance;
    private ImageView iv_back;
    private ListView lv;
    private QuickAdapter adapter;
    /**
     * Each row is a map with key "tv" for the label and "tv_msg" for the value; onItemClick
     * assumes row 0 is QQ and row 1 is the phone.
     */
    public List<Map<String, String>> list;
    private ConnectUsBean data;
    /**
     * Row labels; index 0 is the QQ row and index 1 the phone row, matching the order in which
     * onSuccess adds rows.
     */
    private String[] items;
    /**
     * Created only when a call is attempted without permission; goSetting shows nothing while this
     * is still null.
     */
    AlertDialog.Builder builder;
    private final String[] PER_CALL_PHONE = new String[]{Manifest.permission.CALL_PHONE};
    /**
     * Request code used when asking for the permission; onActivityResult uses CALLPHONE_CODE for
     * the return from settings.
     */
    public final int PER_CALLPHONE_REQUEST_CODE = 19611;
    public final int CALLPHONE_CODE = 19612;
    /**
     * Number chosen at tap time, kept so the permission and settings callbacks can still dial
     * after the tap handler has returned.
     */
    private String callContent = "";
    /**
     * Counts denied results across permission requests; reset to 0 only after a successful call
     * from onActivityResult.
     */
    private int callPhoneCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_connetus);
        instance = this;
        setTitle("联系我们");
        StatusBarCompat.compat(instance);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // initData must run first because the response handler set up in initView indexes items.
        initData();
        initView();
    }

    private void initData() {
        items = new String[]{"客服QQ", "客服电话"};
    }

    private void initView() {
        list = New.list();
        lv = (ListView) findViewById(R.id.lv);
        adapter = new QuickAdapter(instance, list, R.layout.item_lv_connectus,
                new String[]{"tv", "tv_msg"}, new int[]{R.id.tv, R.id.tv_msg});
        bind();
        lv.setAdapter(adapter);
        lv.setOnItemLongClickListener(this);
        lv.setOnItemClickListener(this);
        // The request runs asynchronously, so the list stays empty until onSuccess fills it.
        new WKHttp().get("https://service.example/api/customers/latest").ok(new WKCallback() {
            @Override
            public void onSuccess(String json, int code, String msg) {
                data = New.parse(json, ConnectUsBean.class);
                // If parsing fails or the payload is missing, the rows already shown are kept.
                if (data == null || data.getData() == null) return;
                // Clearing first stops a repeated success from adding duplicate rows.
                list.clear();
                putData(items[0], data.getData().getTencent_qq());
                putData(items[1], data.getData().getTel());
                adapter.notifyDataSetChanged();
                bind();
            }
        });
    }

    public void bind() {
        adapter.setViewBinder(new QuickAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View v, View view, Object data, int position) {
                // Sets the value text straight from the row map at this position; the binder
                // returns false for every view.
                if (view.getId() == R.id.tv_msg) {
                    ((TextView) view).setText(list.get(position).get("tv_msg"));
                }
                return false;
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        String coped = list.get(position).get("tv_msg");
        T.copyToClipboard(this, coped);
        // Returning true consumes the long press, so the item click does not also fire.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final String content = list.get(position).get("tv_msg");
        // Stored for the later callbacks; the confirm dialog below reads the final local copy
        // instead.
        callContent = content;
        switch (position) {
            case 0:
                // The QQ account comes from the parsed response, not from the row text.
                T.QQ(instance, data.getData().getTencent_qq());
                break;
            case 1:
                final DialogHelper.ThreeButtonDialog dialog = new DialogHelper.ThreeButtonDialog(instance, "系统提示", "确定", "取消");
                dialog.setMessage("确认拨打客服电话？");
                dialog.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onClick(View v, int which) {
                        // Only button 0 leads to a call; every other button just closes the
                        // dialog.
                        if (which == 0) {
                            if (DeviceUtil.getInstance().selfPermissionGranted(instance, Manifest.permission.CALL_PHONE)) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + content));
                                startActivity(intent);
                            } else {
                                // The builder is made here so goSetting has a dialog to show if
                                // the request is denied.
                                builder = new AlertDialog.Builder(instance, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                ActivityCompat.requestPermissions(ConnetUsActivity.this, PER_CALL_PHONE, PER_CALLPHONE_REQUEST_CODE);
                            }
                        }
                        // The dialog is closed in every branch.
                        dialog.dismiss();
                    }
                });
                dialog.show();

                break;
        }
    }

    /**
     * Appends one row to the list; the caller must notify the adapter afterwards.
     */
    public void putData(String tv, String tv_msg) {
        Map<String, String> map = New.map();
        map.put("tv", tv);
        map.put("tv_msg", tv_msg);
        list.add(map);
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from the settings page is handled; if permission is still missing, the
        // settings prompt is shown again.
        if (requestCode == CALLPHONE_CODE) {
            if (DeviceUtil.getInstance().selfPermissionGranted(this, Manifest.permission.CALL_PHONE)) {
                callPhoneCount = 0;
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callContent)));
            } else {
                goSetting("通话权限申请", "连续客服电话需要改权限，请在设置权限中给予通话权限", CALLPHONE_CODE);
            }
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, is ignored.
        if (requestCode == PER_CALLPHONE_REQUEST_CODE && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    callPhoneCount += 1;
                }
            }
            // The permission is checked again directly rather than trusted from the results array.
            if (DeviceUtil.getInstance().selfPermissionGranted(this, Manifest.permission.CALL_PHONE)) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callContent)));
            } else if (callPhoneCount > 0) {
                goSetting("通话权限申请", "联系客服电话需要该权限，请在设置权限中给予通话权限", CALLPHONE_CODE);
            }
        }
    }

    /**
     * Fills the shared builder with a non-cancelable dialog: the positive button opens this
     * package's app details settings with startActivityForResult, so that requestCode comes back
     * to onActivityResult, and the neutral button closes the dialog.
     */
    public void goSetting(String title, String message, final int requestCode) {
        if (builder != null) {
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    // If the settings screen cannot be started, the error is printed and the
                    // dialog stays open.
                    try {
                        startActivityForResult(intent, requestCode);
                        dialog.dismiss();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            });
            builder.setNeutralButton("算了不联系客服了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
