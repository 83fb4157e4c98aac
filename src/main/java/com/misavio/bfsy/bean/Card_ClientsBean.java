/*
 * Holds a paged gift-pack reply: data pairs a Pagination object with a list of entries giving
 * client id, title, content, total and picture.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 礼包返回bean类
 */
public class Card_ClientsBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1262717478670079275L;

	public Data data;

	public class Data {
		public Pagination pagination;

		public List<Card_ClientsList> data;

		public class Card_ClientsList {
			public int client_id;
			public String title;
			public String content;
			public int total;
			public String titlepic;
		}
	}
}
