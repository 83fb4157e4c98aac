/*
 * Pairs a message to show with an int id; both fields are public and are not checked.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;

public class SimpleUserMsg implements Serializable {
	private static final long serialVersionUID = 4651773269756836737L;
	/**  显示消息 */
	public String usermsg;
	/**  session存储 */
	public int id;
}
