/*
 * Models the voucher answer, which holds two separate kinds under one datainfo object.
 * First-charge vouchers sit in FirstpayBean with their own pagination; each row names its game and
 * nests the amount and usage terms two levels down, in FirstcardBean and ContentBean. Group-buy
 * vouchers sit in GrouppayvolumeBean as flat rows without pagination. Each level's field is null
 * when its key is absent, so callers walk getData().getDatainfo().getFirstpay() step by step.
 */
package com.misavio.bfsy.bean;

import java.util.List;

/**
 * 代金券 (/api/firstpay/firstlist1): data.datainfo{firstpay{pagination, firstpay_data[{is_use,
 * game_name, firstcard{money, content{available, expires_at}}}]}, grouppayvolume{volume_data[{is_use,
 * money, available_desc, expires_at, desc}]}}
 */
public class UserDJQBean extends BaseBean {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public class DataBean {
		private DatainfoBean datainfo;

		public DatainfoBean getDatainfo() {
			return datainfo;
		}

		public class DatainfoBean {
			private FirstpayBean firstpay;
			private GrouppayvolumeBean grouppayvolume;

			public FirstpayBean getFirstpay() {
				return firstpay;
			}

			public GrouppayvolumeBean getGrouppayvolume() {
				return grouppayvolume;
			}

			/** 首充券 */
			public class FirstpayBean {
				/**
				 * The pagination covers only the first-charge list; current and total are ints and
				 * read 0 when missing.
				 */
				private PaginationBean pagination;
				private List<FirstpayDataBean> firstpay_data;

				public PaginationBean getPagination() {
					return pagination;
				}

				public List<FirstpayDataBean> getFirstpay_data() {
					return firstpay_data;
				}

				public class PaginationBean {
					private int current;
					private int total;

					public int getCurrent() {
						return current;
					}

					public int getTotal() {
						return total;
					}
				}

				public class FirstpayDataBean {
					/** "1" 已使用 */
					private String is_use;
					private String game_name;
					/**
					 * The amount and terms are not on the row itself but at firstcard.money and
					 * firstcard.content.
					 */
					private FirstcardBean firstcard;

					public String getIs_use() {
						return is_use;
					}

					public String getGame_name() {
						return game_name;
					}

					public FirstcardBean getFirstcard() {
						return firstcard;
					}

					public class FirstcardBean {
						private String money;
						private ContentBean content;

						public String getMoney() {
							return money;
						}

						public ContentBean getContent() {
							return content;
						}

						public class ContentBean {
							/** 满多少可用 */
							private String available;
							/**
							 * expires_at is unparsed text.
							 */
							private String expires_at;

							public String getAvailable() {
								return available;
							}

							public String getExpires_at() {
								return expires_at;
							}
						}
					}
				}
			}

			/** 拼团券 */
			public class GrouppayvolumeBean {
				private List<VolumeDataBean> volume_data;

				public List<VolumeDataBean> getVolume_data() {
					return volume_data;
				}

				/**
				 * These rows carry money and expiry directly, with no nested card or content
				 * level.
				 */
				public class VolumeDataBean {
					private String is_use;
					private String money;
					private String available_desc;
					private String expires_at;
					private String desc;

					public String getIs_use() {
						return is_use;
					}

					public String getMoney() {
						return money;
					}

					public String getAvailable_desc() {
						return available_desc;
					}

					public String getExpires_at() {
						return expires_at;
					}

					public String getDesc() {
						return desc;
					}
				}
			}
		}
	}
}
