/*
 * Holds a list of entries describing accounts put up for sale. The outer bean carries the list,
 * and each Data entry carries one listing's game, server, role, price, listing time, images, text
 * and status. Every value except status is a String, so the caller must parse price and time. Data
 * is a non-static inner class, so each entry needs an enclosing MyTradeBean instance when it is
 * created.
 */
package com.misavio.bfsy.bean;

import java.util.List;

public class MyTradeBean extends BaseBean {

	/** 卖号的信息集合 */
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}

	public class Data {
		/** 卖号游戏 */
		private String gamename;
		/** 游戏图标 */
		private String icon;
		/** 区服 */
		private String server_id;
		/** 角色 */
		private String small_id;
		/** 游戏ID */
		private String client_id;
		/** 价格 */
		private String money;
		/** 上架时间 */
		private String sale_at;
		/** 卖号id */
		private String sale_id;
		/** 卖号id */
		private String sales_id;
		/** 图片 */
		private String images;
		/** 内容 */
		private String content;
		/** 标题 */
		private String title;
		/** 收藏id */
		private String collection_id;
		// 0 已售卖 1待出售
		private int status;

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getGamename() {
			return gamename;
		}

		public void setGamename(String gamename) {
			this.gamename = gamename;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		/**
		 * sales_id and sale_id are separate fields with separate accessors, and each getter
		 * returns only its own field.
		 */
		public String getSales_id() {
			return sales_id;
		}

		public void setSales_id(String sales_id) {
			this.sales_id = sales_id;
		}

		public String getImages() {
			return images;
		}

		public void setImages(String images) {
			this.images = images;
		}

		public String getSale_at() {
			return sale_at;
		}

		public void setSale_at(String sale_at) {
			this.sale_at = sale_at;
		}

		public String getClient_id() {
			return client_id;
		}

		public void setClient_id(String client_id) {
			this.client_id = client_id;
		}

		public String getSmall_id() {
			return small_id;
		}

		public void setSmall_id(String small_id) {
			this.small_id = small_id;
		}

		public String getServer_id() {
			return server_id;
		}

		public void setServer_id(String server_id) {
			this.server_id = server_id;
		}

		public String getSale_id() {
			return sale_id;
		}

		public void setSale_id(String sale_id) {
			this.sale_id = sale_id;
		}

		public String getCollection_id() {
			return collection_id;
		}

		public void setCollection_id(String collection_id) {
			this.collection_id = collection_id;
		}

		/**
		 * Returned as a raw int. The field comment describes only 0 and 1, and nothing here stops
		 * other values from being stored.
		 */
		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

}
