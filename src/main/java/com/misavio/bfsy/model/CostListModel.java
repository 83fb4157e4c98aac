/*
 * Holds one parsed page of purchase records: data.pagination drives paging, and each row keeps its
 * time, client, type and coin amount as strings.
 */
package com.misavio.bfsy.model;

import com.misavio.bfsy.bean.Pagination;

import java.util.List;

/**
 * 消费记录 (purchases/latest): data.pagination 和 data.data[]
 */
public class CostListModel {
	public CostListData data;

	public static class CostListData {
		public Pagination pagination;
		public List<CostListDatas> data;

		public static class CostListDatas {
			public String created_at, client, type, coin;
		}
	}
}
