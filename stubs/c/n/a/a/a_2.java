/* Stand-in for zhy baseAdapter's CommonAdapter (obfuscated c.n.a.a.a_2): written from this app's callers. */
package c.n.a.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import c.n.a.a.c.c_2;

import java.util.List;

public abstract class a_2<T> extends RecyclerView.Adapter<c_2> {
    private final Context context;
    private final int layoutId;
    private final List<T> datas;
    private b_2.c_2 listener;

    public a_2(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    public abstract void a(c_2 holder, T t, int position);

    public List<T> e() {
        return datas;
    }

    public void a(b_2.c_2 listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public c_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        final c_2 holder = new c_2(LayoutInflater.from(context).inflate(layoutId, parent, false));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.a(v, holder, holder.getAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(v -> listener != null && listener.b(v, holder, holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(c_2 holder, int position) {
        a(holder, datas.get(position), position);
    }
}
