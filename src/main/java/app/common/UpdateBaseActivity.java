/*
 * Base activity that holds app-wide settings and shared helpers for toasts, storage paths, cache
 * size and clearing, dates, network checks, and HTTP client and request building for the API
 * endpoint. Request bodies and query values pass through encryptString before they are sent, so
 * both request builders depend on encryptionKey. buildHttpClient pairs two interceptors with an
 * on-disk cache, so responses stay fresh for a given number of minutes while online and can be
 * served stale for a given number of hours while offline. The update flow runs from
 * showUpdateDialog, which binds an UpdateClickListener to the popup button; a click starts
 * downloadUpdate, whose callbacks rewrite the button text and finally hand the file to installApk.
 * All static fields are shared across every subclass instance in the process.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.model.Setting;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import com.tencent.bugly.crashreport.CrashReport;
import com.torvabex.kdziyuan.App;
import com.torvabex.kdziyuan.R;
import es.dmoral.toasty.Toasty;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.Proxy;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class UpdateBaseActivity extends AppCompatActivity {
    public static String versionName = "1.1.0";
    public static int timeoutSeconds = 10;
    /**
     * 168 hours is seven days.
     */
    public static int offlineCacheHours = 168;
    public static int cacheSizeMb = 100;
    /**
     * 24 * 3 gives 72 hours.
     */
    public static int defaultCacheHours = 24 * 3;
    /**
     * Sent as the only User-Agent header by both request builders.
     */
    public static String userAgent = "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.75 Mobile MagSearch/537.36";
    /**
     * Its bytes are the second argument that encryptString passes to c.m.a.e_2.d.
     */
    public static String encryptionKey = "YOUR_KEY";
    /**
     * The POST builder targets this URL directly, and the GET builder appends a single query
     * parameter to it.
     */
    public static String apiUrl = "https://www.site.example/api_cat.php";
    /**
     * Colors are ARGB ints with a full 0xff alpha and are used as toast backgrounds.
     */
    public static int successColor = 0xff499c54;
    public static int downloadingColor = 0xff2b93ce;
    public static int errorColor = 0xffc75450;
    /**
     * Static, so one map is shared by every activity in the process.
     */
    public static HashMap<String, String> resourceCache = new HashMap<>();
    public static Setting loginSetting = new Setting();

    /**
     * These popup views are created once by showUpdateDialog and stay null until its first call.
     */
    public TextView updateInfoView;
    public TextView updateButton;
    public PopupWindow updatePopup;

    public Context getAppContext() {
        return App.getAppContext();
    }

    /**
     * 获取SD卡路径
     */
    public String getStoragePath() {
        try {
            // External storage is used when it is mounted; otherwise, or on any exception, the
            // app's internal cache directory is used.
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            File sdDir = null;//获取跟目录
            if (sdCardExist) {
                sdDir = Environment.getExternalStorageDirectory();
            }
            return sdDir != null ? sdDir.toString() : getCacheDir().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return getCacheDir().toString();
        }
    }

    /**
     * 统一弹出提示
     *
     * @param context 上下文
     * @param txt     消息文本
     * @param bg      背景颜色
     */
    public static void showToast(Context context, String txt, int bg) {
        // Every toast uses the app icon, the long duration and the caller's background color.
        Toasty.custom(context, txt, R.drawable.ico, bg, Toast.LENGTH_LONG, true, true).show();
    }

    /**
     * 加密字符串
     *
     * @param str 要加密的字符串
     * @return 加密后的字符串
     */
    public static String encryptString(String str) {
        // TextUtils.isEmpty also treats null as empty, so null and "" both return "".
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String content;
        try {
            // Bytes are taken and rebuilt with the platform default charset. Any exception from
            // the call yields "", which the request builders then send as an empty payload.
            content = new String(c.m.a.e_2.d(str.getBytes(), encryptionKey.getBytes()));
        } catch (Exception e) {
            content = "";
        }
        return content;
    }

    //获取文件夹大小
    public static long folderSize(File file) throws Exception {
        // Recursively sums the lengths of regular files; for example, a 100-byte file plus a
        // subfolder holding a 50-byte file gives 150. Any exception is reported to CrashReport and
        // the total gathered so far is returned, so nothing escapes despite the throws clause.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (File aFileList : fileList) {
                //如果下面还有文件
                if (aFileList.isDirectory()) {
                    size = size + folderSize(aFileList);
                } else {
                    size = size + aFileList.length();
                }
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return size;
    }

    /**
     * 转换文件大小
     *
     * @return B/KB/MB/GB
     */
    public static String formatSize(double fileS) {
        // Divides by 1024 per unit step. For example, 500 gives "500B", 1536 gives 1.5, which
        // rounds half-up to "1.50KB", and 1048576 reaches "1.00MB".
        double kb = 1024.0;
        double tr = fileS;
        if (tr < kb) {
            return (int) tr + "B";
        }
        tr = fileS / kb;
        if (tr < 1) {
            return "0KB";
        }
        if (tr < kb) {
            // Going through Double.toString makes BigDecimal round the shortest decimal form of
            // the value rather than its exact binary expansion.
            BigDecimal bigDecimal = new BigDecimal(Double.toString(tr));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        tr = tr / kb;
        if (tr < kb) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(tr));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        tr = tr / kb;
        if (tr < kb) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(tr));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        tr = tr / kb;
        BigDecimal bigDecimal = new BigDecimal(tr);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    //获取缓存大小
    public static String getCacheSize(File dir) throws Exception {
        long size = folderSize(dir);

        return formatSize(size);
    }

    //清除缓存
    public static String clearCache(File dir) throws Exception {
        // The size is measured before anything is deleted, and exactly "0B" returns the
        // already-clean message without touching files.
        String cacheSize = getCacheSize(dir);
        String msg = "";
        if (cacheSize.equals("0B")) {
            msg = "应用已经很干净了";
        } else {
            if (dir != null && dir.exists() && dir.isDirectory()) {
                File[] children = dir.listFiles();
                for (File aChildren : children) {
                    if (aChildren.isDirectory()) {
                        // The recursive call deletes files below; its own message is discarded,
                        // and directories themselves are kept.
                        clearCache(aChildren);
                    } else {
                        aChildren.delete();
                    }
                }
            }
            // The message reports the size measured at the start, not what was actually freed.
            msg = "本次清理" + cacheSize + "缓存";
        }
        return msg;
    }

    public static HashMap<String, String> getSourceSites() {
        // A new HashMap is built on each call, mapping display names to base URLs; iteration order
        // does not follow insertion order.
        HashMap<String, String> siteInfo = new HashMap<>();
        siteInfo.put("OK资源网", "http://cj.okzy.tv");
        siteInfo.put("秒播资源网", "http://caiji.mb77.vip");
        siteInfo.put("123资源网", "http://www.123ku.com");
        siteInfo.put("看看资源网", "http://v.bbtsv.com");
        siteInfo.put("哈酷资源网", "https://api.666zy.com");
        siteInfo.put("百万资源网", "https://www.baiwanzy.com");
        siteInfo.put("酷播资源网", "http://api.kbzyapi.com");
        siteInfo.put("酷云资源网", "http://caiji.kuyun98.com");
        siteInfo.put("高清电影资源网", "http://cj.gaoqingzyw.com");
        siteInfo.put("高清资源网", "http://www.wuxiou.com/api/maccms/index/mydomain/www_site_example/t/https");
        siteInfo.put("极快资源网", "https://www.jikzy.com");
        siteInfo.put("最大资源网", "http://www.zdziyuan.com");
        siteInfo.put("八戒资源网", "http://zy.bajieziyuan.com");
        siteInfo.put("超级资源网", "http://www.chaojizy.net");
        siteInfo.put("麻花资源网", "https://www.mhapi123.com");
        siteInfo.put("33uu资源网", "http://cj.156zy.me");
        siteInfo.put("605资源网", "http://www.605zy.co");
        siteInfo.put("豆瓣资源网", "http://v.1988cj.com");
        siteInfo.put("卧龙影视资源网", "http://cj.wlzy.tv");
        siteInfo.put("88资源网", "http://www.88zyw.net");
        siteInfo.put("酷酷资源网", "http://www.kukuzy.com/api.php/provide/vod/at/xml");
        siteInfo.put("超快资源网", "https://www.ckzy.cc/api.php/provide/vod/at/xml");
        siteInfo.put("搜乐资源网", "https://www.solezy.com/api.php/provide/vod/at/xml");
        siteInfo.put("采集资源网", "https://www.caijizy.vip/api.php/provide/vod/at/xml");
        siteInfo.put("热播资源网", "https://www.rebozy.com/api.php/provide/vod/at/xml");

        return siteInfo;
    }

    /**
     * 日期格式化
     *
     * @param str 日期
     * @return 格式化后的日期
     */
    public static String formatDate(@NonNull String str) {
        // Turns "yyyy-MM-dd HH:mm:ss" input into its "yyyy-MM-dd" part. If parsing fails, the
        // exception is reported and the input comes back unchanged.
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Date date = simpleDateFormat1.parse(str);
            str = simpleDateFormat2.format(date);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return str;
    }

    /**
     * 判断网络状况
     *
     * @param context 上下文
     * @return 是否有网络
     */
    public static Boolean isNetworkAvailable(Context context) {
        // Reports false when there is no ConnectivityManager or no active network; otherwise it
        // returns the active network's availability.
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return (info != null && info.isAvailable());
        }
    }

    /**
     * 计算两个日期相差小时数
     *
     * @param d2 另一天
     * @return 小时
     */
    public static long hoursFromNow(String d2) {

        // 999 is returned only when d2 cannot be parsed in the expected pattern.
        long hours = 999;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);//创建一个时间格式化对象

        // Formatting and re-parsing the current time drops the milliseconds, so both sides are
        // compared at one-second precision.
        String nowTime = dateFormat.format(new Date(System.currentTimeMillis()));//获取系统时间并装入时间格式化对象、

        try {
            Date d1 = dateFormat.parse(nowTime);//定义起时间
            long diff = dateFormat.parse(d2).getTime() - d1.getTime();//计算差值
            // Both parts take Math.abs, so past and future give the same positive result. For
            // example, d2 30 hours in the past gives diff/day = -1 (24 hours) and remainder -6
            // hours, for a total of 30.
            long m = diff % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
            hours = Math.abs(diff / (1000 * 60 * 60 * 24)) * 24 + Math.abs(m);//计算小时
        } catch (Exception ignored) {
        }

        return hours;
    }

    /**
     * 获取缓存路径
     */
    public String getCachePath(Context context) {
        String cachePath;
        // The external cache is used when storage is mounted or not removable; otherwise the
        // internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable())//判断SD卡是否可用
            cachePath = context.getExternalCacheDir().getPath();
        else
            cachePath = context.getCacheDir().getPath();
        return cachePath;
    }

    //定制网络请求客户端
    public static OkHttpClient buildHttpClient(final Context context, int minutes, int hours) {

        Interceptor onOnlineInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originResponse = chain.proceed(chain.request());
                int maxAge = minutes * 60; // 在线缓存在 n 分钟内可读取
                return originResponse.newBuilder().header("Cache-Control", "public, max-age=" + maxAge).removeHeader("Pragma").build();
            }
        };

        // Runs on every call as an application interceptor. When there is no network, it forces a
        // cache-only request that accepts entries up to hours*3600 seconds old (168 hours gives
        // 604800); with no cached entry, OkHttp answers 504 instead of going to the network.
        final Interceptor onOfflineInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {

                Request request = chain.request();

                if (!isNetworkAvailable(context)) {
                    int maxStale = hours * 60 * 60; // 离线的时候缓存保留 n 小时
                    request = request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale).build();
                }

                return chain.proceed(request);
            }
        };

        //创建缓存
        File cacheDirectory = new File(context.getCacheDir(), "okhttpCache");
        // 100 * 1024 * 1024 gives a limit of 104857600 bytes.
        okhttp3.Cache responseCache = new okhttp3.Cache(cacheDirectory, cacheSizeMb * 1024 * 1024);

        // NO_PROXY makes requests bypass any system proxy; both timeouts are fixed at 10 seconds.
        return new OkHttpClient.Builder()
                .addNetworkInterceptor(onOnlineInterceptor) //在线缓存
                .proxy(Proxy.NO_PROXY)
                .addInterceptor(onOfflineInterceptor) //离线缓存
                .cache(responseCache) //设置缓存
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .build();
    }

    //request に bodyを仕込む
    public static Request buildJsonRequest(@NonNull String body) {
        //加密传送的数据
        body = encryptString(body);
        // At this point body already holds the encryptString output, so an empty or failed input
        // produces an empty JSON body.
        RequestBody request_body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        // Removing User-Agent before adding it leaves exactly one header with the configured
        // value.
        return new Request.Builder()
                .url(apiUrl)
                .post(request_body)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent)
                .build();
    }

    //request get
    public static Request buildGetRequest(@NonNull String key, @NonNull String value) {
        try {
            // The key is inserted unencoded and only the processed value is URL-encoded. For
            // example, key "q" gives apiUrl + "?q=" + encoded value.
            String url = apiUrl + "?" + key + "=" + URLEncoder.encode(encryptString(value), "UTF-8");
            return new Request.Builder()
                    .url(url)
                    .get()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", userAgent)
                    .build();
        } catch (UnsupportedEncodingException ignored) {
        }
        // Reached only if URLEncoder rejects the charset, so callers receive null instead of a
        // request.
        return null;
    }

    //由静态转成实例
    public static PopupWindow getUpdatePopup(UpdateBaseActivity o) {
        // A static accessor that the anonymous callbacks use to reach the popup of the given
        // activity.
        return o.updatePopup;
    }

    //由静态转成实例
    public static TextView getUpdateButton(UpdateBaseActivity o) {
        return o.updateButton;
    }

    public void showUpdateDialog(String filePath, String versionCode, String versionInfo, String fileName) {

        // The popup and its views are built only on the first call; later calls reuse them and
        // refresh text and the click listener.
        if (updatePopup == null) {
            updatePopup = new PopupWindow();
            updatePopup.setFocusable(true);
            updatePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            updatePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            updatePopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
            updatePopup.setAnimationStyle(android.R.style.Animation_Translucent);
            updatePopup.setOutsideTouchable(false);
            View updateView = View.inflate(this, R.layout.activity_updata, null);
            updateButton = updateView.findViewById(R.id.updata_click);

            updateInfoView = updateView.findViewById(R.id.updata_info);
            //可滚动
            updateInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());
            ImageView dismiss = updateView.findViewById(R.id.updata_close);
            dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon only hides the popup; any download that has already started
                    // continues.
                    getUpdatePopup(UpdateBaseActivity.this).dismiss();
                }
            });
            updatePopup.setContentView(updateView);
        }
        // The listener is rebound on every call so a click uses the latest arguments. Note that
        // the filePath argument becomes the listener's download url.
        updateButton.setOnClickListener(new UpdateClickListener(filePath, fileName, versionCode));
        updateInfoView.setText(versionInfo);
        updateButton.setText(String.format(getString(R.string.update_default), versionCode));
        // The popup is centered over the whole window and is full-screen, with a translucent
        // backdrop.
        updatePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Holds one download request and builds its target path on construction.
     */
    public class UpdateClickListener implements View.OnClickListener {

        public String url;
        public String fileName;
        public String version;
        public String filePath;

        public UpdateClickListener(String url, String fileName, String version) {
            this.url = url;
            this.fileName = fileName;
            this.version = version;
            // For example, fileName "a.apk" saves to <storage
            // path>/kdZiYuanDownload/kdZiYuanVersionApk/a.apk.
            this.filePath = UpdateBaseActivity.this.getStoragePath() + "/kdZiYuanDownload/kdZiYuanVersionApk/" + fileName;
        }

        @Override
        public void onClick(View view) {
            downloadUpdate(url, filePath, version);
        }
    }

    /**
     * 更新包下载
     *
     * @param url     下载地址
     * @param path    保存路径
     * @param version 版本号
     */
    public void downloadUpdate(String url, String path, String version) {
        // Each stage of the download reports through the update button's text. Completion goes
        // straight to installApk, and failures only change the text and show a toast.
        FileDownloader.getImpl().create(url).setPath(path)
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    public void warn(BaseDownloadTask task) {
                        showToast(UpdateBaseActivity.this, "正在下载中...", downloadingColor);
                    }

                    @Override
                    public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        // Bytes so far are shown through formatSize; for example, 1536 appears as
                        // "1.50KB".
                        getUpdateButton(UpdateBaseActivity.this).setText(String.format(getString(R.string.update_onUp), formatSize(soFarBytes), version));
                    }

                    @Override
                    public void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        //更新初始化中，请等待
                        getUpdateButton(UpdateBaseActivity.this).setText("更新初始化中，请等待");
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        getUpdateButton(UpdateBaseActivity.this).setText("下载完成，点我安装");
                        try {
                            // Install exceptions are only printed, and the button keeps its "tap
                            // to install" text.
                            installApk(UpdateBaseActivity.this, path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        getUpdateButton(UpdateBaseActivity.this).setText("下载更新包失败");
                        showToast(UpdateBaseActivity.this, "下载更新包失败", errorColor);
                    }
                }).start();
    }

    /**
     * Opens the system installer for the file at path; NEW_TASK lets a non-activity context start
     * it.
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本大于等于7.0
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie under a path that provider exposes, or getUriForFile throws.
            Uri contentUri = FileProvider.getUriForFile(context, "com.torvabex.kdziyuan.fileProvider", new File(path));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
