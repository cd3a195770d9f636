/*
 * Shows live TV channels in a RecyclerView, each row with a channel logo and name.
 * onCreateViewHolder inflates a row, and DataObjectHolder looks up its views and registers itself
 * as the row's click listener; onBindViewHolder then fills in the logo and name for a position.
 * Clicks go to a MyClickListener held in a static field, so the listener set last on any instance
 * serves the rows of every instance.
 */
package com.talvolix.mobil.adapters;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talvolix.mobil.R;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.resItems.Channel;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class AdapterRecyclerView extends RecyclerView.Adapter<AdapterRecyclerView.DataObjectHolder>{
	
	private static String LOG_TAG = "AdapterRecyclerView";
	List<Channel> items;
	AppCompatActivity activity;
	
	private static MyClickListener myClickListener;

	public static class DataObjectHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		ImageView ChannelImage;
		ImageView ChannelIndicator;
		TextView ChannelName;
		
		
		public DataObjectHolder(View itemView) {
			super(itemView);
			this.ChannelImage = (ImageView) itemView.findViewById(R.id.channelogo);
			 this.ChannelIndicator = (ImageView) itemView
			 .findViewById(R.id.channelIndicator);
			this.ChannelName = (TextView) itemView.findViewById(R.id.channelName);
			Log.i(LOG_TAG, "Adding Listener");
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getPosition() reports the holder's position at click time, so the listener receives
			// the index of the channel the row currently shows.
			myClickListener.onItemClick(getPosition(), v);
		}
	}

	public void setOnItemClickListener(MyClickListener myClickListener) {
		AdapterRecyclerView.myClickListener = myClickListener;
	}

	public AdapterRecyclerView(List<Channel> items, AppCompatActivity activity) {
		this.items = items;
		this.activity = activity;

	}

	@Override
	public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.listview_item_livetv_player, parent, false);	

		DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
		return dataObjectHolder;
	}

	@Override
	public void onBindViewHolder(DataObjectHolder holder, int position) {
				
		String encodedPic = "";
		try {
			// A null media or poster, or a failed decode, is swallowed and leaves encodedPic
			// empty, which leads to the no-image drawable below.
			encodedPic = URLDecoder.decode(items.get(position).getMedia().getPoster(), Xml.Encoding.UTF_8.toString());
		} catch (UnsupportedEncodingException | NullPointerException e) {}

		if (Helper.IsNullOrWhiteSpace(encodedPic)) {
			holder.ChannelImage.setImageDrawable((Drawable) activity
					.getResources().getDrawable(R.drawable.ic_noimage));
		} else {
			Picasso.with(activity).load(encodedPic).into(holder.ChannelImage);
		}
		
		holder.ChannelName.setText(items.get(position).getName());
	}

	@Override
	public long getItemId(int position) {
		// The id is narrowed with intValue() and then widened back to long, so only its int-range
		// value is kept.
		return new Long(items.get(position).getId().intValue());
	}


	@Override
	public int getItemCount() {
		return items.size();
	}

	public interface MyClickListener {
		public void onItemClick(int position, View v);
	}
	

}
