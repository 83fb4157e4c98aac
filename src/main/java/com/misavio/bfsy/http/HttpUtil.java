/*
 * Sends HTTP requests through one shared OkHttpClient and delivers results on the main thread.
 * sendRequest enqueues a call, wraps the outcome in an ObjectStruct and posts it to MyHttpHandler.
 * MyHttpHandler then calls the ResultCallBack with the raw body, or with a Gson-parsed object.
 * myRequest and myRequest1 build on this: a JSON object with a non-empty "error" goes to
 * handError, and any other body goes to the caller's Handler under the caller's msgwhat.
 * sendRequest2 bypasses the callbacks and posts the status and body directly. The client exists
 * only after getInstance has run once.
 */
package com.misavio.bfsy.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.misavio.bfsy.App;
import com.misavio.bfsy.callback.DownLoadCallBack;
import com.misavio.bfsy.callback.ResultCallBack;
import com.misavio.bfsy.model.Constants;
import com.misavio.bfsy.model.ErrorModel;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HttpUtil {
	/**
	 * Static, but assigned in the constructor, so sendRequst needs getInstance to have been called
	 * first.
	 */
	private static OkHttpClient client;
	private static HttpUtil httpManager;
	private Gson gson;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread even though OkHttp completes on
	 * worker threads.
	 */
	private MyHttpHandler handler = new MyHttpHandler(Looper.getMainLooper());

	/**
	 * Unlike myRequest, this adds no Authorization header, agent_id or User-Agent, toasts every
	 * transport failure, and always passes tag 0 to handError.
	 */
	public static void myRequest1(HttpRequestBuilder params, HttpRequestBuilder.HttpMethod httpMethod,
			final Handler h, final int msgwhat) {
		HttpRequest request = params.method(httpMethod).build();
		getInstance().sendRequest(request, new ResultCallBack<String>() {
			@Override
			public void onError(Request request, HttpException ex) {
				L.e("HttpUtil-onError:" + ex.getMessage());
				// A null responseContent means no server body, as with transport or parse
				// failures. The message is then matched against DNS-failure text and "timeout".
				if (ex.getResponseContent() == null) {
					if (ex.getMessage() == null) {
						com.misavio.bfsy.utils.T.toast_long(App.getInstance(),
								"获取数据失败，请检查网络或稍后重试！！");
					} else if (ex.getMessage().endsWith(
							"No address associated with hostname")) {
						com.misavio.bfsy.utils.T.toast_long(App.getInstance(),
								"服务器异常，请检查网络或稍后重试！");
					} else if (ex.getMessage().equals("timeout")) {
						com.misavio.bfsy.utils.T.toast_long(App.getInstance(),
								"连接超时，请检查网络或稍后重试！");
					} else {
						com.misavio.bfsy.utils.T.toast_long(App.getInstance(),
								"获取数据失败，请检查网络或稍后重试！");
					}
				} else {
					Log.e("onError", "e:" + ex.getResponseContent());
					handError(ex.getResponseContent(), 0, h);
				}
			}

			@Override
			public void onResponse(String response) {
				try {
					// optString returns "" when "error" is absent, so only a non-empty value
					// counts as failure. Text that is not a JSON object throws JSONException and
					// is forwarded as success.
					if (!new JSONObject(response).optString("error")
							.equals("")) {
						Log.e("onResponse", "e:" + response);
						handError(response, 0, h);
					} else {
						Message msg = new Message();
						msg.what = msgwhat;
						msg.obj = response;
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					L.i("传过来的是json数组");
					Message msg = new Message();
					msg.what = msgwhat;
					msg.obj = response;
					h.sendMessage(msg);
				}

			}
		});
	}

	public static void myRequest(HttpRequestBuilder params,
			HttpRequestBuilder.HttpMethod httpMethod, final Handler h,
			final int msgwhat) {
		myRequest(params, httpMethod, h, msgwhat, 0);
	}

	public static void myRequest(HttpRequestBuilder params,
			HttpRequestBuilder.HttpMethod httpMethod, final Handler h,
			final int msgwhat, final int tag) {
		params.addHeader("Authorization", Constants.base64EncodedCredentials);
		// Tags 0 and 999 add agent_id. Tag 999 also makes handError forward error bodies to the
		// caller as what 404.
		if (tag == 0 || tag == 999) {
			params.addParams("agent_id", App.Agent);
		}
		try {
			// Removing before adding leaves exactly one User-Agent value. Any exception from the
			// removal is only logged.
			params.removeHeader("User-Agent");
			params.addHeader("User-Agent", "okhttp_v133");
		} catch (Exception e) {
			System.out.println("the header key User-Agent isnot exist");
		}
		HttpRequest request = params.method(httpMethod).build();
		getInstance().sendRequest(request, new ResultCallBack<String>() {
			@Override
			public void onError(Request request, HttpException ex) {
				L.e("HttpUtil-onError:" + ex.getMessage());
				if (ex.getResponseContent() == null) {
					// Unlike myRequest1, a null message and generic failures are only logged, not
					// toasted.
					if (ex.getMessage() == null) {
						L.e("获取数据失败，请检查网络或稍后重试！！");
					} else if (ex.getMessage().endsWith(
							"No address associated with hostname")) {
						com.misavio.bfsy.utils.T.toast_long(App.getInstance(),
								"服务器异常，请检查网络或稍后重试！");
					} else if (ex.getMessage().equals("timeout")) {
						com.misavio.bfsy.utils.T.toast_long(App.getInstance(),
								"连接超时，请检查网络或稍后重试！");
					} else {
						L.e("获取数据失败，请检查网络或稍后重试！");
					}
				} else {
					handError(ex.getResponseContent(), tag, h);
				}
			}

			@Override
			public void onResponse(String response) {
				try {
					// An empty or "null" body only shows a toast; parsing still continues below.
					if (response == null || response.equalsIgnoreCase("")
							|| response.equalsIgnoreCase("null")) {
						com.misavio.bfsy.utils.T.toast(App.getInstance(), "数据为空");
					}
					if (!new JSONObject(response).optString("error")
							.equals("")) {
						Log.e("onResponse", "e:" + response);
						handError(response, tag, h);
					} else {
						Message msg = new Message();
						msg.what = msgwhat;
						msg.obj = response;
						h.sendMessage(msg);
					}
				} catch (JSONException e1) {
					L.i("传过来的是json数组");
					Message msg = new Message();
					msg.what = msgwhat;
					msg.obj = response;
					h.sendMessage(msg);
				}

			}
		});
	}

	/**
	 * With tag 999, the caller's Handler receives the raw body as what 404. Otherwise the body is
	 * parsed as ErrorModel and a non-empty error_description is toasted, and the caller's Handler
	 * gets no message.
	 */
	private static void handError(String s, int tag, Handler h) {
		if (tag == 999) {
			Message msg = new Message();
			msg.what = 404;
			msg.obj = s;
			h.sendMessage(msg);
		} else {
			ErrorModel eModel = New.parseInfo(s, ErrorModel.class);
			String error_description = eModel.error_description;
			if (error_description != null
					&& !error_description.equalsIgnoreCase("")) {
				com.misavio.bfsy.utils.T.toast(App.getInstance(), error_description);
				L.e("error_description:" + error_description);
			}
		}
	}

	/**
	 * Enqueues directly, so the OkHttp callback runs off the main thread and MyHttpHandler is not
	 * involved.
	 */
	public static Call sendRequst(Request request, Callback callBack) {
		Call call = client.newCall(request);
		call.enqueue(callBack);
		return call;
	}

	/**
	 * generate client and gson
	 */
	private HttpUtil() {
		client = new OkHttpClient();
		// Connect timeout only; read and write timeouts keep OkHttp's defaults.
		client.setConnectTimeout(60, TimeUnit.SECONDS);
		gson = new Gson();
	}

	/**
	 * Creates the instance, and with it the shared client, on first use.
	 */
	public static HttpUtil getInstance() {
		if (httpManager == null) {
			synchronized (HttpUtil.class) {
				httpManager = new HttpUtil();
			}
		}
		return httpManager;
	}

	/**
	 * sendRequest
	 * 
	 * @param request
	 *            request
	 * @param callback
	 *            callback is null Throws NullPointerException
	 */
	public <T> void sendRequest(HttpRequest request,
			final ResultCallBack<T> callback) {
		if (callback == null) {
			throw new NullPointerException("callback must not be null");
		}

		final ResultCallBack<T> myCallback = callback;

		Call call = client.newCall(request.getRequest());
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				// Only 200 and 204 count as success. Any other status puts its body into
				// responseContent, which myRequest's onError hands to handError.
				if (response.code() == 200 || response.code() == 204) {
					String body;
					try {
						body = response.body().string();
					} catch (IOException e) {
						// A failed body read is routed through onFailure, so it reaches the caller
						// as SEND_FAIL.
						onFailure(response.request(), e);
						return;
					}
					ObjectStruct<T> ost = new ObjectStruct<T>(
							MyHttpHandler.SEND_SUCCESS);
					ost.callBack = myCallback;
					ost.content = body;
					handler.sendMessage(ost.getMessage());
				} else {
					ObjectStruct<T> ost = new ObjectStruct<T>(
							MyHttpHandler.SEND_FAIL);
					System.out.println("err请求：");
					System.out.println(response.request().toString());
					try {
						ost.ex = new HttpException(response.body().string());
					} catch (IOException e) {
						ost.ex = new HttpException(e);
					}
					ost.callBack = myCallback;
					handler.sendMessage(ost.getMessage());
				}

			}

			@Override
			public void onFailure(Request request, IOException exception) {
				ObjectStruct<T> ost = new ObjectStruct<T>(
						MyHttpHandler.SEND_FAIL);
				ost.ex = new HttpException(exception);
				// Only this path stores the request; on the other paths onError receives a null
				// Request.
				ost.obj = request;
				ost.callBack = myCallback;
				handler.sendMessage(ost.getMessage());

			}
		});
	}

	/**
	 * Posts to the given Handler with what set to the HTTP status code and obj set to the body. A
	 * transport failure uses what 404 with the IOException as obj, so a real 404 reply differs
	 * only by the type of obj.
	 */
	public <T> void sendRequest2(HttpRequest request, final Handler handler) {
		if (handler == null) {
			throw new NullPointerException("handler must not be null");
		}

		Call call = client.newCall(request.getRequest());
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				String body;
				try {
					body = response.body().string();
				} catch (IOException e) {
					onFailure(response.request(), e);
					return;
				}
				Message msg = new Message();
				msg.what = response.code();
				msg.obj = body;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Request request, IOException exception) {
				Message msg = new Message();
				msg.what = 404;
				msg.obj = exception;
				handler.sendMessage(msg);
			}
		});
	}

	class MyHttpHandler extends Handler {

		public final static int SEND_SUCCESS = 1;
		public final static int SEND_FAIL = 2;
		public final static int ON_DOWNLOAD_PROGRASS = 3;
		public final static int ON_DOWNLOAD_SUCESS = 4;
		public final static int ON_DOWNLOAD_FAIL = 5;

		public MyHttpHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SEND_SUCCESS) {
				ObjectStruct ost = (ObjectStruct) msg.obj;
				// Callbacks typed as String get the raw body. Other types are parsed with Gson,
				// and a parse error becomes onError with a HttpException whose code is -1 and
				// whose content is null.
				if (ost.callBack.mType == String.class) {
					ost.callBack.onResponse(ost.content);
					return;
				}
				try {
					Object object = gson.fromJson(ost.content,
							(Type) ost.callBack.mType);
					ost.callBack.onResponse(object);
				} catch (Exception ex) {
					Request request = (Request) ost.obj;
					ost.callBack.onError(request, new HttpException(ex));
				}
			} else if (msg.what == SEND_FAIL) {
				ObjectStruct ost = (ObjectStruct) msg.obj;
				Request request = (Request) ost.obj;
				ost.callBack.onError(request, ost.ex);
			} else if (msg.what == ON_DOWNLOAD_PROGRASS) {
				ObjectStruct ost = (ObjectStruct) msg.obj;
				ost.downLoadCallBack.onDownLoading(ost.prograss);
			} else if (msg.what == ON_DOWNLOAD_SUCESS) {
				ObjectStruct ost = (ObjectStruct) msg.obj;
				ost.downLoadCallBack.onDownLoadSuccess();
			} else if (msg.what == ON_DOWNLOAD_FAIL) {
				ObjectStruct ost = (ObjectStruct) msg.obj;
				ost.downLoadCallBack.onDownLoadFail(ost.ex);
			}
		}
	}

	/**
	 * Bundles one outcome for MyHttpHandler. getMessage stamps the state as what and itself as
	 * obj, so the handler can recover all fields.
	 */
	private class ObjectStruct<T> {
		private int state;
		private HttpException ex;
		private ResultCallBack<T> callBack;
		private Object obj;
		private String content;
		private int prograss;
		private Message msg;
		private DownLoadCallBack downLoadCallBack;

		public ObjectStruct(int STATE) {
			this.msg = new Message();
			this.state = STATE;
		}

		public Message getMessage() {
			msg.what = state;
			msg.obj = this;
			return msg;
		}
	}

}
