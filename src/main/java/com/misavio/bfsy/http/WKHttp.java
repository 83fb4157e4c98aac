/*
 * Builds GET requests with shared agent, platform and authorization fields, runs them on a
 * background thread and delivers each outcome to a ZWKCallback on the main thread through a
 * Handler. A caller chains get or getH5, then addParams, then ok. The order matters because
 * addParams and ok read the params builder that get set. HTTP 200 answers go to onSuccess unless
 * their data is empty or a paginated total is zero. Other codes go to onFail with the server's
 * error description. A 410 triggers one silent re-login that adds the new token and repeats the
 * request.
 */
package com.misavio.bfsy.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.misavio.bfsy.App;
import com.misavio.bfsy.bean.ErrorBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.model.info.Urls;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.UserControl;
import com.misavio.bfsy.utils.WeakRefHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WKHttp {

    /**
     * Set by get or getH5; addParams and ok use it, so it must be set before either is called.
     */
    public GetBuilder params;
    /**
     * Main-looper handler created in ok; ok2 and Login_ReTry post every result through it.
     */
    private Handler wkhandler;
    /**
     * Set before the re-login request, so a second 410 on the repeated request falls to the
     * general error branch instead of looping.
     */
    private boolean reLogged;

    /**
     * Runs on the main thread: failures are passed straight on, while successes are parsed as JSON
     * before choosing onSuccess or onFail.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SEND_FAIL) {
                ObjectStruct structPost = (ObjectStruct) msg.obj;
                structPost.callBack.onFail(structPost.content, structPost.requestMessage);
            } else if (msg.what == SEND_SUCCESS) {
                ObjectStruct structPost = (ObjectStruct) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(structPost.content);
                    Object data = jsonObject.opt("data");
                    // An empty object or array prints as "{}" or "[]". A missing data key prints
                    // as "null", matches neither check, and is passed on as success.
                    if (String.valueOf(data).equals("{}") || String.valueOf(data).equals("[]")) {
                        structPost.callBack.onFail("无数据", structPost.requestMessage);
                    } else if (data instanceof JSONObject && ((JSONObject) data).has("pagination") && ((JSONObject) data).optJSONObject("pagination").optInt("total") == 0) {
                        structPost.callBack.onFail("无数据", structPost.requestMessage);
                    } else {
                        structPost.callBack.onSuccess(structPost.content, structPost.code, structPost.requestMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object also ends in onFail.
                    structPost.callBack.onFail("无数据!", structPost.requestMessage);
                }
            }
            return true;
        }
    };


    /**
     * Same as get(url, false), so a saved token is attached.
     */
    public WKHttp get(String url) {
        return get(url, false);
    }


    /**
     * When state is true, the saved access_token is left out. The exact screen URL only gets
     * agent_id, platform and the YW header, never a token or client_id.
     */
    public WKHttp get(String url, boolean state) {
        if (url.equals("http://api.host.example/api/screen")) {
            params = OkHttpUtils.get().url(url).addParams("agent_id", App.Agent);
            params.addParams("platform", "android");
            params.addHeader("Authorization", Urls.base64EncodedCredentialsYW);
        } else {
            params = OkHttpUtils.get().url(url).addParams("agent_id", App.Agent);
            // URLs on the api host use the YW credentials. recycle/create skips client_id, while
            // other api paths add it.
            if (url.contains("http://api.host.example/api")) {
                params.addHeader("Authorization", Urls.base64EncodedCredentialsYW);
                if (url.equals("http://api.host.example/api/recycle/create")) {
                    params.addParams("platform", "android");
                } else {
                    params.addParams("platform", "android");
                    params.addParams("client_id", App.client_id);
                }
            } else {
                // Any other host gets the other credential header and no client_id.
                params.addParams("platform", "android");
                params.addHeader("Authorization", Urls.base64EncodedCredentials);
            }
            String token = T.getToken("");
            // An empty token is never sent, and neither is any token when state is true.
            if (!token.equalsIgnoreCase("") && !state) {
                params.addParams("access_token", token);
            }
        }
        return this;
    }

    /**
     * Same fields as the api-host branch, but with platform h5 and never a token.
     */
    public WKHttp getH5(String url) {
        params = OkHttpUtils.get().url(url)
                .addParams("platform", "h5")
                .addParams("agent_id", App.Agent)
                .addParams("client_id", App.client_id)
                .addHeader("Authorization", Urls.base64EncodedCredentialsYW);
        return this;
    }

    /**
     * Values are joined with an empty string, so null becomes "null". With the key "map", the
     * value is read as a Map and each entry is added instead. A value that is not a Map is only
     * logged, and nothing is added.
     */
    public WKHttp addParams(String key, Object value) {
        if (!key.equalsIgnoreCase("map")) params.addParams(key, value + "");
        else {
            try {
                // 请使用 Map<String, Object>
                @SuppressWarnings("unchecked")
                Map<Object, Object> uploadMap = (Map<Object, Object>) value;
                for (Object uploadKey : uploadMap.keySet()) {
                    params.addParams((String) uploadKey, uploadMap.get(uploadKey) + "");
                }
            } catch (Exception e) {
                System.out.println("key为map，value必须传Map<String, Object>对象");
            }
        }
        return this;
    }

    public WKHttp() {}

    public void ok(final ZWKCallback call) {
        // The request runs synchronously on this worker thread. The handler created here is bound
        // to the main looper, so callbacks run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                wkhandler = new Handler(Looper.getMainLooper(), mCallback); // held strongly: nothing else keeps this WKHttp alive until the answer comes
                ok2(call);
            }
        }).start();
    }

    /**
     * Turns each outcome of the blocking request into exactly one handler message, except a first
     * 410, which hands over to Login_ReTry.
     */
    private void ok2(final ZWKCallback call) {
        Response response;
        String requestMessage;
        try {
            response = params.build().execute();
            // The request's text form travels with every result so callbacks can match a result to
            // its call.
            requestMessage = response.request() + "";
        } catch (Exception e) { //网络异常错误码0
            e.printStackTrace();
            ObjectStruct structError = new ObjectStruct(SEND_FAIL);
            structError.callBack = call;
            structError.content = "网络状态不佳";
            // Empty because there is no response whose request could be described.
            structError.requestMessage = "";
            wkhandler.sendMessage(structError.getMessage());
            return;
        }
        try {
            if (response.code() == 200) {
                // The body can be read only once, so the string is taken here and passed on.
                String result = response.body().string();
                /* 发送正确结果到主线程 */
                ObjectStruct structPost = new ObjectStruct(SEND_SUCCESS);
                structPost.callBack = call;
                structPost.content = result;
                structPost.code = response.code();
                structPost.requestMessage = requestMessage;
                wkhandler.sendMessage(structPost.getMessage());
            } else if (response.code() == 410 && !reLogged) { //410:token过期
                System.out.println("410token过期");
                Login_ReTry(call, requestMessage);
            } else {
                String result = response.body().string();
                // The error body is parsed into ErrorBean, and only its error_description is
                // forwarded.
                ErrorBean error = New.parseInfo(result, ErrorBean.class);
                /* 发送错误结果到主线程 */
                ObjectStruct structError = new ObjectStruct(SEND_FAIL);
                structError.callBack = call;
                structError.content = error.error_description;
                structError.code = response.code();
                structError.requestMessage = requestMessage;
                wkhandler.sendMessage(structError.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("解析出错");
            ObjectStruct structError = new ObjectStruct(SEND_FAIL);
            structError.callBack = call;
            structError.content = "网络状态不佳";
            structError.requestMessage = requestMessage;
            wkhandler.sendMessage(structError.getMessage());
        }
    }

    //失败重试
    private void Login_ReTry(ZWKCallback call, String requestMessage) {
        // Logs in again with the account and password saved in preferences; empty strings are sent
        // if none are stored.
        String username = SPUtil.getString("username", "");
        String password = SPUtil.getString("password", "");
        // Marked before the call so neither this login nor the repeated request can come back
        // here.
        reLogged = true;
        Response response = null;
        try {
            response = OkHttpUtils.get().url("http://api.host.example/api/users/login")
                    .addHeader("Authorization", Urls.base64EncodedCredentialsYW)
                    .addParams("agent_id", App.Agent)
                    .addParams("platform", "android")
                    .addParams("account", username)
                    .addParams("password", password)
                    .build().execute();
            if (response.code() == 200) {
                String body = response.body().string();
                String token = loginSuccess(body, username, password);
                // The fresh token is appended to the same builder, and the whole request reruns on
                // this thread. Because reLogged stays true, a second 410 goes to onFail with the
                // server's description.
                params.addParams("access_token", token + "");
                ok2(call);
            } else {
                String result = response.body().string();
                ErrorBean error = New.parseInfo(result, ErrorBean.class);
                /* 发送错误结果到主线程 */
                ObjectStruct structError = new ObjectStruct(SEND_FAIL);
                structError.callBack = call;
                structError.content = error.error_description;
                structError.code = response.code();
                // Here the login request is described, not the original request.
                structError.requestMessage = response.request() + "";
                wkhandler.sendMessage(structError.getMessage());
                System.out.println(error.error);
                System.out.println(error.error_description);
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Login_ReTry解析出错");
            ObjectStruct structError = new ObjectStruct(SEND_FAIL);
            structError.callBack = call;
            structError.content = "网络状态不佳";
            structError.requestMessage = requestMessage;
            wkhandler.sendMessage(structError.getMessage());
        }
    }

    //登录成功存储用户信息
    private String loginSuccess(String body, String username, String password) {
        // Stays empty if the body has no data object; the empty token is still saved and returned.
        String token = "";
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONObject data = jsonObject.getJSONObject("data");
            token = data.optString("access_token");
            T.Statistics("10", "sign_in", "success");
        } catch (JSONException e) {
            System.out.println("loginSuccess解析出错");
            e.printStackTrace();
        }
        SPUtil.putString("username", username);
        SPUtil.putString("password", password);
        SPUtil.putString("token", token);
        // Stores the pair joined by an asterisk, e.g. username u1 and password p1 give "u1*p1".
        UserControl.saveUserMessage(username + "*" + password);
        return token;
    }

    /**
     * Values of Message.what that mCallback switches on.
     */
    public static final int SEND_SUCCESS = 1;
    public static final int SEND_FAIL = 2;
    public int msgwhat;

    /**
     * Carries one result from the worker thread to the handler. Its Message is created with it,
     * and getMessage stamps the state and the struct itself onto that Message, so each instance is
     * sent once.
     */
    private class ObjectStruct {
        private int state;
        private int code;
        private String content;
        private ZWKCallback callBack;
        private String requestMessage;
        private Message msg;

        public ObjectStruct(int state) {
            msg = new Message();
            this.state = state;
        }

        public Message getMessage() {
            msg.what = state;
            msg.obj = this;
            return msg;
        }
    }
}
