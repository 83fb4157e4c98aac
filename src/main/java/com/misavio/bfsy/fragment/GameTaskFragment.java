/*
 * Shows one game's task list. Each onResume requests the task info for the game id taken from the
 * host activity's intent. The Handler built in onCreateView gets the reply as message 0, parses it
 * into gametaskModel, refills taskInfo in place and notifies MyAdapter. The adapter styles each
 * row by its status string and gives "draw" rows a getXMBListener that claims coins through
 * getXMB; reply 9 then re-requests the list so the row states refresh. The start button runs
 * startTask2. Because gametaskModel and packageName are set only by a successful reply, startTask2
 * only logs until that reply has come.
 */
package com.misavio.bfsy.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.misavio.bfsy.R;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.model.DownloadModel;
import com.misavio.bfsy.model.ErrorModel;
import com.misavio.bfsy.model.GameTaskDetailModel;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.ui.MyGameActivity;
import com.misavio.bfsy.ui.Tabs2Activity;
import com.misavio.bfsy.utils.DatabaseHelper;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.MyListView;

import java.util.HashMap;
import java.util.List;

public class GameTaskFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Reread from preferences on every requestData; an empty string means no user is logged in, so
     * the account parameter is left out.
     */
    private String account = "";
    private GameTaskDetailModel gametaskModel;
    /**
     * Backing list of MyAdapter; it is created once in initView and afterwards only cleared and
     * refilled, so the adapter always reads this same instance.
     */
    private List<GameTaskDetailModel.Data.Info> taskInfo = null;
    /**
     * Stays null until the first task reply arrives, which is what startTask2 checks before doing
     * anything.
     */
    private String packageName = null;
    /**
     * Read from the host activity's "gameid" intent extra and sent as client_id in every task info
     * request.
     */
    private String gameid = null;
    /**
     * Taken from the reply and used only in the toast shown when a download starts.
     */
    private String keyword = null;
    private MyListView mlv;
    private Button btn_starttask;
    /**
     * Public so HttpUtil can post replies to it; it is created at the end of onCreateView, before
     * onResume sends the first request.
     */
    public Handler handler;
    public MyAdapter adapter;
    private RelativeLayout rl_null;
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fmt_game_task_info);
        // initData must run before any request so gameid is set, and initView must create taskInfo
        // and the adapter before the handler can fill them.
        initData();
        initView();
        handler = createHandler();
    }

    private void initData() {
        gameid = getActivity().getIntent().getStringExtra("gameid");
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Sets the activity title only when this page becomes visible to the user.
        if (isVisibleToUser) {
            getActivity().setTitle("任务详情");
        }
    }
    
    @Override
    public void onResume() {
        // Requesting again on every resume refreshes the task statuses after the user comes back
        // from the game or the login screen.
        super.onResume();
        requestData();
        L.e("resume2-gametask");
    }

    private void initView() {
        taskInfo = New.list();
        rl_null = (RelativeLayout) findViewById(R.id.rl_null);
        mlv = (MyListView) findViewById(R.id.mlv);
        btn_starttask = (Button) findViewById(R.id.btn_starttask);
        btn_starttask.setVisibility(View.GONE);
        
        adapter = new MyAdapter();
        mlv.setAdapter(adapter);
        btn_starttask.setOnClickListener(this);
    }
    
    /**
     * Shows the empty placeholder and hides the start button when there are no tasks; otherwise it
     * does the reverse.
     */
    public void refreshButton() {
        if (!taskInfo.isEmpty() && taskInfo != null) {
            rl_null.setVisibility(View.GONE);
            btn_starttask.setVisibility(View.VISIBLE);
        }else {
            rl_null.setVisibility(View.VISIBLE);
            btn_starttask.setVisibility(View.GONE);
        }
    }
    
    @SuppressLint("HandlerLeak")
    public Handler createHandler() {
        Handler h = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    L.e("刷新任务详情ui");
                    String json_task = (String) msg.obj;
                    gametaskModel = New.parseInfo(json_task, GameTaskDetailModel.class);
                    
                    int taskCoin = gametaskModel.data.taskCoin;
                    // The coin banner in the activity layout is shown only for a nonzero taskCoin,
                    // so 0 leaves ll_getcoin as it was; getActivity() is checked because the reply
                    // can arrive after the fragment is detached.
                    if (!String.valueOf(taskCoin).equals("0") && getActivity() != null) {
                        getActivity().findViewById(R.id.ll_getcoin).setVisibility(View.VISIBLE);
                        ((TextView) getActivity().findViewById(R.id.coin)).setText(String.valueOf(taskCoin));
                    }
                    
                    keyword = gametaskModel.data.keyword;
                    
                    taskInfo.clear();
                    taskInfo.addAll(gametaskModel.data.info);
                    packageName = gametaskModel.data.packagename;
                    // When downloads are hidden, the button becomes INVISIBLE and keeps its layout
                    // space whatever the list holds. Otherwise refreshButton sets the placeholder,
                    // and the button is then forced visible even when the list is empty.
                    if (!T.isHideDownload()) {
                        refreshButton();
                        btn_starttask.setVisibility(View.VISIBLE);
                    }else {
                        btn_starttask.setVisibility(View.INVISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 9://领取百返币
                    T.toast(getActivity(), "恭喜您，领取成功！");
                    // Fetches again so the claimed row moves out of the "draw" state.
                    requestData();
                    break;
                case 8:
                    T.toast(getActivity(), "任务开始");
                    break;
                case 404:
                    // On an error the list keeps its previous contents, and this only brings the
                    // placeholder and button in line with them.
                    refreshButton();
                    String json_e = (String) msg.obj;
                    ErrorModel eModel = New.parseInfo(json_e, ErrorModel.class);
                    L.e(eModel.error_description);
                    break;
                }
            }
            
        };
        return h;
    }
    
    public void requestData() {
        account = SharedPreferencesHelper.getString("username", "");
        // client_id is always sent, and account is added only for a logged-in user; the reply
        // comes back to the handler as message 0.
        HttpRequestBuilder params = new HttpRequestBuilder().url("http://api.example/v1/task/info").addParams("client_id", gameid);
        if (!account.equals("")) {
                params.addParams("account", account);
            }
        HttpUtil.myRequest(params,HttpRequestBuilder.HttpMethod.GET, handler, 0, 999);
    }
    
    /**
     * Claims the coins for one task row. Without a stored username it opens the login screen
     * instead, and a successful claim comes back as message 9.
     */
    public void getXMB(String taskId) {
        String account = SharedPreferencesHelper.getString("username", "");
        if (account.equals("")) {
            L.e("请登录！");
            T.toLogin(getActivity());
        }else {
            HttpRequestBuilder params = new HttpRequestBuilder().url("http://api.example/v1/task/draw")
                    .addParams("account", account).addParams("id", taskId);
            HttpUtil.myRequest(params,HttpRequestBuilder.HttpMethod.GET, handler, 9);
        }
    }
    
    /**
     * Works through three cases: a download is already queued, the game is installed, or neither.
     * The third case asks before downloading.
     */
    public void startTask2() {
        if (packageName != null) {
            // A DownloadModel row whose mgameid equals the reply's client_id means a download was
            // queued before, so the user is sent to MyGameActivity to wait for it.
            DownloadModel dm = DatabaseHelper.findByKeyValue(DownloadModel.class, "mgameid", gametaskModel.data.client_id);
            if (dm != null) {//已经进入下载状态！！！！
                startActivity(new Intent(getActivity(),MyGameActivity.class));
                T.toast_long(getActivity(), "请等待游戏下载完成！");
            }else {
                boolean isInstall = T.checkIsAppInstall(getActivity(), packageName);
                // For an installed game it opens the app and tells the server the task has
                // started.
                if (isInstall) {
                    T.openApplication(getActivity(), packageName);
                    startTask();
                }else {
                    final DialogHelper.ThreeButtonDialog d = 
                            new DialogHelper.ThreeButtonDialog(getActivity(), "百返提示", "去下载", "下次再说");
                    d.setMessage("游戏未下载，确认开启下载？");
                    d.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
                        public void onClick(View arg0, int which) {
                            // The first button continues; a download then goes ahead only if
                            // mobile-data downloads are enabled in preferences or Wi-Fi is
                            // connected.
                            if (which == 0) {
                                if (!SharedPreferencesHelper.getBoolean("ismobiledown", false) && !T.isWifiConnected()) {
                                    T.toast(getActivity(), "请在我的账户-设置，打开非WIFI环境下载!");
                                }else {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("gameName", gametaskModel.data.name);
                                    map.put("page", "GameDetail");
                                    // Logs an analytics "download" event with the game name and
                                    // the page it came from.
                                    MobclickAgent.onEvent(getActivity(), "download", map);
                                    
                                    T.toast(getActivity(), "开启下载:"+keyword);
                                    Intent intent = new Intent(getActivity(),DownloadService.class);
                                    // The download record is built from the last reply's fields
                                    // and passed to DownloadService under both the "tag" and the
                                    // "model" extras.
                                    DownloadModel dm = DownloadModel.create(gametaskModel.data.name
                                            , gametaskModel.data.titlepic, gametaskModel.data.size
                                            , String.valueOf(gametaskModel.data.downtotal)
                                            , gametaskModel.data.downlink, gametaskModel.data.id);
                                    intent.putExtra("tag", dm);
                                    intent.putExtra("model", dm);
                                    getActivity().startService(intent);
                                    ((Tabs2Activity) getActivity()).refreshTip2();
                                }
                            }
                            // Runs for every button, so the dialog also closes after the Wi-Fi
                            // refusal toast.
                            d.dismiss();
                        }
                    });
                    d.show();
                }
            }
        }else {
            L.e("packageName null");
        }
    }
    
    /**
     * Reports the task start to the server using gametaskModel's id. It is only reached from
     * startTask2 after a reply has arrived, so the model is set, and the reply comes back as
     * message 8.
     */
    public void startTask() {
        String account = SharedPreferencesHelper.getString("username", "");
        if (account.equals("")) {
            L.e("请登录！");
            T.toLogin(getActivity());
        }else {
            HttpRequestBuilder params = new HttpRequestBuilder().url("http://api.example/v1/task/start")
                    .addParams("account", account).addParams("id", String.valueOf(gametaskModel.data.id));
            HttpUtil.myRequest(params,HttpRequestBuilder.HttpMethod.GET, handler, 8);
        }
    }
    
    /**
     * Reads rows straight from taskInfo, so the row count always follows that list.
     */
    public class MyAdapter extends BaseAdapter {
        ViewHolder holder = null;
        @Override
        public int getCount() {
            return taskInfo.size();
        }

        @Override
        public Object getItem(int pos) {
            return taskInfo.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled row already holds its ViewHolder in its tag; a new row is inflated and
            // its views are looked up once.
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }else {
                view = View.inflate(getActivity(), R.layout.item_mlv_taskdetail, null);
                holder = new ViewHolder();
                
                holder.tv_pos = (TextView) view.findViewById(R.id.tv_pos);
                holder.tv01 = (TextView) view.findViewById(R.id.tv01);
                holder.tv02 = (TextView) view.findViewById(R.id.tv02);
                holder.tv_xmb = (TextView) view.findViewById(R.id.tv_xmb);
                holder.iv_gou = (ImageView) view.findViewById(R.id.iv_gou);
                holder.iv_xmb = (ImageView) view.findViewById(R.id.iv_xmb);
                holder.ll_btn = (LinearLayout) view.findViewById(R.id.ll_btn);
                view.setTag(holder);
            }
            
            String status = String.valueOf(taskInfo.get(pos).status);
            String content = String.valueOf(taskInfo.get(pos).content);
            String statusDescription = String.valueOf(taskInfo.get(pos).statusDescription);
            String coin = String.valueOf(taskInfo.get(pos).coin);
            final String stakid = String.valueOf(taskInfo.get(pos).id);
            
            // Shows a 1-based step number, so position 0 shows as 1.
            holder.tv_pos.setText(String.valueOf(pos+1));
            holder.tv01.setText(content);
            holder.tv02.setText(statusDescription);
            holder.tv_xmb.setText("+"+coin);
            
            // Every row starts with the gray, disabled-looking button; only a "draw" row gets the
            // enabled red button and a click listener.
            holder.ll_btn.setBackgroundResource(R.drawable.corner_gray_btn);
            if (status.equals("waiting")) {//等待完成
                holder.ll_btn.setEnabled(false);
            }else if(status.equals("take")) {//收集中
                holder.tv_pos.setBackgroundResource(R.drawable.shape_oval_blue);
                holder.tv_pos.setTextColor(Color.WHITE);
                holder.tv01.setTextColor(getResources().getColor(R.color.black_text));
                holder.tv02.setTextColor(getResources().getColor(R.color.header_blue));
                holder.ll_btn.setEnabled(false);
            }else if(status.equals("draw")) {//可以领取百返币
                L.e("\u53ef\u4ee5\u9886\u53d6\u4e86\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
                holder.tv_pos.setBackgroundResource(R.drawable.shape_oval_blue);
                holder.tv_pos.setTextColor(Color.WHITE);
                
                holder.tv01.setTextColor(getResources().getColor(R.color.black_text));
                holder.tv02.setTextColor(getResources().getColor(R.color.green_text));
                holder.ll_btn.setEnabled(true);
                holder.ll_btn.setBackgroundResource(R.drawable.corner_redbag);
                
                holder.iv_gou.setVisibility(View.VISIBLE);
                holder.iv_xmb.setBackgroundResource(R.drawable.xmbcion);
                holder.ll_btn.setOnClickListener(new getXMBListener(stakid));
            }else if(status.equals("success")) {//完成领取
                holder.tv_pos.setBackgroundResource(R.drawable.shape_oval_blue);
                holder.tv_pos.setTextColor(Color.WHITE);
                holder.iv_gou.setVisibility(View.VISIBLE);
                
                holder.tv01.setTextColor(getResources().getColor(R.color.black_text));
                holder.tv02.setTextColor(getResources().getColor(R.color.green_text));
                holder.ll_btn.setEnabled(false);
            }else if(status.equals("fail")) {//任务失败
                holder.tv_pos.setBackgroundResource(R.drawable.shape_oval_blue);
                holder.tv_pos.setTextColor(Color.WHITE);
                holder.tv02.setTextColor(getResources().getColor(R.color.header_blue));
                holder.ll_btn.setEnabled(false);
            }else{
                L.e("任务未知="+pos);
                holder.ll_btn.setEnabled(false);
            }
            return view;
        }
    }
    
    static class ViewHolder{
        TextView tv_pos;
        TextView tv01;
        TextView tv02;
        TextView tv_xmbstate;
        TextView tv_xmb;
        LinearLayout ll_btn;
        ImageView iv_gou;
        ImageView iv_xmb;
    }
    
    /**
     * Holds the task id of one row so a click on that row's button claims that task.
     */
    public class getXMBListener implements View.OnClickListener {

        private String taskid;
        public getXMBListener(String taskId){
            taskid = taskId;
        }
        @Override
        public void onClick(View arg0) {
            getXMB(taskid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_starttask:
            startTask2();
            break;

        default:
            break;
        }
    }
    
}
