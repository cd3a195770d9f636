/*
 * Shows a product catalog as swipeable pages, one page per sub-item of the main-menu entry picked
 * by menuPos, each page a poster grid for one catalog. onCreate picks the orientation and layout
 * variant, loads the menu tree and calls createFragnments, which builds the ViewPager and wires
 * either a left category list (two-pane layout) or a FilterListView (single-pane) so the selection
 * and the current page follow each other. Each ProductsFragment loads its catalog in pages of 24
 * through Volley and appends more when the grid is scrolled to its end. Loaded items, loading and
 * end-of-data flags, adapters and queued requests sit in static maps shared by every page and
 * activity instance.
 */
package com.talvolix.mobil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.adapters.AdapterCategoryList;
import com.talvolix.mobil.adapters.AdapterMoviesActivityViewPager;
import com.talvolix.mobil.adapters.AdapterPosters;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.Constants;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.items.LeftMenuItem;
import com.talvolix.mobil.items.SubMenuItem;
import com.talvolix.mobil.resItems.Content;
import com.talvolix.mobil.resItems.ContentList;
import com.talvolix.mobil.resItems.Menu;
import com.talvolix.mobil.resItems.MenuItem;
import com.talvolix.mobil.resItems.MenuTree;
import com.talvolix.mobil.views.BusyWheel;
import com.talvolix.mobil.views.FilterListView;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.talvolix.mobil.volley.VolleyWithoutReqResString;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity's own page callbacks send analytics and refresh a page when the displayAll setting
 * differs from the one its data was loaded with.
 */
public class ProductsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Set in onCreate to the newest activity instance; the static nested fragment uses it for menu
     * lookups, poster sizing, adapters, starting activities and the request queue.
     */
    private static Context mContext;
    private static final String TAG = "PRODUCTS-ACTIVITY";
    private static Tracker mGaTracker;
    /**
     * Keyed by catalog: true from the moment a request is queued until its response or error
     * arrives, and checked by the scroll trigger so one catalog never has two page loads running.
     */
    private static ArrayMap<String, Boolean> IsLoadings = new ArrayMap<>();
    /**
     * Keyed by catalog: set true when a response brings no contents or carries an error, which
     * stops paging until onCreateView or RefreshData sets it back to false.
     */
    private static ArrayMap<String, Boolean> IsDataFinisheds = new ArrayMap<>();
    /**
     * Keyed by catalog: the displayAll value in force when the catalog's last request was made,
     * compared in onPageSelected to decide on a refresh.
     */
    private static ArrayMap<String, Integer> IsDisplayAll = new ArrayMap<>();
    /**
     * Newest poster adapter per catalog, written by initProductViews.
     */
    private static ArrayMap<String, AdapterPosters> adapters = new ArrayMap<>();
    /**
     * Keyed by page number mNum, holding the latest request of each page so onDestroy can cancel
     * them.
     */
    private static SparseArray<VolleyWithoutReqResString> getProductsDataTasks = new SparseArray<>();

    private AdapterMoviesActivityViewPager mAdapter;
    private AdapterCategoryList mAdapterCategoryList;
    private FragmentManager mFragmentManager;
    private TypedArray navMenuIcons;
    private ViewPager mPager;
    private ListView mCategoryList;
    private TextView leftCategoryHeadText;
    private ImageView leftCategoryHeadImage;

    /**
     * Name of the selected main-menu entry; used as the filter list title and as the prefix of
     * analytics screen names.
     */
    private static String PAGETITLE = "";
    private boolean isFilterListOpen = false;
    private FilterListView mFilterListView;

    protected int selectedIndex = 0;
    /**
     * Static, so it keeps the last entry's index when a new instance is started without the
     * "mainmenupos" extra.
     */
    private static int menuPos = 0;
    /**
     * Forced back to 0 whenever the user is not logged in.
     */
    private static int displayAll = 0;

    private MenuTree mMenuTree = new MenuTree();
    private Gson mGson = new Gson();
    private List<SubMenuItem> mFilterItems;
    /**
     * Page to reopen, restored from saved state and applied once in createFragnments.
     */
    private int filterOrder = 0;
    /**
     * Menu entry at menuPos in the loaded tree, read by loadDynamicSubMenus.
     */
    private Menu mMenuThisTree = new Menu();

    private boolean mHasLayoutLand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext must be set first, because the orientation helpers below read it.
        mContext = ProductsActivity.this;

        // The orientation is requested before super.onCreate and the content view, and only when
        // Helper.isAuto is false: landscape on tablets, portrait otherwise.
        if (!Helper.isAuto(mContext)) {
            if (Helper.isTablet(mContext)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);
        super.onCreateDrawer(savedInstanceState);

        // The layout variant is told apart by whether the left category list exists in the
        // inflated layout; the result is kept both in Helper and in this instance.
        Helper.HAS_LAYOUT_LAND = (findViewById(R.id.leftCategoryIncludeListView) != null);
        mHasLayoutLand = Helper.HAS_LAYOUT_LAND;

        if (savedInstanceState != null) {
            // Defaults to 0, the first page, which createFragnments leaves as the pager's start.
            filterOrder = savedInstanceState.getInt("filterOrder", 0);
        }
        // Two-pane layouts get the category header and list; single-pane layouts get the filter
        // list instead.
        if (mHasLayoutLand) {
            navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
            leftCategoryHeadText = (TextView) this.findViewById(R.id.LeftCategory_txtHeader);
            leftCategoryHeadImage = (ImageView) this.findViewById(R.id.imgCategory);
            mCategoryList = (ListView) this.findViewById(R.id.leftCategoryListView);
        } else {
            mFilterListView = (FilterListView) this.findViewById(R.id.productsFilterList);
            mFilterListView.enableListeners();
        }

        mFragmentManager = getSupportFragmentManager();
        mPager = (ViewPager) this.findViewById(R.id.mPager);

        Bundle extras = getIntent().getExtras();
        // menuPos is only overwritten when the extra is present.
        if ((extras != null) && extras.containsKey("mainmenupos"))
            menuPos = extras.getInt("mainmenupos");

        // Without a loaded menu the activity finishes; finish() does not return, so the analytics
        // hit below is still sent.
        if (Helper.isMenuAvailableAlready(mContext)) {
            mMenuTree = Helper.menuTree;
            // menuPos must be a valid index into the loaded menu list.
            mMenuThisTree = mMenuTree.getMenu().get(menuPos);
            PAGETITLE = mMenuTree.getMenu().get(menuPos).getName();
            createFragnments();
        } else
            finish();

        // The tracker is static; createFragnments has already run by now and may have fetched it
        // as well.
        mGaTracker = ((ApplicationTrack) mContext.getApplicationContext()).getTracker();
        mGaTracker.setScreenName(TAG);
        mGaTracker.send(new HitBuilders.AppViewBuilder().build());

    }

    /**
     * Builds the pager adapter and the navigation for the current menuPos; called from onCreate
     * and again by loadDynamicSubMenus after the sub-items are replaced.
     */
    private void createFragnments() {
        // Set Filter Items
        Constants mConst = new Constants();
        // Each sub-item becomes one pager page and, in two-pane layouts, one category row, so page
        // index and row index match.
        mFilterItems = mConst.GetMainMenu(mContext).get(menuPos).getSubMenuItems();

        mAdapter = new AdapterMoviesActivityViewPager(mFragmentManager, mFilterItems);
        mAdapterCategoryList = new AdapterCategoryList(mContext, mConst.GetMainMenu(mContext).get(menuPos).getSubMenuItems());

        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.fragment_space));
        mPager.setAlwaysDrawnWithCacheEnabled(false);
        // Keeps two pages on each side of the current one alive, so their grids and loaded state
        // survive short swipes.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(mAdapter);

        // Page 0 needs no call because the pager starts there; selectedIndex is kept in step so
        // the filter list below opens on the restored page.
        if (filterOrder != 0) {
            mPager.setCurrentItem(filterOrder);
            selectedIndex = filterOrder;
        }
        if (mHasLayoutLand) {
            mCategoryList.setAdapter(mAdapterCategoryList);
            mCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // getChildCount covers only the rows on screen, so just those are reset; API
                    // 16 and later get the divider drawable back, older versions a transparent
                    // background.
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        if (Helper.getAndroidVersion() >= 16)
                            mCategoryList.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.shape_menu_divider));
                        else
                            mCategoryList.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                    }
                    view.setBackgroundColor(getResources().getColor(R.color.darkRedFocus));
                    // Moving the pager also fires the page listener set below, which highlights
                    // the same row again.
                    mPager.setCurrentItem(position);
                }
            });
            leftCategoryHeadText.setText(mConst.GetMainMenu(ProductsActivity.this).get(menuPos).getMenuName());
            // The array obtained in onCreate is recycled before a fresh one is read; the header
            // icon is the entry at menuPos, with -1 when none exists, and the array is recycled
            // and cleared straight after.
            if (navMenuIcons != null)
                navMenuIcons.recycle();
            navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

            leftCategoryHeadImage.setImageResource(navMenuIcons.getResourceId(menuPos, -1));
            navMenuIcons.recycle();
            navMenuIcons = null;

            // Keeps the highlighted category row in step with the page reached by swiping.
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < mCategoryList.getChildCount(); i++) {
                        if (Helper.getAndroidVersion() >= 16)
                            mCategoryList.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.shape_menu_divider));
                        else
                            mCategoryList.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                    }
                    // getChildAt counts visible children, so the adapter position is offset by
                    // the first visible position. A null result skips the highlight.
                    View currentView = mCategoryList.getChildAt(position - mCategoryList.getFirstVisiblePosition());

                    if (currentView != null) {
                        currentView.setBackgroundColor(getResources().getColor(R.color.darkRedFocus));
                        mPager.setCurrentItem(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            // Single-pane: a swipe updates the filter list's selected entry and selectedIndex.
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    mFilterListView.setSelectedIndex(position);
                    mFilterListView.setSelectedFilterItem(position);
                    selectedIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The open flag drives onBackPressed; closing the list jumps, without animation, to
            // the entry picked in it.
            mFilterListView.setListener(new FilterListView.FilterListViewListener() {
                @Override
                public void onListViewOpened(String selectedFilterTitle, int selectedIndex) {
                    isFilterListOpen = true;
                }

                @Override
                public void onListViewClosed(String selectedFilterTitle, int selectedIndex) {
                    isFilterListOpen = false;
                    ProductsActivity.this.selectedIndex = selectedIndex;
                    mPager.setCurrentItem(selectedIndex, false);
                }
            });
            mFilterListView.setPageTitle(PAGETITLE);
            // The list opens on selectedIndex, which is filterOrder when state was restored and 0
            // otherwise.
            mFilterListView.setFilterList(mFilterItems, selectedIndex);


        }

        if (!Helper.isUserLogin(ProductsActivity.this))
            displayAll = 0;

        // When called from onCreate the tracker is only fetched later there, so a first instance
        // gets it here.
        if (mGaTracker == null) {
            mGaTracker = ((ApplicationTrack) mContext.getApplicationContext()).getTracker();
            mGaTracker.setScreenName(TAG);
            mGaTracker.send(new HitBuilders.AppViewBuilder().build());
        }
        // Screen names have the form PAGETITLE/page title and use page 0 here even when another
        // page was restored.
        mGaTracker.setScreenName(PAGETITLE + "/" + mAdapter.getPageTitle(0));
        mGaTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Replaces the sub-items of the main-menu entry at menuPos with one SubMenuItem per item of
     * mMenuThisTree, carrying its name and catalog, then rebuilds the pages from them.
     */
    private void loadDynamicSubMenus() {

        List<SubMenuItem> sub = new ArrayList<>();

        for (MenuItem tree : mMenuThisTree.getMenuItems()) {
            String name = tree.getName();
            String catalog = tree.getCatalog();
            sub.add(new SubMenuItem(name, catalog));
        }

        new Constants().GetMainMenu(ProductsActivity.this).get(menuPos).setSubMenuItems(sub);
        createFragnments();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("mainmenupos", menuPos);
        // Read back as filterOrder in onCreate to reopen the same page.
        outState.putInt("filterOrder", mPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                showHideLeftMenu();
                break;
            case R.id.menu_search:
                onSearchRequested();
                break;
            case R.id.menu_Refresh:
                if (mAdapter != null && mPager != null) {
                    // Assumes the pager adapter returns ProductsFragment pages; the page shown
                    // gets its data reloaded from page 1.
                    ProductsFragment f = (ProductsFragment) mAdapter.getItem(mPager.getCurrentItem());
                    f.RefreshData();
                }
                break;
            case R.id.menu_login:
                Intent intent1 = new Intent(ProductsActivity.this, LoginActivity.class);
                startActivity(intent1);
                break;
            case R.id.menu_logout:
                // Logging out removes the stored login and authorization values and hides the
                // logout item.
                Helper.removePrefString(mContext, "USERLOGIN");
                Helper.removePrefString(mContext, "Authorization");
                Toast.makeText(ProductsActivity.this, getResources().getString(R.string.info_userloggedout), Toast.LENGTH_LONG).show();
                item.setVisible(false);
                break;
        }
        // Returns false for every item, handled or not.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed on key-up and never reaches the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // An open filter list is only collapsed. Otherwise finish runs with no exit animation.
        if (isFilterListOpen)
            mFilterListView.hideShowFilterList();
        else {
            finish();
            this.overridePendingTransition(0, 0);
            super.onBackPressed();
        }
    }

    /**
     * One pager page: a poster grid for the catalog of sub-item mNum, filled from the shared
     * Helper.ContentList cache and extended page by page as the user scrolls.
     */
    public static class ProductsFragment extends Fragment {

        /**
         * Index of this page among the sub-items, which picks its catalog.
         */
        private int mNum;
        private AdapterPosters adapter;
        private Gson mGson = new Gson();
        private TextView TxtEmptyData;
        private BusyWheel progress;
        public ContentList mContentListObject = new ContentList();
        private GridView productsGridView;
        private ProgressBar progressPaging;
        /**
         * Items per request; pageIndex is the next 1-based page to request and is sent as the
         * offset parameter.
         */
        private int PageSize = 24;
        private int pageIndex = 1;
        private String catalog = "";

        public static ProductsFragment newInstance(int num) {
            ProductsFragment f = new ProductsFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);
            f.setRetainInstance(false);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Falls back to 1 when the fragment was created without arguments.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_product, container, false);
            progress = (BusyWheel) v.findViewById(R.id.progressBar);
            progressPaging = (ProgressBar) v.findViewById(R.id.progressPaging);

            productsGridView = (GridView) v.findViewById(R.id.gridPosters);
            // The grid column width is the first value of the computed poster size.
            productsGridView.setColumnWidth(Helper.calculatePosterSize(mContext)[0]);

            TxtEmptyData = (TextView) v.findViewById(R.id.txtEmptyDataMessage);
            catalog = new Constants().GetMainMenu(mContext).get(menuPos).getSubMenuItems().get(mNum).getItemValue();
            // Both flags are reset each time the view is created, so a page rebuilt after leaving
            // the offscreen range can page again.
            IsDataFinisheds.put(catalog, false);
            IsLoadings.put(catalog, false);

            // A cached catalog is shown without a request; pageIndex is derived from the cached
            // count.
            if (Helper.isNullOrEmpty(Helper.ContentList.get(catalog)))
                getProductsDataVolley(catalog);
            else {
                int vol = Helper.ContentList.get(catalog).size() - 1;
                // With 24 cached items vol is 23, giving 23/24+2 = 2, so page 2 is next; with 25
                // items vol is 24 and page 3 is next.
                pageIndex = (vol / PageSize) + 2;
                initProductViews();
            }
            return v;
        }

        /**
         * Shows the cached items for this catalog, or the empty message when there are none, and
         * wires the click and paging listeners.
         */
        void initProductViews() {

            if (!Helper.isNullOrEmpty(Helper.ContentList.get(catalog))) {
                // Items are handed to the existing adapter only while it is non-empty and still
                // attached to the grid; otherwise a new adapter is built from the cached list.
                if (adapter != null && !adapter.isEmpty() && productsGridView.getAdapter() != null) {
                    TxtEmptyData.setVisibility(View.INVISIBLE);
                    adapter.addItems(Helper.ContentList.get(catalog));
                } else {
                    TxtEmptyData.setVisibility(View.INVISIBLE);
                    adapter = new AdapterPosters(Helper.ContentList.get(catalog), (FragmentActivity) mContext);
                    productsGridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

                // Registers the adapter under this catalog, replacing any earlier one.
                if (adapters != null) {
                    adapters.remove(catalog);
                    adapters.put(catalog, adapter);
                } else
                    adapters.put(catalog, adapter);
            } else
                TxtEmptyData.setVisibility(View.VISIBLE);

            productsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Content clickedItem = (Content) parent.getItemAtPosition(position);

                    // Content of type "SERIES" opens the multi-product screen; any other type
                    // opens the single-content screen, both given the item id and catalog.
                    if (!(clickedItem.getType()).equals("SERIES")) {
                        Log.d(TAG, "onItemClick: single content");
                        Intent i = new Intent(mContext, SingleContentDetailActivity.class);
                        i.putExtra("com.talvolix.selectedProduct", clickedItem.getId());
                        i.putExtra("com.talvolix.selectedCategory", catalog);

                        mContext.startActivity(i);
                    } else {
                        Log.d(TAG, "onItemClick: multi product");
                        Intent i = new Intent(mContext, MultiProductDetailActivity.class);
                        i.putExtra("com.talvolix.selectedProduct", clickedItem.getId());
                        i.putExtra("com.talvolix.selectedCategory", catalog);
                        mContext.startActivity(i);
                    }
                }
            });

            productsGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // Loads the next page when the last item is visible, nothing is loading and
                    // data has not ended; with pageIndex 2 this fires for totals from 24 to 72,
                    // and fewer than 24 items never page.
                    if (totalItemCount >= PageSize
                            && totalItemCount <= PageSize * (pageIndex + 1)
                            && firstVisibleItem + visibleItemCount == totalItemCount
                            && !IsLoadings.get(catalog) && !IsDataFinisheds.get(catalog)) {

                        // Every branch ends with the new request stored under mNum; an earlier
                        // entry is dropped from the map without a cancel call, so onDestroy
                        // reaches only the newest request per page.
                        if (getProductsDataTasks.size() < 1)
                            getProductsDataTasks.put(mNum, getProductsDataVolley(catalog));
                        else {
                            if (getProductsDataTasks.indexOfKey(mNum) < 0)
                                getProductsDataTasks.put(mNum, getProductsDataVolley(catalog));
                            else {
                                getProductsDataTasks.remove(mNum);
                                getProductsDataTasks.put(mNum, getProductsDataVolley(catalog));
                            }
                        }
                    }
                }
            });
        }

        /**
         * Reloads this page from page 1.
         */
        public void RefreshData() {
            Log.d(TAG, "GOT REFRESH");
            // Detaching the grid's adapter makes initProductViews build a new adapter instead of
            // appending to the old one.
            if (productsGridView.getAdapter() != null)
                productsGridView.setAdapter(null);
            pageIndex = 1;
            // Clears the cached items of every catalog, not only this page's one.
            Helper.ContentList.clear();
            IsDataFinisheds.put(catalog, false);

            if (getProductsDataTasks.size() < 1)
                getProductsDataTasks.put(mNum, getProductsDataVolley(catalog));
            else if (getProductsDataTasks.indexOfKey(mNum) < 0)
                getProductsDataTasks.put(mNum, getProductsDataVolley(catalog));
            else {
                getProductsDataTasks.remove(mNum);
                getProductsDataTasks.put(mNum, getProductsDataVolley(catalog));
            }
        }

        /**
         * Queues a GET for page pageIndex of the catalog and returns the request; the response
         * merges new items into the cache and advances pageIndex.
         */
        private VolleyWithoutReqResString getProductsDataVolley(final String catalog) {

            // Stores the catalog on the fragment, as the response callbacks read this field rather
            // than the parameter.
            this.catalog = catalog;

            if (progress != null)
                progress.setVisibility(View.VISIBLE);
            if (progressPaging != null)
                progressPaging.setVisibility(View.VISIBLE);

            // The loading flag is set before the request is queued. This blocks further scroll
            // triggers until a response arrives. The error listener clears it as well.
            IsLoadings.put(this.catalog, true);
            // Records the displayAll value this request was made with, for the comparison in
            // onPageSelected.
            IsDisplayAll.put(this.catalog, displayAll);
            // With pageIndex 2 the query ends "&offset=2&limit=24": the offset is a page number,
            // not an item count.
            String currentRequest = new Helper().SERVICE_URL_CONTENTS + "?catalog=" + this.catalog +
                    "&offset=" + pageIndex + "&limit=" + PageSize;

            VolleyWithoutReqResString volleyRequest = new VolleyWithoutReqResString(mContext, Request.Method.GET, currentRequest,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A response parsed to null is handled like an empty response below.
                            mContentListObject = mGson.fromJson(response, ContentList.class);

                            // progressPaging is only hidden when progress exists, since both live
                            // in the same view.
                            if (progress != null) {
                                if (progress.getVisibility() == View.VISIBLE)
                                    progress.setVisibility(View.GONE);
                                if (progressPaging.getVisibility() == View.VISIBLE)
                                    progressPaging.setVisibility(View.INVISIBLE);
                            }
                            IsLoadings.put(ProductsFragment.this.catalog, false);

                            // A null parse, an error object or an empty contents list all go to
                            // the end-of-data branch below.
                            if (mContentListObject != null && mContentListObject.getError() == null && !Helper.isNullOrEmpty(mContentListObject.getContents())) {
                                try {

                                    // The first page stores the response list itself in the cache;
                                    // later pages are appended to it.
                                    if (Helper.isNullOrEmpty(Helper.ContentList.get(ProductsFragment.this.catalog)))
                                        Helper.ContentList.put(ProductsFragment.this.catalog, mContentListObject.getContents());
                                    else
                                        Helper.ContentList.get(ProductsFragment.this.catalog).addAll(mContentListObject.getContents());

                                    int vol = Helper.ContentList.get(ProductsFragment.this.catalog).size() - 1;

                                    // Same formula as in onCreateView: 48 items give 47/24+2 = 3.
                                    pageIndex = (vol / PageSize) + 2;
                                    initProductViews();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    VolleyRequestApplication.getInstance(mContext).showErrorToast();
                                }
                            } else {
                                // Stops further paging for this catalog; a server error message is
                                // also shown in a dialog.
                                IsDataFinisheds.put(ProductsFragment.this.catalog, true);
                                if (mContentListObject != null && mContentListObject.getError() != null)
                                    Helper.showErrorDialog(mContext, mContentListObject.getError().getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progress != null) {
                        if (progress.getVisibility() == View.VISIBLE)
                            progress.setVisibility(View.GONE);
                        if (progressPaging.getVisibility() == View.VISIBLE)
                            progressPaging.setVisibility(View.INVISIBLE);
                    }
                    // Only the loading flag is cleared, not the end-of-data flag, so scrolling to
                    // the bottom again retries the same page.
                    IsLoadings.put(ProductsFragment.this.catalog, false);

                    VolleyRequestApplication.getInstance(mContext).showErrorToast();
                }
            });

            VolleyRequestApplication.getInstance(mContext).addToRequestQueue(volleyRequest);
            // Returned so callers can store it in getProductsDataTasks for cancelling.
            return volleyRequest;
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels the stored request of every page, across all pages sharing the static map,
        // before the activity goes away.
        if (getProductsDataTasks != null) {
            for (int i = 0; i < getProductsDataTasks.size(); i++) {
                if (getProductsDataTasks.valueAt(i) != null)
                    getProductsDataTasks.valueAt(i).cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Sends an analytics view named PAGETITLE/page title, then, for logged-in users, refreshes the
     * page when the setting its data was loaded with differs from displayAll.
     */
    @Override
    public void onPageSelected(int position) {
        mGaTracker.setScreenName(PAGETITLE + "/" + mAdapter.getPageTitle(position));
        mGaTracker.send(new HitBuilders.AppViewBuilder().build());

        if (Helper.isUserLogin(this)) {
            // The sub-item value must parse as an int; its String.valueOf form is then used as the
            // catalog key into IsDisplayAll.
            Integer displayValue = Integer.valueOf(new Constants().GetMainMenu(mContext).get(menuPos).getSubMenuItems().get(position).getItemValue());

            // IsDisplayAll holds the displayAll value from this catalog's last request, so a
            // different current value triggers a reload of the page.
            if (displayAll != IsDisplayAll.get(String.valueOf(displayValue))) {
                Log.i(TAG, "DATA REFRESHED : " + displayAll);
                ((ProductsFragment) mAdapter.getItem(position)).RefreshData();
            }
        } else
            displayAll = 0;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
