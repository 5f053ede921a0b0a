/* Stand-in for androidx RecyclerView: written from this app's callers.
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
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private final List<OnScrollListener> scrollListeners = new ArrayList<>();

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
                for (OnScrollListener l : scrollListeners) l.onScrollStateChanged(RecyclerView.this, state);
            }

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) {
            }
        });
    }

    public void setAdapter(Adapter<?> adapter) {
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

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /**
     * Ignores velocityX and always returns true; androidx flings along either axis and returns
     * false when the velocity is too small to fling.
     */
    public boolean fling(int velocityX, int velocityY) {
        fling(velocityY);
        return true;
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    public static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final Map<View, VH> holders = new HashMap<>();
        final BaseAdapter bridge = new BaseAdapter() {
            @Override
            public int getCount() {
                return Adapter.this.getItemCount();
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
                    // viewType is always 0 here; androidx passes getItemViewType(position).
                    holder = Adapter.this.onCreateViewHolder(parent, 0);
                    holders.put(holder.itemView, holder);
                }
                holder.position = position;
                Adapter.this.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void notifyDataSetChanged() {
            bridge.notifyDataSetChanged();
        }

        /**
         * Each notifyItem call rebinds the whole list here; androidx updates only the item named.
         */
        public void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }
}
