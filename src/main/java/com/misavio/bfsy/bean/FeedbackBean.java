/*
 * Holds a paged feedback-list reply: data pairs Pagination with entries whose ids, status and
 * timestamps are all strings, plus a list of accessory strings.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 反馈返回bean类
 */
public class FeedbackBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = -4595374420695953371L;

	public Data data;
	public class Data {
		public Pagination pagination;
		public List<FeedbackList> data;

		public class FeedbackList {
			public String id;
			public String feedback_id;
			public String client_id;
			public String type;
			public String title;
			public String message;
			public String status;
			public String contact;
			public String created_at;
			public String updated_at;
			public String deleted_at;
			public String user_id;
			/**
			 * accessory is a list of strings here, while FeedbackInfoBean types it as Object.
			 */
			public List<String> accessory;
		}
	}
}
