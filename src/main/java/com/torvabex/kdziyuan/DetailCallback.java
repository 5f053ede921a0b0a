/*
 * Handles the reply to the detail request that SearchActivity.openDetail sends through OkHttp. It
 * turns the JSON array under MagSearch into title/url pairs and shows them in an AnthologyDialog,
 * or shows an error toast when the reply can't be read that way. OkHttp calls back on a worker
 * thread, so both outcomes are posted to the activity's UI thread. The activity's keyword field is
 * read only when that posted task runs.
 */
package com.torvabex.kdziyuan;

import app.common.UpdateBaseActivity;
import app.model.KeyValue;
import app.ui.AnthologyDialog;

import com.kongzue.dialog.v3.TipDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.ArrayList;

class DetailCallback implements Callback {

    private final SearchActivity activity;
    private final String title;
    /**
     * SearchActivity passes the row's site name here and the row's note as title; both go on to
     * AnthologyDialog.
     */
    private final String source;

    public DetailCallback(SearchActivity activity, String title, String source) {
        this.activity = activity;
        this.title = title;
        this.source = source;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure only closes the tip dialog: no message is shown and no dialog opens.
        TipDialog.dismiss();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Dismissed before the body is read and parsed, so a read or parse error still closes the
        // dialog. A parse error shows an error instead of the list.
        TipDialog.dismiss();
        // This read is outside the try, so an IOException from the body leaves onResponse rather
        // than reaching the toast below.
        String data = response.body().string();
        try {
            // A reply without MagSearch gives null here, and list.size() then throws into the
            // catch, so the toast is shown.
            JSONArray list = JSON.parseObject(data).getJSONArray("MagSearch");
            final ArrayList<KeyValue> children = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                JSONObject obj = list.getJSONObject(i);
                String mag = obj.getString("title");
                String link = obj.getString("url");
                KeyValue keyValue = new KeyValue();
                keyValue.setKey(mag);
                keyValue.setValue(link);
                children.add(keyValue);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnthologyDialog anthologyDialog = new AnthologyDialog(
                            activity,
                            children,//传递子资源
                            source,
                            activity.keyword,
                            title
                            );
                    anthologyDialog.show(activity.getSupportFragmentManager(), "anthologyDialog");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateBaseActivity.showToast(activity, "数据加载错误", UpdateBaseActivity.errorColor);
                }
            });
        }
    }
}
