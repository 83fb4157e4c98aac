/*
 * Models one page of the user's claimed gifts: data holds pagination and MyCardList rows, and each
 * row points to a Cardnew with the gift's picture, name and validity.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 我的礼包 (/api/cardnew/cardme): data{datainfo[{cardnews_id, card_code, cardnew{img_url, name,
 * start_time, end_time}}], pagination{current, total}}
 */
public class MyCardBean extends BaseBean {

	/**
	 * Public and without a getter; null when the answer has no data key.
	 */
	public Data data;

	public class Data {
		public Pagination pagination;
		private List<MyCardList> datainfo;

		public List<MyCardList> getDatainfo() {
			return datainfo;
		}

		public class MyCardList {
			private String cardnews_id;
			/** 礼包码 */
			private String card_code;
			private Cardnew cardnew;

			public String getCardnews_id() {
				return cardnews_id;
			}

			public String getCard_code() {
				return card_code;
			}

			public Cardnew getCardnew() {
				return cardnew;
			}
		}

		/**
		 * Declared beside MyCardList inside Data, not within it, yet it is the type each row's
		 * cardnew field holds.
		 */
		public class Cardnew {
			private String img_url;
			private String name;
			private String start_time;
			private String end_time;

			public String getImg_url() {
				return img_url;
			}

			public String getName() {
				return name;
			}

			public String getStart_time() {
				return start_time;
			}

			public String getEnd_time() {
				return end_time;
			}
		}
	}
}
