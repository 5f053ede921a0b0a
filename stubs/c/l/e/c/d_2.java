/* Stand-in for umeng's SHARE_MEDIA (obfuscated c.l.e.c.d_2): written from this app's callers. */
package c.l.e.c;

public enum d_2 {
    QQ, WEIXIN, QZONE, WEIXIN_CIRCLE, WEIXIN_FAVORITE
}
