/*
 * Models the coin-record answer as data holding a list of DataInfo rows, each with a timestamp, an
 * amount, a status and the game, all as Strings.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 金币记录 (/api/users/detail): data.datainfo[{created_at, amount, status "unpaid"|"success", game}]
 */
public class MyCoinBean1 extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		private List<DataInfo> datainfo;

		public List<DataInfo> getDatainfo() {
			return datainfo;
		}

		public class DataInfo {
			private String created_at;
			/** 金额 */
			private String amount;
			/**
			 * Compare with "success".equals(status), so a missing status reads as not successful.
			 */
			private String status;
			/** 充值游戏 */
			private String game;

			public String getCreated_at() {
				return created_at;
			}

			public String getAmount() {
				return amount;
			}

			public String getStatus() {
				return status;
			}

			public String getGame() {
				return game;
			}
		}
	}
}
