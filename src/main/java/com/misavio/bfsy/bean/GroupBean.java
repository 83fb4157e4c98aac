/*
 * Models one page of the group-buy list: data holds pagination and the EventsList rows of that
 * page, and every row value is a String.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 拼团列表 (/assemble/get_assemble): data{pagination, data[{group_buy_order_products_id, title,
 * gamename, images, quantity (N人团), reward, join_quantity (已团N件)}]}.
 */
public class GroupBean extends BaseBean {

	/**
	 * Public with no getter, so callers read data.pagination and data.getData() directly; it is
	 * null when the answer has no data key.
	 */
	public Data data;

	public class Data {
		public Pagination pagination;
		private List<EventsList> data;

		public List<EventsList> getData() {
			return data;
		}

		public class EventsList {
			private String group_buy_order_products_id;
			private String title;
			private String gamename;
			private String images;
			/**
			 * Kept as a String like the rest of the row; parse quantity and join_quantity before
			 * counting with them.
			 */
			private String quantity;
			private String reward;
			private String join_quantity;

			public String getGroup_buy_order_products_id() {
				return group_buy_order_products_id;
			}

			public String getTitle() {
				return title;
			}

			public String getGamename() {
				return gamename;
			}

			public String getImages() {
				return images;
			}

			public String getQuantity() {
				return quantity;
			}

			public String getReward() {
				return reward;
			}

			public String getJoin_quantity() {
				return join_quantity;
			}
		}
	}
}
