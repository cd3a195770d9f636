/*
 * Puts a slide-out left menu behind an activity's content. The constructor moves the activity's
 * decor view into a new FrameLayout (root), so the menu can be added to root at index 0. The
 * content, then at index 1, slides right by the menu width. ShowHideMenu toggles between showing
 * and hiding the menu, and HideMenuWithIntent hides it and then starts another activity. Menu rows
 * come from Constants.GetMainMenu through MenuAdapter, and a tap hides the menu and launches that
 * row's intent. Header height, status bar offset, animation length and the chosen row live in
 * static fields shared by every instance.
 */
package com.talvolix.mobil.helpers;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class LeftMenu
{

	/**
	 * Top margin for the menu. It is set only when the version check passes and the device is not
	 * a tablet; otherwise it keeps its earlier value, which is 0 at first.
	 */
	private static int statusHeight;
	private static int menuHeaderHeight;

	private boolean isMenuDisplayed = false;
	/**
	 * Set true in onAnimationStart and false in onAnimationEnd; while it is true, show and hide
	 * requests are ignored.
	 */
	private boolean isMenuAnimationWorking = false;

	/**
	 * Static, so setAnimduration on one instance changes the duration for every instance.
	 */
	private static int animduration = 200;

	private LinearLayout menuLayout;
	private Activity activity;
	private ViewGroup root;
	private View listheaderview, listuserview;

	public LeftMenu(Activity act) {
		activity = act;

		// Above 12 the sizes come from Helper; otherwise the header height is derived from the
		// screen size and the display density.
		int aversion = Helper.getAndroidVersion();
		if (aversion > 12) {
			if (!Helper.IsTablet(activity)) {
				statusHeight = Helper.getStatusBarHeight(activity);
			}
			menuHeaderHeight = Helper.getLeftMenuHeaderSize(activity);
		} else {
			DisplayMetrics dm = act.getResources().getDisplayMetrics();
			double size = Helper.getScreenSize(activity);
			// For example, with density 2.0 a screen under 7.0 gives 50 * 2.0 = 100 px, and a
			// larger screen gives 62 * 2.0 = 124 px.
			if (size < 7.0) {
				menuHeaderHeight = (int) (50 * dm.density);
			} else {
				menuHeaderHeight = (int) (62 * dm.density);
			}
		}

		ViewGroup decorview = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getParent();
		ViewGroup mainView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getParent().getParent();
		// mainView is the parent of decorview; its first child is removed before the new frame
		// takes index 0.
		mainView.removeViewAt(0);

		// Wrap the activity's content in a frame so the menu can be inserted behind it
		FrameLayout mainFrame = new FrameLayout(activity);
		mainFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainFrame.removeAllViews();
		mainFrame.addView(decorview, 0);
		mainView.addView(mainFrame, 0);

		// root is the new frame. When the menu is hidden it holds only the content; when the menu
		// is shown, the menu sits beside the content.
		root = (ViewGroup) mainView.getChildAt(0);

	}

	public boolean isMenuDisplayed()
	{
		return isMenuDisplayed;
	}

	public void setMenuDisplayed(boolean isMenuDisplayed)
	{
		this.isMenuDisplayed = isMenuDisplayed;
	}

	public int getAnimduration()
	{
		return animduration;
	}

	public void setAnimduration(int animduration)
	{
		LeftMenu.animduration = animduration;
	}

	public static int getActionBarHeight()
	{
		return menuHeaderHeight;
	}

	public static void setActionBarHeight(int menuHeaderSize)
	{
		LeftMenu.menuHeaderHeight = menuHeaderSize;
	}

	public boolean isMenuAnimationWorking()
	{
		return isMenuAnimationWorking;
	}

	public void setMenuAnimationWorking(boolean isMenuAnimationWorking)
	{
		this.isMenuAnimationWorking = isMenuAnimationWorking;
	}

	/**
	 * Index into the menu list of the last chosen row, kept across instances; taps on the settings
	 * row leave it unchanged.
	 */
	private static int selectedMenuItem = 0;

	public static int getSelectedMenuItem()
	{
		return selectedMenuItem;
	}

	public static void setSelectedMenuItem(int menuItem)
	{
		selectedMenuItem = menuItem;
	}

	/**
	 * Does nothing while an animation runs or when the menu is hidden, so in those cases the
	 * intent is never started.
	 */
	public void HideMenuWithIntent(final Intent intentToStart)
	{
		if (isMenuAnimationWorking) {
			return;
		}

		if (isMenuDisplayed()) {
			// The show path left the menu at index 0. Bringing child 0 to the front puts the
			// content back at index 1, which the slide below animates from x back to 0.
			final float x = activity.getResources().getDimension(R.dimen.leftmenu_width);
			((ViewGroup) root.getChildAt(0)).bringToFront();
			TranslateAnimation animation = new TranslateAnimation(x, 0, 0, 0);
			animation.setDuration(getAnimduration());
			animation.setFillAfter(true);
			root.getChildAt(1).startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation)
				{
					((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(false);
					isMenuAnimationWorking = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// Removes the menu, now at index 0, so root again holds only the content; the
					// activity starts only after the slide ends.
					root.removeViewAt(0);
					((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(true);
					isMenuAnimationWorking = false;
					activity.startActivity(intentToStart);
				}
			});

			// The displayed flag flips when the slide starts, not when it ends.
			setMenuDisplayed(!isMenuDisplayed());
		}
	}

	public void ShowHideMenu()
	{
		if (isMenuAnimationWorking)
			return;

		final float x = activity.getResources().getDimension(R.dimen.leftmenu_width);

		// Showing path: the menu layout is inflated once and reused on later shows.
		if (!isMenuDisplayed()) {
			if (menuLayout == null) {
				menuLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.menu_left, null);
			}
			TranslateAnimation animation = new TranslateAnimation(0, x, 0, 0);
			animation.setDuration(getAnimduration());
			animation.setFillAfter(true);

			// Inserting at 0 shifts the content to index 1, the view that slides right by x;
			// fill-after keeps it there once the slide ends.
			root.addView(menuLayout, 0);

			root.getChildAt(1).startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation)
				{
					((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(false);
					isMenuAnimationWorking = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				// At the end the menu, still at index 0, is brought to the front so it receives
				// touches; each hide path reverses this order first.
				@Override
				public void onAnimationEnd(Animation animation)
				{
					((ViewGroup) root.getChildAt(0)).bringToFront();
					((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(true);
					isMenuAnimationWorking = false;
				}
			});

			LinearLayout lLayout = (LinearLayout) root.findViewById(R.id.leftMenu);
			FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Pushes the menu below the status bar by statusHeight.
			rllp.setMargins(0, statusHeight, 0, 0);
			lLayout.setLayoutParams(rllp);

			// A tap on the menu's own background hides it the same way as the else branch below
			// does.
			lLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					if (isMenuDisplayed()) {
						((ViewGroup) root.getChildAt(0)).bringToFront();
						TranslateAnimation animation = new TranslateAnimation(x, 0, 0, 0);
						animation.setDuration(getAnimduration());
						animation.setFillAfter(true);
						root.getChildAt(1).startAnimation(animation);

						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation)
							{
								((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(false);
								isMenuAnimationWorking = true;
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								root.removeViewAt(0);
								((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(true);
								isMenuAnimationWorking = false;
							}
						});

						setMenuDisplayed(!isMenuDisplayed());
					}
				}
			});

			final ListView menuList = (ListView) root.findViewById(R.id.menuLeft_List);
			final LayoutInflater inflater = activity.getLayoutInflater();

			// For a logged-in user, a footer shows the stored email, with its header cell sized to
			// menuHeaderHeight. Any footer already present is removed before the view is added
			// again, so it appears only once.
			if (Helper.isUserLogin(activity)) {
				if (listuserview == null) {
					listuserview = inflater.inflate(R.layout.menu_left_username, null);
				}

				TextView txtHeader = (TextView) listuserview.findViewById(R.id.menuLeft_txtHeader);
				RelativeLayout.LayoutParams liLayoutParams = (RelativeLayout.LayoutParams) txtHeader.getLayoutParams();
				liLayoutParams.height = menuHeaderHeight;
				txtHeader.setLayoutParams(liLayoutParams);

				TextView tv = (TextView) listuserview.findViewById(R.id.menuLeft_txtUserName);
				String useremail = Helper.getPrefString(activity, "USEREMAIL");
				tv.setContentDescription(useremail);
				// A 35-character email shows as its first 30 characters plus "...", while the
				// content description keeps the full address.
				String emailText = useremail.length() > 30 ? useremail.substring(0, 30) + "..." : useremail;
				tv.setText(emailText);
				tv.setSelected(true);

				// Means added.
				if (menuList.getFooterViewsCount() > 0)
					menuList.removeFooterView(listuserview);

				// add it to list
				menuList.addFooterView(listuserview, null, false);
			}

			// The header is inflated and added only once, because listheaderview stays set across
			// shows; it is added as not selectable.
			if (listheaderview == null) {
				listheaderview = inflater.inflate(R.layout.menu_left_header, null);
				AbsListView.LayoutParams hLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuHeaderHeight);
				listheaderview.setLayoutParams(hLayoutParams);

				// add this layout to list
				menuList.addHeaderView(listheaderview, null, false);
			}

			Constants cst = new Constants();
			// The menu list and a new adapter are rebuilt on every show.
			final List<LeftMenuItem> menu = cst.GetMainMenu(activity);
			MenuAdapter adapter = new MenuAdapter(menu);
			adapter.notifyDataSetChanged();
			menuList.setAdapter(adapter);

			menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int menuID, long id)
				{
					// Position 0 is the header view
					int actualID = menuID - 1;
					// The header shifts positions by one, so a tap at position 1 maps to index 0.
					// Rows with no intent do nothing.
					if (menu.get(actualID).getMenuIntent() != null) {
						// The settings row launches its intent without changing selectedMenuItem,
						// so the recorded selection stays on the earlier row.
						if (menu.get(actualID).getMenuName().equals(activity.getString(R.string.menu_settings))) {
						} else {
							selectedMenuItem = actualID;
							Log.i("MAIN-MENU", "SelectedMenuItem : " + selectedMenuItem);
						}
						HideMenuWithIntent(menu.get(actualID).getMenuIntent());
					}
				}
			});

			// Marks the menu as shown as soon as the slide has been started.
			setMenuDisplayed(!isMenuDisplayed());

		} else {
			((ViewGroup) root.getChildAt(0)).bringToFront();
			// Hiding path: the same reorder, slide back and removal as in HideMenuWithIntent,
			// without starting an activity.
			TranslateAnimation animation = new TranslateAnimation(x, 0, 0, 0);
			animation.setDuration(getAnimduration());
			animation.setFillAfter(true);
			root.getChildAt(1).startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationStart(Animation animation)
				{
					((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(false);
					isMenuAnimationWorking = true;
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					root.removeViewAt(0);
					((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(true);
					isMenuAnimationWorking = false;
				}
			});

			setMenuDisplayed(!isMenuDisplayed());
		}
	}

	// Adapter for main menu.
	class MenuAdapter extends BaseAdapter
	{
		/**
		 * Kept in each row view's tag, so recycled rows reuse the text view instead of calling
		 * findViewById again.
		 */
		class ViewHolder
		{
			TextView menuName;
		}

		List<LeftMenuItem> items;

		public MenuAdapter(List<LeftMenuItem> mitems)
		{
			this.items = mitems;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0; onItemClick relies on the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup)
		{
			ViewHolder holder;

			if (view == null) {
				view = LayoutInflater.from(activity).inflate(R.layout.menu_left_item, null);
				holder = new ViewHolder();
				holder.menuName = (TextView) view.findViewById(R.id.menu_left_item_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Each row shows the item's drawable to the left of its name, looked up from the
			// item's resource id.
			holder.menuName.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(items.get(position).getResId()), null, null, null);
			holder.menuName.setText(items.get(position).getMenuName());
			return view;
		}
	}
}
