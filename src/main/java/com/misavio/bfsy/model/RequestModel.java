/*
 * Plain holder for one request-cache row. id has no accessor and urlParams only a setter, so code
 * outside this class can read back just url, content and md5Code.
 */
package com.misavio.bfsy.model;

/**
 * A cached request: its url (with the body params for a POST), the last content and its md5;
 * id is its row in the request cache (DatabaseHelper).
 */
public class RequestModel {
	private int id;
	private String url;
	private String urlParams;
	private String content;
	private String md5Code;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlParams(String urlParams) {
		this.urlParams = urlParams;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMd5Code() {
		return md5Code;
	}

	public void setMd5Code(String md5Code) {
		this.md5Code = md5Code;
	}
}
