/*
 * Drives the search screen as a user would. hosts starts the loopback server and maps the titles
 * of its first three hosts to their URLs in UpdateBaseActivity.resourceCache. search enters a term
 * and fires the search key, row finds a list child by its text, and reset undoes the shared cache
 * and down-host state after each test.
 */
package com.torvabex.kdziyuan;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.common.UpdateBaseActivity;

import host.AppHost;


import server.BackendServer;

/** Steps shared by the search, resource and episode tests. */
final class SearchSteps {
    private SearchSteps() {
    }

    /** Fills resourceCache with the server's three loopback hosts, as MainActivity's version check does. */
    static BackendServer hosts() {
        BackendServer server = AppHost.startServer();
        // Cleared first, so that hosts left over from an earlier test don't join this test's
        // search.
        UpdateBaseActivity.resourceCache.clear();
        for (int n = 1; n <= 3; n++) {
            // n is 1-based for hostUrl, while the index into the JSON array is n - 1.
            UpdateBaseActivity.resourceCache.put(server.data.getJSONArray("hosts").getJSONObject(n - 1).getString("title"), server.hostUrl(n));
        }
        return server;
    }

    static void reset() {
        UpdateBaseActivity.resourceCache.clear();
        // Down hosts are kept on the shared server, so a host taken down in one test would
        // otherwise stay down in the next.
        AppHost.server.downHosts.clear();
    }


    /** Types the term into the search bar and presses the keyboard's search key. */
    static void search(SearchActivity activity, String term) {
        EditText edit = activity.searchView.findViewById(R.id.search_view_edit);
        edit.setText(term);
        // onEditorAction runs the same listener path as the keyboard's search key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The shown child of the list whose texts contain the given text, or null. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.screenText(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // When no row matches, a caller that clicks the returned row gets a NullPointerException.
        return null;
    }
}
