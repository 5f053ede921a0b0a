/*
 * Builds an Intent for AplayerActivity that carries a title and a URL, set through chained setters
 * that each return this, and start() launches it from the held activity. Both extras default to
 * empty strings when their setters are not called.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;

import com.torvabex.kdziyuan.AplayerActivity;

public class PlayerLauncher {
    public Activity activity;
    // 标题
    public String title = "";
    // url
    public String url = "";

    public int requestCode = -1;

    public PlayerLauncher(Activity activity) {
        this.activity = activity;
    }

    public PlayerLauncher setTitle(String title) {
        this.title = title;
        return this;
    }

    public PlayerLauncher setUrl(String url) {
        this.url = url;
        return this;
    }

    public PlayerLauncher setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, AplayerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // A requestCode of -1, the default, means no result is wanted; any other value sends the
        // result back to the activity's onActivityResult.
        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
