/*
 * Runs HTTP GET and POST requests on new background threads using Apache HttpClient and hands the
 * response body text and status code to a ResponseCallback. The public get and post methods send
 * plain requests through Oget and Opost. getbbslink goes through Bget, which adds a Basic
 * Authorization header and an agent_id parameter, as Bpost also does. Each worker sets 20000 ms
 * connect and read timeouts, joins the body lines into one string, and calls onResponse on the
 * worker thread with a null cookie store. Timeouts report "timeout" with code 1001, and other
 * caught failures report "timeout" with 1002. One shared instance is reached through getInstance.
 */
package com.misavio.bfsy.http.asynchttp;

import android.util.Base64;
import android.util.Log;

import com.misavio.bfsy.App;
import com.misavio.bfsy.http.asynchttp.support.ParamsWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class AsyncHttpConnection {

	URL url = null;
	InputStreamReader in = null;
	int code = 0;
	/**
	 * get sets this to false and post sets it to true, and every caller of the singleton shares
	 * this one field.
	 */
	boolean ispost = true;

	/**
	 * Endpoint that getbbslink queries through the authenticated GET path.
	 */
	private String help = "https://api.example/api/contacts";

	// Basic authentication credentials
	private String AppId = "YOUR_APP_ID";
	/**
	 * Bget and Bpost join AppId and AppKey with a colon, Base64-encode the result, and send it as
	 * a Basic Authorization header.
	 */
	private String AppKey = "YOUR_APP_KEY";

	/**
	 * The holder class creates the instance on the first call, and class initialization in the JVM
	 * makes that creation happen once, even across threads.
	 */
	public static AsyncHttpConnection getInstance() {
		return SingletonProvider.instance;
	}

	/**
	 * Sends a client_id parameter to the help endpoint through Bget, so the request also gets the
	 * Basic header and agent_id when an agent is set.
	 */
	public void getbbslink(ResponseCallback callback) {
		ParamsWrapper wrapper = new ParamsWrapper();
		App.getInstance();
		wrapper.put("client_id", App.client_id);
		Bget(help, wrapper, callback);
	}

	public void get(String url, ResponseCallback callback) {
		ispost = false;
		// A null wrapper makes Oget add no query string, so the request goes to the url exactly as
		// given.
		Oget(url, null, callback);
	}

	public void get(String url, ParamsWrapper wrapper, ResponseCallback Callback) {
		ispost = false;
		Oget(url, wrapper, Callback);
	}

	public void post(String url, ParamsWrapper wrapper, ResponseCallback callback) {

		// A null url throws IllegalArgumentException here on the caller's thread, before any
		// worker thread starts.
		verifyUrl(url);
		ispost = true;

		Opost(url, wrapper, callback);
	}

	/**
	 * Builds url + "?" + encoded params, adds the auth header, and runs the request on a new
	 * thread. The caller's ParamsWrapper is changed when agent_id is added.
	 */
	public void Bget(final String url, final ParamsWrapper params, final ResponseCallback callback) {
		new Thread() {

			public void run() {
				StringBuilder urlAppend = new StringBuilder(url);
				if (params != null) {
					// agent_id is added only when the agent is non-null and not empty.
					if (App.getInstance().getAgent() != null && !App.getInstance().getAgent().equalsIgnoreCase("")) {
						params.put("agent_id", App.getInstance().getAgent());
					}
					// The "?" is already appended when encoding fails, so in that case the URL
					// ends with a bare "?".
					urlAppend.append("?");
					try {
						urlAppend.append(params.getStringParams());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				String UP_str = AppId + ":" + AppKey;
				// NO_WRAP keeps the encoded credentials on one line, so the header value contains
				// no line break.
				String ENCODED_str = Base64.encodeToString(UP_str.getBytes(), Base64.NO_WRAP);
				String Authenticate = "Basic " + ENCODED_str;

				HttpGet httpGet = new HttpGet(urlAppend.toString());
				httpGet.addHeader("Authorization", Authenticate);
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
							20000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							20000);
					HttpResponse response = client.execute(httpGet);
					int statuscode = response.getStatusLine().getStatusCode();
					StringBuilder builder = new StringBuilder();
					BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent()));
					String getStr = bufferedReader2.readLine();
					// Lines are appended with no separator, so a body of "a\nb" reaches the
					// callback as "ab".
					for (; getStr != null; getStr = bufferedReader2.readLine()) {
						builder.append(getStr);
					}
					String bodyStr = builder.toString();
					// The callback gets the url as passed in, without the appended query string.
					URL url2 = new URL(url.toString());

					callback.onResponse(null, bodyStr, url2, statuscode);
				} catch (ConnectTimeoutException e) {

					// A connect timeout, like the read timeout below, is reported as message
					// "timeout" with code 1001.
					try {
						URL url1 = new URL(url.toString());
						callback.onResponse(null, "timeout", url1, 1001);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}

				} catch (SocketTimeoutException e) {

					try {

						URL url1 = new URL(url.toString());
						callback.onResponse(null, "timeout", url1, 1001);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}

				} catch (Exception e) {
					// Any other exception also sends the text "timeout", but with code 1002, so
					// callers can tell the cases apart only by the code. If rebuilding the URL
					// fails here, no callback is made.
					try {

						URL url1 = new URL(url.toString());
						callback.onResponse(null, "timeout", url1, 1002);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
					Log.e("3", e.toString());
				}

				Log.d("2", "over");
			}
		}.start();

	}

	/**
	 * Unlike Bget, agent_id is added on the caller's thread before the worker starts. The form
	 * body is built from params.getparams1() as UTF-8 URL-encoded pairs. If params is null,
	 * building the entity throws inside the try, and the callback gets code 1002.
	 */
	public void Bpost(final String url, final ParamsWrapper params, final ResponseCallback callback) {
		if (params != null && App.getInstance().getAgent() != null
				&& !App.getInstance().getAgent().equalsIgnoreCase("")) {
			params.put("agent_id", App.getInstance().getAgent());
		}

		new Thread() {

			public void run() {
				String UP_str = AppId + ":" + AppKey;
				String ENCODED_str = Base64.encodeToString(UP_str.getBytes(),
						Base64.NO_WRAP);
				String Authenticate = "Basic " + ENCODED_str;
				// 创建HttpPost
				HttpPost httppost = new HttpPost(url);
				httppost.addHeader("Authorization", Authenticate);
				new DefaultHttpClient();
				try {

					// 发送POST请求
					httppost.setEntity(new UrlEncodedFormEntity(
							params.getparams1(), HTTP.UTF_8));

					// This client gets the same 20000 ms connect and socket timeouts as the other
					// request paths.
					DefaultHttpClient client = new DefaultHttpClient();
					client
							.getParams()
							.setParameter(
									CoreConnectionPNames.CONNECTION_TIMEOUT,
									20000);
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse response = client.execute(httppost);
					int statuscode = response.getStatusLine().getStatusCode();

					StringBuilder builder = new StringBuilder();
					BufferedReader bufferedReader2 = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));

					String getStr = bufferedReader2.readLine();

					for (; getStr != null; getStr = bufferedReader2.readLine()) {

						builder.append(getStr);

					}
					String result = builder.toString();

					URL url2 = new URL(url.toString());

					callback.onResponse(null, result, url2, statuscode);

				} catch (ConnectTimeoutException e) {

					try {

						URL url1 = new URL(url.toString());
						callback.onResponse(null, "timeout",
								url1, 1001);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}

				} catch (SocketTimeoutException e) {

					try {

						URL url1 = new URL(url.toString());
						callback.onResponse(null, "timeout",
								url1, 1001);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}

				} catch (Exception e) {
					try {

						URL url1 = new URL(url.toString());
						callback.onResponse(null, "timeout",
								url1, 1002);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
					Log.e("3", e.toString());
				}

				Log.d("2", "over");
			}
		}.start();
	}

	/**
	 * Same POST flow as Bpost but without the Authorization header or agent_id. Only IOException
	 * and its subclasses are caught, so any other exception ends the thread without a callback.
	 */
	public void Opost(final String url, final ParamsWrapper params, final ResponseCallback callback) {
		new Thread() {

			public void run() {
				HttpPost httppost = new HttpPost(url);
				try {

					// 发送POST请求
					httppost.setEntity(new UrlEncodedFormEntity(params.getparams1(), HTTP.UTF_8));

					DefaultHttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
							20000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							20000);
					HttpResponse response = client.execute(httppost);
					int statuscode = response.getStatusLine().getStatusCode();

					StringBuilder builder = new StringBuilder();
					BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent()));

					String getStr = bufferedReader2.readLine();

					for (; getStr != null; getStr = bufferedReader2.readLine()) {

						builder.append(getStr);

					}
					String result = builder.toString();

					URL url2 = new URL(url.toString());

					callback.onResponse(null, result, url2, statuscode);

				} catch (ConnectTimeoutException e) {

					try {

						URL url1 = new URL(url.toString());
						callback.onResponse(null, "timeout", url1, 1001);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
				} catch (SocketTimeoutException e) {

					try {

						URL url1 = new URL(url.toString());
						callback.onResponse(null, "timeout", url1, 1001);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}

				} catch (IOException e) {
					try {
						URL url1 = new URL(url.toString());
						callback.onResponse(null, "timeout", url1, 1002);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Same GET flow as Bget but without the Authorization header or agent_id. Only IOException and
	 * its subclasses are caught.
	 */
	public void Oget(final String url, final ParamsWrapper params, final ResponseCallback callback) {
		new Thread() {

			public void run() {
				// 得到访问地址的URL
				StringBuilder urlAppend = new StringBuilder(url);
				if (params != null) {
					urlAppend.append("?");
					try {
						urlAppend.append(params.getStringParams());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				HttpGet httpGet = new HttpGet(urlAppend.toString());

				try {
					DefaultHttpClient client = new DefaultHttpClient();

					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
							20000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							20000);
					HttpResponse response = client.execute(httpGet);
					int statuscode = response.getStatusLine().getStatusCode();

					StringBuilder builder = new StringBuilder();
					BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent()));
					String getStr = bufferedReader2.readLine();
					for (; getStr != null; getStr = bufferedReader2.readLine()) {
						builder.append(getStr);
					}
					String result = builder.toString();
					URL url2 = new URL(url.toString());
					callback.onResponse(null, result, url2, statuscode);
				} catch (ConnectTimeoutException e) {

					try {

						URL url1 = new URL(url.toString());
						callback.onResponse(null, "timeout", url1, 1001);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}

				} catch (SocketTimeoutException e) {

					try {

						URL url1 = new URL(url.toString());
						callback.onResponse(null, "timeout", url1, 1001);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}

				} catch (IOException e) {
					try {
						URL url1 = new URL(url.toString());
						callback.onResponse(null, "timeout", url1, 1002);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Only null is rejected here; the URL format is not checked.
	 */
	private void verifyUrl(String url) {
		if (url == null) {
			throw new IllegalArgumentException("Connection url cannot be null");
		}
	}

	/**
	 * The nested holder defers creating the instance until getInstance first touches it.
	 */
	private static class SingletonProvider {
		private static AsyncHttpConnection instance = new AsyncHttpConnection();
	}
}
