/*
 * Shows one game's handbook as an expandable list in which each entry's title is a group and its
 * description is that group's only child. requestData asks for page 1 of type 1 with
 * Integer.MAX_VALUE items. On success it appends the titles to groupList and builds itemList as an
 * N×1 array, so group i always has exactly one child, itemList[i][0]. MyExAdapter reads groupList
 * and itemList directly, so notifyDataSetChanged after filling them is enough to show the result.
 */
package com.misavio.bfsy.fmt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.BookBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;

import java.util.List;
import java.util.Map;

public class FLSQFragment2 extends Fragment {
    private View view;
    private LinearLayout ll_null;
    private ExpandableListView ex_lv;
    private List<String> groupList;
    /**
     * Indexed in step with groupList: row i holds the children of group i.
     */
    private String[][] itemList;
    private MyExAdapter adapter;
    private String gameid;

    private BookBean bookBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fmt_sqfl2, container, false);
        gameid = getArguments().getString("gameid");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_null = (LinearLayout) view.findViewById(R.id.null_layout);
        ex_lv = (ExpandableListView) view.findViewById(R.id.ex_lv);
        groupList = New.list();
        // Created before the request so that the success callback can notify it.
        adapter = new MyExAdapter();
        requestData();
        ex_lv.setAdapter(adapter);
    }

    private void requestData() {
        Map map = New.map();
        map.put("game_id", gameid);
        map.put("page", 1);
        map.put("type", 1);
        map.put("items", Integer.MAX_VALUE);
        new WKHttp().get("http://api.example/api/handbook")
                .addParams("map", map)
                .ok(new ZWKCallback() {
                    @Override
                    public void onSuccess(String content, int code, String msg) {
                        Log.e("content : ", content);
                        bookBean = New.parse(content, BookBean.class);
                        if (bookBean != null && bookBean.getData() != null
                                && bookBean.getData().getDatainfo() != null
                                && bookBean.getData().getDatainfo().size() > 0) {
                            ll_null.setVisibility(View.GONE);
                            // One row per entry with a single slot each; for example, 3 entries
                            // give 3 groups, each with 1 child.
                            itemList = new String[bookBean.getData().getDatainfo().size()][1];
                            for (int i = 0; i < bookBean.getData().getDatainfo().size(); i++) {
                                // Titles are appended to the existing groupList, and index i is
                                // shared with itemList[i].
                                groupList.add(bookBean.getData().getDatainfo().get(i).getTitle());
                                itemList[i][0] = bookBean.getData().getDatainfo().get(i).getDescript();
                            }
                        } else {
                            ll_null.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        // On failure only the empty layout is shown; the list contents stay
                        // unchanged.
                        ll_null.setVisibility(View.VISIBLE);
                    }
                });
    }

    private class MyExAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // Always returns 1 once itemList has been built, because every row is allocated with
            // length 1.
            return itemList[i].length;
        }

        @Override
        public Object getGroup(int i) {
            return groupList.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            return itemList[i][i1];
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            // Positions serve as ids, and they stay valid as long as the order of groupList and
            // itemList does not change.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
            GroupViewHolder gHolder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_expand_group, viewGroup, false);
                gHolder = new GroupViewHolder();
                gHolder.tvTitle = (TextView) view.findViewById(R.id.label_expand_group);
                gHolder.tv_id = (TextView) view.findViewById(R.id.tv_id);
                view.setTag(gHolder);
            } else {
                gHolder = (GroupViewHolder) view.getTag();
            }
            gHolder.tvTitle.setText(groupList.get(groupPosition));
            // Shows a 1-based number: group 0 is labelled "1".
            gHolder.tv_id.setText((groupPosition + 1) + "");
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
            ChildViewHolder cHolder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_expand_child, viewGroup, false);
                cHolder = new ChildViewHolder();
                cHolder.tvTitle = (TextView) view.findViewById(R.id.label_expand_child);
                view.setTag(cHolder);
            } else {
                cHolder = (ChildViewHolder) view.getTag();
            }
            cHolder.tvTitle.setText(itemList[groupPosition][childPosition]);
            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            // Child rows only show the description text and cannot be selected.
            return false;
        }

        class GroupViewHolder {
            TextView tvTitle;
            TextView tv_id;
        }

        class ChildViewHolder {
            TextView tvTitle;
        }
    }
}
