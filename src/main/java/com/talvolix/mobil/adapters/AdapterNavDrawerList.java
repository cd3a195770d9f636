/*
 * Supplies navigation drawer rows, each showing a menu label and an icon from a LeftMenuItem. Rows
 * are inflated once with their views cached in a ViewHolder tag. On every call they are rebound to
 * the item at the requested position.
 */
package com.talvolix.mobil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvolix.mobil.R;
import com.talvolix.mobil.items.LeftMenuItem;

import java.util.ArrayList;

public class AdapterNavDrawerList extends BaseAdapter {

	private Context mContext;
	private ArrayList<LeftMenuItem> navDrawerItems;


	public AdapterNavDrawerList(Context mContext, ArrayList<LeftMenuItem> navDrawerItems) {
		
		this.mContext = mContext;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LeftMenuItem navItem = navDrawerItems.get(position);
		ViewHolder holder;
		
		View view;
		// A new row inflates its layout and caches the lookups; a recycled row reuses the holder
		// from its tag.
		if (convertView==null) {
			holder = new ViewHolder();
			LayoutInflater inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_of_sliding_menu, parent, false);
			holder.menuText = (TextView) view.findViewById(R.id.txtListItemName);
			holder.menuLogo = (ImageView) view.findViewById(R.id.imgMenuLogo);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		
		holder.menuText.setText(navItem.getMenuName());
		// getResId must return a drawable resource id. Text and icon are both set on every bind,
		// so a recycled row shows the current item.
		holder.menuLogo.setImageResource(navItem.getResId());
		
		return view;
	}
	
	class ViewHolder
	{
		TextView menuText;
		ImageView menuLogo;
	}
	
}
