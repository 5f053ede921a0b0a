/*
 * Shows the about screen and fills its version label from the static
 * UpdateBaseActivity.versionName as it stands at creation; a null name reads "null".
 */
package com.torvabex.kdziyuan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.common.UpdateBaseActivity;

public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = findViewById(R.id.about_version);
        version.setText("版本 " + UpdateBaseActivity.versionName);
    }
}
