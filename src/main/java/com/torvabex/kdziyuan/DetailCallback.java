package com.torvabex.kdziyuan;

import app.model.KeyValue;
import app.main.core.ui.AnthologyDialog;

import com.kongzue.dialog.v3.TipDialog;

import g.e0;
import g.e_2;
import g.f_2;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Handles the detail reply for one tapped result. It turns "MagSearch" entries into key/value
 * pairs of title and url, then shows them in an AnthologyDialog.
 */
class DetailCallback implements f_2 {

    private final SearchActivity activity;
    private final String title;
    private final String source;

    public DetailCallback(SearchActivity activity, String title, String source) {
        this.activity = activity;
        this.title = title;
        this.source = source;
    }


    @Override
    public void a(e_2 call, IOException e) {
        // The dialog is dismissed on failure too, so it closes whichever way the request ends.
        TipDialog.dismiss();
    }

    @Override
    public void a(e_2 call, e0 response) throws IOException {
        String data = response.h().n();
        // Dismissed before parsing, so a parse error still closes the dialog. In that case no list
        // is shown.
        TipDialog.dismiss();
        try {
            c.b.a.b_2 list = c.b.a.a_2.f(data).v("MagSearch");
            final ArrayList<KeyValue> children = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                c.b.a.e_2 obj = list.s(i);
                String mag = obj.C("title");
                String link = obj.C("url");
                KeyValue keyValue = new KeyValue();
                keyValue.setKey(mag);
                keyValue.setValue(link);
                children.add(keyValue);
            }
            // The dialog is built on the UI thread because this callback runs off it. keyword is
            // read at this moment.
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
                    anthologyDialog.show(activity.f(), "anthologyDialog");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
