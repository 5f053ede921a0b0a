/* Stand-in for zhy baseAdapter's ViewHolder (obfuscated c.n.a.a.c.c_2): written from this app's callers. */
package c.n.a.a.c;

import android.util.SparseArray;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class c_2 extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public c_2(View itemView) {
        super(itemView);
    }

    public View c(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public c_2 a(int viewId, String text) {
        ((TextView) c(viewId)).setText(text);
        return this;
    }

    public c_2 b(int viewId, float rating) {
        ((RatingBar) c(viewId)).setRating(rating);
        return this;
    }

    public c_2 c(int viewId, boolean visible) {
        c(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
