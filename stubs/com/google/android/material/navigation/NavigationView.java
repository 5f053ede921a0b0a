/* Stand-in for material NavigationView: written from this app's callers; header from app:headerLayout, then the items of app:menu as rows. */
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final List<CheckedTextView> rows = new ArrayList<>();
    private View header;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setClickable(true);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        int headerRes = 0;
        int menuRes = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("headerLayout".equals(attrs.getAttributeName(i))) {
                headerRes = attrs.getAttributeResourceValue(i, 0);
            } else if ("menu".equals(attrs.getAttributeName(i))) {
                menuRes = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (headerRes != 0) {
            header = LayoutInflater.from(context).inflate(headerRes, this, false);
            addView(header);
        }
        if (menuRes != 0) {
            PopupMenu popup = new PopupMenu(context, this);
            popup.inflate(menuRes);
            addItems(popup.getMenu());
        }
    }

    private void addItems(Menu menu) {
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = item.hasSubMenu() ? new TextView(getContext()) : new CheckedTextView(getContext());
            row.setText(item.getTitle());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight(pad * 3);
            row.setPadding(pad, 0, pad, 0);
            row.setCompoundDrawablePadding(pad * 2);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (item.hasSubMenu()) {
                addItems(item.getSubMenu());
                continue;
            }
            final CheckedTextView checkRow = (CheckedTextView) row;
            checkRow.setChecked(item.isChecked());
            checkRow.setOnClickListener(v -> {
                // Only the rows' check marks change here; Material also marks the chosen checkable
                // MenuItem itself as checked.
                if (listener != null && listener.onNavigationItemSelected(item) && item.isCheckable()) {
                    for (CheckedTextView r : rows) {
                        r.setChecked(r == checkRow);
                    }
                }
            });
            rows.add(checkRow);
        }
    }

    public View getHeaderView(int index) {
        return index == 0 ? header : null;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemTextColor(ColorStateList colors) {
        for (CheckedTextView r : rows) {
            r.setTextColor(colors);
        }
    }

    public void setItemIconTintList(ColorStateList tint) {
        for (CheckedTextView r : rows) {
            r.setCompoundDrawableTintList(tint);
        }
    }

    public void setItemBackgroundResource(int resId) {
        for (CheckedTextView r : rows) {
            r.setBackgroundResource(resId);
        }
    }
}
