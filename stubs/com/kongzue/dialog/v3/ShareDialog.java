/* Stand-in for Kongzue DialogV3's ShareDialog: written from this app's callers, on android.app.AlertDialog. */
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.kongzue.dialog.util.BaseDialog;

import java.util.List;

public class ShareDialog extends BaseDialog {

    public static class Item {
        public final int icon;
        public final String text;

        public Item(Context context, int icon, String text) {
            this.icon = icon;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public interface OnItemClickListener {
        /** Returns true to keep the dialog open. */
        boolean onClick(ShareDialog dialog, int index, Item item);
    }

    public static ShareDialog show(Activity activity, final List<Item> items, final OnItemClickListener l) {
        final ShareDialog s = new ShareDialog();
        ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int i, View v, ViewGroup parent) {
                TextView t = (TextView) super.getView(i, v, parent);
                t.setCompoundDrawablesWithIntrinsicBounds(getItem(i).icon, 0, 0, 0);
                t.setCompoundDrawablePadding(t.getPaddingLeft());
                return t;
            }
        };
        final AlertDialog d = new AlertDialog.Builder(activity).setAdapter(adapter, null).show();
        s.dialog = d;
        d.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
                if (!l.onClick(s, i, items.get(i))) d.dismiss();
            }
        });
        return s;
    }
}
