/*
 * Shows one showcase poster loaded over the network and opens its link when tapped. newInstance
 * sets the poster URL, title, link and type both on the fields and in the arguments bundle.
 * onCreate then reloads the fields from the bundle, so the values survive recreation by the
 * system. onCreateView loads the decoded poster URL through Volley's shared ImageLoader into a
 * CustomNetworkImageView and passes the link to UriParser on click.
 */
package com.talvolix.mobil.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.talvolix.mobil.R;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.helpers.UriParser;
import com.talvolix.mobil.views.CustomNetworkImageView;
import com.talvolix.mobil.volley.VolleyRequestApplication;

import java.net.URISyntaxException;

public final class ShowCaseFragment extends Fragment {

    /**
     * Starts empty; onCreate replaces it from the arguments.
     */
    private String mPosterUrl = "";
    private String mLink ;
    private String mtitle ;
    private Context mContext ;
    String mType;

    public ShowCaseFragment() {}


    public static ShowCaseFragment newInstance(final String posterUrl, String title, String link, String type) {
        final ShowCaseFragment fragment = new ShowCaseFragment();
        fragment.mPosterUrl = posterUrl;
        fragment.mLink = link;
        fragment.mtitle = title;
        fragment.mType = type;
        final Bundle args = new Bundle();
        args.putString("posterUrl", posterUrl);
        args.putString("link", link);
        args.putString("title", title);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is kept across configuration changes, so onCreate does not run again
        // for it and the fields keep their values.
        setRetainInstance(true);
        // With no arguments, the poster URL, link and title become empty strings and the type
        // falls back to 2.
        mPosterUrl = getArguments() != null ? getArguments().getString("posterUrl") : "";
        mLink = getArguments() != null ? getArguments().getString("link") : "";
        mtitle = getArguments() != null ? getArguments().getString("title") : "";
        mType = getArguments() != null ? getArguments().getString("type") : "2";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.gallery_image_container, container, false);

        ImageLoader imageLoader = VolleyRequestApplication.getInstance(getActivity()).getImageLoader();
        ProgressBar galleryProgressBar = (ProgressBar) rootView.findViewById(R.id.prgsShowCase);
        CustomNetworkImageView galleryImageView = ((CustomNetworkImageView) rootView
                .findViewById(R.id.galleryImageView));
        // Hidden from the start, and nothing in this class shows it again.
        galleryProgressBar.setVisibility(View.INVISIBLE);


        mContext = inflater.getContext();
        galleryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(mType)){
                    // UriParser receives the link and the activity through its constructor. The
                    // new object is not kept, and a URISyntaxException is only printed.
                    try {
                        new UriParser(mLink, getActivity() );
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        new UriParser(mLink, getActivity());
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The decoded URL serves as both the image source and the view's content description.
        galleryImageView.setImageUrl(Helper.DecodeUrl(mPosterUrl), imageLoader);
        galleryImageView.setContentDescription(Helper.DecodeUrl(mPosterUrl));
        return rootView;
    }


}
