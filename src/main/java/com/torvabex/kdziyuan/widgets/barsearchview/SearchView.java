/*
 * Builds a search bar from an inflated layout and keeps the search history in memory, redrawing
 * every row whenever the history changes. Listeners are stored by the setters and called from the
 * view's own click, editor and focus handlers, each after a null check, so any of them may be left
 * unset. The history panel's visibility is the only open or closed state: focusing or clicking the
 * edit text opens it, toggle() flips it and close() hides it. Tapping a row copies its text into
 * the edit field before the row listener hears of it.
 */
package com.torvabex.kdziyuan.widgets.barsearchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvabex.kdziyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search bar (back icon, edit text searching on the IME search key) over a history panel
 * (rows, newest first, and a clear control). toggle()/close() open and close the panel.
 */
public class SearchView extends LinearLayout {

    public interface OnHistoryItemClickListener {
        void onClick(String text, int position);
    }

    public interface OnCleanHistoryClickListener {
        void onClick();
    }

    public interface OnSearchBackIconClickListener {
        void onClick(View view);
    }

    public interface OnSearchActionListener {
        void onSearchAction(String text);
    }

    /**
     * Display order, with index 0 as the top row; addHistory keeps each entry once by moving a
     * repeat to the front, and nothing caps the size.
     */
    private final List<String> historyList = new ArrayList<>();
    private EditText editText;
    private View historyPanel;
    private LinearLayout historyRows;
    private OnHistoryItemClickListener historyItemClickListener;
    private OnCleanHistoryClickListener cleanHistoryClickListener;
    private OnSearchBackIconClickListener backIconClickListener;
    private OnSearchActionListener searchActionListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with attachToRoot true, so its children become this view's
        // children; the findViewById calls below depend on that and would return null without it.
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.search_view, this, true);
        editText = findViewById(R.id.search_view_edit);
        historyPanel = findViewById(R.id.search_view_history);
        historyRows = findViewById(R.id.search_view_history_list);
        findViewById(R.id.search_view_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backIconClickListener != null) {
                    backIconClickListener.onClick(v);
                }
            }
        });
        findViewById(R.id.search_view_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing runs before the listener is told, so the listener sees an empty panel;
                // the rows go away but the panel stays open.
                setNewHistoryList(new ArrayList<String>());
                if (cleanHistoryClickListener != null) {
                    cleanHistoryClickListener.onClick();
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for anything else leaves
                // actions such as next or done to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                if (searchActionListener != null) {
                    searchActionListener.onSearchAction(editText.getText().toString());
                }
                // The search key is consumed even with no listener set, so the keyboard does
                // nothing further.
                return true;
            }
        });
        // Going back to the edit text (after a search closed the panel) shows the history again.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    historyPanel.setVisibility(VISIBLE);
                }
            }
        });
        // Focus change fires only when focus is gained, so after close() a tap on an edit text
        // that still has focus would not reopen the panel without this handler.
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                historyPanel.setVisibility(VISIBLE);
            }
        });
    }

    public void setSearchEditText(String text) {
        editText.setText(text);
        // Moves the cursor to the end of the new text; for "abc" it lands at 3.
        editText.setSelection(editText.length());
    }

    /**
     * Replaces the history with the given list. Its elements are copied in, so later changes to
     * the caller's list do not reach the view, and a null list throws.
     */
    public void setNewHistoryList(List<String> list) {
        historyList.clear();
        historyList.addAll(list);
        showHistory();
    }

    public void addHistory(String text) {
        // remove(Object) drops the first equal entry, if any, before the text goes in at the
        // front; for example [b, a, c] plus "a" gives [a, b, c].
        historyList.remove(text);
        historyList.add(0, text);
        showHistory();
    }

    private void showHistory() {
        // Every change rebuilds all rows from scratch, so row views and their click handlers never
        // outlive one version of the list.
        historyRows.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < historyList.size(); i++) {
            final String text = historyList.get(i);
            // Final copies captured by the click handler: the position is fixed when the row is
            // built and matches the list index until the next rebuild.
            final int position = i;
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it; it is added explicitly below. The cast requires the item layout's
            // root to be a TextView.
            TextView row = (TextView) inflater.inflate(R.layout.search_view_history_item, historyRows, false);
            row.setText(text);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSearchEditText(text);
                    if (historyItemClickListener != null) {
                        historyItemClickListener.onClick(text, position);
                    }
                }
            });
            historyRows.addView(row);
        }
    }

    public void toggle() {
        // Any state other than VISIBLE, INVISIBLE included, counts as closed and opens the panel.
        historyPanel.setVisibility(historyPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void close() {
        // Hides the panel without clearing focus, which is why a click, not a focus change, is
        // what reopens it.
        historyPanel.setVisibility(GONE);
    }

    public void setHistoryItemClickListener(OnHistoryItemClickListener listener) {
        historyItemClickListener = listener;
    }

    public void setOnCleanHistoryClickListener(OnCleanHistoryClickListener listener) {
        cleanHistoryClickListener = listener;
    }

    public void setOnSearchBackIconClickListener(OnSearchBackIconClickListener listener) {
        backIconClickListener = listener;
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        searchActionListener = listener;
    }
}
