/*
 * Reacts to taps on the navigation header avatar. While the nickname view still shows the fixed
 * login prompt, it opens the login dialog, whose binder receives this listener. Otherwise it asks
 * whether to log out. The dialog's button listeners reach the activity and the auth callback held
 * here through this object.
 */
package com.torvabex.kdziyuan;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.CustomDialog;
import com.umeng.socialize.UMAuthListener;

public class AvatarClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final UMAuthListener authListener;

    public AvatarClickListener(MainActivity activity, UMAuthListener authListener) {
        this.activity = activity;
        this.authListener = authListener;
    }

    @Override
    public void onClick(View v) {
        TextView nickName = MainActivity.getNickView(activity);
        String nick = nickName.getText().toString();
        if (TextUtils.equals(nick, "点击头像登录")) {
            CustomDialog.build(activity, R.layout.item_main_login, new LoginDialogBinder(this))
                    .setAlign(CustomDialog.ALIGN.DEFAULT)
                    .show();
        } else {
            BottomMenu.show(activity, new String[]{"是", "否"}, new LogoutMenuClickListener(this)).setTitle("是否退出登录？");
        }
    }
}
