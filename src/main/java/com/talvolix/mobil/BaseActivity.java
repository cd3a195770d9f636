/*
 * Gives screens a shared toolbar, a left navigation drawer and a login footer. A subclass calls
 * onCreateDrawer after setting a layout that has the toolbar, drawer layout and left menu list;
 * that method sets up the toolbar and then fills the drawer through initLeftMenu, retrying once
 * after 500 ms when the stored main menu is still empty. Drawer items and the footer close the
 * drawer and open their target 250 ms later. The footer view is kept in a static field shared
 * across instances, taken and released in onResume and onDestroy. The drawer toggle exists only
 * after initLeftMenu succeeds, so later lifecycle methods check it for null.
 */
package com.talvolix.mobil;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.talvolix.mobil.adapters.AdapterNavDrawerList;
import com.talvolix.mobil.helpers.Constants;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.items.LeftMenuItem;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.google.android.gms.cast.framework.CastButtonFactory;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {

    private final static String TAG = "BaseActivity";
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] navMenuTitles;
    private TypedArray navMenuIcons;
    private ArrayList<LeftMenuItem> navDrawerItems;
    private AdapterNavDrawerList adapter;

    Context mContext;

    private ActionBar actionBar;
    protected Toolbar toolbar;
    /**
     * Static, so it outlives one screen; onResume and onDestroy keep it pointing at a live
     * screen's footer.
     */
    protected static TextView userLoginText;

    private Handler leftMenuHandler = new Handler();
    /**
     * Posted once by onCreateDrawer; initLeftMenu schedules no further retry.
     */
    private Runnable initLeftMenuRunnable = new Runnable() {
        public void run() {
            Log.d(TAG, "initLeftMenuRunnable");
            initLeftMenu();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reclaims the shared footer view only on screens whose drawer was fully built, which is
        // when mDrawerToggle is non-null.
        if (userLoginText == null && mDrawerToggle != null) {
            userLoginText = (TextView) findViewById(R.id.menuLeft_txtFooter);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only when it belongs to this screen, so closing an older
        // screen leaves a newer one's footer in place.
        if (userLoginText != null && userLoginText == findViewById(R.id.menuLeft_txtFooter)) {
            userLoginText = null;
        }
        super.onDestroy();
    }

    /**
     * Must be called after setContentView, because every view it looks up comes from the subclass
     * layout.
     */
    protected void onCreateDrawer(Bundle savedInstanceState){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigation_drawer);
        toolbar.setLogo(R.drawable.ic_home);
        toolbar.setTitle("");

        // Makes the toolbar the action bar, which initLeftMenu later fetches for the home-button
        // settings.
        setSupportActionBar(toolbar);

        mContext = this;

        mTitle = mDrawerTitle = getTitle();
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_icons);
        navMenuIcons = getResources().obtainTypedArray(
                R.array.nav_drawer_icons);
        navMenuIcons.recycle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.leftMenuListView);

        // Menu not loaded yet: try again shortly
        Constants constants = new Constants();
        // With a stored menu the drawer is built at once, otherwise one retry runs after 500 ms.
        if (Helper.isNullOrEmpty(constants.GetMainMenu(mContext))) {
            leftMenuHandler.postDelayed(initLeftMenuRunnable, 500);
        } else {
            initLeftMenu();
        }
    }

    public void initLeftMenu(){
        Constants constants = new Constants();
        navDrawerItems = (ArrayList<LeftMenuItem>) constants.GetMainMenu(mContext);
        // Returns before any listener, adapter or toggle is set, so a failed build leaves
        // mDrawerToggle null.
        if (Helper.isNullOrEmpty(navDrawerItems) || !Helper.isMenuAvailableAlready(mContext)) {
            Log.e(TAG, "initLeftMenu empty");
            return;
        }

        // Closes the drawer, then 250 ms later on the main thread cancels pending Volley requests
        // and opens the tapped item's intent.
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int pos,
                                    long id) {
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VolleyRequestApplication.getInstance(mContext).cancelPendingRequests("");
                        // pos indexes navDrawerItems, the same list given to the adapter, so
                        // positions match the displayed rows.
                        Intent intent = navDrawerItems.get(pos).getMenuIntent();
                        mContext.startActivity(intent);
                    }
                }, 250);
            }
        });

        adapter = new AdapterNavDrawerList(getApplicationContext(),
                navDrawerItems);
        mDrawerList.setAdapter(adapter);

        // Both open and close descriptions use the same string resource.
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_navigation_drawer, /* nav drawer icon to replace 'Up' caret */
                R.string.duration, /* "open drawer" description */
                R.string.duration /* "close drawer" description */
        ) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                // Rebuilds the options menu through onCreateOptionsMenu, which refreshes the login
                // item's visibility.
                invalidateOptionsMenu();
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The footer shows the stored email when a user is logged in and is empty otherwise; a tap
        // opens the last menu item or the login screen.
        userLoginText = (TextView) findViewById(R.id.menuLeft_txtFooter);
        if (Helper.isUserLogin(mContext)) {
            String email = Helper.getPrefString(mContext, "USEREMAIL");
            // Long emails are cut to 30 characters plus "...", so a 35-character address shows as
            // 33 characters.
            if (email.length() > 30) {
                email = email.substring(0, 30) + "...";
            }
            userLoginText.setText(email);
            userLoginText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View View) {
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VolleyRequestApplication.getInstance(mContext).cancelPendingRequests("");
                            // A logged-in user's footer opens the last item of the menu list.
                            Intent intent = navDrawerItems.get(navDrawerItems.size() - 1).getMenuIntent();
                            mContext.startActivity(intent);
                        }
                    }, 250);
                }
            });
        } else {
            userLoginText.setText("");
            userLoginText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View View) {
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Without a login, the footer tap goes straight to LoginActivity
                            // without cancelling pending requests.
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                        }
                    }, 250);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_home, menu);
        // Wires the cast button into the menu item reserved for it.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);


        final MenuItem item = menu.findItem(R.id.menu_login);
        // The login entry is visible only while no user is logged in.
        boolean log = Helper.isUserLogin(this);
        if(log){
            item.setVisible(false);
        }else{
            item.setVisible(true);
        }

        return true;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stores the title without calling super, so the window title does not change.
        mTitle = title;
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle exists only once initLeftMenu has succeeded, hence the null check here and
        // below.
        if(mDrawerToggle!=null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(mDrawerToggle!=null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only finishes the screen when the drawer is already
        // closed.
        if(mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)){
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
            // Suppresses the exit animation.
            overridePendingTransition(0, 0);
        }

    };

    protected void showLeftMenu(){
        // Only closes the drawer when it is open; it never opens it.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    protected void showHideLeftMenu() {
        // Toggles the drawer: closes it when open, opens it otherwise.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

}
