/*
 * Handles the choice made in the logout confirmation menu. Only the first entry acts: it deletes
 * the stored login row, revokes WeChat and QQ authorization through Umeng, disables the shared
 * loginSetting and resets the header nickname and avatar to their defaults. Any other index does
 * nothing.
 */
package com.torvabex.kdziyuan;

import com.bumptech.glide.Glide;
import common.storage.table.DataTable;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.common.UpdateBaseActivity;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.UMShareAPI;

public class LogoutMenuClickListener implements OnMenuItemClickListener {

    public final AvatarClickListener avatarListener;

    public LogoutMenuClickListener(AvatarClickListener avatarListener) {
        this.avatarListener = avatarListener;
    }

    @Override
    public void onClick(String text, int index) {
        switch (index) {
            case 0:
                DataTable.query("loginData").delete();
                // An exception while revoking is reported to Bugly instead of propagating, so the
                // local state below is still reset. A failure on the WeChat call skips the QQ
                // call.
                try {
                    UMShareAPI.get(avatarListener.activity).deleteOauth(avatarListener.activity, SHARE_MEDIA.WEIXIN, null);
                    UMShareAPI.get(avatarListener.activity).deleteOauth(avatarListener.activity, SHARE_MEDIA.QQ, null);
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
                UpdateBaseActivity.loginSetting.setEnabled(false);
                UpdateBaseActivity.loginSetting.setName("");
                MainActivity.getNickView(avatarListener.activity).setText(R.string.login);
                Glide.with(avatarListener.activity).load(Integer.valueOf(R.drawable.ic_nav_head_img)).crossFade(300).placeholder(R.drawable.ic_nav_head_img).error(R.drawable.ic_nav_head_img).into(MainActivity.getAvatarView(avatarListener.activity));
                break;
            default:
                break;
        }
    }

}
