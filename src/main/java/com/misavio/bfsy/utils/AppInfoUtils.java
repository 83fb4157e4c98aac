/*
 * Scans installed packages on a background thread and keeps those whose package name ends in
 * ".xmw" or ".yxq". It then hands the resulting AppInfo list to a callback through a Handler.
 * findGameMsg stores the context and callback in fields of the shared singleton, and the Handler
 * reads that field when the message arrives, so a second call made before delivery sends both
 * results to the newer callback.
 */
package com.misavio.bfsy.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.misavio.bfsy.bean.AppInfo;

import java.io.File;
import java.util.List;

public class AppInfoUtils {

	public static AppInfoUtils instance;
	public static AppInfoUtils getInstance(){
		if(instance == null){
			instance = new AppInfoUtils();
		}
		return instance;
	}
	
	private Context ctx;

	public getXmwAppCallback callback;
	public void findGameMsg(Context ctx, getXmwAppCallback callback){
		this.callback = callback;
		this.ctx = ctx;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<AppInfo> list = New.list();
				List<PackageInfo> pinfo = AppInfoUtils.this.ctx.getPackageManager().getInstalledPackages(0);
				for(int i = 0; i < pinfo.size(); i++){
					PackageInfo info = pinfo.get(i);
					AppInfo item = new AppInfo(); 
					item.appName = info.applicationInfo.loadLabel(AppInfoUtils.this.ctx.getPackageManager()).toString();
					item.packageName = info.packageName;
					item.versionName = info.versionName;
					item.appIcon = AppInfoUtils.this.ctx.getPackageManager().getApplicationIcon(info.applicationInfo);
					item.size = T.getSize(new File(info.applicationInfo.publicSourceDir).length());
					String str = "";
					// Leaves str as the last four characters of the package name, e.g.
					// "com.demo.xmw" gives ".xmw"; names of four characters or fewer keep str
					// empty and are never added.
					for(int m = 0; m < item.packageName.length() ; m++){
						if(item.packageName.length() > 4){
							str = item.packageName.substring(item.packageName.length() - 4,  item.packageName.length());
						}
					}
					if(str.equals(".xmw") || str.equals(".yxq")){
						list.add(item);
					}
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = list;
				h.sendMessage(msg);
			}
		}).start();

	}
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that first calls
	 * getInstance, and onCall runs there.
	 */
	public Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				callback.onCall(msg.obj);
				break;
			}
		}
	};
	
	public interface getXmwAppCallback{
		void onCall(Object obj);
	}
}
