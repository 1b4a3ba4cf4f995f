/*
 * Gives the ViewPager one RitualsTabFragment per tab, taking the ritual id from that tab's tag.
 */
package com.altazo.reader.rituals;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

public class RitualsPagerAdapter extends FragmentStatePagerAdapter {
    private TabLayout tabLayout;
    private int mNumOfTabs;

    RitualsPagerAdapter(FragmentManager fm, TabLayout tabLayout) {
        super(fm);
        this.tabLayout = tabLayout;
        // Read once here, so tabs added later are not paged.
        this.mNumOfTabs = tabLayout.getTabCount();
    }

    @Override
    public Fragment getItem(int position) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        int ritual_id = 0;
        // A tab without a tag yields ritual id 0.
        if (tab.getTag() != null) {
            ritual_id = Integer.parseInt(tab.getTag().toString());
        }
        return new RitualsTabFragment(position, ritual_id);
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
