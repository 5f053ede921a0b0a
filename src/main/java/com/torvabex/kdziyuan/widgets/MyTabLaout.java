/*
 * Extends the material TabLayout so that tabs are built from plain title strings using a custom
 * text layout. Tabs are restyled as they are selected or unselected, and each selection reports
 * the tab's text to a single OnTabItemClickListener. All three constructors install the selection
 * listener and create an empty titles list, so titles is not null after construction.
 */
package com.torvabex.kdziyuan.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.torvabex.kdziyuan.R;

import java.util.ArrayList;
import java.util.List;

public class MyTabLaout extends TabLayout {

    /**
     * Receives the selected tab's text, or the literal string "null" for a tab whose text contains
     * 全部.
     */
    public interface OnTabItemClickListener{
        void onItemClick(String title);
    }

    /**
     * May stay null. onTabSelected checks it, so selections made before it is set are restyled but
     * not reported.
     */
    public OnTabItemClickListener onTabItemClickListener;

    /**
     * Replaced by the caller's list in setTitle rather than appended to.
     */
    public List<String> titles;

    public MyTabLaout(Context context) {
        super(context);
        initTabListener();
    }

    public MyTabLaout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabListener();
    }

    public MyTabLaout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabListener();
    }

    private void initTabListener(){
        titles = new ArrayList<>();
        addOnTabSelectedListener(new OnTabSelectedListener() {
            // Reselecting the current tab neither restyles it nor notifies the listener.
            @Override
            public void onTabReselected(Tab tab) {

            }

            @Override
            public void onTabUnselected(Tab tab) {
                // Restyles the tab_text view with item_title_color and a transparent background.
                // Tabs whose tab.getCustomView() is null are skipped.
                if(tab != null && tab.getCustomView()!=null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.tab_text);
                    textView.setTextColor(getResources().getColor(R.color.item_title_color));
                    textView.setBackgroundColor(0);
                }
            }

            @Override
            public void onTabSelected(Tab tab) {
                // Only tabs built by setTitle carry the custom view with tab_text; any other tab
                // is ignored here.
                if(tab != null && tab.getCustomView() !=null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.tab_text);
                    textView.setTextColor(getResources().getColor(R.color.menu_text));
                    textView.setBackgroundResource(R.drawable.tab_background_selected);
                    if(onTabItemClickListener!=null){
                        String title = textView.getText().toString();
                        // For example, a tab reading "全部分类" is reported as the four-character
                        // string "null", not as a null reference.
                        title = title.contains("全部")?"null":title;
                        onTabItemClickListener.onItemClick(title);
                    }
                }
            }
        });
    }

    public void setOnTabItemClickListener(OnTabItemClickListener onTabItemClickListener) {
        this.onTabItemClickListener = onTabItemClickListener;
    }

    /**
     * Appends one tab per title after any existing tabs and removes nothing, so a second call adds
     * a second set. Each tab's text comes from item_tablayout's tab_text view.
     */
    public void setTitle(List<String> titles){
        this.titles = titles;
        for(String title : this.titles){
            Tab tab = newTab();
            tab.setCustomView(R.layout.item_tablayout);
            // Guards against a layout without a custom view; such a tab is still added, only
            // without text.
            if(tab.getCustomView()!=null)
                ((TextView)tab.getCustomView().findViewById(R.id.tab_text)).setText(title);
            addTab(tab);
        }
    }
}
