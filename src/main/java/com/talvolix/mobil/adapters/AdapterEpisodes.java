/*
 * Feeds a list view with one text row per Episode, and every call reads the shared list directly.
 * getView reuses recycled rows through a ViewHolder stored as the view tag. Each row is labelled
 * with the episode's localizable title, or with a numbered fallback when the episode has none.
 */
package com.talvolix.mobil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvolix.mobil.R;
import com.talvolix.mobil.resItems.Episode;

import java.util.HashMap;
import java.util.List;

public class AdapterEpisodes extends BaseAdapter {

    HashMap<String, Integer> hashMap;
    List<Episode> items;
    Context mContext;

    public AdapterEpisodes(Context mContext, List<Episode> items) {
        this.items = items;
        this.mContext=mContext;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Episode getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it follows the slot in the list and not the episode
        // itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available. The layout is then inflated and
        // its TextView is cached in a ViewHolder tag, so later binds skip the findViewById lookup.
        if (convertView == null) {
            try {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_item_episode, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.EpisodeName = (TextView) convertView.findViewById(R.id.txtEpisodeName);
                convertView.setTag(viewHolder);
            } catch (Exception e) {
                throw e;
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (items.get(position).getLocalizableTitle() != null) {
            viewHolder.EpisodeName.setText(items.get(position).getLocalizableTitle().getTitle());
        } else {
            // The fallback label counts from one: position 0 shows the prefix followed by 1, and
            // position 4 shows it followed by 5.
            viewHolder.EpisodeName.setText("B\u00f6l\u00fcm" + " " + (position + 1));
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView EpisodeName;
    }

}
