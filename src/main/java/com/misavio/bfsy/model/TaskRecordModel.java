/*
 * Holds one parsed page of task-reward records; each row has picture, content, coin and time, all
 * strings.
 */
package com.misavio.bfsy.model;

import com.misavio.bfsy.bean.Pagination;

import java.util.List;

/**
 * 任务奖励记录 (task/latest): data.pagination 和 data.data[]
 */
public class TaskRecordModel {
	public Data data;

	public static class Data {
		public Pagination pagination;
		public List<Datas> data;

		public static class Datas {
			public String titlepic, content, coin, created_at;
		}
	}
}
