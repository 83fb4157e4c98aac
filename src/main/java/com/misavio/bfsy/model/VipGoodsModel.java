/*
 * Holds one parsed page of VIP goods; id, renum and bf_level_id are ints, while the picture, name
 * and costCoin are strings.
 */
package com.misavio.bfsy.model;

import com.misavio.bfsy.bean.Pagination;

import java.util.List;

/**
 * VIP商品 (v1/goods): data.pagination 和 data.data[]
 */
public class VipGoodsModel {
	public Data data;

	public static class Data {
		public Pagination pagination;
		public List<Datas> data;

		public static class Datas {
			public int id, renum, bf_level_id;
			public String titlepic, name, costCoin;
		}
	}
}
