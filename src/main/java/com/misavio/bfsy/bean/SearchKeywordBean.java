/*
 * Models keyword suggestions as data holding SearchList rows of an int id, a name and a discount
 * string; a missing id reads 0.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/** 搜索联想 (/api/clients/v2 with keyword): data{datainfo[{id, name, discount}]}. */
public class SearchKeywordBean extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		private List<SearchList> datainfo;

		public List<SearchList> getDatainfo() {
			return datainfo;
		}

		public class SearchList {
			private int id;
			private String name, discount;

			public int getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public String getDiscount() {
				return discount;
			}
		}
	}
}
