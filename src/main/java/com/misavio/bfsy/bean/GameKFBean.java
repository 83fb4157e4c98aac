/*
 * Models the server-opening answer as a flat list of KFBean rows, each a title and an open_time
 * kept as raw strings.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 游戏开服表 (clients/openserver)
 */
public class GameKFBean extends BaseBean {
	private List<KFBean> data;

	public List<KFBean> getData() {
		return data;
	}

	public static class KFBean {
		private String title, open_time;

		public String getTitle() { return title; }
		public String getOpen_time() { return open_time; }
	}
}
