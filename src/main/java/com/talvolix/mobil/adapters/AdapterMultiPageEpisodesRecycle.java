/*
 * Binds a RecyclerView of episode Content items to narrow title labels, one row per item. Each
 * bind anchors the title at the bottom centre of its parent frame with a fixed width and sets the
 * localizable title. A null list counts as empty.
 */
package com.talvolix.mobil.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvolix.mobil.R;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.resItems.Content;

import java.util.List;

public class AdapterMultiPageEpisodesRecycle extends RecyclerView.Adapter<AdapterMultiPageEpisodesRecycle.PosterHolder> {
    private Context mContext;

    private List<Content> feedItemList;

    public AdapterMultiPageEpisodesRecycle(Context mContext, List<Content> feedItemList) {

        this.feedItemList = feedItemList;
        this.mContext = mContext;

    }

    class PosterHolder extends RecyclerView.ViewHolder {
        protected TextView textView;
        public PosterHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.title);
        }
    }

    @Override
    public PosterHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent drops the root view's layout attributes, and the
        // RecyclerView supplies default layout params instead.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.multiproduct_listview_item_episodes, null);
        PosterHolder posterHolder = new PosterHolder(view);
        return posterHolder;
    }

    @Override
    public void onBindViewHolder(final PosterHolder genreViewHolder, int i) {
        final Content feedItem = feedItemList.get(i);

        Helper.getPosterSizesForProductDetailPage(mContext);

        ViewGroup.LayoutParams layoutParams =  genreViewHolder.textView.getLayoutParams();
        // The cast requires the title's parent in the item layout to be a FrameLayout; otherwise
        // it throws ClassCastException.
        FrameLayout.LayoutParams  frameLayoutParams=  (FrameLayout.LayoutParams) layoutParams;
        frameLayoutParams.gravity=Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        frameLayoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width is a raw pixel value, not dp, so the label's physical width varies with screen
        // density.
        frameLayoutParams.width=50;
        genreViewHolder.textView.setLayoutParams(frameLayoutParams);


        // Every item must have a localizable title for this line to bind.
        genreViewHolder.textView.setText(feedItem.getLocalizableTitle().getTitle());

    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so no bind is requested against it.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

}
