/*
 * Lists installed games in an expandable list, with a start action and an uninstall action for
 * each game. Every onResume asks AppInfoUtils for game info through a callback. The callback
 * stores the list and calls refreshModels, which rebuilds groupData and childData in place and
 * notifies the QuickExpandableListAdapter set up in onViewCreated. The child binder adds listeners
 * that open or uninstall the package stored under "packagename" in the group map. refreshModels
 * uses null_layout, so onViewCreated must run before it.
 */
package com.misavio.bfsy.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.QuickExpandableListAdapter;
import com.misavio.bfsy.bean.AppInfo;
import com.misavio.bfsy.utils.AppInfoUtils;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;

import java.util.List;
import java.util.Map;

public class InstallFragment2 extends GameFragment {

    private LinearLayout null_layout;
    private TextView null_text;
    /**
     * Shared with the adapter; it is cleared and refilled, never replaced, so the adapter keeps
     * seeing the current games.
     */
    public List<Map<String, Object>> groupData;
    private List<List<Map<String, Object>>> childData;
    private Handler h;
    private QuickExpandableListAdapter mAdapter;
    public boolean isCreate = false;
    private List<AppInfo> list_appinfo;

    /**
     * A message with what 0 reruns refreshModels; other codes are ignored.
     */
    private Handler createHandler() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    refreshModels();
                }
            }
        };
        return handler;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        L.i("开始查找游戏");
        AppInfoUtils.getInstance().findGameMsg(getActivity(), new AppInfoUtils.getXmwAppCallback() {
            
            @Override
            public void onCall(Object obj) {
                // The callback object is cast unchecked to a list of AppInfo; the list replaces
                // the previous one before the models are rebuilt.
                list_appinfo = (List<AppInfo>) obj;
                refreshModels();
                L.i("查找游戏结束!!!!!");

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        h = createHandler();
        groupData = New.list();
        childData = New.list();
        list_appinfo = New.list();

        null_layout = (LinearLayout) find(R.id.null_layout);
        null_text = (TextView) find(R.id.null_text);
        null_text.setText("暂时没有已下载的游戏！");

        // Group keys are bound to views by position, for example "Title" to tv_name and "Version"
        // to tv_count. The "packagename" key has no view and is read only by the click listeners.
        mAdapter = new QuickExpandableListAdapter(getActivity(), groupData, R.layout.item_elis_installed_group,
                new String[] { "Title", "Titlepic", "Size", "Version" }, new int[] { R.id.tv_name, R.id.iv_icon,
                        R.id.tv_size, R.id.tv_count }, childData, R.layout.item_elis_installed_child, new String[] {
                "start", "uninstall" }, new int[] { R.id.tv_start, R.id.tv_uninstall });

        mAdapter.setChildViewBinder(new QuickExpandableListAdapter.ChildViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data, final int parentPosition,
                    final int childPosition) {

                // Returning true for the two action views means the binder has handled them; false
                // leaves any other view to the adapter.
                if (view.getId() == R.id.tv_start) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener reads groupData when it is clicked, using the
                            // parentPosition captured when it was bound.
                            L.e("packagename:" + groupData.get(parentPosition).get("packagename"));
                            T.openApplication(getActivity(), String.valueOf(groupData.get(parentPosition).get(
                                    "packagename")));
                        }
                    });
                } else if (view.getId() == R.id.tv_uninstall) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            T.uninstall(getActivity(), String.valueOf(groupData.get(parentPosition).get(
                                    "packagename")));
                        }
                    });
                } else {
                    return false;
                }
                return true;
            }
        });
        setAdapter(mAdapter);

    }

    public void refreshModels() {
        groupData.clear();
        childData.clear();
        for (AppInfo appInfo : list_appinfo) {
            Map<String, Object> map = New.map();
            map.put("Title", appInfo.appName);
            map.put("Titlepic", appInfo.appIcon);
            map.put("Size", appInfo.size);
            map.put("Version", "版本" + appInfo.versionName);
            map.put("packagename", appInfo.packageName);
            groupData.add(map);
        }

        // Adds one empty child map per group, so each game expands to a single row that holds the
        // start and uninstall buttons.
        for (int i = 0; i < groupData.size(); i++) {
            List<Map<String, Object>> mapList = New.list();
            Map<String, Object> map = New.map();
            mapList.add(map);
            childData.add(mapList);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();// 刷新一下
        }

        // Shows the "no downloaded games" placeholder only when the scan found no games.
        if (groupData.isEmpty()) {
            null_layout.setVisibility(View.VISIBLE);
        } else {
            null_layout.setVisibility(View.GONE);
        }
    }

}
