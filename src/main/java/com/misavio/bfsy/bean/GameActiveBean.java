/*
 * Models the exclusive-activity answer as three nested levels: data holds the datainfo list of
 * Active rows, and each row carries only the strings label, title and jump_url.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 游戏独家活动 (activitysoles/activitlist)
 */
public class GameActiveBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Active> datainfo;

		public List<Active> getDatainfo() { return datainfo; }
	}

	public static class Active {
		private String label, title, jump_url;

		public String getLabel() { return label; }
		public String getTitle() { return title; }
		public String getJump_url() { return jump_url; }
	}
}
