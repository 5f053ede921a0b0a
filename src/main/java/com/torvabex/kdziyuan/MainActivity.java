/*
 * Main screen that builds the HTTP client, wires the toolbar, navigation drawer, avatar login and
 * tabbed movie lists, restores a saved login, and then asks the server for version and
 * start-window data. Login state is kept in three places that must agree: the loginData table, the
 * inherited static loginSetting, and the header nickname and avatar views. The login and logout
 * listeners in this package reach those views through the static getters. Umeng also needs
 * activity results forwarded to it, and its instance released on destroy.
 */
package com.torvabex.kdziyuan;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.ShareDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.shehuan.niv.NiceImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import app.common.UpdateBaseActivity;
import app.dlna.ui.FragmentTabAdapter;
import app.movies.MovieListFragment;
import app.movies.PiandanFragment;

import common.storage.table.DataTable;
import common.storage.table.record.DataRecord;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Relies on inherited members of UpdateBaseActivity: the toast and cache helpers, the color
 * constants, loginSetting, versionName and showUpdateDialog.
 */
public class MainActivity extends UpdateBaseActivity {

    public static final String TAG = "MainActivity";

    /**
     * Its text also serves as the logged-in flag that AvatarClickListener compares against the
     * login prompt.
     */
    public TextView nickView;
    public NiceImageView avatarView;
    /**
     * Created in initClient and used by checkVersion, so it must exist before the version request
     * is sent.
     */
    public OkHttpClient httpClient;

    /**
     * Lets listener classes outside the activity reach the header views. These fields stay null
     * until initViews has run.
     */
    public static TextView getNickView(MainActivity mainActivity) {
        return mainActivity.nickView;
    }

    public static NiceImageView getAvatarView(MainActivity mainActivity) {
        return mainActivity.avatarView;
    }

    private void initClient() {
        httpClient = buildHttpClient(getAppContext(), 1440, UpdateBaseActivity.offlineCacheHours);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.maintool);
        final NavigationView navView = findViewById(R.id.na_view);
        final DrawerLayout drawerLayout = findViewById(R.id.dl_main);
        // Both header views come from the drawer's first header view, and restoreLogin and the
        // auth callbacks later write to them.
        avatarView = navView.getHeaderView(0).findViewById(R.id.nhm_iv_head);
        nickView = navView.getHeaderView(0).findViewById(R.id.nhm_iv_nick);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(navView);
            }
        });
        // One color state list tints both item text and icons, so checked and unchecked items
        // change color together.
        ColorStateList colorStateList = getResources().getColorStateList(R.color.navigation_menu_item_color);
        navView.setItemTextColor(colorStateList);
        navView.setItemIconTintList(colorStateList);
        navView.setItemBackgroundResource(R.drawable.navigation_menu_item_color_back);
        // Share callback shared by all five share targets. Only errors are surfaced, as a toast;
        // appending the empty string turns a null message into the text null instead of failing.
        final UMShareListener listener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                UpdateBaseActivity.showToast(MainActivity.this, throwable.getMessage() + "", errorColor);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        };
        // One web link, with its title, a PNG-compressed launcher thumbnail and a description, is
        // built once and reused by every share action below.
        final UMWeb web = new UMWeb("https://www.app-home.example/index.php");
        UMImage image = new UMImage(MainActivity.this, R.mipmap.ic_launcher_share);
        image.compressFormat = Bitmap.CompressFormat.PNG;
        web.setTitle("口袋资源");
        web.setThumb(image);
        web.setDescription("安卓平台下的一款无广告、无推送的轻量级在线视频播放器。");
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull final MenuItem item) {

                // The listener is called on the UI thread, so runOnUiThread runs this block
                // immediately. The true returned afterwards marks the item as selected.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        item.setCheckable(true);
                        switch (item.getItemId()) {
                            case R.id.nav_favorite:
                                Intent like = new Intent(MainActivity.this, PlayLikeActivity.class);
                                MainActivity.this.startActivity(like);
                                break;
                            case R.id.nav_history:
                                Intent intent = new Intent(MainActivity.this, PlayHistoryActivity.class);
                                MainActivity.this.startActivity(intent);
                                break;
                            // Clears the cache directory through the inherited clearCache and
                            // toasts the string it returns. Any Throwable from it shows a failure
                            // toast instead.
                            case R.id.nav_set:
                                String cacheSize;
                                try {
                                    cacheSize = clearCache(MainActivity.this.getCacheDir());
                                    UpdateBaseActivity.showToast(MainActivity.this, cacheSize, successColor);
                                } catch (Throwable e) {
                                    UpdateBaseActivity.showToast(MainActivity.this, "清除缓存失败", errorColor);
                                }
                                break;
                            case R.id.nav_chat:
                                UpdateBaseActivity.showToast(MainActivity.this, "功能暂未开放", errorColor);
                                // The drawer stays open
                                return;
                            case R.id.nav_copyright:
                                Intent about = new Intent(MainActivity.this, AboutActivity.class);
                                MainActivity.this.startActivity(about);
                                break;
                            // The index given to the click listener follows the order in which
                            // items are added. Reordering these lines changes which platform each
                            // icon shares to.
                            case R.id.nav_share:
                                List<ShareDialog.Item> items = new ArrayList<>();
                                items.add(new ShareDialog.Item(MainActivity.this, R.drawable.img_qq_ios, "QQ"));
                                items.add(new ShareDialog.Item(MainActivity.this, R.drawable.img_wechat_ios, "微信"));
                                items.add(new ShareDialog.Item(MainActivity.this, R.drawable.img_zone_ios, "QQ空间"));
                                items.add(new ShareDialog.Item(MainActivity.this, R.drawable.img_wxp_ios, "朋友圈"));
                                items.add(new ShareDialog.Item(MainActivity.this, R.drawable.img_wxc_ios, "微信收藏"));
                                ShareDialog.show(MainActivity.this, items, new ShareDialog.OnItemClickListener() {
                                    @Override
                                    public boolean onClick(ShareDialog shareDialog, int i, ShareDialog.Item item) {
                                        switch (i) {
                                            case 0:
                                                new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(listener).withMedia(web).share();
                                                break;
                                            case 1:
                                                new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(listener).withMedia(web).share();
                                                break;
                                            case 2:
                                                new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(listener).withMedia(web).share();
                                                break;
                                            case 3:
                                                new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(listener).withMedia(web).share();

                                                break;
                                            case 4:
                                                new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE).setCallback(listener).withMedia(web).share();
                                                break;
                                            default:
                                                break;
                                        }
                                        return false;
                                    }
                                });
                                // The drawer stays open behind the share dialog
                                return;
                            case R.id.nav_fenlei:
                                Intent intent1 = new Intent(MainActivity.this, ClassIficationActivity.class);
                                MainActivity.this.startActivity(intent1);
                                break;
                            default:
                                break;
                        }
                        // Reached by the activity-launching cases, the cache case and unknown ids.
                        drawerLayout.closeDrawers();
                    }
                });
                return true;
            }
        });

        // Receives the result of the QQ or WeChat getPlatformInfo call started from the login
        // dialog. The data map supplies uid, name and iconurl.
        final UMAuthListener authListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Deleting before inserting keeps exactly one row in loginData, which
                // restoreLogin's count check depends on.
                DataTable.query("loginData").delete();
                // The uid becomes the loginSetting name, the same value that is stored as openID
                // below.
                loginSetting.setName(data.get("uid"));
                loginSetting.setEnabled(true);
                nickView.setText(data.get("name"));
                com.bumptech.glide.Glide.with(MainActivity.this).load(data.get("iconurl")).crossFade(300).placeholder(R.drawable.ic_nav_head_img).error(R.drawable.ic_nav_head_img).into(avatarView);
                // restoreLogin later passes this string to hoursFromNow to decide whether the
                // login has expired.
                String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
                DataRecord loginData = new DataRecord().put("openID", data.get("uid")).put("nickName", data.get("name")).put("headUrl", data.get("iconurl")).put("time", nowTime);
                DataTable.query("loginData").insert(loginData);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                // Errors and cancellations only disable loginSetting; any stored row and the
                // header views are left as they were.
                loginSetting.setEnabled(false);
                UpdateBaseActivity.showToast(MainActivity.this, throwable.getMessage() + "", errorColor);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                loginSetting.setEnabled(false);
            }
        };
        // The avatar listener carries authListener so the QQ and WeChat buttons created downstream
        // can hand it to Umeng.
        avatarView.setOnClickListener(new AvatarClickListener(this, authListener));
        ViewPager viewPager = findViewById(R.id.pager);
        // Tab setup is skipped when the layout has no pager.
        if (viewPager != null) {
            FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
            // Tab order is page order. The first page lists the fixed key; the next three pages
            // are movie lists built from percent-encoded query fragments.
            adapter.addFragment(PiandanFragment.newInstance("douban_piandan"), "片单");
            adapter.addFragment(MovieListFragment.newInstance("%E7%94%B5%E8%A7%86%E5%89%A7&sort=U"), "热剧");
            adapter.addFragment(MovieListFragment.newInstance("%E7%94%B5%E5%BD%B1&sort=U"), "电影");
            adapter.addFragment(MovieListFragment.newInstance("%E5%8A%A8%E6%BC%AB%2C%E5%8A%A8%E4%BD%9C&sort=S"), "动漫");
            viewPager.setAdapter(adapter);
            // With the limit equal to the page count, all four pages stay alive, so switching tabs
            // does not recreate the lists.
            viewPager.setOffscreenPageLimit(adapter.getCount());
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Sends one asynchronous request and acts on three parts of the JSON reply: the site map, the
     * start-window entry and the version data. The callbacks run on an OkHttp background thread,
     * so UI work is posted with runOnUiThread.
     */
    private void checkVersion() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "checkVersion");
        // The query is the JSON object with the single field type set to checkVersion, passed to
        // the inherited buildGetRequest along with the string c.
        Request request = buildGetRequest("c", JSON.toJSONString(map));

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows a toast and leaves resourceCache and the stored
                // rows unchanged.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateBaseActivity.showToast(MainActivity.this, "网络访问错误", downloadingColor);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string. Parse and field errors below are caught by
                // the Throwable handler at the end.
                String json = response.body().string();
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    JSONObject vObject = jsonObject.getJSONObject("version");
                    JSONObject wObject = jsonObject.getJSONObject("windowStart");
                    JSONArray arr = jsonObject.getJSONArray("hashMap");
                    // Each title and url pair becomes one map entry; a duplicate title keeps the
                    // last url. An empty array keeps the previous resourceCache.
                    if (arr.size() > 0) {
                        HashMap<String, String> sites = new HashMap<>();
                        for (int i = 0; i < arr.size(); i++) {
                            JSONObject single = arr.getJSONObject(i);
                            sites.put(single.getString("title"), single.getString("url"));
                        }
                        // The map is swapped in with a single assignment, so readers see either
                        // the old map or the complete new one.
                        resourceCache = sites;
                    }
                    final String type = wObject.getString("type");
                    final String title = wObject.getString("title");
                    final String picUrl = wObject.getString("imgUrl");
                    final String content = wObject.getString("content");
                    final String windowImgDir = MainActivity.this.getCachePath(MainActivity.this) + "/window_img_cache";
                    // The file is named after the title. For example, the title A gives
                    // window_img_cache/A.png under the cache path.
                    final String fileDir = windowImgDir + "/" + title + ".png";
                    // Download the start window image and record it once it is complete
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(picUrl) && isInsideDir(windowImgDir, fileDir)) {
                        // FileDownloader fetches the image in the background. Only completed
                        // writes a row, so a failed or paused download records nothing.
                        FileDownloader.getImpl().create(picUrl).setPath(fileDir).setListener(new FileDownloadListener() {
                            @Override
                            public void warn(BaseDownloadTask task) {

                            }

                            @Override
                            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            public void error(BaseDownloadTask task, Throwable e) {

                            }

                            @Override
                            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            public void completed(BaseDownloadTask task) {
                                // The row keeps the window type, content, title and local file
                                // path so the start window can be built from the cached file.
                                DataTable windowTable = DataTable.query("windowStart");
                                windowTable.insert(new
                                                DataRecord()
                                                .put("type", type)
                                                .put("content", content)
                                                .put("title", title)
                                                .put("fileDir", fileDir)
                                        , false);

                            }
                        }).start();
                    }
                    // If vstate equals versionName, the app is current and a non-cancelable notice
                    // appears only when both msgtitle and msg are non-empty. A different non-empty
                    // vstate opens the update dialog, and an empty vstate does nothing.
                    final String vstate = vObject.getString("vstate");
                    if (TextUtils.equals(vstate, versionName)) {
                        final String msgtitle = vObject.getString("msgtitle");
                        final String msginfo = vObject.getString("msg");
                        if (!TextUtils.isEmpty(msgtitle) && !TextUtils.isEmpty(msginfo)) {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageDialog.show(MainActivity.this, msgtitle, msginfo, "我已了解").setButtonOrientation(LinearLayout.VERTICAL).setCancelable(false);
                                }
                            });
                        }
                    } else {
                        if (TextUtils.isEmpty(vstate)) {
                            return;
                        }
                        // The update fields are read here on the network thread and captured as
                        // finals for the UI runnable.
                        final String uploadurl = vObject.getString("uploadurl");
                        final String uploadsize = vObject.getString("uploadsize");
                        final String uploadname = vObject.getString("uploadname");
                        final String uploadinfo = vObject.getString("uploadinfo");
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.showUpdateDialog(uploadurl, uploadsize, uploadinfo, uploadname);
                            }
                        });
                    }
                } catch (Throwable e) {
                    // Malformed replies are only printed, and the user sees nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Decides whether the download target stays inside the cache directory. Both paths are
     * canonicalized, which resolves dot-dot segments and symbolic links, and the target must start
     * with the directory plus a separator. Example: directory /c/w and title ../x give
     * /c/w/../x.png, which canonicalizes to /c/x.png and is rejected. The title a gives
     * /c/w/a.png, which is accepted.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The added separator rejects sibling names that share the prefix, such as /c/wx.png
            // against /c/w, and rejects the directory itself.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // If a path cannot be canonicalized it counts as outside, and the download is skipped.
            return false;
        }
    }

    /**
     * A saved login is only restored when count() returns 1. Any other value counts as logged out.
     */
    private void restoreLogin() {
        if (DataTable.query("loginData").count() == 1) {
            List<DataRecord> loginRecord = DataTable.query("loginData").find();
            String nickName = loginRecord.get(0).getString("nickName");
            String headUrl = loginRecord.get(0).getString("headUrl");
            // The age of the saved login in hours, measured from the time string written by
            // onComplete. Below defaultCacheHours the login is restored; otherwise it is
            // discarded.
            long hours = UpdateBaseActivity.hoursFromNow(loginRecord.get(0).getString("time"));
            if (hours < defaultCacheHours) {
                loginSetting.setName(loginRecord.get(0).getString("openID"));
                loginSetting.setEnabled(true);
                nickView.setText(nickName);
                com.bumptech.glide.Glide.with(this).load(headUrl).crossFade(300).placeholder(R.drawable.ic_nav_head_img).error(R.drawable.ic_nav_head_img).into(avatarView);
            } else {
                // restoreLogin runs from onCreate on the UI thread, so this toast shows right
                // away.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateBaseActivity.showToast(MainActivity.this, "登录状态超时，请重新登录", errorColor);
                    }
                });
                // The expired row is deleted, so the next launch treats the user as logged out
                // without warning again.
                DataTable.query("loginData").delete();
                loginSetting.setEnabled(false);
            }
        } else {
            loginSetting.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initViews finds views, the header views
        // must exist before restoreLogin fills them, and initClient must run before checkVersion.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);
        initClient();
        initViews();
        restoreLogin();
        checkVersion();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to Umeng, which needs them to finish QQ and WeChat login and share
        // flows and call the listeners set in initViews.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // The action bar search item opens SearchActivity; any other item falls through to the
            // superclass.
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Umeng instance tied to this activity after the superclass teardown.
        UMShareAPI.get(this).release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sends the whole task to the background instead of finishing this activity.
                moveTaskToBack(true);
                break;
            default:
                break;

        }
        return super.onKeyDown(keyCode, event);
    }
}
