/*
 * Binds search results, one ProductItem per list row, to a layout showing the original title,
 * regional title, genre and poster. getView inflates a row only when the list gives no recycled
 * view, and keeps the row's four child views in a ViewHolder stored as its tag, so reused rows
 * skip the lookups. A poster with a non-blank URL is loaded through Picasso; otherwise a no-image
 * drawable is set.
 */
package com.talvolix.mobil.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvolix.mobil.R;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.items.ProductItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterProductSearch extends BaseAdapter {

	ArrayList<ProductItem> items;
	AppCompatActivity activity;

	private static class ViewHolder {
		TextView ProductTitleOriginal;
		TextView ProductTitleRegional;
		TextView ProductGenre;
		ImageView ProductPoster;
	}

	public AdapterProductSearch(ArrayList<ProductItem> items,
			AppCompatActivity activity) {
		this.items = items;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Uses the product's own id rather than the row position, so the id follows its item if
		// the list is reordered.
		return items.get(arg0).getItemId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listview_item_search_product, parent, false);

			holder = new ViewHolder();
			holder.ProductTitleOriginal = (TextView) convertView.findViewById(R.id.searchItemProductTitleOriginal);
			holder.ProductTitleRegional = (TextView) convertView.findViewById(R.id.searchItemProductTitleRegional);
			holder.ProductGenre = (TextView) convertView.findViewById(R.id.searchItemProductGenre);
			holder.ProductPoster = (ImageView) convertView.findViewById(R.id.searchItemproductPoster);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Texts are set on every call because a reused row still holds the previous item's values.
		holder.ProductTitleOriginal.setText(items.get(position).getTitleOriginal());
		holder.ProductTitleRegional.setText(items.get(position).getTitleRegional());
		holder.ProductGenre.setText(items.get(position).getGenre());

		// Both branches set the image, so a recycled row never keeps the poster of the item it
		// showed before.
		if (!Helper.IsNullOrWhiteSpace(items.get(position).getPoster())) {

			Picasso.with(activity).load(items.get(position).getPoster()).into(holder.ProductPoster);

		} else {
			
			holder.ProductPoster.setImageDrawable((Drawable) activity.getResources().getDrawable(R.drawable.ic_noimage));
		}

		return convertView;
	}
}
