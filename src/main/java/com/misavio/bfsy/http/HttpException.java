/*
 * Serializable carrier for request failures passed to ResultCallBack.onError. getMessage delegates
 * to a wrapped Exception, built from text or supplied by the caller. It also holds an optional
 * HTTP status and, for non-success replies, the response body.
 */
package com.misavio.bfsy.http;

import java.io.Serializable;

public class HttpException implements Serializable{
    private static final long serialVersionUID = 1L;
    private Exception ex;

    private int responseCode;
    private String responseContent;


    public HttpException() {
        ex=new Exception();
    }
    
    public HttpException(String content) {
    	this.responseContent = content;
    	// The body goes into responseContent, which HttpUtil's onError uses to tell server replies
    	// from transport failures.
    	ex=new Exception(content+" errordiscript");
    }
    public HttpException(int responseCode, String error) {
        this.responseCode = responseCode;
        ex=new Exception(error);
    }
    public HttpException(Exception ex){
        // -1 marks a failure with no HTTP status, such as an I/O or parse error.
        responseCode = -1;
        this.ex=ex;
    }
    public String getMessage() {
        return ex.getMessage();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

	public String getResponseContent() {
		return responseContent;
	}

	public void setResponseContent(String responseContent) {
		this.responseContent = responseContent;
	}
    
    
}
