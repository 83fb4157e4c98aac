/*
 * Holds one parsed page of the game list; each row has an int id and string fields such as its
 * size, download link, first_charge and package name.
 */
package com.misavio.bfsy.model;

import com.misavio.bfsy.bean.Pagination;

import java.util.List;

/**
 * 游戏列表 (v1/clients): data.pagination 和 data.data[]
 */
public class GameDownListModel {
	public Newdata data;

	public static class Newdata {
		public Pagination pagination;
		public List<Datas> data;

		public static class Datas {
			public int id;
			public String title, titlepic, downtotal, size, content, downlink, first_charge, packagename;
		}
	}
}
