/* Stand-in for umeng's SHARE_MEDIA: written from this app's callers. */
package com.umeng.socialize.bean;

/**
 * Only five platforms, unlike umeng's enum, which lists many more.
 */
public enum SHARE_MEDIA {
    QQ, WEIXIN, QZONE, WEIXIN_CIRCLE, WEIXIN_FAVORITE
}
