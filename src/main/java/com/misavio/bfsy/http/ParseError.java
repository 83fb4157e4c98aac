/*
 * Turns a response string into an error code and description by parsing it as an ErrorModel and
 * copying its two fields.
 */
package com.misavio.bfsy.http;

import com.misavio.bfsy.model.ErrorModel;
import com.misavio.bfsy.utils.New;

public class ParseError {
	 public  String error;
	 public  String error_description;
	 public ParseError(String str){
		   // eModel is dereferenced directly, so the string must parse to an ErrorModel.
		   ErrorModel eModel= New.parseInfo(str, ErrorModel.class);
		   error= eModel.error;
		   error_description= eModel.error_description;
	 }
	 public String getError() {
	        return error;
	    }

	    public String getError_description() {
	        return error_description;
	    }
};
