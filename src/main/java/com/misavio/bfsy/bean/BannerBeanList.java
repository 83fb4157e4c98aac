/*
 * Flattens a BannerBean's banner entries into five parallel string lists, so index i in every list
 * describes the same banner.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BannerBeanList implements Serializable{
	private static final long serialVersionUID = -5456994269721447360L;
	public List<String> imgUrls;//图片的URL
	public List<String> nameList;//主标题
	public List<String> TypeList;//类型
	public List<String> idList;//游戏ID
	public List<String> webList;//网页


	public List<BannerBean.Data.BannerList> bData;

	/**
	 * Requires b.data to be non-null; if banner is null or empty it returns early and leaves all
	 * five lists null.
	 */
	public BannerBeanList(BannerBean b) {
		bData=b.data.banner;
		if (bData==null||bData.isEmpty()){
			return;
		}
		imgUrls = new ArrayList<>();
		nameList= new ArrayList<>();
		TypeList= new ArrayList<>();
		idList = new ArrayList<>();
		webList = new ArrayList<>();
		for (int i = 0; i < bData.size(); i++) {
			imgUrls.add(bData.get(i).titlepic);
			nameList.add(bData.get(i).data);
			TypeList.add(bData.get(i).type);
			// String concatenation turns an int id of 12 into "12"; for webview a null value
			// becomes the text "null".
			idList.add(bData.get(i).client_id+"");
			webList.add(bData.get(i).webview+"");
		}
	}
}
