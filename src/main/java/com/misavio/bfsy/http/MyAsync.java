/*
 * Declares the completion-callback contract for asynchronous HTTP requests together with a result
 * holder and an xUtils RequestCallBack that fills it. Callers create a ResponseData holding a
 * RequestModel and tag, then wrap it in a RequestListener bound to a MyAsync. A successful reply
 * is parsed as BaseBean: a latest marker means the model's stored content is reported, otherwise
 * the new body and its md5 replace it and the model is saved to Cache. A failed reply stores the
 * error message and, if cache is set, the stored content. Both paths finish by calling
 * performRequestFinished and then onResponse.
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

//完成回调数据接口
public interface MyAsync {

    /**
     * The MyAsync return type lets an implementation allow chained addRequest calls; compare ends
     * up readable through ResponseData.isCompare.
     */
    abstract public MyAsync addRequest(RequestModel m, Object tag, boolean compare);

    abstract public void request();

    abstract public void onResponse(ResponseData data);

    /**
     * RequestListener does not call this, so the implementation decides when every request is done
     * and how the map is filled.
     */
    abstract public void allRequestFinished(Map<Object, ResponseData> dataMap);

    /**
     * RequestListener invokes this before onResponse on both outcomes, so implementations can
     * update per-request bookkeeping first.
     */
    abstract public void performRequestFinished();
    
    /**
     * Holds a request's model, parameters and response
     */
    public static class ResponseData {
        private boolean isSucceed = false;
        private boolean isPost = false;        
        /**
         * Read only in onFailure, where true makes a failed request fall back to the model's
         * stored content.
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
         * Unchecked cast: the assignment target picks T, and a mismatched type fails there with a
         * ClassCastException.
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
        private MyAsync listener;

        public RequestListener(ResponseData data, MyAsync l) {
            // Passing the tag to super makes it the xUtils user tag as well as the ResponseData
            // tag.
            super(data.getTag());
            mData = data;
            listener = l;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
        	/*服务器响应，如果时间戳相同 则返回模型存储值*/
        	L.v("URL=" + mData.getModel().getUrl()+">params"+(mData.params == null ? null : mData.params.bodyParams)+" 结果=" + responseInfo.result);
            mData.responseInfo = responseInfo;
            mData.content = responseInfo.result;
            // Success is recorded before parsing, so any HTTP success counts as succeeded even if
            // the body is not a BaseBean.
            mData.isSucceed = true;
            
            // If parsing yields null, control goes to the else branch and the body is stored as
            // fresh content.
            BaseBean bb = New.parseInfo(responseInfo.result, BaseBean.class);
            // A latest marker means the server found nothing new, so the previously stored model
            // content is reported; the raw reply remains in responseInfo.
            if (bb != null && bb.isLastest()) {
            	mData.content = mData.getModel().getContent();
            } else {
            	RequestModel model = mData.model;
            	
                // Content and md5 are updated together before the model is cached, keeping the
                // stored hash matched to the stored body.
                model.setContent(mData.content); 
                model.setMd5Code(com.misavio.bfsy.utils.T.md5(mData.content));
                Cache.putRequestModel(mData.model);
            }
            
            // With no listener the result only lands in mData and, for new content, in Cache.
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
            // When cache is false, content is left unchanged, so it stays null unless set earlier.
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
