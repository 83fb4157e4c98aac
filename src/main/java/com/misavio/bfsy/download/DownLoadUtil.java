/*
 * Ties the download state of DownloadBean objects to list widgets and starts or stops downloads
 * through DownloadService. The updateDownloadState overloads set a button's label and click action
 * from the bean's state code. updateDownList installs a view binder on a QuickAdapter that does
 * the same for each bound view. start adds a fast-click guard and an optional non-WIFI
 * confirmation before calling the service. The onDownload and onDownloadByDB methods find list
 * rows whose "model" bean has the same mgameid, put the new bean into those rows and notify the
 * adapter.
 */
package com.misavio.bfsy.download;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.QuickAdapter;
import com.misavio.bfsy.adapter.QuickExpandableListAdapter;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.utils.DatabaseHelper;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.T;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownLoadUtil {
	/**
	 * act is set once by the constructor, and every click action and dialog here uses it to start
	 * or stop the service, show the dialog or install a file.
	 */
	public Activity act;

	public DownLoadUtil(Activity context) {
		act = context;
	}

	// 默认threadid为0
	public void updateDownloadState(final DownloadBean dModel,
			TextView textView, ProgressBar progressBar) {
		updateDownloadState(dModel, 0, textView, progressBar);
	}

	// 默认dModel为空
	public void updateDownloadState(final int threadid, TextView textView,
			ProgressBar progressBar) {
		// This overload passes a null bean, so the private method returns at its first check and
		// changes no view.
		updateDownloadState(null, threadid, textView, progressBar);
	}

	private void updateDownloadState(final DownloadBean dModel,
			final int threadid, TextView tv, ProgressBar pb) {
		L.i("调用updateDownloadState");
		// A null bean or text view leaves everything untouched. A null progress bar is allowed and
		// only skips the bar updates.
		if (dModel == null || tv == null) {
			return;
		}
		L.e("下载状态=" + dModel.getState());
		if (dModel != null) {
			// State 3 resumes with download, state 2 pauses with stop, state 4 installs when the
			// file exists, state 5 downloads again, and any other state changes nothing.
			switch (dModel.getState()) {
			case 3:
				L.e("下载暂停：" + dModel.getProgress());
				tv.setText("继续");
				if (pb != null) {
					pb.setProgress(T.roundProgress(dModel.getProgress()));
				}

				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DownloadService.download(act, dModel);
					}
				});
				break;
			case 2:
				L.e("下载进度：" + T.roundProgress(dModel.getProgress())
						+ "%");
				// 下载中
				if (pb != null) {
					pb.setProgress(T.roundProgress(dModel.getProgress()));
				}
				tv.setText(T.roundProgress(dModel.getProgress()) + "%");
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DownloadService.stop(act, dModel);
					}
				});
				break;
			case 4:
				// 完成
				if (!T.fileIsExists(dModel.getPath())) {
					dModel.setState(5);
					tv.setText("重新下载");
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Restarting goes through start, so the fast-click check and the WIFI
							// dialog apply here, unlike the resume click, which calls
							// DownloadService directly.
							start(dModel, null);
						}
					});
					DatabaseHelper.delete(dModel);
				} else {
					tv.setText("可安装");
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							T.install(act, dModel.getPath());
						}
					});
				}
				break;
			case 5:
				tv.setText("重新下载");
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						start(dModel, null);
					}
				});
				break;
			default:
				break;
			}
		}

	}
	public void updateDownList(final DownloadBean dModel,
			QuickAdapter adapterMy,QuickAdapter adapterComm) {
		L.i("调用updateDownloadlist");
		// The binder ignores data and childPosition and uses only the captured dModel. So each row
		// this adapter binds shows this one bean's state.
		adapterMy.setViewBinder(new QuickAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, View findViewById,
					Object data, int childPosition) {
				if (dModel != null) {
				L.e("下载状态=" + dModel.getState());
				switch (dModel.getState()) {
				case 3:
					L.e("下载暂停：" + dModel.getProgress());
					// Each callback gets one view, and the id check decides whether it is the
					// button or the progress bar. Views with other ids are left as they are.
					if(findViewById.getId()==R.id.btn_anzhuang){
						TextView tv = (TextView) findViewById; 
						tv.setText("继续");
						tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DownloadService.download(act, dModel);
							}
						});
					}
					
					if (findViewById.getId()==R.id.pb) {
						ProgressBar pb = (ProgressBar) findViewById;
						pb.setProgress(T.roundProgress(dModel.getProgress()));
					}
					break;
				case 2:
					L.e("下载进度："
							+ T.roundProgress(dModel.getProgress()) + "%");
					if(findViewById.getId()==R.id.btn_anzhuang){
						TextView tv = (TextView) findViewById; 
						tv.setText("暂停");
						tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DownloadService.stop(act, dModel);
							}
						});
					}
					
					if (findViewById.getId()==R.id.pb) {
						ProgressBar pb = (ProgressBar) findViewById;
						pb.setProgress(T.roundProgress(dModel.getProgress()));
						
					}
					break;
				case 4:
					// 完成

					if(findViewById.getId()==R.id.btn_anzhuang){
						TextView tv = (TextView) findViewById; 
						tv.setText("可安装");
						tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								T.install(act, dModel.getPath());
							}
						});
					}
					
					if (findViewById.getId()==R.id.pb) {
						ProgressBar pb = (ProgressBar) findViewById;
						// A completed download shows a full bar whatever progress value the bean
						// holds.
						pb.setProgress(100);
						
					}
					break;
				case 5:
					if(findViewById.getId()==R.id.btn_anzhuang){
						TextView tv = (TextView) findViewById; 
						// For state 5 this binder sets only the label and attaches no click
						// action.
						tv.setText("重新下载");
					}
					break;
				default:
					break;
				}
				}
				return false;
			}
		});
		// Both adapters are refreshed, although only adapterMy received the binder.
		adapterMy.notifyDataSetChanged();
		adapterComm.notifyDataSetChanged();
	}

	/**
	 * 下载
	 */
	public void start(final DownloadBean thisModel, String title) {
		// Taps that come too quickly are dropped before any dialog or service call.
		if (T.isFastClick()) {
			L.i("点击过快");
			return;
		}
		startDownLoad(thisModel);
	}

	/**
	 * 下载按钮点击事件
	 */
	private void startDownLoad(final DownloadBean thisModel) {
		// With the setting on (off until set, as the settings screen shows), the user must confirm
		// a download on other networks than WIFI.
		if (SPUtil.getBoolean("is_only_wifi", false) && !T.isWifiConnected()) {
			final DialogHelper.ThreeButtonDialog d = new DialogHelper.ThreeButtonDialog(act, "系统提示",
					"继续下载", "下次再说");

			d.setMessage("检测到当前为非WIFI环境，是否继续下载？");
			d.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
				@Override
				public void onClick(View view, int which) {
					// Only button index 0 starts the download, and every button click dismisses
					// the dialog.
					if (which == 0) {
						DownloadService.download(act, thisModel);
					}
					d.dismiss();
				}
			});
			d.show();
		} else {
			DownloadService.download(act, thisModel);
		}

	}

	/**
	 * 本地库是否有这条数据
	 */
	public boolean isDbExist(int mgameid) {
		boolean existFlag = false;
		try {
			// Looks up the first stored bean with this mgameid. A DbException gives false, the
			// same answer as no matching row.
			DownloadBean db = (DownloadBean) App.getInstance().getDatabase().findFirst(Selector
					.from(DownloadBean.class).where("mgameid", "=", mgameid));
			if (db != null) {
				existFlag = true;
			} else {
				existFlag = false;
			}
		} catch (DbException e) {
			return false;
		}
		return existFlag;
	}

	/**
	 * 
	 * @param dModel
	 *            新的下载对象
	 * @param list
	 *            匹配的列表
	 * @param adapter
	 *            匹配的适配器
	 */
	public void onDownload(DownloadBean dModel, List<Map<String, Object>> list,
			BaseAdapter adapter) {
		if (list == null || list.isEmpty()) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			// Every row must hold a DownloadBean under "model", and dModel must be non-null;
			// otherwise the mgameid comparison throws.
			DownloadBean downloadModel = (DownloadBean) (list.get(i))
					.get("model");
			if (dModel.getMgameid() == downloadModel.getMgameid()) {
				L.e("匹配成功:" + downloadModel.getTitle());
				// Only the first matching row is replaced and the adapter notified once, then the
				// loop stops.
				list.get(i).remove("model");
				list.get(i).put("model", dModel);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	public void onDownloadByDB(List<Map<String, Object>> list,BaseAdapter adapter) {
		if (list == null || list.isEmpty()) {
			return;
		}
		int dbListcount = 0;
		// Walks every stored bean and fits it into the list by mgameid, so rows show saved
		// progress after the list is rebuilt.
		for (Iterator iterator = DatabaseHelper.findAll(DownloadBean.class).iterator(); iterator.hasNext();) {
			DownloadBean dbtemp = (DownloadBean) iterator.next();
			// Stored beans in state 6 are skipped, and their rows keep the model they already had.
			if(dbtemp.getState()!=6){
				for (int i = 0; i < list.size(); i++) {
					DownloadBean downloadModel = (DownloadBean) (list.get(i))
							.get("model");
					if (dbtemp.getMgameid() == downloadModel.getMgameid()) {
						list.get(i).remove("model");
						list.get(i).put("model", dbtemp);
						// Every matching row counts. For example, two stored beans that each match
						// one row give 2, and a single notifyDataSetChanged follows.
						dbListcount += 1;
					}
				}
			}
		}
		if (dbListcount>0) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * @param dModel
	 *            新的下载对象
	 * @param list
	 *            匹配的列表
	 * @param adapter
	 *            匹配的适配器
	 */
	public void onDownload(DownloadBean dModel, List<Map<String, Object>> list,
			QuickExpandableListAdapter adapter) {
		if (list == null || list.isEmpty()) {
			return;
		}
		int notifycount = 0;
		// Unlike the BaseAdapter version, every matching row is updated. Each row's display keys
		// are also refilled from the bean, so the expandable adapter reads fresh values rather
		// than only the model.
		for (int i = 0; i < list.size(); i++) {
			DownloadBean downloadModel = (DownloadBean) (list.get(i))
					.get("model");
			if (dModel.getMgameid() == downloadModel.getMgameid()) {
				list.get(i).put("model", dModel);
				list.get(i).put("Title", dModel.getTitle());
				list.get(i).put("Titlepic", dModel.getTitlepic());
				list.get(i).put("Size", dModel.getSize());
				// A bean whose download total is 120 gives "120人下载".
				list.get(i).put("Downtotal", dModel.getDowntotal() + "人下载");
				list.get(i).put("progress", T.roundProgress(dModel.getProgress()));
				list.get(i).put("tv_tips", DownloadBean.stateToString(dModel.getState()));
				list.get(i).put("down_state", dModel.getState());
				list.get(i).put("tv_progress", T.roundProgress(dModel.getProgress()) + "%");
				notifycount += 1;
			}
		}
		// The adapter is notified only when at least one row matched, and then only once.
		if (notifycount>0) {
			adapter.notifyDataSetChanged();
		}
	}
}
