/*
 * Runs a product search from a search intent and shows the results in a list that loads more pages
 * as the user scrolls. handleIntent saves the query as a recent suggestion and calls
 * SearchProduct, which resets paging and starts a getSearchData task. The task posts the keyword,
 * page number and page size, and onPostExecute passes the reply to parseProductsDataJason. That
 * method fills SearchItems and calls populateSearchData to bind or refresh the adapter. Reaching
 * the end of the list raises PageNum and starts the next task; IsLoading and IsDataFinished block
 * further requests while one is pending or after a later page comes back empty.
 */
package com.talvolix.mobil;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talvolix.mobil.adapters.AdapterProductSearch;
import com.talvolix.mobil.connection.util.HTTPConnection;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.items.ProductItem;
import com.talvolix.mobil.items.Releases;
import com.talvolix.mobil.views.BusyWheel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class SearchProductActivity extends AppCompatActivity {

    private Context mContext;
    private Tracker mGaTracker;
    private String TAG = "PRODUCT-SEARCH";
    /**
     * Holds the most recent search task so that a new search, the next page or onDestroy can
     * cancel it while it runs; only one task is tracked at a time.
     */
    private AsyncTask<String, String, String> searchDataTask;
    private AdapterProductSearch adapter;
    /**
     * Result list shared by parsing and display: page 1 replaces it with a new list, and later
     * pages append to it; the adapter is built on this list.
     */
    private ArrayList<ProductItem> SearchItems;
    private ListView searchListView;
    private BusyWheel progress;
    private ProgressBar progressPaging;
    private TextView TxtEmptyData;

    /**
     * PageSize is sent with every request and also sets the scroll threshold in onScroll; PageNum
     * is the page the current or next request asks for and starts at 1.
     */
    private int PageSize = 48;
    private int PageNum = 1;
    /**
     * IsLoading stays true from the start of a next-page request until its onPostExecute, so
     * onScroll cannot start a second one; IsDataFinished is set once a later page returns nothing
     * and is cleared only by a new search.
     */
    private boolean IsLoading = false;
    private boolean IsDataFinished = false;

    /**
     * Text of the current search, reused by onScroll when it requests the next page.
     */
    private String QUERY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mContext = this;

        // Orientation is locked only when Helper.isAuto returns false: landscape on tablets and
        // portrait otherwise. It is requested before super.onCreate and setContentView.
        if (!Helper.isAuto(this)) {

            if (Helper.isTablet(mContext)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_product);

        searchListView = (ListView) findViewById(R.id.ListViewSearchProduct);
        progress = (BusyWheel) findViewById(R.id.progressBar);
        progressPaging = (ProgressBar) findViewById(R.id.progressPaging);
        TxtEmptyData = (TextView) findViewById(R.id.txtEmptyDataMessage);

        // Obtain the shared Tracker instance.
        ApplicationTrack application = (ApplicationTrack) mContext.getApplicationContext();
        mGaTracker = application.getTracker();

        // The launching intent is handled at once, so a start with ACTION_SEARCH runs the search
        // immediately; any other action leaves the list empty.
        handleIntent(getIntent());

    }

    /**
     * Called when {@code startActivity} is called while this activity is running.
     * The {@link Intent} that requested this Activity is given as argument.
     * It may be used instead of the getIntent().
     */
    @Override
    public void onNewIntent(Intent intent) {
        // setIntent keeps getIntent in step with the newest search before the same path as
        // onCreate runs.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // Only ACTION_SEARCH intents are acted on. The query is stored under the same AUTHORITY
        // and MODE that SearchSuggestionProvider uses, so it appears among its recent suggestions.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            String query = intent.getStringExtra(SearchManager.QUERY);
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);

            suggestions.saveRecentQuery(query, null);
            SearchProduct(query);

        }

    }

    /**
     * Starts a fresh search: logs a screen view named after the query, shows the query in the
     * header, resets paging, cancels any running task and starts a new one with the busy wheel
     * shown.
     */
    private void SearchProduct(String query) {

        mGaTracker.setScreenName("Product-Search/" + query);
        mGaTracker.send(new HitBuilders.AppViewBuilder().build());

        TextView header = (TextView)findViewById(R.id.txtSearchHeader);
        header.setText(mContext.getResources().getString(R.string.str_search) + query);

        // These resets must happen before the task starts, because doInBackground reads PageNum
        // and parseProductsDataJason creates a new list only when PageNum is 1 or less.
        QUERY = query;
        PageNum = 1;
        IsDataFinished = false;
        IsLoading = false;

        // Only a RUNNING task is cancelled here; a task cancelled with cancel(true) gets
        // onCancelled instead of onPostExecute, so its reply is never parsed.
        if (searchDataTask != null && searchDataTask.getStatus() == AsyncTask.Status.RUNNING){
            searchDataTask.cancel(true);
        }

        progress.setVisibility(View.VISIBLE);

        searchDataTask = new getSearchData();
        searchDataTask.execute(query);

    }

    /**
     * Binds the list after each reply. With results on page 1 it builds a new adapter over
     * SearchItems and hides the empty message; with results on a later page it only notifies the
     * existing adapter. With no results on page 1 it binds an empty list and shows the empty
     * message; on a later page it marks the data as finished.
     */
    private void populateSearchData() {

        // Local copy of PageNum taken at the start, so every branch below tests the same value.
        int pageNum = PageNum;

        if(SearchItems != null && SearchItems.size() > 0) {

            if (pageNum <= 1){

                TxtEmptyData.setVisibility(View.INVISIBLE);
                adapter = new AdapterProductSearch(SearchItems, this);
                searchListView.invalidate();
                searchListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {

                // Later pages were appended to SearchItems, the list this adapter was given, so a
                // refresh is enough.
                adapter.notifyDataSetChanged();
            }

        } else {

            if (pageNum <= 1) {

                // SearchItems is still null here when page 1 came back empty before any search
                // succeeded.
                if (SearchItems == null) {
                    SearchItems = new ArrayList<ProductItem>();
                }
                SearchItems.clear();
                adapter = new AdapterProductSearch(SearchItems, this);
                searchListView.invalidate();
                searchListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                TxtEmptyData.setVisibility(View.VISIBLE);

            } else {

                // No results on a later page ends paging; onScroll checks this flag before asking
                // for more.
                IsDataFinished = true;
            }
        }

        // Both listeners are set again after every reply, and each call replaces the previous
        // listener. A tap opens MultiProductDetailActivity for series items and
        // SingleContentDetailActivity for other items; both get the product id and the same fixed
        // category value.
        searchListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                if (((ProductItem) parent.getItemAtPosition(position)).isSeries()) {

                    Intent mIntent2 = new Intent(SearchProductActivity.this,
                            MultiProductDetailActivity.class);
                    mIntent2.putExtra("com.talvolix.selectedProduct",
                            ((ProductItem) parent.getItemAtPosition(position)).getProductId());
                    mIntent2.putExtra("com.talvolix.selectedCategory", "999999");
                    startActivity(mIntent2);

                } else {

                    Intent mIntent2 = new Intent(SearchProductActivity.this,
                            SingleContentDetailActivity.class);
                    mIntent2.putExtra("com.talvolix.selectedProduct",
                            ((ProductItem) parent.getItemAtPosition(position)).getProductId());
                    mIntent2.putExtra("com.talvolix.selectedCategory", "999999");
                    startActivity(mIntent2);
                }

            }

        });

        searchListView.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int pageNum = PageNum;

                // A request is made only when the list holds between PageSize and PageSize *
                // (PageNum + 1) items and the last row is visible. Example: on page 1 with 48
                // rows, 48 lies in 48..96, so reaching row 48 asks for page 2. A first page of 30
                // rows never pages, because 30 is below 48.
                if (totalItemCount >= PageSize && totalItemCount <= (PageSize * (pageNum + 1))) {

                    if (firstVisibleItem + visibleItemCount == totalItemCount && IsLoading == false && IsDataFinished == false) {

                        // PageNum is raised before the task starts because doInBackground reads
                        // the field; if the reply is an error, onPostExecute lowers it again.
                        pageNum++;
                        PageNum = pageNum;

                        Log.i(TAG, "Requested Grid Page : " + pageNum);

                        IsLoading = true;
                        progressPaging.setVisibility(View.VISIBLE);

                        // Any running task is cancelled so that only this page's reply reaches
                        // onPostExecute.
                        if (searchDataTask != null && searchDataTask.getStatus() == AsyncTask.Status.RUNNING){
                            searchDataTask.cancel(true);
                        }

                        searchDataTask = new getSearchData();
                        searchDataTask.execute(QUERY);

                    }
                }
            }
        });

    }

    /**
     * Sends the search request off the main thread and returns the raw reply string. onCancelled
     * and onPostExecute run on the main thread, and each hides whichever progress view is showing.
     */
    class getSearchData extends AsyncTask<String, String, String> {

        @Override
        protected void onCancelled() {

            if (progress.getVisibility() == View.VISIBLE) {

                progress.setVisibility(View.INVISIBLE);
            }

            if (progressPaging.getVisibility() == View.VISIBLE) {
                progressPaging.setVisibility(View.INVISIBLE);
            }

            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {

            // Starts empty, so a null params array still sends a request with an empty keyword.
            String strSearchText = "";

            if (params != null)
                strSearchText = params[0];

            JSONStringer userJson = new JSONStringer();
            try {
                // The request body carries the keyword with page index and page size as strings.
                // PageNum is read when the task runs, not when the task object was created.
                userJson.object().key("keyword").value(strSearchText).key("pageInd").value(String.valueOf(PageNum)).key("pageSize").value(String.valueOf(PageSize)).endObject();
            } catch (JSONException ex) {
                mContext.getResources().getString(R.string.err_data);
            }

            HTTPConnection userWithdd = new HTTPConnection();
            String urlParameters = new Helper().SERVICE_URL_SEARCH;

            return userWithdd.postUrlData(mContext, urlParameters, userJson);

        }

        @Override
        protected void onPostExecute(String result) {

            // The flag is cleared before anything else so that scrolling can request a page again
            // after either outcome.
            IsLoading = false;

            if (progress.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.GONE);
            }

            if (progressPaging.getVisibility() == View.VISIBLE) {
                progressPaging.setVisibility(View.INVISIBLE);
            }

            // When Helper.isHandleErrorMessages reports an error, a later page's PageNum is
            // stepped back by one. The next scroll then asks for the same page again; for example,
            // a failed page 3 returns PageNum to 2, and the retry raises it to 3. Otherwise the
            // reply is parsed.
            if (Helper.isHandleErrorMessages(result, mContext)) {

                if (PageNum > 1) {
                    PageNum = PageNum - 1;
                }

            } else {

                parseProductsDataJason(result);
            }

        }

    }

    /**
     * Turns the JSON array reply into ProductItem objects in SearchItems, then calls
     * populateSearchData after an empty reply, a parse error or a full parse.
     */
    void parseProductsDataJason(String jsonString) {

        if (jsonString.length() > 0) {

            // Page 1 starts a new list; later pages append to the existing one and log a screen
            // view that includes the query and page number.
            if (PageNum <= 1) {
                SearchItems = new ArrayList<ProductItem>();
            } else {

                mGaTracker.setScreenName("Application-Product-list/" + QUERY + "/" + String.valueOf(PageNum) + "/");
                mGaTracker.send(new HitBuilders.AppViewBuilder().build());

            }

            try {
                JSONArray jsonArrayLevel_1 = new JSONArray(jsonString);
                int lengthJsonArr = jsonArrayLevel_1.length();

                // An empty array on a later page ends paging; on page 1 an empty list leads to the
                // empty message in populateSearchData.
                if (lengthJsonArr == 0 && PageNum > 1) {
                    IsDataFinished = true;
                }

                for (int i = 0; i < lengthJsonArr; i++) {

                    // Each field is read with getString or getBoolean, which throw JSONException
                    // when a key is missing. One incomplete object therefore ends the loop, and
                    // the items added before it stay in the list.
                    ProductItem productItem = new ProductItem();
                    productItem.setPoster(jsonArrayLevel_1.getJSONObject(i).getString("poster"));
                    productItem.setProductId(jsonArrayLevel_1.getJSONObject(i).getString("ProductId"));
                    productItem.setTitleCaps(jsonArrayLevel_1.getJSONObject(i).getString("titleCaps"));
                    productItem.setTitleRegional(jsonArrayLevel_1.getJSONObject(i).getString("titleRegional"));
                    productItem.setTitleOriginal(jsonArrayLevel_1.getJSONObject(i).getString("titleOriginal"));
                    productItem.setGenre(jsonArrayLevel_1.getJSONObject(i).getString("genre"));
                    productItem.setDirectors(jsonArrayLevel_1.getJSONObject(i).getString("directors"));
                    productItem.setCasts(jsonArrayLevel_1.getJSONObject(i).getString("casts"));
                    productItem.setDurationMin(jsonArrayLevel_1.getJSONObject(i).getString("durationMin"));
                    productItem.setLicenceDescription(jsonArrayLevel_1.getJSONObject(i).getString("licenceDescription"));
                    productItem.setOfficialRating(jsonArrayLevel_1.getJSONObject(i).getString("officialRating"));
                    productItem.setOfficialReview(jsonArrayLevel_1.getJSONObject(i).getString("officialReview"));
                    productItem.setYearProduct(jsonArrayLevel_1.getJSONObject(i).getString("yearProduct"));
                    productItem.setProductType(jsonArrayLevel_1.getJSONObject(i).getString("productType"));
                    productItem.setPermitted(jsonArrayLevel_1.getJSONObject(i).getBoolean("isPermitted"));
                    productItem.setSeries((jsonArrayLevel_1.getJSONObject(i).getBoolean("isSeries")));

                    // Releases
                    if (!jsonArrayLevel_1.getJSONObject(i).isNull("ObjReleases")) {
                        JSONArray jsonArrayLevel_1_1 = jsonArrayLevel_1.getJSONObject(i).getJSONArray("ObjReleases");
                        if (jsonArrayLevel_1_1.length() > 0) {
                            Releases[] releases = new Releases[jsonArrayLevel_1_1.length()];

                            int lengthJsonArr1 = jsonArrayLevel_1_1.length();

                            for (int j = 0; j < lengthJsonArr1; j++) {

                                Releases release = new Releases();
                                release.setButtonText(jsonArrayLevel_1_1.getJSONObject(j).getString("ButtonText"));
                                release.setCodec(jsonArrayLevel_1_1.getJSONObject(j).getString("Codec"));
                                release.setDubbingType(jsonArrayLevel_1_1.getJSONObject(j).getString("DubbingType"));
                                release.setReleaseId(jsonArrayLevel_1_1.getJSONObject(j).getString("ReleaseId"));
                                releases[j] = release;
                            }
                            productItem.setProductReleases(releases);
                        }
                    } else {

                        productItem.setProductReleases(null);
                    }

                    SearchItems.add(productItem);

                }
            } catch (JSONException e) {

                // After the toast, control still reaches populateSearchData with whatever items
                // were parsed.
                Toast.makeText(SearchProductActivity.this, getString(R.string.alert_dataReadingError), Toast.LENGTH_LONG).show();

            }

        } else {

            // An empty reply string on a later page also ends paging.
            if (PageNum > 1) {
                IsDataFinished = true;
            }
        }

        populateSearchData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The running task is cancelled so that its reply is not parsed after the activity is
        // gone.
        if (searchDataTask != null && searchDataTask.getStatus() == AsyncTask.Status.RUNNING){
            searchDataTask.cancel(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Home closes the activity, and the search item opens the system search dialog through
            // onSearchRequested.
            case android.R.id.home:

                finish();

                break;

            case R.id.menu_search:
                onSearchRequested();
                break;

        }
        return false;
    }
}
