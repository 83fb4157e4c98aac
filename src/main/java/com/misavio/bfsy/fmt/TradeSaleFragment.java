/*
 * Runs a sale form for a game sub-account: the seller picks a game, a small role, a price and
 * three to nine images, then submits them as one multipart POST. setClient_id stores the game id
 * and name, and the small-role picker needs that id before it can fetch roles into groupData for a
 * dialog. mSelected is shared by the image grid, the picker and the upload, and it holds the
 * chosen image Uris plus one "add" placeholder Uri (the field uri). A successful submit calls
 * clearUi, which resets every field and leaves only the placeholder in the grid.
 */
package com.misavio.bfsy.fmt;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.SmallRoleBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.model.info.Urls;
import com.misavio.bfsy.ui.SelectGameActivity;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.pull.IScrollView;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class TradeSaleFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<IScrollView> {

    private GridView gv;
    private View view;
    /**
     * Placeholder Uri for the "add picture" tile, built in onCreateView; tiles are compared
     * against it by string to tell the add button from real images.
     */
    private Uri uri;
    //已经选中的图片
    private List<Uri> mSelected = New.list();
    private MyAdapter adapter;
    private RelativeLayout rl_sale;
    private TextView tv_game_name;
    private TextView tv_get_small;
    private PullToRefreshScrollView scv;
    private EditText edt_money;
    private TextView tv_coin;
    private EditText edt_server;
    private EditText edt_second_code;
    private EditText edt_title;
    private EditText edt_content;
    private Dialog userDialog;
    private ListView lv;
    /**
     * Small-role rows for the dialog, each a map with "name" (shown) and "id" (sent as small_id).
     */
    private List<Map<String, Object>> groupData = New.list();
    private MyAdapterList myAdapterList;
    private RelativeLayout rl_close;
    /**
     * Game id set through setClient_id; ll_slt_user refuses to load small roles while it is empty,
     * and clearUi blanks it.
     */
    private String client_id;
    private String role_id;
    private LinearLayout ll_slt_game;
    private LinearLayout ll_slt_user;
    /**
     * Set by clearUi; the next invalid price entry then skips its warning toast once and resets
     * this flag to false.
     */
    private boolean isclear = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fmt_trade_sale, null);
        //添加图片
        Resources r = getActivity().getResources();
        uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + r.getResourcePackageName(R.drawable.ic_add_pic)
                + "/" + r.getResourceTypeName(R.drawable.ic_add_pic) + "/" + r.getResourceEntryName(R.drawable.ic_add_pic));
        return view;
    }

    /**
     * isClick decides whether the dialog opens: a tap on ll_slt_user passes true, while a
     * pull-to-refresh passes false and only refreshes the list.
     */
    private void reqeustSmallRole(final boolean isClick) {
        if (T.checkLogin(getActivity())) {
            new WKHttp().get("https://api.trade.example/api/accountsales/select_small")
                    .addParams("accessToken", T.getToken(""))
                    .addParams("client_id", client_id)
                    .ok(new ZWKCallback() {
                        @Override
                        public void onSuccess(String result, int code, String msg) {
                            SmallRoleBean bean = New.parse(result, SmallRoleBean.class);
                            if (bean != null && bean.getData() != null && bean.getData().size() > 0) {
                                // groupData is cleared only when the reply holds at least one
                                // role, so an empty reply keeps the previous list.
                                groupData.clear();
                                for (SmallRoleBean.Data item : bean.getData()) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("name", item.getUsername());
                                    map.put("id", item.getUser_small_id());
                                    groupData.add(map);
                                }
                                showSltUser(isClick);
                            } else {
                                T.toast("该账户下没有小号，无法出售");
                            }
                        }

                        @Override
                        public void onFail(String error, String s1) {
                            // An empty error gets a generic toast and the literal no-data message
                            // gets a "no accounts" toast; any other error text shows nothing.
                            if (TextUtils.isEmpty(error)) {
                                T.toast("查询小号出错，请稍后再试");
                            } else if (error.equals("无数据")) {
                                T.toast("该账号下无可出售小号");
                            }
                        }
                    });
        } else T.toast("请先登陆");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gv = (GridView) view.findViewById(R.id.gv);
        rl_sale = (RelativeLayout) view.findViewById(R.id.rl_sale);

        ll_slt_game = (LinearLayout) view.findViewById(R.id.ll_slt_game);
        ll_slt_user = (LinearLayout) view.findViewById(R.id.ll_slt_user);

        tv_coin = (TextView) view.findViewById(R.id.tv_coin);
        tv_game_name = (TextView) view.findViewById(R.id.tv_game_name);
        tv_get_small = (TextView) view.findViewById(R.id.tv_get_small);

        scv = (PullToRefreshScrollView) view.findViewById(R.id.scv);
        // Only the pull-down gesture is enabled, and it reloads the small-role list.
        scv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scv.setOnRefreshListener(this);

        edt_money = (EditText) view.findViewById(R.id.edt_money);
        //过滤
        edt_money.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cursor positions are saved before any edit, so the removal below targets the
                // character just typed.
                selectionStart = edt_money.getSelectionStart();
                selectionEnd = edt_money.getSelectionEnd();
                if (edt_money.getText().length() > 0) {
                    // Checks the whole text against isOnlyPointNumber; for example "12.345" fails,
                    // so the character before the cursor is deleted, leaving "12.34".
                    if (!isOnlyPointNumber(edt_money.getText().toString())) {
                        tv_coin.setText("0");
                        if (!isclear)
                            T.toast("您输入的数字保留在小数点后两位");
                        else isclear = false;
                        if (selectionStart > 0) {
                            s.delete(selectionStart - 1, selectionEnd);
                            // setText puts the trimmed text back, which calls this watcher again
                            // with the shortened text.
                            edt_money.setText(s);
                        }
                    }
                }
                // The coin label shows the price times ten, built by appending the float to a
                // string: "3.5" gives "35.0". A cursor at position 0 (empty field) shows "0".
                if (selectionStart > 0) {
                    float num = Float.parseFloat(s.toString().trim());
                    num = num * 10;
                    tv_coin.setText(num + "");
                } else {
                    tv_coin.setText("0");
                }
            }
        });

        edt_server = (EditText) view.findViewById(R.id.edt_server);
        edt_title = (EditText) view.findViewById(R.id.edt_title);
        edt_content = (EditText) view.findViewById(R.id.edt_content);
        edt_second_code = (EditText) view.findViewById(R.id.edt_second_code);

        adapter = new MyAdapter();
        gv.setAdapter(adapter);
        // Seeds the grid with the placeholder tile; mSelected must already hold it before the
        // first tap, because onItemClick only reacts to the placeholder.
        setImage(mSelected);
        gv.setOnItemClickListener(this);
        rl_sale.setOnClickListener(this);
        ll_slt_game.setOnClickListener(this);
        ll_slt_user.setOnClickListener(this);
        initSelectDialog();
    }


    //只允许最多两位小数的数字
    public static boolean isOnlyPointNumber(String number) {
        // One or more digits, an optional dot, then at most two digits: "12", "12." and "12.34"
        // match; ".5" and "1.234" do not.
        String regex = "^\\d+\\.?\\d{0,2}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(number);
        return m.matches();
    }


    public void setImage(List<Uri> uri) {
        // The parameter shadows the placeholder field; this.uri is the placeholder and uri is the
        // new list, which becomes the shared list.
        mSelected = uri;
        //这里是关键，判断有咩有添加按钮的图片，如果有，集合里面不添加，如果没有，就添加
        if (uri.size() < 9) {
            if (!uri.contains(this.uri)) {
                uri.add(this.uri);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the placeholder tile opens the picker; taps on image tiles do nothing here and
        // removal goes through their close button.
        if (mSelected.get(position).toString().equals(uri.toString())) {
            try {
                //打开选择,本次允许选择的数量
                Matisse.from(getActivity())
                        .choose(MimeType.allOf()).countable(true).maxSelectable(9).gridExpectedSize(240).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).thumbnailScale(1f).imageEngine(new GlideEngine()).theme(R.style.Matisse_Dracula).forResult(998);
            } catch (Exception e) {
                T.toast("无文件读取权限");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_sale:
                String title = edt_title.getText().toString().trim();
                String content = edt_content.getText().toString().trim();
                String money = edt_money.getText().toString().trim();
                String server = edt_server.getText().toString().trim();
                String secondPassword = edt_second_code.getText().toString().trim();
                // Fields are checked in order and the first missing one stops the submit with its
                // own toast; the second password is optional.
                if (TextUtils.isEmpty(title)) {
                    T.toast("商品标题必须填写！");
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    T.toast("商品内容必须填写！");
                    return;
                }
                if (TextUtils.isEmpty(money)) {
                    T.toast("商品价格必须填写！");
                    return;
                }
                if (TextUtils.isEmpty(server)) {
                    T.toast("商品区服必须填写！");
                    return;
                }
                if (TextUtils.isEmpty(role_id)) {
                    T.toast("必须选择一个小号");
                    return;
                }

                // The size counts the placeholder while fewer than nine images are chosen: 2
                // images plus placeholder is 3 and is rejected, while 3 images plus placeholder is
                // 4 and passes.
                if (mSelected.size() > 0 && mSelected.size() < 4) {
                    T.toast("选图请3-9张");
                    return;
                }

                requestPostPic(title, content, money, server, role_id, secondPassword);
                break;
            case R.id.ll_slt_game:
                if (T.checkLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), SelectGameActivity.class);
                    intent.putExtra("type", "trade_sale");
                    startActivity(intent);
                }
                break;
            case R.id.ll_slt_user:
                // client_id comes from the game chosen through SelectGameActivity and
                // setClient_id; without it the small-role request is not sent.
                if (TextUtils.isEmpty(client_id)) {
                    T.toast("请先选择游戏");
                    return;
                }
                reqeustSmallRole(true);
                break;
        }
    }

    //初始化选择小号dialog
    private void initSelectDialog() {
        // The dialog and its list adapter are built once and reused; later loads only refresh
        // myAdapterList over groupData.
        if (userDialog == null) {
            userDialog = new Dialog(getActivity(), R.style.Mydialog);
            userDialog.setContentView(R.layout.dialog_select_user);
            rl_close = (RelativeLayout) userDialog.findViewById(R.id.rl_close);
            rl_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userDialog.dismiss();
                }
            });
            lv = (ListView) userDialog.findViewById(R.id.lv);
            myAdapterList = new MyAdapterList();
            lv.setAdapter(myAdapterList);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (groupData != null) {
                        // Picking a row stores its id for the submit and shows its name on the
                        // form, then closes the dialog.
                        role_id = (String) groupData.get(position).get("id");
                        tv_get_small.setText((String) groupData.get(position).get("name"));
                        userDialog.dismiss();
                    }
                }
            });
        }
    }

    class MyAdapterList extends BaseAdapter {
        @Override
        public int getCount() {
            return groupData.size();
        }

        @Override
        public Object getItem(int position) {
            return groupData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder h = null;
            View v;
            if (convertView == null) {
                h = new ViewHolder();
                v = View.inflate(getActivity(), R.layout.recover_lv_item, null);
                h.tv_name = (TextView) v.findViewById(R.id.tv_name);
                h.tv_money = (TextView) v.findViewById(R.id.tv_money);
                v.setTag(h);
            } else {
                v = convertView;
                h = (ViewHolder) v.getTag();
            }
            // The row layout is shared with another list, so the money view is hidden and only the
            // role name is shown.
            h.tv_money.setVisibility(View.GONE);
            h.tv_name.setText((String) groupData.get(position).get("name"));
            return v;
        }

        class ViewHolder {
            private TextView tv_name;
            private TextView tv_money;
        }
    }

    private void showSltUser(boolean b) {
        // The dialog opens only when it is not already showing and b is true; the adapter is
        // refreshed in both cases.
        if (userDialog != null) {
            if (!userDialog.isShowing() && b) userDialog.show();
            myAdapterList.notifyDataSetChanged();
        }
    }

    /**
     * 上传图片+提交联网
     *
     * @param title    标题
     * @param content  内容
     * @param money    价格
     * @param server   区服
     * @param role_id  小号id
     * @param password 二密
     */
    private void requestPostPic(String title, String content, String money, String server, String role_id, String password) {
        RequestParams params = new RequestParams("https://api.trade.example/api/accountsales/create");
        // The Authorization header comes from a fixed value in Urls, while the user's login token
        // is sent separately as the access_token form field.
        params.addHeader("Authorization", Urls.base64EncodedCredentialsYW);
        params.addHeader("Content-Type", "multipart/form-data");

        // 添加文本信息
        List<KeyValue> list = new ArrayList<KeyValue>();
        list.add(new KeyValue("access_token", T.getToken("")));
        list.add(new KeyValue("client_id", client_id));
        list.add(new KeyValue("small_id", role_id));
        list.add(new KeyValue("server_id", server));
        list.add(new KeyValue("title", title));
        list.add(new KeyValue("content", content));
        list.add(new KeyValue("sale_price", money));
        list.add(new KeyValue("platform", "android"));
        list.add(new KeyValue("agent_id", App.Agent));
        //二密若为空则客户端不传
        if (!TextUtils.isEmpty(password)) list.add(new KeyValue("second_password", password));

        // Every entry of mSelected is tried, including the placeholder; its android.resource
        // scheme makes getFileByUri return null, so it is skipped.
        if (mSelected.size() > 0) {
            // 添加文件
            for (int i = 1; i <= mSelected.size(); i++) {
                try {
                    File file = getFileByUri(mSelected.get(i - 1), getActivity());
                    if (file != null) list.add(new KeyValue("images[]", file));
                } catch (Exception e) {
                    Log.e("e", e.toString());
                }
            }
        }

        params.setRequestBody(new MultipartBody(list, "UTF-8"));
        params.setMultipart(true);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The server signals acceptance with error equal to "success"; any other value
                    // shows its error_description.
                    if (object.optString("error").equals("success")) {
                        T.toast_long("提交成功！请等待审核");
                        clearUi();
                    } else {
                        T.toast("提交失败:" + object.optString("error_description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    T.toast("提交失败，请联系客服或稍后再试！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                try {
                    String cc = ex.toString();
                    // The error text is expected to carry the server body after "result:"; without
                    // that marker the split has no second part, and the exception is caught and a
                    // generic toast is shown.
                    String cc_re = cc.split("result:")[1];
                    JSONObject object = new JSONObject(cc_re);
                    T.toast("提交失败:" + object.optString("error_description"));
                } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    T.toast("请求失败，请联系客服或稍后再试！");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                T.toast("请求取消：" + cex.toString());
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //清空
    private void clearUi() {
        if (getActivity() == null) return;
        // Resets the form on the UI thread; it returns at once if the fragment is no longer
        // attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isclear = true;
                mSelected.clear();
                // The placeholder is put back so the grid still shows an add tile and onItemClick
                // can open the picker again.
                mSelected.add(uri);
                client_id = "";
                role_id = "";
                adapter.notifyDataSetChanged();
                tv_game_name.setText("请选择游戏>");
                tv_get_small.setText("请选择小号>");
                edt_server.setText("");
                // Clearing the price goes through the watcher with empty text, so isclear stays
                // true until the next invalid entry.
                edt_money.setText("");
                tv_coin.setText("0");
                edt_title.setText("");
                edt_content.setText("");
                edt_second_code.setText("");
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        reqeustSmallRole(false);
        // The refresh indicator is stopped right away, without waiting for the small-role reply.
        scv.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<IScrollView> refreshView) {
    }

    /**
     * Must be called after onViewCreated, since it writes to tv_game_name; it does not clear a
     * small role picked for another game.
     */
    public void setClient_id(String client_id, String gameName) {
        this.client_id = client_id;
        tv_game_name.setText(gameName);
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSelected.size();
        }

        @Override
        public Object getItem(int position) {
            return mSelected.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            View v;
            if (convertView == null) {
                h = new ViewHolder();
                v = View.inflate(getActivity(), R.layout.item_iv_slt, null);
                h.iv_content = (ImageView) v.findViewById(R.id.iv_content);
                h.rl_close = (RelativeLayout) v.findViewById(R.id.rl_close);
                v.setTag(h);
            } else {
                v = convertView;
                h = (ViewHolder) v.getTag();
            }
            h.iv_content.setImageURI(mSelected.get(position));
            // The placeholder tile hides its close button; image tiles get one that removes that
            // entry from the shared list.
            if (mSelected.get(position).toString().equals(uri.toString())) {
                h.rl_close.setVisibility(View.GONE);
            } else {
                h.rl_close.setVisibility(View.VISIBLE);
                h.rl_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After removal the placeholder is restored if missing: removing one of 9
                        // images leaves 8, and the placeholder makes 9 tiles again.
                        mSelected.remove(position);
                        if (mSelected.size() < 9) {
                            if (!mSelected.contains(uri)) mSelected.add(uri);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            return v;
        }

        class ViewHolder {
            private ImageView iv_content;
            private RelativeLayout rl_close;
        }
    }

    private final int REQUEST_PERMISSION_CODE = 10010;

    /**
     * Turns a picked Uri into a File path: file Uris are matched in MediaStore by their path,
     * content Uris are queried for their DATA column, and any other scheme returns null.
     */
    public static File getFileByUri(Uri uri, Context context) {
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getEncodedPath();
            if (path != null) {
                // The encoded path is decoded first so it can match the DATA column exactly.
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA},
                        buff.toString(), new String[]{path}, null);
                int index = 0;
                int dataIdx = 0;
                // If several rows match, path ends up as the last row's DATA; with no rows the
                // decoded path is kept.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    path = cur.getString(dataIdx);
                }
                cur.close();
                if (index != 0) {
                    // The content Uri built from the row id is only printed and is not returned.
                    Uri u = Uri.parse("content://media/external/images/media/" + index);
                    System.out.println("temp uri is :" + u);
                }
            }
            if (path != null) {
                return new File(path);
            }
        } else if ("content".equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            // path is read only when the query has a first row; the cursor is closed before the
            // File is built.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            }
            cursor.close();
            return new File(path);
        }
        return null;
    }
}
