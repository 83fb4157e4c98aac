/*
 * Carries one push notification record with its title, description, optional picture, jump target
 * and bookkeeping timestamps, all inside the non-static inner Data class.
 */
package com.misavio.bfsy.bean;

/**
 * 消息推送的通知消息...
 */
public class NoticeBean extends BaseBean{

	public Data data;
	public class Data{
		public int id;
		/** 推送通知名 */
		public String title;
		/** 推送通知描述 */
		public String descript;
		/** 图片 if exist*/
		public String title_pic;
		public int data;// 跳转数据表ID
		public int status;
		public String jump_url;// 消息跳转的URL 如果有 点击立即跳转
		public String platform;// 平台 all
		public String agent_id;
		public String client_id;
		public String remark;
		public int type;
		public String created_at;
		public String updated_at;
		public String deleted_at;
	}

}
