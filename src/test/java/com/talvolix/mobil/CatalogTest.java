/*
 * The film and series catalog screens are driven through Robolectric, which records each started
 * activity's intent instead of starting it. openSection builds MainActivity, waits for a home
 * button's label, clicks the button and builds the ProductsActivity from the recorded intent.
 * openPoster clicks a grid item and builds whichever detail screen that intent names. Before
 * screens start, tests shape the server's answers by editing server.data, then check the visible
 * text through texts() and the server's request log. logIn, openSection, openPoster and pressPlay
 * are shared with CastTest.
 */
package com.talvolix.mobil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogTest extends AppTest {

    /** As the login screen leaves it. */
    static void logIn(BackendServer server) {
        // The token comes from the server itself, so authorized requests pass, and commit() writes
        // it before the next screen reads the preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Authorization", "bearer " + server.issueToken("user@example.com"))
                .putString("USERLOGIN", "true").commit();
    }

    /** Starts the app and opens the section of a home button. */
    static ProductsActivity openSection(int button) {
        // setup() runs create, start and resume, which starts the app's init and menu requests.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home buttons take their labels from the menu tree, so a non-empty label shows the
        // tree has been applied before the click.
        waitFor(() -> !texts(main.findViewById(button)).isEmpty());
        main.findViewById(button).performClick();
        // The click only records an intent; the section screen is built from it here.
        return Robolectric.buildActivity(ProductsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Finds the poster grid inside the view of the pager page's fragment, reached through the
     * adapter.
     */
    static GridView grid(ProductsActivity section, int page) {
        ViewPager pager = section.findViewById(R.id.mPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.gridPosters);
    }

    /** Clicks the poster at position on a page of the section and starts the screen it opens. */
    static <T extends Activity> T openPoster(ProductsActivity section, int page, int position, Class<T> screen) {
        GridView grid = grid(section, page);
        // Waits until the page's data is in and holds more than position items, so the item
        // clicked below exists.
        waitFor(() -> grid.getAdapter() != null && grid.getCount() > position);
        // The position is passed as both position and id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = shadowOf(section).getNextStartedActivity();
        // Fails early if the poster opened a different kind of screen than the caller expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Presses Play once the film page holds both answers that the ticket needs: versions (which show the button) and detail. */
    static void pressPlay(SingleContentDetailActivity film) {
        // The ticket request needs both the versions answer (which makes the button visible) and
        // the detail answer (which fills the original title), so pressing before both have arrived
        // would not reach the ticket.
        waitFor(() -> film.findViewById(R.id.btnPlay).getVisibility() == View.VISIBLE
                && ((TextView) film.findViewById(R.id.txtDetailTitleOrg)).getText().length() > 0);
        film.findViewById(R.id.btnPlay).performClick();
    }

    @Test
    public void aSectionListsEachCategoryPageByPage() {
        ProductsActivity films = openSection(R.id.BtnMainFilm);
        // The first page of a category holds 24 posters.
        waitFor(() -> grid(films, 0).getAdapter() != null && grid(films, 0).getCount() == 24);
        // Selecting the last item, position 23, loads the next page, which brings the grid to 30
        // posters: six more.
        grid(films, 0).setSelection(23);
        waitFor(() -> grid(films, 0).getCount() == 30);

        ((ViewPager) films.findViewById(R.id.mPager)).setCurrentItem(1);
        // Page 1 is the next category, and its header shows that category's name.
        waitFor(() -> texts(films.findViewById(R.id.headerContainer)).contains("Komedi"));
        assertEquals("Yanlis Adres", texts(grid(films, 1)).get(0));
    }

    @Test
    public void backWithTheFilterListOpenOnlyClosesTheList() {
        ProductsActivity films = openSection(R.id.BtnMainFilm);
        // The filter list is looked up first, so its visibility can be watched across both back
        // presses.
        View list = films.findViewById(R.id.lstFilter);
        // Tapping the header opens the filter list.
        films.findViewById(R.id.headerContainer).performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE);

        // The first back only hides the list; the screen stays.
        films.onBackPressed();
        waitFor(() -> list.getVisibility() != View.VISIBLE);
        assertFalse(films.isFinishing());
        // With the list closed, back finishes the screen as usual.
        films.onBackPressed();
        assertTrue(films.isFinishing());
    }

    @Test
    public void aFilmOpensWithItsDataVersionsPosterAndShare() throws Exception {
        logIn(server);
        SingleContentDetailActivity film = openPoster(openSection(R.id.BtnMainFilm), 0, 1, SingleContentDetailActivity.class);
        // Waits until the play panel and the detail fields (title, year label, year and length)
        // have all been filled.
        waitFor(() -> texts(film.findViewById(R.id.panelPlay)).contains("Izle")
                && texts(film.findViewById(android.R.id.content)).containsAll(Arrays.asList("Kizil Sinir", "Yil", "2002", "87 dk")));

        film.findViewById(R.id.imgDetailPoster).performClick();
        // The poster screen is built from the recorded intent so that it requests the image.
        Robolectric.buildActivity(DisplayPosterActivity.class, shadowOf(film).getNextStartedActivity()).setup();
        waitFor(() -> server.log.contains("GET /posters/1002.png"));

        // Gives the share provider time to store its intent in the chooser model.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The chooser model is not public API, so its static get is looked up and called by
        // reflection, with a null receiver.
        Method get = Class.forName("androidx.appcompat.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        // The model is keyed by the default share history file, the one ShareActionProvider uses
        // unless told otherwise.
        Object shared = get.invoke(null, film, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method intent = shared.getClass().getMethod("getIntent");
        intent.setAccessible(true);
        // The share intent's subject is the film's title.
        assertEquals("Kizil Sinir", ((Intent) intent.invoke(shared)).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aPosterTappedOnAContentWithoutMediaOpensTheDefaultPoster() {
        JsonArray contents = server.data("catalog").getAsJsonArray("contents");
        // Setting media to JSON null gives these entries no media at all, not merely an empty
        // object.
        contents.get(1).getAsJsonObject().add("media", JsonNull.INSTANCE); // the film Kizil Sinir
        contents.get(35).getAsJsonObject().add("media", JsonNull.INSTANCE); // the series Mahalle
        // The film and the series are opened in turn, each from its own section.
        SingleContentDetailActivity film = openPoster(openSection(R.id.BtnMainFilm), 0, 1, SingleContentDetailActivity.class);
        MultiProductDetailActivity series = openPoster(openSection(R.id.BtnMainSeries), 0, 0, MultiProductDetailActivity.class);
        for (Activity screen : new Activity[] {film, series}) {
            // The poster is tapped only after the title is filled, so the screen has applied the
            // content answer without media.
            waitFor(() -> ((TextView) screen.findViewById(R.id.txtDetailTitleOrg)).getText().length() > 0);
            screen.findViewById(R.id.imgDetailPoster).performClick();
            Intent poster = shadowOf(screen).getNextStartedActivity();
            assertEquals(DisplayPosterActivity.class.getName(), poster.getComponent().getClassName());
            // With no media the poster screen gets no image URL extra, which leaves it on its
            // default image.
            assertNull(poster.getStringExtra("com.talvolix.imageurl"));
        }
    }

    @Test
    public void aSeriesOpensWithItsSeasonsAsTabsListingTheirEpisodes() {
        MultiProductDetailActivity series = openPoster(openSection(R.id.BtnMainSeries), 0, 0, MultiProductDetailActivity.class);
        TabHost tabs = series.findViewById(android.R.id.tabhost);
        // Waits until both season tabs and an episode from each season are shown.
        waitFor(() -> texts(tabs).containsAll(Arrays.asList("SEZON 1", "SEZON 2", "Mahalle S1 B4", "Mahalle S2 B3")));
        for (Fragment page : series.getSupportFragmentManager().getFragments()) {
            // The season id argument tells the two season pages apart; "20012" is season two.
            boolean second = page.getArguments().getString("com.talvolix.selectedSeasonId").equals("20012");
            assertEquals(second ? "Mahalle S2 B1" : "Mahalle S1 B1", texts(page.getView()).get(0));
            // Season one lists 4 episodes and season two lists 3.
            assertEquals(second ? 3 : 4, ((ListView) page.getView().findViewById(R.id.listview_episodes)).getCount());
        }
    }

    @Test
    public void anUnknownContentGetsTheServersMessage() {
        // Id 999 is not in the catalog, so the server answers with an error message rather than
        // content.
        Intent intent = new Intent().putExtra("com.talvolix.selectedProduct", "999")
                .putExtra("com.talvolix.selectedCategory", "film-action");
        Robolectric.buildActivity(SingleContentDetailActivity.class, intent).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog shows the server's message text, which names the requested id.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Icerik bulunamadi: 999"));
    }
}
