/*
 * Models the voucher summary: data holds the vouchers value as a String and DataInfo rows that
 * pair a game name with a Firstcard whose only field is money.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * The user's vouchers and the games they hold first cards in.
 */
public class UserSCBean extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		/** 代金券 */
		private String vouchers;
		private List<DataInfo> datainfo;

		public String getVouchers() {
			return vouchers;
		}

		public List<DataInfo> getDatainfo() {
			return datainfo;
		}

		public class DataInfo {
			/** 游戏名 */
			private String game_name;
			private Firstcard firstcard;

			public String getGame_name() {
				return game_name;
			}

			public Firstcard getFirstcard() {
				return firstcard;
			}
		}

		/**
		 * Declared beside DataInfo, not within it, and reached as row.getFirstcard().
		 */
		public class Firstcard {
			/** 金额 */
			private String money;

			public String getMoney() {
				return money;
			}
		}
	}
}
