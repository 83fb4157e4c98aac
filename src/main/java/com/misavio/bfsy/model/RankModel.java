/*
 * Parsed ranking list; every field of a row, accumulation included, is a string.
 */
package com.misavio.bfsy.model;

import java.util.List;

/**
 * 土豪榜 (v1/rank/pay): data[] 按累计充值排序
 */
public class RankModel {
	public List<Data> data;

	public static class Data {
		public String nickname, mobile, username, avatar, accumulation;
	}
}
