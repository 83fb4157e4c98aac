/*
 * Carries a news detail response: data.data holds the page link, title and share link, data.client
 * holds the related game, and data.correlation lists related articles.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯详情
 */
public class NewsInfoBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -1615718033679979385L;
	public Data data;

	public class Data{
		public WebData data;
		public GameClient client;
		public List<Correlation> correlation;

		public class WebData{
			/** 链接 */
			public String webView;
			public String title;
			public String created_at;
			/**
			 * Kept as a String here, while the onclick fields of GameClient and Correlation are
			 * ints.
			 */
			public String onclick;
			public String share_url;// 分享链接
		}

		public class GameClient{
			public int client_id;
			public String name;
			public String title;
			public int onclick;// 记录该游戏的热度
			public String genre;
			public String downlink;
		}

		public class Correlation{
			public int id;
			public String title;
			public String titlepic;
			public String created_at;
			public int onclick;// 记录该游戏的热度
		}

	}

}
