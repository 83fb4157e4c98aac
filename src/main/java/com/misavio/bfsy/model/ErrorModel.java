/*
 * Carries the server's error pair; toString joins the two with a colon and prints null for a
 * missing part.
 */
package com.misavio.bfsy.model;

/**
 * The server's error answer: {"error": "...", "error_description": "..."}.
 */
public class ErrorModel {
	public String error;
	public String error_description;

	@Override
	public String toString() {
		return error + ":" + error_description;
	}
}
