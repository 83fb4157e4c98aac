/*
 * Error reply with status, error, description and an untyped data payload; it stands alone rather
 * than extending BaseBean.
 */
package com.misavio.bfsy.bean;

import java.io.Serializable;

public class ErrorBean implements Serializable {
	private static final long serialVersionUID = 8468217494015071646L;

	public int status;
	public String error;
	public String error_description;
	public Object data;
}
