package com.misavio.bfsy.utils;

/**
 * 存放路径常量
 */
public class PathUtil {

	/**
	 * 相机照片目录
	 */
	public static final String camarePath = T.getExternalStoragePath()
			+ "/DCIM/" + "Camera";

}
