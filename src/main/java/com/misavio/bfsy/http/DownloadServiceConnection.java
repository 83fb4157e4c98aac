/*
 * Keeps one shared connection that stores the DownloadService binder once Android reports the
 * bind, so callers reach the service through getInstance().getService(). mBinder starts null, so
 * getService works only after onServiceConnected has run.
 */
package com.misavio.bfsy.http;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.utils.L;

public class DownloadServiceConnection implements ServiceConnection {

	private static final DownloadServiceConnection mInstance = new DownloadServiceConnection();
	private DownloadService.DownloadServiceBinder mBinder;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds only when the bound service returns a DownloadServiceBinder from onBind.
		mBinder = (DownloadService.DownloadServiceBinder) service;
		L.e("建立连接");
	}

	public static DownloadServiceConnection getInstance() {
		return mInstance;
	}

	public DownloadService.DownloadServiceBinder getBinder() {
		return mBinder;
	}
	
	public DownloadService getService(){
		return mBinder.getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		L.e("断开连接");
	}

}
