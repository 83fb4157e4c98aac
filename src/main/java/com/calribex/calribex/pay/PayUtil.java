/*
 * Holds the pay-method icons and names as parallel arrays, so index i of gridimg and index i of
 * name describe the same method.
 */
package com.calribex.calribex.pay;

import com.calribex.app.lib.R;

/**
 * The pay methods the pay screen offers, in its order (0 WeChat, 1 Alipay, 2 UnionPay): set 1 for
 * buying panda coins, set 2 for a game purchase; gridimg/name hold the set on screen.
 */
public class PayUtil {

	public static int[] gridimg1 = { R.drawable.xmw_pay_weixin, R.drawable.xmw_pay_alipay, R.drawable.xmw_pay_yinlian };
	public static String[] name1 = { "微信支付", "支付宝", "银联支付" };
	/**
	 * These assignments share the array objects rather than copying them, so changing an element
	 * through one name changes it under all the others.
	 */
	public static int[] gridimg2 = gridimg1;
	public static String[] name2 = name1;
	public static int[] gridimg = gridimg2;
	public static String[] name = name2;
}
