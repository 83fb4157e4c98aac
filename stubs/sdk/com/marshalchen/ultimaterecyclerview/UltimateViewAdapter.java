// Stand-in written for this project for UltimateRecyclerView's adapter: the subclass's rows, after
// an optional header view and followed by the custom load-more view while loading more is enabled.
// Header and footer holders come from getViewHolder(View); the sticky-header hooks are not drawn.
package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class UltimateViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final int ROW = 0, HEADER = 1, FOOTER = 2;
    protected View customHeaderView;
    private View customLoadMoreView;
    boolean loadMore;

    public void setCustomLoadMoreView(View view) {
        customLoadMoreView = view;
    }

    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract long generateHeaderId(int position);

    public abstract int getAdapterItemCount();

    private boolean footerShown() {
        return loadMore && customLoadMoreView != null;
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (customHeaderView != null ? 1 : 0) + (footerShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (customHeaderView != null && position == 0) return HEADER;
        return footerShown() && position == getItemCount() - 1 ? FOOTER : ROW;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = viewType == HEADER ? customHeaderView : viewType == FOOTER ? customLoadMoreView : null;
        if (v == null) return onCreateViewHolder(parent);
        if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        return getViewHolder(v);
    }
}
