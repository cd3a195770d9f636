/*
 * Shows the app's main menu as a list. createMenu gets the entries from Constants.GetMainMenu and
 * binds them through LeftMenuAdapter. On a tap it waits 250 ms, cancels pending Volley requests
 * and starts the activity held by the tapped entry. The entry list lives in a static field, so all
 * instances share it and each new view replaces it; the click handler reads it when the delay
 * ends, not at the moment of the tap.
 */
package com.talvolix.mobil.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvolix.mobil.R;
import com.talvolix.mobil.helpers.Constants;
import com.talvolix.mobil.items.LeftMenuItem;
import com.talvolix.mobil.volley.VolleyRequestApplication;

import java.util.List;

public class LeftMenuFragment extends Fragment {
    private String[] navMenuTitles;
    private TypedArray navMenuIcons;

    private Intent intentAction;

    private Context mContext;

    private ListView lstSlidingMenu;

    private Boolean isLoadedFromMiddleWare = true;

    /**
     * The delayed click runnable indexes this list by position, so it must still match the
     * adapter's rows when the runnable runs.
     */
    private static List<LeftMenuItem> mMenuCategoriesList;
    private Boolean isPhoneLayout ;




    public LeftMenuFragment(){


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sliding_menu, null);
        // Captured before createMenu, which uses it for the menu list, the adapter, the Volley
        // singleton and startActivity.
        mContext = inflater.getContext();
        createMenu(view);
        return view;
    }

    public void createMenu( View view){

        lstSlidingMenu= (ListView) view.findViewById(R.id.leftMenuListView);
        Constants constants = new Constants();
        mMenuCategoriesList = constants.GetMainMenu(mContext);
        LeftMenuAdapter adapter = new LeftMenuAdapter(mContext,mMenuCategoriesList);
        lstSlidingMenu.setAdapter(adapter);

        lstSlidingMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {
                // Short delay before cancelling requests and opening the selected menu entry
                Handler handler = new Handler();
                // The Handler is created inside onItemClick, on the UI thread. Both the request
                // cancellation and the activity start therefore run on that thread, 250 ms after
                // the tap.
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                VolleyRequestApplication appInstance = VolleyRequestApplication.getInstance(mContext);
                                appInstance.cancelPendingRequests("");

                                // pos is the adapter position, which equals the index in
                                // mMenuCategoriesList because the adapter was built over that same
                                // list.
                                Intent menuIntent = mMenuCategoriesList.get(pos).getMenuIntent();
                                mContext.startActivity(menuIntent);

                            }

                        }, 250L);

            }
        });
    }

    /**
     * Binds each LeftMenuItem to a row showing its name and icon. Recycled rows are reused through
     * a ViewHolder kept in the row's tag.
     */
    public class LeftMenuAdapter extends ArrayAdapter<LeftMenuItem> {
        private Context mContext;
        private List<LeftMenuItem> menuItems;

        public LeftMenuAdapter(Context context, List<LeftMenuItem> menuItems) {
            // The row layout is passed to super, but getView inflates rows itself, so
            // ArrayAdapter's own view creation is not used.
            super(context, R.layout.item_of_sliding_menu, menuItems);

            this.mContext = context;
            this.menuItems = menuItems;
        }

        public LeftMenuAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads from this adapter's menuItems field, which only the two-argument constructor
            // sets; the row count comes from the list given to super.
            LeftMenuItem menuItem = menuItems.get(position);
            ViewHolder viewHolder;
            View rowView = convertView;
            // A new row is inflated and its views looked up once. A recycled convertView already
            // carries its ViewHolder as the tag, so only the text and image are reset below.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = li.inflate(R.layout.item_of_sliding_menu, parent, false);

                viewHolder.menuText = (TextView) rowView.findViewById(R.id.txtListItemName);
                viewHolder.menuLogo = (ImageView) rowView.findViewById(R.id.imgMenuLogo);

                rowView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            viewHolder.menuText.setText(menuItem.getMenuName());
            viewHolder.menuLogo.setImageResource(menuItem.getResId());

            return rowView;
        }

        class ViewHolder {
            ImageView menuLogo;
            TextView menuText;
        }
    }
}
