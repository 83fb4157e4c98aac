/*
 * Holds one feedback's detail reply: data carries the feedback record and a user profile as two
 * nested objects.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 反馈详情返回bean类
 */
public class FeedbackInfoBean extends BaseBean implements Serializable {


	private static final long serialVersionUID = -3077281402944402790L;

	public Data data;

	public class Data {
		public FbData data;
		public FbUser user;

		public class FbData {

			public String id;

			public String title;

			public String feedback_id;

			public String client_id;

			public String type;

			public String message;

			/**
			 * accessory is typed Object, so this class fixes no shape for it, while images is a
			 * list of strings.
			 */
			public Object accessory;

			public String contact;

			public String status;

			public String user_id;

			public String created_at;

			public String updated_at;

			public String deleted_at;

			public String feedback_return;

			public List<String> images;


		}

		/**
		 * User profile with every field, age and gender included, held as a string.
		 */
		public class FbUser {
			public String id;
			public String nickname;
			public String qq;
			public String gender;
			public String obtain;
			public String education;
			public String occupation;
			public String age;
			public String avatar;
			public String id_card;
			public String signature;
			public String created_at;
			public String updated_at;
			public String user_id;
			public String name;
		}
	}
}
