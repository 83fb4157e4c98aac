/*
 * Models one page of a game collection. Data holds the collection header in Specialset and the
 * member games in DataInfo rows; each row wraps a Client whose Clientdetail carries the display
 * and download fields. Reading a game's icon takes
 * getDatainfo().get(i).getClient().getClientdetail().getTitle_pic(), and any level can be null
 * when its key is missing.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 游戏合集 (/api/clients/specialset): data{specialset{title, content_pic, descript}, pagination,
 * datainfo[{client_id, client{id, name, discount, clientdetail{...}}}]}.
 */
public class SpecialsetData extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		/**
		 * The header of the whole collection, separate from the per-game rows.
		 */
		private Specialset specialset;
		private List<DataInfo> datainfo;

		public Specialset getSpecialset() {
			return specialset;
		}

		public List<DataInfo> getDatainfo() {
			return datainfo;
		}

		public class Specialset {
			private String title, content_pic, descript;

			public String getTitle() {
				return title;
			}

			public String getContent_pic() {
				return content_pic;
			}

			public String getDescript() {
				return descript;
			}
		}

		public class DataInfo {
			/**
			 * client_id sits beside client.id; both are read as given, and nothing here checks
			 * that they match.
			 */
			private String client_id;
			private Client client;

			public String getClient_id() {
				return client_id;
			}

			public Client getClient() {
				return client;
			}

			public class Client {
				private String id, name, discount;
				private Clientdetail clientdetail;

				public String getId() {
					return id;
				}

				public String getName() {
					return name;
				}

				public String getDiscount() {
					return discount;
				}

				public Clientdetail getClientdetail() {
					return clientdetail;
				}

				public class Clientdetail {
					private String title_pic, descript, size, genre_cn, down_url, firstpay;

					public String getTitle_pic() {
						return title_pic;
					}

					public String getDescript() {
						return descript;
					}

					public String getSize() {
						return size;
					}

					public String getGenre_cn() {
						return genre_cn;
					}

					public String getDown_url() {
						return down_url;
					}

					public String getFirstpay() {
						return firstpay;
					}
				}
			}
		}
	}
}
