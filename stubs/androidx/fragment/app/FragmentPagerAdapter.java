/* Stand-in for androidx FragmentPagerAdapter: written from this app's callers. */
package androidx.fragment.app;

import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager manager;
    private final List<Fragment> added = new ArrayList<>();

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        if (!fragment.isAdded()) {
            manager.framework().beginTransaction().add(container.getId(), fragment).commitAllowingStateLoss();
        }
        added.add(fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        manager.framework().executePendingTransactions();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position) {
        for (int i = 0; i < added.size(); i++) {
            // Sets the hint by index in the order the pages were added; androidx sets it on the
            // primary item's fragment and clears it on the previous one.
            added.get(i).setUserVisibleHint(i == position);
        }
    }
}
