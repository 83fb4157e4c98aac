/*
 * Builds group rows and child rows for an ExpandableListView from maps. Each key in groupFrom or
 * childFrom fills the view at the same index of groupTo or childTo. The optional binder handles it
 * first, and QuickAdapter.bind handles it otherwise. Pictures here always load with caching on.
 */
package com.misavio.bfsy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;
import java.util.Map;

/**
 * An expandable list adapter over group maps and, per group, child maps, bound key to view the
 * way QuickAdapter binds them; the binders may bind a view themselves and return true.
 */
public class QuickExpandableListAdapter extends BaseExpandableListAdapter {

	public interface ChildViewBinder {
		boolean setViewValue(View view, Object data, int parentPosition, int childPosition);
	}

	public interface GroupViewBinder {
		boolean setViewValue(View view, Object data, int position);
	}

	private final Context context;
	private final List<Map<String, Object>> groupData;
	private final int groupLayout, childLayout;
	private final String[] groupFrom, childFrom;
	private final int[] groupTo, childTo;
	/**
	 * Indexed like groupData: childData.get(g) lists group g's children. It needs one list per
	 * group, even if that list is empty.
	 */
	private final List<List<Map<String, Object>>> childData;
	private ChildViewBinder childBinder;
	private GroupViewBinder groupBinder;

	public QuickExpandableListAdapter(Context context, List<Map<String, Object>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo, List<List<Map<String, Object>>> childData, int childLayout,
			String[] childFrom, int[] childTo) {
		this.context = context;
		this.groupData = groupData;
		this.groupLayout = groupLayout;
		this.groupFrom = groupFrom;
		this.groupTo = groupTo;
		this.childData = childData;
		this.childLayout = childLayout;
		this.childFrom = childFrom;
		this.childTo = childTo;
	}

	public void setChildViewBinder(ChildViewBinder binder) {
		childBinder = binder;
	}

	public void setGroupViewBinder(GroupViewBinder binder) {
		groupBinder = binder;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With 2 groups and childData.get(1) holding 3 maps, group 1 shows 3 children. A group
		// without a list throws IndexOutOfBoundsException.
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Unique only within a group. Because hasStableIds returns false, the list does not rely
		// on these ids across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on children reach the list's child click listener.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// isExpanded is not used here, so any open or closed indicator comes from the list itself
		// or from a binder.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(groupLayout, parent, false);
		for (int i = 0; i < groupFrom.length; i++) {
			View v = row.findViewById(groupTo[i]);
			Object value = groupData.get(groupPosition).get(groupFrom[i]);
			// Unlike QuickAdapter's binder, the group and child binders receive only the view, not
			// the whole row.
			if (v != null && (groupBinder == null || !groupBinder.setViewValue(v, value, groupPosition)))
				QuickAdapter.bind(v, value, false);
		}
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(childLayout, parent, false);
		for (int i = 0; i < childFrom.length; i++) {
			View v = row.findViewById(childTo[i]);
			Object value = childData.get(groupPosition).get(childPosition).get(childFrom[i]);
			if (v != null && (childBinder == null
					|| !childBinder.setViewValue(v, value, groupPosition, childPosition)))
				QuickAdapter.bind(v, value, false);
		}
		return row;
	}
}
