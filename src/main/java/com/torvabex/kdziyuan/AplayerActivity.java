/*
 * A full-screen video player: it takes a link and a title from the launching intent, checks the
 * network, and opens the link in an APlayerAndroid bound to a SurfaceView, asking first when the
 * connection is not Wi-Fi. Raw touch events drive swipe gestures for seeking, volume and
 * brightness, and a GestureDetectorCompat turns taps into showing or hiding the controls and
 * double taps into pause or play. Player listeners toggle the caching overlay and the play icon,
 * and start or stop a polling thread that posts position and duration every 500 ms to
 * PlaybackHandler, which updates the time labels and the seek bar on the main thread. onCreate
 * must run initViews before initPlayerListeners, initGestures and loadIntentData, because those
 * use player2, seekBar and the views it assigns. Side panels show stream statistics and offer
 * display mode, speed steps, orientation, a screen lock, casting and saving the link as a
 * favourite through an HTTP POST.
 */
package com.torvabex.kdziyuan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;

import app.common.CastActivity;
import app.common.UpdateBaseActivity;

import com.alibaba.fastjson.JSON;

import com.veltato.APlayerAndroid;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.torvabex.kdziyuan.widgets.SwitchView;

import es.dmoral.toasty.Toasty;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

/**
 * Ends with setResult and finish whenever playback completes, is stopped, fails, or the user
 * leaves, so the caller can tell these cases apart by result code.
 */
public class AplayerActivity extends CastActivity implements View.OnClickListener {

    public static final String TAG = "AplayerActivity";
    public static final int STATUS_OPENING = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int STATUS_STOPPED = 3;
    /**
     * Result codes given to setResult: 2 when playback ends with an unknown completion code, 1 on
     * normal completion, 0 when the user backs out or declines playback on mobile data.
     */
    public static int resultError = 2;
    public static int resultCompleted = 1;
    public static int resultCanceled = 0;
    public APlayerAndroid player2;
    public LinearLayout headerBar, controlBar;//顶部菜单栏,底部进度条
    public TextView infoText;//显示音量,亮度
    public TextView durationText, positionText, speedText, versionText, titleText;//总时间,当前时间,倍速,版本,标题
    public TextView playTimeText;//总播放时间
    public TextView frameRateText;//视频帧率
    public TextView videoCodecText;//视频编码
    public TextView audioCodecText;//音频编码
    public TextView streamTypeText;//封装格式
    public TextView durationInfoText;//影片时长
    public TextView aspectRatioText;//视频原始比例
    public SwitchView switchView;
    public TextView speedInfoText;
    /**
     * Set only in the open-complete callback after a successful open; cast, the switch, display
     * modes, speed steps, favourites and real statistics all check it first and show a hint while
     * it is false.
     */
    public boolean opened;
    /**
     * Becomes true on the UI thread only after the server answers "right", and from then on blocks
     * further favourite requests for this screen.
     */
    public boolean favorited;

    public ImageView playView, thumbView, lockView;//播放图标,背景图,锁屏
    public SeekBar seekBar;
    public AudioManager audioManager;
    /**
     * Stream maximum multiplied by 6, so the volume gesture works in finer steps; with a stream
     * maximum of 15 this holds 90, and any value is divided by 6 again before it is applied.
     */
    public int maxVolume;
    public OkHttpClient httpClient;
    public LinearLayout speedLayout;
    public TextView mode0Text, mode1Text, mode2Text;
    public TextView rate;
    public ScrollView moreView;
    public LinearLayout cachingLayout;
    public TextView loadingText;
    public int screenWidth;
    public int screenHeight;
    /**
     * 0 means no gesture chosen yet, 1 is a horizontal seek, 2 is volume on the right edge and 3
     * is brightness on the left edge; reset on each ACTION_DOWN and fixed once a non-zero mode is
     * picked.
     */
    public int gestureMode = 0;
    /**
     * Seek target in seconds, clamped to 0..durationSeconds during the drag and applied in
     * milliseconds when the finger lifts.
     */
    public int seekTarget;
    /**
     * Volume at touch-down, in the same ×6 units as maxVolume.
     */
    public int initialVolume;
    /**
     * Brightness base in percent; taken from the system setting at start and replaced by the last
     * gesture value only when a brightness swipe ends.
     */
    public int initialBrightness;
    public int brightness;
    public float touchStartX;
    public float touchStartY;
    public boolean locked = false;
    public String url;//视频链接
    public String title;//视频标题
    /**
     * Snapshot in seconds taken at ACTION_DOWN, so a seek drag moves relative to where the touch
     * began.
     */
    public int startPositionSeconds;//起始时间
    public int durationSeconds;//总时间
    /**
     * While true the progress thread skips posting updates, so the seek bar is not pulled back
     * during a user drag.
     */
    public boolean seeking = false;
    /**
     * The polling loop exits as soon as this no longer refers to its own thread, so setting it to
     * null or replacing it stops the old loop on its next check.
     */
    public volatile Thread progressThread = null;
    public volatile boolean progressRunning = false;
    /**
     * Records that onPause paused playback, so onResume resumes only playback it paused itself and
     * not a pause the user chose.
     */
    public boolean pausedForBackground = false;
    /**
     * Time of the last back press, used for the two-second double-press-to-exit window.
     */
    public long lastBackPressTime = 0L;
    public GestureDetectorCompat gestureDetector;
    public Handler handler;

    /**
     * Refreshes the screen size used by the gesture thresholds and scaling when the activity
     * receives a configuration change such as a rotation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public void onPause() {
        // Pauses only in states 4 and 5 (see isActiveState) and remembers that it did, so a video
        // the user had already paused stays paused after returning.
        if (isActiveState(player2.getState())) { //当前处于播放状态
            player2.pause();
            pausedForBackground = true;
        }
        // Stops polling while in the background; onResume restarts it.
        stopProgressThread();  //停止时间更新线程
        super.onPause();
    }


    @Override
    public void onResume() {
        if (pausedForBackground) { //当前处于暂停状态
            player2.play();
            pausedForBackground = false;
        }
        // Restarts polling whatever the state; the state listener stops it again unless the state
        // is 4.
        startProgressThread(); //启动时间更新线程
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aplayer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initCastServices();
        // The HTTP client is ready before any favourite click; the calls below must keep their
        // order, since listeners and intent loading use player2 and seekBar, which initViews
        // creates and binds.
        initHttpClient();
        // 初始化所有 View 引用
        initViews();
        // 设置 player2 的监听器
        initPlayerListeners();
        // 隐藏状态栏和导航栏
        hideSystemUi();
        // 手势探测器
        initGestures();
        // 读取intent并播放
        loadIntentData();
    }


    @Override
    public void onDestroy() { //activity销毁
        // Closes the open media before destroying the player; any exception is caught so
        // super.onDestroy still runs.
        try {
            player2.close();//关闭当前打开的文件
            player2.destroy();//销毁播放器
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //点击了返回按钮
            // A first press, or one more than 2000 ms after the last, only shows a toast and
            // stamps the time; a second press within 2 s cancels and finishes. For example,
            // presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only show the
            // toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toasty.custom(this, "再按一次退出播放", R.drawable.ico, 0xFF303643, Toast.LENGTH_SHORT, true, true).show();
                lastBackPressTime = System.currentTimeMillis();
            } else { //第二次点击返回按钮
                setResult(resultCanceled);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles swipe gestures by hand and then forwards every event to the gesture detector for
        // taps, whatever the action.
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = x;
                touchStartY = y;
                gestureMode = 0;
                // Scaled into the ×6 units; a stream volume of 10 becomes 60.
                initialVolume = 6 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Player times are in milliseconds; both are taken as whole seconds for the seek
                // gesture.
                durationSeconds = player2.getDuration() / 1000;
                startPositionSeconds = player2.getPosition() / 1000;
                break;
            case MotionEvent.ACTION_MOVE:
                // While locked, moves never choose or apply a gesture, though ACTION_UP still
                // clears the info text.
                if (!locked) {
                    final float dx = Math.abs(x - touchStartX);
                    final float dy = Math.abs(y - touchStartY);
                    // A mode is chosen once a finger passes 50 px on one axis while staying under
                    // 50 px on the other; vertical swipes count only in the left quarter
                    // (brightness) or right quarter (volume), so a vertical swipe in the middle
                    // half keeps mode 0 and can still become a seek later.
                    if (gestureMode == 0) {
                        if (dx > 50 && dy < 50) {
                            gestureMode = 1;
                        }
                        if (dx < 50 && dy > 50 && touchStartX < screenWidth * 0.25) {
                            gestureMode = 3;
                        }
                        if (dx < 50 && dy > 50 && touchStartX > screenWidth * 0.75) {
                            gestureMode = 2;
                        }
                    }

                    if (gestureMode == 1) {
                        // A full-width drag covers 30% of the duration. Example: width 1080,
                        // duration 3600 s, start 100 s, dragging 540 px right gives 1800 × 0.3 +
                        // 100 = 640 s, shown as "10:40/01:00:00".
                        float progress = (x - touchStartX) / screenWidth * durationSeconds;
                        seekTarget = (int) (float) (progress * 0.3 + startPositionSeconds);
                        if (seekTarget < 0) {
                            seekTarget = 0;
                        }
                        if (seekTarget > durationSeconds) {
                            seekTarget = durationSeconds;
                        }
                        showInfoText(String.format("%s/%s", formatTime(seekTarget), formatTime(durationSeconds)));
                    } else if (gestureMode == 2) {
                        // Swiping up (negative dy) raises the volume by 100 scaled units per
                        // screen height. Example: height 2160, maxVolume 90, initialVolume 60, a
                        // 540 px upward swipe gives 60 + 25 = 85, shown as 94% and applied as
                        // stream volume 14.
                        float volumeProgress = (y - touchStartY) * 100 / screenHeight;
                        int volume = initialVolume - (int) volumeProgress;
                        if (volume > maxVolume) {
                            volume = maxVolume;
                        }
                        if (volume < 0) {
                            volume = 0;
                        }
                        showInfoText(String.format(Locale.CHINA, "音量：%d%%", 100 * volume / maxVolume));
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume / 6, 0);
                    } else if (gestureMode == 3) {
                        float brightnessProgress = (y - touchStartY) * 100 / screenHeight;
                        // Same vertical scale as volume, clamped to 7..100 so the window never
                        // goes fully dark.
                        brightness = initialBrightness - (int) brightnessProgress;
                        if (brightness > 100) {
                            brightness = 100;
                        }
                        if (brightness < 7) {
                            brightness = 7;
                        }
                        // Maps the 7..100 range onto 0..100% for display; brightness 53 shows 100
                        // × 46 / 93 = 49%.
                        showInfoText(String.format(Locale.CHINA, "亮度：%d%%", 100 * (brightness - 7) / 93));
                        // Sets only this window's brightness; the system setting read at start is
                        // left unchanged.
                        setBrightness(brightness);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Runs 100 ms after the finger lifts and reads gestureMode and seekTarget at that
                // moment, then hides the info text.
                new Handler().postDelayed(new Runnable() { //延迟100毫秒触发滑动结果
                    @Override
                    public void run() { //延迟操作
                        showInfoText(null);
                        switch (gestureMode) {
                            case 1:
                                if (!locked) {
                                    // getDuration is in milliseconds; at 5 or less the seek is
                                    // dropped.
                                    if (player2.getDuration() <= 5) { //非视频或视频文件有问题
                                        return;
                                    }
                                    // seekTarget is in seconds, while setPosition takes
                                    // milliseconds.
                                    player2.setPosition(seekTarget * 1000);//滑动进度
                                }
                                break;
                            case 3:
                                // Keeps the applied brightness as the base for the next swipe;
                                // volume needs no such step because it is read again at each
                                // ACTION_DOWN.
                                initialBrightness = brightness;
                                break;
                        }
                    }
                }, 100);
        }
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private void initViews() {
        // Returns early once a player exists, so the views are not bound again and a second player
        // is not created.
        if (player2 != null) { //已经有播放器实例了
            return;
        }
        //初始化view引用
        SurfaceView surfaceView = (SurfaceView) this.findViewById(R.id.aplayer_holderView);
        headerBar = this.findViewById(R.id.aplayer_header_bar);
        controlBar = this.findViewById(R.id.aplayer_ctrl_bar);
        durationInfoText = this.findViewById(R.id.aplayer_info_duration);//影片时长
        videoCodecText = this.findViewById(R.id.aplayer_info_videoCodecName);//视频编码
        audioCodecText = this.findViewById(R.id.aplayer_info_audioCodecName);//音频编码
        streamTypeText = this.findViewById(R.id.aplayer_info_streamType);//封装格式
        playTimeText = this.findViewById(R.id.aplayer_info_playTime);//已播放时间
        frameRateText = this.findViewById(R.id.aplayer_info_videoFrameRate);//视频帧率
        versionText = this.findViewById(R.id.aplayer_info_version);//版本
        aspectRatioText = this.findViewById(R.id.aplayer_info_ASPECT_RATIO_NATIVE);//视频宽高比
        switchView = this.findViewById(R.id.aplayer_switch);
        switchView.setOnClickListener(this);
        cachingLayout = this.findViewById(R.id.aplayer_caching);
        lockView = this.findViewById(R.id.aplayer_v_player_lock);//锁屏
        speedText = this.findViewById(R.id.aplayer_v_speed);//倍速
        speedText.setOnClickListener(this);
        speedInfoText = this.findViewById(R.id.aplayer_speed_tv);
        speedLayout = this.findViewById(R.id.aplayer_speed);//倍速布局
        lockView.setOnClickListener(this);
        playView = this.findViewById(R.id.aplayer_v_play);
        thumbView = this.findViewById(R.id.v_play_thumb);

        playView.setOnClickListener(this);
        this.findViewById(R.id.aplayer_v_back).setOnClickListener(this);//返回按钮
        this.findViewById(R.id.aplayer_v_dlna).setOnClickListener(this);//底部投屏
        this.findViewById(R.id.aplayer_v_more).setOnClickListener(this);//更多
        this.findViewById(R.id.aplayer_v_like).setOnClickListener(this);//收藏
        this.findViewById(R.id.aplyer_speed_add).setOnClickListener(this);//增速
        this.findViewById(R.id.aplyer_speed_delete).setOnClickListener(this);//减速
        mode0Text = this.findViewById(R.id.aplayer_mode_0);//画面模式0
        mode1Text = this.findViewById(R.id.aplayer_mode_1);//画面模式1
        mode2Text = this.findViewById(R.id.aplayer_mode_2);//画面模式2
        mode0Text.setOnClickListener(this);
        mode1Text.setOnClickListener(this);
        mode2Text.setOnClickListener(this);
        moreView = this.findViewById(R.id.aplayer_more);
        infoText = this.findViewById(R.id.aplayer_tv_info);
        rate = this.findViewById(R.id.aplayer_rate);//屏幕方向
        rate.setOnClickListener(this);
        loadingText = this.findViewById(R.id.aplayer_loading_text);
        //获取分辨率
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        //初始化音量
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Same ×6 scaling that onTouchEvent applies to the current volume; if the AudioManager
            // is null this stays 0.
            maxVolume = 6 * maxVolume;
        }
        //初始化屏幕亮度
        float brightness = 0;
        try {
            // The system setting runs 0..255 and becomes a fraction, then a percent: 128 gives
            // 0.502 and then 50. If the setting is missing the base stays 0, and the first
            // brightness swipe lifts it to the minimum of 7.
            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 1.0f / 255;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        initialBrightness = (int) (100 * brightness);

        seekBar = this.findViewById(R.id.aplayer_seekbar);//进度控制
        positionText = this.findViewById(R.id.aplayer_tv_position);//当前播放时间
        durationText = this.findViewById(R.id.aplayer_tv_duration);//一共播放时间
        titleText = this.findViewById(R.id.aplayer_v_title);
        // Created last and given the surface to render into; the listeners and open() calls that
        // follow depend on this instance.
        player2 = new APlayerAndroid();
        player2.setView(surfaceView);
    }


    private void initPlayerListeners() {
        // 播放器监听
        player2.setOnOpenCompleteListener(new APlayerAndroid.OnOpenCompleteListener() {
            @Override
            public void onOpenComplete(boolean isSuccess) {
                // Playback starts as soon as an open succeeds; a failed open only hides the
                // caching overlay and leaves opened false, so features that check it keep showing
                // the hint.
                if (isSuccess) {
                    opened = true;
                    player2.play();
                } else {
                    updateCaching(null);
                }
            }
        });
        player2.setOnPlayCompleteListener(new APlayerAndroid.OnPlayCompleteListener() {
            @Override
            public void onPlayComplete(final String arg) { //播放完成结束播放
                // "0x0" ends with the completed result and a toast posted through runOnUiThread,
                // "0x1" with the cancelled result, and any other code with the error result.
                switch (arg) { //0x0表示播放完毕,0x1表示主动结束
                    case "0x0":
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UpdateBaseActivity.showToast(AplayerActivity.this, "播放完成~", UpdateBaseActivity.downloadingColor);
                            }
                        });
                        setResult(resultCompleted);
                        finish();
                        break;
                    case "0x1":
                        setResult(resultCanceled);
                        finish();
                        break;
                    default:
                        setResult(resultError);
                        finish();
                        break;
                }
            }
        });
        player2.setOnBufferListener(new APlayerAndroid.OnBufferListener() {
            @Override
            public void onBuffer(int percent) {
                // 100 hides the buffering overlay; any other value shows it, for example "缓冲:
                // 42%".
                if (percent == 100) {
                    updateCaching(null);
                } else {
                    updateCaching(String.format(Locale.CHINA, "缓冲: %d%%", percent));
                }
            }
        });
        player2.setOnPlayStateChangeListener(new APlayerAndroid.OnPlayStateChangeListener() {
            @Override
            public void onPlayStateChange(int status, int info) {
                // Statuses other than 1, 2, 4 and 6 leave the overlay as it was.
                switch (status) {
                    case 1:
                        updateCaching("正在打开视频...");
                        break;
                    case 2:
                        updateCaching("正在暂停...");
                        break;
                    case 4:
                        updateCaching(null);
                        break;
                    case 6:
                        updateCaching("正在关闭...");
                        break;
                }
                // Only status 4 shows the pause icon and runs progress polling; every other status
                // shows the play icon and stops polling.
                if (status == 4) {
                    playView.setImageResource(R.drawable.v_play_pause);
                    startProgressThread();
                } else {
                    playView.setImageResource(R.drawable.v_play_arrow);
                    stopProgressThread();
                }
            }
        });
        // 初始化进度条监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (player2 == null) { //未初始化
                    return;
                }
                // Only user drags seek; setProgress calls made by PlaybackHandler and seekProgress
                // come with fromUser false, so they do not loop back here.
                if (fromUser) { //用户主动滑动了进度条
                    seeking = true;
                    seekProgress(progress, seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { //滑动结束
                showInfoText(null);
                seeking = false;
                startProgressThread();
            }
        });
        // Built on the main thread, so its messages are handled there; it is assigned before
        // onResume can start the polling thread that posts to it.
        handler = new PlaybackHandler(this);
    }

    private void initGestures() {
        //手势探测器初始化
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            //双击时触发事件
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When the info panel is open, a double tap only closes it.
                if (moreView.getVisibility() == View.VISIBLE) { //更多布局是打开状态,先关闭再展示控制
                    toggleMorePanel();
                    return false;
                }
                if (!locked && player2 != null) {
                    // State 4 is treated as playing: the tap pauses and reveals hidden controls so
                    // the paused state is visible; a stopped state plays; other states are
                    // ignored.
                    if (player2.getState() == 4) { //正在播放
                        playView.setImageResource(R.drawable.v_play_arrow);
                        player2.pause();
                        if (headerBar.getVisibility() == View.GONE) { //当前控件处于隐藏状态
                            showControls(false);
                        }
                    } else if (player2.getState() == STATUS_STOPPED) {
                        playView.setImageResource(R.drawable.v_play_pause);
                        player2.play();
                    }
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {  //单击时触发事件
                // A single tap closes the info panel if it is open, otherwise it toggles the
                // controls.
                if (moreView.getVisibility() == View.VISIBLE) { //更多布局是打开状态
                    toggleMorePanel();
                } else {
                    toggleControls();
                }
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    private void initHttpClient() {
        // Requests go directly and ignore any system proxy.
        httpClient = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY) //无代理
                .build();
    }

    private void toggleControls() {
        // While locked only the lock button slides in or out; the bars stay hidden.
        if (locked) { //锁定状态
            if (lockView.getVisibility() != View.VISIBLE) { //锁定按钮未显示
                lockView.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_left_in);
                lockView.startAnimation(animation);
            } else { //锁定按钮已显示
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_left_out);
                lockView.startAnimation(animation);//加载出去的动画
                lockView.setVisibility(View.GONE);
            }
            return;
        }
        if (headerBar.getVisibility() == View.GONE) {//顶部菜单不显示,也就是控制层隐藏状态
            showControls(false); //加载出来的动画
        } else {
            // Reapplies the immersive flags along with hiding the bars, since a tap may have
            // brought the system bars back.
            hideSystemUi();
            hideControls();
        }
    }

    private void toggleMorePanel() {
        if (moreView.getVisibility() == View.VISIBLE) { //更多布局打开状态
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_right_out);
            moreView.startAnimation(animation);
            moreView.setVisibility(View.GONE);
        } else { //显示更多内容
            // Toggles the controls before the panel slides in, so visible controls are hidden, or
            // hidden ones are shown.
            toggleControls();
            if (opened) { //信息获取
                // Fills the statistics at the moment the panel opens; the duration field is left
                // to PlaybackHandler, which updates it on every poll.
                APlayerAndroid.StatisticsInfo info = player2.getStatisticsInfo();
                videoCodecText.setText(info.videoCodecName);//视频编码
                audioCodecText.setText(info.audioCodecName);//音频编码
                streamTypeText.setText(String.format(Locale.CHINA, "%d", info.streamType));//封装格式
                // playTime is in milliseconds and shown as mm:ss or hh:mm:ss.
                playTimeText.setText(formatTime(info.playTime / 1000));//已播放时间
                frameRateText.setText(String.format("%s", info.videoFrameRate));//视频帧率
                // Shows whatever string getConfig returns for key 203 in the aspect ratio field.
                aspectRatioText.setText(player2.getConfig(203));//视频宽高比
                versionText.setText(APlayerAndroid.getVersion());
            } else {
                durationInfoText.setText("未知");//影片时长
                videoCodecText.setText("未知");//视频编码
                audioCodecText.setText("未知");//音频编码
                streamTypeText.setText("未知");//封装格式
                playTimeText.setText("未知");//已播放时间
                frameRateText.setText("未知");//视频帧率
                aspectRatioText.setText("未知");//视频宽高比
                versionText.setText(APlayerAndroid.getVersion());
            }
            moreView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_right_in);
            moreView.startAnimation(animation);
        }
    }

    private void showOpenHint() {
        // Posted through runOnUiThread, so it works from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateBaseActivity.showToast(AplayerActivity.this, "视频正在打开中,请稍后再试", UpdateBaseActivity.downloadingColor);
            }
        });
    }

    private void hideSystemUi() {
        // Sticky immersive mode: the bars reappear briefly on an edge swipe and then hide again on
        // their own.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY //沉浸式隐藏状态栏和导航栏
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void hideControls() { //隐藏头部和底部菜单栏
        // Fades the background image and slides every bar out; the play icon and speed panel
        // animate only if visible, so no out-animation plays on a view already hidden.
        thumbView.animate().alpha(0f).setDuration(300);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
        headerBar.startAnimation(animation);
        headerBar.setVisibility(View.GONE);
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
        controlBar.startAnimation(animation1);
        controlBar.setVisibility(View.GONE);
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.anim_left_out);
        lockView.startAnimation(animation2);
        lockView.setVisibility(View.GONE);
        if (playView.getVisibility() == View.VISIBLE) {
            Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.anim_center_out);
            playView.startAnimation(animation3);
            playView.setVisibility(View.GONE);
        }
        if (speedLayout.getVisibility() == View.VISIBLE) {
            Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.anim_center_out);
            speedLayout.startAnimation(animation3);
            speedLayout.setVisibility(View.GONE);
        }
    }


    @Override
    @SuppressLint("SetTextI18n")
    public void onClick(View v) {
        if (v.getId() == R.id.aplayer_v_play) { //底部播放
            if (player2 != null) {
                // Same play or pause logic as the double tap, but without revealing the controls.
                if (player2.getState() == 4) {
                    playView.setImageResource(R.drawable.v_play_arrow);
                    player2.pause();
                } else if (player2.getState() == STATUS_STOPPED) {
                    playView.setImageResource(R.drawable.v_play_pause);
                    player2.play();
                }
            }
        } else if (v.getId() == R.id.aplayer_v_back) { //底部返回
            setResult(resultCanceled);
            finish();
        } else if (v.getId() == R.id.aplayer_rate) { //屏幕方向
            // 2 and 1 are Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT; the button
            // takes the name of the current orientation and then requests the other.
            int screenOri = getResources().getConfiguration().orientation;
            if (screenOri == 2) { //横屏
                rate.setText("横屏");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (screenOri == 1) { //竖屏
                rate.setText("竖屏");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else if (v.getId() == R.id.aplayer_v_player_lock) { //锁定屏幕
            // Locking hides all controls, so touch gestures are ignored; unlocking shows them
            // again with true, which skips the lock button's slide-in because it is already on
            // screen.
            if (!locked) {
                locked = true;
                hideControls(); //隐藏控制层
                lockView.setImageResource(R.drawable.v_player_locked);
            } else { //当前处于锁屏状态,点击键解锁屏幕,显示头部和底部控制UI
                lockView.setImageResource(R.drawable.v_player_unlocked);
                locked = false;
                showControls(true);
            }
        } else if (v.getId() == R.id.aplayer_v_dlna) { //投屏
            // Casting sends the same link the player opened, and only after a successful open.
            if (opened) {
                showCastDialog(url);
            } else {
                showOpenHint();
            }
        } else if (v.getId() == R.id.aplayer_v_more) { //更多
            toggleMorePanel();
        } else if (v.getId() == R.id.aplayer_switch) { //开关
            if (opened) {
                // Passes "1" or "0" for key 420 to match the switch; before an open it forces the
                // switch back off and shows the hint.
                if (switchView.isChecked()) {
                    player2.setConfig(420, "1");
                } else {
                    player2.setConfig(420, "0");
                }
            } else {
                switchView.setOpened(false);
                showOpenHint();
            }
        } else if (v.getId() == R.id.aplayer_mode_0) { //画面模式0
            // Each display mode button sends its own index string.
            startPlayback("0");
        } else if (v.getId() == R.id.aplayer_mode_1) { //画面模式1
            startPlayback("1");
        } else if (v.getId() == R.id.aplayer_mode_2) { //画面模式2
            startPlayback("2");
        } else if (v.getId() == R.id.aplayer_v_like) { //添加收藏
            // Saving needs, in order, an opened video, no earlier save on this screen, a login
            // that is enabled with a non-empty name, and a non-empty link; the title falls back to
            // "未知影名".
            if (!opened) {
                showOpenHint();
                return;
            }
            if (favorited) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateBaseActivity.showToast(AplayerActivity.this, "该链接已经收藏过了", UpdateBaseActivity.errorColor);
                    }
                });
                return;
            }
            if (UpdateBaseActivity.loginSetting.isEnabled() && !TextUtils.isEmpty(UpdateBaseActivity.loginSetting.getName())) { //已经登录了
                if (!TextUtils.isEmpty(url)) { //校验通过才能执行收藏
                    if (TextUtils.isEmpty(title)) { //标题为空
                        title = "未知影名";
                    }
                    addToFavorites(title, url);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateBaseActivity.showToast(AplayerActivity.this, "播放链接校验错误，收藏失败", UpdateBaseActivity.errorColor);
                        }
                    });
                }
            } else { //未登录提示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateBaseActivity.showToast(AplayerActivity.this, "尚未登录，无法添加收藏记录", UpdateBaseActivity.errorColor);
                    }
                });
            }
        } else if (v.getId() == R.id.aplayer_v_speed) { //倍速
            if (speedLayout.getVisibility() == View.VISIBLE) { //隐藏
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_center_out);
                speedLayout.startAnimation(animation);
                speedLayout.setVisibility(View.GONE);
            } else { //显示
                speedLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_center_in);
                speedLayout.startAnimation(animation);
            }
        } else if (v.getId() == R.id.aplyer_speed_add) { //加速
            if (!opened) {
                showOpenHint();
                return;
            }
            // The speed label is the only speed state: the current label is found on the ladder
            // 0.5, 0.75, 1, 1.25, 1.5, 1.75 and 2, then moved one step up, and the new step is
            // sent as a percent string. "1倍" gives i = 2, so "1.25倍" and "125". "2倍" has no entry,
            // so i stays -1 and nothing changes, which makes 2× the ceiling.
            int i = -1;
            switch (speedText.getText().toString()) {
                case "0.5倍":
                    i = 0;
                    break;
                case "0.75倍":
                    i = 1;
                    break;
                case "1倍":
                    i = 2;
                    break;
                case "1.25倍":
                    i = 3;
                    break;
                case "1.5倍":
                    i = 4;
                    break;
                case "1.75倍":
                    i = 5;
                    break;
            }
            switch (i) {
                case 0:
                    speedText.setText("0.75倍");
                    speedInfoText.setText("0.75倍");
                    player2.setConfig(104, "75");
                    break;
                case 1:
                    speedText.setText("1倍");
                    speedInfoText.setText("1倍");
                    player2.setConfig(104, "100");
                    break;
                case 2:
                    speedText.setText("1.25倍");
                    speedInfoText.setText("1.25倍");
                    player2.setConfig(104, "125");
                    break;
                case 3:
                    speedText.setText("1.5倍");
                    speedInfoText.setText("1.5倍");
                    player2.setConfig(104, "150");
                    break;
                case 4:
                    speedText.setText("1.75倍");
                    speedInfoText.setText("1.75倍");
                    player2.setConfig(104, "175");
                    break;
                case 5:
                    speedText.setText("2倍");
                    speedInfoText.setText("2倍");
                    player2.setConfig(104, "200");
                    break;
            }
        } else if (v.getId() == R.id.aplyer_speed_delete) { //减速
            if (!opened) {
                showOpenHint();
                return;
            }
            // Mirrors the speed-up ladder one step down; "0.5倍" is not matched, so i stays -1 and
            // 0.5× is the floor. Example: "1.25倍" gives i = 3, so "1倍" and "100".
            int i = -1;
            switch (speedText.getText().toString()) {
                case "2倍":
                    i = 0;
                    break;
                case "1.75倍":
                    i = 1;
                    break;
                case "1.5倍":
                    i = 2;
                    break;
                case "1.25倍":
                    i = 3;
                    break;
                case "1倍":
                    i = 4;
                    break;
                case "0.75倍":
                    i = 5;
                    break;
            }
            switch (i) {
                case 0:
                    speedText.setText("1.75倍");
                    speedInfoText.setText("1.75倍");
                    player2.setConfig(104, "175");
                    break;
                case 1:
                    speedText.setText("1.5倍");
                    speedInfoText.setText("1.5倍");
                    player2.setConfig(104, "150");
                    break;
                case 2:
                    speedText.setText("1.25倍");
                    speedInfoText.setText("1.25倍");
                    player2.setConfig(104, "125");
                    break;
                case 3:
                    speedText.setText("1倍");
                    speedInfoText.setText("1倍");
                    player2.setConfig(104, "100");
                    break;
                case 4:
                    speedText.setText("0.75倍");
                    speedInfoText.setText("0.75倍");
                    player2.setConfig(104, "75");
                    break;
                case 5:
                    speedText.setText("0.5倍");
                    speedInfoText.setText("0.5倍");
                    player2.setConfig(104, "50");
                    break;
            }
        }
    }

    private void loadIntentData() {
        // 获取intent
        Intent intent = getIntent();
        // Reads the extras "url" and "title"; a null title just leaves the title text empty.
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        titleText.setText(title);
        // 校验链接& 播放视频
        if (TextUtils.isEmpty(url)) {
            cachingLayout.setVisibility(View.GONE);
            showInfoText("播放链接校验失败(ㄒoㄒ)~~");
        } else { // 播放
            checkNetworkAndOpen();
        }
    }

    // 启动进度线程
    private void startProgressThread() {
        // Starts a thread only when none is recorded, so repeated calls from onResume and the
        // state listener do not stack loops.
        if (progressThread == null) {
            progressRunning = true;
            progressThread = new Thread(new ProgressRunnable());
            progressThread.start();
        }
    }

    // 停止进度线程
    private void stopProgressThread() {
        // Does not join or interrupt; the loop notices within one 500 ms sleep, and a thread
        // started in that gap replaces the reference, so the old loop exits on its next check.
        progressRunning = false;
        progressThread = null;
    }

    public class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            // Runs only while running is true and this thread is still the recorded one.
            while (progressRunning && progressThread == Thread.currentThread()) {
                // Posts nothing during a drag but keeps sleeping, so updates resume as soon as
                // seeking clears.
                if (!seeking) {
                    int position = 0;
                    int duration;
                    if (player2 != null) {
                        position = player2.getPosition();
                        duration = player2.getDuration();
                    } else {
                        duration = 0;
                    }
                    // what 1 carries position in arg1 and duration in arg2, both in whole seconds;
                    // 125900 ms becomes 125.
                    Message message = handler.obtainMessage(1, position / 1000, duration / 1000);
                    handler.sendMessage(message);
                }
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 处理进度条变化，触发实际跳转
     */
    private void seekProgress(int progress, int max) {
        // progress is in seconds because PlaybackHandler sets the bar's max to the duration in
        // seconds.
        int currentPos = player2.getPosition();
        int targetPos = progress * 1000;
        // 只有位置差异大于1秒才执行跳转
        if (!isSeekLargeDelta(targetPos, currentPos)) {
            return;
        }
        seeking = true;
        // Polling stops so its messages don't overwrite the bar mid-drag; onStopTrackingTouch
        // restarts it.
        stopProgressThread();
        seekBar.setProgress(progress);
        final String currentTime = formatTime(progress);
        final String totalTime = formatTime(max);
        showInfoText(String.format("%s/%s", currentTime, totalTime));
        player2.setPosition(targetPos);
    }

    /**
     * 添加到我的收藏记录
     */
    private void addToFavorites(String title, String url) {
        // The query map {"type":"collection"} becomes JSON, goes through
        // UpdateBaseActivity.encryptString, and is URL-encoded into the "c" parameter.
        HashMap<String, String> QPMap = new HashMap<String, String>();
        QPMap.put("type", "collection");
        String jsonString = JSON.toJSONString(QPMap);//参数
        try {
            HashMap<String, String> dataMap = new HashMap<>();
            // Each value is URL-encoded before the map becomes JSON; that whole JSON string then
            // goes through encryptString to form the request body.
            dataMap.put("title", URLEncoder.encode(title, "UTF-8"));
            dataMap.put("url", URLEncoder.encode(url, "UTF-8"));
            dataMap.put("openID", URLEncoder.encode(UpdateBaseActivity.loginSetting.getName(), "UTF-8"));
            String postDataString = JSON.toJSONString(dataMap);
            // The MediaType-first RequestBody.create form belongs to the OkHttp 3 API imported
            // here.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), UpdateBaseActivity.encryptString(postDataString));
            Request request = new Request.Builder()
                    .url(UpdateBaseActivity.apiUrl + "?c=" + URLEncoder.encode(UpdateBaseActivity.encryptString(jsonString), "UTF-8"))
                    .post(requestBody)
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", UpdateBaseActivity.userAgent)
                    .build();

            // Runs asynchronously, and its callbacks arrive on an OkHttp thread, so every toast
            // and the favorited flag go through runOnUiThread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateBaseActivity.showToast(AplayerActivity.this, "网络访问错误", UpdateBaseActivity.errorColor);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Success is decided only by the body equaling "right"; the HTTP status is not
                    // checked, so any other body, including an error page, gives the failure
                    // toast.
                    String result = response.body().string();
                    if (TextUtils.equals(result, "right")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                favorited = true;
                                UpdateBaseActivity.showToast(AplayerActivity.this, "收藏成功！", UpdateBaseActivity.successColor);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UpdateBaseActivity.showToast(AplayerActivity.this, "收藏失败，未知错误", UpdateBaseActivity.errorColor);
                            }
                        });
                    }
                }
            });

        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateBaseActivity.showToast(AplayerActivity.this, "数据加载错误", UpdateBaseActivity.errorColor);
                }
            });
        }
    }

    /**
     * Despite its name, this sets the display mode: it resets all three buttons to the default
     * look, highlights the chosen one, and passes the mode string to key 202; nothing changes
     * before an open.
     */
    private void startPlayback(String mode) { //设置画面比例
        if (opened) { //视频打开了
            mode0Text.setBackgroundResource(R.drawable.bg_aplayer_default);
            mode1Text.setBackgroundResource(R.drawable.bg_aplayer_default);
            mode2Text.setBackgroundResource(R.drawable.bg_aplayer_default);
            mode0Text.setTextColor(0xFFFFFFFF);
            mode1Text.setTextColor(0xFFFFFFFF);
            mode2Text.setTextColor(0xFFFFFFFF);
            if (TextUtils.equals(mode, "0")) {
                mode0Text.setBackgroundResource(R.drawable.bg_aplayer_screen);
                mode0Text.setTextColor(0xFF4AA5F8);
            } else if (TextUtils.equals(mode, "1")) {
                mode1Text.setBackgroundResource(R.drawable.bg_aplayer_screen);
                mode1Text.setTextColor(0xFF4AA5F8);
            } else if (TextUtils.equals(mode, "2")) {
                mode2Text.setBackgroundResource(R.drawable.bg_aplayer_screen);
                mode2Text.setTextColor(0xFF4AA5F8);
            }
            player2.setConfig(202, mode);
        } else {
            showOpenHint();
        }
    }


    private void checkNetworkAndOpen() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, or with no active network, the player is never opened
        // and a message is left on screen.
        if (connectivityManager == null) {
            cachingLayout.setVisibility(View.GONE);
            showInfoText("网络检查失败(ㄒoㄒ)~~");
            return;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            cachingLayout.setVisibility(View.GONE);
            showInfoText("您还没有联网(ㄒoㄒ)~~");
        } else {
            // Wi-Fi opens at once; any other network type gets a non-cancelable dialog where
            // continuing opens the link and leaving finishes with the cancelled result.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {//WIFI环境
                player2.open(url);
            } else {
                MessageDialog dialog = MessageDialog.show(this, "警告", "您当前处于非WIFI网络环境下，继续播放可能产生较大的数据流量", "继续播放", "退出");
                dialog.setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        player2.open(url);
                        return false;
                    }
                })
                        .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                setResult(resultCanceled);
                                finish();
                                return false;
                            }
                        })
                        .setButtonOrientation(LinearLayout.VERTICAL)//按钮竖排
                        .setCancelable(false); //用户不可关闭对话框
            }
        }
    }

    /**
     * Splits whole seconds into parts: 3725 gives 01:02:05 and 125 gives 02:05. Hours are not
     * capped, and under one hour the hour field is dropped.
     */
    public static String formatTime(int seconds) {
        //获取分钟
        int minute = seconds % 3600 / 60;
        //获取秒
        int second = seconds % 60;
        //获取小时
        int hour = seconds / 3600;
        if (hour != 0) { //超过一小时显示hh:mm:ss
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        }
        //不足一小时只有mm:ss
        return String.format(Locale.CHINA, "%02d:%02d", minute, second);
    }

    /**
     * Clamps to 0..100 and sets this window's screenBrightness as a fraction, so 50 becomes 0.5.
     */
    public void setBrightness(int value) {
        if (value < 0) {
            value = 0;
        }
        if (value > 100) {
            value = 100;
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = value * 1.0f / 100;
        getWindow().setAttributes(lp);
    }

    /**
     * Empty or null text hides the overlay and brings back the play icon only if the controls are
     * visible; any other text shows the overlay with that text and hides the play icon, so the two
     * never show together.
     */
    private void updateCaching(String text) {
        if (TextUtils.isEmpty(text)) {
            cachingLayout.setVisibility(View.GONE);
            if (headerBar.getVisibility() == View.VISIBLE) { //控制UI显示
                playView.setVisibility(View.VISIBLE);
            }
        } else {
            playView.setVisibility(View.GONE);
            cachingLayout.setVisibility(View.VISIBLE);
            loadingText.setText(text);
        }
    }

    /**
     * isHide true skips the lock button's slide-in for when it is already visible; the play icon
     * returns only when no loading overlay is showing.
     */
    private void showControls(boolean isHide) { //显示头部和底部菜单栏
        thumbView.animate().alpha(1f).setDuration(300);
        headerBar.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
        headerBar.startAnimation(animation);
        controlBar.setVisibility(View.VISIBLE);
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
        controlBar.startAnimation(animation1);
        lockView.setVisibility(View.VISIBLE);
        if (!isHide) {
            Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.anim_left_in);
            lockView.startAnimation(animation2);
        }
        if (cachingLayout.getVisibility() != View.VISIBLE) { //没有加载数据
            playView.setVisibility(View.VISIBLE);
            Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.anim_center_in);
            playView.startAnimation(animation2);
        }
    }

    /**
     * Empty text hides the info line and sets the play icon from the loading overlay, but only
     * while the controls are visible; any text hides the play icon so it doesn't cover the
     * message.
     */
    private void showInfoText(String text) {
        if (TextUtils.isEmpty(text)) {
            infoText.setVisibility(View.GONE);
            if (headerBar.getVisibility() == View.VISIBLE) { //控制UI显示
                if (cachingLayout.getVisibility() != View.VISIBLE) {
                    playView.setVisibility(View.VISIBLE);
                } else {
                    playView.setVisibility(View.GONE);
                }
            }
        } else {
            playView.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(text);
        }
    }

    // 判断播放状态是否为活跃状态
    private boolean isActiveState(int state) {
        // States 4 and 5 are the ones onPause pauses and onResume later resumes.
        return 5 == state || 4 == state;
    }


    // 判断是否需要进行跳转
    private boolean isSeekLargeDelta(int targetPos, int currentPos) {
        // The difference must be strictly over 1000 ms; exactly one second does not seek.
        return Math.abs(currentPos - targetPos) > 1000;
    }

    /**
     * Static, with a weak reference to the activity, so queued progress messages do not keep it
     * strongly reachable.
     */
    public static class PlaybackHandler extends Handler {

        public WeakReference<AplayerActivity> controllerRef;

        public PlaybackHandler(AplayerActivity controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            AplayerActivity activity = controllerRef.get();
            if (msg.what == 1) { // 进度更新消息
                // arg2 is the duration in seconds; "00:00" means under one second, such as before
                // an open, and is shown as "未知" in the info panel.
                String diff = formatTime(msg.arg2);
                activity.durationText.setText(diff);
                if (TextUtils.equals(diff, "00:00")) {
                    activity.durationInfoText.setText("未知");
                } else {
                    activity.durationInfoText.setText(diff);
                }
                activity.positionText.setText(formatTime(msg.arg1));
                // 有播放进度时更新进度条，否则归零
                if (msg.arg1 > 0 && msg.arg2 >= 0) {
                    activity.seekBar.setMax(msg.arg2);
                    activity.seekBar.setProgress(msg.arg1);
                } else {
                    activity.seekBar.setProgress(0);
                }
            }
        }
    }
}
