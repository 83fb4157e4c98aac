/*
 * Holds the reply to claiming a card: data wraps a string status plus two small objects, one with
 * the card text and one with the card code, all behind getters and setters.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;

/**
 * 获得卡券返回bean类
 */
public class Card_GetBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = 7137666508419924359L;

	public Data data;

	public class Data {
		/**
		 * This String status belongs to Data and is separate from the int status inherited from
		 * BaseBean on the outer object.
		 */
		private String status;
		private Cardnew cardnew;
		private CardnewCode cardnew_code;

		public Cardnew getCardnew() {
			return cardnew;
		}

		public void setCardnew(Cardnew cardnew) {
			this.cardnew = cardnew;
		}

		public CardnewCode getCardnew_code() {
			return cardnew_code;
		}

		public void setCardnew_code(CardnewCode cardnew_code) {
			this.cardnew_code = cardnew_code;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public class Cardnew {
			private String card_text;

			public String getCard_text() {
				return card_text;
			}

			public void setCard_text(String card_text) {
				this.card_text = card_text;
			}
		}

		public class CardnewCode {
			private String card_code;

			public String getCard_code() {
				return card_code;
			}

			public void setCard_code(String card_code) {
				this.card_code = card_code;
			}
		}

	}
}
