/*
 * Models one group-buy product's detail: data holds its title, game, images, group size, price,
 * texts and time span, all as Strings.
 */
package com.misavio.bfsy.bean;

/**
 * 拼团商品详情 (/assemble/get_assemble_info): data{title, gamename, client_id, images2 (大图),
 * quantity, money, content, rule (HTML), start_at, end_at, share_url}.
 */
public class GroupDetailBean extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		private String title;
		private String gamename;
		private String client_id;
		private String images2;
		private String quantity;
		private String money;
		private String content;
		/**
		 * Holds HTML markup, so it needs an HTML renderer such as Html.fromHtml rather than plain
		 * setText.
		 */
		private String rule;
		/**
		 * start_at and end_at are unparsed text; any time check must parse them first.
		 */
		private String start_at;
		private String end_at;
		private String share_url;

		public String getTitle() {
			return title;
		}

		public String getGamename() {
			return gamename;
		}

		public String getClient_id() {
			return client_id;
		}

		public String getImages2() {
			return images2;
		}

		public String getQuantity() {
			return quantity;
		}

		public String getMoney() {
			return money;
		}

		public String getContent() {
			return content;
		}

		public String getRule() {
			return rule;
		}

		public String getStart_at() {
			return start_at;
		}

		public String getEnd_at() {
			return end_at;
		}

		public String getShare_url() {
			return share_url;
		}
	}
}
