/*
 * Carries one payment's fields between the game and the pay screen. The fields are open both as
 * public fields and through accessors.
 */
package com.calribex.model;

/**
 * One payment as the game hands it to the pay screen: amount in yuan (may be decimal), the game's
 * own order (purchase_serial), its price in panda coins (xmwAmount); the screen fills payment,
 * timestamp and sign.
 */
public class PayInfo {

	/**
	 * Kept as text, so a decimal price such as "6.50" passes through unchanged.
	 */
	public String amount;
	public String app_subject;
	public String timestamp;
	public String payment;
	public String sign;
	/**
	 * This field has no setter, and neither does good_serial. The game fills both directly through
	 * the public fields.
	 */
	public String purchase_serial;
	public String good_serial;
	public int xmwAmount;

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmount() {
		return amount;
	}

	public void setApp_subject(String app_subject) {
		this.app_subject = app_subject;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getPayment() {
		return payment;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSign() {
		return sign;
	}

	public String getPurchase_serial() {
		return purchase_serial;
	}

	public String getGood_serial() {
		return good_serial;
	}

	public int getxmwAmount() {
		return xmwAmount;
	}
}
