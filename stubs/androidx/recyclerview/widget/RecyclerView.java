/* Stand-in for androidx RecyclerView (Adapter g_2, ViewHolder e0, OnScrollListener t): written from this app's callers.
   A vertical list on the framework ListView; the adapter is bridged to a ListAdapter. */
package androidx.recyclerview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ListView {
    private final List<t> scrollListeners = new ArrayList<>();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // AbsListView's states 0 idle, 1 touch scroll, 2 fling match RecyclerView's.
                for (t l : scrollListeners) l.a(RecyclerView.this, state);
            }

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) {
            }
        });
    }

    public void setAdapter(g_2<?> adapter) {
        super.setAdapter(adapter == null ? null : adapter.bridge);
        if (adapter == null) return;
        // Rows follow a data change on the next turn of the main loop, not only at the next frame.
        adapter.bridge.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                post(RecyclerView.this::layoutChildren);
            }
        });
    }

    public void a(t listener) {
        scrollListeners.add(listener);
    }

    public boolean f(int velocityX, int velocityY) {
        fling(velocityY);
        return true;
    }

    public abstract static class t {
        public void a(RecyclerView recyclerView, int newState) {
        }
    }

    public static class e0 {
        public final View a;
        int position = -1;

        public e0(View itemView) {
            a = itemView;
        }

        public int f() {
            return position;
        }
    }

    public abstract static class g_2<VH extends e0> {
        final Map<View, VH> holders = new HashMap<>();
        final BaseAdapter bridge = new BaseAdapter() {
            @Override
            public int getCount() {
                return g_2.this.a();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                VH holder = convertView == null ? null : holders.get(convertView);
                if (holder == null) {
                    holder = g_2.this.b(parent, 0);
                    holders.put(holder.a, holder);
                }
                holder.position = position;
                g_2.this.b(holder, position);
                return holder.a;
            }
        };

        public abstract int a();

        public abstract VH b(ViewGroup parent, int viewType);

        public abstract void b(VH holder, int position);

        public void d() {
            bridge.notifyDataSetChanged();
        }

        public void c(int position) {
            d();
        }

        public void d(int position) {
            d();
        }

        public void e(int position) {
            d();
        }
    }
}
