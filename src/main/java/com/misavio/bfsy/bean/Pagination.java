/*
 * Paging metadata embedded in list responses such as RecycleBean, SpecialsBean and StrategyBean.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;

public class Pagination implements Serializable {
	private static final long serialVersionUID = -5476593897625319086L;
	/** 表单的总条数 */
	public int total;
	/** 列表请求数量 */
	public int count;
	/** 总页面数达到 */
	public int items;
	/** 当前页 */
	public int current;
	/** 请求链接 */
	public String pattern;
}
