/*
 * Starts QQ login. It dismisses the login dialog, then asks Umeng for the QQ user info; the result
 * arrives in the auth listener created by MainActivity, which stores the login when it completes.
 */
package com.torvabex.kdziyuan;

import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;

import com.kongzue.dialog.v3.CustomDialog;
import com.umeng.socialize.UMShareAPI;

public class QqLoginClickListener implements View.OnClickListener {

    public final LoginDialogBinder binder;
    public final CustomDialog dialog;

    public QqLoginClickListener(LoginDialogBinder binder, CustomDialog dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.doDismiss();
        UMShareAPI.get(binder.avatarListener.activity).getPlatformInfo(binder.avatarListener.activity, SHARE_MEDIA.QQ, binder.avatarListener.authListener);
    }

}
