/*
 * Fragment that lists a season's episodes a page at a time. The pages come from GET requests to
 * the contents service, built from the content id, season id and ordering passed in the arguments.
 * Each non-empty page is appended to allEpisodesList, and currentOffset moves forward by one. The
 * adapter is built once and then notified of changes. Scrolling to the bottom asks for the next
 * page. isLoading allows one request at a time, and isLastPage stops paging after a short or empty
 * page. Tapping an episode sends its id and title as JSON to the host, which must be a
 * MultiProductDetailActivity.
 */
package com.talvolix.mobil;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.adapters.AdapterEpisodes;
import com.talvolix.mobil.helpers.CallBack;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.resItems.Episode;
import com.talvolix.mobil.resItems.Season;
import com.talvolix.mobil.resItems.SeasonWithEpisodes;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.talvolix.mobil.volley.VolleyWithoutReqResString;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEpisodes extends Fragment {

	public GetEpisodes() {}

	private static final String TAG = "TAB-FRAGMENT";
	private AdapterEpisodes adapter;
	private ListView listView;
	private TextView txtEmptyMessage;
	/**
	 * Static, so every instance shares it; each onCreate overwrites it with the latest host
	 * activity.
	 */
	private static Context mContext;
	private List<Season> mSeasons;
	private CallBack mCallBack;
	/**
	 * Shared by all instances because the field is static.
	 */
	private static Gson mGson = new Gson();
	private SeasonWithEpisodes mSeasonWithEpisodes;

	private String mContentId;
	private String mSeasonId;

	private String mOrderField;
	private String mOrderMode;

	/**
	 * Sent as the limit parameter and also used to detect the last page.
	 */
	private int PageSize = 24;
	/**
	 * A page number, not an item index. It starts at 1 and grows by one per received page, so the
	 * second request sends offset=2 with limit=24.
	 */
	private int currentOffset = 1;
	private boolean isLoading = false;
	private boolean isLastPage = false;

	/**
	 * Kept in the fragment instance, so it outlives view recreation, and onViewCreated shows it
	 * again on the new ListView.
	 */
	private List<Episode> allEpisodesList = new ArrayList<Episode>();

	/**
	 * Callers pass the content id, season id, order field and order mode under the
	 * "com.talvolix.selected..." keys read in onViewCreated.
	 */
	public static GetEpisodes newInstance(Bundle arg) {

		GetEpisodes episodes = new GetEpisodes();
		episodes.setArguments(arg);

		return episodes;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mContext = GetEpisodes.this.getActivity();
		mSeasons = Helper.seasons;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.display_episodes, container, false);

		listView = (ListView) rootview.findViewById(R.id.listview_episodes);
		txtEmptyMessage = (TextView) rootview.findViewById(R.id.txtEmptyDataMessage);

		return rootview;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		mContentId = (this.getArguments() != null) ? this.getArguments().getString("com.talvolix.selectedContentId") : null;
		mSeasonId = (this.getArguments() != null) ? this.getArguments().getString("com.talvolix.selectedSeasonId") : null;
		mOrderField = (this.getArguments() != null) ? this.getArguments().getString("com.talvolix.selectedSeasonOrderField") : null;
		mOrderMode = (this.getArguments() != null) ? this.getArguments().getString("com.talvolix.selectedSeasonOrderMode") : null;

		// onCreateView inflates a new ListView each time, so the old adapter is dropped and
		// updateUI builds a fresh one over the kept list.
		adapter = null;
		if (!allEpisodesList.isEmpty()) {
			updateUI();
		}

		// Runs on every view creation. Once earlier pages are held, this fetches the page after
		// them rather than reloading page 1.
		getContentEpisodesRequest();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount > 0 stops the callback for an empty list from firing before the
				// first page arrives. Example: 24 items, first visible 18, 6 visible gives 18 + 6
				// >= 24, which loads the next page.
				if (!isLoading && !isLastPage && totalItemCount > 0) {
					if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
						getContentEpisodesRequest();
					}
				}
			}
		});
	}

	public void getContentEpisodesRequest() {

		// Stops duplicate requests while scroll callbacks keep firing near the bottom.
		if (isLoading) {
			return;
		}

		isLoading = true;

		String mUrl = (new Helper()).SERVICE_URL_CONTENTS;
		// Example for content c and season s:
		// "/c/seasons/s/episodes?orderField=<f>&orderMode=<m>&offset=1&limit=24".
		String urlParams = "/" + mContentId + "/seasons/" + mSeasonId + "/episodes?orderField=" + mOrderField + "&orderMode=" + mOrderMode + "&offset=" + currentOffset + "&limit=" + PageSize;

		VolleyWithoutReqResString jsRequest = new VolleyWithoutReqResString(mContext, Request.Method.GET, mUrl + urlParams, new Response.Listener<String>() {
			public void onResponse(String response) {
				mSeasonWithEpisodes = mGson.fromJson(response, SeasonWithEpisodes.class);

				if (mSeasonWithEpisodes != null && mSeasonWithEpisodes.getEpisodes() != null) {
					List<Episode> episodeList = mSeasonWithEpisodes.getEpisodes();
					if (episodeList.size() > 0) {

						allEpisodesList.addAll(episodeList);
						currentOffset++;

						// With 30 episodes, page 1 holds 24 and page 2 holds 6, and 6 < 24 ends
						// paging. With exactly 48, a third request returns none and the else
						// branch ends paging.
						if (episodeList.size() < PageSize) {
							isLastPage = true;
						}

						updateUI();

					} else {
						isLastPage = true;
						if (allEpisodesList.isEmpty()) {
							txtEmptyMessage.setVisibility(View.VISIBLE);
						}
					}
				}
				// Reset on every success, including replies that parse to no episode list, so a
				// later scroll can ask again.
				isLoading = false;
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				error.getLocalizedMessage();
				// isLastPage is left unchanged here, so a failed page can be retried from a later
				// scroll once the list has items.
				if (allEpisodesList.isEmpty()) {
					txtEmptyMessage.setVisibility(View.VISIBLE);
				}
				isLoading = false;
			}
		});

		VolleyRequestApplication.getInstance(mContext).addToRequestQueue(jsRequest);
	}

	/**
	 * Shows the accumulated list, or the empty message when nothing is loaded. The click listener
	 * is attached together with the adapter, so it is set only once per view.
	 */
	private void updateUI() {
		if (allEpisodesList != null && allEpisodesList.size() > 0) {
			txtEmptyMessage.setVisibility(View.GONE);

			listView.setVisibility(View.VISIBLE);

			if (adapter == null) {
				adapter = new AdapterEpisodes(getActivity(), allEpisodesList);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						JSONObject obj = new JSONObject();
						try {
							// Reads the list at click time, so the position refers to the
							// accumulated list that includes later pages.
							obj.put("id", allEpisodesList.get(position).getId());
							obj.put("name", allEpisodesList.get(position).getLocalizableTitle().getTitle());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						((MultiProductDetailActivity) mContext).jsonPasstoCallback(obj);
					}
				});
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			txtEmptyMessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike updateUI, this binds a new adapter to the episodes of the latest response only, not
	 * the accumulated list.
	 */
	private void initViews() {
		if (mSeasonWithEpisodes != null && mSeasonWithEpisodes.getEpisodes().size() > 0) {
			txtEmptyMessage.setVisibility(View.GONE);

			AdapterEpisodes episodesAdapter = new AdapterEpisodes(getActivity(), mSeasonWithEpisodes.getEpisodes());
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(episodesAdapter);
			episodesAdapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					JSONObject obj = new JSONObject();
					try {
						obj.put("id", mSeasonWithEpisodes.getEpisodes().get(position).getId());
						obj.put("name", mSeasonWithEpisodes.getEpisodes().get(position).getLocalizableTitle().getTitle());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					((MultiProductDetailActivity) mContext).jsonPasstoCallback(obj);
				}
			});
		} else {
			txtEmptyMessage.setVisibility(View.VISIBLE);
		}
	}
}
