/*
 * Shows one main-menu section as swipeable pages, each an OptionsFragment whose catalog comes from
 * the section's sub-menu entry, and starts playback of a tapped live event or TV channel. The
 * static menuPos, taken from the "mainmenupos" extra before createFragnments runs, picks both the
 * sub-menu list and the fragment layout: 1 gives a grid of sport events and 3 gives a paged list
 * of TV channels. The activity and every fragment share static state: the context, menuPos, the
 * per-catalog IsLoadings and IsDataFinisheds flags, and the channel cache in Helper.channels. A
 * tap by a logged-in user fetches a CDN list. The stream then plays in a local player activity,
 * or, while a Cast device is connected, is cast after a DRM ticket request or through OctoCastOps
 * for an Octo provider. Layouts that contain the left category list get that list beside the
 * ViewPager, and other layouts get a FilterListView; both are kept in step with the current page.
 */
package com.talvolix.mobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.adapters.AdapterCategoryList;
import com.talvolix.mobil.adapters.AdapterHomeActivityViewPager;
import com.talvolix.mobil.adapters.AdapterMatchesOfWeek;
import com.talvolix.mobil.adapters.AdapterNextNow;
import com.talvolix.mobil.connection.util.Enums;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.ChromeCastHelper;
import com.talvolix.mobil.helpers.Constants;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.helpers.LiveChromeCastListener;
import com.talvolix.mobil.items.LeftMenuItem;
import com.talvolix.mobil.items.SubMenuItem;
import com.talvolix.mobil.reqItems.EventTicketRequest;
import com.talvolix.mobil.reqItems.LiveTvTicketRequest;
import com.talvolix.mobil.resItems.CdnList;
import com.talvolix.mobil.resItems.CdnListResponse;
import com.talvolix.mobil.resItems.Channel;
import com.talvolix.mobil.resItems.ChannelListResponse;
import com.talvolix.mobil.resItems.LiveEventsRes;
import com.talvolix.mobil.resItems.Menu;
import com.talvolix.mobil.resItems.MenuItem;
import com.talvolix.mobil.resItems.MenuTree;
import com.talvolix.mobil.resItems.SportContent;
import com.talvolix.mobil.resItems.TicketList;
import com.talvolix.mobil.resItems.TicketResponse;
import com.talvolix.mobil.views.BusyWheel;
import com.talvolix.mobil.views.FilterListView;
import com.talvolix.mobil.volley.VolleyReqJsonResString;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.talvolix.mobil.volley.VolleyWithoutReqResString;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.prirono.android.client.OctoStatic;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is registered as its own page listener at the end of onCreate, so every page
 * selection sends a Google Analytics screen view named after the section title and the page title.
 * This is in addition to the listener that createFragnments adds.
 */
public class LiveProductsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = "LIVEPRODUCTS-ACTIVITY";
    /**
     * Shared by the activity and its fragments. onCreate sets it to the activity, and each
     * OptionsFragment.onCreate overwrites it with its host activity. The fragments cast it to
     * AppCompatActivity and FragmentActivity when they build adapters.
     */
    private static Context mContext;
    private static Activity mActivity;
    /**
     * The index into both Helper.menuTree's menu list and the Constants main menu list. Because it
     * is static, it keeps its last value when a new instance is started without the "mainmenupos"
     * extra, and starts at 1 only on first class load. Fragments inflate a layout only for the
     * values 1 and 3.
     */
    private static int menuPos = 1;
    /**
     * A new instance is made in every onCreate. Fragments use it only when a Cast device is
     * connected and the first CDN entry's provider passes Helper.isOcto.
     */
    private static OctoCastOps mPlayerMiniOctoCast;
    /**
     * Set first from the menu tree name and then overwritten in createFragnments from the
     * Constants main menu. It prefixes every analytics screen name and is the FilterListView
     * title.
     */
    private static String PAGETITLE = "";
    /**
     * Holds the row of the last channel tapped by a logged-in user. It travels to the player as
     * the "clikedPosition" extra.
     */
    private static int clickedPosition;
    /**
     * Keyed by catalog. The value is true while a channel-page request for that catalog is in
     * flight, and the paging code returns early on true. onCreateView sets the key to false, so
     * code that reads the value with get and unboxes it depends on onCreateView having run for
     * that catalog.
     */
    private static ArrayMap<String, Boolean> IsLoadings = new ArrayMap<>();
    /**
     * Keyed by catalog. It becomes true once a page request returns an error or no channels, and
     * then no more pages are requested. onCreateView and RefreshData reset it to false.
     */
    private static ArrayMap<String, Boolean> IsDataFinisheds = new ArrayMap<>();
    private static String menuUrl = "";
    private static ProgressDialog mProgressDialog;
    /**
     * Records whether the last channel cast used the Octo provider. onBackPressed and the event
     * cast path read it to end an OctoStatic session first. Events never change it.
     */
    private static boolean isOcto = false;
    /**
     * Captured when the class is first loaded. The live TV onCreateView compares it with the
     * current state. When the two differ, the catalog's cached channels are dropped and paging
     * starts again, and the field is then updated to the current state.
     */
    private static Enums.ApplicationState applicationState = ApplicationTrack.get().getApplicationState();
    private ImageView leftCategoryHeadImage;
    private TextView leftCategoryHeadText;
    private AdapterHomeActivityViewPager mAdapter;
    private AdapterCategoryList mAdapterCategoryList;
    private Tracker mGaTracker;
    private ListView mCategoryList;
    private TypedArray navMenuIcons;
    /**
     * Set and cleared by the FilterListView listener. While it is true, Back closes the filter
     * list instead of leaving the activity.
     */
    private boolean isFilterListOpen = false;
    /**
     * The page index last chosen in the portrait layout. It is seeded from filterOrder and passed
     * to FilterListView.setFilterList.
     */
    protected int selectedIndex = 0;
    /**
     * Copied from Helper.HAS_LAYOUT_LAND once the layout is set. It decides which set of controls
     * createFragnments looks up, so the views that are not used stay null.
     */
    private boolean mHasLayoutLand;
    private ViewPager mPager;
    private FragmentManager mFragmentManager;
    private FilterListView mFilterListView;
    private List<SubMenuItem> mFilterItems;
    private MenuTree mMenuTree = new MenuTree();
    private Gson mGson = new Gson();
    /**
     * The menu-tree entry for menuPos, set in onCreate. It is read only by loadDynamicSubMenus.
     */
    private Menu mMenuThisTree = new Menu();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Lets any operation run on the main thread without a StrictMode penalty for this thread.
        // The same policy is set again in each fragment's onCreate.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);
        // Assigned before the Helper calls below, which take the context.
        mContext = this;
        // Unless Helper.isAuto reports true, the orientation is fixed: tablets are locked to
        // landscape and other devices to portrait.
        if (!Helper.isAuto(this)) {

            if (Helper.isTablet(mContext))
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Restores the page saved by onSaveInstanceState. createFragnments moves the pager there
        // only when the value is not 0.
        if (savedInstanceState != null) {
            this.filterOrder = savedInstanceState.getInt("filterOrder", 0);
        }
        // The fully qualified name is needed because the local variable, named like the class, is
        // already in scope inside its own initializer. The same pattern appears in onBackPressed
        // and onResume.
        ChromeCastHelper ChromeCastHelper = com.talvolix.mobil.helpers.ChromeCastHelper.getInstance();
        ChromeCastHelper.initializeChromeCast(mContext);
        setContentView(R.layout.activity_home);
        // Runs after setContentView because the drawer set up by BaseActivity is looked up in the
        // inflated layout.
        super.onCreateDrawer(savedInstanceState);
        // The layout variant picked by the resource system decides this. If the inflated layout
        // has the left category list, the landscape controls are used, and the global flag is
        // written for other code to read.
        Helper.HAS_LAYOUT_LAND = (findViewById(R.id.leftCategoryIncludeListView) != null);
        mHasLayoutLand = Helper.HAS_LAYOUT_LAND;

        mPlayerMiniOctoCast = new OctoCastOps();
        mFragmentManager = this.getSupportFragmentManager();

        mPager = (ViewPager) findViewById(R.id.mPager);

        // menuPos is replaced only when the extra is present. Otherwise the static field keeps its
        // previous value.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            if (bundle.containsKey("mainmenupos")) {
                menuPos = bundle.getInt("mainmenupos");
            }

        // Without a loaded menu tree the activity finishes at once, and the return skips the pager
        // setup. A missing tree therefore shows nothing rather than failing later on an empty
        // menu.
        if (Helper.isMenuAvailableAlready(mContext)) {
            mMenuTree = Helper.menuTree;
            mMenuThisTree = mMenuTree.getMenu().get(menuPos);
            PAGETITLE = mMenuTree.getMenu().get(menuPos).getName();
            createFragnments();
            // Added after createFragnments has attached its own listener, so both listeners
            // receive each page change.
            mPager.addOnPageChangeListener(this);
        } else {
            this.finish();
            return;
        }
    }

    /**
     * The pager page to reopen. It is restored from saved state in onCreate; its initializer runs
     * at construction, before onCreate reads the bundle.
     */
    private int filterOrder = 0;

    /**
     * Builds the pager adapter from the Constants sub-menu list for menuPos, one page per entry.
     * It then wires either the left category list or the FilterListView so that the selection
     * follows the pager and the pager follows the selection. It depends on menuPos,
     * mFragmentManager and the content view being set first.
     */
    private void createFragnments() {
        if (mHasLayoutLand) {
            // The icon array is only needed for the landscape header. It is recycled and obtained
            // again before the header icon is read below.
            navMenuIcons = this.getResources().obtainTypedArray(R.array.nav_drawer_icons);

            leftCategoryHeadText = (TextView) findViewById(R.id.LeftCategory_txtHeader);
            leftCategoryHeadImage = (ImageView) findViewById(R.id.imgCategory);
            mCategoryList = (ListView) findViewById(R.id.leftCategoryListView);
        } else {
            mFilterListView = (FilterListView) findViewById(R.id.liveProductsFilterList);
            mFilterListView.enableListeners();
        }

        mPager = (ViewPager) findViewById(R.id.mPager);

        // Overrides the title set in onCreate from the menu tree, so the Constants menu name is
        // the one shown and tracked.
        PAGETITLE = new Constants().GetMainMenu(this).get(menuPos).getMenuName();


        mFilterItems = new Constants().GetMainMenu(this).get(menuPos).getSubMenuItems();

        // mFilterItems is the same list that the filter view shows and that
        // OptionsFragment.onCreateView indexes by mNum. Page i and filter entry i therefore refer
        // to the same catalog.
        mAdapter = new AdapterHomeActivityViewPager(mFragmentManager, mFilterItems);

        mAdapterCategoryList = new AdapterCategoryList(mContext, new Constants().GetMainMenu(this).get(menuPos).getSubMenuItems());

        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.fragment_space));
        mPager.setAlwaysDrawnWithCacheEnabled(false);
        // Pages up to two positions away from the current one stay created. Their fragments
        // therefore run onCreateView, and start their network loads, before the user reaches them.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(mAdapter);

        // 0 is the default page, so the pager is moved only for a restored non-zero index.
        if (filterOrder != 0) {
            mPager.setCurrentItem(filterOrder);
            selectedIndex = filterOrder;
        }

        if (mHasLayoutLand) {
            mCategoryList.setAdapter(mAdapterCategoryList);

            mCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clears the highlight on every visible row and then marks the tapped one.
                    // setBackground exists only from API 16, so older versions fall back to a
                    // transparent colour.
                    for (int j = 0; j < parent.getChildCount(); j++) {
                        if (Helper.getAndroidVersion() >= 16)
                            mCategoryList.getChildAt(j).setBackground(getResources().getDrawable(R.drawable.shape_menu_divider));
                        else
                            mCategoryList.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
                    }

                    view.setBackgroundColor(getResources().getColor(R.color.darkRedFocus));
                    // Changing the page also fires the page listener below, which highlights the
                    // row again by position.
                    mPager.setCurrentItem(position);
                }
            });

            leftCategoryHeadText.setText(new Constants().GetMainMenu(this).get(menuPos).getMenuName());
            navMenuIcons.recycle();
            navMenuIcons = this.getResources().obtainTypedArray(R.array.nav_drawer_icons);
            // The header icon is the entry at menuPos in the nav_drawer_icons array. If that entry
            // has no resource, -1 is passed.
            leftCategoryHeadImage.setImageResource(navMenuIcons.getResourceId(menuPos, -1));
            navMenuIcons.recycle();

            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Uses the same reset-then-highlight steps as the click handler, so a swipe
                    // moves the highlight as well.
                    for (int j = 0; j < mCategoryList.getChildCount(); j++) {
                        if (Helper.getAndroidVersion() >= 16)
                            mCategoryList.getChildAt(j).setBackground(getResources().getDrawable(R.drawable.shape_menu_divider));
                        else
                            mCategoryList.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
                    }
                    // getChildAt returns only visible rows, so the position is offset by the first
                    // visible row and a row scrolled out of view is skipped.
                    View selectedRow = mCategoryList.getChildAt(i - mCategoryList.getFirstVisiblePosition());
                    if (selectedRow != null)
                        selectedRow.setBackgroundColor(getResources().getColor(R.color.darkRedFocus));
                    mPager.setCurrentItem(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } else {
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    // In portrait the filter list's marked entry and selectedIndex follow every
                    // swipe, so the list opens at the current page.
                    mFilterListView.setSelectedIndex(i);
                    mFilterListView.setSelectedFilterItem(i);
                    selectedIndex = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // The listener tracks whether the list is open for onBackPressed. Closing the list
            // jumps the pager to the chosen entry without animation.
            mFilterListView.setListener(new FilterListView.FilterListViewListener() {
                @Override
                public void onListViewOpened(String sideBarOpened, int selectedIndex) {
                    isFilterListOpen = true;
                }

                @Override
                public void onListViewClosed(String sideBarClosed, int selectedIndex) {
                    isFilterListOpen = false;
                    LiveProductsActivity.this.selectedIndex = selectedIndex;
                    mPager.setCurrentItem(selectedIndex, false);
                }
            });

            mFilterListView.setPageTitle(PAGETITLE);

            mFilterListView.setFilterList(mFilterItems, selectedIndex);

            // Only the portrait branch sends the first screen view, for page 0. Later pages are
            // reported by onPageSelected in both layouts.
            mGaTracker = ((ApplicationTrack) mContext.getApplicationContext()).getTracker();
            mGaTracker.setScreenName(PAGETITLE + "/" + mAdapter.getPageTitle(0));
            mGaTracker.send(new HitBuilders.AppViewBuilder().build());
        }

    }

    private void loadDynamicSubMenus() {
        List<SubMenuItem> subMenus = new ArrayList<SubMenuItem>();
        for (MenuItem menuItem : mMenuThisTree.getMenuItems()) {
            String name = menuItem.getName();
            String catalog = menuItem.getCatalog();
            SubMenuItem sb = new SubMenuItem(name, catalog);
            subMenus.add(sb);
        }
        new Constants().GetMainMenu(mContext).get(menuPos).setSubMenuItems(subMenus);
        createFragnments();
    }

    /**
     * The current page is stored as filterOrder, which onCreate reads back to reopen the same page
     * after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("mainmenupos", menuPos);
        outState.putInt("filterOrder", mPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    /**
     * Every case returns false, including the ones it handles.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button opens or closes the drawer through BaseActivity.
                showHideLeftMenu();
                break;
            case R.id.menu_login:
                // Passes this activity's class name to LoginActivity under the
                // "com.talvolix.loginstarterclass" extra.
                Intent i = new Intent(LiveProductsActivity.this,
                        LoginActivity.class);
                i.putExtra("com.talvolix.loginstarterclass", this
                        .getClass().getName());
                startActivity(i);

                break;
            case R.id.menu_logout:

                // Logout removes both the stored user login and the Authorization value. It then
                // shows a toast and hides the logout item.
                Helper.removePrefString(mContext, "USERLOGIN");

                Helper.removePrefString(mContext, "Authorization");

                Toast.makeText(LiveProductsActivity.this,
                        getResources().getString(R.string.info_userloggedout),
                        Toast.LENGTH_LONG).show();
                item.setVisible(false);
                break;
            case R.id.menu_search:

                onSearchRequested();
                break;
            case R.id.menu_Refresh:
                // Calls RefreshData on the fragment the adapter returns for the current page. The
                // cast requires every page to be an OptionsFragment.
                if ((mAdapter != null) && (mPager != null))
                    ((OptionsFragment) mAdapter.getItem(mPager
                            .getCurrentItem())).RefreshData();

                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the hardware menu key's key-up event so that it does nothing here.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * While a Cast device is connected, Back ends any Octo session, disconnects the device, sends
     * the user to the main page and finishes. Otherwise Back either closes an open filter list or
     * finishes with no transition animation.
     */
    @Override
    public void onBackPressed() {
        ChromeCastHelper ChromeCastHelper = com.talvolix.mobil.helpers.ChromeCastHelper.getInstance();

        if (ChromeCastHelper.isCastDeviceConnected()) {
            if (isOcto) {
                // The callback passed to terminate is empty, so nothing else runs after the
                // session ends.
                OctoStatic.terminate(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
            ChromeCastHelper.disconnectChromeCast();
            Helper.reDirectToMainPage(mContext);
            LiveProductsActivity.this.finish();
            return;
        }

        if (!isFilterListOpen) {
            LiveProductsActivity.this.finish();
            LiveProductsActivity.this.overridePendingTransition(0, 0);
            super.onBackPressed();
        } else {
            mFilterListView.hideShowFilterList();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ChromeCastHelper ChromeCastHelper = com.talvolix.mobil.helpers.ChromeCastHelper.getInstance();

        // Each resume calls addSession on the shared ChromeCastHelper instance.
        ChromeCastHelper.addSession();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    /**
     * Fetches the tracker again on each selection and sends a screen view named "section
     * title/page title" for the new page.
     */
    @Override
    public void onPageSelected(int i) {
        mGaTracker = ((ApplicationTrack) mContext.getApplicationContext()).getTracker();
        mGaTracker.setScreenName(PAGETITLE + "/" + mAdapter.getPageTitle(i));
        mGaTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * One pager page. Its catalog is the itemValue of sub-menu entry mNum, and the static menuPos
     * decides whether it loads a grid of sport events or a paged list of TV channels. Tapping an
     * entry leads to the CDN, ticket and cast requests below. The fragment is retained, so request
     * state and adapters outlive view recreation.
     */
    public static class OptionsFragment extends Fragment implements LiveChromeCastListener {

        AdapterNextNow adapterTv;
        private GridView liveSportsGridView;
        private ListView liveTvListView;
        private TextView TxtEmptyData;
        /**
         * Static and shared by all fragment instances. It maps a page number to the sports request
         * most recently queued for that page. The map only records the requests and cancels none
         * of them.
         */
        private static SparseArray<VolleyWithoutReqResString> getMatchesOfWeekTasks = new SparseArray<VolleyWithoutReqResString>();
        private int mNum;
        private String catalog, orgId;
        private List<Channel> mChannels;
        private LiveEventsRes mLiveEventsRes;
        private ChannelListResponse mChannelListResponse;
        private CdnListResponse mCdnListResponse;
        private BusyWheel progress;

        /**
         * Create a new instance of OptionsFragment, providing "num" as an argument.
         */
        public static OptionsFragment newInstance(int num) {
            OptionsFragment f = new OptionsFragment();

            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        private Gson mGson = new Gson();

        /**
         * PageSize is the number of channels asked for per request. pageIndex is the 1-based
         * number of the next page to request, and it is recomputed from the cache size after each
         * page arrives.
         */
        private int PageSize = 24;
        private int pageIndex = 1;

        /**
         * Called from the activity's refresh menu item. It clears the finished flag so paging can
         * resume, drops the current adapter, and loads again according to menuPos.
         */
        public void RefreshData() {
            Log.d(TAG, "GOT REFRESH");
            IsDataFinisheds.put(catalog, false);
            if (menuPos == 1) {
                if (liveSportsGridView != null) {
                    if (liveSportsGridView.getAdapter() != null) {
                        liveSportsGridView.setAdapter(null);
                    }
                    getMatchesListVolley();
                    // Each of the three branches leaves mNum mapped to the request just returned.
                    // The remove before put in the last branch replaces the entry for that page.
                    if (getMatchesOfWeekTasks.size() < 1) {
                        getMatchesOfWeekTasks.put(mNum, getMatchesListVolley());
                    } else if (getMatchesOfWeekTasks.indexOfKey(mNum) < 0) {
                        getMatchesOfWeekTasks.put(mNum, getMatchesListVolley());
                    } else {
                        getMatchesOfWeekTasks.remove(mNum);
                        getMatchesOfWeekTasks.put(mNum, getMatchesListVolley());
                    }
                }

            } else if (menuPos == 3) {
                // Paging restarts from the first page. The catalog's cached channel list, if any,
                // is emptied in place, not removed.
                pageIndex = 1;
                if (Helper.channels.get(catalog) != null)
                    Helper.channels.get(catalog).clear();
                if (liveTvListView != null) {
                    if (liveTvListView.getAdapter() != null) {
                        liveTvListView.setAdapter(null);
                    }
                    getLiveTvListVolley();
                }
            }

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            super.onCreate(savedInstanceState);

            // Keeps this instance across configuration changes. Fields such as pageIndex,
            // adapterTv and mCdnListResponse survive while onCreateView builds new views.
            setRetainInstance(true);
            // Reads back the "num" argument set by newInstance. Without arguments the page
            // defaults to 1.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
            // Replaces the shared static context with this fragment's host activity.
            mContext = getActivity();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Re-enables the channel list that a row tap disabled. This also covers a tap that was
            // sent to the login screen, which leaves the list disabled.
            if (liveTvListView != null) {
                liveTvListView.setEnabled(true);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The catalog string keys IsLoadings, IsDataFinisheds and Helper.channels, and it is
            // appended to the request URLs. It throws if mNum is outside the sub-menu list.
            catalog = new Constants().GetMainMenu(mContext).get(menuPos).getSubMenuItems().get(mNum).getItemValue();

            // Both flags start false every time the view is built, so a page shown again may
            // request pages afresh.
            IsLoadings.put(catalog, false);//initialize for current catalog
            IsDataFinisheds.put(catalog, false);//initialize for current catalog
            View v = null;
            // Only menuPos 1 and 3 inflate a view. For any other value v stays null, and the page
            // has no view.
            switch (menuPos) {
                case 1:
                    v = inflater.inflate(R.layout.fragment_livesport, container, false);
                    progress = (BusyWheel) v.findViewById(R.id.progressBar);
                    liveSportsGridView = (GridView) v.findViewById(R.id.gridLiveSports);
                    // The grid column width is the first element of the size pair computed by
                    // Helper.
                    liveSportsGridView.setColumnWidth(Helper.calculateLiveSportItemSize(mContext)[0]);
                    TxtEmptyData = (TextView) v.findViewById(R.id.txtEmptyDataMessage);
                    getMatchesListVolley();
                    if (getMatchesOfWeekTasks.size() < 1) {
                        getMatchesOfWeekTasks.put(mNum, getMatchesListVolley());
                    } else if (getMatchesOfWeekTasks.indexOfKey(mNum) < 0) {
                        getMatchesOfWeekTasks.put(mNum, getMatchesListVolley());
                    } else {
                        getMatchesOfWeekTasks.remove(mNum);
                        getMatchesOfWeekTasks.put(mNum, getMatchesListVolley());
                    }
                    break;
                case 3:
                    v = inflater.inflate(R.layout.fragment_livetv, container, false);
                    progress = (BusyWheel) v.findViewById(R.id.progressBar);
                    liveTvListView = (ListView) v.findViewById(R.id.ListViewLiveCHannels);
                    TxtEmptyData = (TextView) v.findViewById(R.id.txtEmptyDataMessage);
                    // Compares the state held in the static field with the current state. If they
                    // differ, the cache for this catalog is emptied in place and paging restarts
                    // at page 1.
                    if (!(ApplicationTrack.get().getApplicationState() == LiveProductsActivity.applicationState)) {
                        pageIndex = 1;
                        if (!Helper.isNullOrEmpty(Helper.channels.get(catalog))) {
                            Helper.channels.get(catalog).clear();
                        }
                    }

                    applicationState = ApplicationTrack.get().getApplicationState();
                    // An empty or missing cache starts at page 1 over the network. A filled cache
                    // is shown at once without a request.
                    if (Helper.isNullOrEmpty(Helper.channels.get(catalog)))
                        getLiveTvListVolley();
                    else {
                        // next page to request after the channels already cached
                        pageIndex = ((Helper.channels.get(catalog).size() - 1) / PageSize) + 2;
                        initTvListView();
                    }

                    break;
            }
            return v;
        }

        /**
         * Sends a GET to the live events URL with the catalog appended and returns the queued
         * request. On success the JSON is parsed into mLiveEventsRes. A response that carries an
         * error shows its message in a dialog; otherwise the grid is rebuilt.
         */
        private VolleyWithoutReqResString getMatchesListVolley() {
            if (progress != null)
                progress.setVisibility(View.VISIBLE);

            String url = new Helper().SERVICE_URL_LIVE_EVENTS;

            VolleyWithoutReqResString liveEventsTask = new VolleyWithoutReqResString(mContext, Request.Method.GET,
                    url + catalog, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (progress != null)
                        progress.setVisibility(View.GONE);

                    mLiveEventsRes = mGson.fromJson(response, LiveEventsRes.class);

                    if (mLiveEventsRes.getError() != null) {
                        Helper.showErrorDialog(mContext, mLiveEventsRes
                                .getError().getMessage());
                        return;
                    }
                    initMatchesOfWeekViews();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                    VolleyRequestApplication.getInstance(mContext)
                            .showErrorToast();
                }
            });
            VolleyRequestApplication.getInstance(mContext).addToRequestQueue(liveEventsTask);
            return liveEventsTask;

        }

        /**
         * Requests page pageIndex of the channels for this catalog. It does nothing while a
         * request is already in flight or once the catalog is marked finished. Each successful
         * page is merged into the shared Helper.channels cache, and the list is redrawn.
         */
        private void getLiveTvListVolley() {

            if (IsLoadings.get(catalog)){
                return;
            }

            if (IsDataFinisheds.get(catalog))
                return;

            if (progress != null)
                progress.setVisibility(View.VISIBLE);

            // Set before the request is queued so that scroll events fired while it is in flight
            // return early. It is cleared in onResponse and in onErrorResponse.
            IsLoadings.put(catalog, true);

            String url = new Helper().SERVICE_URL_LIVE_LIST;

            // For example, with pageIndex 2 the URL ends in "?pageIndex=2&pageSize=24&category="
            // followed by the catalog.
            String urlTmp = url + "?" + "pageIndex=" + pageIndex + "&"
                    + "pageSize=" + PageSize + "&" + "category=" + catalog;
            VolleyWithoutReqResString liveChannelsTask = new VolleyWithoutReqResString(mContext, Request.Method.GET,
                    urlTmp, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    mChannelListResponse = mGson.fromJson(response, ChannelListResponse.class);

                    if (progress != null)
                        if (progress.getVisibility() == View.VISIBLE)
                            progress.setVisibility(View.GONE);

                    // The loading flag is cleared before the result is checked, so both the
                    // finished path and the data path allow a later call.
                    IsLoadings.put(catalog, false);


                    // An error or an empty page ends paging for the catalog. The empty-data text
                    // appears only when nothing has been cached yet, so a short final page leaves
                    // the rows already loaded on screen.
                    if (mChannelListResponse.getError() != null
                            || Helper.isNullOrEmpty(mChannelListResponse
                            .getChannels())) {
                        IsDataFinisheds.put(catalog, true);
                        if (Helper.isNullOrEmpty(Helper.channels.get(catalog)))
                            TxtEmptyData.setVisibility(View.VISIBLE);
                        if (mChannelListResponse != null)
                            if (mChannelListResponse.getError() != null) {
                                Helper.showErrorDialog(mContext, mChannelListResponse.getError().getMessage());
                            }
                        return;
                    }
                    try {
                        // The first page stores the response list itself as the catalog's cache
                        // entry. Later pages are appended to that list in place.
                        if (Helper.isNullOrEmpty(Helper.channels.get(catalog)))
                            Helper.channels.put(catalog, mChannelListResponse.getChannels());
                        else {
                            Helper.channels.get(catalog).addAll(mChannelListResponse.getChannels());
                        }
                        // Assumes full pages. With 24 cached it gives (23/24)+2 = 2; with 25 it
                        // gives (24/24)+2 = 3; with 48 it gives (47/24)+2 = 3.
                        pageIndex = ((Helper.channels.get(catalog).size() - 1) / PageSize) + 2;
                        initTvListView();

                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        VolleyRequestApplication.getInstance(mContext).showErrorToast();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progress != null)
                        progress.setVisibility(View.GONE);

                    // Only the loading flag is cleared on failure, not the finished flag, so the
                    // next scroll to the bottom retries the same page.
                    IsLoadings.put(catalog, false);
                    VolleyRequestApplication.getInstance(mContext).showErrorToast();
                }
            });

            VolleyRequestApplication.getInstance(mContext).addToRequestQueue(liveChannelsTask);
        }

        /**
         * Shows the cached channels for this catalog. If an attached, non-empty adapter already
         * exists, the whole cached list is passed to addItems. Otherwise a new AdapterNextNow is
         * built over the cache. The click and scroll listeners are set again on each call.
         */
        void initTvListView() {
            if (progress != null)
                progress.setVisibility(View.GONE);

            if (Helper.isNullOrEmpty(Helper.channels.get(catalog))) {
                TxtEmptyData.setVisibility(View.VISIBLE);
            } else {
                if (adapterTv != null && !adapterTv.isEmpty() && liveTvListView.getAdapter() != null) {
                    adapterTv.addItems(Helper.channels.get(catalog));
                } else {
                    TxtEmptyData.setVisibility(View.INVISIBLE);
                    adapterTv = new AdapterNextNow(Helper.channels.get(catalog), (AppCompatActivity) mContext);

                    liveTvListView.setAdapter(adapterTv);
                    adapterTv.notifyDataSetChanged();
                }
            }

            liveTvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parentView,
                                        View clickedView, int position, long id) {
                    // Disabled until the CDN response or onResume enables the list again, so
                    // further taps are ignored while a request is pending.
                    liveTvListView.setEnabled(false);
                    if (Helper.isUserLogin(mContext)) {
                        clickedPosition = position;

                        final Channel selectedChannel = (Channel) parentView
                                .getItemAtPosition(position);


                        // The Handler is created on the main thread that delivers the click. It
                        // runs the CDN request after 300 ms with the channel captured at tap time.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                getChannelCdnListVolley(selectedChannel);
                            }
                        }, 300);

                    } else {
                        Helper.RedirectToLoginActivity(mContext);
                    }

                }

            });

            liveTvListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int lastPageIndex, int itemsFound) {
                    // load the next page once the end of the list is reached
                    if (itemsFound >= PageSize) {
                        // For example, 48 rows with pageIndex 3 gives 48 > 24 * 4, which is false,
                        // so loading continues. A total above PageSize * (pageIndex + 1) returns
                        // early.
                        if (itemsFound > PageSize
                                * (pageIndex + 1))
                            return;

                        // True when the last visible row is the last row. For example, first 40 +
                        // visible 8 = total 48. A list of fewer than 24 rows never reaches this
                        // check.
                        if (firstVisibleItem + lastPageIndex == itemsFound) {
                            if (IsLoadings.get(catalog)) {
                                return;
                            }

                            if (IsDataFinisheds.get(catalog)) {
                                return;
                            }

                            getLiveTvListVolley();
                        }

                    }

                }
            });

        }


        /**
         * Sends a GET to the channel CDN URL with "/<channel id>/cdn" appended. The parsed
         * response is kept in mCdnListResponse, which getChannelTicketRequest reads later. It then
         * chooses between the local player and the Cast paths.
         */
        private void getChannelCdnListVolley(final Channel _selectedChannel) {
            if (isAdded()) {
                if (progress != null)
                    progress.setVisibility(View.VISIBLE);
            }

            String url = new Helper().SERVICE_URL_LIVE_MULTI_DRM_CDN_LIST;
            VolleyWithoutReqResString liveCdnTask = new VolleyWithoutReqResString(mContext, Request.Method.GET,
                    url + "/" + _selectedChannel.getId() + "/cdn", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    mCdnListResponse = mGson.fromJson(response, CdnListResponse.class);

                    if (isAdded())
                        if (progress != null)
                            if (progress.getVisibility() == View.VISIBLE)
                                progress.setVisibility(View.GONE);

                    // An error response shows its message in a dialog and re-enables the list, but
                    // only while the fragment is attached.
                    if (isAdded())
                        if (mCdnListResponse.getError() != null) {
                            liveTvListView.setEnabled(true);
                            Helper.showErrorDialog(mContext, mCdnListResponse
                                    .getError().getMessage());
                            return;
                        }

                    Intent intent = Helper.getPlayerIntent(mContext);
                    // A null or empty CDN list ends the click with no feedback. The list view,
                    // disabled on click, is enabled again on this path.
                    if (mCdnListResponse.getCdnList() == null) {
                        liveTvListView.setEnabled(true);
                        return;
                    }
                    if (mCdnListResponse.getCdnList().size() < 1) {
                        liveTvListView.setEnabled(true);
                        return;
                    }


                    // With two or more entries the HD flag of the first entry orders them. For
                    // example, [HD a, b] gives high=a and low=b, while [a, HD b] gives high=b and
                    // low=a. A single entry supplies both extras.
                    if (mCdnListResponse.getCdnList().size() > 1) {
                        if (mCdnListResponse.getCdnList().get(0).getHd()) {

                            intent.putExtra("com.talvolix.streamUrlHigh", mCdnListResponse.getCdnList().get(0).getUri());
                            intent.putExtra("com.talvolix.streamUrlLow", mCdnListResponse.getCdnList().get(1).getUri());
                        } else {
                            intent.putExtra("com.talvolix.streamUrlHigh", mCdnListResponse.getCdnList().get(1).getUri());
                            intent.putExtra("com.talvolix.streamUrlLow", mCdnListResponse.getCdnList().get(0).getUri());
                        }
                    } else {
                        intent.putExtra("com.talvolix.streamUrlHigh", mCdnListResponse.getCdnList().get(0).getUri());
                        intent.putExtra("com.talvolix.streamUrlLow", mCdnListResponse.getCdnList().get(0).getUri());
                    }

                    // The programme title is added only when the channel has a guide.
                    if (_selectedChannel.getGuide() != null)
                        intent.putExtra("com.talvolix.mediaName", _selectedChannel.getGuide().getNow());


                    intent.putExtra("com.talvolix.isEvent", false);
                    intent.putExtra("com.talvolix.channelName", _selectedChannel.getName());
                    intent.putExtra("com.talvolix.channelCatalog", catalog);
                    intent.putExtra("com.talvolix.channelId", String.valueOf(_selectedChannel.getId()));
                    intent.putExtra("com.talvolix.image", String.valueOf(_selectedChannel.getMedia().getPoster()));
                    intent.putExtra("com.talvolix.channelNo", mCdnListResponse.getStreamFormat());
                    // The CDN type always comes from the first entry, whichever entry was used as
                    // the high stream.
                    intent.putExtra("com.talvolix.cdnType", mCdnListResponse.getCdnList().get(0).getProvider());
                    intent.putExtra("com.talvolix.eventdata", mCdnListResponse.getEventData());
                    intent.putExtra("com.talvolix.licenseTimeSpan", mCdnListResponse.getTimeSpan());
                    intent.putExtra("clikedPosition", clickedPosition);
                    // Starts the player with FLAG_ACTIVITY_NEW_TASK, as required when mContext is
                    // not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // While a Cast device is still connecting, the tap only shows a long toast and
                    // the list stays disabled. When a device is connected the stream is cast, and
                    // otherwise the local player starts.
                    if (ChromeCastHelper.getInstance().isCastDeviceConnecting()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "Lütfen cihazın bağlanması için bekleyiniz!", Toast.LENGTH_LONG).show();
                            }
                        });

                    } else if (ChromeCastHelper.getInstance().isCastDeviceConnected()) {

                        // The extras just put on the intent are copied into a bundle for
                        // OctoCastOps. The intent itself is not started on the Cast path.
                        final Bundle b = intent.getExtras();

                        // The Octo decision uses only the first CDN entry's provider. The flag it
                        // sets is later read by the activity's Back handling.
                        if (Helper.isOcto(mCdnListResponse.getCdnList().get(0).getProvider())) {
                            Log.d(TAG, "onResponse: bu yayın octo");
                            isOcto = true;
                            OctoStatic.terminate(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            // Waits one second after asking OctoStatic to terminate, then passes
                            // the extras and this fragment to OctoCastOps.init.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null)
                                        if (isAdded())
                                            if (progress != null)
                                                progress.setVisibility(View.VISIBLE);
                                    mPlayerMiniOctoCast.init(mContext, b, OptionsFragment.this);
                                }
                            }, 1000);


                        } else {
                            isOcto = false;
                            Log.d(TAG, "onResponse: bu yayın octo degil");
                            // Other providers go through the DRM ticket request 300 ms later.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    getChannelTicketRequest(_selectedChannel);
                                }
                            }, 300);


                        }
                    } else //check one more time before launching intent
                    {
                        if (isAdded())
                            startActivity(intent);
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null)
                        if (isAdded()) {
                            if (progress != null)
                                progress.setVisibility(View.GONE);

                            VolleyRequestApplication.getInstance(mContext).showErrorToast();
                        }
                }
            });
            VolleyRequestApplication.getInstance(mContext).addToRequestQueue(liveCdnTask);
        }


        /**
         * POSTs a ticket request for the channel. It reads the mCdnListResponse left by the
         * preceding CDN call, so it must run after that response has arrived. The URI sent is the
         * non-HD entry: the second entry if the first is HD, otherwise the first. For example, [HD
         * a, b] sends b.
         */
        private void getChannelTicketRequest(final Channel _selectedChannel) {
            if (getActivity() != null)
                if (isAdded()) {
                    if (progress != null)
                        progress.setVisibility(View.VISIBLE);
                }
            String url = new Helper().SERVICE_URL_LIVE_MULTI_DRM_TICKET;
            LiveTvTicketRequest ticketRequest = new LiveTvTicketRequest();
            if (mCdnListResponse.getCdnList().size() > 1) {
                if (mCdnListResponse.getCdnList().get(0).getHd()) {
                    ticketRequest.setCdnUri(mCdnListResponse
                            .getCdnList().get(1).getUri());
                } else {
                    ticketRequest.setCdnUri(mCdnListResponse
                            .getCdnList().get(0).getUri());
                }
            } else
                ticketRequest.setCdnUri(mCdnListResponse
                        .getCdnList().get(0).getUri());

            ticketRequest.setCdnType(mCdnListResponse
                    .getCdnList().get(0).getProvider());
            ticketRequest.setStreamFormat(mCdnListResponse
                    .getStreamFormat());
            ticketRequest.setChannelId(_selectedChannel
                    .getId());
            ticketRequest.setEventData(mCdnListResponse
                    .getEventData());

            // The request goes through Gson to a string and then to a JSONObject. If parsing
            // fails, the JSONObject stays null and is still passed to the request.
            String sendJson = mGson.toJson(ticketRequest, LiveTvTicketRequest.class);
            JSONObject mJSONObject = null;
            try {
                mJSONObject = new JSONObject(sendJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyReqJsonResString ticketRequestTask = new VolleyReqJsonResString(mContext, Request.Method.POST,
                    url, mJSONObject, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    TicketResponse mTicketResponse = mGson.fromJson(response, TicketResponse.class);

                    final List<TicketList> ticketLists = mTicketResponse
                            .getTicketList();

                    // A server error shows a dialog. An empty ticket list shows the DRM error
                    // dialog. Otherwise the first ticket's URI is cast after a one-second delay,
                    // with the channel name as the title.
                    if (mTicketResponse.getError() != null) {
                        Helper.showErrorDialog(mContext, mTicketResponse
                                .getError().getMessage());
                    } else {// no errors

                        if (Helper.isNullOrEmpty(ticketLists)) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(getString(R.string.str_info))
                                    .setMessage(getString(R.string.drm_live_channel_error))
                                    .setPositiveButton("EXIT",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }).create().show();
                        } else {
                            MediaMetadata mMediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                            mMediaMetadata.putString(MediaMetadata.KEY_TITLE, _selectedChannel.getName());
                            try {
                                // The poster URL is URL-decoded as UTF-8 before it becomes the
                                // cast image. If decoding fails or the poster is null, the image
                                // is left out and the title is still sent.
                                String s = URLDecoder.decode(_selectedChannel.getMedia().getPoster(), Xml.Encoding.UTF_8.toString());
                                mMediaMetadata.addImage(new WebImage(Uri.parse(s)));
                            } catch (UnsupportedEncodingException | NullPointerException e) {
                                e.printStackTrace();
                            }

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (getActivity() != null)
                                        if (isAdded())
                                            if (progress != null)
                                                progress.setVisibility(View.VISIBLE);
                                    onChromeCastUrlDetected(ticketLists.get(0).getCdnUriWithTicket(), mMediaMetadata);
                                }
                            }, 1000);
                        }
                    }// no errors
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyRequestApplication.getInstance(mContext).showErrorToast();
                }
            });

            VolleyRequestApplication.getInstance(mContext).addToRequestQueue(ticketRequestTask);
        }

        /**
         * Works like getChannelTicketRequest but for a sport event. It sends the event id and
         * usageSpecId with the same non-HD URI choice, posts to the event ticket URL and titles
         * the cast "home - away".
         */
        private void getEventTicketRequest(final SportContent _selectedEvent) {
            if (getActivity() != null)
                if (isAdded()) {
                    if (progress != null)
                        progress.setVisibility(View.VISIBLE);
                }
            String url = new Helper().SERVICE_URL_EVENT_MULTI_DRM_TICKET;
            EventTicketRequest ticketRequest = new EventTicketRequest();
            if (mCdnListResponse.getCdnList().size() > 1) {
                if (mCdnListResponse.getCdnList().get(0).getHd()) {
                    ticketRequest.setCdnUri(mCdnListResponse
                            .getCdnList().get(1).getUri());
                } else {
                    ticketRequest.setCdnUri(mCdnListResponse
                            .getCdnList().get(0).getUri());
                }
            } else
                ticketRequest.setCdnUri(mCdnListResponse
                        .getCdnList().get(0).getUri());

            ticketRequest.setCdnType(mCdnListResponse
                    .getCdnList().get(0).getProvider());
            ticketRequest.setStreamFormat(mCdnListResponse
                    .getStreamFormat());
            ticketRequest.setEventId(_selectedEvent
                    .getId());
            ticketRequest.setUsageSpecId(_selectedEvent.getUsageSpecId());
            ticketRequest.setEventData(mCdnListResponse
                    .getEventData());


            String sendJson = mGson.toJson(ticketRequest, EventTicketRequest.class);
            JSONObject mJSONObject = null;
            try {
                mJSONObject = new JSONObject(sendJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VolleyReqJsonResString ticketRequestTask = new VolleyReqJsonResString(mContext, Request.Method.POST,
                    url, mJSONObject, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    TicketResponse mTicketResponse = mGson.fromJson(response, TicketResponse.class);

                    final List<TicketList> ticketLists = mTicketResponse
                            .getTicketList();

                    if (mTicketResponse.getError() != null) {
                        Helper.showErrorDialog(mContext, mTicketResponse
                                .getError().getMessage());
                    } else {// no errors

                        if (Helper.isNullOrEmpty(ticketLists)) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(getString(R.string.str_info))
                                    .setMessage(getString(R.string.drm_live_channel_error))
                                    .setPositiveButton("EXIT",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }).create().show();
                        } else {
                            MediaMetadata mMediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                            mMediaMetadata.putString(MediaMetadata.KEY_TITLE,
                                    _selectedEvent.getHomeTeam()
                                            .getName()
                                            + " - "
                                            + _selectedEvent.getAwayTeam()
                                            .getName());
                            try {
                                mMediaMetadata.addImage(new WebImage(Uri.parse("")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (getActivity() != null)
                                        if (isAdded())
                                            if (progress != null)
                                                progress.setVisibility(View.VISIBLE);
                                    onChromeCastUrlDetected(ticketLists.get(0).getCdnUriWithTicket(), mMediaMetadata);
                                }
                            }, 1000);
                        }
                    }// no errors
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyRequestApplication.getInstance(mContext).showErrorToast();
                }
            });

            VolleyRequestApplication.getInstance(mContext).addToRequestQueue(ticketRequestTask);
        }

        /**
         * Builds a new AdapterMatchesOfWeek from the latest mLiveEventsRes on each response, or
         * shows the empty-data text when there are no events. Taps go through the login check and
         * then to getEventCdnListRequest.
         */
        void initMatchesOfWeekViews() {
            liveSportsGridView.invalidate();
            if (mLiveEventsRes.getSportContents() != null
                    && mLiveEventsRes.getSportContents().size() > 0) {
                TxtEmptyData.setVisibility(View.INVISIBLE);
                AdapterMatchesOfWeek adapterMatches = new AdapterMatchesOfWeek(
                        mLiveEventsRes.getSportContents(),
                        (FragmentActivity) mContext);
                liveSportsGridView.setAdapter(adapterMatches);
                adapterMatches.notifyDataSetChanged();
            } else
                TxtEmptyData.setVisibility(View.VISIBLE);

            liveSportsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parentView,
                                        View clickedView, int position, long id) {
                    if (Helper.isUserLogin(mContext)) {

                        SportContent selectedEvent = (SportContent) parentView
                                .getItemAtPosition(position);

                        getEventCdnListRequest(selectedEvent);
                    } else {
                        Helper.RedirectToLoginActivity(mContext);
                    }

                }

            });


        }


        /**
         * Sends a GET to the event CDN URL with "/<event id>/usages/<usageSpecId>/cdn" appended.
         * It fills mCdnListResponse for getEventTicketRequest and orders the high and low streams
         * as the channel path does. Unlike the channel path, this path has no Octo branch, and it
         * never disables the grid.
         */
        private void getEventCdnListRequest(final SportContent _selectedEvent) {
            if (getActivity() != null)
                if (isAdded()) {
                    if (progress != null)
                        progress.setVisibility(View.VISIBLE);
                }
            String url = new Helper().SERVICE_URL_EVENT_MULTI_DRM_CDN_LIST;
            VolleyWithoutReqResString cdnListRequestTask = new VolleyWithoutReqResString(mContext, Request.Method.GET,
                    url + "/" + _selectedEvent.getId() + "/usages/"
                            + _selectedEvent.getUsageSpecId() + "/cdn", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    mCdnListResponse = mGson.fromJson(response, CdnListResponse.class);
                    if (getActivity() != null)
                        if (isAdded())
                            if (progress != null)
                                if (progress.getVisibility() == View.VISIBLE)
                                    progress.setVisibility(View.GONE);
                    if (mCdnListResponse.getError() != null) {
                        Helper.showErrorDialog(mContext, mCdnListResponse
                                .getError().getMessage());
                        return;
                    }

                    Intent intent = Helper.getPlayerIntent(mContext);

                    // A null or empty CDN list ends the tap silently.
                    if (mCdnListResponse.getCdnList() == null || mCdnListResponse.getCdnList().isEmpty()) {
                        return;
                    }


                    if (mCdnListResponse.getCdnList().size() > 1) {
                        if (mCdnListResponse.getCdnList().get(0).getHd()) {

                            intent.putExtra("com.talvolix.streamUrlHigh", mCdnListResponse
                                    .getCdnList().get(0).getUri());
                            intent.putExtra("com.talvolix.streamUrlLow", mCdnListResponse
                                    .getCdnList().get(1).getUri());
                        } else {

                            intent.putExtra("com.talvolix.streamUrlHigh", mCdnListResponse
                                    .getCdnList().get(1).getUri());
                            intent.putExtra("com.talvolix.streamUrlLow", mCdnListResponse
                                    .getCdnList().get(0).getUri());
                        }
                    } else {
                        intent.putExtra("com.talvolix.streamUrlHigh", mCdnListResponse
                                .getCdnList().get(0).getUri());
                        intent.putExtra("com.talvolix.streamUrlLow", mCdnListResponse
                                .getCdnList().get(0).getUri());
                    }

                    // The event extras add the usageSpecId and set isEvent true. The image and
                    // clicked-position extras that channels carry are left out.
                    intent.putExtra("com.talvolix.isEvent", true);
                    intent.putExtra("com.talvolix.channelName",
                            _selectedEvent.getHomeTeam().getName()
                                    + " - "
                                    + _selectedEvent.getAwayTeam()
                                    .getName());
                    intent.putExtra("com.talvolix.channelId", String
                            .valueOf(_selectedEvent.getId()));
                    intent.putExtra("com.talvolix.channelNo", mCdnListResponse
                            .getStreamFormat());
                    intent.putExtra("com.talvolix.cdnType", mCdnListResponse
                            .getCdnList().get(0).getProvider());
                    intent.putExtra("com.talvolix.usageSpecId", _selectedEvent.getUsageSpecId());
                    intent.putExtra("com.talvolix.eventdata", mCdnListResponse
                            .getEventData());
                    intent.putExtra("com.talvolix.licenseTimeSpan", mCdnListResponse.getTimeSpan());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (ChromeCastHelper.getInstance().isCastDeviceConnecting()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "Lütfen cihazın bağlanması için bekleyiniz!", Toast.LENGTH_LONG).show();
                            }
                        });

                    } else if (ChromeCastHelper.getInstance().isCastDeviceConnected()) {

                        final Bundle b = intent.getExtras();
                        // isOcto here reflects the last channel cast. If it is set, that Octo
                        // session is ended before the event ticket request runs one second later.
                        if (isOcto) {

                            OctoStatic.terminate(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (isAdded())
                                    if (progress != null)
                                        progress.setVisibility(View.VISIBLE);
                                getEventTicketRequest(_selectedEvent);


                                Log.d(TAG, "run:  bu yayın prirono");
                            }
                        }, 1000);

                    } else {
                        // As on the channel path, the activity is started only while the
                        // fragment is attached.
                        if (isAdded())
                            startActivity(intent);
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null)
                        if (isAdded())
                            if (progress != null)
                                progress.setVisibility(View.GONE);
                    VolleyRequestApplication.getInstance(mContext).showErrorToast();
                }
            });

            VolleyRequestApplication.getInstance(mContext).addToRequestQueue(cdnListRequestTask);
        }

        @Override
        public void onChromeCastUrlDetected(String _url, MediaMetadata _mediaMetadata) {
            if (_url != null && !_url.isEmpty()) {
                Log.d(TAG, "onChromeCastUrlDetected: url= " + _url);
                Uri vidMovie = Uri.parse(_url);
                mMediaInfo = new MediaInfo.Builder(vidMovie.toString())
                        .setContentType("application/x-mpegurl")
                        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                        .setMetadata(_mediaMetadata)
                        .setStreamDuration(-1)
                        .build();
                // The load is posted to the main thread, so it does not need the fragment to be
                // attached when the delayed ticket callback fires.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                            if (isAdded())
                                if (progress != null)
                                    progress.setVisibility(View.GONE);
                        ChromeCastHelper.getInstance().loadRemoteMedia(mMediaInfo, true);
                    }
                });

            }
        }

        /**
         * Written just before the load is posted and read when the posted runnable runs. A second
         * call before that run replaces the media that is loaded.
         */
        MediaInfo mMediaInfo = null;
    }

}
