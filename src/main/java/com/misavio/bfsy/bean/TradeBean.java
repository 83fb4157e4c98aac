/*
 * Models one page of accounts for sale: data holds pagination and DataList rows with the icon,
 * sale time, price, texts, game and ids.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 出售中的账号 (accountsales/get_account_sales_list)
 */
public class TradeBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * Public and read directly, unlike the list.
		 */
		public Pagination pagination;
		/**
		 * The list sits under a second "data" key, so it is reached as getData().getData().
		 */
		private List<DataList> data;

		public List<DataList> getData() { return data; }

		public static class DataList {
			private String icon, sale_at, sale_price, content, title, gamename, sales_id, client_id;

			public String getIcon() { return icon; }
			public String getSale_at() { return sale_at; }
			public String getSale_price() { return sale_price; }
			public String getContent() { return content; }
			public String getTitle() { return title; }
			public String getGamename() { return gamename; }
			public String getSales_id() { return sales_id; }
			public String getClient_id() { return client_id; }
		}
	}
}
