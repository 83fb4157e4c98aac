/*
 * Models the sellable sub-accounts as a list of Data rows, each a username and its user_small_id,
 * both Strings.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 用户在某游戏下可出售的小号 (accountsales/select_small)
 */
public class SmallRoleBean extends BaseBean {
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		private String username, user_small_id;

		public String getUsername() { return username; }
		public String getUser_small_id() { return user_small_id; }
	}
}
