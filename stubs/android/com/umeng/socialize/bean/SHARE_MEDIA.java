// Stand-in for Umeng share (com.umeng.socialize, not served): nothing is shared and no one signs in; the share targets.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, DOUBAN, MORE
}
