/*
 * Holds a game-gift reply behind getters and setters: data pairs one GameInfo record with a list
 * of Gift entries. GameInfo carries the game's links, texts, discount, size, screenshots, share
 * link, version code and package name. Gift is declared on the outer class, not inside Data, so
 * giftlist refers to GameGiftBean.Gift.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 游戏礼包实体类
 */

public class GameGiftBean extends BaseBean{
	/**
	 * Unlike most reply beans here, data is private and reached through getData and setData.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Inner class, so each Data instance belongs to an enclosing GameGiftBean.
	 */
	public class Data {
		private GameInfo gameinfo;

		/**
		 * Gift here resolves to GameGiftBean.Gift, the outer class's member.
		 */
		private List<Gift> giftlist;

		public GameInfo getGameinfo() {
			return gameinfo;
		}

		public void setGameinfo(GameInfo gameinfo) {
			this.gameinfo = gameinfo;
		}

		public List<Gift> getGiftlist() {
			return giftlist;
		}

		public void setGiftlist(List<Gift> giftlist) {
			this.giftlist = giftlist;
		}

		/**
		 * Game record; every field is private with a matching getter and setter.
		 */
		public class GameInfo {
			private int id;

			private String downlink;

			/**
			 * downtotal starts at 0, so a record without a download count reads as zero downloads.
			 */
			private int downtotal = 0;

			private String title;

			private String firstpay;

			private String introduce_two;

			private String titlepic;

			private String jia_discount;

			private String smalltext;

			private String onetext;

			private String zclass;

			private String ztz;

			private String size;

			private String introduce;

			/**
			 * Screenshot links kept as a list of strings; the getter returns this list itself, not
			 * a copy.
			 */
			private List<String> screenshot;

			private String share_url;

			/**
			 * id, downtotal and versioncode are the only int fields; the rest are strings or the
			 * screenshot list.
			 */
			private int versioncode;

			private String packagename;

			public String getFirstpay() {
				return firstpay;
			}

			public void setFirstpay(String firstpay) {
				this.firstpay = firstpay;
			}

			public String getIntroduce_two() {
				return introduce_two;
			}

			public void setIntroduce_two(String introduce_two) {
				this.introduce_two = introduce_two;
			}

			public String getIntroduce() {
				return introduce;
			}

			public void setIntroduce(String introduce) {
				this.introduce = introduce;
			}

			public int getDowntotal() {
				return downtotal;
			}

			public void setDowntotal(int downtotal) {
				this.downtotal = downtotal;
			}

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getTitlepic() {
				return titlepic;
			}

			public void setTitlepic(String titlepic) {
				this.titlepic = titlepic;
			}

			public String getJia_discount() {
				return jia_discount;
			}

			public void setJia_discount(String jia_discount) {
				this.jia_discount = jia_discount;
			}

			public String getSmalltext() {
				return smalltext;
			}

			public void setSmalltext(String smalltext) {
				this.smalltext = smalltext;
			}

			public String getOnetext() {
				return onetext;
			}

			public void setOnetext(String onetext) {
				this.onetext = onetext;
			}

			public String getZclass() {
				return zclass;
			}

			public void setZclass(String zclass) {
				this.zclass = zclass;
			}

			public String getZtz() {
				return ztz;
			}

			public void setZtz(String ztz) {
				this.ztz = ztz;
			}

			public String getDownlink() {
				return downlink;
			}

			public void setDownlink(String downlink) {
				this.downlink = downlink;
			}

			public String getSize() {
				return size;
			}

			public void setSize(String size) {
				this.size = size;
			}

			public List<String> getScreenshot() {
				return screenshot;
			}

			/**
			 * Replaces the whole list; the stored reference is the one passed in.
			 */
			public void setScreenshot(List<String> screenshot) {
				this.screenshot = screenshot;
			}

			public int getVersioncode() {
				return versioncode;
			}

			public void setVersioncode(int versioncode) {
				this.versioncode = versioncode;
			}

			public String getPackagename() {
				return packagename;
			}

			public void setPackagename(String packagename) {
				this.packagename = packagename;
			}

			public String getShare_url() {
				return share_url;
			}

			public void setShare_url(String share_url) {
				this.share_url = share_url;
			}
		}
	}

	/**
	 * Gift entry; every field, including id, gameid and renum, is a string.
	 */
	public class Gift {
		private String id;

		private String title;

		/**
		 * gameid is a string here, while GameInfo.id is an int, so matching them needs a
		 * conversion.
		 */
		private String gameid;

		private String renum;

		private String cardtext;

		private String howuse;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getGameid() {
			return gameid;
		}

		public void setGameid(String gameid) {
			this.gameid = gameid;
		}

		public String getRenum() {
			return renum;
		}

		public void setRenum(String renum) {
			this.renum = renum;
		}

		public String getCardtext() {
			return cardtext;
		}

		public void setCardtext(String cardtext) {
			this.cardtext = cardtext;
		}

		public String getHowuse() {
			return howuse;
		}

		public void setHowuse(String howuse) {
			this.howuse = howuse;
		}
	}
}
