/*
 * Stores one download's record: game info set through create, plus progress, state, file path and
 * message that change as the download runs. The STATE_ constants give the states 0 to 6, and
 * stateToString maps each one to its button label. synchronize copies the changing fields from
 * another record into this one.
 */
package com.misavio.bfsy.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 数据库字段Bean
 */
public class DownloadBean implements Serializable {
	private static final long serialVersionUID = -3789709707832924208L;

	@Id
	private int id;

	private String packageName;

	private int mgameid;
	private String title;
	private String titlepic;
	private String size;
	private String downtotal;
	private String downlink;

	/**
	 * progress starts at 0 and state at STATE_NORMAL, so a fresh record reads as not downloaded.
	 */
	private float progress = 0;// 下载进度
	private int state = STATE_NORMAL;
	private String path;// 文件存放路径
	private String message;// 下载描述

	
	/**
	 * 下载状态
	 */
	public static final int STATE_NORMAL = 0;//未下载
	public static final int STATE_START = 1;//开始下载
	public static final int STATE_LOADING = 2;//下载中
	public static final int STATE_STOP = 3;//暂停
	public static final int STATE_SUCCESS = 4;//下载完成
	public static final int STATE_FAILED = 5;//下载失败
	public static final int STATE_INSTALLED = 6;//已安装

	/**
	 * Builds a record from game data; id, packageName, path and message stay unset, progress is 0
	 * and state is STATE_NORMAL.
	 */
	public static DownloadBean create(String title, String titlepic,
			String size, String downtotal, String downlink,int mgameid) {
		DownloadBean bean = new DownloadBean();
		bean.title = title;
		bean.titlepic = titlepic;
		bean.size = size;
		bean.downtotal = downtotal;
		bean.downlink = downlink;
		bean.mgameid = mgameid;
		return bean;
	}

	/**
	 * Copies only state, progress, titlepic and path from bean; title, size, downlink, both ids
	 * and message keep their current values.
	 */
	public void synchronize(DownloadBean bean) {
		state = bean.state;
		progress = bean.progress;
		titlepic = bean.titlepic;
		path = bean.path;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMgameid() {
		return mgameid;
	}

	public void setMgameid(int mgameid) {
		this.mgameid = mgameid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitlepic() {
		return titlepic;
	}

	public void setTitlepic(String titlepic) {
		this.titlepic = titlepic;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDowntotal() {
		return downtotal;
	}

	public void setDowntotal(String downtotal) {
		this.downtotal = downtotal;
	}

	public String getDownlink() {
		return downlink;
	}

	public void setDownlink(String downlink) {
		this.downlink = downlink;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// Labels the text DownloadModel and leaves out mgameid and message.
		return "DownloadModel [id=" + id + ", title=" + title + ", titlepic="
				+ titlepic + ", size=" + size + ", downtotal=" + downtotal
				+ ", downlink=" + downlink + ", progress=" + progress
				+ ", state=" + state + ", path=" + path + ", packageName="
				+ packageName + "]";
	}

	/**
	 * Maps a state to its label; any int outside 0 to 6, such as 7, matches no case and returns
	 * null.
	 */
	public static String stateToString(int state) {
		String text = null;
		switch (state) {
		case STATE_INSTALLED:
			text = "已安装";
			break;

		case STATE_LOADING:
			text = "正在下载";
			break;

		case STATE_NORMAL:
			text = "下载";
			break;

		case STATE_STOP:
			text = "暂停";
			break;
		case STATE_FAILED:
			text = "下载失败";
			break;

		// State 4, a finished download, maps to the install label rather than a finished label.
		case STATE_SUCCESS:
			text = "安装";
			break;

		case STATE_START:
			text = "开始";
			break;
		}

		return text;
	}

}
