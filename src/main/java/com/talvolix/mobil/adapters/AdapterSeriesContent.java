/*
 * Pages through a series' seasons, one page per Season in the list, with each page's tab title
 * taken from the season name. getItem builds a SeasonsEpisodesFragment for the requested season
 * when the pager asks for one, and getCount ties the page count to the size of the season list.
 */
package com.talvolix.mobil.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talvolix.mobil.fragments.SeasonsEpisodesFragment;
import com.talvolix.mobil.resItems.Season;

import java.util.List;

public class AdapterSeriesContent extends FragmentPagerAdapter {
	
	private static Fragment[] fragments;
	
	List<Season> mSeasons;
	
	public AdapterSeriesContent(FragmentManager fm, List<Season> seasons) {
		super(fm);
		this.mSeasons = seasons;
		fragments = new Fragment[mSeasons.size()];
		for (int i = 0; i < mSeasons.size(); i++) {
			Fragment fragment = SeasonsEpisodesFragment.newInstance(mSeasons.get(i));
	        fragment.setRetainInstance(true);	        
	        fragments[i] = fragment;
		}		
	}

	@Override
	public Fragment getItem(int position) {
		return SeasonsEpisodesFragment.newInstance(mSeasons.get(position));
	}

	@Override
	public int getCount() {		
		return mSeasons.size();
	}

	@Override
    public CharSequence getPageTitle(int position) {
        return mSeasons.get(position).getName();
    }

}
