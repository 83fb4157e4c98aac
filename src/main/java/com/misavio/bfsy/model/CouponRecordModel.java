/*
 * Holds one parsed page of coupon-claim records; each row keeps its ids, name, picture and time as
 * strings, and costRmb and coin as boxed Integers that can be null.
 */
package com.misavio.bfsy.model;

import com.misavio.bfsy.bean.Pagination;

import java.util.List;

/**
 * 优惠券领取记录 (discount_coupon/latest): data.pagination 和 data.data[]
 */
public class CouponRecordModel {
	public Data data;

	public static class Data {
		public Pagination pagination;
		public List<Datas> data;

		public static class Datas {
			public String client_id, user_id, name, titlepic, created_at;
			public Integer costRmb, coin;
		}
	}
}
