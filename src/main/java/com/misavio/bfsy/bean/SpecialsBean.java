/*
 * Carries a paged list of topic entries: data.pagination holds paging counts, and data.data lists
 * each topic's ids, title, picture, weight and timestamps, all as Strings.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 专题
 */
public class SpecialsBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 9117041088412440394L;
	public Data data;

	public class Data {
		public Pagination pagination;
		public List<SpecialsList> data;

		public class SpecialsList {
			public String id;
			public String client_id;
			public String title;
			public String titlepic;
			public String weight;
			public String updated_at;
			public String created_at;
			public String deleted_at;
		}
	}
}
