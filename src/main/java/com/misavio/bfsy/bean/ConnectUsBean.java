package com.misavio.bfsy.bean;

/**
 * 联系我们 (/api/customers/latest): data{tencent_qq, tel}
 */
public class ConnectUsBean extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		/** 客服QQ */
		private String tencent_qq;
		/** 客服电话 */
		private String tel;

		public String getTencent_qq() {
			return tencent_qq;
		}

		public String getTel() {
			return tel;
		}
	}
}
