/*
 * Wires the three clickable areas of the login dialog's layout when the dialog binds its view.
 * Each listener gets this binder so it can reach the activity and the auth callback. The two login
 * buttons also get the dialog so they can dismiss it.
 */
package com.torvabex.kdziyuan;

import android.view.View;
import android.widget.LinearLayout;

import com.kongzue.dialog.v3.CustomDialog;

public class LoginDialogBinder implements CustomDialog.OnBindView {

    public final AvatarClickListener avatarListener;

    public LoginDialogBinder(AvatarClickListener avatarListener) {
        this.avatarListener = avatarListener;
    }

    @Override
    public void onBind(CustomDialog dialog, View v) {
        LinearLayout qqLogin = v.findViewById(R.id.iml_login_qq);
        LinearLayout weixinLogin = v.findViewById(R.id.iml_login_wx);
        View privacyLink = v.findViewById(R.id.iml_ll_privacy);
        privacyLink.setOnClickListener(new PrivacyClickListener(this));
        weixinLogin.setOnClickListener(new WeixinLoginClickListener(this, dialog));
        qqLogin.setOnClickListener(new QqLoginClickListener(this, dialog));
    }

}
