/*
 * Sends multipart form posts for the feedback and avatar uploads. Each public method passes its
 * fields, optional file, endpoint and file field name to post. post builds the body on a new
 * thread and hands the call to OkHttp's enqueue. setLoading returns the same instance so it can be
 * chained before an upload, and its callback fires once before the request is built.
 */
package com.misavio.bfsy.http;

import com.misavio.bfsy.App;
import com.misavio.bfsy.callback.LoadingCallback;
import com.misavio.bfsy.model.info.Urls;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 上传
 */
public class UpLoad {

	/**
	 * Optional; when null, no progress notice is sent.
	 */
	private LoadingCallback loadingCallback;
	
	//意见反馈
	public void upLoadFeedback(Map<String, String> map, File file, Callback call) {
		post(map, file, call, "http://api.host.example/api/feedbacks/add", "images");
	}
	
	//用户头像
	public void upLoadUserIcon(Map<String, String> map, File file, Callback call) {
		post(map, file, call, "http://api.host.example/api/users/userupload", "avatar");
	}

	public UpLoad setLoading(LoadingCallback loadingCallback){
		this.loadingCallback = loadingCallback;
		return this;
	}
	
	// 提交post请求
	private void post(final Map<String, String> map, final File file, final Callback call, final String url , final String filekey) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					if(loadingCallback != null){
						loadingCallback.onProgress();
					}
					OkHttpClient okHttpClient = new OkHttpClient();
					RequestBody formBody;
					MultipartBody.Builder mbody = new MultipartBody.Builder()
							.setType(MultipartBody.FORM)
							.addFormDataPart("agent_id", App.Agent)
							.addFormDataPart("platform", "android");
					// Caller fields are added after agent_id and platform, so a caller key with
					// the same name adds a second part rather than replacing one.
					for (String key : map.keySet()) {
						mbody.addFormDataPart(key, map.get(key));
					}
					// A null or missing file is skipped, so the request still goes out with only
					// the text fields; any file sent is labeled image/png.
					if (file != null && file.exists()) {
						RequestBody requestImg = RequestBody.create(MediaType.parse("image/png"), file);
						mbody.addFormDataPart(filekey, file.getName(), requestImg);
					}
					formBody = mbody.build();
					Request request = new Request.Builder().header("Authorization", Urls.base64EncodedCredentialsYW)
							.url(url).post(formBody).build();
					Call call2 = okHttpClient.newCall(request);
					// The caller's Callback is invoked on OkHttp's dispatcher threads, not on the
					// main thread.
					call2.enqueue(call);
				}catch (Exception e){
					e.printStackTrace();
					System.out.println("IOException");
				}
			}
		}).start();
	}

}
