/*
 * Defines the callback contract for asynchronous HTTP requests, plus a per-request holder and an
 * xUtils callback that fills it. Each request gets a ResponseData carrying its RequestModel and
 * caller tag. A RequestListener wrapping that holder records the outcome when the request
 * completes. On success the listener either keeps the model's stored content or saves the new body
 * into the model and Cache. On failure it can fall back to the stored content. Either way it then
 * calls performRequestFinished followed by onResponse on the IAsync it was given.
 */
package com.misavio.bfsy.http;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.misavio.bfsy.model.BaseBean;
import com.misavio.bfsy.model.RequestModel;
import com.misavio.bfsy.utils.Cache;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;

import java.util.Map;

public interface IAsync {

    /**
     * Returning IAsync lets an implementation allow chained addRequest calls before request();
     * compare is the flag that ResponseData exposes through isCompare.
     */
    abstract public IAsync addRequest(RequestModel m, Object tag, boolean compare);

    abstract public void request();

    abstract public void onResponse(ResponseData data);

    /**
     * RequestListener never calls this method, so any aggregation of finished requests into this
     * map happens in the implementation.
     */
    abstract public void allRequestFinished(Map<Object, ResponseData> dataMap);

    /**
     * RequestListener calls this just before onResponse, on both the success and the failure path.
     */
    abstract public void performRequestFinished();
    
    /**
     * Holds a request's model, parameters and response
     */
    public static class ResponseData {
        private boolean isSucceed = false;
        private boolean isPost = false;        
        /**
         * Only onFailure reads this flag: when true, a failed request reports the model's
         * previously stored content instead of leaving content unset.
         */
        private boolean cache;
        private boolean compare;
        
        private Context context;
        private RequestParams params;
        private RequestModel model;
        private ResponseInfo<String> responseInfo;
        private HttpHandler<String> handler;
        private String errMsg;
        private String content;
        private Object tag;
        
        public Context getContext() {
        	return context;
        }

        public void setContext(Context context) {
        	this.context = context;
        }
        
        public boolean isPost() {
        	return isPost;
        }

        public void setPost(boolean isPost) {
        	this.isPost = isPost;
        }
        
        public boolean isCompare() {
        	return compare;
        }

        public void setCompare(boolean compare) {
        	this.compare = compare;
        }

        public boolean isCache() {
        	return cache;
        }

        public void setCache(boolean cache) {
        	this.cache = cache;
        }

        public boolean isSucceed() {
        	return isSucceed;
        }

        public RequestParams getParams() {
        	return params;
        }

        public void setParams(RequestParams params) {
        	this.params = params;
        }
        
        public ResponseData(RequestModel model, Object tag) {
        	this.model = model;
        	this.tag = tag;
        }
        
        public ResponseData(RequestModel model, Object tag,RequestParams params) {
        	this.model = model;
        	this.tag = tag;
        	this.params = params;
        }
        
        public ResponseInfo<String> getResponseInfo() {
        	return responseInfo;
        }

        public HttpHandler<String> getHandler() {
        	return handler;
        }

        public String getErrorMessage() {
        	return errMsg;
        }

        public RequestModel getModel() {
        	return model;
        }

        public String getContent() {
        	return content;
        }

        /**
         * The cast is unchecked, so the caller chooses T; a wrong type surfaces as a
         * ClassCastException where the result is assigned, not here.
         */
        @SuppressWarnings("unchecked")
        public <T> T getTag() {
        	return (T) tag;
        }

        public void setHandler(HttpHandler<String> h) {
        	handler = h;
        }
    }
    
    /**
     * The callback for request
     */
    public static class RequestListener extends RequestCallBack<String> {
        private ResponseData mData;
        private IAsync listener;

        public RequestListener(ResponseData data, IAsync l) {
            // The tag is handed to RequestCallBack as its user tag, so the xUtils callback and the
            // ResponseData carry the same object.
            super(data.getTag());
            mData = data;
            listener = l;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
        	/*服务器响应，如果时间戳相同 则返回模型存储值*/
        	L.v("URL=" + mData.getModel().getUrl()+">params"+(mData.params == null ? null : mData.params.bodyParams)+" 结果=" + responseInfo.result);
            // isSucceed is set before the body is parsed, so an HTTP success counts as success
            // even when the body is not a BaseBean.
            mData.responseInfo = responseInfo;
            mData.content = responseInfo.result;
            mData.isSucceed = true;
            
            // A null parse result is handled like a not-latest reply, so unparseable bodies are
            // still cached as new content.
            BaseBean bb = New.parseInfo(responseInfo.result, BaseBean.class);
            // When the server marks the data as latest, content is swapped for the model's stored
            // copy; the raw reply stays available through getResponseInfo.
            if (bb != null && bb.isLastest()) {
            	mData.content = mData.getModel().getContent();
            } else {
            	RequestModel model = mData.model;
            	
                // The new body and its md5 are written into the model before
                // Cache.putRequestModel, so the cached model stays consistent with its hash.
                model.setContent(mData.content); 
                model.setMd5Code(com.misavio.bfsy.utils.T.md5(mData.content));
                Cache.putRequestModel(mData.model);
            }
            
            // With a null listener the outcome is kept only in mData and, on the not-latest path,
            // in Cache.
            if (listener != null) {
                listener.performRequestFinished();
                listener.onResponse(mData);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
        	//失败中读取本地缓存
            mData.errMsg = msg;
            mData.isSucceed = false;
            L.e("onFailure getExceptionCode"+error.getExceptionCode());
            // Without the cache flag, content keeps whatever value it had, which is null unless it
            // was set earlier.
            if (mData.cache) {
                mData.content = mData.getModel().getContent();
            }

            if (listener != null) {
                listener.performRequestFinished();
                listener.onResponse(mData);
            }
        }
    }
}
