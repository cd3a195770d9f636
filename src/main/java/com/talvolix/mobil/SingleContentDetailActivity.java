/*
 * Shows one catalog item's detail page and, for a logged-in user, resolves and starts its stream
 * on a local player or a cast device. onCreate reads the content id and catalog, then fires the
 * detail request, and for a logged-in user also the versions request. Pressing play chains the
 * CDN-list request and then the ticket request, and each step parses into a field the next step
 * reads. mVersionsResponse, mCdnListResponse and mContent must therefore all be filled before
 * getContentTicketRequest runs. Tapping another item in the horizontal list reloads this same page
 * for that item's id.
 */
package com.talvolix.mobil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.talvolix.mobil.adapters.AdapterSinglePageMetaDataRecycle;
import com.talvolix.mobil.adapters.AdapterSinglePageOthersRecycle;
import com.talvolix.mobil.connection.util.HTTPConnection;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.CallBackImpl;
import com.talvolix.mobil.helpers.ChromeCastHelper;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.reqItems.VODTicketRequest;
import com.talvolix.mobil.resItems.CdnListResponse;
import com.talvolix.mobil.resItems.Content;
import com.talvolix.mobil.resItems.ContentDetail;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the detail page of a single content and starts its playback,
 * either locally or on a connected cast device.
 */
public class SingleContentDetailActivity extends SubActivity {
    /**
     * Log tag used for the diagnostic Log.e lines in the callback and the ticket response.
     */
    private static String TAG = "SINGLE-PRODUCT-DETAIL";

    private ActionBar actionBar;

    private TextView txtTitleOriginal, txtDescription;
    private NetworkImageView imgPoster;

    private Activity mActivity;
    private Context mContext;

    /**
     * Filled by the versions, CDN and ticket requests in that order, and each one is read by the
     * request after it; entry 0 of every list is the only one ever used.
     */
    private VersionsResponse mVersionsResponse;
    private CdnListResponse mCdnListResponse;
    private TicketResponse mTicketResponse;

    private ProgressBar progress;
    private LinearLayout vodPanelPlay;
    private RobotoButton buttonLogin, btnPlay;

    private Tracker mGaTracker;
    /**
     * One Gson instance turns every response body into its model class and turns the ticket
     * request back into JSON.
     */
    private Gson mGson = new Gson();

    /**
     * Starts from the launching extras or saved state; the other-contents callback replaces it,
     * and every request URL is built from it.
     */
    private String mContentId;
    private String mCatalog;
    private Content mContent;
    private ContentDetail mContentDetail;

    /**
     * Set in onCreateOptionsMenu and read by takeScreenshot, so the share intent can only be set
     * once the menu has been inflated.
     */
    private ShareActionProvider mShareActionProvider;
    /**
     * Created on the thread that builds the activity, so takeScreenshot runs on that thread's
     * looper after its delay.
     */
    private final Handler shareHandler = new Handler();

    private RecyclerView metaDatasRecyclerView, otherContentsRecyclerView;
    private RecyclerView.LayoutManager metaDataLayoutManager, otherContentsLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // permitAll lifts every StrictMode thread check, including network access on the current
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                .build();
        StrictMode.setThreadPolicy(policy);

        mContext = this;
        this.mActivity = this;

        // Unless Helper.isAuto says otherwise, tablets are locked to landscape and phones to
        // portrait, before super.onCreate builds the window.
        if (!Helper.isAuto(this)) {
            if (Helper.isTablet(mContext)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Called before the initialization of views
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_product_detail);

        // The cast helper is a shared singleton, and it must be initialized before the ticket
        // response asks it whether a device is connecting or connected.
        ChromeCastHelper.getInstance().initializeChromeCast(mContext);

        // Customizing Action Bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.ic_home);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        /* Initializing */
        imgPoster = (NetworkImageView) findViewById(R.id.imgDetailPoster);
        txtTitleOriginal = (TextView) findViewById(R.id.txtDetailTitleOrg);
        txtDescription = (TextView) findViewById(R.id.txtDetailDescription);

        vodPanelPlay = (LinearLayout) findViewById(R.id.panelPlay);
        progress = (ProgressBar) findViewById(R.id.progressBarVodButtons);
        buttonLogin = (RobotoButton) findViewById(R.id.buttonLogin);
        btnPlay = (RobotoButton) findViewById(R.id.btnPlay);


        // A fresh launch takes the id and catalog from the intent, and a recreated activity takes
        // them from the bundle written by onSaveInstanceState; both keys must be present or the
        // activity is finished.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("com.talvolix.selectedProduct")
                    && extras.containsKey("com.talvolix.selectedCategory")) {
                mContentId = extras.getString("com.talvolix.selectedProduct");
                mCatalog = extras.getString("com.talvolix.selectedCategory");
            } else {
                finish();
            }
        } else {
            if (savedInstanceState.containsKey("com.talvolix.selectedProduct") && savedInstanceState.containsKey("com.talvolix.selectedCategory")) {
                mContentId = savedInstanceState.getString("com.talvolix.selectedProduct");
                mCatalog = savedInstanceState.getString("com.talvolix.selectedCategory");
            } else {
                finish();
            }
        }

        buttonLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Helper.RedirectToLoginActivity(mContext);
            }
        });

        // Runs when an item in the other-contents list is chosen: it swaps in that item's id,
        // reloads the detail, and for a logged-in user reloads the versions, all without starting
        // a new activity.
        CallBackImpl callBack = new CallBackImpl() {
            @Override
            public void jsonPasstoCallback(JSONObject json) {
                try {
                    // If the JSON has no "id", the exception is only printed and mContentId keeps
                    // its old value, so the reload below fetches the current item again.
                    mContentId = String.valueOf(json.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                getContentDetailRequest();

                // Login is judged by the stored preference string being exactly "true"; any other
                // value skips the versions request.
                if (Helper.getPrefString(mContext, "USERLOGIN").equals("true")) {
                    buttonLogin.setVisibility(View.GONE);
                    getContentVersionsVolley();
                }
                Log.e(TAG, "position: " + mContentId);
            }
        };

        otherContentsRecyclerView = (RecyclerView) findViewById(R.id.otherContentsRecyclerView);
        otherContentsRecyclerView.setHasFixedSize(true);
        otherContentsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        otherContentsRecyclerView.setLayoutManager(otherContentsLayoutManager);

        // The list shows the entries Helper.ContentList holds for mCatalog, and selecting one goes
        // to the callback above.
        AdapterSinglePageOthersRecycle adapterSinglePageOthersList = new
                AdapterSinglePageOthersRecycle(mContext,
                Helper.ContentList.get(mCatalog), callBack);
        otherContentsRecyclerView.setAdapter(adapterSinglePageOthersList);

        metaDatasRecyclerView = (RecyclerView) findViewById(R.id.metaRecycleView);
        metaDatasRecyclerView.setHasFixedSize(true);
        metaDataLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        metaDatasRecyclerView.setLayoutManager(metaDataLayoutManager);

        // Logged-in users get the login button hidden and the versions request, which reveals and
        // labels the play button; everyone else has the play button hidden.
        if (Helper.getPrefString(this, "USERLOGIN").equals("true")) {
            buttonLogin.setVisibility(View.GONE);
            getContentVersionsVolley();
        } else {
            btnPlay.setVisibility(View.GONE);
        }

        // Play starts the CDN to ticket chain; it needs mVersionsResponse, which only the versions
        // request fills.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContentCdnListVolley();
            }
        });

        /* Google Analytics operations */
        ApplicationTrack application = (ApplicationTrack) mContext.getApplicationContext();
        mGaTracker = application.getTracker();

        // Runs for every user, logged in or not, so title, description, poster and metadata always
        // load.
        getContentDetailRequest();
    }

    /**
     * Loads the content detail, fills mContentDetail and mContent, and fills the views only when
     * the response has no error and carries a content.
     */
    public void getContentDetailRequest() {

        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }

        String url = new Helper().SERVICE_URL_CONTENTDETAIL;
        // GET on the detail endpoint with the id as a path segment, for example id 42 gives the
        // service URL followed by "/42/detail".
        VolleyWithoutReqResString vr = new VolleyWithoutReqResString(mContext, (Request.Method.GET), url + "/" + mContentId + "/detail",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // mContentDetail is replaced even when the response carries an error, so
                        // later reads see the newest response.
                        mContentDetail = mGson.fromJson(response, ContentDetail.class);
                        mContent = mContentDetail.getContent();
                        if (progress != null) {
                            if (progress.getVisibility() == View.VISIBLE) {
                                progress.setVisibility(View.GONE);
                            }
                        }

                        // An error object in the body wins over any content, and its message is
                        // shown in a dialog instead of filling the views.
                        if (mContentDetail.getError() == null) {
                            if (mContent != null) {
                                initViews();
                            }
                        } else {
                            Helper.showErrorDialog(
                                    mContext,
                                    mContentDetail.getError().getMessage());
                        }
                        /* Google Analytics screen view */
                        if (mContent != null) {
                            // The screen name is "Product-Single/" plus the localized title, sent
                            // as one app-view hit each time a detail loads with content.
                            mGaTracker.setScreenName("Product-Single/" + mContent.getLocalizableTitle().getTitle());
                            mGaTracker.send(new HitBuilders.AppViewBuilder().build());
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {

                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                // A network or HTTP failure only hides the spinner and shows the shared error
                // toast; the fields keep their earlier values.
                VolleyRequestApplication.getInstance(mContext).showErrorToast();
            }
        });

        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(vr);

    }

    /**
     * Fetches the playable versions of mContentId, and on success shows the play button labeled
     * with the first asset of the first version.
     */
    public void getContentVersionsVolley() {

        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }

        String url = new Helper().SERVICE_URL_VERSIONS;
        // Same URL pattern as the detail request, ending in "/versions", for example the service
        // URL followed by "/42/versions".
        VolleyWithoutReqResString vr = new VolleyWithoutReqResString(mContext, (Request.Method.GET), url + "/" + mContentId + "/versions",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        mVersionsResponse = mGson.fromJson(response, VersionsResponse.class);

                        if (progress != null) {
                            if (progress.getVisibility() == View.VISIBLE) {
                                progress.setVisibility(View.GONE);
                            }
                        }
                        if (mVersionsResponse.getError() == null) {

                            // A non-null list is assumed to hold at least one version with at
                            // least one asset, because entry 0 of each supplies the button label.
                            if (mVersionsResponse.getVersions() != null) {
                                btnPlay.setVisibility(View.VISIBLE);
                                btnPlay.setText(mVersionsResponse.getVersions().get(0).getAssets().get(0).getAssetLabel());
                            }
                        } else {
                            Helper.showErrorDialog(
                                    mContext,
                                    mVersionsResponse.getError().getMessage());
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {

                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                VolleyRequestApplication.getInstance(mContext).showErrorToast();
            }
        });

        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(vr);

    }

    /**
     * Asks for the CDN list of the first version's first asset, and on success either blocks old
     * Android versions or moves on to the ticket request.
     */
    public void getContentCdnListVolley() {

        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }

        String url = new Helper().SERVICE_URL_VOD_MULTI_DRM_CDN_LIST;

        // Nothing is sent until the versions request has filled mVersionsResponse.
        if (mVersionsResponse != null && mVersionsResponse.getVersions() != null) {
            Integer usageSpecId = mVersionsResponse.getVersions().get(0).getUsageSpecId();
            String mAssetID = mVersionsResponse.getVersions().get(0).getAssets().get(0).getAssetId();

            // The id follows the service URL with no slash added, for example id 42, usage spec 3
            // and asset "a1" give the URL followed by "42/usages/3/assets/a1/cdn".
            VolleyWithoutReqResString vr = new VolleyWithoutReqResString(mContext, (Request.Method.GET),
                    url + mContentId + "/usages/" + usageSpecId + "/assets/" + mAssetID + "/cdn",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            mCdnListResponse = mGson.fromJson(response, CdnListResponse.class);

                            if (progress != null) {
                                if (progress.getVisibility() == View.VISIBLE) {
                                    progress.setVisibility(View.GONE);
                                }
                            }
                            if (mCdnListResponse.getError() == null) {

                                // Only the first CDN entry is checked: provider 0 on a device
                                // whose SDK level, parsed from the string Build.VERSION.SDK, is
                                // below KitKat gets a dialog showing the release version instead
                                // of a ticket. With no CDN entry at all, only the error toast.
                                if (mCdnListResponse.getCdnList() == null || mCdnListResponse.getCdnList().isEmpty()) {
                                    VolleyRequestApplication.getInstance(mContext).showErrorToast();
                                } else if (mCdnListResponse.getCdnList().get(0).getProvider().equals(0) && Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.KITKAT) {
                                    Helper.showErrorDialog(
                                            mContext,
                                            "2131755060Mevcut Android sürümünüz: " + Build.VERSION.RELEASE);
                                } else {
                                    // The ticket request reads mCdnListResponse, which is set just
                                    // above, so it has to come after the parse.
                                    getContentTicketRequest();
                                }

                            } else {
                                Helper.showErrorDialog(
                                        mContext,
                                        mCdnListResponse.getError().getMessage());
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {

                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                    VolleyRequestApplication.getInstance(mContext).showErrorToast();
                }
            });

            VolleyRequestApplication.getInstance(mContext).addToRequestQueue(vr);
        }

    }

    /**
     * Posts a ticket request built from the first CDN entry and the first version and asset, and
     * the response decides between waiting for a cast device, casting, and opening the local
     * player.
     */
    public void getContentTicketRequest() {

        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }

        String url = new Helper().SERVICE_URL_VOD_MULTI_DRM_TICKET;

        VODTicketRequest reqTicket = new VODTicketRequest();

        // Every step dereferences earlier responses and mContent; a null anywhere shows the error
        // toast.
        try {
            reqTicket.setCdnType(Integer.toString(mCdnListResponse.getCdnList().get(0).getProvider()));
            reqTicket.setCmsContentId(mContent.getId());
            reqTicket.setUsageSpecId(mVersionsResponse.getVersions().get(0).getUsageSpecId());
            reqTicket.setAssetId(mVersionsResponse.getVersions().get(0).getAssets().get(0).getAssetId());
            reqTicket.setStreamFormat(mCdnListResponse.getStreamFormat());
            reqTicket.setCdnUri(mCdnListResponse.getCdnList().get(0).getUri());
            reqTicket.setEventData(mCdnListResponse.getEventData());
        } catch (NullPointerException z) {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            VolleyRequestApplication.getInstance(mContext).showErrorToast();
            return;
        }

        // The request object goes through Gson and then JSONObject because the Volley request
        // class takes a JSONObject body; if parsing fails, jsonRequest stays null.
        String strReqTicket = mGson.toJson(reqTicket, VODTicketRequest.class);

        JSONObject jsonRequest = null;
        try {
            jsonRequest = new JSONObject(strReqTicket);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyReqJsonResString vr = new VolleyReqJsonResString(mContext, Request.Method.POST, url, jsonRequest, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                mTicketResponse = mGson.fromJson(response, TicketResponse.class);

                if (progress != null)
                    progress.setVisibility(View.GONE);

                // Only an error-free ticket response reaches playback; otherwise the server
                // message is shown in a dialog.
                if (mTicketResponse.getError() == null) {

                    Log.e(TAG, "CDN " + mCdnListResponse.getCdnList().get(0).getUri());
                    Log.e(TAG, "Proxy url " + mTicketResponse.getProxyUrl());

                    // The order of the checks matters: a device still connecting gets a long toast
                    // asking the user to wait, and only a fully connected one is sent media.
                    if (ChromeCastHelper.getInstance().isCastDeviceConnecting()) {
                        // We don't know which thread goes here
                        SingleContentDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "Lütfen cihazın bağlanması için bekleyiniz!", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (ChromeCastHelper.getInstance().isCastDeviceConnected()) {

                        // Cast metadata marks the item as a movie, gives it the localized title,
                        // and attaches the URL-decoded poster when decoding succeeds.
                        final MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                        mediaMetadata.putString(MediaMetadata.KEY_TITLE, mContent.getLocalizableTitle().getTitle());

                        String url = null;
                        if (mContent.getMedia() != null && !Helper.IsNullOrWhiteSpace(mContent.getMedia().getPoster())) {
                            try {
                                url = URLDecoder.decode(mContent.getMedia().getPoster(), Xml.Encoding.UTF_8.toString());
                                mediaMetadata.addImage(new WebImage(Uri.parse(url)));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        // Resolve the redirected stream URL and send it to the cast device
                        redirectedURL = null;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The stream URL is the first CDN URI with the first ticket appended after
                                // "&", for example "uri?x=1" and ticket "T" give "uri?x=1&T".
                                firstURL = mCdnListResponse.getCdnList().get(0).getUri() + "&" + mTicketResponse.getTicketList().get(0).getTicket();
                                HTTPConnection httpConnection = new HTTPConnection();
                                // The cast device is given the URL that the HTTPConnection helper resolves
                                // from firstURL, not firstURL itself.
                                redirectedURL = httpConnection.getRedirectionUrl(mContext, firstURL);

                                // The stream is described as HLS ("application/x-mpegurl"), buffered, with
                                // no custom data.
                                mMediaInfo = new MediaInfo.Builder(redirectedURL)
                                        .setContentType("application/x-mpegurl")
                                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                        .setMetadata(mediaMetadata)
                                        .setCustomData(null)
                                        .build();

                                // Loading remote media goes through the UI thread, and mMediaInfo is kept
                                // in a field so the Runnable can reach it.
                                SingleContentDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChromeCastHelper.getInstance().loadRemoteMedia(mMediaInfo, false);
                                    }
                                });
                            }
                        }).start();
                    } else {
                        // With no cast device, PlayerActivity receives the same CDN-plus-ticket
                        // URL as the cast branch, along with the proxy URL, the raw ticket, the
                        // stored "Authorization" token, the title and the event data.
                        Intent i = new Intent(mContext,
                                PlayerActivity.class);
                        final Bundle bundle = new Bundle();
                        bundle.putString("contentUrl", mCdnListResponse.getCdnList().get(0).getUri() + "&" + mTicketResponse.getTicketList().get(0).getTicket());
                        bundle.putString("proxyUrl", mTicketResponse.getProxyUrl());
                        bundle.putString("ticket", mTicketResponse.getTicketList().get(0).getTicket());
                        bundle.putString("token", Helper.getPrefString(mContext, "Authorization"));
                        // Keep the multiplay session key for the player
                        Helper.TEMP_MULTIPLAY_SESSIONKEY = mTicketResponse.getMultiPlaySessionKey();
                        bundle.putString("com.talvolix.videoname", mContentDetail.getContent().getLocalizableTitle().getTitle());
                        bundle.putString("com.talvolix.eventdata", mCdnListResponse.getEventData());
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                } else {
                    Helper.showErrorDialog(
                            mContext,
                            mTicketResponse.getError().getMessage());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {

                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                VolleyRequestApplication.getInstance(mContext).showErrorToast();
            }
        });

        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(vr);
    }

    /**
     * Fills the detail views from mContent; it is called only when mContent is non-null and the
     * detail response had no error.
     */
    private void initViews() {

        // A null or blank title hides the title view instead of leaving it empty.
        if (Helper.IsNullOrWhiteSpace(mContent.getLocalizableTitle().getTitle())) {
            txtTitleOriginal.setVisibility(View.GONE);
        } else {
            txtTitleOriginal.setText(mContent.getLocalizableTitle().getTitle());
        }

        txtDescription.setText(mContent.getLocalizableTitle().getDescription());

        String url = "";

        // With no media or a blank poster, url stays "", so the default poster drawable is shown
        // and no share intent is scheduled.
        if (mContent.getMedia() != null && !Helper.IsNullOrWhiteSpace(mContent.getMedia().getPoster())) {
            try {
                url = URLDecoder.decode(mContent.getMedia().getPoster(), Xml.Encoding.UTF_8.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The share intent is set 500 ms later on shareHandler, and takeScreenshot needs
            // mShareActionProvider to have been set by onCreateOptionsMenu by then.
            shareHandler.postDelayed(takeScreenshot, 500);
        }

        // The default drawable is set before the URL so it shows while loading and when the URL is
        // empty.
        imgPoster.setDefaultImageResId(R.drawable.ic_default_poster);
        imgPoster.setImageUrl(url, VolleyRequestApplication.getInstance(mContext).getImageLoader());
        imgPoster.setContentDescription(url);
        imgPoster.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The full-size viewer gets the raw poster value, not the decoded url used by the
                // thumbnail (none without media, which shows the default poster).
                zoomImageFromThumb(mContent.getMedia() == null ? null : mContent.getMedia().getPoster());
            }
        });

        // Meta Data Recycle View
        AdapterSinglePageMetaDataRecycle metaDataList = new AdapterSinglePageMetaDataRecycle(mContext, mContent);
        metaDatasRecyclerView.setAdapter(metaDataList);

    }

    /**
     * Opens DisplayPosterActivity with the given poster URL under the "com.talvolix.imageurl"
     * extra.
     */
    private void zoomImageFromThumb(String url) {

        Intent intent = new Intent(this, DisplayPosterActivity.class);
        intent.putExtra("com.talvolix.imageurl", url);
        mContext.startActivity(intent);
    }

    // Sets the share intent for the current content
    private final Runnable takeScreenshot = new Runnable() {
        // Builds the share intent from the current title and raw poster, so it reflects whichever
        // content was loaded last.
        public void run() {

            mContent.getLocalizableTitle().getTitle().trim();
            String shareTitle = mContent.getLocalizableTitle().getTitle();
            mShareActionProvider.setShareIntent(Helper.getShareIntent(mContext, shareTitle, mContent.getMedia().getPoster()));
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current id, which may have been switched by the other-contents callback, under
        // the same keys onCreate reads back.
        outState.putString("com.talvolix.selectedProduct", mContentId);
        outState.putString("com.talvolix.selectedCategory", mCatalog);
        super.onSaveInstanceState(outState);
    }

    /**
     * Written only in the cast branch of the ticket response: the unresolved stream URL, its
     * redirect target, and the media sent to the cast device.
     */
    String firstURL = null;
    String redirectedURL = null;
    MediaInfo mMediaInfo = null;


    @Override
    protected void onResume() {
        super.onResume();
        // A cast session is registered on every resume, including the first one after onCreate.
        ChromeCastHelper.getInstance().addSession();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_single_product_detail, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // The provider stored above is the one takeScreenshot later fills with the share intent.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // The home (up) button finishes this activity, returning to whatever started it, and then
        // falls through to the default break.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();

            default:
                break;

        }
        // Returns false in every case, after super has already seen the item.
        return false;
    }
}
