/*
 * Flattens banner data into parallel string lists, one list per attribute, so index i in every
 * list describes the same banner.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewBannerBeanList implements Serializable {
	private static final long serialVersionUID = -5456994269721447360L;
	public List<BFBanner.Data> bData;
	/** 公告图 */
	public List<String> imgUrls;
	/** 公告标题 */
	public List<String> nameList;
	/** 跳转模式 */
	public List<String> TypeList;
	/** 跳转标识 */
	public  List<String> idList;
	/** 跳转链接 */
	public List<String> webList;

	public NewBannerBeanList(BFBanner bfBanner) {
		bData = bfBanner.getData();
		// With no banner entries the constructor stops here and all five lists stay null, so
		// callers must null-check them.
		if(null == bData || bData.isEmpty()){
			return;
		}
		imgUrls = new ArrayList<String>();
		nameList = new ArrayList<String>();
		TypeList = new ArrayList<String>();
		idList = new ArrayList<String>();
		webList = new ArrayList<String>();
		// Entries are appended in banner order, so three banners give five lists of size three
		// each.
		for(int i = 0 ; i < bData.size() ; i++){
			imgUrls.add(bData.get(i).getTitle_pic());
			nameList.add(bData.get(i).getTitle());
			TypeList.add(bData.get(i).getJump_type());
			idList.add(bData.get(i).getJump_url());
			webList.add(bData.get(i).getJump_url());
		}
	}

}
