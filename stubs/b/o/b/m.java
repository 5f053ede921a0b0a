/* Stand-in for androidx FragmentPagerAdapter (obfuscated b.o.b.m): written from this app's callers. */
package b.o.b;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class m extends PagerAdapter {
    private final h_2 manager;
    private final List<Fragment> added = new ArrayList<>();

    public m(h_2 manager) {
        this.manager = manager;
    }

    public abstract Fragment c(int position);

    @Override
    public void instantiateItem(ViewGroup container, int position) {
        Fragment fragment = c(position);
        if (!fragment.isAdded()) {
            manager.a().beginTransaction().add(container.getId(), fragment).commitAllowingStateLoss();
        }
        added.add(fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        manager.a().executePendingTransactions();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position) {
        for (int i = 0; i < added.size(); i++) {
            added.get(i).setUserVisibleHint(i == position);
        }
    }
}
