/*
 * Shows the downloads stored in the database as an expandable list, with one group per download
 * and a single child row holding a delete button. refreshModels is the central step: it reloads
 * every stored model except those in state 6, rebuilds the group and child maps in the same list
 * objects the adapter was given, notifies the adapter and toggles the empty-state layout. It runs
 * on resume, on every service download callback, on package broadcasts and after a delete. Each
 * group row gets a state-dependent action button whose click handler looks up the model by group
 * position in groupData. A broadcast receiver and a service binding are paired between attach and
 * detach.
 */
package com.misavio.bfsy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.QuickExpandableListAdapter;
import com.misavio.bfsy.http.DownloadServiceConnection;
import com.misavio.bfsy.model.DownloadModel;
import com.misavio.bfsy.receiver.PackageReceiver;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.utils.DatabaseHelper;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 功能：下载管理页面
 *
 */
public class DownloadFragment extends GameFragment implements DownloadService.DownloadListener, QuickExpandableListAdapter.GroupViewBinder {

	/**
	 * Filled in parallel with groupData; onDownload only checks that it is non-null, which tells
	 * it the view has been set up.
	 */
	private List<DownloadModel> mModels;
	private QuickExpandableListAdapter mAdapter;
	private List<Map<String, Object>> groupData;
	private List<List<Map<String, Object>>> childData;
	private LinearLayout null_layout;
	private TextView null_text;
	/**
	 * Registered in onAttach and unregistered in onDetach; on each broadcast it removes the
	 * model's database row and reloads the list.
	 */
	public PackageReceiver pckReceiver = new PackageReceiver() {
		@Override
		public void refresh(com.misavio.bfsy.model.DownloadModel model) {
			super.refresh(model);
			DatabaseHelper.delete(model);
			refreshModels();
		};
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		groupData = New.list();
		childData = New.list();
		mModels = New.list();
		null_layout=(LinearLayout) find(R.id.null_layout);
		null_text=(TextView) find(R.id.null_text);
		null_text.setText("暂时没有正在下载的游戏！");
		// Runs before the adapter exists, so the mAdapter null check inside skips the notify, but
		// it still fills the groupData and childData lists the adapter is built from.
		refreshModels();
		// Only the first seven keys have view IDs; "model" carries the DownloadModel itself so
		// click handlers can read it back by group position.
		mAdapter = new QuickExpandableListAdapter(getActivity(), groupData, R.layout.item_elis_downlod_group, 
				new String[] { 
				"Title", "Titlepic",
				"Size",
				"Downtotal","progress",
				"down","tv_progress","model" },
				new int[] { R.id.tv_name, R.id.iv_icon, R.id.tv_size, R.id.tv_count, R.id.progressbar,R.id.v_download,R.id.tv_progress },
				childData, 
				R.layout.item_elis_downlod_child, new String[] { "delete" }, 
				new int[] { R.id.tv_delete });

		mAdapter.setGroupViewBinder(this);
		mAdapter.setChildViewBinder(new QuickExpandableListAdapter.ChildViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data, final int parentPosition, int childPosition) {
				if (view.getId() == R.id.tv_delete) {
					view.setOnClickListener(new View.OnClickListener() {
						DialogHelper.ThreeButtonDialog dialog;//设置class让dialog监听到值。

						@Override
						public void onClick(View v) {

							// If the helper's current dialog is still showing from an earlier tap,
							// it is dismissed before a new one is built.
							if (dialog!=null&&DialogHelper.getDialog().isShowing()) {
								dialog.dismiss();
							}

							DownloadModel model=(DownloadModel) groupData.get(parentPosition).get("model");
							model.getState();

								dialog=new DialogHelper.ThreeButtonDialog(getActivity(), "删除", "确定", "取消");
								dialog.setMessage("这将彻底删除文件!").show();
								dialog.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {

									@Override
									public void onClick(View v, int position) {
										// Position 0 is the confirm button. The download is
										// stopped both through the service and by its link before
										// the file is touched, and the toast appears only when a
										// file existed at the stored path.
										if (position == 0) {//确定
											DownloadModel model = (DownloadModel) groupData.get(parentPosition).get("model");
											
											DownloadService.stop(getActivity(), model);
											DownloadService.stopTask2(model.getDownlink());//同步停止task
											if (!TextUtils.isEmpty(model.getPath())) {
											File file = new File(model.getPath());
											if (file.exists()) {
												file.delete();
												com.misavio.bfsy.utils.T.toast(getActivity(), "删除成功");
											}
										}
											// The database row is removed even when no file was
											// found, and the list is then rebuilt so the deleted
											// group disappears.
											DatabaseHelper.delete(model);
											refreshModels();

											dialog.dismiss();
											
											getExpandableListView().collapseGroup(parentPosition); 
											

									}else {//取消
										dialog.dismiss();
									}
								}
								});
						}
					});
					return true;
				}
				return false;
			}
		});
		setAdapter(mAdapter);
	}



	@Override
	public void onResume() {
		super.onResume();
		refreshModels();
		// Only when some download is running are all downloads stopped and started again with the
		// current activity.
		if (!DownloadService.allNotRunning()) {
			DownloadService.stopAll();
			DownloadService.downloadAll(getActivity());
			DownloadService.stopAll();
			DownloadService.downloadAll(getActivity());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		getActivity().registerReceiver(pckReceiver, PackageReceiver.getIntentFilter());
		// The connection returned by addListener is what gets bound, and onDetach unbinds the one
		// returned by removeListener, so this fragment is a listener for the same span as the
		// binding.
		bindService(new Intent(getActivity(), DownloadService.class), DownloadServiceConnection.getInstance().addListener(this), Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().unregisterReceiver(pckReceiver);
		unbindService(DownloadServiceConnection.getInstance().removeListener(this));
	}

	private void refreshModels() {
		// The lists are cleared and refilled in place, never replaced, because the adapter was
		// constructed with these same list objects.
		mModels.clear();
		groupData.clear();
		childData.clear();
		List<DownloadModel> tmpModels = DatabaseHelper.findAll(DownloadModel.class);
		for (DownloadModel model : tmpModels) {
			// Models in state 6 never get a group row. For example, three stored models with one
			// in state 6 give two groups and two child lists.
			if (model.getState() != 6) {
				mModels.add(model);
				Map<String, Object> map = createMapByModel(model);
				groupData.add(map);
			}
		}

		// Each group gets exactly one child row, whose "delete" entry binds to the delete button.
		for (int i = 0; i < groupData.size(); i++) {
			List<Map<String, Object>> mapList = New.list();
			Map<String, Object> map = New.map();
			map.put("delete", "");
			mapList.add(map);
			childData.add(mapList);
		}

		if (mAdapter != null) {
			L.e("刷新列表");
			mAdapter.notifyDataSetChanged();
		}

		// When no groups are left, the empty-state layout with its fixed message is shown.
		if (groupData.isEmpty()) {
			null_layout.setVisibility(View.VISIBLE);
		}else {
			null_layout.setVisibility(View.GONE);
		}
	}

	private Map<String, Object> createMapByModel(DownloadModel model) {
		Map<String, Object> map = createMapByModel(model, null);
		return map;
	}

	@Override
	public void onDownload(DownloadModel model, Object tag) {

		if (mModels != null) {
			// The callback may come from a non-UI thread, and rebuilding touches the adapter and
			// views, so the work is posted to the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					L.e("\u6267\u884c\u56de\u8c03\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
					refreshModels();

				}
			});
		}else {
			L.e("mModels是空的");
		}


	}

	/**
	 * Sets the group's action button by state. State 2 shows "downloading" and pauses on click,
	 * and state 4 installs. State 5 falls through into 3, so both end with the pause label and a
	 * click that starts the download again. Other states leave the view's text and listener
	 * unchanged.
	 */
	@Override
	public boolean setViewValue(View view, Object data, int position) {
		if (view.getId() == R.id.v_download) {
			DownloadModel model = (DownloadModel) groupData.get(position).get("model");
			L.e("model:"+model+"\n状态:"+model.getState());
			switch (model.getState()) {
			case 2://下载中
				((TextView)view).setText("下载中");
				view.setOnClickListener(new MyClick2(view, position));
				break;
			case 4://安装
				((TextView)view).setText("安装");
				view.setOnClickListener(new MyClick3(view, position));
				break;
			case 5://下载失败
				((TextView)view).setText("重下");
			case 3://下载暂停
				((TextView)view).setText("暂停");
				view.setOnClickListener(new MyClick1(view, position));
				break;

			}
			return true;
		}
		return false;

	}


	/**
	 * On click, starts or resumes the download of the model at the captured group position.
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
			DownloadModel model = (DownloadModel) groupData.get(pos).get("model");
			DownloadService.download(getActivity(), model);

		}

	}

	/**
	 * On click, stops the download at the captured position and sets the button label to the
	 * paused text.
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
			DownloadModel model = (DownloadModel) groupData.get(pos).get("model");

			DownloadService.stop(getActivity(), model);
			((TextView)v).setText("暂停");
			DownloadService.stop(getActivity(), model);
			((TextView)v).setText("暂停");

		}

	}

	/**
	 * On click, passes the downloaded file's path to the install helper.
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
			DownloadModel model = (DownloadModel) groupData.get(pos).get("model");
			com.misavio.bfsy.utils.T.install(getActivity(), model.getPath());

		}

	}






}
