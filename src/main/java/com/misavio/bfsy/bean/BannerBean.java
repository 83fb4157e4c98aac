/*
 * Holds a banner reply: BaseBean gives status and errors, and data wraps banner entries that
 * BannerBeanList splits into parallel lists.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

/*
 * 广告接口
 */
public class BannerBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1952817827784582088L;

	public Data data;

	public class Data {
		public List<BannerList> banner;

		public class BannerList {


			public int client_id;
			public String data;
			public String titlepic;
			public String type;
			public String webview;
		}
	}
}
