/*
 * Holds one parsed page of recharge records; each row names the client and carries coin and amount
 * as primitive ints, so an unset value reads as 0.
 */
package com.misavio.bfsy.model;

import com.misavio.bfsy.bean.Pagination;

import java.util.List;

/**
 * 充值记录 (orders/latest): data.pagination 和 data.data[]
 */
public class MyFirstRechargeModel {
	public MyFirstRechargeData data;

	public static class MyFirstRechargeData {
		public Pagination pagination;
		public List<MyFirstRechargeDatas> data;

		public static class MyFirstRechargeDatas {
			public String client;
			public int coin, amount;
		}
	}
}
