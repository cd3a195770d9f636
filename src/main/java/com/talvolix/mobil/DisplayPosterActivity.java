/*
 * Shows one poster image full screen. The image address comes URL-encoded in the
 * "com.talvolix.imageurl" extra, is decoded as UTF-8 and is loaded with Picasso. A blank address
 * shows the default poster drawable instead. Releasing any touch closes the screen.
 */
package com.talvolix.mobil;

import android.os.Bundle;
import android.util.Xml;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.Helper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DisplayPosterActivity extends FragmentActivity {

	private static final String TAG = "DISPLAY-POSTER-ACTIVITY";

	private Tracker mGaTracker;

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_display_poster);

		final ImageView imgBigPoster = (ImageView) findViewById(R.id.imgBigPoster);

		final Bundle extras = getIntent().getExtras();
		String imageUrl = "";
		if (extras != null && extras.containsKey("com.talvolix.imageurl")) {
			// Bundle.getString returns null if the key is mapped to null, so the blank check below
			// still matters.
			imageUrl = extras.getString("com.talvolix.imageurl");
		} else {
			// finish() only asks for the activity to close. The rest of onCreate still runs, so
			// imageUrl keeps its initial value and the image and analytics code below are still
			// reached.
			finish();
		}

		if (!Helper.IsNullOrWhiteSpace(imageUrl)) {
			String decodedUrl = "";
			try {
				// If the charset is rejected, decodedUrl keeps its initial value and that is what
				// Picasso is asked to load.
				decodedUrl = URLDecoder.decode(imageUrl, Xml.Encoding.UTF_8.toString());
			} catch (UnsupportedEncodingException e) {}

			Picasso.with(getApplicationContext()).load(decodedUrl).into(imgBigPoster);
		} else {
			imgBigPoster.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_poster));
		}

		ApplicationTrack application = (ApplicationTrack) getApplicationContext();
		mGaTracker = application.getTracker();

		mGaTracker.setScreenName(TAG);
		mGaTracker.send(new HitBuilders.AppViewBuilder().build());

		// A POSTER/VIEW event with an empty label is sent on every creation, including recreation
		// after rotation.
		mGaTracker.send(new HitBuilders.EventBuilder().setCategory("POSTER").setAction("VIEW").setLabel("").build());
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Only the release of a touch closes the screen, so one tap produces one finish() rather
		// than one per move or press event.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			finish();
		}
		return super.onTouchEvent(event);
	}
}
