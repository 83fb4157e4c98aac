/*
 * Models the withdrawal history response. Its rows are reached through getData().getData().
 */
package com.misavio.bfsy.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 提现记录 (/api/accountsales/withdrawal): data{data[{created_at, status, money,
 * actual_money}]}.
 */
public class BfMoneyRecordBean extends BaseBean {

	private DataBeanX data;

	public DataBeanX getData() {
		return data;
	}

	/**
	 * The nested object that holds the rows. PaginationBean has no fields, so no paging data is
	 * kept.
	 */
	public class DataBeanX {
		private List<DataBean> data;

		public List<DataBean> getData() {
			return data;
		}

		/** the pagination beside the rows (BfMoneyRecordActivity declares one; nothing reads it) */
		public class PaginationBean {
		}

		public class DataBean {
			/** 申请时间 */
			private String created_at;
			/** 0 审核中, 1 已打款, 2 已拒绝 */
			@SerializedName("status")
			private int statusX;
			/** 提现金额 */
			private String money;
			/** 实际到账 */
			private String actual_money;

			public String getCreated_at() {
				return created_at;
			}

			public int getStatusX() {
				return statusX;
			}

			public String getMoney() {
				return money;
			}

			public String getActual_money() {
				return actual_money;
			}
		}
	}
}
