/*
 * Holds a recommendation reply: data wraps a list of entries giving picture, title, client id and
 * card count.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

/**
 *猜你喜欢返回的bean类
 */
public class Card_YouLikeBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = -7637914017087488046L;

	public Data data;

	public class Data {
		public List<Card_YouLikeList> data;

		public class Card_YouLikeList {
			public String titlepic;
			public String title;
			public int client_id;
			public int card_count;
		}
	}
}
