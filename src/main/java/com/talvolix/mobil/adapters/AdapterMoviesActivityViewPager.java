/*
 * Backs a view pager with one ProductsFragment for each SubMenuItem, built in the constructor and
 * retained across configuration changes. Page titles come from the item names, and getItem returns
 * the prebuilt fragment for each position.
 */
package com.talvolix.mobil.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talvolix.mobil.ProductsActivity;
import com.talvolix.mobil.items.SubMenuItem;

import java.io.Serializable;
import java.util.List;

public class AdapterMoviesActivityViewPager extends FragmentPagerAdapter implements Serializable {
    /**
     * Transient, so serializing the adapter leaves the fragments out.
     */
    private transient Fragment[] fragments;
   private static final long serialVersionUID = 2889771523563527255L;
    private List<SubMenuItem> menu;

    
	public AdapterMoviesActivityViewPager(FragmentManager fm,List<SubMenuItem> menu) {
		super(fm);
		this.menu=menu;
         // Each adapter keeps its own array, so instances do not share fragments.
         fragments = new Fragment[this.menu.size()];

        for (int i = 0; i <this.menu.size() ; i++) {
			Fragment fragment = ProductsActivity.ProductsFragment.newInstance(i);
            fragment.setRetainInstance(true);
            fragments[i] =fragment;
        	
		}
	}

	@Override
	public int getCount() {
		
		// The count must match the array length, so the menu must not change size after
		// construction or getItem would index past the array.
		return this.menu.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}



    @Override
    public String getPageTitle(int position) {

        return   this.menu.get(position).getItemName();
    }

}
