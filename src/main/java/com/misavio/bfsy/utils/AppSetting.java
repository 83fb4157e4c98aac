/*
 * Switches the launcher icon by enabling one of two activity-alias components and disabling the
 * other, then killing the background processes of every home app so they reload their icon list.
 * Both public setters delegate to setAppIcon3, which writes the state of both aliases on each
 * call, so after either setter exactly one alias is enabled.
 */
package com.misavio.bfsy.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 通过启用/禁用activity-alias切换应用图标
 * 
 * 使用方法:
 * setting = new AppSetting(this);
 * setting.setAppIcon0();
 */

public class AppSetting {
	
	public Context ctx;
	public AppSetting(Context ctx){
		this.ctx = ctx;
	}
	
	public String alis0 = "com.misavio.bfsy.alis0";
	public String alis1 = "com.misavio.bfsy.alis1";
	
	/**
	 * Switches to alis0 by enabling it, disabling alis1 and restarting launchers.
	 */
	public void setAppIcon0(){
		setAppIcon3(alis0);
	}
	public void setAppIcon1(){
		setAppIcon3(alis1);
	}
	
	
	/**
	 * Only enables the given alias, leaves the other untouched and swallows any exception; the
	 * public setters go through setAppIcon3 instead.
	 */
	private void setAppIcon(String activityAlias){
		PackageManager pm;
		try {
			pm = ctx.getPackageManager();
			ComponentName componentName = new ComponentName(ctx, activityAlias);
			if (pm.getComponentEnabledSetting(componentName)!= PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
			}
		} catch (Exception e) {
		}
	}
	
	
	private void setAppIcon3(String activityAlias){
		final PackageManager pm = ctx.getPackageManager();
		//获取ActivityManager，用来杀死桌面进程
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		
		//设置alias0和alias1
		//PackageManager.DONT_KILL_APP代表设置后不杀应用程序
		pm.setComponentEnabledSetting(new ComponentName(ctx, alis0), alis0.equals(activityAlias) ?
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		
		pm.setComponentEnabledSetting(new ComponentName(ctx, alis1), alis1.equals(activityAlias) ?
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		//查询桌面启动器
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Finds every activity answering the HOME intent, i.e. the installed launchers;
		// killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and affects only
		// processes in the background.
		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(i, 0);
		//遍历，杀死
		for (ResolveInfo resolveInfo : resolveInfoList) {
			if (resolveInfo.activityInfo != null) {
				activityManager.killBackgroundProcesses(resolveInfo.activityInfo.packageName);
			}
		}
	}
}
