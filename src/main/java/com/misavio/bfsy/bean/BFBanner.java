/*
 * Models the banner response as parsed from JSON. The field names match the JSON keys.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 轮播图 (/api/screen): data[{title, title_pic, jump_type "game"|"h5", jump_url}]. For a "game"
 * jump, jump_url holds the game's client_id.
 */
public class BFBanner extends BaseBean {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	/** Serializable: NewBannerBeanList holds these rows */
	public class Data implements Serializable {
		/**
		 * Fixed, so that serialized rows stay readable after the class changes.
		 */
		private static final long serialVersionUID = 1L;
		/** 标题 */
		private String title;
		/** 图片 */
		private String title_pic;
		/** 跳转模式 */
		private String jump_type;
		/** 跳转链接 */
		private String jump_url;

		public String getTitle() {
			return title;
		}

		public String getTitle_pic() {
			return title_pic;
		}

		public String getJump_type() {
			return jump_type;
		}

		public String getJump_url() {
			return jump_url;
		}
	}
}
