/*
 * Models the game-detail answer: data holds one game's ids, download facts, texts and share link,
 * plus a first-charge card and a list of gifts. The fields have no setters and are matched to the
 * JSON keys by name, so renaming a field breaks its mapping. A key absent from the answer leaves a
 * String or object null and an int 0.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 游戏详情 (clients/info)
 */
public class GameDetailInfo extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * These ints read 0 when their key is missing, so 0 cannot be told apart from an absent
		 * value.
		 */
		private int id, versioncode, verify_login;
		/**
		 * version_code is a separate String key from the int versioncode; both are read as they
		 * arrive, and nothing here keeps them equal.
		 */
		private String client_id, name, title_pic, size, down_url, packagename, version_code, discount, firstpay,
				is_receive_firstpay, share_url, detail_content, introduce, introduce_two, proportion_status, proportion;
		private List<String> detail_url;
		/**
		 * Null when the answer has no firstcard key, so check it before reading its fields.
		 */
		private Firstcard firstcard;
		private List<Gift> giftlist;

		public int getId() { return id; }
		public int getVersioncode() { return versioncode; }
		public int getVerify_login() { return verify_login; }
		public String getClient_id() { return client_id; }
		public String getName() { return name; }
		public String getTitle_pic() { return title_pic; }
		public String getSize() { return size; }
		public String getDown_url() { return down_url; }
		public String getPackagename() { return packagename; }
		public String getVersion_code() { return version_code; }
		public String getDiscount() { return discount; }
		public String getFirstpay() { return firstpay; }
		public String getIs_receive_firstpay() { return is_receive_firstpay; }
		public String getShare_url() { return share_url; }
		public String getDetail_content() { return detail_content; }
		public String getIntroduce() { return introduce; }
		public String getIntroduce_two() { return introduce_two; }
		public String getProportion_status() { return proportion_status; }
		public String getProportion() { return proportion; }
		public List<String> getDetail_url() { return detail_url; }
		public Firstcard getFirstcard() { return firstcard; }
		public List<Gift> getGiftlist() { return giftlist; }

		/** 首充礼包 */
		public static class Firstcard {
			private String title, descript, money;

			public String getTitle() { return title; }
			public String getDescript() { return descript; }
			public String getMoney() { return money; }
		}

		/** 礼包; code 为已领取的礼包码 */
		public static class Gift {
			private String id, name, card_text, remark, start_time, end_time, code;
			private int remun, total;

			public String getId() { return id; }
			public String getName() { return name; }
			public String getCard_text() { return card_text; }
			public String getRemark() { return remark; }
			public String getStart_time() { return start_time; }
			public String getEnd_time() { return end_time; }
			public String getCode() { return code; }
			public int getRemun() { return remun; }
			public int getTotal() { return total; }
		}
	}
}
