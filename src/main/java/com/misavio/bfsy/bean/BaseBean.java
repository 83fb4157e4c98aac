/*
 * Shared reply header: a status code plus error and info text fields.
 */
package com.misavio.bfsy.bean;

public class BaseBean {
	public int status;

	public String error;
	public String error_description;
	public String info;
}
