// Stand-in for the ViewPagerIndicator library's IconPagerAdapter (the served build of the library
// is written against the old support ViewPager, which an androidx ViewPager can't be handed to).
package com.viewpagerindicator;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
