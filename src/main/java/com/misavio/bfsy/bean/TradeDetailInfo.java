/*
 * Models one account for sale in detail: data holds the game facts, the price and sale time, the
 * server and ids, the texts, the picture list and a share link.
 */
package com.misavio.bfsy.bean;

/**
 * 出售中的账号详情 (accountsales/get_account_sales_info); images 为逗号分隔的图片地址
 */
public class TradeDetailInfo extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * An int, so a missing key reads 0.
		 */
		private int is_collection;
		/**
		 * images arrives as one String; splitting "a.png,b.png" on "," gives the two addresses.
		 */
		private String client_id, gamename, title_pic, version_code, gamesize, sale_price, sale_at, server_id, money,
				sales_id, sale_id, title, content, images, share_url;

		public int getIs_collection() { return is_collection; }
		public String getClient_id() { return client_id; }
		public String getGamename() { return gamename; }
		public String getTitle_pic() { return title_pic; }
		public String getVersion_code() { return version_code; }
		public String getGamesize() { return gamesize; }
		public String getSale_price() { return sale_price; }
		public String getSale_at() { return sale_at; }
		public String getServer_id() { return server_id; }
		public String getMoney() { return money; }
		/**
		 * sales_id and sale_id are two distinct keys, each read as given.
		 */
		public String getSales_id() { return sales_id; }
		public String getSale_id() { return sale_id; }
		public String getTitle() { return title; }
		public String getContent() { return content; }
		public String getImages() { return images; }
		public String getShare_url() { return share_url; }
	}
}
