// Stand-in written for this project for UltimateRecyclerView: a support RecyclerView in a frame with
// an empty view, and a load-more listener called once per list length when the last row of a
// non-empty list scrolls in.
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class UltimateRecyclerView extends FrameLayout {
    private final RecyclerView recyclerView;
    private View emptyView;
    private UltimateViewAdapter<?> adapter;
    private OnLoadMoreListener onLoadMoreListener;
    private int loadedAt = -1;

    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // A StaggeredGridLayoutManager never triggers load-more here, while
                // UltimateRecyclerView also handles staggered grids; a GridLayoutManager qualifies
                // because it extends LinearLayoutManager.
                if (adapter == null || !adapter.loadMore || onLoadMoreListener == null
                        || !(view.getLayoutManager() instanceof LinearLayoutManager)) return;
                int last = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                int count = adapter.getAdapterItemCount();
                if (count > 0 && last >= adapter.getItemCount() - 1 && count != loadedAt) {
                    loadedAt = count;
                    onLoadMoreListener.loadMore(count, last);
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(UltimateViewAdapter<?> adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void enableLoadmore() {
        setLoadMore(true);
    }

    public void disableLoadmore() {
        setLoadMore(false);
    }

    private void setLoadMore(boolean on) {
        if (adapter == null || adapter.loadMore == on) return;
        adapter.loadMore = on;
        adapter.notifyDataSetChanged();
    }

    public void setEmptyView(int layoutId) {
        if (emptyView != null) removeView(emptyView);
        emptyView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        emptyView.setVisibility(GONE);
        addView(emptyView);
    }

    public void showEmptyView() {
        if (emptyView != null) emptyView.setVisibility(VISIBLE);
    }

    public void hideEmptyView() {
        if (emptyView != null) emptyView.setVisibility(GONE);
    }
}
