/*
 * Holds an ad-list reply: status and error fields come from BaseBean, and data wraps a list of ad
 * entries.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

public class AdBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -4163730650436728864L;
	
	public Data data;
	
	public class Data {
		
		public List<AdList> ad;

		public class AdList {
			public int client_id;
			public String data;
			public String titlepic;
			public String type;
		}
	}
}
