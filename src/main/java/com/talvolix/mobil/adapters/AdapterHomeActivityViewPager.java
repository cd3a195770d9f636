/*
 * Backs a view pager with one OptionsFragment for each SubMenuItem, and each page is titled with
 * the item's name. All fragments are created in the constructor with their menu index and retained
 * across configuration changes. getItem hands back the prebuilt instance instead of building a new
 * one.
 */
package com.talvolix.mobil.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talvolix.mobil.LiveProductsActivity;
import com.talvolix.mobil.items.SubMenuItem;

import java.io.Serializable;
import java.util.List;

public class AdapterHomeActivityViewPager extends FragmentStatePagerAdapter implements Serializable {
      /**
       * Transient, so serializing the adapter leaves the fragments out, and after deserialization
       * this field is null.
       */
      private  transient Fragment[] fragments;
    private static final long serialVersionUID = -1524371053062672440L;
    private List<SubMenuItem> menu;

    public AdapterHomeActivityViewPager(FragmentManager manager, List<SubMenuItem> menu) {
        super(manager);
        this.menu = menu;
        // Each adapter keeps its own array, so instances do not share fragments.
        fragments = new Fragment[menu.size()];

        // Each fragment is created with its index, which is the same position at which getItem
        // returns it.
        for (int i = 0; i < menu.size(); i++) {

            Fragment fragment = LiveProductsActivity.OptionsFragment.newInstance(i);
            fragment.setRetainInstance(true);
            fragments[i]= fragment;
        }

    }


    @Override
    public int getCount() {
        // The count comes from the menu list, which must keep the size it had at construction
        // because the fragments array was sized from it.
        return this.menu.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }


    @Override
    public String getPageTitle(int position) {
        return this.menu.get(position).getItemName();
    }
}
