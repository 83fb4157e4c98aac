/*
 * View callback that receives loaded money record entries and inherits the loading show and hide
 * hooks.
 */
package com.misavio.bfsy.Interface;

import com.misavio.bfsy.bean.BfMoneyRecordBean;

import java.util.List;

public interface BfMoneyRecordInterface extends RefreshInterface<Object> {
    void onGetBfMoneyRecordList(List<BfMoneyRecordBean.DataBeanX.DataBean> list);
}
