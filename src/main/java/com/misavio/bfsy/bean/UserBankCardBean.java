/*
 * Models the user's payout accounts as a list of Data rows, each an int id with the bank, holder,
 * card number, name and phone as Strings.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 用户绑定的收款账号 (accountsales/get_user_bank)
 */
public class UserBankCardBean extends BaseBean {
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		/**
		 * The int id is 0 when its key is missing.
		 */
		private int id;
		private String bank_name, bank_openname, bank_card_number, user_name, phone;

		public int getId() { return id; }
		public String getBank_name() { return bank_name; }
		public String getBank_openname() { return bank_openname; }
		public String getBank_card_number() { return bank_card_number; }
		public String getUser_name() { return user_name; }
		public String getPhone() { return phone; }
	}
}
