/*
 * Holds the handbook response. Each entry under data.datainfo carries a title and a description
 * text.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 游戏攻略手册 (handbook)
 */
public class BookBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Book> datainfo;

		public List<Book> getDatainfo() { return datainfo; }
	}

	public static class Book {
		private String title, descript;

		public String getTitle() { return title; }
		public String getDescript() { return descript; }
	}
}
