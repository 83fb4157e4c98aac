/*
 * Batches several HTTP requests and forwards their results to a wrapped IAsync. Callers queue
 * entries with the addRequest overloads or addRequestPost, each stored as a ResponseData keyed by
 * tag and counted, then call request() once to send them all through the shared Request. Each
 * RequestListener is given this wrapper, which passes every response on, and when the count
 * reaches zero it hands the whole map to allRequestFinished and resets for the next batch.
 */
package com.misavio.bfsy.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.misavio.bfsy.App;
import com.misavio.bfsy.http.IAsync;
import com.misavio.bfsy.model.RequestModel;

import java.util.Collection;
import java.util.Map;

public class RequestWrapper implements IAsync {
	private Request mRequest = new Request();
	// 并发请求数
	private int requestCount = 0;
	/**
	 * Keyed by tag, which defaults to the model URL; a second entry with the same tag replaces the
	 * first in the map while requestCount still rises by one.
	 */
	private Map<Object, ResponseData> requestData = New.map();

	private IAsync mAsync;

	/**
	 * 构造函数
	 */
	public RequestWrapper(IAsync async) {
		mAsync = async;
	}

	public Request getRequest() {
		return mRequest;
	}

	public void setRequest(Request request) {
		mRequest = request;
	}

	/**
	 * 请求添加实体-单独添加
	 */
	public final IAsync addRequest(String url, Object tag) {
		// Loads or creates the model for the URL, with both caching and MD5 comparison turned on.
		return addRequest(Cache.getRequestModel(url), tag, true);
	}

	/**
	 * 请求添加实体-单独添加
	 */
	@Override
	public final IAsync addRequest(RequestModel model, Object tag, boolean isCache) {
		return addRequest(model, tag, isCache, true);
	}

	/**
	 * 请求添加实体-单独添加
	 */
	public final IAsync addRequest(String url, Object tag, boolean isCache) {
		return addRequest(Cache.getRequestModel(url), tag, isCache);
	}

	/**
	 * 请求添加实体-单独添加
	 * 
	 * @param isCompare
	 *            是否需要比较ModelMd5
	 */
	public final IAsync addRequest(RequestModel model, Object tag, boolean isCache, boolean isCompare) {
		return addRequest(model, null, tag, isCache, isCompare);
	}

	/**
	 * 请求添加实体-单独添加
	 */
	public final IAsync addRequest(RequestModel model, RequestParams params, Object tag, boolean isCache) {
		return addRequest(model, params, tag, isCache, true);
	}

	/**
	 * 请求添加实体-单独添加
	 * 
	 * @param isCompare
	 *            是否需要比较ModelMd5
	 */
	public final IAsync addRequest(RequestModel model, RequestParams params, Object tag, boolean isCache, boolean isCompare) {
		// With no tag, the URL becomes the key.
		if (tag == null) {
			tag = model.getUrl();
		}
		ResponseData rd = new ResponseData(model, tag);
		rd.setCache(isCache);
		rd.setParams(params);
		rd.setCompare(isCompare);
		requestCount++;
		requestData.put(tag, rd);
		return this;
	}

	/**
	 * 请求添加实体-单独添加(POST)
	 * 
	 * @param isCompare
	 *            是否需要比较ModelMd5
	 */
	public final IAsync addRequestPost(RequestModel model, RequestParams params, Object tag, Context context, boolean isCache, boolean isCompare) {
		if (tag == null) {
			tag = model.getUrl();
		}
		ResponseData rd = new ResponseData(model, tag);
		rd.setCache(isCache);
		rd.setParams(params);
		rd.setCompare(isCompare);
		rd.setPost(true);
		rd.setContext(context);
		requestCount++;
		requestData.put(tag, rd);
		return this;
	}

	/**
	 * 停止所有请求
	 */
	public void stopAll() {
		if (App.isDestroy) {
			return;
		}
		Collection<ResponseData> col = requestData.values();
		for (ResponseData rd : col) {
			// Handlers are stored only by request(), so stopping relies on that call having
			// already run.
			rd.getHandler().stop();
		}
		L.e("停止所有请求");
	}

	/**
	 * 请求
	 */
	@Override
	public final void request() {
		Collection<ResponseData> col = requestData.values();
		for (ResponseData rd : col) {
			if (!rd.isPost()) {
				String url = rd.getModel().getUrl();
				// 是否比较数据md5
				if (!TextUtils.isEmpty(rd.getModel().getMd5Code()) && rd.isCompare() && rd.isCache()) {
					url += "&compare=" + rd.getModel().getMd5Code();
				}
				RequestListener rl = new RequestListener(rd, this);
				// The cache flag is registered against the final URL, including any compare
				// suffix.
				if (!rd.isCache()) {
					Request.cache.putEnable(url);
				} else {
					Request.cache.removeEnable(url);
				}
				if (rd.getParams() != null) {
					rd.setHandler(mRequest.requestGet(url, rd.getParams(), rl));
				} else {
					rd.setHandler(mRequest.requestGet(url, rl));
				}
			} else {
				String url = rd.getModel().getUrl();
				RequestListener rl = new RequestListener(rd, this);
				// 是否比较数据md5
				if (!TextUtils.isEmpty(rd.getModel().getMd5Code()) && rd.isCompare() && rd.isCache()) {
					// POST entries put compare into the body instead, so they need non-null
					// params.
					rd.getParams().addBodyParameter("compare", rd.getModel().getMd5Code());
				}

				if (!rd.isCache()) {
					Request.cache.putEnable(url);
				} else {
					Request.cache.removeEnable(url);
				}
				rd.setHandler(mRequest.requestPost(url, rd.getParams(), rl));
				L.v("POST请求地址" + url + ">params" + rd.getParams().bodyParams);
			}
		}
	}

	@Override
	public void onResponse(ResponseData rd) {
		if (mAsync != null) {
			mAsync.onResponse(rd);
		}
	}

	@Override
	public void performRequestFinished() {
		requestCount--;
		// Counts down once per finished request: after three additions, the third call sends the
		// full map to allRequestFinished. The same map object is cleared straight afterwards, so
		// listeners must copy anything they keep past that call.
		if (requestCount <= 0) {
			allRequestFinished(requestData);
			requestCount = 0;
			requestData.clear();
		}
		// Forwarded on every completion, not only the last one.
		if (mAsync != null) {
			mAsync.performRequestFinished();
		}
	}

	@Override
	public void allRequestFinished(Map<Object, ResponseData> requestData) {
		if (mAsync != null) {
			mAsync.allRequestFinished(requestData);
		}
	}
}
