/*
 * Shows the detail page for one multi-season content item and starts playback of an episode chosen
 * from its season tabs. onCreate reads the content id, then a chain of Volley GET requests runs:
 * the detail request fills the poster, title, description and metadata list, then the seasons
 * request builds one tab per season. When an episode is picked, jsonPasstoCallback stores its id
 * and name and, for a logged-in user, starts the versions, CDN list and ticket requests in turn.
 * Each step reads the response fields the previous one stored. The ticket step then sends the
 * stream to a connected cast device or opens PlayerActivity.
 */
package com.talvolix.mobil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.adapters.AdapterMultiProductDetailTab;
import com.talvolix.mobil.adapters.AdapterSinglePageMetaDataRecycle;
import com.talvolix.mobil.connection.util.HTTPConnection;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.CallBack;
import com.talvolix.mobil.helpers.ChromeCastHelper;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.reqItems.VODTicketRequest;
import com.talvolix.mobil.resItems.CdnListResponse;
import com.talvolix.mobil.resItems.Content;
import com.talvolix.mobil.resItems.ContentDetail;
import com.talvolix.mobil.resItems.ContentSeasonsResponse;
import com.talvolix.mobil.resItems.SeasonWithEpisodes;
import com.talvolix.mobil.resItems.TicketResponse;
import com.talvolix.mobil.resItems.VersionsResponse;
import com.talvolix.mobil.views.RobotoButton;
import com.talvolix.mobil.volley.VolleyReqJsonResString;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.talvolix.mobil.volley.VolleyWithoutReqResString;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network step reports failure the same way: a server error object brings up
 * Helper.showErrorDialog with its message, and a Volley transport error hides the spinner and
 * shows the shared error toast.
 */
public class MultiProductDetailActivity extends SubActivity implements CallBack {
    private static String TAG = "MULTI-PRODUCT-DETAIL";
    /**
     * Content id that every detail and seasons URL is built from; it is read from the launch
     * intent or the saved state and written back in onSaveInstanceState.
     */
    private String mContentId;
    /**
     * Catalog value carried with the content id; here it is only restored in onCreate and saved
     * again in onSaveInstanceState.
     */
    private String mCatalog;
    private Tracker mGaTracker;

    /**
     * Parsed responses kept as fields because each request in the playback chain reads what the
     * one before it stored, for example getContentTicketRequest reads both mVersionsResponse and
     * mCdnListResponse.
     */
    private ContentDetail mContentDetail;
    private Content mContent;
    private ContentSeasonsResponse mContentSeasonsResponse;
    private VersionsResponse mVersionsResponse;
    private CdnListResponse mCdnListResponse;
    private TicketResponse mTicketResponse;
    private SeasonWithEpisodes mSeasonWithEpisodes;

    private RecyclerView metaDatasRecyclerView;
    private RecyclerView.LayoutManager metaDataLayoutManager;

    private Gson mGson = new Gson();
    /**
     * Checked in onDestroy and cancelled there if it is still running.
     */
    private AsyncTask<String, String, String> getSeasonsDataTask;
    private int PageSize = 24;
    private AdapterMultiProductDetailTab mTabAdapter;

    private Context mContext;
    private Activity mActivity;

    private TabHost mTabHost;
    private ActionBar actionBar;
    private ShareActionProvider mShareActionProvider;

    private ProgressBar progress;
    private ProgressBar progressSeasons;
    private TextView txtEmptyMessage;
    private ImageView imgPoster;
    private TextView txtTitleOriginal;
    private TextView txtDescription;
    private RobotoButton buttonLogin;
    private LinearLayout vodPanelPlay;

    /**
     * Runs the share runnable on a delay after the poster is known, so the share intent is set
     * after the screen has been built.
     */
    private final Handler shareHandler = new Handler();
    /**
     * Set by jsonPasstoCallback and read by the versions, CDN list and ticket requests; they are
     * empty until an episode is chosen.
     */
    private String episodeId;
    private String episodeName;

    /**
     * Used only in the cast branch of the ticket response; mMediaInfo is a field so the Runnable
     * posted there can read it.
     */
    String firstURL = null;
    String redirectedURL = null;
    MediaInfo mMediaInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lifts every StrictMode check on the main thread before anything else runs, including the
        // redirection lookup made in the cast branch of the ticket response.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        mContext = this;
        mActivity = this;

        // The orientation is locked before super.onCreate and setContentView, so the layout is
        // built for the locked orientation: landscape on tablets, portrait on phones, and left
        // free when Helper.isAuto is true.
        if (!Helper.isAuto(this)) {
            if (Helper.isTablet(mContext))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_product_detail);
        Log.d(TAG, "onCreate: ");

        // The cast helper is set up before any request starts, because the ticket response asks it
        // whether a device is connecting or connected.
        ChromeCastHelper.getInstance().initializeChromeCast(mContext);
        progressSeasons = (ProgressBar) findViewById(R.id.seasonsProgress);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.ic_home);
        actionBar = getSupportActionBar();

        // The title is cleared so the toolbar shows only the home logo and the up arrow; the up
        // arrow finishes the activity through onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        imgPoster = (ImageView) findViewById(R.id.imgDetailPoster);
        txtTitleOriginal = (TextView) findViewById(R.id.txtDetailTitleOrg);
        txtDescription = (TextView) findViewById(R.id.txtDetailDescription);

        progress = ((ProgressBar) findViewById(R.id.progressBarVodButtons));
        buttonLogin = ((RobotoButton) findViewById(R.id.buttonLogin));
        txtEmptyMessage = (TextView) findViewById(R.id.txtEmptyDataMessage);

        metaDatasRecyclerView = (RecyclerView) findViewById(R.id.metaRecycleView);
        metaDatasRecyclerView.setHasFixedSize(true);
        metaDataLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        metaDatasRecyclerView.setLayoutManager(metaDataLayoutManager);

        // The login button shows unless the stored "USERLOGIN" preference is the exact string
        // "true".
        if (Helper.getPrefString(MultiProductDetailActivity.this, "USERLOGIN").equals("true")) {
            buttonLogin.setVisibility(View.GONE);
        } else {
            buttonLogin.setVisibility(View.VISIBLE);
        }
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.RedirectToLoginActivity(mContext);
            }
        });

        // A fresh start takes the ids from the intent extras, and a re-created activity takes them
        // from the bundle written by onSaveInstanceState; the activity finishes if the extras are
        // missing or either key is absent.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                finish();
            } else if (extras.containsKey("com.talvolix.selectedProduct") && extras.containsKey("com.talvolix.selectedCategory")) {
                mContentId = extras.getString("com.talvolix.selectedProduct");
                mCatalog = extras.getString("com.talvolix.selectedCategory");
            } else {
                finish();
            }
        } else if (savedInstanceState.containsKey("com.talvolix.selectedProduct") && savedInstanceState.containsKey("com.talvolix.selectedCategory")) {
            mContentId = savedInstanceState.getString("com.talvolix.selectedProduct");
            mCatalog = savedInstanceState.getString("com.talvolix.selectedCategory");
        } else {
            finish();
        }

        // Get details
        getContentDetailVolley();
    }

    /**
     * Fetches the content detail with a GET to SERVICE_URL_CONTENTDETAIL + "/" + id + "/detail",
     * so id "123" gives ".../123/detail", and parses the response into ContentDetail with Gson.
     * The views and the seasons request start only when there is no error object and the content
     * is not null. A null content with no error hides the spinner and does nothing more.
     */
    public void getContentDetailVolley() {
        if (progress != null)
            progress.setVisibility(View.VISIBLE);

        String contentUrl = new Helper().SERVICE_URL_CONTENTDETAIL;
        VolleyWithoutReqResString jsonRequest = new VolleyWithoutReqResString(
                mContext,
                Request.Method.GET,
                contentUrl + "/" + mContentId + "/detail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        mContentDetail = mGson.fromJson(s, ContentDetail.class);
                        mContent = mContentDetail.getContent();

                        if (progress != null)
                            progress.setVisibility(View.GONE);

                        if (mContentDetail.getError() == null) {
                            if (mContent != null) {
                                initViews();
                            }
                        } else {
                            Helper.showErrorDialog(mContext, mContentDetail.getError().getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (progress != null)
                            progress.setVisibility(View.GONE);
                        VolleyRequestApplication.getInstance(mContext).showErrorToast();
                    }
                });
        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(jsonRequest);
    }

    /**
     * Fills the header from mContent and ends by starting the seasons request, so the seasons are
     * always fetched after the detail has arrived, never in parallel with it.
     */
    private void initViews() {
        // A blank title hides its TextView instead of leaving an empty line; the description is
        // set even when it is blank.
        if (Helper.IsNullOrWhiteSpace(mContent.getLocalizableTitle().getTitle()))
            txtTitleOriginal.setVisibility(View.GONE);
        else
            txtTitleOriginal.setText(mContent.getLocalizableTitle().getTitle());
        txtDescription.setText(mContent.getLocalizableTitle().getDescription());

        /**
         * if poster is null, set default poster
         */
        String poster = "";
        // poster stays "" when the media is missing, the poster field is blank or decoding throws;
        // any of these leads to the default drawable below.
        if (mContent.getMedia() != null && !Helper.IsNullOrWhiteSpace(mContent.getMedia().getPoster())) {

            try {
                poster = URLDecoder.decode(mContent.getMedia().getPoster(), String.valueOf(Xml.Encoding.UTF_8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The share runnable is queued only when a poster exists, so content without a poster
            // never gets a share intent.
            shareHandler.postDelayed(takeScreenshot, 500L);
        }


        if (Helper.IsNullOrWhiteSpace(poster))
            imgPoster.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_poster));
        else
            Picasso.with(mContext).load(poster).into(imgPoster);


        // Tapping the poster opens DisplayPosterActivity with the poster value as stored in the
        // content, not the decoded string loaded into the view (none without media, which shows
        // the default poster).
        imgPoster.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                zoomImageFromThumb(mContent.getMedia() == null ? null : mContent.getMedia().getPoster());
            }
        });

        imgPoster.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                zoomImageFromThumb(mContent.getMedia() == null ? null : mContent.getMedia().getPoster());
            }
        });

        // The metadata list adapter receives the whole Content object and builds its rows from it.
        AdapterSinglePageMetaDataRecycle singlePageMetaDataRecycle = new AdapterSinglePageMetaDataRecycle(mContext, mContent);
        metaDatasRecyclerView.setAdapter(singlePageMetaDataRecycle);

        getContentSeasonsRequest();//for list items to present
    }

    /**
     * Requests the season list with GET SERVICE_URL_CONTENTS + "/" + id + "/seasons", adding
     * orderField and orderMode from the content's season search order. For example, id "123",
     * field 1 and mode 0 give ".../123/seasons?orderField=1&orderMode=0". It needs mContent, so it
     * can only run after the detail response.
     */
    public void getContentSeasonsRequest() {
        if (progressSeasons != null)
            progressSeasons.setVisibility(View.VISIBLE);

        String contentUrl = new Helper().SERVICE_URL_CONTENTS;
        VolleyWithoutReqResString jsonRequest = new VolleyWithoutReqResString(
                mContext,
                Request.Method.GET,
                contentUrl + "/" + mContentId + "/seasons" + "?orderField=" + mContent.getSeasonSearchOrder().getOrderField()
                        + "&orderMode=" + mContent.getSeasonSearchOrder().getOrderMode(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        mContentSeasonsResponse = mGson.fromJson(s, ContentSeasonsResponse.class);
                        // The seasons go into the static Helper.seasons before the error check,
                        // and initSeasons reads them from there, not from the response field.
                        Helper.seasons = mContentSeasonsResponse.getSeasons();

                        if (progressSeasons != null)
                            progressSeasons.setVisibility(View.GONE);

                        if (mContentSeasonsResponse.getError() == null) {
                            mTabHost.setVisibility(View.VISIBLE);
                            initSeasons();
                        } else {
                            Helper.showErrorDialog(mContext, mContentSeasonsResponse.getError().getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (progressSeasons != null)
                            progressSeasons.setVisibility(View.GONE);
                        VolleyRequestApplication.getInstance(mContext).showErrorToast();
                    }
                });
        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(jsonRequest);
    }

    /**
     * Builds the tab adapter only once. If this runs again, no tabs are added and the existing
     * adapter is only refreshed. Each season adds one tab keyed by its season id, with an
     * upper-cased tab label. The tab gets a bundle holding the content id, the season id and the
     * season's episode order field and mode, so its page can load that season's episodes. With
     * zero seasons no tab is added and the empty-data message is shown.
     */
    private void initSeasons() {
        mTabHost.setup();
        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.episode_tabs_pager_margin));

        if (mTabAdapter == null) {
            mTabAdapter = new AdapterMultiProductDetailTab(this, mTabHost, mViewPager);

            if (Helper.seasons.size() > 0) {
                for (int i = 0; i < Helper.seasons.size(); i++) {
                    Bundle bundle = new Bundle();
                    bundle.putString("com.talvolix.selectedContentId", this.mContentId);
                    bundle.putString("com.talvolix.selectedSeasonId", Helper.seasons.get(i).getId());
                    // Appending "" turns the order values into strings, because the bundle stores
                    // all four values as strings.
                    bundle.putString("com.talvolix.selectedSeasonOrderField", Helper.seasons.get(i).getEpisodeSearchOrder().getOrderField() + "");
                    bundle.putString("com.talvolix.selectedSeasonOrderMode", Helper.seasons.get(i).getEpisodeSearchOrder().getOrderMode() + "");
                    Locale localeTR = new Locale("tr-TR");
                    View v = createTabView(mContext, Helper.seasons.get(i).getName().toUpperCase(localeTR));
                    mTabAdapter.addTab(mTabHost.newTabSpec(String.valueOf(Helper.seasons.get(i).getId())).setIndicator(v), GetEpisodes.class, bundle);
                }
            } else {
                txtEmptyMessage.setVisibility(View.VISIBLE);
            }
        }
        mTabAdapter.notifyDataSetChanged();
    }

    /**
     * First request of the playback chain, GET SERVICE_URL_VERSIONS + "/" + episodeId +
     * "/versions". It runs only for a logged-in user and only after jsonPasstoCallback has set
     * episodeId. On success it goes straight on to the CDN list request.
     */
    public void getContentVersionsRequest() {
        if (progress != null)
            progress.setVisibility(View.VISIBLE);

        String contentUrl = new Helper().SERVICE_URL_VERSIONS;
        VolleyWithoutReqResString jsonRequest = new VolleyWithoutReqResString(
                mContext,
                Request.Method.GET,
                contentUrl + "/" + episodeId + "/versions",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        mVersionsResponse = mGson.fromJson(s, VersionsResponse.class);

                        // The spinner is hidden here and shown again by the next request, so it
                        // flickers between the chained steps instead of staying on.
                        if (progress != null && progress.getVisibility() == View.VISIBLE)
                            progress.setVisibility(View.GONE);

                        if (mVersionsResponse.getError() == null) {
                            getContentCdnListRequest();
                        } else {
                            Helper.showErrorDialog(mContext, mVersionsResponse.getError().getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (progress != null)
                            progress.setVisibility(View.GONE);
                        VolleyRequestApplication.getInstance(mContext).showErrorToast();
                    }
                });
        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(jsonRequest);
    }

    /**
     * Uses only the first version and that version's first asset. It returns without a request,
     * and without any message, when the version list is null or empty or the asset id is blank.
     */
    public void getContentCdnListRequest() {
        if (Helper.isNullOrEmpty(mVersionsResponse.getVersions()))
            return;

        // usageSpecId is final because the response listener below reads it to decide whether the
        // chain goes on.
        final Integer usageSpecId = mVersionsResponse.getVersions().get(0).getUsageSpecId();
        String assetId = mVersionsResponse.getVersions().get(0).getAssets().get(0).getAssetId();
        if (Helper.IsNullOrWhiteSpace(assetId)) {
            return;
        }

        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }

        String cdnListUrl = new Helper().SERVICE_URL_VOD_MULTI_DRM_CDN_LIST;
        VolleyWithoutReqResString jsonRequest = new VolleyWithoutReqResString(
                mContext,
                Request.Method.GET,
                cdnListUrl + episodeId + "/" + "usages" + "/" + usageSpecId + "/" + "assets" + "/" + assetId + "/" + "cdn",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        mCdnListResponse = mGson.fromJson(s, CdnListResponse.class);

                        if (progress != null && progress.getVisibility() == View.VISIBLE)
                            progress.setVisibility(View.GONE);

                        if (mCdnListResponse.getError() == null) {
                            // A usage spec id of 0 ends the chain quietly after the spinner has
                            // been hidden, so no ticket is requested.
                            if (usageSpecId == 0) {
                                return;
                            } else if (mCdnListResponse.getCdnList() == null || mCdnListResponse.getCdnList().isEmpty()) {
                                // No CDN to ask a ticket for: the same toast as the ticket answer's check
                                VolleyRequestApplication.getInstance(mContext).showErrorToast();
                            } else if (mCdnListResponse.getCdnList().get(0).getProvider().equals(0) && Integer.parseInt(Build.VERSION.SDK) < 19) {
                                Helper.showErrorDialog(mContext, String.valueOf(R.string.content_error_android) + "Mevcut Android s\u00fcr\u00fcm\u00fcn\u00fcz: " + Build.VERSION.RELEASE);
                            } else {
                                getContentTicketRequest();
                            }
                        } else {
                            Helper.showErrorDialog(mContext, mCdnListResponse.getError().getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (progress != null)
                            progress.setVisibility(View.GONE);
                        VolleyRequestApplication.getInstance(mContext).showErrorToast();
                    }
                });
        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(jsonRequest);
    }

    /**
     * Builds the ticket request from the first CDN entry and the first version and asset. It
     * serializes the request with Gson and re-parses the string into a JSONObject, because
     * VolleyReqJsonResString takes a JSONObject body. If parsing throws, the stack trace is
     * printed and the request is sent with a null body.
     */
    public void getContentTicketRequest() {
        if (progress != null)
            progress.setVisibility(View.VISIBLE);

        String ticketUrl = new Helper().SERVICE_URL_VOD_MULTI_DRM_TICKET;

        VODTicketRequest requestObject = new VODTicketRequest();
        // The provider is an integer in this response and is sent as its decimal string in the
        // cdnType field.
        String reqCdnType = Integer.toString(mCdnListResponse.getCdnList().get(0).getProvider());

        requestObject.setCdnType(reqCdnType);
        requestObject.setCmsContentId(episodeId);
        requestObject.setUsageSpecId(mVersionsResponse.getVersions().get(0).getUsageSpecId());
        requestObject.setAssetId(mVersionsResponse.getVersions().get(0).getAssets().get(0).getAssetId());
        requestObject.setStreamFormat(mCdnListResponse.getStreamFormat());
        requestObject.setCdnUri(mCdnListResponse.getCdnList().get(0).getUri()); // Cdn uri
        requestObject.setEventData(mCdnListResponse.getEventData());

        String postString = mGson.toJson(requestObject, VODTicketRequest.class);
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(postString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyReqJsonResString jsonRequest = new VolleyReqJsonResString(
                mContext,
                Request.Method.POST,
                ticketUrl,
                jObject,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        mTicketResponse = mGson.fromJson(s, TicketResponse.class);

                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }

                        if (mTicketResponse.getError() == null) {
                            // The stream can start only when both the CDN list and the ticket list
                            // have at least one entry; otherwise the generic error toast is shown
                            // even though the server returned no error.
                            if (mCdnListResponse.getCdnList() == null || mCdnListResponse.getCdnList().size() < 1 || mTicketResponse.getTicketList() == null || mTicketResponse.getTicketList().size() < 1) {
                                VolleyRequestApplication.getInstance(mContext).showErrorToast();
                            } else {
                                Log.e(TAG, "CDN " + mCdnListResponse.getCdnList().get(0).getUri());
                                Log.e(TAG, "Proxy url " + mTicketResponse.getProxyUrl());
                                // Playback goes to exactly one target. While a cast device is
                                // still connecting, only a wait message is shown. Once a device is
                                // connected, the stream is sent to it. With no cast device at all,
                                // the local player opens.
                                if (ChromeCastHelper.getInstance().isCastDeviceConnecting()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mContext, "L\u00fctfen cihaz\u0131n ba\u011flanmas\u0131 i\u00e7in bekleyiniz!", Toast.LENGTH_LONG).show();
                                        }
                                    });

                                } else if (ChromeCastHelper.getInstance().isCastDeviceConnected()) {
                                    // The cast metadata uses the movie media type with the episode
                                    // name as title; if the poster cannot be decoded, the media is
                                    // sent without an image.
                                    final MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                    mediaMetadata.putString(MediaMetadata.KEY_TITLE, episodeName);

                                    if (mContent.getMedia() != null && !Helper.IsNullOrWhiteSpace(mContent.getMedia().getPoster())) {
                                        try {
                                            String poster = URLDecoder.decode(mContent.getMedia().getPoster(), String.valueOf(Xml.Encoding.UTF_8));
                                            mediaMetadata.addImage(new WebImage(Uri.parse(poster)));

                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            redirectedURL = null;
                                            // The stream address is the CDN uri with "&" and the first
                                            // ticket appended, so uri "u?a=1" and ticket "T" give
                                            // "u?a=1&T". The address returned by getRedirectionUrl, not
                                            // firstURL itself, becomes the cast media URL.
                                            firstURL = mCdnListResponse.getCdnList().get(0).getUri() + "&" + mTicketResponse.getTicketList().get(0).getTicket();
                                            HTTPConnection getM3U8 = new HTTPConnection();
                                            redirectedURL = getM3U8.getRedirectionUrl(mContext, firstURL);

                                            // The media is described as an HLS playlist with a buffered
                                            // stream type, and loadRemoteMedia is called with false as its
                                            // second argument.
                                            mMediaInfo = new MediaInfo.Builder(redirectedURL)
                                                    .setContentType("application/x-mpegurl")
                                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                    .setMetadata(mediaMetadata)
                                                    .setCustomData(null).build();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ChromeCastHelper.getInstance().loadRemoteMedia(mMediaInfo, false);
                                                }
                                            });
                                        }
                                    }).start();
                                } else {
                                    // The local player gets the same CDN uri plus ticket address
                                    // as the cast branch. It also gets the proxy URL, the bare
                                    // ticket, the stored "Authorization" preference and the
                                    // episode name as its title.
                                    Intent intent = new Intent(mContext, PlayerActivity.class);
                                    Bundle extras = new Bundle();
                                    extras.putString("contentUrl", mCdnListResponse.getCdnList().get(0).getUri() + "&" + mTicketResponse.getTicketList().get(0).getTicket());
                                    extras.putString("proxyUrl", mTicketResponse.getProxyUrl());
                                    extras.putString("ticket", mTicketResponse.getTicketList().get(0).getTicket());
                                    extras.putString("token", Helper.getPrefString(mContext, "Authorization"));

                                    // The multi-play session key is passed through the static
                                    // Helper field, not the intent, and is written before
                                    // startActivity so the player can read it.
                                    Helper.TEMP_MULTIPLAY_SESSIONKEY = mTicketResponse.getMultiPlaySessionKey();
                                    extras.putString("com.talvolix.videoname", episodeName);
                                    intent.putExtras(extras);

                                    startActivity(intent);
                                }
                            }

                        } else {
                            Helper.showErrorDialog(mContext, mTicketResponse.getError().getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (progress != null)
                            progress.setVisibility(View.GONE);
                        VolleyRequestApplication.getInstance(mContext).showErrorToast();
                    }
                });
        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(jsonRequest);
    }

    /**
     * Opens the full-screen poster view, passing the image address under the
     * "com.talvolix.imageurl" extra.
     */
    private void zoomImageFromThumb(String imageUrl) {
        Intent intent = new Intent(this, DisplayPosterActivity.class);
        intent.putExtra("com.talvolix.imageurl", imageUrl);
        startActivity(intent);
    }

    /**
     * Inflates the tab label with a null parent, so the tab host attaches it itself; the lint
     * warning about this is suppressed.
     */
    @SuppressLint("InflateParams")
    private View createTabView(Context context, String text) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_widget, null);
        TextView tv = (TextView) view.findViewById(R.id.tabText);
        tv.setText(text);
        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_product_detail, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        // The share provider is only available after the menu is inflated; the delayed share
        // runnable sets its intent, so it needs this method to have run first.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Every branch returns false, even after handling the item: home closes the activity and
        // search opens the system search.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return false;
            case R.id.menu_search:
                onSearchRequested();
                return false;

            default:
                return false;
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // A running background task is cancelled with interruption allowed before the activity is
        // torn down.
        if (this.getSeasonsDataTask != null && this.getSeasonsDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.getSeasonsDataTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Sends an analytics screen view each time the activity becomes visible, using TAG as the
        // screen name; the application object must be an ApplicationTrack for this cast to work.
        mGaTracker = ((ApplicationTrack) mContext.getApplicationContext()).getTracker();
        mGaTracker.setScreenName(TAG);
        mGaTracker.send(new HitBuilders.AppViewBuilder().build());

        super.onStart();
    }

    @Override
    protected void onResume() {
        // When Helper.getAndroidVersion() is above 10, the menu is rebuilt on every resume, which
        // runs onCreateOptionsMenu again and fetches the share provider anew.
        if (Helper.getAndroidVersion() > 10) {
            invalidateOptionsMenu();
        }

        super.onResume();
        // The cast session is registered after super.onResume, each time the activity comes back
        // to the foreground.
        ChromeCastHelper.getInstance().addSession();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the same two keys that onCreate reads back, so a re-created activity reloads the
        // same content.
        savedInstanceState.putString("com.talvolix.selectedProduct", mContentId);
        savedInstanceState.putString("com.talvolix.selectedCategory", mCatalog);

        super.onSaveInstanceState(savedInstanceState);
    }

    // Share the data
    private final Runnable takeScreenshot = new Runnable() {

        @Override
        public void run() {

            String description = mContent.getLocalizableTitle().getTitle().trim();
            if (!mContent.getLocalizableTitle().getTitle().trim().equals(mContent.getLocalizableTitle().getTitle().trim())) {
                description = mContent.getLocalizableTitle().getTitle().trim() + " (" + mContent.getLocalizableTitle().getTitle() + ")";
            }

            mShareActionProvider.setShareIntent(Helper.getShareIntent(mContext, description, mContent.getMedia().getPoster()));
        }
    };


    // Play the clicked video
    @Override
    public void jsonPasstoCallback(JSONObject jobj) {
        try {
            episodeId = String.valueOf(jobj.getString("id"));
            episodeName = String.valueOf(jobj.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Helper.isUserLogin(mContext)) {
            getContentVersionsRequest();
        } else {
            Helper.RedirectToLoginActivity(mContext);
        }

        Log.e(TAG, "position: " + episodeId);
    }
}
