/*
 * Carries a paged list of games offered for recycling: data.pagination gives paging counts, and
 * data.data lists each game's ids, name, proportion, summary, image and recycle switch.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

public class RecycleBean extends BaseBean implements Serializable{
	public Data data;

	public class Data{
		public Pagination pagination;
		public List<RecycleList> data;
		public class RecycleList{
			/** 游戏id */
			public String client_id;
			/** 总代id */
			public String game_id;
			/** 游戏名 */
			public String gamename;
			/** 比例 */
			public String proportion;
			/** 简介 */
			public String jianjie;
			/** 图片硬路径 */
			public String image;
			/** 是否开启回收0、关闭 1、开启  */
			public int recycle_switch;
		}
	}



}
