/*
 * Holds the customer-service contact response: two contact strings, tencent_qq and tel, under
 * data.
 */
package com.misavio.bfsy.bean;

/** 客服联系方式 (/api/customers/latest): data{tencent_qq, tel}. */
public class ConnectUsBean extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		private String tencent_qq;
		private String tel;

		public String getTencent_qq() {
			return tencent_qq;
		}

		public String getTel() {
			return tel;
		}
	}
}
