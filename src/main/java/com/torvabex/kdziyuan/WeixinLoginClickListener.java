/*
 * Starts WeChat login the same way as the QQ button. The dialog is dismissed first, then Umeng
 * fetches the WeChat profile and reports to the shared auth listener, which saves the uid, name
 * and icon URL.
 */
package com.torvabex.kdziyuan;

import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;

import com.kongzue.dialog.v3.CustomDialog;
import com.umeng.socialize.UMShareAPI;

public class WeixinLoginClickListener implements View.OnClickListener {

    public final LoginDialogBinder binder;
    public final CustomDialog dialog;

    public WeixinLoginClickListener(LoginDialogBinder binder, CustomDialog dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.doDismiss();
        UMShareAPI.get(binder.avatarListener.activity).getPlatformInfo(binder.avatarListener.activity, SHARE_MEDIA.WEIXIN, binder.avatarListener.authListener);
    }
}
