/*
 * Robolectric tests of product search. Each test starts SearchProductActivity with an
 * ACTION_SEARCH intent and waits for the result list to fill from the server's catalogue. The
 * tests check titles, poster requests, paging past the first page, a follow-up query delivered
 * through onNewIntent, the empty state and the suggestion provider. Where a test needs more data,
 * it edits the server's catalogue before the activity starts.
 */
package com.talvolix.mobil;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    /**
     * Builds and sets up the search screen with the query under SearchManager.QUERY, the way a
     * submitted search arrives.
     */
    private SearchProductActivity search(String query) {
        return Robolectric.buildActivity(SearchProductActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
    }

    @Test
    public void aWordListsTheMatchingTitlesWithPostersAndAResultOpensItsDetailPage() {
        SearchProductActivity activity = search("kizil");
        assertEquals("Arama: kizil", ((TextView) activity.findViewById(R.id.txtSearchHeader)).getText().toString());
        ListView list = activity.findViewById(R.id.ListViewSearchProduct);
        waitFor(() -> list.getCount() == 3);
        // populateItems makes the ListView create its row views so that texts can read the titles
        // from them.
        shadowOf(list).populateItems();
        assertTrue(texts(list).containsAll(Arrays.asList("Kizil Takip", "Kizil Sinir", "Kizil Gorev")));
        waitFor(() -> server.log.containsAll(Arrays.asList("GET /posters/1001.png", "GET /posters/1002.png", "GET /posters/1003.png")));

        // Position 1 must open Kizil Sinir, and the detail screen built from the started intent
        // must show its title, year and running time.
        shadowOf(list).performItemClick(1);
        SingleContentDetailActivity film = Robolectric.buildActivity(SingleContentDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(film.findViewById(android.R.id.content)).containsAll(Arrays.asList("Kizil Sinir", "2002", "87 dk")));
    }

    @Test
    public void aNewQueryAfterPagingListsItsOwnFirstPage() {
        // a catalogue where "takip" fills more than one page of 48
        JsonArray contents = server.data("catalog").getAsJsonArray("contents");
        // Adds 40 copies of the first catalogue entry, with ids 5000 to 5039 and titles "Takip 0"
        // to "Takip 39", so the matches for "takip" exceed one page of 48.
        for (int i = 0; i < 40; i++) {
            JsonObject film = contents.get(0).getAsJsonObject().deepCopy();
            film.addProperty("id", String.valueOf(5000 + i));
            film.getAsJsonObject("localizable_title").addProperty("title", "Takip " + i);
            contents.add(film);
        }
        SearchProductActivity activity = search("takip");
        ListView list = activity.findViewById(R.id.ListViewSearchProduct);
        // The first page holds 48 rows; selecting the last row brings the next page, and the total
        // of 50 means that page added the last 2 matches.
        waitFor(() -> list.getCount() == 48);
        list.setSelection(47);
        waitFor(() -> list.getCount() == 50);

        // A new query on the same activity must replace the 50 paged rows with only the 3 "kizil"
        // matches instead of appending to them.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "kizil"));
        waitFor(() -> list.getCount() == 3);
        shadowOf(list).populateItems();
        assertTrue(texts(list).containsAll(Arrays.asList("Kizil Takip", "Kizil Sinir", "Kizil Gorev")));
    }

    @Test
    public void aWordMatchingNothingShowsTheEmptyResultAndThreeLettersBringServerTitlesBesidePastQueries() {
        SearchProductActivity activity = search("sessizlik");
        waitFor(() -> texts(activity.findViewById(android.R.id.content)).contains(activity.getString(R.string.str_empty_data)));

        // as the search box asks the searchable's provider for what is typed
        Uri suggest = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // Queries the suggestion provider as the search box would, with "ses" as the selection
        // argument, and retries until the list is the past query first and then three server
        // titles, each shown as "title (title)".
        waitFor(() -> {
            List<String> offered = new ArrayList<>();
            // try-with-resources closes the cursor on every retry.
            try (Cursor c = activity.getContentResolver().query(suggest, null, " ?", new String[] {"ses"}, null)) {
                while (c.moveToNext())
                    offered.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
            return offered.equals(Arrays.asList("sessizlik", "Sessiz Takip (Sessiz Takip)", "Sessiz Sinir (Sessiz Sinir)",
                    "Sessiz Gorev (Sessiz Gorev)"));
        });
    }
}
