/*
 * Answers search-suggestion queries with the stored recent queries first, followed by product
 * matches fetched from the server. The base recent-suggestions query supplies the saved rows, and
 * query copies them into a MatrixCursor laid out by COLUMNS. GetSearchDataForSearchProvider then
 * posts the typed text as a search for page 1 with a page size of 10 and appends one row per
 * product returned. The network call runs inside query, before the cursor is returned.
 */
package com.talvolix.mobil;

import android.app.SearchManager;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.talvolix.mobil.connection.util.HTTPConnection;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.items.ProductItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {

	public static final String AUTHORITY = "com.talvolix.mobil.SearchSuggestionProvider";
	public static final int MODE = DATABASE_MODE_QUERIES;
	/**
	 * Column order matches both createRow overloads: id, display text, query text, format and
	 * icon.
	 */
	private static final String[] COLUMNS = { "_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_QUERY, SearchManager.SUGGEST_COLUMN_FORMAT,
			SearchManager.SUGGEST_COLUMN_ICON_1 };

	private Context mContext;

	public SearchSuggestionProvider() {
		// setupSuggestions is called in the constructor, so AUTHORITY and MODE are set before the
		// base provider handles any query.
		setupSuggestions(AUTHORITY, MODE);
	}

	@Override
	public boolean onCreate() {
		mContext = getContext();
		return super.onCreate();
	}

	// Recent queries followed by product suggestions from the server
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);

		MatrixCursor newcursor = new MatrixCursor(COLUMNS);

		// Each saved query is copied with its own id, text, query, format and icon, so recent
		// queries come before any product rows.
		while (cursor.moveToNext()) {

			String searchWord = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));

			newcursor.addRow(createRow(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)), searchWord, cursor
					.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)), cursor
					.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_FORMAT)), cursor
					.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1))));

		}
		cursor.close();

		// selectionArgs[0] is the text typed so far; it is used as the search keyword.
		String query = selectionArgs[0];

		return GetSearchDataForSearchProvider(query, newcursor);

	}

	/**
	 * Product rows use format "0" and the platform search icon, and the product's original title
	 * becomes the query sent when the row is chosen.
	 */
	private Object[] createRow(Integer id, String text, String intentData) {

		return new Object[] { id, text, intentData, "0", android.R.drawable.ic_menu_search };

	}

	private Object[] createRow(Integer id, String text, String intentData, String format, String icon) {

		return new Object[] { id, text, intentData, format, icon };

	}

	private MatrixCursor GetSearchDataForSearchProvider(String strSearchWord, MatrixCursor matrixCursor) {

		String strSearchText = strSearchWord;

		// Text of two characters or fewer skips the server call, leaving only the recent queries
		// in the cursor.
		if (strSearchText.length() > 2) {

			JSONStringer userJson = new JSONStringer();
			try {
				userJson.object().key("keyword").value(strSearchText).key("pageInd").value("1").key("pageSize").value("10").endObject();
			} catch (JSONException ex) {
				mContext.getResources().getString(R.string.err_data);
			}

			HTTPConnection userWithdd = new HTTPConnection();
			String urlParameters = new Helper().SERVICE_URL_SEARCH;

			String jsonString = userWithdd.postUrlData(mContext, urlParameters, userJson);

			if (jsonString.length() > 0) {

				try {
					JSONArray jsonArrayLevel_1 = new JSONArray(jsonString);
					int lengthJsonArr = jsonArrayLevel_1.length();

					for (int i = 0; i < lengthJsonArr; i++) {

						ProductItem productItem = new ProductItem();
						productItem.setProductId(jsonArrayLevel_1.getJSONObject(i).getString("ProductId"));
						productItem.setTitleRegional(jsonArrayLevel_1.getJSONObject(i).getString("titleRegional"));
						productItem.setTitleOriginal(jsonArrayLevel_1.getJSONObject(i).getString("titleOriginal"));

						// The row id is ProductId parsed as an integer. The display text reads as
						// the original title followed by the regional title in brackets, for
						// example an original "A" and a regional "B" give "A (B)".
						matrixCursor.addRow(createRow(Integer.valueOf(productItem.getProductId()), productItem.getTitleOriginal() + " (" + productItem.getTitleRegional() + ")"
								, productItem.getTitleOriginal()));

					}

				} catch (JSONException e) {

				}
			}
		}

		return matrixCursor;

	}
}
