// Stand-in written for this project for Umeng share's SHARE_MEDIA: the platforms a share names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
