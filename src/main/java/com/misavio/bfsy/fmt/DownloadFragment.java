/*
 * Lists the stored download records, except those in state 6, as an expandable list with one group
 * row per record and a single child row holding a delete action. refreshModels rebuilds mModels,
 * groupData and childData from DatabaseHelper in matching order, so child list i belongs to group
 * i, and then notifies the adapter. onAttach registers a receiver for "xmw.bfsy.download"
 * broadcasts, which hands each carried DownloadBean, groupData and the adapter to
 * DownLoadUtil.onDownload. It also registers a PackageReceiver that deletes the record and
 * rebuilds the list, and onDetach unregisters both receivers. The group binder picks the action
 * button's label and click handler from the record's state, and the handlers start or stop the
 * download through DownloadService or install the file at the record's path.
 */
package com.misavio.bfsy.fmt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.QuickExpandableListAdapter;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.download.DownLoadUtil;
import com.misavio.bfsy.receiver.PackageReceiver;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.utils.DatabaseHelper;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 正在下载
 */
public class DownloadFragment extends GameFragment implements QuickExpandableListAdapter.GroupViewBinder {

    /**
     * One list per group, each holding a single map whose "delete" key binds to tv_delete;
     * refreshModels refills it in step with groupData.
     */
    private List<List<Map<String, Object>>> childData;
    private QuickExpandableListAdapter mAdapter;

    /**
     * Records currently listed, added in the same order as groupData.
     */
    private List<DownloadBean> mModels;
    /**
     * One map per listed record; click handlers read the record back from its "model" entry by
     * adapter position.
     */
    private List<Map<String, Object>> groupData;

    /**
     * Created in onAttach and cleared in onDetach; only the broadcast receiver uses it.
     */
    private DownLoadUtil downloadUtil;

    public BroadcastReceiver receiver;

    private LinearLayout null_layout;
    private TextView null_text;

    /**
     * After the base refresh runs, the record it passes is deleted from the database and the list
     * is rebuilt, so that record drops out of the view.
     */
    public PackageReceiver pckReceiver = new PackageReceiver() {
        @Override
        public void refresh(DownloadBean model) {
            super.refresh(model);

            DatabaseHelper.delete(model);
            refreshModels();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // refreshModels clears and refills these same list objects rather than replacing them,
        // then calls notifyDataSetChanged.
        groupData = New.list();
        childData = New.list();
        mModels = New.list();
        null_layout = (LinearLayout) find(R.id.null_layout);
        null_text = (TextView) find(R.id.null_text);
        null_text.setText("暂时没有正在下载的游戏！");

        // Key and id arrays pair up by index: "Title" goes to tv_name, "Titlepic" to iv_icon, and
        // so on. "down" goes to v_download, whose label and listener are set in setViewValue
        // below, and the child key "delete" goes to tv_delete.
        mAdapter = new QuickExpandableListAdapter(getActivity(),
                groupData,
                R.layout.item_elis_downlod_group,
                new String[]{"Title", "Titlepic", "Size", "Downtotal",
                        "progress", "down", "tv_progress"},
                new int[]{R.id.tv_name, R.id.iv_icon, R.id.tv_size, R.id.tv_count,
                        R.id.progressbar, R.id.v_download, R.id.tv_progress},
                childData,
                R.layout.item_elis_downlod_child,
                new String[]{"delete"},
                new int[]{R.id.tv_delete});
        mAdapter.setGroupViewBinder(this);
        mAdapter.setChildViewBinder(new QuickExpandableListAdapter.ChildViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, final int parentPosition, int childPosition) {
                // Only tv_delete returns true here; every other child view returns false.
                switch (view.getId()) {
                    case R.id.tv_delete:
                        // A fresh listener is attached on each bind, and it keeps the dialog it
                        // last opened in its own field.
                        view.setOnClickListener(new View.OnClickListener() {
                            DialogHelper.ThreeButtonDialog dialog;

                            @Override
                            public void onClick(View v) {
                                if (dialog != null && DialogHelper.getDialog().isShowing()) {
                                    dialog.dismiss();
                                }

                                // parentPosition is captured at bind time, and the record at that
                                // index is read from groupData when the click happens.
                                DownloadBean model = (DownloadBean) groupData.get(parentPosition).get("model");
                                // 下载中的任务不能删除
                                if (model.getState() == 2) {
                                    T.toast("请先暂停任务后再进行删除操作!");
                                    return;
                                }

                                dialog = new DialogHelper.ThreeButtonDialog(getActivity(),
                                        "删除", "确定", "取消");
                                dialog.setMessage("这将彻底删除安装包文件!").show();
                                dialog.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(View v, int which) {
                                        // Button 0 confirms the delete; any other button just
                                        // closes the dialog.
                                        if (which == 0) {
                                            // The record is read again at confirm time rather than
                                            // reusing the one checked before the dialog opened.
                                            // The download is stopped, then the file at its path
                                            // is removed if one exists, then the database row is
                                            // deleted and the list is rebuilt. The "删除成功" toast
                                            // appears only when a file existed.
                                            DownloadBean model = (DownloadBean) groupData.get(parentPosition).get("model");
                                            DownloadService.stop(getActivity(), model);
                                            if (!TextUtils.isEmpty(model.getPath())) {
                                                File file = new File(model.getPath());
                                                if (file.exists()) {
                                                    file.delete();
                                                    T.toast("删除成功");
                                                }
                                            }
                                            DatabaseHelper.delete(model);
                                            refreshModels();
                                            dialog.dismiss();
                                            // Collapsing the group hides the delete row that was
                                            // expanded for this item.
                                            getExpandableListView().collapseGroup(parentPosition);
                                        } else {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        });
                        return true;
                    default:
                        return false;
                }
            }
        });
        setAdapter(mAdapter);

        refreshModels();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        downloadUtil = new DownLoadUtil(getActivity());

        IntentFilter intentFilter = new IntentFilter();
        // The same action string is filtered here and checked again in onReceive.
        intentFilter.addAction("xmw.bfsy.download");
        // 动态注册广播
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("xmw.bfsy.download".equals(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    // A broadcast without extras is ignored; otherwise the "model" extra goes to
                    // onDownload together with groupData and mAdapter, instead of a full
                    // refreshModels.
                    if (null != bundle) {
                        DownloadBean model = (DownloadBean) bundle.getSerializable("model");
                        downloadUtil.onDownload(model, groupData, mAdapter);

                    }
                }
            }
        };
        // Both receivers are registered on the activity, and onDetach unregisters them from
        // getActivity().
        getActivity().registerReceiver(receiver, intentFilter);
        getActivity().registerReceiver(pckReceiver, PackageReceiver.getIntentFilter());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // receiver is nulled after unregistering. pckReceiver is set by its field initializer and
        // is unregistered without a null check.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        getActivity().unregisterReceiver(pckReceiver);
        downloadUtil = null;
    }

    /**
     * Example: the database holds records in states 2, 6 and 4. The state 6 record is skipped, so
     * mModels and groupData get two entries, childData gets two one-map lists, and null_layout is
     * hidden.
     */
    private void refreshModels() {
        mModels.clear();
        groupData.clear();
        childData.clear();

        for (DownloadBean downloadModel : DatabaseHelper.findAll(DownloadBean.class)) {
            // State 6 records stay in the database but are not listed.
            if (downloadModel.getState() == 6) {
                continue;
            }
            mModels.add(downloadModel);
            Map<String, Object> groupMap = createMapByModel(downloadModel, null);
            groupData.add(groupMap);
        }

        // Each group gets exactly one child map, so expanding any row shows one delete row.
        for (int i = 0; i < groupData.size(); i++) {
            List<Map<String, Object>> childList = New.list();
            Map<String, Object> childMap = New.map();
            childMap.put("delete", "");
            childList.add(childMap);
            childData.add(childList);
        }

        if (mAdapter != null) {
            L.e("刷新列表");
            mAdapter.notifyDataSetChanged();
        }
        // The empty-state layout shows whenever no record is listed, including when every record
        // is in state 6.
        if (groupData.isEmpty()) {
            null_layout.setVisibility(View.VISIBLE);
        } else {
            null_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 自定义Group点击事件
     */
    public class MyClick1 implements View.OnClickListener {
        public int pos;
        public View view_this;

        public MyClick1(View view, int position) {
            pos = position;
            view_this = view;
        }

        @Override
        public void onClick(View v) {
            if (T.checkLogin(getActivity())) {
                DownloadBean model = (DownloadBean) groupData.get(pos).get("model");
                DownloadService.download(getActivity(), model);
            }
        }
    }

    /**
     * Bound for state 2; it stops the record's download through DownloadService.stop.
     */
    public class MyClick2 implements View.OnClickListener {
        public int pos;
        public View view_this;

        public MyClick2(View view, int position) {
            pos = position;
            view_this = view;
        }

        @Override
        public void onClick(View v) {
            DownloadBean model = (DownloadBean) groupData.get(pos).get("model");
            DownloadService.stop(getActivity(), model);
        }
    }

    /**
     * Bound for state 4; it installs from the record's path when T.fileIsExists reports a file
     * there.
     */
    public class MyClick3 implements View.OnClickListener {
        public int pos;
        public View view_this;

        public MyClick3(View view, int position) {
            pos = position;
            view_this = view;
        }

        @Override
        public void onClick(View v) {
            DownloadBean model = (DownloadBean) groupData.get(pos).get("model");
            // With no file at the path, the record is set to state 5, deleted from the database
            // and the list is rebuilt, so the row disappears instead of offering install.
            if (!T.fileIsExists(model.getPath())) {
                model.setState(5);
                DatabaseHelper.delete(model);
                T.toast("安装包不存在，请重新下载");
                refreshModels();
            } else {
                T.install(getActivity(), model.getPath());
            }
        }
    }

    // --------------实现接口 GroupViewBinder--------------------------------
    @Override
    public boolean setViewValue(View view, Object data, int pos) {
        // Only v_download is handled. Example: a record in state 3 gets the label "继续" and a
        // MyClick1 listener, so a tap calls DownloadService.download for that row.
        switch (view.getId()) {
            case R.id.v_download:
                DownloadBean model = (DownloadBean) groupData.get(pos).get("model");
                // States outside 2, 3, 4 and 5 leave the label and listener as they were.
                switch (model.getState()) {
                    case 2:
                        ((TextView) view).setText("暂停");
                        view.setOnClickListener(new MyClick2(view, pos));
                        break;

                    case 5:
                        ((TextView) view).setText("重下");
                        view.setOnClickListener(new MyClick1(view, pos));
                        break;

                    case 3:
                        ((TextView) view).setText("继续");
                        view.setOnClickListener(new MyClick1(view, pos));
                        break;

                    case 4:
                        ((TextView) view).setText("安装");
                        view.setOnClickListener(new MyClick3(view, pos));
                        break;
                    default:
                        break;
                }
                // Returns true for v_download in every state, including unlisted ones; any other
                // view returns false.
                return true;
        }
        return false;
    }

}
