/*
 * Pushes a video URL to a playback device found on the local network and reports the outcome with
 * toasts. initCastServices must run before showCastDialog, because it creates the service manager
 * and the player and wires the browse, connect and player listeners that the rest of the class
 * relies on. showCastDialog records the URL, opens a device picker and starts a search. Browse
 * results replace the device list and refill the picker, with each row carrying its list index.
 * Picking one online device either plays at once or connects first, and the connect callback then
 * starts playback; the casting flag follows the player's start, stop, completion and disconnect
 * events.
 */
package app.common;

import android.annotation.SuppressLint;

import app.model.Channel;

import app.ui.DlnaDialog;

import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayer;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.ILelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * Lint's unregistered-activity warning is silenced because this class is used as a base for other
 * activities.
 */
@SuppressLint("Registered")
public class CastActivity extends UpdateBaseActivity implements CancelAdapt {
    public static final String TAG = "APlayerTool";

    /**
     * Null until initCastServices runs; playUrl and the positive button both use it without
     * checking.
     */
    public LelinkPlayer player;

    public ILelinkServiceManager serviceManager;
    /**
     * Replaced wholesale by each browse result. Row i in the dialog carries page i, so the
     * positive button can map a selected row back to devices.get(i).
     */
    public List<LelinkServiceInfo> devices = new ArrayList<>();
    public LelinkServiceInfo selectedDevice;
    /**
     * Only the player and connect callbacks change this flag; nothing else resets it.
     */
    public boolean casting = false;
    /**
     * Read later, inside the asynchronous onConnect, so a second showCastDialog call before a
     * connection completes changes what that connection will play.
     */
    public String castUrl;
    public DlnaDialog deviceDialog;

    public boolean isCasting() {
        return casting;
    }

    /**
     * Must be called once before showCastDialog, which calls serviceManager.browse and may call
     * player.connect.
     */
    public void initCastServices() {
        serviceManager = LelinkServiceManager.getInstance(this);
        serviceManager.setOnBrowseListener(browseListener);
        player = new LelinkPlayer(this);
        player.setConnectListener(new IConnectListener() {
            @Override
            public void onConnect(LelinkServiceInfo lelinkServiceInfo, int i) {
                // When a device needed connecting first, playback starts here rather than in the
                // dialog, so the connect path depends on castUrl still holding the requested URL.
                playUrl(castUrl);
            }

            @Override
            public void onDisconnect(LelinkServiceInfo lelinkServiceInfo, int i, int i1) {
                casting = false;
                // Only disconnect code 212010 produces a failure toast; any other code just clears
                // the casting flag.
                if (i == 212010) {
                    showToast(CastActivity.this, "连接TV失败", errorColor);
                }
            }
        });
        player.setPlayerListener(new ILelinkPlayerListener() {
            @Override
            public void onCompletion() {
                casting = false;
            }

            @Override
            public void onError(int what, int extra) {
                // Each listed error code maps to its own toast message. Any other code falls to
                // the generic unknown-error message, and casting is left unchanged.
                switch (what) {
                    case 210000:
                        showToast(CastActivity.this, "投屏初始化错误", errorColor);
                        break;
                    case 210010:
                        showToast(CastActivity.this, "投屏播放错误", errorColor);
                        break;
                    case 211000:
                        showToast(CastActivity.this, "镜像初始化错误", errorColor);
                        break;
                    case 211010:
                        showToast(CastActivity.this, "镜像准备错误", errorColor);
                        break;
                    case 211020:
                        showToast(CastActivity.this, "镜像编码错误", errorColor);
                        break;
                    default:
                        showToast(CastActivity.this, "投屏时产生了未知的错误状态", errorColor);
                        break;
                }
            }

            @Override
            public void onInfo(int what, int extra) {

            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onPositionUpdate(long duration, long position) {

            }

            @Override
            public void onSeekComplete(int seekEnd) {

            }

            @Override
            public void onStart() {
                // casting becomes true only once the receiver reports that playback started, not
                // when connect or start is called.
                casting = true;
                showToast(CastActivity.this, "投屏推送成功", successColor);
            }

            @Override
            public void onStop() {
                casting = false;
            }

            @Override
            public void onVolumeChanged(float percent) {

            }
        });
    }

    /**
     * 投射视频
     *
     * @param videoUrl 视频地址
     */
    private void playUrl(String videoUrl) {
        LelinkPlayerInfo playerInfo = new LelinkPlayerInfo();
        // The data source must be set before start(); the type value 102 is passed through as is.
        playerInfo.setType(102);
        playerInfo.setUrl(videoUrl);
        player.setDataSource(playerInfo);
        player.start();
    }

    public void showCastDialog(String url) {
        //设置投屏源
        castUrl = url;

        // The dialog and its callbacks are built once and reused. Later calls only update castUrl,
        // reopen the dialog and start a new search.
        if (deviceDialog == null) {
            deviceDialog = new DlnaDialog(this);

            deviceDialog.setAllSelected(true);
            // Actions leave the dialog open, so the positive button can keep it shown after a
            // validation toast and dismiss it itself on success.
            deviceDialog.setDismissOnAction(false);
            deviceDialog.setCanceledOnTouchOutside(false);
            deviceDialog.setDismissCallback(new DlnaDialog.ActionCallback() {
                @Override
                public void onAction() {
                    deviceDialog.dismiss();
                }
            });
            deviceDialog.setPositiveButton("开始投屏", new DlnaDialog.ActionCallback() {
                @Override
                public void onAction() {
                    //检查是否只选择了一台设备
                    if (deviceDialog.getSelectedItems().size() == 1) {
                        deviceDialog.dismiss();
                        for (Channel channel : deviceDialog.getSelectedItems()) {
                            selectedDevice = devices.get(channel.getPage());
                            // An offline device is rejected with a toast. A connected device plays
                            // directly, and any other device is connected first, with playback
                            // following in onConnect.
                            if (selectedDevice.isOnLine()) {
                                //检测是否已连接，已连接则直接播放，未连接则先连接在投射
                                if (selectedDevice.isConnect()) {
                                    //开始投射
                                    playUrl(castUrl);
                                } else {
                                    player.connect(selectedDevice);
                                }
                            } else {
                                showToast(CastActivity.this, "设备已离线", errorColor);
                            }
                        }
                    } else {
                        showToast(CastActivity.this, "请选择一台设备进行连接", errorColor);
                    }
                }
            });
        }

        //检查是否有历史设备
        if (devices.size() == 0) {
            // This is the same call the browse listener makes for an empty result, so the dialog
            // opens in that state until devices arrive.
            deviceDialog.showSelectMode();
        }
        deviceDialog.show();
        //开始搜索
        serviceManager.browse(0);
    }

    public IBrowseListener browseListener = new IBrowseListener() {

        @Override
        public void onBrowse(int state, List<LelinkServiceInfo> services) {
            // State 1 carries a device list and -1 reports an authorization failure; every other
            // state is ignored.
            if (state == 1) {
                // The service list is stored by reference, so devices and the dialog rows built
                // below share the same indexing.
                devices = services;
                List<Channel> channels = new ArrayList<>();
                for (int i = 0; i < services.size(); i++) {
                    String onLineHint = "";
                    if (services.get(i).isOnLine()) {
                        onLineHint = "[在线]";
                    } else {
                        onLineHint = "[离线]";
                    }
                    if (services.get(i).isConnect()) {
                        onLineHint = onLineHint + "[已连接]";
                    }
                    // The label is built from the hints plus the IP; for example, an online,
                    // connected device becomes "[在线][已连接]" followed by its IP. Row index i is
                    // stored as the page for lookup later.
                    channels.add(new Channel(services.get(i).getName(), onLineHint + services.get(i).getIp(), i, services.get(i).isConnect(), 0));
                }
                // Dialog changes are posted to the UI thread, since views may only be changed
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is still null if a search result arrives before
                        // showCastDialog has ever built it.
                        if (deviceDialog != null) {
                            if (services.size() == 0) {
                                deviceDialog.showSelectMode();
                            } else {
                                deviceDialog.hideSelectMode();
                            }
                            deviceDialog.setItems(channels);
                        }
                    }
                });

            } else if (state == -1) {
                showToast(CastActivity.this, "搜索失败,Auth错误", errorColor);
            }
        }
    };
}
