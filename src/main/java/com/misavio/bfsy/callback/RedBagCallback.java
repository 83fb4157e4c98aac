package com.misavio.bfsy.callback;

/**
 * 红包回调
 */
public interface RedBagCallback {
	
	/**
	 * 回调
	 */
	public void onCall();
	
}
