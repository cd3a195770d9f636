/*
 * Renders the programme guide rows and colours each row by how it relates to the current time and
 * to the playback position. Each bind parses the programme's UTC start and end strings into local
 * dates and shows the name and start hour. It then resets colours and icons before applying the
 * past-programme, live-window and currently-playing rules, in that order. playerCurrentTime is set
 * from outside, and until it is, the dvrTime given at construction serves as the playback
 * position.
 */
package com.talvolix.mobil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talvolix.mobil.R;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.resItems.Program;
import com.talvolix.mobil.views.TextViewRoboto;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AdapterLiveChannelsTvGuide extends BaseAdapter {
    List<Program> programmes;
    Context context;
    Date dvrTime;
    /**
     * The look-back window in milliseconds, compared against how long ago a programme ended.
     */
    long dvrMaxTime;

    /**
     * Public so the caller can update the playback position; while it is null, dvrTime is used
     * instead.
     */
    public Date playerCurrentTime=null;
    public AdapterLiveChannelsTvGuide(Context context, List<Program> programmes, long dvrMaxTime, Date dvrTime)
    {

        this.context=context;
        this.programmes=programmes;
        this.dvrMaxTime =dvrMaxTime;
        this.dvrTime=dvrTime;
    }

    @Override
    public int getCount() {
        return this.programmes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.programmes.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The programme's id, narrowed to an int, serves as the row id.
        return this.programmes.get(position).getProgramId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderProgrammeList holder;
        if (convertView == null) {
            holder = new ViewHolderProgrammeList();

            LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_of_programme_list, parent, false);
            holder.holderImgProgramme = (ImageView) convertView.findViewById(R.id.imgProgrammePlay);
            holder.holderProgrammeName = (TextViewRoboto) convertView.findViewById(R.id.txtVwProgrammeName);
            holder.holderProgrammeTime = (TextViewRoboto) convertView.findViewById(R.id.txtVwProgrammeTime);
            holder.holderImgLive = (ImageView) convertView.findViewById(R.id.imgProgrammeLive);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderProgrammeList) convertView.getTag();
        }

        // Both strings are parsed with a UTC pattern ending in a literal Z and converted to the
        // default zone. The checks below guard against either date being null.
        Date programmeStartDate=Helper.ConvertDateTimeFromZone1ToDefaultZone("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"),programmes.get(position).getUtcStartDate());
        Date programmeEndDate=Helper.ConvertDateTimeFromZone1ToDefaultZone("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"),programmes.get(position).getUtcEndDateTime());

        holder.holderProgrammeName.setText(this.programmes.get(position).getProgramName());
        holder.holderProgrammeTime.setText(Helper.GetTimeFromUTCTimeDate(programmeStartDate, "HH:mm"));

        // Current local time, used for the past and live-window tests; currentTime below is the
        // playback position instead.
        Date nowDateTime=Helper.GetLocalDateTime("dd.MM.yyyy HH:mm:ss",new Date());

        // Colours and both icons are reset on every bind so that a recycled row does not keep
        // another programme's styling.
        holder.holderProgrammeName.setTextColor(context.getResources().getColor(R.color.pragramme_item_text_default_color));
        holder.holderProgrammeTime.setTextColor(context.getResources().getColor(R.color.pragramme_item_text_default_color));

        holder.holderImgProgramme.setVisibility(View.GONE);
        holder.holderImgLive.setVisibility(View.GONE);

        Date currentTime=playerCurrentTime==null?dvrTime:playerCurrentTime;

        if(programmeStartDate!=null && nowDateTime!=null && programmeStartDate.before(nowDateTime)) {
            //geçmiş bir yayınsa
            holder.holderProgrammeName.setTextColor(context.getResources().getColor(R.color.White));
            holder.holderProgrammeTime.setTextColor(context.getResources().getColor(R.color.White));

            // A programme still running has an end in the future, which gives a negative
            // difference and always passes. For example, with a two-hour window, a show that ended
            // 30 minutes ago gives 1,800,000 ms, which is under 7,200,000, so the marker shows.
            if(programmeEndDate!=null && nowDateTime.getTime() - programmeEndDate.getTime() <dvrMaxTime)  //yayın daha canlı yayındaysa ışığı falan yakalım
            {
                holder.holderImgLive.setVisibility(View.VISIBLE);
            }
        }

        // This check runs last so it overrides the earlier styling: a programme containing the
        // playback position turns red, shows the play icon and hides the live marker. Both bounds
        // are strict, so a position exactly at the start or end does not match.
        if(programmeEndDate!=null && currentTime!=null && programmeEndDate.after(currentTime) && programmeStartDate!=null && programmeStartDate.before(currentTime))
        {
              //aktif yayına basılmışsa
            holder.holderProgrammeName.setTextColor(context.getResources().getColor(R.color.Red_ActionBar));
            holder.holderProgrammeTime.setTextColor(context.getResources().getColor(R.color.Red_ActionBar));
            holder.holderImgProgramme.setVisibility(View.VISIBLE);
            holder.holderImgLive.setVisibility(View.GONE);

        }

        return convertView;
    }

    public class ViewHolderProgrammeList {
        ImageView holderImgLive;
        ImageView holderImgProgramme;
        TextViewRoboto holderProgrammeName;
        TextViewRoboto holderProgrammeTime;

    }

}
