/*
 * Shows a four-tab trade screen: three tabs list the user's trade records and the fourth shows the
 * coin balance with a withdrawal link. The list tabs set type and call requestData, which sends it
 * as the status parameter, turns each MyTradeBean.Data into a map in groupData, and MyAdapter
 * draws those maps. The withdrawal tab calls getUserCoin, which fills money and withdrawCharge for
 * WithdrawActivity; a 501 result reloads the balance. The static saleId is written by row taps and
 * cancel taps and read by rescindSaleAccount once its dialog is confirmed, which then reloads the
 * list. Every callback touches views found in onViewCreated, so no request may start before it.
 */
package com.misavio.bfsy.fmt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.MyTradeBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.model.info.Urls;
import com.misavio.bfsy.ui.RoleDetailActivity;
import com.misavio.bfsy.ui.WithdrawActivity;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.MyListView;
import com.misavio.bfsy.view.XfermodeRoundImageView;
import com.misavio.bfsy.view.pull.IScrollView;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class TradeMyFragment extends Fragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<IScrollView>, AdapterView.OnItemClickListener {
    private View view;
    private RadioGroup rg;
    private RelativeLayout rl_banner;
    private PullToRefreshScrollView scv;
    private MyListView lv;
    private MyAdapter adapter;
    private LinearLayout null_layout;
    private TextView tv_foot_nomore;

    /**
     * Besides the two listed values, 3 is the value set before any tab change and 4 is the
     * withdrawal tab, which sends no list request.
     */
    private int type = 3;// 1.已出售 2.已收藏
    /**
     * Static, so it is shared by every instance of this fragment and holds whichever id was
     * written last.
     */
    private static String saleId;//要出售的角色id
    /**
     * One map per row, keyed icon, sale_time, money, content, title, name, id, client_id and
     * status; the adapter and onItemClick read these keys.
     */
    private List<Map<String, Object>> groupData = New.list();
    private LinearLayout ll_notice, ll_root;
    private LinearLayout ll_tx;
    private TextView tv_tx, tv_money;
    /**
     * Coin balance as text, "0" until getUserCoin succeeds; passed unchanged to WithdrawActivity.
     */
    private String money = "0";
    private TextView withdraw_charge_tv;
    /**
     * Withdrawal fee percentage from the balance response; stays 0 until a successful response
     * sets it.
     */
    private int withdrawCharge;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not applied.
        view = inflater.inflate(R.layout.fmt_trade_my, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
        ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        ll_tx = (LinearLayout) view.findViewById(R.id.ll_tx);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        withdraw_charge_tv = (TextView) view.findViewById(R.id.withdraw_charge_tv);
        tv_tx = (TextView) view.findViewById(R.id.tv_tx);

        tv_tx.setOnClickListener(this);
        rg = (RadioGroup) view.findViewById(R.id.rg);
        scv = (PullToRefreshScrollView) view.findViewById(R.id.scv);
        lv = (MyListView) view.findViewById(R.id.lv);
        null_layout = (LinearLayout) view.findViewById(R.id.null_layout);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        tv_foot_nomore = (TextView) view.findViewById(R.id.tv_foot_nomore);
        rl_banner = (RelativeLayout) view.findViewById(R.id.rl_banner);
        // Only the pull-from-start gesture is set, so refreshes come through onPullDownToRefresh
        // and replace the rows.
        scv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scv.setOnRefreshListener(this);
        ll_notice.setVisibility(View.GONE);
        rl_banner.setVisibility(View.GONE);

        lv.setOnItemClickListener(this);
        // Loads the list for type 3 before the user changes any tab.
        requestData(false);

        // Each list tab sets type before calling requestData, because the request and the
        // adapter's row states both read it.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_has_buy:
                        type = 3;
                        requestData(false);
                        ll_root.setVisibility(View.VISIBLE);
                        ll_tx.setVisibility(View.GONE);
                        break;

                    case R.id.rb_collect:
                        type = 2;
                        requestData(false);
                        ll_root.setVisibility(View.VISIBLE);
                        ll_tx.setVisibility(View.GONE);
                        break;

                    case R.id.rb_sale:
                        type = 1;
                        requestData(false);
                        ll_root.setVisibility(View.VISIBLE);
                        ll_tx.setVisibility(View.GONE);
                        break;

                    // Hides the list area rather than clearing groupData; any return to a list tab
                    // reloads rows anyway.
                    case R.id.rb_get:
                        type = 4;
                        ll_root.setVisibility(View.GONE);
                        ll_tx.setVisibility(View.VISIBLE);
                        getUserCoin();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only a logged-in user reaches WithdrawActivity, which gets the current balance text
            // and fee; request code 500 is matched in onActivityResult.
            case R.id.tv_tx:
                if (T.checkLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), WithdrawActivity.class);
                    intent.putExtra("money", money);
                    intent.putExtra("withdraw_charge", withdrawCharge);
                    startActivityForResult(intent, 500);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 501 for request 500 reloads the balance; a cancelled or other result
        // leaves the shown balance as it was.
        if (requestCode == 500 && resultCode == 501) {
            getUserCoin();
        }
    }

    /**
     * isloadmore false replaces groupData and true appends to it; the request carries only status,
     * with no page or offset.
     */
    private void requestData(final boolean isloadmore) {
        new WKHttp().get("https://api.trade.example/api/accountsales/select_user_account_info")
                .addParams("status", type)
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String result, int status, String msg) {
                        // Stops the pull indicator before any branch, including the early return
                        // below.
                        scv.onRefreshComplete();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            // Only this exact description clears the rows and shows the empty view
                            // before parsing; any other non-empty description still goes on to
                            // parse the body.
                            if (!TextUtils.isEmpty(jsonObject.optString("error_description", ""))) {
                                if (jsonObject.optString("error_description", "").equals("暂无!")) {
                                    groupData.clear();
                                    adapter.notifyDataSetChanged();
                                    null_layout.setVisibility(View.VISIBLE);
                                    return;
                                }
                            }
                            // A null bean or an empty data list falls to the else branch below.
                            MyTradeBean myTradeBean = New.parse(result, MyTradeBean.class);

                            if (myTradeBean != null && myTradeBean.getData() != null && myTradeBean.getData().size() > 0) {

                                if (!isloadmore) {
                                    groupData.clear();
                                }

                                for (MyTradeBean.Data data : myTradeBean.getData()) {

                                    // The id and client_id values are later cast to String and
                                    // status to Integer, so their types must match those casts.
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("icon", data.getIcon());
                                    map.put("sale_time", data.getSale_at());
                                    map.put("money", data.getMoney());
                                    map.put("content", data.getContent());
                                    map.put("title", data.getTitle());
                                    map.put("name", data.getGamename());
                                    map.put("id", data.getSales_id());
                                    map.put("client_id", data.getClient_id());
                                    map.put("status", data.getStatus());
                                    groupData.add(map);
                                }

                                if (groupData.size() > 0) {
                                    null_layout.setVisibility(View.GONE);
                                } else {
                                    null_layout.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                if (groupData.size() > 0) {
                                    null_layout.setVisibility(View.GONE);
                                } else {
                                    null_layout.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON drops every row and shows the empty view.
                            e.printStackTrace();
                            groupData.clear();
                            adapter.notifyDataSetChanged();
                            null_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(String errorMsg, String result) {
                        scv.onRefreshComplete();
                        // The toast is shown unless errorMsg is exactly the no-data message; an
                        // empty errorMsg also toasts.
                        if (TextUtils.isEmpty(errorMsg) || !errorMsg.equals("无数据")) {
                            T.toast("请求有误，请稍后再试");
                        }
                        // A fresh request that fails leaves no rows of the tab shown before.
                        if (!isloadmore) {
                            groupData.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // A failed append keeps the earlier rows, so the empty view shows only
                        // when nothing is left.
                        if (groupData.size() > 0) {
                            null_layout.setVisibility(View.GONE);
                        } else {
                            null_layout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void getUserCoin() {
        // The list area is hidden on this tab, so the empty view is hidden too.
        null_layout.setVisibility(View.GONE);

        String url = "https://api.trade.example/api/accountsales/user_withdrawal";
        RequestParams params = new RequestParams(url);
        // Multipart POST carrying the Authorization header plus token, platform and agent id as
        // form fields.
        params.addHeader("Authorization", Urls.base64EncodedCredentialsYW);
        List<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("access_token", T.getToken("")));
        list.add(new KeyValue("platform", "android"));
        list.add(new KeyValue("agent_id", App.Agent));
        params.setRequestBody(new MultipartBody(list, "UTF-8"));
        params.setMultipart(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    // A missing coin reads as 0 and passes, so {"data":{}} gives money "0";
                    // {"data":{"coin":120,"withdraw_charge":5}} gives money "120" and a 5% fee
                    // label. A negative coin or no data object shows the error toast and resets
                    // money.
                    if (dataJson != null && dataJson.optInt("coin", 0) >= 0) {
                        money = dataJson.optInt("coin", 0) + "";
                        withdrawCharge = dataJson.optInt("withdraw_charge");
                        withdraw_charge_tv.setText("2.提现手续费为" + withdrawCharge + "%");
                    } else {
                        T.toast("查询用户平台币失败，请联系客服或稍后再试！");
                        money = "0";
                    }
                    // The balance label is set through runOnUiThread with the value chosen above.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_money.setText(money);
                        }
                    });
                } catch (JSONException e) {
                    // An unreadable body resets the shown balance to 0 and toasts the same failure
                    // message.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_money.setText("0");
                        }
                    });
                    e.printStackTrace();
                    T.toast("查询用户平台币失败，请联系客服或稍后再试！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request error first resets the shown balance to 0.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_money.setText("0");
                    }
                });
                try {
                    String error = ex.toString();
                    // The error text is split at "result:" and the second piece is parsed as JSON;
                    // e.g. "... result: {"error_description":"x"}" toasts x. If that piece is not
                    // JSON, nothing is shown to the user.
                    String[] errors = error.split("result:");
                    error = errors.length > 1 ? errors[1] : error;
                    JSONObject jo = new JSONObject(error);
                    String error_description = jo.optString("error_description");
                    T.toast("请求用户平台币失败:" + error_description);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // A cancelled request is reported with the exception text.
                T.toast("请求取消：" + e.toString());
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Cancels the sale whose id is held in the static saleId at the moment the dialog is
     * confirmed: the row whose cancel was tapped. Success is
     * reported only when the "error" field equals "success", and the list is then reloaded for the
     * current tab.
     */
    private void rescindSaleAccount() {
        new WKHttp().get("https://api.trade.example/accountsales/edit_small")
                .addParams("access_token", T.getToken(""))
                .addParams("id", saleId)  //要撤销的角色id
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String result, int status, String msg) {
                        // Stops the pull indicator even though this request is not started by a
                        // pull.
                        scv.onRefreshComplete();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            Log.e("TradeMy", "JSONObject:" + jsonObject.toString());
                            String error = jsonObject.optString("error");
                            // optString returns "" for a missing field, so only an exact "success"
                            // counts; any other value toasts failure.
                            if (error != null && error.equals("success")) {
                                T.toast("撤销成功");
                                // Reloads the current tab from scratch so the cancelled row shows
                                // its new state.
                                requestData(false);
                            } else {
                                T.toast("撤销失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            T.toast("撤销失败");
                        }
                    }

                    @Override
                    public void onFail(String errorMsg, String result) {
                        // A failed cancel leaves the list and saleId unchanged.
                        scv.onRefreshComplete();
                        if (TextUtils.isEmpty(errorMsg) || !errorMsg.equals("无数据")) {
                            T.toast("请求有误，请稍后再试");
                        }
                    }
                });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        // A pull from the top replaces the rows.
        requestData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<IScrollView> refreshView) {
        // A pull from the bottom appends the response rows to the current ones.
        requestData(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Records the tapped row's id in saleId as well; a later cancel tap overwrites it before
        // any dialog appears.
        saleId = (String) groupData.get(position).get("id");
        Intent intent = new Intent(getActivity(), RoleDetailActivity.class);
        intent.putExtra("sales_id", (String) groupData.get(position).get("id"));
        intent.putExtra("client_id", (String) groupData.get(position).get("client_id"));
        // type tells RoleDetailActivity which tab the row came from.
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private class MyAdapter extends BaseAdapter {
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
            // Row ids are plain positions in groupData.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A view holder is created and stored in the tag only on first inflation; recycled
            // views reuse it, so every field is rebound below for the current position.
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.item_trade_sale_list,
                        null);
                holder.trade_sale_state_layout = (RelativeLayout) view.findViewById(R.id.trade_sale_state_layout);
                holder.iv_icon = (XfermodeRoundImageView) view
                        .findViewById(R.id.ic_icon);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
                holder.tv_game_name = (TextView) view.findViewById(R.id.tv_game_name);
                holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
                holder.tv_sale_state = (TextView) view.findViewById(R.id.tv_sale_state);
                holder.iv_del_account = (ImageView) view.findViewById(R.id.iv_del_account);
                view.setTag(holder);
                // Written at inflation only; the cancel tap below sets it again for the row
                // actually tapped.
                saleId = (String) groupData.get(position).get("id");
                // The listener is attached once, when the row view is first inflated. Recycled
                // views keep it, and setClickable below decides whether it can fire. It takes the
                // id of the row it sits in when tapped.
                holder.trade_sale_state_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPositionForView resolves the row the recycled view shows now, so the
                        // id matches the visible row and not the one it was inflated for.
                        saleId = (String) groupData.get(lv.getPositionForView(v)).get("id");
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setTitle("撤销出售小号");
                        builder.setMessage(
                                "确定要撤销出售这个小号么？");
                        builder.setCancelable(true);
                        // Confirming calls rescindSaleAccount, which reads saleId at that moment;
                        // the neutral button only closes the dialog.
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rescindSaleAccount();
                            }
                        });
                        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                });
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // All text and the icon are set on every call because recycled views still hold the
            // previous row's values.
            ViewHelper.setViewValue(getActivity(), holder.iv_icon, groupData.get(position).get("icon"));
            holder.tv_time.setText("上架时间：" + groupData.get(position).get("sale_time"));
            holder.tv_money.setText("￥：" + groupData.get(position).get("money"));
            holder.tv_content.setText((String) groupData.get(position).get("content"));
            holder.tv_title.setText((String) groupData.get(position).get("title"));
            holder.tv_game_name.setText((String) groupData.get(position).get("name"));

            // Tabs other than 3 show a state per status: 0 and 1 show the cancel icon and make the
            // area clickable, while 2, 3 and 4 hide the icon and block the tap.
            if (type != 3) {
                // Cast from the map value put by requestData; a row with no status would fail
                // here.
                int status = (Integer) groupData.get(position).get("status");
                if (status == 0) {
                    holder.tv_sale_state.setText("审核中");
                    holder.tv_sale_state.setTextColor(Color.parseColor("#FF9A0A"));
                    holder.tv_sale_state.setVisibility(View.VISIBLE);
                    holder.iv_del_account.setVisibility(View.VISIBLE);
                    holder.trade_sale_state_layout.setClickable(true);
                } else if (status == 1) {
                    holder.tv_sale_state.setText("出售中");
                    holder.tv_sale_state.setTextColor(Color.parseColor("#333333"));
                    holder.tv_sale_state.setVisibility(View.VISIBLE);
                    holder.iv_del_account.setVisibility(View.VISIBLE);
                    holder.trade_sale_state_layout.setClickable(true);
                } else if (status == 2) {
                    holder.tv_sale_state.setText("交易中");
                    holder.tv_sale_state.setTextColor(Color.parseColor("#333333"));
                    holder.tv_sale_state.setVisibility(View.VISIBLE);
                    holder.iv_del_account.setVisibility(View.GONE);
                    holder.trade_sale_state_layout.setClickable(false);
                } else if (status == 3) {
                    holder.tv_sale_state.setText("已成交");
                    holder.tv_sale_state.setTextColor(Color.parseColor("#333333"));
                    holder.tv_sale_state.setVisibility(View.VISIBLE);
                    holder.iv_del_account.setVisibility(View.GONE);
                    holder.trade_sale_state_layout.setClickable(false);
                } else if (status == 4) {
                    holder.tv_sale_state.setText("已取消");
                    holder.tv_sale_state.setTextColor(Color.parseColor("#333333"));
                    holder.tv_sale_state.setVisibility(View.VISIBLE);
                    holder.iv_del_account.setVisibility(View.GONE);
                    holder.trade_sale_state_layout.setClickable(false);
                }
            } else {
                // Rows on tab 3 show no state and can never open the cancel dialog.
                holder.tv_sale_state.setVisibility(View.GONE);
                holder.iv_del_account.setVisibility(View.GONE);
                holder.trade_sale_state_layout.setClickable(false);
            }


            return view;
        }

        /**
         * Caches the row's child views so findViewById runs once per inflated view.
         */
        class ViewHolder {
            private XfermodeRoundImageView iv_icon;
            private TextView tv_time;
            private TextView tv_title;
            private TextView tv_content;
            private TextView tv_game_name;
            private TextView tv_money;
            private TextView tv_sale_state;
            private RelativeLayout trade_sale_state_layout;
            private ImageView iv_del_account;
        }
    }

    /**
     * Public entry that reloads the balance the same way the withdrawal tab does.
     */
    public void setMoney() {
        getUserCoin();
    }

}
