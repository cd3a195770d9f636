/*
 * Shows other Content items as poster tiles, each with an image and a title. onBindViewHolder
 * sizes the image and title for the product detail page via Helper, then loads the poster through
 * Picasso or shows a default one. Tapping a tile sends a JSON object holding that item's id to the
 * CallBack given to the constructor.
 */
package com.talvolix.mobil.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvolix.mobil.R;
import com.talvolix.mobil.helpers.CallBack;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.resItems.Content;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterSinglePageOthersRecycle extends
		RecyclerView.Adapter<AdapterSinglePageOthersRecycle.PosterHolder> {

	private static String TAG = AdapterSinglePageOthersRecycle.class
			.getSimpleName();
	private List<Content> feedItemList;
	private Context mContext;
	private CallBack mCallBack;

	public AdapterSinglePageOthersRecycle(Context context,
			List<Content> feedItemList, CallBack mCallBack) {
		this.feedItemList = feedItemList;
		this.mContext = context;
		this.mCallBack = mCallBack;
	}

	@Override
	public void onBindViewHolder(PosterHolder holder, int i) {
		Content content = feedItemList.get(i);

		// Dimens[0] sets the width of both image and title and Dimens[1] the image height; the
		// title keeps its content height and sits at the bottom centre of the frame.
		Integer[] Dimens = Helper.getPosterSizesForProductDetailPage(mContext);

		FrameLayout.LayoutParams paramsTitle = (FrameLayout.LayoutParams) holder.textView.getLayoutParams();
		paramsTitle.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		paramsTitle.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		paramsTitle.width = Dimens[0];

		FrameLayout.LayoutParams parimage = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
		parimage.gravity = Gravity.CENTER;
		parimage.height = Dimens[1];
		parimage.width = Dimens[0];

		holder.imageView.setLayoutParams(parimage);
		holder.textView.setLayoutParams(paramsTitle);

		// With no media or no poster URL no load starts, so the default poster is shown instead.
		if (content.getMedia() != null && !TextUtils.isEmpty(content.getMedia().getPoster())
				&& content.getMedia().getPoster() != null) {

			// The error and placeholder drawables cover a failed or pending load; resize with
			// width 0 scales the image to the set height and lets Picasso keep its aspect ratio.
			Picasso.with(mContext).load(content.getMedia().getPoster())
					.error(R.drawable.rsz_ic_default_poster)
					.placeholder(R.drawable.rsz_ic_default_poster)
					.resize(0, parimage.height).into(holder.imageView);
		} else {
			// Cancelling any load still pending for this recycled view keeps it from later
			// replacing the default poster with an earlier item's image.
			Picasso.with(mContext).cancelRequest(holder.imageView);
			holder.imageView.setImageResource(R.drawable.rsz_ic_default_poster);
		}

		holder.textView.setTag(i);
		holder.textView.setText(content.getLocalizableTitle().getTitle());
	}

	@Override
	public int getItemCount() {
		return (null != feedItemList ? feedItemList.size() : 0);
	}

	@Override
	public PosterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.singleproduct_listview_item_poster, null);
		final PosterHolder viewHolder = new PosterHolder(view);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				JSONObject jObj = new JSONObject();
				try {
					// The position is read when the tap happens, not when the holder is created,
					// so the id matches the item bound to the tile at that moment.
					jObj.put("id",
							feedItemList.get(viewHolder.getPosition()).getId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mCallBack.jsonPasstoCallback(jObj);
			}
		});
		return viewHolder;
	}

	@Override
	public long getItemId(int position) {
		// Ids are strings here; one that is not a whole number makes Long.parseLong throw
		// NumberFormatException.
		return Long.parseLong(feedItemList.get(position).getId());
	}

	class PosterHolder extends RecyclerView.ViewHolder {

		protected ImageView imageView;
		protected TextView textView;

		public PosterHolder(View view) {
			super(view);
			this.imageView = (ImageView) view.findViewById(R.id.thumbnail);
			this.textView = (TextView) view.findViewById(R.id.title);
		}
	}
}
