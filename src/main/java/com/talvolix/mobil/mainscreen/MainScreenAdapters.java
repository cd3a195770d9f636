/*
 * Supplies two pager adapters for the main screen: one yields five slide pages built by position,
 * the other turns each entry of a caller-supplied showcase list into a page fragment titled with
 * that entry's title. The showcase adapter keeps the list it is given and reads it on every call,
 * so that list must stay non-null while the pager uses it.
 */
package com.talvolix.mobil.mainscreen;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talvolix.mobil.fragments.ScreenSlidePageFragment;
import com.talvolix.mobil.fragments.ShowCaseFragment;
import com.talvolix.mobil.resItems.ShowCaseResponse;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class MainScreenAdapters
{
	private static final int NUM_PAGES = 5;
	protected static final String[] CONTENT = new String[]{"This", "Is", "A", "Test"};
	
	/**
	 * Slide Fragment Adapter
	 * */
	public static class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter 
	{
		public ScreenSlidePagerAdapter(FragmentManager fragmentManager) 
		{
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) 
		{
			return ScreenSlidePageFragment.create(position);
		}

		@Override
		public int getCount() 
		{
			return NUM_PAGES;
		}
	}
	
	public static class ShowCaseAdapter extends FragmentPagerAdapter implements IconPagerAdapter 
	{
		private int mCount = CONTENT.length;
		List<ShowCaseResponse.ShowCaseData> mItems;
		
		public ShowCaseAdapter(FragmentManager fm, List<ShowCaseResponse.ShowCaseData> showCaseResponses) 
		{
			super(fm);
			this.mItems = showCaseResponses;
		}
		
		@Override
		public Fragment getItem(int position)
		{
			// Reads the entry at position three times to pass its image URL, title and target URI,
			// plus a fixed "2", to the fragment factory.
			Fragment f = ShowCaseFragment.newInstance(mItems.get(position).getImage_url(),mItems.get(position).getTitle(),mItems.get(position).getTarget_uri(),"2");
		    return f;
		}
		
		@Override
		public int getCount() 
		{
			return mItems.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
		 return mItems.get(position).getTitle();
		}
		
		public void setCount(int count) 
		{
			// A count of 0 or 11 is ignored with no refresh; a count of 3 is stored and the pager
			// is told its data changed.
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getIconResId(int index) 
		{
			return 0;
		}
	}
}
