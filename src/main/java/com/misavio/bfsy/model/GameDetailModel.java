/*
 * One game's fields; data nests the same shape, so one class covers both answers.
 */
package com.misavio.bfsy.model;

/**
 * 游戏信息: v1/clients/info 包在 data 里, baifan/task/info 直接给出
 */
public class GameDetailModel {
	public int id;
	public String titlepic, name, downtotal, size, downlink, packagename;
	public GameDetailModel data;
}
