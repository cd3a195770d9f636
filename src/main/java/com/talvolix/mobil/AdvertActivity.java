/*
 * Plays a pre-roll video advert and then hands over to the stream player screen. onCreate reads
 * the stream extras and starts AsyncAdvertXmlTask, which fetches the advert response in the
 * background and passes it to bindAsyncAdvertXmlTask. That method either skips straight to the
 * player or reports impressions and starts the video. Once the video is prepared, a Timer posts a
 * one-second tick to the main thread that updates the countdown, shows the skip button and reports
 * quartile checkpoints. Completion, error, skip, return from the click-through page and an
 * 8-second timeout all end in finishAdvertVideo, which forwards the same extras to the player.
 */
package com.talvolix.mobil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvolix.mobil.helpers.Advert;
import com.talvolix.mobil.helpers.Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertActivity  extends AppCompatActivity {
	private String mediaName;
	private String channelName;
	private String channelId;
	private String PreRollStreamPath;
	private String streamUrl;
	private String strBrodcastDef = "";
	private String sdBitRate = "";
	private String hdBitRate = "";
	/**
	 * Stays 0 when the launching intent carries no licence time span, because getLong defaults to
	 * 0.
	 */
	private long licenseTimeSpan = 0L;
	private String mMenuUrl;
	private String channelNo;
	
	/**
	 * Set only after a click-through link is opened, so onResume knows the user is returning from
	 * that page.
	 */
	private Boolean isVideoTouched = false;
	private String strPlayerStream = "";
	public static final int SkipButtonSeconds = Helper.AdSkipButtonDelay;
	
	private TextView mTextAdvert;
	Timer mTimer, mTimerCheckPoint;
	TimerTaskPostCheckPoints mTimerTaskCheckPoint;
	Context mContext;
	VideoView mAdvertVideoView;
	AsyncAdvertXmlTask mAsyncAdvertXmlTask;
	AsyncPostDurationBackTask mAsyncPostDurationBackTask;
	AsyncTaskPostImpression mAsyncTaskForImpression;
	/**
	 * Seconds counted by checkpoint ticks: 0 on the first tick, which runs as soon as the video is
	 * prepared, then one more per tick.
	 */
	int mSeconds;
	private Advert mAdvert;
	
	private Button mButtonSkipAd;
	private ProgressDialog mainProgress;
	private String strPreviousActivity;
	
	
	/**
	 * Built during construction on the main thread, so runnables posted from the Timer's
	 * background thread run on the UI thread.
	 */
	final android.os.Handler handlerPostCheckPoints = new android.os.Handler();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advert_video);
		mAdvertVideoView = (VideoView) findViewById(R.id.advert_video_view);
		mContext = this;
		mButtonSkipAd = (Button) findViewById(R.id.btnVideoPlayerSkipAd);
		mButtonSkipAd.setOnClickListener(onClickListenerForButtonSkipAd);
		mAdvertVideoView.setOnTouchListener(onTouchListenerVideoView);
		mTextAdvert = (TextView) findViewById(R.id.txtRemainingTime);
		
		Bundle extras = getIntent().getExtras();
		try {
			// Stream paths arrive URL-encoded; a decoding exception leaves this and every later
			// field of the block unset.
			streamUrl = URLDecoder.decode(extras.getString("com.talvolix.streamUrlHigh"), "UTF-8");
			mediaName = extras.getString("com.talvolix.mediaName");
			channelName = extras.getString("com.talvolix.channelName");
			channelId = extras.getString("com.talvolix.channelId");
			strBrodcastDef = extras.getString("com.talvolix.broadCastingDefinition");
			sdBitRate = extras.getString("com.talvolix.sdbitrate");
			hdBitRate = extras.getString("com.talvolix.hdbitrate");
			PreRollStreamPath = URLDecoder.decode(extras.getString("com.talvolix.PreRollStreamPath"), "UTF-8");
			licenseTimeSpan = extras.getLong("com.talvolix.licenseTimeSpan");
			mMenuUrl = extras.getString(Helper.SELECTED_URL);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The dialog stays up until the video is prepared; onDestroy dismisses it if the screen
		// closes first.
		showMainProgressDialog(mContext);
		this.mAsyncAdvertXmlTask = new AsyncAdvertXmlTask();
		this.mAsyncAdvertXmlTask.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		startVideo();
		// A screen left before its advert ends starts no player later, and its timers stop ticking.
		handlerTimeOut.removeCallbacks(runnableTimeOut);
		// Both timers are created together in startAdvertVideo, so checking one is enough to
		// cancel both.
		if (mTimer != null) {
			mTimer.cancel();
			mTimerCheckPoint.cancel();
		}
		if (this.mainProgress != null) {
			this.mainProgress.dismiss();
			this.mainProgress = null;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		// Returning from the click-through page moves on to the player
		if(isVideoTouched){  
			finishAdvertVideo();
		}
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	public void adjustVideoScreen() {
		// Landscape makes the window fullscreen and portrait removes the fullscreen flag; called
		// on prepare and on each configuration change this activity receives.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	private void bindAsyncAdvertXmlTask(String url) {
		// Parses the fetched response; null means there is no usable advert.
		mAdvert = Advert.AdvertHelper.GetAdvert(url);
		
		if (mAdvert == null) {
			// Removing the pending timeout first stops it from launching a second player after
			// this one.
			handlerTimeOut.removeCallbacks(runnableTimeOut);
			finishAdvertVideo();
		} else {
			// Impression URLs are reported as soon as an advert is known, before its video starts
			// loading.
			postImpressionUrls();
			startAdvertVideo();
		}
		
	}
	
	public void startAdvertVideo() {
		
		mAdvertVideoView.setVideoURI(Uri.parse(mAdvert.MediaFile));
		// Timers are created here and not in onCreate, so onDestroy's null check tells whether any
		// advert got this far.
		mTimer = new Timer();
		mTimerTaskCheckPoint = new TimerTaskPostCheckPoints();
		mTimerCheckPoint = new Timer();
		
		mAdvertVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// A playback error is reported as completion. Returning true marks the error
				// handled, so the completion listener is not called as well.
				postAdvertCheckPoint(mAdvert.CompleteUrl);
				finishAdvertVideo();
				return true;
			}
		});
		
		mAdvertVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Ticks every 1000 ms starting at once. Each tick is posted to the main thread by
				// TimerTaskPostCheckPoints. A media prepared again (a new video surface) gets a new
				// task, since a scheduled one cannot be scheduled twice.
				mTimerTaskCheckPoint.cancel();
				mTimerTaskCheckPoint = new TimerTaskPostCheckPoints();
				mTimerCheckPoint.scheduleAtFixedRate(mTimerTaskCheckPoint, 0, 1000);


				// Layout, dialog and playback wait for preparation so the countdown and the video
				// start together.
				adjustVideoScreen();
				hideMainProgressDialog(mContext);
				mAdvertVideoView.start();
			}
		});
		
		
		mAdvertVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Natural end: reports the completion URL, then opens the player.
				postAdvertCheckPoint(mAdvert.CompleteUrl);
				finishAdvertVideo();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		adjustVideoScreen();
		super.onConfigurationChanged(newConfig);
	}
	
	public void startVideo() {
		
	}

	public void finishAdvertVideo() {
		mAdvertVideoView.stopPlayback();
		// Builds the player intent with the same extras this screen received; mediaName must be
		// non-null because trim is called on it.
		final Intent intent = Helper.getPlayerIntent(mContext);
		intent.putExtra("com.talvolix.streamUrlHigh", streamUrl);
		intent.putExtra("com.talvolix.mediaName", mediaName.trim());
		intent.putExtra("com.talvolix.channelName", channelName);
		intent.putExtra("com.talvolix.channelId", channelId);
		intent.putExtra("com.talvolix.licenseTimeSpan", this.licenseTimeSpan);
		// Needed because the player is started from the application context, which is not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.talvolix.PreRollStreamPath", PreRollStreamPath);

		intent.putExtra("com.talvolix.sdbitrate", sdBitRate);
		intent.putExtra("com.talvolix.hdbitrate", hdBitRate);
		intent.putExtra(Helper.SELECTED_URL, mMenuUrl);
		
		mContext.getApplicationContext().startActivity(intent);
		// Closes the advert screen so back from the player does not return to it.
		finish();
	}
	
	public void postAdvertCheckPoint(String url) {
		
		// A new task is made on each call because an AsyncTask runs only once; the result is
		// ignored.
		mAsyncPostDurationBackTask = new AsyncPostDurationBackTask(url);
		mAsyncPostDurationBackTask.execute();
		
	}

	private void postImpressionUrls() {
		// Impressions are optional; with no list nothing is posted.
		if (mAdvert != null && mAdvert.ImpressionUrl != null) {
			mAsyncTaskForImpression = new AsyncTaskPostImpression(mAdvert.ImpressionUrl);
			mAsyncTaskForImpression.execute();
		}
	}

	private class AsyncPostDurationBackTask extends AsyncTask<Void, Void, String> {
		String _url;
		
		public AsyncPostDurationBackTask(String url) {
			_url = url;
		}

		
		@Override
		protected String doInBackground(Void... params) {
			Advert.AdvertHelper.PostAdvertVideoResult(_url);
			return "";
		}
	}

	private class AsyncTaskPostImpression extends AsyncTask<Void, Void, String> {
		List<String> _url;

		public AsyncTaskPostImpression(List<String> urls) {
			_url = urls;
		}


		@Override
		protected String doInBackground(Void... params) {
			// Posts each impression URL in turn on one background thread; an empty list posts
			// nothing.
			for (int i = 0; i < _url.size(); i++) {
				Advert.AdvertHelper.PostAdvertVideoResult(_url.get(i));
			}
			return "";
		}

		@Override
		protected void onPostExecute(final String success) {
			super.onPostExecute(success);
		}
	}


	final View.OnClickListener onClickListenerForButtonSkipAd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Skipping opens the player first, then reports the pause URL in the background.
			finishAdvertVideo();
			postAdvertCheckPoint(mAdvert.PauseUrl);
		}
	};
	final View.OnTouchListener onTouchListenerVideoView= new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the release of a touch opens the link. With no advert loaded yet, or no
			// click-through URL, the touch is passed on (false). Otherwise every touch event is
			// consumed.
			if(event.getAction() == MotionEvent.ACTION_UP){
				if(mAdvert == null || Helper.IsNullOrWhiteSpace(mAdvert.ClickThrough))
					return false;
				
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setData(Uri.parse(mAdvert.ClickThrough));
				startActivity(i);
				isVideoTouched = true;    
			}
			return true;
		}
	};

	final Runnable runnablePostCheckPoints = new Runnable() {
		public void run() {
			// Seconds left in the advert, clamped at 0; for example TotalSeconds 30 and mSeconds
			// 12 gives 18, and mSeconds 31 gives -1, shown as 0.
			int remainingSeconds  = mAdvert.TotalSeconds - mSeconds;
			if (remainingSeconds < 0) {remainingSeconds = 0;}
			// The skip button appears on the tick where mSeconds reaches the delay and stays
			// visible; with a delay of 5 that is the sixth tick.
			if (mSeconds >= Helper.AdSkipButtonDelay) {
				mButtonSkipAd.setVisibility(View.VISIBLE);
				mButtonSkipAd.requestLayout();
			}

			// At most one checkpoint is posted per tick, and earlier branches win, so a quartile
			// second that equals 0 reports only the start URL.
			if (mSeconds == 0) {
				postAdvertCheckPoint(mAdvert.StartUrl);
			} else if(mSeconds == mAdvert.FirstQuarter) {
				postAdvertCheckPoint(mAdvert.FirstQuartileUrl);
			} else if(mSeconds == mAdvert.Midpoint){
				postAdvertCheckPoint(mAdvert.MidpointUrl);
			} else if(mSeconds == mAdvert.ThirdQuarter){
				postAdvertCheckPoint(mAdvert.ThirdQuartileUrl);
			}
			
			// Past TotalSeconds the label is no longer changed and keeps its last value.
			if (mSeconds <= mAdvert.TotalSeconds) {
				mTextAdvert.setText(getString(R.string.info_AdvertRemainingTime).replace("#time#", String.valueOf(remainingSeconds)));
			}
			mSeconds++;
		}
	};
	
	/**
	 * Created on the main thread, so the timeout runs on the UI thread even though it is posted
	 * from doInBackground.
	 */
	Handler handlerTimeOut = new Handler();
	// Skips to the player when no advert is playing once the timeout has passed
	private Runnable runnableTimeOut = new Runnable() {
		@Override
		public void run() {
			// Fires 8 seconds after the fetch began and moves to the player when nothing has
			// loaded yet or the advert is not marked as playing.
			if (mAdvert == null || mAdvert.isPlaying == false) {
				finishAdvertVideo();
			}
		}
	};

	private class TimerTaskPostCheckPoints extends TimerTask {
		
		@Override
		public void run() {
			// Runs on the Timer thread and only hands the tick to the main-thread handler, since
			// the tick changes views.
			handlerPostCheckPoints.post(runnablePostCheckPoints);
		}
	}
   
	private class AsyncAdvertXmlTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			this.mProgressDialog = new ProgressDialog(mContext);
			this.mProgressDialog.setCanceledOnTouchOutside(false);
			this.mProgressDialog.setMessage(getResources().getString(R.string.info_AdvertPreroll));
			this.mProgressDialog.setCancelable(true);
			this.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
					finish();
				}
			});
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The timeout clock starts when the background fetch starts, not when the screen
			// opens.
			handlerTimeOut.postDelayed(runnableTimeOut,8000);
			// The response string is passed to onPostExecute and parsed there on the main thread.
			return Advert.AdvertHelper.GetAdvertUrlResponse(mContext, PreRollStreamPath);
		}

		@Override
		protected void onPostExecute(final String url) {
			super.onPostExecute(url);
			// The dialog is always created in onPreExecute. An answer that comes after the screen
			// was finished (by the timeout or by back) binds nothing.
			if (this.mProgressDialog != null && !isFinishing()) {
				bindAsyncAdvertXmlTask(url);
			}
		}
	}
	
	private void showMainProgressDialog(Context context) {
		// Kept in a field so hideMainProgressDialog and onDestroy can reach it.
		mainProgress = new ProgressDialog(context);
		mainProgress.setMessage(getResources().getString(R.string.info_AdvertPreroll));
		mainProgress.show();
		
	}
	
	private void hideMainProgressDialog(Context context) {
		if (mainProgress != null) {
			if (mainProgress.isShowing()) {
				// Only hidden here; the dialog is dismissed in onDestroy.
				mainProgress.hide();
			}
		}
	}
	

}
