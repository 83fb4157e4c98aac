/*
 * Hosts the expandable list of the user's game downloads for the owning MyGameActivity, which
 * supplies the adapter through setAdapter and reaches the list through getExpandableListView. The
 * list is looked up only in onViewCreated, so both accessors need the view to exist first.
 * createMapByModel turns one DownloadBean into the keyed row that the adapter binds.
 */
package com.misavio.bfsy.fragment;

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
import com.misavio.bfsy.ui.MyGameActivity;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;

import java.util.Map;

public class GameFragment extends BaseFragment {
	MyGameActivity mActivity;
	
	private ExpandableListView elv_list;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only attach to a MyGameActivity; any other host throws
		// ClassCastException.
		mActivity = (MyGameActivity) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fmt_game_manager_exlist, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		elv_list = (ExpandableListView) find(R.id.elv_list);
		elv_list.setGroupIndicator(new StateListDrawable());//去掉系统自带的指示箭头
		elv_list.setDivider(null);
	}
	
	public ExpandableListView getExpandableListView() {
		return elv_list;
	}

	public void setAdapter(ExpandableListAdapter adapter) {
		elv_list.setAdapter(adapter);
	}

	/**
	 * A non-null map is filled in place, so an existing row can be refreshed; "progress" holds the
	 * truncated int for a bar and "tv_progress" the rounded text with "%".
	 */
	public Map<String, Object> createMapByModel(DownloadBean model, Map<String, Object> map) {
		if(map == null) {
			map = New.map();
		}
		map.put("Title", model.getTitle());
		map.put("Titlepic", model.getTitlepic());
		map.put("Size", model.getSize());
		map.put("Downtotal", model.getDowntotal() + "人下载");
		map.put("progress", (int) model.getProgress());
		map.put("model", model);
		map.put("tv_tips", DownloadBean.stateToString(model.getState()));
		map.put("down_state", model.getState());//下载状态
		map.put("tv_progress", T.roundFloat(model.getProgress()) + "%");
		return map;
	}
	
}
