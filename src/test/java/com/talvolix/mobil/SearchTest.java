package com.talvolix.mobil;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    private SearchProductActivity search(String query) {
        return Robolectric.buildActivity(SearchProductActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
    }

    @Test
    public void aSearchShowsTheCallsErrorAndItsQueryComesBackAsASuggestion() {
        SearchProductActivity activity = search("kral");
        assertEquals("Arama: kral", ((TextView) activity.findViewById(R.id.txtSearchHeader)).getText().toString());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.err_io), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        Uri suggest = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        waitFor(() -> {
            try (Cursor c = activity.getContentResolver().query(suggest, null, " ?", new String[] {"kra"}, null)) {
                return c.moveToFirst() && c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)).equals("kral");
            }
        });
    }

    @Test
    public void aResultOpensItsDetailPageWithItsId() {
        SearchProductActivity activity = search("kral");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // the answer parseProductsDataJason reads, as a search server would send it
        StringBuilder product = new StringBuilder("[{\"ProductId\":\"42\",\"isPermitted\":true,\"isSeries\":false,\"ObjReleases\":null");
        for (String key : new String[] {"poster", "titleCaps", "titleRegional", "titleOriginal", "genre", "directors", "casts",
                "durationMin", "licenceDescription", "officialRating", "officialReview", "yearProduct", "productType"})
            product.append(",\"").append(key).append("\":\"Kral\"");
        activity.parseProductsDataJason(product.append("}]").toString());
        ListView list = activity.findViewById(R.id.ListViewSearchProduct);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("42", detail.getStringExtra("com.talvolix.selectedProduct"));
        assertEquals("999999", detail.getStringExtra("com.talvolix.selectedCategory"));
    }
}
