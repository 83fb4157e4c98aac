/*
 * Hosts an ExpandableListView whose adapter is supplied from outside through setAdapter once the
 * view exists. createMapByModel turns a DownloadBean into the key-value row map such an adapter
 * can bind.
 */
package com.misavio.bfsy.fmt;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;

import java.util.Map;

/**游戏管理的列表界面*/
public class GameFragment extends BaseFragment {

    private ExpandableListView elv_list;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_game_manager_exlist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.elv_list = (ExpandableListView) find(R.id.elv_list);
        // 用空的StateListDrawable作为分组指示图标
        StateListDrawable sld = new StateListDrawable();
        this.elv_list.setGroupIndicator(sld);

        // 去掉分隔线
        this.elv_list.setDivider(null);
    }

    /**获取ExpandableListView*/
    public ExpandableListView getExpandableListView() {
        return elv_list;
    }

    /**给下载列表设置adapter*/
    public void setAdapter(ExpandableListAdapter adapter){
        // Works only after onViewCreated, because elv_list is null before then.
        elv_list.setAdapter(adapter);
    }

    /**
     * Reuses the given map when present, so calling it again overwrites the same keys in place. A
     * null map gets a fresh one.
     */
    public Map<String, Object> createMapByModel(DownloadBean bean, Map<String, Object> map){
        if(map == null) map = New.map();
        //更新一下对应bean在列表中的map
        map.put("Title", bean.getTitle());
        map.put("Titlepic", bean.getTitlepic());
        map.put("Size", bean.getSize());
        map.put("Downtotal", bean.getDowntotal()+"人下载");
        // The rounded progress is stored twice: bare under "progress" and with a percent sign
        // under "tv_progress".
        map.put("progress", T.roundProgress(bean.getProgress()));
        map.put("model", bean);
        map.put("tv_tips", DownloadBean.stateToString(bean.getState()));
        map.put("down_state", bean.getState());
        map.put("tv_progress", T.roundProgress(bean.getProgress())+"%");

        return map;
    }

}
