/*
 * Renders a ListView of downloadable apps from maps of row fields and sets each row's action
 * button. getView reuses rows through a ViewHolder stored as the view tag and fills the picture
 * and texts through ViewHelper. If the package is installed at a version code no lower than the
 * row's, the button launches it. Otherwise setDownloadState turns the row's DownloadBean state
 * into button text, a progress value and a click action: start, pause, resume, install or download
 * again. The clicks hand work to DownLoadUtil, DownloadService or T.install.
 */
package com.misavio.bfsy.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.download.DownLoadUtil;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.utils.DatabaseHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;

import java.util.List;
import java.util.Map;

public class DownListAdapter extends BaseAdapter {
    public Activity ctx;
    /**
     * Each map must hold "titlepic", "title", "msg", "content", "packagename" and an Integer
     * "versioncode", and may hold "hasCard" and a DownloadBean under "model".
     */
    public List<Map<String, Object>> groupData;
    /**
     * When set, a start click also logs "<tag>_tab<pos+1>", so tag "rank" at position 0 gives
     * "rank_tab1".
     */
    public String UmengTag=null;
    public DownListAdapter(Activity context,List<Map<String, Object>> data){
        ctx=context;
        groupData=data;
    }
    public void setUmengTag(String tag){
        UmengTag=tag;
    }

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
    public View getView(final int pos, View convertview, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertview==null){
            convertview = View.inflate(ctx, R.layout.item_clients, null);
            holder=new ViewHolder();
            holder.titlepic = (ImageView) convertview.findViewById(R.id.titlepic);
            holder.title = (TextView) convertview.findViewById(R.id.title);
            holder.hascard = (TextView) convertview.findViewById(R.id.hascard);
            holder.msg = (TextView) convertview.findViewById(R.id.msg);
            holder.content = (TextView) convertview.findViewById(R.id.content);
            holder.pb = (ProgressBar) convertview.findViewById(R.id.pb);
            holder.btn_anzhuang = (TextView) convertview.findViewById(R.id.btn_anzhuang);
            // The layout's own button text is captured once, at inflation and before any setText,
            // so that state 0 can restore it on a reused row.
            holder.defText = holder.btn_anzhuang.getText();
            convertview.setTag(holder);
        }else{
            holder=(ViewHolder)convertview.getTag();
        }
        ViewHelper.setViewValue(ctx,holder.titlepic,groupData.get(pos).get("titlepic"));
        ViewHelper.setViewValue(ctx,holder.title,groupData.get(pos).get("title"));
        ViewHelper.setViewValue(ctx,holder.msg,groupData.get(pos).get("msg"));
        ViewHelper.setViewValue(ctx,holder.content,groupData.get(pos).get("content"));
        // Prefixing with an empty string turns a missing package name into the text "null".
        final String packagename=""+groupData.get(pos).get("packagename");
        // The value is unboxed, so a missing or non-Integer "versioncode" throws.
        int versioncode=(Integer)groupData.get(pos).get("versioncode");
        Object hasc=groupData.get(pos).get("hasCard");
        // hasCard goes through its string form, so Integer 1 and "1" both show the badge, while a
        // non-numeric value throws NumberFormatException.
        if(hasc!=null&&Integer.valueOf(""+hasc)==1){
            holder.hascard.setVisibility(View.VISIBLE);
        }else{
            holder.hascard.setVisibility(View.GONE);
        }
        if(T.IsAppInstall(ctx,packagename)){
            // A row version of 12 against an installed version of 12 shows the launch button. A
            // row version of 13 against 12 falls through to the download state.
            if(versioncode<=T.getAppVersionCode(ctx,packagename)){
                holder.btn_anzhuang.setText("启动");
                holder.btn_anzhuang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        T.openApplication(ctx,packagename);
                    }
                });
            }else{
                final DownloadBean dModel = (DownloadBean) groupData.get(pos).get("model");
                if (dModel != null) {
                    setDownloadState(dModel, holder,pos);
                }
            }

        }else{
            final DownloadBean dModel = (DownloadBean) groupData.get(pos).get("model");
            if (dModel != null) {
                setDownloadState(dModel, holder,pos);
            }
        }
        return convertview;
    }

    /**
     * States 0, 2, 3, 4 and 5 each set the button. Any other state changes neither the button nor
     * the bar.
     */
    private void setDownloadState(final DownloadBean dModel, ViewHolder holder,final int pos) {
        final TextView maction = holder.btn_anzhuang;
        final ProgressBar pb=holder.pb;
        int state = dModel.getState();
        if (state != 0) {
            L.e(dModel.getTitle()+"_state:" + state);
        }
        switch (state) {
            case 0:
                // State 0 restores the layout's button text, clears the bar and attaches the listener.
                maction.setText(holder.defText);
                pb.setProgress(0);
                maction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        T.Statistics("08","click ", "game_clunmn_detail");
                        if(UmengTag!=null) {
                            T.Statistics("03","install ", UmengTag + "_tab" + (pos + 1));
                        }
                        new DownLoadUtil(ctx).start(dModel, null);
                    }
                });
                break;
            case 2:
                L.e(dModel.getTitle()+"_下载进度：" + T.roundProgress(dModel.getProgress()) + "%");
                pb.setProgress(T.roundProgress(dModel.getProgress()));
                maction.setText("暂停");
                maction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DownloadService.stop(ctx,dModel);
                    }
                });
                // At 100% while in state 2, a missing file moves the bean to state 5, deletes its
                // database record and replaces the pause listener with a restart. If the file is
                // present, only the text changes.
                if (T.roundProgress(dModel.getProgress()) == 100) {
                    if(!T.fileIsExists(dModel.getPath())){
                        // Setting state 5 on the bean makes later redraws take the case 5 branch.
                        dModel.setState(5);
                        maction.setText("重新下载");
                        setRedownload(maction, dModel);
                        DatabaseHelper.delete(dModel);
                        T.toast("安装包不存在，请重新下载");
                    }else{
                        maction.setText("可安装");
                    }
                }
                break;
            case 3:
                //当前进度
                L.e(dModel.getTitle()+"_下载进度：" + T.roundProgress(dModel.getProgress()) + "%");
                maction.setText("继续");
                pb.setProgress(T.roundProgress(dModel.getProgress()));
                //继续下载
                maction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DownloadService.download(ctx,dModel);
                    }
                });
                break;
            case 4:
                // The bar is filled first, then the file check decides between the install click
                // and the restart click.
                pb.setProgress(100);
                if(!T.fileIsExists(dModel.getPath())){
                    dModel.setState(5);
                    maction.setText("重新下载");
                    setRedownload(maction, dModel);
                    DatabaseHelper.delete(dModel);
                }else{
                    maction.setText("可安装");
                    maction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            T.install(ctx,dModel.getPath());
                        }
                    });
                }
                break;
            // State 5 sets text, a full bar and a listener that starts the download again.
            case 5:
                maction.setText("重新下载");
                pb.setProgress(100);
                setRedownload(maction, dModel);
                break;
        }
    }

    /**
     * Used by states 2, 4 and 5. It restarts through DownLoadUtil in the same way as the state 0
     * click.
     */
    private void setRedownload(TextView maction, final DownloadBean dModel) {
        maction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DownLoadUtil(ctx).start(dModel, null);
            }
        });
    }

    static class ViewHolder{
        ImageView titlepic;
        TextView title,hascard,msg,content,btn_anzhuang;
        CharSequence defText;
        ProgressBar pb;
    }
}
