/*
 * Models the invite list as data holding DataInfo rows, each an Invitee with a username plus the
 * two income amounts as Strings.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 邀请列表 (/api/invite/invites): data.data[{invitee{username}, total_income, pending_income}]
 */
public class UserInviteBean extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		private List<DataInfo> data;

		public List<DataInfo> getData() {
			return data;
		}

		public class DataInfo {
			private Invitee invitee;
			/** 累计收益 */
			private String total_income;
			/** 可领收益 */
			private String pending_income;

			public Invitee getInvitee() {
				return invitee;
			}

			public String getTotal_income() {
				return total_income;
			}

			public String getPending_income() {
				return pending_income;
			}
		}

		/**
		 * Declared beside DataInfo inside Data, yet it is the type of each row's invitee field,
		 * which is null when the row lacks one.
		 */
		public class Invitee {
			private String username;

			public String getUsername() {
				return username;
			}
		}
	}
}
