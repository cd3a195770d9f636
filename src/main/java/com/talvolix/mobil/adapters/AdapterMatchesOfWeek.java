/*
 * Fills a grid with one box per SportContent item, showing team names and team logos loaded
 * through Volley. Live events show a play marker; other events show the kickoff date and hour, and
 * finished matches show the score in the date field. The constructor maps each item's id to its
 * index once, and getItemId looks ids up in that map.
 */
package com.talvolix.mobil.adapters;

import android.content.Context;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.talvolix.mobil.R;
import com.talvolix.mobil.resItems.SportContent;
import com.talvolix.mobil.volley.VolleyRequestApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AdapterMatchesOfWeek extends BaseAdapter {

    HashMap<String, Integer> hashMap;
    List<SportContent> items;
    FragmentActivity activity;

    public AdapterMatchesOfWeek(List<SportContent> list, FragmentActivity activity) {
        this.items = list;
        this.activity = activity;
        // A later item with the same id overwrites the earlier entry, so duplicate ids all map to
        // the last index that holds them.
        hashMap = new HashMap<String, Integer>();
        for (int i = 0; i < list.size(); i++) {
            hashMap.put(list.get(i).getId(), i);
        }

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
        SportContent object = items.get(position);
        // The item's id must have been in the list at construction, because a missing key returns
        // null and unboxing it to long throws.
        return hashMap.get(object.getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.gridview_item_livesport_box, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.HomeTeamLogo = (NetworkImageView) convertView.findViewById(R.id.imgHomeTeamLogo);
            viewHolder.AwayTeamLogo = (NetworkImageView) convertView.findViewById(R.id.imgAwayTeamLogo);
            viewHolder.PlayNow = (ImageView) convertView.findViewById(R.id.imgPlayNow);
            viewHolder.HomeTeamName = (TextView) convertView.findViewById(R.id.txtHomeTeamName);
            viewHolder.AwayTeamName = (TextView) convertView.findViewById(R.id.txtAwayTeamName);
            viewHolder.MatchDate = (TextView) convertView.findViewById(R.id.txtMatchDate);
            viewHolder.MatchHour = (TextView) convertView.findViewById(R.id.txtMatchHour);
            convertView.setTag(viewHolder);


        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Live events hide both date fields and show the play marker. Other events show the date
        // fields and fill them from the start date below.
        if (items.get(position).getEventInfo().getIsLive() == true) {
            viewHolder.PlayNow.setVisibility(View.VISIBLE);
            viewHolder.MatchDate.setVisibility(View.GONE);
            viewHolder.MatchHour.setVisibility(View.GONE);
        } else {
            viewHolder.PlayNow.setVisibility(View.GONE);
            viewHolder.MatchDate.setVisibility(View.VISIBLE);
            viewHolder.MatchHour.setVisibility(View.VISIBLE);

            String start = items.get(position).getEventInfo().getStartDate();
            Date date = null;
            // The start string must be in day.month.year hour:minute form. If it does not parse,
            // date stays null and the date fields keep whatever text the recycled row already had.
            // The output uses the full month name in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            try {
                date = sdf.parse(start);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            if (date != null) {
                SimpleDateFormat sdfd = new SimpleDateFormat("dd MMMM");
                SimpleDateFormat sdfh = new SimpleDateFormat("HH:mm");
                String dateText = sdfd.format(date);
                String hourText = sdfh.format(date);

                viewHolder.MatchDate.setText(dateText);
                viewHolder.MatchHour.setText(hourText);
            }
        }

        // This runs after the live check, so for a finished match the score text replaces the date
        // set above while the hour stays as set.
        boolean isfinished = items.get(position).getEventInfo().getIsFinished();
        if (isfinished) {
            viewHolder.MatchDate.setText("- : -");

            String home_score = String.valueOf(items.get(position).getHomeTeam().getScore());
            String away_score = String.valueOf(items.get(position).getAwayTeam().getScore());
            // The placeholder stays only when either score string is empty.
            if (!home_score.equals("") && !away_score.equals("")) {
                viewHolder.MatchDate.setText(home_score + " : " + away_score);
            }

        }

        String home_logo, away_logo;

        // A missing team or logo gives an empty URL. Otherwise the logo is percent-decoded as
        // UTF-8, and an encoding failure also falls back to an empty URL.
        if (items.get(position).getHomeTeam() == null || items.get(position).getHomeTeam().getLogo() == null) {
            home_logo = "";
        } else {
            try {
                home_logo = URLDecoder.decode(items.get(position).getHomeTeam().getLogo(), Xml.Encoding.UTF_8.toString());
            } catch (UnsupportedEncodingException e) {
                home_logo = "";
            }
        }
        if (items.get(position).getAwayTeam() == null || items.get(position).getAwayTeam().getLogo() == null) {
            away_logo = "";
        } else {
            try {
                away_logo = URLDecoder.decode(items.get(position).getAwayTeam().getLogo(), Xml.Encoding.UTF_8.toString());
            } catch (UnsupportedEncodingException e) {
                away_logo = "";
            }
        }

        // The default image is set before the URL so that an empty URL or a pending load shows the
        // placeholder.
        viewHolder.HomeTeamLogo.setDefaultImageResId(R.drawable.ic_noimage);
        viewHolder.HomeTeamLogo.setImageUrl(home_logo, VolleyRequestApplication.getInstance(activity).getImageLoader());
        viewHolder.HomeTeamLogo.setContentDescription(home_logo);

        viewHolder.AwayTeamLogo.setDefaultImageResId(R.drawable.ic_noimage);
        viewHolder.AwayTeamLogo.setImageUrl(away_logo, VolleyRequestApplication.getInstance(activity).getImageLoader());
        viewHolder.AwayTeamLogo.setContentDescription(away_logo);

        // Both teams must be present here, as the score lines above also require for finished
        // matches.
        viewHolder.HomeTeamName.setText(items.get(position).getHomeTeam().getName());
        viewHolder.AwayTeamName.setText(items.get(position).getAwayTeam().getName());

        return convertView;
    }

    public static class ViewHolder {
        NetworkImageView HomeTeamLogo;
        NetworkImageView AwayTeamLogo;
        ImageView PlayNow;
        TextView HomeTeamName;
        TextView AwayTeamName;
        TextView MatchDate;
        TextView MatchHour;
    }

}
