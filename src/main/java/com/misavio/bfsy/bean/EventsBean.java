/*
 * Holds a paged news reply: data pairs Pagination with a datainfo list, each entry carrying texts,
 * ids, timestamps, a picture, a jump link and int type and data fields.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯返回bean类
 */
public class EventsBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -3096876380679472763L;

	public Data data;

	public class Data {

		public Pagination pagination;

		public List<EventsList> datainfo;

		public class EventsList {

			public int id;
			public String title;
			/**
			 * client_id is a String here, unlike the int client_id in the other reply beans.
			 */
			public String client_id;
			public String platform;
			public String descript;
			public String content;
			public int status;
			public String agent_id;
			public String deleted_at;
			public String created_at;
			public String updated_at;
			public String title_pic;
			public String remark;
			public String jump_url;
			public int type;
			public int data;

		}
	}
}
