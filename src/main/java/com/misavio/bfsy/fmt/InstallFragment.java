/*
 * Lists installed games in an expandable list, with one group per app and one action row under it
 * to launch or uninstall that app. Each onResume asks AppInfoUtils for the games; its callback
 * stores the AppInfo list and calls refreshModels, which rebuilds groupData and childData and
 * toggles the empty view. The adapter built in onViewCreated holds those same two lists, so
 * refreshModels clears and refills them instead of replacing them. A Handler made in onViewCreated
 * also runs refreshModels when it receives a message whose what is 0.
 */
package com.misavio.bfsy.fmt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class InstallFragment extends GameFragment {

    public List<Map<String, Object>> groupData;
    private List<List<Map<String, Object>>> childData;

    private QuickExpandableListAdapter mAdapter;
    private LinearLayout null_layout;
    private TextView null_text;

    private List<AppInfo> list_appinfo;
    public Handler h;
    public boolean isCreate = false;

    /**
     * Handles what == 0 by rebuilding the list; any other code is ignored.
     */
    private Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        refreshModels();
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        L.i("开始查找游戏");

        AppInfoUtils.getInstance().findGameMsg(getActivity(), new AppInfoUtils.getXmwAppCallback() {
            @Override
            public void onCall(Object object) {
                // Replaces the whole list with the callback result; the unchecked cast expects a
                // List of AppInfo.
                list_appinfo = (List<AppInfo>) object;
                refreshModels();
                L.i("查找游戏结束!");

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

        // Group rows bind Title, Titlepic, Size and Version, in that order, to the name, icon,
        // size and count views. Child rows name start and uninstall, but their maps are empty, and
        // the binder below sets up those views.
        mAdapter = new QuickExpandableListAdapter(getActivity(), groupData, R.layout.item_elis_installed_group, new String[]{"Title", "Titlepic", "Size", "Version"},
                new int[]{R.id.tv_name, R.id.iv_icon, R.id.tv_size, R.id.tv_count}, childData, R.layout.item_elis_installed_child,
                new String[]{"start", "uninstall"}, new int[]{R.id.tv_start, R.id.tv_uninstall});

        mAdapter.setChildViewBinder(new QuickExpandableListAdapter.ChildViewBinder() {
            @Override
            public boolean setViewValue(final View view, Object data, final int parentPosition, final int childPosition) {
                if (view.getId() == R.id.tv_start) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            L.e("packagename:" + groupData.get(parentPosition).get("packagename"));
                            T.openApplication(getActivity(), String.valueOf(groupData.get(parentPosition).get("packagename")));
                        }
                    });
                    return true;
                } else if (view.getId() == R.id.tv_uninstall) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            T.uninstall(getActivity(), String.valueOf(groupData.get(parentPosition).get("packagename")));
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        setAdapter(mAdapter);
    }

    public void refreshModels() {
        // Both lists are cleared and refilled in place because the adapter keeps references to
        // these exact list objects.
        groupData.clear();
        childData.clear();

        for (AppInfo app : list_appinfo) {
            Map<String, Object> map = New.map();
            // An empty or null app name falls back to the package name.
            map.put("Title", !TextUtils.isEmpty(app.appName) ? app.appName : app.packageName);
            map.put("Titlepic", app.appIcon);
            map.put("Size", app.size);
            map.put("Version", "版本" + app.versionName);
            map.put("packagename", app.packageName);
            groupData.add(map);
        }

        // Exactly one empty child map per group gives every app a single action row; childData
        // must stay the same length as groupData.
        for (int i = 0; i < groupData.size(); i++) {
            List<Map<String, Object>> childTemp = New.list();
            childTemp.add(New.<String, Object>map());
            childData.add(childTemp);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // The empty view follows the rebuilt list, so it shows when the search found no games.
        if (groupData.isEmpty()) {
            null_layout.setVisibility(View.VISIBLE);
        } else {
            null_layout.setVisibility(View.GONE);
        }
    }

}
