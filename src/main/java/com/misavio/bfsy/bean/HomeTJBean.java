/*
 * Models the recommended-games answer as a list of Data rows, each a name, an icon, a discount and
 * a first-charge flag, all Strings. Compare firstpay with "1".equals(...) so that a null value
 * counts as no gift.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 首页推荐游戏
 */
public class HomeTJBean extends BaseBean {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public class Data {
		/** 游戏名 */
		private String title;
		/** 图标 */
		private String titlepic;
		/** 折扣, e.g. "8" */
		private String jia_discount;
		/** "1": 送首充 */
		private String firstpay;

		public String getTitle() {
			return title;
		}

		public String getTitlepic() {
			return titlepic;
		}

		public String getJia_discount() {
			return jia_discount;
		}

		public String getFirstpay() {
			return firstpay;
		}
	}
}
