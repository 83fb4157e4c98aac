/*
 * Models the message answer shared by the latest and history lists, which have one shape: data
 * holds DataInfo rows of strings.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 消息 (/api/hints/latest, /api/hints/history): data.datainfo[{id, title, content, thumbnail, link, created_at}]
 */
public class NewsBean extends BaseBean {

	/**
	 * Public with no getter; callers test it for null before calling getDatainfo().
	 */
	public Data data;

	public class Data {
		private List<DataInfo> datainfo;

		public List<DataInfo> getDatainfo() {
			return datainfo;
		}

		public class DataInfo {
			/**
			 * Every field is a String, id included, so ids compare with equals rather than ==.
			 */
			private String id;
			private String title;
			private String content;
			/** 缩略图 */
			private String thumbnail;
			private String link;
			private String created_at;

			public String getId() {
				return id;
			}

			public String getTitle() {
				return title;
			}

			public String getContent() {
				return content;
			}

			public String getThumbnail() {
				return thumbnail;
			}

			public String getLink() {
				return link;
			}

			public String getCreated_at() {
				return created_at;
			}
		}
	}
}
