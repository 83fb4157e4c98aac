/*
 * Models the gift-pack list. data holds the pagination and the card rows, and each row's picture
 * sits at getClient().getClientdetail().getTitle_pic().
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 礼包列表 (cardnew/cardlist); status 为已领取的礼包码, 未领取为 null
 */
public class CardBean extends BaseBean {
	public Data data;

	public static class Data {
		public Pagination pagination;
		public List<CardList> data;

		public static class CardList {
			private int id, remun;
			/**
			 * total, like data and pagination, is a public field that is read directly. The other
			 * fields go through getters.
			 */
			public int total;
			private String name, card_text, status;
			private Client client;

			public int getId() { return id; }
			public int getRemun() { return remun; }
			public String getName() { return name; }
			public String getCard_text() { return card_text; }
			public String getStatus() { return status; }
			public Client getClient() { return client; }
		}
	}

	public static class Client {
		private Clientdetail clientdetail;

		public Clientdetail getClientdetail() { return clientdetail; }
	}

	public static class Clientdetail {
		private String title_pic;

		public String getTitle_pic() { return title_pic; }
	}
}
