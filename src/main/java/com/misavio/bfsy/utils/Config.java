/*
 * Holds captcha drawing settings read by other classes; TEXT_LENGTH and TEXT_SIZE are mutable
 * statics, so a change affects every later reader.
 */
package com.misavio.bfsy.utils;

import android.graphics.Color;

public class Config {

	// 最大点个数
	public static final int POINT_NUM = 100;
	// 直线个数
	public static final int LINE_NUM = 2;
	// 验证码字符数
	public static int TEXT_LENGTH = 4;
	// 画笔颜色
	public static final int COLOR = Color.BLUE;


	// 字体大小
	public static int TEXT_SIZE = 30;


	public static final int PTEDE_TIME = 1200;


}
