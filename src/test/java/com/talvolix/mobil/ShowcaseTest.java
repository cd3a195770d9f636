/*
 * Tests the home screen's showcase pager. The test waits until the first banner's image and the
 * sport button have loaded, then checks that there are four banners. It then clicks a film banner
 * into its detail page and a section banner into ProductsActivity at that section's menu position.
 */
package com.talvolix.mobil;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShowcaseTest extends AppTest {

    /**
     * Reaches a banner's image through the tag the pager adapter gives each page fragment,
     * "android:switcher:" plus the pager id and the position; the page's fragment must already
     * exist.
     */
    private static ImageView banner(MainActivity main, int position) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
                .getView().findViewById(R.id.galleryImageView);
    }

    @Test
    public void theBannersShowAndAFilmOrASectionBannerOpensIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // Each retry idles the main looper for 100 ms before checking again.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the image loader's batch delay
            return pager.getAdapter() != null && banner(main, 0).getDrawable() != null
                    && texts(main.findViewById(R.id.BtnMainSport)).contains("Spor");
        });
        assertEquals(4, pager.getAdapter().getCount());

        banner(main, 0).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        SingleContentDetailActivity film = Robolectric.buildActivity(SingleContentDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(film.findViewById(android.R.id.content)).contains("Kizil Takip"));

        // "spor" is the Sport section, the third entry of the main menu
        banner(main, 1).performClick();
        Intent section = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), section.getComponent().getClassName());
        // Position 2, counted from 0, is the third menu entry.
        assertEquals(2, section.getIntExtra("mainmenupos", -1));
    }
}
