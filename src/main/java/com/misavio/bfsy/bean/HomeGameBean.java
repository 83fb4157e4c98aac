/*
 * Models one page of the game list, where each DataInfo row is either a game or a home-feed entry.
 * One class holds both kinds: the game fields serve game rows, the type_* fields serve the others,
 * and any field whose key a row lacks stays null or 0. Callers branch on getType before reading
 * either set.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 游戏列表 (/api/clients/v2): data{pagination, datainfo[]}. A row of type 1 is a game; the other
 * types are entries of the home feed (0 ad, 2 collection, 3 server openings) told by type_*.
 */
public class HomeGameBean extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		public Pagination pagination;
		private List<DataInfo> datainfo;

		public List<DataInfo> getDatainfo() {
			return datainfo;
		}

		public class DataInfo {
			/**
			 * A missing type key leaves 0, the same value as an ad row, so a row without it is
			 * taken for an ad.
			 */
			private int type;
			private String type_pic, type_type, type_url, type_title, type_id;
			private int id;
			private String name, title_pic, descript, size, gener, packagename, down_url, firstpay, discount;
			private int versioncode;
			/**
			 * An object whose title list holds the tag strings, not a list itself; it is null when
			 * the row has no labels key.
			 */
			private LabelsBean labels;

			public int getType() {
				return type;
			}

			public String getType_pic() {
				return type_pic;
			}

			public String getType_type() {
				return type_type;
			}

			public String getType_url() {
				return type_url;
			}

			public String getType_title() {
				return type_title;
			}

			public String getType_id() {
				return type_id;
			}

			public int getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public String getTitle_pic() {
				return title_pic;
			}

			public String getDescript() {
				return descript;
			}

			public String getSize() {
				return size;
			}

			public String getGener() {
				return gener;
			}

			public String getPackagename() {
				return packagename;
			}

			public String getDown_url() {
				return down_url;
			}

			public String getFirstpay() {
				return firstpay;
			}

			public String getDiscount() {
				return discount;
			}

			public int getVersioncode() {
				return versioncode;
			}

			public LabelsBean getLabels() {
				return labels;
			}

			/** 游戏标签 */
			public class LabelsBean {
				private List<String> title;

				public List<String> getTitle() {
					return title;
				}
			}
		}
	}
}
