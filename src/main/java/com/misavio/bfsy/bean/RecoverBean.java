/*
 * Models the account-recovery records as a list of Recover rows, each a status code, a Times
 * holding the date, the game name and two price strings.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 小号回收记录 (accountsales/select); status 0 审核中, 1 已回收, 2 已拒绝
 */
public class RecoverBean extends BaseBean {
	private List<Recover> data;

	public List<Recover> getData() {
		return data;
	}

	public static class Recover {
		private int status;
		private Times times;
		private String gamename, recycle_price, money;

		/**
		 * Returns the raw int status; a missing key gives 0, which reads as the under-review code.
		 */
		public int getStatusX() { return status; }
		public Times getTimes() { return times; }
		public String getGamename() { return gamename; }
		public String getRecycle_price() { return recycle_price; }
		public String getMoney() { return money; }
	}

	public static class Times {
		private String date;

		public String getDate() { return date; }
	}
}
