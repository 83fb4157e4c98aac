/*
 * Builds image options that cache in memory and on disk; each call returns a new options object.
 */
package com.misavio.bfsy.utils.img;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载参数
 */
public class ImageOptHelper {

	/** 大图: 内存与磁盘缓存 */
	public static DisplayImageOptions getImgOptions2() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}
}
