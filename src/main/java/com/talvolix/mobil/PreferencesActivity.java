/*
 * Builds the settings screen from a preference resource and wires behaviour to each entry:
 * clearing cached files on a background task behind a progress dialog, logging in or out, password
 * reminder, a license page, smart-TV login, and a version summary on the about entry. Login state,
 * read through Helper at creation and at click time, decides which entries are enabled and which
 * activity each opens. Logout is a Volley GET whose success handler clears stored credentials and
 * resets these entries. Ten taps on the about entry open a dialog that switches the backend server
 * by application state, then logs out, drops caches and restarts the main screen.
 */
package com.talvolix.mobil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.connection.util.Enums;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.Constants;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.helpers.LeftMenu;
import com.talvolix.mobil.items.LeftMenuItem;
import com.talvolix.mobil.resItems.ServerInfoData;
import com.talvolix.mobil.volley.CacheManagerServiceData;
import com.talvolix.mobil.volley.VolleyReqJsonResString;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.talvolix.mobil.volley.VolleyWithoutReqResString;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesActivity extends PreferenceActivity {

	/**
	 * Holds the activity itself so the anonymous listeners below can build dialogs and intents
	 * without qualifying the outer instance.
	 */
	private Context mContext;
	private Preference preflogin;
	private Preference rememberpass;
	private Preference cacheDelete;
	private Preference about;
	private Preference octoLicense;
	private Preference smartLogin;
	/**
	 * Shared between ShowDialog and CancelDialog; CancelDialog dereferences it, so it must have
	 * been created by ShowDialog first.
	 */
	private ProgressDialog dialog;
	/**
	 * Non-null while a cache-clearing run is in progress; it doubles as the guard that stops a
	 * second run from starting.
	 */
	private AsyncTask<String, String, String> deleteTask;
	/**
	 * Built by showVersionOnUi and shown as the about entry's summary.
	 */
	private String msummaryString;
	public Tracker mGaTracker;
	private static final String TAG = "PREFERENCES-ACTIVITY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before anything else because the orientation helpers below are passed mContext.
		mContext = this;
		// The orientation is requested before super.onCreate; when Helper.isAuto is true, no
		// orientation is locked at all.
		if (!Helper.isAuto(this))
			if (Helper.isTablet(mContext))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		super.onCreate(savedInstanceState);

		// The preferences must be inflated before any findPreference lookup, or those lookups
		// return nothing to attach listeners to.
		addPreferencesFromResource(R.xml.mainpreferences);

		setContentView(R.layout.activity_preferences);
		
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		toolbar.setLogo(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			}
        });

		preflogin = (Preference) findPreference("pref_user_login");
		rememberpass = (Preference) findPreference("pref_user_remember");

		cacheDelete = (Preference) findPreference("deleteCache");

		about = (Preference) findPreference("pref_about");

		octoLicense = (Preference) findPreference("pref_octo_license");
		
		smartLogin = (Preference) findPreference("pref_smart_tv_login");
		
		// The cast requires the application class to be ApplicationTrack; onStart sends the same
		// screen-view hit, so a fresh launch records two hits.
		final ApplicationTrack application = (ApplicationTrack) mContext.getApplicationContext();
		mGaTracker = application.getTracker();
		mGaTracker.setScreenName(TAG);
		mGaTracker.send(new HitBuilders.AppViewBuilder().build());

		Uri uri = Uri.parse("http://www.prirono.com/support/eula/1203140-tr/");

		// Attached to the license entry further down, so tapping it hands the URI to whatever app
		// handles ACTION_VIEW.
		Intent octI = new Intent(Intent.ACTION_VIEW, uri);


		cacheDelete.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.pref_alertdialog_title))
				.setMessage(mContext.getResources().getString(R.string.pref_alertdialog_summary))
				.setPositiveButton(mContext.getResources().getString(R.string.btn_clear), new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Confirming again while a run is still in progress cancels that run
						// instead of starting a parallel one.
						if(deleteTask != null){
							deleteTask.cancel(true);
						}else {	
							ShowDialog();
							deleteTask = new deleteCachedFilesTask().execute();
						}
					}
				})
				.setNegativeButton(mContext.getResources().getString(R.string.btn_cancel), new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

				// Returning false leaves the click unconsumed, so the preference's default
				// handling still runs.
				return false;
			}

		});
		
		// showVersionOnUi sets the summary itself only for non-production states; the call on the
		// next line covers the production case, where it returns early.
		showVersionOnUi();

		about.setSummary(msummaryString);

		// Ten taps on "about" open the hidden server selection dialog
		about.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The counter is an instance field, so taps accumulate for the lifetime of this
				// activity and reset to zero only when the tenth one opens the dialog.
				clickIndex++;

				if (clickIndex == 10) {
					clickIndex = 0;
					showServerListDialog();
				}
				return false;
			}
		});

		// When logged in, the entry becomes a logout entry showing the stored email.
		if (Helper.isUserLogin(this)) {
			preflogin.setTitle(getString(R.string.menu_logout) + " ("+ Helper.getPrefString(this, "USEREMAIL") + ")");
		}

		preflogin.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// Login state is read again at click time, so a logout done earlier on this screen
				// is taken into account.
				if (Helper.isUserLogin(mContext)) {
					preflogin.setIntent(null);
					logOutVolley();
				} else {
					Intent loginIntent = new Intent(mContext,LoginActivity.class);
					// The intent is attached inside the listener; because the listener returns
					// false, the preference then starts this intent on the same click.
					preflogin.setIntent(loginIntent);
				}
				return false;
			}
		});

		// Password reminder is disabled while logged in; the logout success handler re-enables it
		// and attaches the intent.
		if (Helper.isUserLogin(this)) {
			rememberpass.setEnabled(false);
		} else {
			Intent rememberIntent = new Intent(mContext,RememberPasswordActivity.class);
			rememberpass.setIntent(rememberIntent);
		}

		octoLicense.setIntent(octI);

		smartLogin.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// The login intent is attached only when no user is logged in; otherwise the entry
				// opens the QR-code screen.
				if(!Helper.isUserLogin(mContext)){
					Intent smartLoginIntent = new Intent(mContext,LoginActivity.class);
					smartLogin.setIntent(smartLoginIntent);
				} else {
					smartLogin.setIntent(QrCodeLoginActivity.newInstance(mContext));
				}
				return false;
			}
		});

	}
	
	private static final String[] appStateList = new String[]{
		"","test","reg","hotfix","disaster","passive","cftest"
	};

	/**
	 * Produces the version label followed by the app version name, e.g. version name 2.1 gives
	 * label plus " 2.1"; outside production the current state's toString is appended after a
	 * further space.
	 */
	private void showVersionOnUi() {
		msummaryString = getString(R.string.str_version) + " "
				+ Helper.getApplicationVersionName(mContext);

		// In production the summary is left as the plain version string and the about entry is not
		// touched here.
		if (ApplicationTrack.get().getApplicationState() == Enums.ApplicationState.PROD)
			return;

		// Exactly one enum value equals the current state, so exactly one name is appended.
		for (Enums.ApplicationState applicationStateItem : Enums.ApplicationState
				.values()) {
			if (applicationStateItem == ApplicationTrack.get()
					.getApplicationState()) {
				msummaryString += " " + applicationStateItem.toString();
			}
		}

		about.setSummary(msummaryString);

		Log.e("getServiceReferencev2", new Helper().getServiceReferencev2());
		Log.e("getServiceReferencev2", msummaryString);
	}

	/**
	 * Shows a cancellable busy dialog and queues a GET to the logout URL; only the success handler
	 * changes local login state.
	 */
	protected void logOutVolley() {
		final ProgressDialog mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getResources().getString(R.string.info_busy));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();

		JSONObject jObjParent = new JSONObject();

		try {
			// A JSONException from this put skips the request entirely and shows the shared error
			// toast instead.
			jObjParent.put("version", Helper.CreateVersionString(mContext));
			String SERVICE_URL_LOGOUT = new Helper().SERVICE_URL_LOGOUT;
			Helper.sendAnalyticsEvent(mContext, "Logout", "Click", "");
			VolleyWithoutReqResString req = new VolleyWithoutReqResString(mContext, Request.Method.GET, SERVICE_URL_LOGOUT, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					mProgressDialog.cancel();

					// The static text view may not exist yet, hence the null check before clearing
					// it.
					if (BaseActivity.userLoginText != null)
					{
						BaseActivity.userLoginText.setText("");
					}

					// Removing USERLOGIN and Authorization makes Helper.isUserLogin report logged
					// out for the click handlers above; Helper.initRequestVolley is called only
					// after both are gone.
					Helper.removePrefString(mContext, "USERLOGIN");
					Helper.removePrefString(mContext, "Authorization");
					Helper.initRequestVolley(mContext);
					preflogin.setTitle(getString(R.string.pref_user_login));

					Toast.makeText(mContext,getResources().getString(R.string.info_userloggedout),Toast.LENGTH_LONG).show();

					Intent rememberIntent = new Intent(mContext,RememberPasswordActivity.class);
					rememberpass.setIntent(rememberIntent);
					rememberpass.setEnabled(true);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure the dialog is closed, but stored credentials and the entry titles
					// stay unchanged.
					mProgressDialog.cancel();
				}
			});
			VolleyRequestApplication.getInstance(mContext).addToRequestQueue(req);
		} catch (JSONException e) {
			VolleyRequestApplication.getInstance(mContext).showErrorToast();
			e.printStackTrace();
		}
	}

	/**
	 * Runs Helper.deleteCachedFiles off the main thread so the progress dialog stays responsive.
	 */
	class deleteCachedFilesTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			Helper.deleteCachedFiles(mContext);
			return null;
		}

		/**
		 * Runs on the main thread after the work finishes; it closes the dialog first, then clears
		 * deleteTask so a later confirm can start a new run.
		 */
		protected void onPostExecute(String result) {
			CancelDialog();
			deleteTask = null;
		}
	}

	private void ShowDialog(){

		dialog = new ProgressDialog(mContext);
		dialog.setTitle(getResources().getString(R.string.pref_cachedialog_title));
		dialog.setMessage(getResources().getString(R.string.pref_cachedialog_summary));
		// Dismissing the dialog, for example with back, cancels the running task.
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(deleteTask != null){
					deleteTask.cancel(true);
					deleteTask = null;
				}
			}
		});
		dialog.show();
	}

	private void CancelDialog(){
		// Relies on ShowDialog having created the dialog.
		dialog.dismiss();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Home reopens the activity behind the currently selected left-menu item, clearing
			// activities above it.
			Intent intent = ((LeftMenuItem)new Constants().GetMainMenu(this).get(LeftMenu.getSelectedMenuItem())).getMenuIntent();
			
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(intent);
			finish();
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Back always returns to MainActivity rather than to whatever screen opened this one.
		Intent intent = new Intent(this, MainActivity.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

		final ApplicationTrack application = (ApplicationTrack)getApplicationContext();
		mGaTracker = application.getTracker();
		mGaTracker.setScreenName(TAG);
		mGaTracker.send(new HitBuilders.AppViewBuilder().build());

	}

	/**
	 * Counts taps on the about entry toward the ten needed to open the server dialog.
	 */
	private int clickIndex = 0;

	@Override
	protected void onStop() {
		super.onStop();
		// Forwards the stop event to the lazily created AppCompat delegate.
		getDelegate().onStop();
	}

	public ActionBar getSupportActionBar() {
		return getDelegate().getSupportActionBar();
	}

	private AppCompatDelegate mDelegate;
	private ActionBar actionBar;

	/**
	 * Created once on first use with a null callback and reused afterwards.
	 */
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}

	void showServerListDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);

		// The adapter is filled from ApplicationState.values(), so a list position maps straight
		// back to the same index in that array.
		ArrayAdapter<Enums.ApplicationState> arrayAdapter = new ArrayAdapter<Enums.ApplicationState>(
				this, android.R.layout.select_dialog_singlechoice);
		arrayAdapter.addAll(Arrays.asList(Enums.ApplicationState.values()));

		b.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				changeServerAddress(Enums.ApplicationState.values()[which]);

			}
		});

		b.show();
	}

	void changeServerAddress(final Enums.ApplicationState state) {
		// Every "#" in the template URL is replaced with the chosen state's toString, lower-cased
		// and trimmed.
		String SERVICE_URL_SET_SERVER = new Helper().SERVICE_URL_SET_SERVER
				.replace("#", state.toString().toLowerCase().trim());
		
		JSONObject jObjParent = new JSONObject();

		// The request body is an empty JSON object; the state travels only in the URL.
		VolleyReqJsonResString req = new VolleyReqJsonResString(mContext,
				SERVICE_URL_SET_SERVER, jObjParent,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Gson g = new Gson();
						// The response's endpoint and stage are stored first so that later
						// requests can read the new server from preferences.
						ServerInfoData sid = g.fromJson(response,
								ServerInfoData.class);

						Helper.putPrefString(mContext, "DTPLAYINTSERVERURL",
								sid.getEndpoint());
						Helper.putPrefString(mContext, "DTPLAYINTSTAGE",
								sid.getStage());

						// Logout is queued before the state changes; the state is updated before
						// showVersionOnUi so the summary names the new state.
						logOutVolley();

						ApplicationTrack.get().setApplicationState(state);

						showVersionOnUi();

						// Cached service data and stored cookie and credential preferences are
						// cleared before MainActivity starts; this activity itself is not
						// finished.
						CacheManagerServiceData.getInstance().dropAllCacheData();

						Helper.removePrefString(mContext, "DTPLAYINTCOOKIE");
						Helper.removePrefString(mContext, "Authorization");
						Helper.removePrefString(mContext, "USERLOGIN");

						Intent intent = new Intent(mContext, MainActivity.class);
						startActivity(intent);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

		VolleyRequestApplication.getInstance(mContext).addToRequestQueue(req);
	}
}
