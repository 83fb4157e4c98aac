/*
 * Reports a download's progress, its success, or its HttpException failure to the caller.
 */
package com.misavio.bfsy.callback;

import com.misavio.bfsy.http.HttpException;

public interface DownLoadCallBack {
	void onDownLoadSuccess();
	void onDownLoading(int progress);
	void onDownLoadFail(HttpException exception);
}
