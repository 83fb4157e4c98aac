package com.misavio.bfsy.http;

import com.lidroid.xutils.HttpUtils;

/** 下载器: xUtils的HttpUtils下载(断点续传) */
public class Downloader extends HttpUtils {
}
