/*
 * Opens the live screens from the home screen: openSection waits for the menu labels, clicks a
 * home button and builds LiveProductsActivity from the intent that the click records. channelList
 * waits until the first catalog's channel list exists and shows rows. Both helpers are shared with
 * LivePlayerTest and CastTest, and the tests here check paging, the screen-view hit and the match
 * grid.
 */
package com.talvolix.mobil;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.talvolix.mobil.helpers.ApplicationTrack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live TV and the matches of the week, opened from the home screen. */
public class LiveListTest extends AppTest {

    /** The screen a home screen button starts, started. */
    static LiveProductsActivity openSection(int buttonId) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Film label shows the menu tree is applied, whichever button is then clicked.
        waitFor(() -> texts(home.findViewById(R.id.BtnMainFilm)).contains("Film"));
        home.findViewById(buttonId).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(LiveProductsActivity.class, intent).setup().get();
    }

    /** The live TV list of the first catalog once it shows channels. */
    static ListView channelList(LiveProductsActivity live) {
        // The list view is created with its page, so it may not exist yet as well as being empty.
        waitFor(() -> live.findViewById(R.id.ListViewLiveCHannels) != null
                && ((ListView) live.findViewById(R.id.ListViewLiveCHannels)).getCount() > 0);
        return live.findViewById(R.id.ListViewLiveCHannels);
    }

    @Test
    public void liveTvListsTheChannelsWithNowAndNextAndPagesOn() {
        ListView list = channelList(openSection(R.id.BtnMainLiveTv));
        // The first page holds 24 channels.
        assertEquals(24, list.getCount());
        List<String> row = texts(list.getAdapter().getView(0, null, list));
        assertEquals("Haber 1", row.get(0));
        // A row shows exactly three texts; one more or fewer fails.
        assertEquals(3, row.size()); // name, now, next

        // Selecting the last row, position 23, loads the next page, which brings the list to 30
        // channels.
        list.setSelection(23);
        waitFor(() -> list.getCount() == 30);
    }

    @Test
    public void swipingToAnotherPageRecordsItsScreenView() {
        LiveProductsActivity live = openSection(R.id.BtnMainLiveTv);
        ((ViewPager) live.findViewById(R.id.mPager)).setCurrentItem(1);
        List<Map<String, String>> hits = ((ApplicationTrack) RuntimeEnvironment.getApplication()).getTracker().getHits();
        // The latest hit's screen name joins the section and the page title with a slash.
        assertEquals("Canli TV/Spor Kanallari", hits.get(hits.size() - 1).get("&cd"));
    }

    @Test
    public void matchesListTheWeeksMatchesWithTeams() {
        LiveProductsActivity live = openSection(R.id.BtnMainMatchesOfWeek);
        // The week's matches are loaded once the grid shows three of them.
        waitFor(() -> live.findViewById(R.id.gridLiveSports) != null
                && ((GridView) live.findViewById(R.id.gridLiveSports)).getCount() == 3);
        GridView grid = live.findViewById(R.id.gridLiveSports);
        // Item 2 is a finished match, so it shows both teams and its score.
        List<String> finished = texts(grid.getAdapter().getView(2, null, grid));
        assertTrue(finished.toString(), finished.containsAll(List.of("Timsahlar", "Martilar", "2 : 2")));
    }
}
