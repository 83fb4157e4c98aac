/*
 * Describes one installed app with its name, package, version, icon and size; the string fields
 * start empty and appIcon starts null.
 */
package com.misavio.bfsy.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 本地应用model
 */
public class AppInfo implements Serializable{
	private static final long serialVersionUID = 759111446536486368L;
	public String appName = "";
	public String packageName = "";
	public String versionName = "";
	public int versionCode;
	public Drawable appIcon = null;
    public String size = "";

}
