/*
 * Lets the user pick a preset avatar from a dialog and uploads the matching PNG as a multipart
 * form. Upload only registers a dialog callback, and the work starts when the dialog reports a
 * chosen tag. That tag selects a file under App.Assets_PICTURE_PATH/usericon, with T.deepFile as
 * the fallback when it is missing. putUserIcon needs a stored token and runs the OkHttp call on a
 * new thread. The raw Response is passed back to the constructor's Handler as a Message.
 */
package com.misavio.bfsy.http.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.onUserIconChangeListener;
import com.misavio.bfsy.model.Constants;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class Uploadicon {

	Context instance;
	/**
	 * Receives the upload Response on its own thread; putUserIcon's worker thread only posts to
	 * it.
	 */
	Handler messageHandler;

    public Uploadicon(Context context,Handler handler){
    	this.instance = context;
    	this.messageHandler = handler;
    }
	
	public void Upload() {
		 Map<String, Object> map = New.map();
         map.put("tag", 202);
         // Tag 202 is passed in the map to DialogHelper; the icon choice comes back through
         // onUserIconChange.
         DialogHelper d = new DialogHelper(R.style.MyDialog3, instance, map);
         d.setOnUserIconChangeListener(new onUserIconChangeListener() {
             @Override
             public void onUserIconChange(int tag) {
            	 File file;
            	 // Tag 9 selects default_head.png; any other tag N selects usericon_N.png, so tag
            	 // 3 gives usericon/usericon_3.png.
            	 if(tag==9){
                     File localFile=new File(App.Assets_PICTURE_PATH+"/"+"usericon/default_head.png");
                     if(localFile.exists()){
                 		file=localFile;
                 	}else{
                 		L.e("文件不存在，加载到sdcrad!");
                 		// When the file is absent at the path, T.deepFile is called with the same
                 		// relative path under usericon and its result is used as the file.
                 		file=T.deepFile(instance, "usericon"+"/"+"default_head.png");
                 	}

            	 }else{
            	     File localFile=new File(App.Assets_PICTURE_PATH+"/"+"usericon/"+"usericon_"+String.valueOf(tag)+".png");
                     if(localFile.exists()){
                 		file=localFile;
                 	}else{
                 		L.e("文件不存在，加载到sdcrad!");
                 		file=T.deepFile(instance, "usericon"+"/"+"usericon_"+String.valueOf(tag)+".png");
				   	}
            	 }
                 System.out.println("文件的绝对路径为:"+file);
                 // The null check covers a fallback that returns null; with no file nothing is
                 // uploaded and only an error is logged.
                 if(file != null && file.exists()){
                     putUserIcon(file);
                 }else{
                     L.e("文件不存在!");
                 }
             }
         });
	}
	
	 private void putUserIcon(final File file) {
        final String token = SharedPreferencesHelper.getString("token", null);
        // A missing token stops the upload, shows a toast and calls T.toLogin instead of sending
        // anything.
        if (token == null) {
            T.toast_long(instance, "登录过期请重新登录！");
            T.toLogin(instance);
        } else {
           
                // execute() blocks until the server answers, so the call runs on a new thread;
                // Android rejects network calls on the main thread.
                new Thread( new Runnable() {
                	
        			@Override
        			public void run() {
        				try {
        					OkHttpClient client = new OkHttpClient();
        	        		// The form sends the agent id, the access token and the image file as
        	        		// avatar with type image/png and the file's own name.
        	        		RequestBody formBody = new MultipartBuilder()
        	                	.type(MultipartBuilder.FORM)
        	                	.addFormDataPart("agent_id", App.Agent)
        	                	.addFormDataPart("access_token", token)
        	                	.addFormDataPart("avatar", file.getName(), RequestBody.create(MediaType.parse("image/png"), file))
        	        	        .build();
        	        		 
        	                Request request = new Request.Builder()
        	    	          .header("Authorization", Constants.base64EncodedCredentials)
        	    	          .url("https://avatar-api.example/v1/users/avatar")
        	    	          .post(formBody)
        	    	          .build();
        	                // A network or I/O error is caught below and only printed, so in that
        	                // case no Message reaches the handler.
        	                Response response = client.newCall(request).execute();
        	                Message message = new Message();
        	                // The handler receives the unread Response as obj under what 2.
        	                message.what = 2;
        	                message.obj = response;
        	                messageHandler.sendMessage(message);
        	                System.out.println(request.toString());
        	        		System.out.println("上传头像回调");
        	        		System.out.println(response.body().string());
        				} catch(IOException e){
        					e.printStackTrace();
        					System.out.println("IOException");
        					
        				}
        			}
                })
                .start(); 
         }
    }
}
