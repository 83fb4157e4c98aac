/*
 * Parsed VIP profile; experience and next_level_experience are ints kept beside the level id.
 */
package com.misavio.bfsy.model;

/**
 * VIP信息 (v1/vip)
 */
public class VipcenterModel {
	public Data data;

	public static class Data {
		public String nickname, phone, avatar;
		public int experience, next_level_experience, bf_level_id;
	}
}
