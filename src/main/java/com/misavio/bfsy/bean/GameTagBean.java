/*
 * Models the tag answer as a list of TagBean rows that carry only a title.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 游戏标签 (clients/label)
 */
public class GameTagBean extends BaseBean {
	private List<TagBean> data;

	public List<TagBean> getData() {
		return data;
	}

	public static class TagBean {
		private String title;

		public String getTitle() { return title; }
	}
}
