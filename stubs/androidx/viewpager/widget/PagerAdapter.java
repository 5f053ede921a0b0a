/* Stand-in for androidx PagerAdapter: written from this app's callers (FragmentTabAdapter via FragmentPagerAdapter, ViewPager, TabLayout). */
package androidx.viewpager.widget;

import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Returns nothing, unlike androidx, where it returns the page's key object.
     */
    public abstract void instantiateItem(ViewGroup container, int position);

    public void finishUpdate(ViewGroup container) {
    }

    public void setPrimaryItem(ViewGroup container, int position) {
    }
}
