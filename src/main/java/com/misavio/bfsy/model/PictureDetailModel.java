/*
 * Parsed picture list; good and is_good are primitive ints, so an unset value reads as 0.
 */
package com.misavio.bfsy.model;

import java.util.List;

/**
 * 福利图: data[] 每张图的地址, 点赞数, 本人是否已赞(1)
 */
public class PictureDetailModel {
	public List<Datas> data;

	public static class Datas {
		public String pic;
		public int good, is_good;
	}
}
