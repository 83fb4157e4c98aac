/*
 * Holds one parsed page of trial-play tasks; every row field, including id, coin and status,
 * arrives as a string.
 */
package com.misavio.bfsy.model;

import com.misavio.bfsy.bean.Pagination;

import java.util.List;

/**
 * 试玩任务列表 (task/lists): data.pagination 和 data.data[]
 */
public class TaskListModel {
	public Data data;

	public static class Data {
		public Pagination pagination;
		public List<Datas> data;

		public static class Datas {
			public String id, client_id, title, titlepic, size, downtotal, content, downlink, coin, status;
		}
	}
}
