/*
 * Shows the episodes of one season in a vertical RecyclerView. newInstance puts only the season's
 * name in the arguments, and onCreate reads it back. onCreateView then uses that name as the key
 * into Helper.ContentList to get the data for AdapterMultiPageEpisodesRecycle. Because the name
 * lives in the arguments, it survives recreation by the system, but the list shown depends on
 * Helper.ContentList holding an entry under that name when the view is built.
 */
package com.talvolix.mobil.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvolix.mobil.R;
import com.talvolix.mobil.adapters.AdapterMultiPageEpisodesRecycle;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.resItems.Season;

/**
 * A fragment representing a list of episodes of one season.
 */
public class SeasonsEpisodesFragment extends Fragment {

    private static final String ARG_SEASON_NAME = "season_name";
    private Context mContext;
    private String mSeasonName;

    private Season mSeason;

    private OnListFragmentInteractionListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SeasonsEpisodesFragment() {
    }




    @SuppressWarnings("unused")
    public static SeasonsEpisodesFragment newInstance(Season season) {
        SeasonsEpisodesFragment fragment = new SeasonsEpisodesFragment();
        Bundle args = new Bundle();
        // Only the name is stored, since it is the key onCreateView uses to look up the episodes.
        args.putString(ARG_SEASON_NAME,season.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mSeasonName stays null and is still used as the lookup key.
        if (getArguments() != null) {
            mSeasonName= getArguments().getString(ARG_SEASON_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        // The hosting activity is the context for both the layout manager and the adapter.
        mContext = getActivity();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.seasons);
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        AdapterMultiPageEpisodesRecycle episodesRecycle = new AdapterMultiPageEpisodesRecycle(mContext, Helper.ContentList.get(mSeasonName));
        recyclerView.setAdapter(episodesRecycle);

        return view;
    }




    /**
     * Callback for interactions with items of this list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(String item);
    }
}
