/*
 * Lists the name and value of each metadata entry of one Content item as rows of a RecyclerView.
 * The count and each row's data are read from mContent.getMetadata() on every call, so the rows
 * follow whatever list the content returns at that moment. PosterHolder looks up the two text
 * views once per inflated row.
 */
package com.talvolix.mobil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvolix.mobil.R;
import com.talvolix.mobil.resItems.Content;
import com.talvolix.mobil.resItems.Metadatum;

public class AdapterSinglePageMetaDataRecycle extends RecyclerView.Adapter<AdapterSinglePageMetaDataRecycle.PosterHolder> {


	private Content mContent;
	private Context mContext;

	public AdapterSinglePageMetaDataRecycle(Context context, Content content) {
		super();
		this.mContent = content;
		this.mContext = context;
	}

	@Override
	public void onBindViewHolder(PosterHolder holder, int position) {		

		Metadatum metadata = mContent.getMetadata().get(position);
		holder.name.setText(metadata.getName());
		holder.value.setText(metadata.getValue());

	}

	@Override
	public int getItemCount() {
		// A null metadata list counts as zero rows, so onBindViewHolder is never asked to read
		// from it.
		return (null != mContent.getMetadata() ? mContent.getMetadata().size() : 0);
	}

	@Override
	public PosterHolder onCreateViewHolder(ViewGroup parent, int viewType) {	

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.singleproduct_row_metadata, null);
		PosterHolder mh = new PosterHolder(view);
		return mh;
	}

	class PosterHolder extends RecyclerView.ViewHolder {
		protected TextView name;
		protected TextView value;


		public PosterHolder(View view) {
			super(view);
			this.name = (TextView) view.findViewById(R.id.name);
			this.value = (TextView) view.findViewById(R.id.value);
		}
	}


}
