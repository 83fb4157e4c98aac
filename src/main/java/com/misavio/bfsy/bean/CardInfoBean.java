/*
 * Holds a card-detail reply whose data object carries the card text, dates, code, usage notes,
 * stock counts and share link.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;

/**
 * 获得卡券详情的返回bean类
 */
public class CardInfoBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 5606464262853373586L;

	public Data data;

	public class Data {
		public int card_id;
		public String cardtext;
		public String endtime;
		public String starttime;
		public String code;
		public String titlepic;
		public String howuse;
		public String title;
		public int get_status;
		public int remain;
		public int total;
		public String share_url;

		/**
		 * Nested game record; client_id appears both here inside Client and directly on Data.
		 */
		public Client client;

		public class Client {
			public int client_id;
			public String title;
			public String name;
			public String genre;
			public int versioncode;
			public String downlink;
			public String packagename;
			public int downtotal;
			public int onclick;
		}
		public int client_id;
	}
}
