/*
 * Holds one parsed page of first-charge offers; most row fields, counts included, are strings,
 * while cost, renum and bf_level_id are boxed Integers that can be null.
 */
package com.misavio.bfsy.model;

import com.misavio.bfsy.bean.Pagination;

import java.util.List;

/**
 * 首充列表 (first_charge/lists): data.pagination 和 data.data[]
 */
public class FirstRechargeListModel {
	public Data data;

	public static class Data {
		public Pagination pagination;
		public List<Datas> data;

		public static class Datas {
			public String id, client_id, title, titlepic, price, expires_at, created_at, totalnum, is_click;
			public Integer cost, renum, bf_level_id;
		}
	}
}
