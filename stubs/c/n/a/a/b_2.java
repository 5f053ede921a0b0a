/* Stand-in for zhy baseAdapter's MultiItemTypeAdapter (obfuscated c.n.a.a.b_2): written from this app's callers.
   The app uses only its nested OnItemClickListener c_2; the adapter work is in CommonAdapter a_2, which does not
   extend this class, as an inherited member type c_2 would hide the ViewHolder c.n.a.a.c.c_2 in the app's adapters. */
package c.n.a.a;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class b_2 {
    public interface c_2 {
        void a(View view, RecyclerView.ViewHolder holder, int position);

        boolean b(View view, RecyclerView.ViewHolder holder, int position);
    }
}
