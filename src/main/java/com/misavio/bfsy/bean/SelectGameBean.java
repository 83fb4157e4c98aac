/*
 * Holds the list of games that can be picked for an account sale, each entry giving client_id, a
 * display name and a separate game_id, all as Strings.
 */
package com.misavio.bfsy.bean;

import java.util.List;

public class SelectGameBean extends BaseBean {

	/** 卖号游戏信息 */
	private List<Data> data;

	/**
	 * Returns the stored list reference, which is null until setData is called.
	 */
	public List<Data> getData() {
		return data;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}

	public class Data {
		/** 游戏ID */
		private String client_id;
		/** 游戏名称 */
		private String gamename;
		/** 矩阵游戏ID */
		private String game_id;

		public String getClient_id() {
			return client_id;
		}

		public void setClient_id(String client_id) {
			this.client_id = client_id;
		}

		public String getGamename() {
			return gamename;
		}

		public void setGamename(String gamename) {
			this.gamename = gamename;
		}

		public String getGame_id() {
			return game_id;
		}

		public void setGame_id(String game_id) {
			this.game_id = game_id;
		}
	}

}
