/*
 * Opens the privacy page from the login dialog, starting it from the main activity reached through
 * the binder's avatar listener.
 */
package com.torvabex.kdziyuan;

import android.content.Intent;
import android.view.View;

public class PrivacyClickListener implements View.OnClickListener {

    public final LoginDialogBinder binder;

    public PrivacyClickListener(LoginDialogBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View v) {
        Intent privacy = new Intent(binder.avatarListener.activity, PrivacyActivity.class);
        binder.avatarListener.activity.startActivity(privacy);
    }
}
