/*
 * Models the second server-opening answer: data holds KFBean rows, each giving a game's id,
 * discount, name, icon, genre, size, server name and time, plus a list of tag titles.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 开服列表 (clients/openserver2)
 */
public class OpenServerBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * The key is matched as "dataInfo" with a capital I, unlike the "datainfo" of the other
		 * beans, so the two spellings are not interchangeable.
		 */
		private List<KFBean> dataInfo;

		public List<KFBean> getDataInfo() { return dataInfo; }

		public static class KFBean {
			private String id, discount, gamename, title_pic, genre_id, gamesize, server_name, server_time;
			private List<String> title;

			public String getId() { return id; }
			public String getDiscount() { return discount; }
			public String getGamename() { return gamename; }
			public String getTitle_pic() { return title_pic; }
			public String getGenre_id() { return genre_id; }
			public String getGamesize() { return gamesize; }
			public String getServer_name() { return server_name; }
			public String getServer_time() { return server_time; }
			public List<String> getTitle() { return title; }
		}
	}
}
