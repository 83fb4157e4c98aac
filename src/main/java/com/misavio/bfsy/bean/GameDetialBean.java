/*
 * Holds a game-detail reply: data gives id, links, titles, discount, size, texts, genre, version
 * name and code, package name, download total, date and a screenshot list.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

//游戏详情

public class GameDetialBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = 6547244484748425569L;

	public Data data;

	public class Data {
		public int id;
		public String downlink;
		public String title;
		public String titlepic;
		public String jia_discount;
		public String size;
		public String share_url;
		public String character;
		public String onetext;
		public String platform;
		public String content;
		public String keyword;
		public String genre;
		public String versionname;
		public String packagename;
		/**
		 * downtotal and versioncode are ints; every other scalar field, date included, is a
		 * string.
		 */
		public int downtotal;
		public int versioncode;
		public String date;
		public List<String> screenshot;

	}
}
