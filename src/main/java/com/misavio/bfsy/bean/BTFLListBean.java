/*
 * Holds the rebate list response. Rows sit under data.datainfo, each with an id, a date, an amount
 * and a status.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * BT返利: 可申请的充值日期 (rebate/rebate) 与申请记录 (rebate/record)
 */
public class BTFLListBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<DataInfo> datainfo;

		public List<DataInfo> getDatainfo() { return datainfo; }

		public static class DataInfo {
			/**
			 * All four values stay strings as received, so callers must convert money or status
			 * before doing arithmetic or comparing them.
			 */
			private String id, date_time, money, status;

			public String getId() { return id; }
			public String getDate_time() { return date_time; }
			public String getMoney() { return money; }
			public String getStatus() { return status; }
		}
	}
}
