/*
 * Slides a left-side navigation menu in and out behind the activity's content by animating the
 * content sideways. The constructor wraps the activity's content view in a new FrameLayout kept as
 * root, so the menu can later be inserted beside it. ShowHideMenu toggles the menu and builds its
 * list of entries; picking an entry records it and calls HideMenuWithIntent, which closes the menu
 * and launches the entry's intent once the animation ends. The open flag and the animation-running
 * flag are shared by all these paths, and the selected index and header sizes are static, so every
 * instance shares them.
 */
package com.talvolix.mobil.helpers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvolix.mobil.R;
import com.talvolix.mobil.items.LeftMenuItem;

import java.util.List;

public class LeftMenuNew {

    /**
     * Used for resources, inflation and starting activities; the action-bar calls cast it to
     * AppCompatActivity, so it must be one.
     */
    private Activity activity;

    /**
     * The FrameLayout built in the constructor. Child 0 is the content while the menu is closed;
     * while the menu is open, the menu and the content occupy indices 0 and 1, and the animation
     * code depends on that order.
     */
    private ViewGroup root;
    /**
     * Inflated once from R.layout.menu_left and reused on each open, so its list keeps the header
     * and footer added on earlier opens.
     */
    private LinearLayout leftMenuView;
    /**
     * Flipped as soon as an open or close animation is started, not when it ends.
     */
    private boolean isMenuDisplayed = false;
    /**
     * True while a slide runs; ShowHideMenu and HideMenuWithIntent return at once while it is set,
     * so taps during an animation are ignored.
     */
    private boolean isMenuAnimationWorking = false;
    private View listheaderview;
    private View listuserview;
    /**
     * Static, so the last chosen index is shared by every instance; it counts entries without the
     * list header, so the first entry is 0.
     */
    private static int selectedMenuItem;

    /**
     * Slide length in milliseconds; static, so setAnimduration on one instance changes it for all.
     */
    private static int animduration = 200;
    /**
     * Pixel height given to the list header and to the user footer's header text; each constructor
     * call sets it again.
     */
    private static int menuHeaderHeight;
    /**
     * Top margin in pixels for the menu layout. It is written only on the newer-version,
     * non-tablet path; otherwise it keeps its previous value, or 0 if it was never set.
     */
    private static int statusHeight;

    public LeftMenuNew(Activity _act) {
        activity = _act;
        // Above version 12 both sizes come from Helper, and a tablet skips the status bar height.
        if (Helper.getAndroidVersion() > 12) {
            if (!Helper.IsTablet(_act)) {
                statusHeight = Helper.getStatusBarHeight(activity);
            }

            menuHeaderHeight = Helper.getLeftMenuHeaderSize(_act);

        } else {
            // Convert dp to pixels using the screen density
            final float scale = _act.getResources().getDisplayMetrics().density;

            // Older versions use fixed dp sizes: a getScreenSize result under 7 gives 50dp,
            // anything else gives 62dp. At density 2.0 that is 100 or 124 pixels.
            if (Helper.getScreenSize(_act) < 7) {
                menuHeaderHeight = (int) (50 * scale);
            } else {
                menuHeaderHeight = (int) (62 * scale);
            }
        }

        ViewGroup mContent;
        ViewGroup mMainView;
        // mContent is the parent of the content frame and mMainView is its parent; both casts
        // assume that depth of hierarchy.
        mContent = (ViewGroup) ((ViewGroup) activity
                .findViewById(android.R.id.content)).getParent();
        mMainView = (ViewGroup) ((ViewGroup) activity
                .findViewById(android.R.id.content)).getParent().getParent();
        // Index 0 is assumed to hold mContent. It must be detached first because a view with a
        // parent cannot be passed to addView.
        mMainView.removeViewAt(0); // remove the mContent
        FrameLayout frame = new FrameLayout(this.activity);
        frame.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frame.removeAllViews();
        frame.addView(mContent, 0); // re-add the mContent to a new parent
        // The frame takes mContent's old slot at index 0.
        mMainView.addView(frame, 0);

        // Index 0 is the frame just added, so root is the wrapper the menu is inserted into later.
        this.root = (ViewGroup) mMainView.getChildAt(0);
    }

    public static int getSelectedMenuItem() {
        return selectedMenuItem;
    }

    public static void setSelectedMenuItem(int _selectedMenuItem) {
        selectedMenuItem = _selectedMenuItem;
    }

    public boolean isMenuDisplayed() {
        return isMenuDisplayed;
    }

    public void setMenuDisplayed(boolean isMenuDisplayed) {
        this.isMenuDisplayed = isMenuDisplayed;
    }

    public int getAnimduration() {
        return animduration;
    }

    public void setAnimduration(int _animduration) {
        animduration = _animduration;
    }

    /**
     * Returns the menu header height, the same value the list header uses.
     */
    public static int getActionBarHeight() {
        return menuHeaderHeight;
    }

    public static void setActionBarHeight(int height) {
        menuHeaderHeight = height;
    }

    public boolean isMenuAnimationWorking() {
        return isMenuAnimationWorking;
    }

    public void setMenuAnimationWorking(boolean isMenuAnimationWorking) {
        this.isMenuAnimationWorking = isMenuAnimationWorking;
    }

    /**
     * Closes the menu and starts _intent after the slide ends; if the menu is closed or an
     * animation is running, the intent is never started.
     */
    public void HideMenuWithIntent(final Intent _intent) {
        if (isMenuAnimationWorking) {
            return;
        }

        if (isMenuDisplayed()) {
            final float leftMenuWidth = activity.getResources().getDimension(R.dimen.leftmenu_width);
            // Moving the content to the end of root's children puts the menu at 0 and the content
            // at 1, the indices that the animation and the later removeViewAt(0) rely on.
            ViewGroup contentView = (ViewGroup) root.getChildAt(0);
            contentView.bringToFront();

            TranslateAnimation translate;
            // Slides the content from the menu width back to x 0; fillAfter holds it there after
            // the end.
            translate = new TranslateAnimation(leftMenuWidth, 0, 0, 0);
            translate.setDuration(getAnimduration());
            translate.setFillAfter(true);

            root.getChildAt(1).startAnimation(translate);
            translate.setAnimationListener(new TranslateAnimation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    ((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(false);
                    // On this path the busy flag is set only here, when the animation actually
                    // starts.
                    isMenuAnimationWorking = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the reorder above, index 0 is the menu, so this detaches it and leaves
                    // the content alone in root.
                    root.removeViewAt(0);

                    ((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(true);
                    isMenuAnimationWorking = false;

                    // Launched only after the close animation, so the menu has slid away first.
                    activity.startActivity(_intent);
                }
            });
            // Toggled immediately, so isMenuDisplayed reads false while the slide is still
            // running.
            setMenuDisplayed(!isMenuDisplayed());
        }

    }

    /**
     * Opens the menu if it is closed and closes it if it is open; each open rebuilds the adapter
     * and the listeners on the reused menu view.
     */
    public void ShowHideMenu() {
        if (isMenuAnimationWorking) {
            return;
        }

        final float leftMenuWidth = activity.getResources().getDimension(R.dimen.leftmenu_width);
        // open Menu
        if (!isMenuDisplayed()) {
            // If the Menu is going to be displayed, inflate the menu then animate
            // Content layout towards right side

            if (leftMenuView == null) {
                leftMenuView = (LinearLayout) LayoutInflater.from(activity)
                        .inflate(R.layout.menu_left, null);
            }

            final TranslateAnimation translate;

            // Slides the content right by the menu width, and fillAfter keeps it shifted so the
            // menu stays uncovered; for example, a 240-pixel dimension moves it from x 0 to x 240.
            translate = new TranslateAnimation(0, leftMenuWidth, 0, 0);
            translate.setDuration(getAnimduration());
            translate.setFillAfter(true);

            // Set before starting, so a second tap that arrives before onAnimationStart is already
            // ignored.
            isMenuAnimationWorking = true;
            // Inserting at 0 makes the menu child 0 and pushes the content to index 1, which the
            // next line animates.
            root.addView(leftMenuView,0);
            root.getChildAt(1).startAnimation(translate);
            translate.setAnimationListener(new TranslateAnimation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    ((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(false);
                    isMenuAnimationWorking = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Despite the variable name, child 0 is the menu here. Bringing it to the end
                    // of the children draws it over the shifted content and leaves the content at
                    // 0 for the close path.
                    ViewGroup contentView = (ViewGroup) root.getChildAt(0);
                    contentView.bringToFront();

                    ((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(true);
                    isMenuAnimationWorking = false;
                }
            });

            // Looked up through root because leftMenuView is now attached there.
            LinearLayout lLeftMenu = (LinearLayout) root.findViewById(R.id.leftMenu);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Shifts the menu down by statusHeight pixels, which is 0 when that height was never
            // measured.
            layoutParams.setMargins(0, statusHeight, 0, 0);
            lLeftMenu.setLayoutParams(layoutParams);

            // Tapping the menu background closes it with the same slide as the close branch,
            // without starting any activity.
            lLeftMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMenuDisplayed()) {
                        ViewGroup contentView = (ViewGroup) root.getChildAt(0);
                        contentView.bringToFront();

                        TranslateAnimation translate = new TranslateAnimation(leftMenuWidth, 0, 0, 0);
                        translate.setDuration(getAnimduration());
                        translate.setFillAfter(true);
                        root.getChildAt(1).startAnimation(translate);
                        translate.setAnimationListener(new TranslateAnimation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                ((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(false);
                                isMenuAnimationWorking = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                root.removeViewAt(0);

                                ((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(true);
                                isMenuAnimationWorking = false;
                            }
                        });
                        setMenuDisplayed(!isMenuDisplayed());
                    }
                }
            });

            ListView list = (ListView) root.findViewById(R.id.menuLeft_List);

            LayoutInflater inflater = activity.getLayoutInflater();

            // The footer that shows the saved email is built only for a logged-in user.
            if (Helper.isUserLogin(activity)) {
                if (listuserview == null) {
                    listuserview = inflater.inflate(R.layout.menu_left_username, null);
                }
                TextView header = (TextView) listuserview.findViewById(R.id.menuLeft_txtHeader);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
                // Gives the header text the same height as the list header.
                lp.height = menuHeaderHeight;
                header.setLayoutParams(lp);

                TextView username = (TextView) listuserview.findViewById(R.id.menuLeft_txtUserName);
                String userEmail = Helper.getPrefString(activity, "USEREMAIL");
                // The full address is set as the content description before truncation, so
                // accessibility reads it whole.
                username.setContentDescription(userEmail);
                // Addresses longer than 30 characters are cut to 30 plus an ellipsis, so a
                // 42-character address shows as 33 characters.
                if (userEmail.length() > 30) {
                    userEmail = userEmail.substring(0, 30) + "...";
                }
                username.setText(userEmail);
                username.setSelected(true);

                // The footer view is reused across opens, so it is removed before being added
                // again to avoid a second copy; it is added as non-selectable.
                if (list.getFooterViewsCount() > 0) {
                    list.removeFooterView(listuserview);
                }
                list.addFooterView(listuserview, null, false);
            }

            // Added only once, because the same list survives on the reused menu view; it fills
            // position 0, which the click handler subtracts.
            if (listheaderview == null) {
                listheaderview = inflater.inflate(R.layout.menu_left_header, null);
                listheaderview.setLayoutParams(new AbsListView.LayoutParams(
                        LayoutParams.MATCH_PARENT, menuHeaderHeight));
                list.addHeaderView(listheaderview, null, false);
            }

            Constants MenuConstants = new Constants();

            // Fetched again on every open, and a new adapter replaces the old one.
            final List<LeftMenuItem> menu = MenuConstants.GetMainMenu(activity);

            MenuAdapter adapter = new MenuAdapter(menu);
            adapter.notifyDataSetChanged();
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The list header takes position 0
                    int menuPosition = position - 1;
                    // An entry with no intent does nothing when clicked.
                    Intent intent = menu.get(menuPosition).getMenuIntent();
                    if (intent == null) {
                        return;
                    } else {
                        // Choosing the settings entry, matched by its display name, leaves
                        // selectedMenuItem unchanged, so the previous index is kept.
                        if (!menu.get(menuPosition).getMenuName()
                                .equals(activity.getString(R.string.menu_settings))) {
                            selectedMenuItem = menuPosition;
                            Log.i("MAIN-MENU", "SelectedMenuItem : " + selectedMenuItem);
                        }

                        // Closes the menu and starts the entry's intent after the slide.
                        HideMenuWithIntent(menu.get(menuPosition).getMenuIntent());
                        return;
                    }
                }
            });

            // Marked open right away, while the open animation may still be running.
            setMenuDisplayed(!isMenuDisplayed());

        } else {
            // Close the Menu
            ViewGroup contentView = (ViewGroup) root.getChildAt(0);
            // Moves the content to the end of root's children so the menu is at 0 and the content
            // at 1 for the slide and the removal.
            contentView.bringToFront();

            TranslateAnimation translate = new TranslateAnimation(leftMenuWidth, 0, 0, 0);
            translate.setDuration(getAnimduration());
            translate.setFillAfter(true);

            isMenuAnimationWorking = true;
            root.getChildAt(1).startAnimation(translate);

            translate.setAnimationListener(new TranslateAnimation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    ((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(false);
                    isMenuAnimationWorking = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Drops the menu view from root; leftMenuView keeps the inflated tree for the
                    // next open.
                    root.removeViewAt(0);

                    ((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(true);
                    isMenuAnimationWorking = false;
                }
            });

            setMenuDisplayed(!isMenuDisplayed());

        }
    }


    /**
     * Turns menu entries into rows with an icon and a name; it inflates R.layout.menu_left_item
     * only when no recycled row is given, and caches the row's TextView in its tag.
     */
    class MenuAdapter extends BaseAdapter {
        List<LeftMenuItem> items;

        public MenuAdapter(List<LeftMenuItem> mMenu) {
            items = mMenu;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Always 0; rows are told apart by position, which is what the click handler uses.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.menu_left_item, null);
                viewHolder = new ViewHolder();
                viewHolder.menuName = (TextView) convertView
                        .findViewById(R.id.menu_left_item_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Places the icon from the entry's resource id to the left of its name.
            viewHolder.menuName
                    .setCompoundDrawablesWithIntrinsicBounds(activity
                                    .getResources().getDrawable(
                                            items.get(position).getResId()), null, null,
                            null);

            viewHolder.menuName.setText(items.get(position).getMenuName());

            return convertView;
        }

        class ViewHolder {
            TextView menuName;
        }
    }
}
