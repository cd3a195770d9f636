/*
 * Fills a grid with Content items, each cell showing a poster image sized per screen by
 * Helper.calculatePosterSize and the item's localized title. getView inflates a cell only when no
 * recycled view is given, and caches the image and text views in a ViewHolder kept as the view's
 * tag. Poster URLs are URL-decoded before Picasso loads them, and a missing or undecodable poster
 * falls back to a bundled default drawable. addItems swaps in a new list and asks the grid to
 * redraw.
 */
package com.talvolix.mobil.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talvolix.mobil.R;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.resItems.Content;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class AdapterPosters extends BaseAdapter {
	
	List<Content> items;
	FragmentActivity activity;
	private static final String TAG = "AdapterPosters";
	public static class ViewHolder {
		ImageView ItemImage;
		TextView ItemText;
	}

	public AdapterPosters(List<Content> items, FragmentActivity activity) {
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
		// Positions double as ids, so an id stays with an item only while the list order is
		// unchanged.
		return arg0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.gridview_item_poster,
					parent, false);
			holder = new ViewHolder();

			holder.ItemImage = (ImageView) convertView
					.findViewById(R.id.imgPosterMovie);
			holder.ItemText = (TextView) convertView
					.findViewById(R.id.txtPosterMovieName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Dimens[0] is applied as the image width and Dimens[1] as its height.
		Integer[] Dimens = Helper.calculatePosterSize(activity);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.ItemImage
				.getLayoutParams();
		params.gravity = Gravity.CENTER;
		params.width = Dimens[0];
		params.height = Dimens[1];

		holder.ItemImage.setLayoutParams(params);

		// These new params replace the ones set above, so Gravity.CENTER is set on them again.
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				Helper.calculatePosterSize(activity)[0],
				Helper.calculatePosterSize(activity)[1]);
		params2.gravity = Gravity.CENTER;
		holder.ItemImage.setLayoutParams(params2);

		// Stays empty when the item has no poster, when decoding fails, or when getMedia() returns
		// null (caught as the NullPointerException below), so each of these cases ends in the
		// default poster.
		String encodedPic = "";
		try {
			if (items.get(position).getMedia().getPoster() != null && !items.get(position).getMedia().getPoster().isEmpty()) {
				// URLDecoder turns escapes such as %2F into / and + into a space before the URL is
				// handed to Picasso.
				encodedPic = URLDecoder.decode(items.get(position).getMedia()
						.getPoster(), Xml.Encoding.UTF_8.toString());				
			}			
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException");
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException");
		}

		if (Helper.IsNullOrWhiteSpace(encodedPic)) {
			holder.ItemImage.setImageDrawable((Drawable) activity
					.getResources().getDrawable(R.drawable.ic_default_poster));
		} else {
			Picasso.with(activity).load(encodedPic).into(holder.ItemImage);
		}
		

		holder.ItemText.setText(items.get(position).getLocalizableTitle().getTitle());
		return convertView;

	}

	/**
	 * Replaces the whole list rather than appending to it; notifyDataSetChanged makes the grid
	 * call getView again for the new items.
	 */
	public void addItems(List<Content> items) {
		this.items = items;
		notifyDataSetChanged();
	}
}
