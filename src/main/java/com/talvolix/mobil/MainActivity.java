/*
 * Builds and drives the home screen: it sets up the layout, drawer, cast support and two ad slots,
 * then posts an init request whose result gates loading the menu tree that labels and wires the
 * six main buttons. The init response is shared through static fields on Helper, and the menu tree
 * is cached in preferences so a later launch can skip the download. Menu loading runs only after
 * init answers, successfully or not, and a failed or incomplete init raises a blocking retry
 * dialog. It also registers for push messages in the background when the user allows
 * notifications, and reports a screen view to analytics on each start.
 */
package com.talvolix.mobil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.gcm.GcmRegistration;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.ChromeCastHelper;
import com.talvolix.mobil.helpers.Constants;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.helpers.LeftMenu;
import com.talvolix.mobil.items.LeftMenuItem;
import com.talvolix.mobil.mainscreen.MainScreenAdapters;
import com.talvolix.mobil.resItems.InitResponse;
import com.talvolix.mobil.resItems.MenuTree;
import com.talvolix.mobil.resItems.ShowCaseResponse;
import com.talvolix.mobil.views.BusyWheel;
import com.talvolix.mobil.views.MainButton;
import com.talvolix.mobil.views.TextViewRoboto;
import com.talvolix.mobil.volley.VolleyReqJsonResString;
import com.talvolix.mobil.volley.VolleyReqStringCustomRes;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.talvolix.mobil.volley.VolleyWithoutReqResString;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main activity
 */
public class MainActivity extends BaseActivity {

    ImageButton mHamburgerButton;
    /**
     * Starts as an empty tree and is replaced from memory, preferences or a download; initMenuTree
     * reads its entries 1 through 6, so any tree assigned here needs at least seven menu entries
     * or that call throws IndexOutOfBoundsException.
     */
    private MenuTree mMenuTree = new MenuTree();
    private Gson mGson = new Gson();
    /**
     * Set only at the end of initMenuTree; while false, every init answer or init failure triggers
     * a menu download, and once true, repeated init retries no longer fetch the menu.
     */
    private boolean isViewsInitialiased = false;

    private Context mContext;
    private BusyWheel prgsMainScreenShowCase;
    private TextViewRoboto txtShowCaseTitle;
    /**
     * Last parsed init answer; it is also copied into Helper.mInitResponse so other screens can
     * read it.
     */
    private InitResponse mInitResponse;
    private ViewPager mPager;
    private CirclePageIndicator mIndicator;

    private ScrollView mScrollView;

    /**
     * Static, so it keeps a view from this activity's layout after the activity is gone.
     */
    private static LinearLayout lnrCategoryEntertainement;

    private LinearLayout lnrBanner;

    private static final String TAG = "MAIN-ACTIVITY";
    GoogleCloudMessaging gcm;
    /**
     * Holds either the stored registration id or a freshly fetched token; the fetch writes it from
     * a background thread.
     */
    String regid;

    /**
     * Points at the most recently created error dialog; each call to showErrorDialog replaces it
     * with a new one.
     */
    public AlertDialog mAlertDialog;

    /**
     * Request code matched in onRequestPermissionsResult; any other code is ignored there.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    private boolean isPermissionOK;
    private List<String> requiredPermissions = new ArrayList<>();

    private ApplicationTrack state;

    //static values
    private static int menuPos;

    private DrawerLayout mDrawerLayout;
    private LeftMenu leftMenu;

    /**
     * Keeps the creation bundle that was also handed to onCreateDrawer.
     */
    private Bundle msavedInstanceState;

	/*Button containers
	 */
    private MainButton btnLiveSport;
    private MainButton btnLiveTv;
    private MainButton btnSport;
    private MainButton btnFilm;
    private MainButton btnSeries;
    private MainButton btnEntertainment;

    private GoogleApiClient client;

    /**
     * Fetched again on every onStart from the application object rather than kept across starts.
     */
    private Tracker mGaTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = this;

        super.onCreate(savedInstanceState);

        // Orientation is locked only when Helper.isAuto is false: tablets get landscape and
        // everything else portrait, so the layout never has to handle the other orientation.
        if (!Helper.isAuto(mContext)) {
            if (Helper.isTablet(mContext))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        state = ApplicationTrack.get();

        // The layout has to be set before onCreateDrawer and every findViewById below, because
        // both look up views in it.
        setContentView(R.layout.fragment_home_page);

        ChromeCastHelper.getInstance().initializeChromeCast(mContext);

        msavedInstanceState = savedInstanceState;
        // Called after setContentView so the drawer setup can find the drawer views in this
        // layout.
        super.onCreateDrawer(savedInstanceState);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Zero disables the window's enter and exit animations, matching the zero transition used
        // in onBackPressed.
        getWindow().setWindowAnimations(0);


        // The home icon is only adjusted if present; its layout params are cast to
        // FrameLayout.LayoutParams, so its parent has to be a FrameLayout or the cast throws
        // ClassCastException.
        ImageView hemburgerButton = (ImageView) findViewById(android.R.id.home);
        if (hemburgerButton != null) {
            FrameLayout.LayoutParams hhemburgerButton =
                    (FrameLayout.LayoutParams) hemburgerButton.getLayoutParams();
            hhemburgerButton.bottomMargin = 0;
            hhemburgerButton.topMargin = 0;
            hemburgerButton.setPadding(0, 0, 0, 0);
            hemburgerButton.setLayoutParams(hhemburgerButton);
        }


        //delete old preferences
        Helper.DeleteOldPreferences(this);


        //get menu position parameter
        final Bundle date = getIntent().getExtras();
        // With no extras at all menuPos is left untouched, and because it is static it then keeps
        // the value from an earlier instance; with extras but no "mainmenupos" key it falls back
        // to 0.
        if (date != null) {
            if (date.containsKey("mainmenupos")) {
                menuPos = date.getInt("mainmenupos");
            } else {
                menuPos = 0;
            }
        }


        //find views
        initViews();

        //get menu tree
        if (Helper.isMenuAvailableAlready(mContext)) {
            // A tree already held in memory is applied before the init request, so the buttons get
            // labels without waiting for the network; initViews must have run first because
            // initMenuTree sets text on the buttons.
            mMenuTree = Helper.menuTree;
            initMenuTree();
        }

        //get init request
        initRequestVolley();

        prgsMainScreenShowCase = (BusyWheel) findViewById(R.id.prgsMainScreenShowCase);

        //gcm
        if (Helper.isUserWantsNotification(mContext))
            if (Helper.checkPlayServices(mContext))
                GcmRegistrationProcess();

        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        lnrCategoryEntertainement = (LinearLayout) findViewById(R.id.categoryEntertainement);

        lnrBanner = (LinearLayout) findViewById(R.id.layoutBannerView);

        // Sizes are width and height in dp: tablets get 460 by 445 for the main slot and 460 by 90
        // for the bottom slot, phones 344 by 335 and 344 by 50.
        AdSize managerRectangle = null;
        AdSize managerBootm = null;

        if (Helper.isTablet(mContext)) {
            managerRectangle = new AdSize(460, 445);
            managerBootm = new AdSize(460, 90);
        } else {
            managerBootm = new AdSize(344, 50);
            managerRectangle = new AdSize(344, 335);
        }


        // Each slot gets a single fixed size and its own freshly built request, so the two ads
        // load independently of each other.
        AdManagerAdView rightBottomAdView = (AdManagerAdView) findViewById(R.id.rightBottomAdView);
        AdManagerAdRequest rightBottomAdRequest = new AdManagerAdRequest.Builder().build();
        rightBottomAdView.setAdSizes(managerBootm);
        rightBottomAdView.loadAd(rightBottomAdRequest);

        AdManagerAdView mansetAdView = (AdManagerAdView) findViewById(R.id.mansetAdView);
        AdManagerAdRequest wideAdRequest = new AdManagerAdRequest.Builder().build();
        mansetAdView.setAdSizes(managerRectangle);
        mansetAdView.loadAd(wideAdRequest);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Every button gets the same fill colour plus its own icon selector; text and click handlers
     * are only added later by initMenuTree, after a menu tree is known.
     */
    private void initViews() {

        btnLiveSport = (MainButton) findViewById(R.id.BtnMainMatchesOfWeek);
        btnLiveSport.setBackgroundColor(getResources().getColor(R.color.fillColorHomeButton));
        btnLiveSport.SetImageIcon(getResources().getDrawable(R.drawable.selector_mainmenu_matchesofweek_icon));

        btnLiveTv = (MainButton) findViewById(R.id.BtnMainLiveTv);
        btnLiveTv.setBackgroundColor(getResources().getColor(R.color.fillColorHomeButton));
        btnLiveTv.SetImageIcon(getResources().getDrawable(R.drawable.selector_mainmenu_livetv_icon));

        btnFilm = (MainButton) findViewById(R.id.BtnMainFilm);
        btnFilm.setBackgroundColor(getResources().getColor(R.color.fillColorHomeButton));
        btnFilm.SetImageIcon(getResources().getDrawable(R.drawable.selector_mainmenu_film_icon));

        btnSeries = (MainButton) findViewById(R.id.BtnMainSeries);
        btnSeries.setBackgroundColor(getResources().getColor(R.color.fillColorHomeButton));
        btnSeries.SetImageIcon(getResources().getDrawable(R.drawable.selector_mainmenu_series_icon));

        btnSport = (MainButton) findViewById(R.id.BtnMainSport);
        btnSport.setBackgroundColor(getResources().getColor(R.color.fillColorHomeButton));
        btnSport.SetImageIcon(getResources().getDrawable(R.drawable.selector_mainmenu_sport_icon));

        btnEntertainment = (MainButton) findViewById(R.id.BtnMainEntertainment);
        btnEntertainment.setBackgroundColor(getResources().getColor(R.color.fillColorHomeButton));
        btnEntertainment.SetImageIcon(getResources().getDrawable(R.drawable.selector_mainmenu_entertainment_icon));

    }

    /**
     * Uses the cached tree only when one exists and Helper.isMenuUpdated is true; that flag is set
     * below after a successful download, so normally the first call in a process downloads and
     * later calls read the preference copy.
     */
    private void getMenuTreeVolley() {

        //if menu already available and has updated
        if (Helper.isMenuAvailableAlready(mContext) && Helper.isMenuUpdated) {
            String menuString = Helper.getPrefString(mContext, "MenuTree");
            mMenuTree = mGson.fromJson(menuString, MenuTree.class);
            initMenuTree();
        } else {

            // The device language is appended as the last path segment, so a Turkish locale
            // requests SERVICE_URL_MENU followed by "/tr".
            String getMenuUrl = new Helper().SERVICE_URL_MENU + "/" + Locale.getDefault().getLanguage();

            VolleyWithoutReqResString mVolleyGetMainMenuRequest = new VolleyWithoutReqResString(mContext, Request.Method.GET, getMenuUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // A tree with a null menu list, or fewer entries than the seven that
                            // initMenuTree reads, is dropped without storing or applying it, and
                            // no error is shown for it.
                            mMenuTree = mGson.fromJson(response, MenuTree.class);
                            if (!Helper.isNullOrEmpty(mMenuTree.getMenu()) && mMenuTree.getMenu().size() > 6) {

                                //set language code
                                mMenuTree.setLanguage(Locale.getDefault().getLanguage());

                                //get new menu
                                String menuString = mGson.toJson(mMenuTree);

                                // The language code is stamped into the tree before it is
                                // serialised, so the stored copy records which locale it came
                                // from.
                                Helper.isMenuUpdated = true;
                                Helper.putPrefString(mContext, "MenuTree", menuString);

                                //set menu objects
                                initMenuTree();

                            }

                        }
                        // Error handling
                    }, new Response.ErrorListener() {

                // A failed menu request only shows a toast; the buttons keep whatever tree they
                // already had, or stay unlabelled.
                @Override
                public void onErrorResponse(VolleyError error) {

                    //show toast
                    VolleyRequestApplication.getInstance(mContext).showErrorToast();
                }
            });
            VolleyRequestApplication.getInstance(mContext).addToRequestQueue(mVolleyGetMainMenuRequest);
        }
    }

    /**
     * Tree index, LeftMenu.setSelectedMenuItem index and Constants.GetMainMenu index are the same
     * number for each button, so all three lists have to stay in the same order or a button shows
     * one label and opens another screen.
     */
    private void initMenuTree() {

        initLeftMenu();

        //matches of the week
        btnLiveSport.SetText(mMenuTree.getMenu().get(1).getName());
        // A click marks entry 1 as selected in the left menu and then starts the intent that the
        // matching main menu item builds.
        btnLiveSport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //set selected item
                LeftMenu.setSelectedMenuItem(1);

                // The item list is built anew on every click from Constants, not taken from
                // mMenuTree; only the button label comes from the downloaded tree.
                LeftMenuItem mLiveTvMenu = new Constants().GetMainMenu(mContext).get(1);
                Intent intent = mLiveTvMenu.getMenuIntent();

                startActivity(intent);
            }
        });

        //sports
        btnSport.SetText(mMenuTree.getMenu().get(2).getName());
        btnSport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set selected item
                LeftMenu.setSelectedMenuItem(2);

                LeftMenuItem mSportsMenu = new Constants().GetMainMenu(mContext).get(2);
                Intent intent = mSportsMenu.getMenuIntent();

                startActivity(intent);
            }
        });


        //live tv
        btnLiveTv.SetText(mMenuTree.getMenu().get(3).getName());
        btnLiveTv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LeftMenu.setSelectedMenuItem(3);

                        LeftMenuItem mSeriesMenu = new Constants().GetMainMenu(mContext).get(3);
                        Intent intent = mSeriesMenu.getMenuIntent();
                        startActivity(intent);
                    }
                });

        //series
        btnSeries.SetText(mMenuTree.getMenu().get(4).getName());
        btnSeries.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LeftMenu.setSelectedMenuItem(4);

                        LeftMenuItem mFilmMenu = new Constants().GetMainMenu(mContext).get(4);
                        Intent intent = mFilmMenu.getMenuIntent();

                        startActivity(intent);
                    }
                });

        //film
        btnFilm.SetText(mMenuTree.getMenu().get(5).getName());
        btnFilm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeftMenu.setSelectedMenuItem(5);

                LeftMenuItem mDocumantaryMenu = new Constants().GetMainMenu(mContext).get(5);
                Intent intent = mDocumantaryMenu.getMenuIntent();

                startActivity(intent);
            }
        });

        //entertainment
        btnEntertainment.SetText(mMenuTree.getMenu().get(6).getName());
        btnEntertainment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeftMenu.setSelectedMenuItem(6);

                LeftMenuItem mEntertainmentMenu = new Constants().GetMainMenu(mContext).get(6);
                Intent intent = mEntertainmentMenu.getMenuIntent();

                startActivity(intent);
            }
        });


        // Marking the views as initialised here keeps later init answers from downloading the menu
        // again.
        isViewsInitialiased = true;
    }

    /**
     * Requests the showcase for the device language (for example SERVICE_URL_GETSHOWCASE followed
     * by "/en"), fills the pager with one page per showcase entry and attaches the circle
     * indicator; server errors open an error dialog, network errors a toast.
     */
    public void getShowCaseVolley() {
        String getShowCaseUrl = new Helper().SERVICE_URL_GETSHOWCASE + "/" + Locale.getDefault().getLanguage();

        // A GET with an empty body whose answer is parsed straight into ShowCaseResponse.
        VolleyReqStringCustomRes<ShowCaseResponse> mVolleyGETShowCaseRequest = new VolleyReqStringCustomRes<>(mContext, Request.Method.GET, getShowCaseUrl, "",
                ShowCaseResponse.class, new Response.Listener<ShowCaseResponse>() {
            @Override
            public void onResponse(ShowCaseResponse response) {
                prgsMainScreenShowCase.setVisibility(View.INVISIBLE);
                // A response that carries an error object goes to the dialog path; a null data
                // list with no error leaves the pager untouched.
                if (response.getError() == null) {
                    List<ShowCaseResponse.ShowCaseData> showCaseReponse;
                    showCaseReponse = response.getShowCaseData();
                    if (showCaseReponse != null) {
                        FragmentManager manager = getSupportFragmentManager();
                        MainScreenAdapters.ShowCaseAdapter mShowCaseAdapter = new MainScreenAdapters.ShowCaseAdapter(manager, showCaseReponse);
                        mPager = (ViewPager) findViewById(R.id.pager);
                        mPager.setAdapter(mShowCaseAdapter);
                        // While the pager is touched its parent is told not to intercept, so the
                        // surrounding scroll view does not take over sideways swipes; returning
                        // false lets the pager still handle the event itself.
                        mPager.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View arg0, MotionEvent arg1) {
                                mPager.getParent()
                                        .requestDisallowInterceptTouchEvent(true);
                                return false;
                            }
                        });

                        //attach the page indicator to the pager
                        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
                        mIndicator.setViewPager(mPager);
                        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                            }
                        });
                        // Selects page 0 on the indicator so the first dot is highlighted before
                        // any swipe.
                        mIndicator.onPageSelected(0);
                    }
                } else {
                    Helper.showErrorDialog(mContext, response.getError().getMessage());
                }
            }
            // Error handling
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Only the failure path checks for null here; the success path hides the wheel
                // without checking.
                if (prgsMainScreenShowCase != null)
                    prgsMainScreenShowCase.setVisibility(View.GONE);


                //show toast
                VolleyRequestApplication.getInstance(mContext).showErrorToast();
            }
        });
        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(mVolleyGETShowCaseRequest);
    }

    /**
     * Home toggles the drawer and reports the event handled; login and logout do their work but
     * return false, as does any other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent openNewTrip;

        switch (item.getItemId()) {
            case android.R.id.home:
                showHideLeftMenu();
                return true;
            case R.id.menu_login:
                openNewTrip = new Intent(this, LoginActivity.class);
                // The starting class name goes along as an extra for LoginActivity to read.
                openNewTrip.putExtra("com.talvolix.loginstarterclass", getClass().getName());
                startActivity(openNewTrip);
                return false;
            case R.id.menu_logout:

                // Logout removes both the stored login and the authorization value, then hides
                // this menu item so it cannot be chosen twice.
                Helper.removePrefString(mContext, "USERLOGIN");

                Helper.removePrefString(mContext, "Authorization");

                Toast.makeText(this, getResources().getString(R.string.info_userloggedout), Toast.LENGTH_LONG).show();

                item.setVisible(false);

                return false;

            default:
                break;
        }

        return false;
    }

    /**
     * A Menu key release is consumed here and never reaches the superclass handler; every other
     * key goes on as usual.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * With the left drawer open, Back only closes the drawer; otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        else {

            // overridePendingTransition is called right after finish so the exit runs with no
            // animation.
            this.finish();

            //override home screen animations
            overridePendingTransition(0, 0);
        }
    }

    /**
     * The keep-screen-on flag is added on every resume and never cleared in this class.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //To prevent sleep mode
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Casts the application context to ApplicationTrack, so the app's application class has to be
     * that type; a screen view for "/HomeScreen" is sent on every start, including returns from
     * other screens.
     */
    @Override
    protected void onStart() {
        //goog analytics
        mGaTracker = ((ApplicationTrack) mContext.getApplicationContext()).getTracker();
        mGaTracker.setScreenName("/HomeScreen");
        mGaTracker.send(new HitBuilders.AppViewBuilder().build());
        super.onStart();
    }

    /**
     * Returns the screen width as a whole percentage of the webView_width dimension, truncating
     * any fraction: width 1080 against a dimension of 720 gives 1.5, times 100 gives 150.
     */
    private int getScale() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Both values are converted to Double so the division keeps its fraction before scaling
        // and truncation.
        Double val = new Double(width) / new Double(getResources().getDimension(R.dimen.webView_width));
        val = val * 100d;
        return val.intValue();
    }

    /**
     * A registration runs only when getRegistrationId hands back an empty string, meaning no id
     * was stored or the app version has changed since it was stored.
     */
    private void GcmRegistrationProcess() {
        gcm = GoogleCloudMessaging.getInstance(this);
        regid = getRegistrationId(mContext);

        // register only if no valid registration id is stored
        if (regid.isEmpty()) {
            registerInBackground();
        }

    }

    /**
     * Reads the stored id and the app version it was saved with from the push preferences; an
     * empty string signals that a new registration is needed.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = Helper.getGcmPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // A missing stored version reads as Integer.MIN_VALUE, which never equals a real version
        // code, so an id without a saved version is always treated as stale.
        int currentVersion = Helper.getApplicationVersionCode(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Fetches a push token on an AsyncTask because the token call blocks, then passes the token to
     * the backend from that same background thread.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";

                // The error flag is cleared before each attempt and set again only on IOException,
                // so it always reflects the latest attempt.
                Helper.putPrefBoolean(mContext, "SERVICE_NOT_AVAILABLE_ERR", false);
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(mContext);
                    }

                    // Fetching the token can throw IOException, which skips the backend call and
                    // sets the error flag.
                    regid = InstanceID.getInstance(mContext).getToken("YOUR_GCM_SENDER_ID", "GCM");

                    msg = "Device registered, registration ID=" + regid;

                    // Runs on the background thread, so anything GcmRegistration.register does
                    // happens off the main thread.
                    sendRegistrationIdToBackend(regid);
                } catch (IOException ex) {
                    Helper.putPrefBoolean(mContext, "SERVICE_NOT_AVAILABLE_ERR", true);
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Sends the registration ID to the backend.
     */
    public void sendRegistrationIdToBackend(String regId) {

        GcmRegistration mGcmRegistration = new GcmRegistration(this, regId);
        mGcmRegistration.register();

    }


    /**
     * Only the grant result of the contacts request code is inspected; other codes fall through
     * with no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Posts the app version data to the init URL, stores the answer in Helper for the rest of the
     * app, starts the menu download if the buttons are not yet built and passes any update info to
     * IsUpdateRequiredActivity.
     */
    public void initRequestVolley() {

        String mPostInitUrl = new Helper().SERVICE_URL_INIT;

        JSONObject mParams = new JSONObject();
        try {
            // If Helper.CreateVersionString does not parse as JSON, the stack trace is printed and
            // the empty object created above is posted instead.
            mParams = new JSONObject(Helper.CreateVersionString(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The answer arrives as a raw string and is parsed with Gson inside the listener.
        VolleyReqJsonResString mPostInitVolley = new VolleyReqJsonResString(mContext, Request.Method.POST, mPostInitUrl, mParams,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        Log.e(MainActivity.TAG, response);

                        // Gson returns null for an empty body, which leads straight to the error
                        // dialog below.
                        mInitResponse = new Gson().fromJson(response, InitResponse.class);

                        if (mInitResponse != null) {
                            Helper.mInitResponse = mInitResponse;
                            Helper.isInitCompleted = true;

                            // The menu download waits for the init answer, so the menu request
                            // always follows init.
                            if (!isViewsInitialiased)
                                getMenuTreeVolley();

                            //get showcase (here, so that a retried start gets it too)
                            getShowCaseVolley();

                            // A non-null update block is handed to IsUpdateRequiredActivity with
                            // this activity as context.
                            if (mInitResponse != null && Helper.mInitResponse.getUpdate() != null) {
                                new IsUpdateRequiredActivity((Activity) mContext).check(Helper.mInitResponse.getUpdate());
                            }
                        }

                        // An answer counts as failed when it is missing, has no init track id or
                        // carries an error; a partial answer can therefore still store Helper
                        // state and start the menu download and then raise the dialog anyway.
                        if (mInitResponse == null || mInitResponse.getInitTrackId() == null || mInitResponse.getError() != null) {

                            showErrorDialog();

                        }


                    }
                    // Error handling
                }, new Response.ErrorListener() {

            // A network failure shows the retry dialog and a toast and still starts the menu
            // download, so the buttons can fill from the server even when init fails.
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorDialog();

                // As on success, the menu is fetched only while the buttons have not been set up
                // yet.
                if (!isViewsInitialiased)
                    getMenuTreeVolley();

                //show toast
                VolleyRequestApplication.getInstance(mContext).showErrorToast();

            }
        });
        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(mPostInitVolley);
    }

    /**
     * Builds a modal dialog whose only button clears VolleyRequestApplication.toastShow and posts
     * the init request again; a retry that fails again opens a new dialog.
     */
    private void showErrorDialog() {
        // A screen closed by back while init was pending has no window to show it on.
        if (isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Beklenmeyen bir hata oluştu.");
        builder.setMessage("Lütfen tekrar deneyiniz. \nHata Kodu: Init_empty");

        builder.setPositiveButton("Tekrar Dene", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // toastShow is cleared before the retry, so a failure of the next attempt can show
                // its own toast.
                VolleyRequestApplication.toastShow = null;
                initRequestVolley();
            }
        });

        mAlertDialog = builder.create();
        // swallow back and search keys so the dialog cannot be dismissed
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Back and Search are consumed and every other key passes through, so the only way out
            // of the dialog is the retry button.
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_SEARCH)
                {
                    return true;
                }
                return false;
            }
        });
        // Touches outside the dialog do not close it either.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();

    }
}
