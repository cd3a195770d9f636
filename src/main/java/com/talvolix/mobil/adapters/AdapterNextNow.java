/*
 * Lists live TV channels with their name, current and next programme, and a logo loaded with
 * Picasso. Rows are built once, cached in a ViewHolder tag, striped by position and refilled on
 * every bind. addItems swaps in a new channel list and triggers a redraw. The activity serves as
 * the context for inflating, resources and error dialogs.
 */
package com.talvolix.mobil.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvolix.mobil.R;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.resItems.Channel;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class AdapterNextNow extends BaseAdapter {
    List<Channel> items;
    Context mContext;
    AppCompatActivity activity;

    public AdapterNextNow(List<Channel> list, AppCompatActivity activity) {
        this.items = list;
        this.activity = activity;
        mContext = activity;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        Channel object = items.get(position);
        // The channel id is narrowed to an int before being returned as a long, so an id outside
        // int range loses its high bits.
        return new Long(object.getId().intValue());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            try {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_item_livetv, parent, false);
            } catch (Exception e) {
                throw e;
            }
            viewHolder = new ViewHolder();
            viewHolder.ChannelName = (TextView) convertView.findViewById(R.id.channelName);
            viewHolder.ProgrammeNameNow = (TextView) convertView.findViewById(R.id.programmeNameNow);
            viewHolder.ProgrammeNameNext = (TextView) convertView.findViewById(R.id.programmeNameNext);
            viewHolder.ChannelImage = (ImageView) convertView.findViewById(R.id.channelogo);
            viewHolder.ChannelIndicator = (ImageView) convertView.findViewById(R.id.channelIndicator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This view is looked up on every bind because the holder does not cache it.
        LinearLayout liLayout = (LinearLayout) convertView.findViewById(R.id.lv_inner_item_live_tv);
        // Even positions get the first colour and odd positions the second, so rows 0, 2 and 4
        // share one shade and adjacent rows alternate.
        if ((position % 2) == 0) {
            liLayout.setBackgroundColor(Color.parseColor("#1F1F1F"));
        } else {
            liLayout.setBackgroundColor(Color.parseColor("#181818"));
        }
        viewHolder.ChannelName.setText(items.get(position).getName());

        try {
            // Without a guide the now and next texts are cleared, so a recycled row does not
            // show another channel's programmes.
            if (items.get(position).getGuide() != null) {
                viewHolder.ProgrammeNameNow.setText(items.get(position).getGuide().getNow());
                viewHolder.ProgrammeNameNext.setText(items.get(position).getGuide().getNext());
            } else {
                viewHolder.ProgrammeNameNow.setText("");
                viewHolder.ProgrammeNameNext.setText("");
            }
        } catch (NullPointerException exception) {
            // A NullPointerException in the guide block is shown in an error dialog, and the row
            // is still returned.
            Helper.showErrorDialog(mContext,exception.getMessage());
        }

        String poster_url;
        try {
            // A missing media object or poster, or a decode failure, gives an empty string, which
            // selects the placeholder drawable below.
            poster_url = URLDecoder.decode(items.get(position).getMedia().getPoster(), Xml.Encoding.UTF_8.toString());
        } catch (UnsupportedEncodingException | NullPointerException e) {
            poster_url = "";
        }

        if (Helper.IsNullOrWhiteSpace(poster_url)) {
            viewHolder.ChannelImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_noimage));
        } else {
            // Picasso loads the logo and sets it asynchronously, while the placeholder branch
            // above sets its drawable directly.
            Picasso.with(activity).load(poster_url).into(viewHolder.ChannelImage);
        }

        return convertView;
    }

    public void addItems(List<Channel> list) {
        // The list reference is replaced, and notifyDataSetChanged makes the list view redraw with
        // the new count and rows.
        this.items = list;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView ChannelName;
        TextView ProgrammeNameNow;
        TextView ProgrammeNameNext;
        ImageView ChannelImage;
        ImageView ChannelIndicator;
    }

}
