/*
 * Shows a paged list of records in a load-more recycler view: onCreate builds the views, then
 * initData creates the presenter and requests the first page. The presenter returns each page
 * through onGetBfMoneyRecordList. That callback appends the page to dataBeanList, which is the
 * same list the adapter was given, works out from the page size whether more pages exist, and
 * switches the empty view on or off. pageNo and hasMoreData are shared by that callback and the
 * load-more listener, so each response decides what the next scroll request asks for.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.misavio.bfsy.Interface.BfMoneyRecordInterface;
import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.BfMoneyRecordAdapter;
import com.misavio.bfsy.bean.BfMoneyRecordBean;
import com.misavio.bfsy.presenter.BfMoenyRecordPresenter;
import com.misavio.bfsy.utils.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class BfMoneyRecordActivity extends BaseActivity implements View.OnClickListener, BfMoneyRecordInterface {
    private ImageView iv_back;
    private UltimateRecyclerView bfmoneyRecyclerView;
    private TextView noData;
    private RelativeLayout loading;
    private LinearLayout null_layout;
    private LayoutInflater inflater;
    private View footerView;
    private BfMoneyRecordAdapter adapter;
    private List<BfMoneyRecordBean.DataBeanX.DataBean> tempBeanList;
    private List<BfMoneyRecordBean.DataBeanX.DataBean> dataBeanList;
    private BfMoneyRecordBean bfMoneyRecordBean;
    private BfMoneyRecordBean.DataBeanX.PaginationBean paginationBean;
    private BfMoenyRecordPresenter presenter;
    /**
     * Only onGetBfMoneyRecordList advances this, and only after a full page, so it always holds
     * the page number the next request will send.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bfmoney_record);
        StatusBarCompat.compat(this);
        setTitle("回收记录");
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        inflater = BfMoneyRecordActivity.this.getLayoutInflater();
        // The footer is inflated with a null parent because the adapter, not a layout, attaches it
        // as the load-more row.
        footerView = inflater.inflate(R.layout.custom_load_more, null);
        loading = (RelativeLayout) footerView.findViewById(R.id.loading);
        noData = (TextView) footerView.findViewById(R.id.no_data);

        bfmoneyRecyclerView = (UltimateRecyclerView) findViewById(R.id.bfmoney_recyclerView);
        tempBeanList = new ArrayList<>();
        dataBeanList = new ArrayList<>();
        bfmoneyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this same list instance, so rows change only through clear/addAll on
        // dataBeanList followed by notifyDataSetChanged.
        adapter = new BfMoneyRecordAdapter(this, dataBeanList);
        adapter.setCustomLoadMoreView(footerView);
        bfmoneyRecyclerView.setEmptyView(R.layout.layout_null);
        bfmoneyRecyclerView.setAdapter(adapter);
        bfmoneyRecyclerView.enableLoadmore();
    }

    private void initData() {
        presenter = new BfMoenyRecordPresenter(this);
        presenter.getBfMoneyRecordList(this, pageNo, pageSize);
        bfmoneyRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Once a short page has arrived, this stops further requests even if the listener
                // still fires.
                if (hasMoreData) {
                    presenter.getBfMoneyRecordList(BfMoneyRecordActivity.this,pageNo, pageSize);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onGetBfMoneyRecordList(List<BfMoneyRecordBean.DataBeanX.DataBean> dataBeen) {
        if (dataBeen != null) {
            // A page shorter than pageSize ends paging. With pageSize 10, a 7-item page sets
            // hasMoreData false and disables load-more, while a 10-item page moves pageNo from 1
            // to 2 for the next request.
            if (dataBeen.size() <= pageSize - 1) {
                hasMoreData = false;
                bfmoneyRecyclerView.disableLoadmore();
            } else {
                hasMoreData = true;
                pageNo++;
            }
        } else {
            // A null list is handled like a last page, so scrolling stops requesting.
            hasMoreData = false;
            bfmoneyRecyclerView.disableLoadmore();
        }
        if (dataBeen != null && dataBeen.size() > 0) {
            // pageNo has already been advanced above for a full page, so this clear runs only when
            // the first response was shorter than a full page.
            if (pageNo == 1) {
                dataBeanList.clear();
            }
            dataBeanList.addAll(dataBeen);
        }
        adapter.notifyDataSetChanged();
        // The empty view follows the accumulated list, not the page just received, so an empty
        // later page leaves the earlier rows visible.
        if (dataBeanList.size() == 0) {
            bfmoneyRecyclerView.showEmptyView();
        } else {
            bfmoneyRecyclerView.hideEmptyView();

        }
    }

    /**
     * These presenter callbacks are required by BfMoneyRecordInterface and do nothing on this
     * screen.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void loadDataView(Object url) {

    }
}
