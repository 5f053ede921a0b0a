/*
 * Shows a full-screen splash that first requests storage, phone-state and package-install
 * permissions. Only when all of them are granted does it read the first record of a descending
 * "windowStart" query from DataTable, show that record's image and start a five-second countdown.
 * When the countdown ends, or the skip label is tapped while the same four permissions are held,
 * MainActivity opens and this screen finishes. Tapping the image either opens SearchActivity with
 * the record's title, or stops the countdown and opens the record's link in a viewer while the
 * splash stays underneath.
 */
package com.torvabex.kdziyuan;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;

import common.storage.table.DataTable;
import common.storage.table.record.DataRecord;
import app.common.UpdateBaseActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends UpdateBaseActivity {

    public static final String TAG = "SplashActivity";

    /**
     * Assigned in onCreate before the countdown can start; both timer callbacks write to it.
     */
    public TextView skipView;
    /**
     * A 5200 ms total with 1000 ms ticks gives a first tick near 5200 ms remaining, which shows 5
     * by integer division, then 4, 3 and so on (4199 / 1000 is 4). The timer is started only from
     * the permission callback.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(5200,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            skipView.setText(String.format(Locale.CHINA,"%d | 点击跳过",millisUntilFinished/1000));
        }

        @Override
        public void onFinish() {
            // No tick reports zero, so the final label is set here just before navigating.
            skipView.setText("0 | 点击跳过");
            startActivity(new Intent(SplashActivity.this,MainActivity.class));
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout uses the
        // full-screen, no-action-bar style.
        setTheme(R.style.AppTheme_NoActionBar_FullScreen);
        setContentView(R.layout.activity_splash);
        /* init views */
        skipView = findViewById(R.id.skip_view);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the same four permissions that requestPermissions asks for. If any is
                // missing, the settings dialog is offered instead of navigating, so skipping
                // cannot leave the splash without them.
                if(!XXPermissions.isHasPermission(SplashActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES)){
                    showPermissionRejectedDialog();
                    return;
                }
                startActivity(new Intent(SplashActivity.this,MainActivity.class));
                finish();
            }
        });
        /* request permission */
        requestPermissions();
    }

    private void requestPermissions() {
        XXPermissions.with(this).constantRequest()
                .permission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // Loading the image and starting the countdown both depend on a full
                        // grant. After a partial grant the screen stays open with no timer, and
                        // only the skip label reacts.
                        if(all){
                            List<DataRecord> records = DataTable.query("windowStart")
                                    .order(DataTable.Order.DESC).find();
                            // An empty query skips the image entirely, but the countdown below
                            // still starts.
                            if(records.size()>0){
                                final String title = records.get(0).getString("title");
                                final String type = records.get(0).getString("type");
                                final String content = records.get(0).getString("content");
                                final String filePath = records.get(0).getString("fileDir");
                                ImageView appAdsImg = findViewById(R.id.splash_holder);
                                // Returns null when the file is missing or cannot be decoded. The
                                // placeholder then stays and gets no click handler.
                                Bitmap bitmap = decodeBitmapFromFile(filePath);
                                if(bitmap != null){
                                    appAdsImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // TextUtils.equals treats a null type as unequal, so
                                            // any type other than "text" or "url" makes the tap do
                                            // nothing.
                                            if(TextUtils.equals(type, "text")){
                                                Intent intent = new Intent(SplashActivity.this,SearchActivity.class);
                                                intent.putExtra("title",title);
                                                startActivity(intent);
                                                finish();
                                            }else if(TextUtils.equals(type,"url")){
                                                // Cancelling first stops onFinish from launching
                                                // MainActivity while the viewer is open. The splash
                                                // is not finished, so returning to it shows the
                                                // image with no countdown running.
                                                countDownTimer.cancel();
                                                Uri uri = Uri.parse(content);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                    appAdsImg.setImageBitmap(bitmap);
                                }
                            }
                            // Started whether or not an image was shown.
                            countDownTimer.start();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // When the never flag is set, the user is sent to the settings dialog.
                        // Otherwise only a toast appears, and no second request is made here.
                        if(never){
                            showPermissionRejectedDialog();
                        }else{
                            showToast(SplashActivity.this, "应用所需权限获取失败", errorColor);
                        }
                    }
                });
    }

    /**
     * Returns null when the file cannot be opened (the IOException is caught and printed) or when
     * BitmapFactory cannot decode its bytes. The try-with-resources block closes the stream either
     * way.
     */
    public static Bitmap decodeBitmapFromFile(String path){
        Bitmap bitmap = null;

        try (FileInputStream inputStream = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * A non-cancelable dialog whose OK button opens this app's permission settings. No listener is
     * set for the other button.
     */
    private void showPermissionRejectedDialog() {
        MessageDialog.show(this, "提示", "您已拒绝授权，这将无法保证应用的正常运行。" +
                        "是否打开应用设置重新授予权限？",
                "确定", "取消")
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        XXPermissions.gotoPermissionSettings(SplashActivity.this);
                        return false;
                    }
                })
                .setButtonOrientation(LinearLayout.VERTICAL)
                .setCancelable(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops a still-pending onFinish from starting MainActivity after
        // the screen has already finished itself, for example through the skip label or a "text"
        // image tap.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
    }
}
