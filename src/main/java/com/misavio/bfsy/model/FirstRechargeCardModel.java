/*
 * Holds one parsed page of first-charge cards; the row fields live on the top-level Datas, and
 * Data.Datas only extends it, so rows are typed as Data.Datas.
 */
package com.misavio.bfsy.model;

import com.misavio.bfsy.bean.Pagination;

import java.util.List;

/**
 * 首充卡列表 (first_charge/latest): data.pagination 和 data.data[]
 */
public class FirstRechargeCardModel {
	public Data data;

	/**
	 * Returns the rows straight from data, so it throws NullPointerException when the answer had
	 * no data object.
	 */
	public List<Data.Datas> getData() {
		return data.data;
	}

	public static class Datas {
		public String client_id, user_id, client, title, created_at;
		public int coin;
	}

	public static class Data {
		public Pagination pagination;
		public List<Datas> data;

		public static class Datas extends FirstRechargeCardModel.Datas {
		}
	}
}
