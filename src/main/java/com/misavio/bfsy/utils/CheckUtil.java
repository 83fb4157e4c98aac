/*
 * Supplies random values for a numeric captcha (digits, line endpoints, a point and an image
 * position) and checks the typed answer.
 */
package com.misavio.bfsy.utils;

public class CheckUtil {

	/**
	 * 获得数字
	 * @return
	 */
	public static int[] getCheckNum(){
		// Each entry is 0 to 9; the count follows Config.TEXT_LENGTH, and checkNum reads the first
		// four.
		int[] nums = new int[Config.TEXT_LENGTH];
		for (int i = 0; i < Config.TEXT_LENGTH; i++) {
			nums[i] = (int) (Math.random() * 10);
		}
		return nums;
	}
	/**
	 * 获得直线的位置
	 * @return
	 */
	public static int[] getLine(int heigth, int width){
		int[] r = {0,0,0,0};
		for (int i = 0; i < r.length; i+=2) {
			// x
			
			r[i]=(int)(Math.random()*width);
			r[i+1]=(int)(Math.random()*heigth);
		}
		return r;
	}
	/**
	 * 获得点的位置
	 * @return
	 */
	public static int[] getPoint(int heigth, int width){
		// Only indices 0 and 1 (x, y) are filled; 2 and 3 stay 0.
		int[] r = {0,0,0,0};
		// x
		r[0]=(int)(Math.random()*width);
		// y
		r[1]=(int)(Math.random()*heigth);
		return r;
	}
	/**
	 * 检查验证码输入是否正确
	 * @param value
	 * @return
	 */
	public static boolean checkNum(String value, int[] num2){
		if(value.length()!=4){
			return false;
		}
		String str = "";
		for (int i = 0; i < 4; i++) {
			str += num2[i];
		}
		if(value.equals(str)){
			return true;
		}
		return false;
	}
	/**
	 * 获取图片的位置
	 * @return
	 */
	public static int getPositon(int width){
		int x = 0;
		x = (int)(Math.random()*width);
		
		// 限制左边界长宽
		if(x < 20){
			x = x+20;
		}
		return x;
	}
}
