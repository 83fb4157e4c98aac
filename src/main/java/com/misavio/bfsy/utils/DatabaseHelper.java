/*
 * Wraps the xUtils DbUtils obtained from App to save, delete and query entities, and stores HTTP
 * request cache rows as RequestModel keyed by URL or by URL plus body. Every method fetches the
 * database afresh and catches DbException, so callers never see a DbException: writes only log it,
 * and reads return null or an empty list.
 */
package com.misavio.bfsy.utils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.misavio.bfsy.App;
import com.misavio.bfsy.model.RequestModel;

import java.util.Collections;
import java.util.List;

/**
 * 数据库helper
 * 
 *
 */
public class DatabaseHelper{

	public static void saveOrUpdate(Object t){
		DbUtils db = App.getInstance().getDatabase();
		try {
			db.saveOrUpdate(t);
		} catch (DbException e) {
			e.printStackTrace();;
		}
	}
	
	/**
	 * 插入m_**
	 */
	public static void saveOrUpdate_m(Object t, Class<T> clazz){
		DbUtils db = App.getInstance().getDatabase();
		try {
			// Creates the table for clazz before inserting; save adds a row rather than updating
			// an existing one.
			db.createTableIfNotExist(clazz);
			db.save(t);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	public static void delete(Object t){
		DbUtils db = App.getInstance().getDatabase();
		try {
			db.delete(t);
		} catch (DbException e) {
			L.e("删除db失败");
		}
		// Logs the object even when the delete failed, after the failure message.
		L.e("删除db value:"+t);
	}
	
	public static<T> T findById(Class<T> c, Object id){
		DbUtils db = App.getInstance().getDatabase();
		T t = null;
		try {
			t = db.findById(c, id);
		} catch (DbException e) {
			e.printStackTrace();;
		}
		return t;
	}
	
	/**
	 * 根据键值对查询一个
	 * @param c
	 * @param key
	 * @param value
	 * @return
	 */
	public static<T>  T findByKeyValue(Class<T> c, String key, Object value) {
		DbUtils db = App.getInstance().getDatabase();
		T t = null;
		try {
			t = db.findFirst(Selector.from(c).where(key, "=", value));
		} catch (DbException e) {
			e.printStackTrace();;
		}
		return t;
	}
	public static<T> List<T> findAll(Class<T> c){
		DbUtils db = App.getInstance().getDatabase();
		List<T> list;
		try {
			list = db.findAll(c);
		} catch (DbException e) {
			list = Collections.emptyList();;
		}
		// Returns an empty list when the query fails or yields null, so callers can iterate
		// without a null check.
		return list == null ? Collections.<T>emptyList() : list;
	}

	/** 请求缓存: a GET's by its url, a POST's by its url and body params; null when none is stored. */
	public static RequestModel getRequestCache(String url) {
		return findByKeyValue(RequestModel.class, "url", url);
	}

	public static RequestModel getRequestCache(String url, RequestParams params) {
		return findByKeyValue(RequestModel.class, "urlParams", url + params.bodyParams.toString());
	}

	public static void putRequestCache(RequestModel model) {
		saveOrUpdate(model);
	}
}
