/*
 * Models the open-groups answer as a list of DataList rows, one per group still forming; every
 * value, counts and end time included, arrives as a String and is left for callers to parse.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 正在拼的团 (/assemble/get_group_list): data[{group_buy_states_id, group_buy_product_id, client_id,
 * username (开团人), quantity, join_quantity, end_at "yyyy-MM-dd HH:mm:ss"}].
 */
public class GameGroupBean extends BaseBean {

	private List<DataList> data;

	public List<DataList> getData() {
		return data;
	}

	public class DataList {
		private String group_buy_states_id;
		private String group_buy_product_id;
		private String client_id;
		private String username;
		/**
		 * quantity and join_quantity must go through Integer.parseInt or similar before any
		 * arithmetic.
		 */
		private String quantity;
		private String join_quantity;
		private String end_at;

		public String getGroup_buy_states_id() {
			return group_buy_states_id;
		}

		public String getGroup_buy_product_id() {
			return group_buy_product_id;
		}

		public String getClient_id() {
			return client_id;
		}

		public String getUsername() {
			return username;
		}

		public String getQuantity() {
			return quantity;
		}

		public String getJoin_quantity() {
			return join_quantity;
		}

		public String getEnd_at() {
			return end_at;
		}
	}
}
