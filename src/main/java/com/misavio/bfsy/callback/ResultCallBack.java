/*
 * Captures the caller's wanted response type from the subclass's type argument.
 */
package com.misavio.bfsy.callback;

import com.misavio.bfsy.http.HttpException;
import com.squareup.okhttp.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Result of an HttpUtil request. mType is the type argument of the subclass: String gets the raw
 * body, any other type the body parsed by Gson.
 */
public abstract class ResultCallBack<T> {
	public Type mType;

	public ResultCallBack() {
		// This works only for an immediate subclass with a concrete argument: new
		// ResultCallBack<GameTagBean>() {...} yields GameTagBean, while a raw subclass fails the
		// cast with a ClassCastException.
		mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public abstract void onError(Request request, HttpException e);

	public abstract void onResponse(T response);
}
