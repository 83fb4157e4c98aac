/*
 * Holds a list of role entries for an account sale, each with an int role id, a name and a
 * cumulative top-up amount stored as an int.
 */
package com.misavio.bfsy.bean;

import java.util.List;

public class RecycleSmallRoleBean extends BaseBean {

	/** 卖号区服信息 */
	private List<Data> data;

	/**
	 * Returns the stored list reference, which stays null until setData runs.
	 */
	public List<Data> getData() {
		return data;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}

	public class Data {
		/** 角色ID */
		private int small_id;
		/** 角色名 */
		private String username;
		/** 累计充值金额 */
		private int leiji_money;

		public int getSmall_id() {
			return small_id;
		}

		public void setSmall_id(int small_id) {
			this.small_id = small_id;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public int getLeiji_money() {
			return leiji_money;
		}

		public void setLeiji_money(int leiji_money) {
			this.leiji_money = leiji_money;
		}
	}

}
