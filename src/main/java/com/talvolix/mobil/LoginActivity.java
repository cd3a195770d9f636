/*
 * Login screen that sends the user's email and password as a password-grant form POST through
 * Volley and parses the reply with Gson. onCreate fixes the orientation, closes the screen when a
 * login flag is already stored, fills in the last used email and wires the form,
 * password-reminder, registration-link and menu actions. Before sending, the login button checks
 * that both fields are non-blank. On success the USERLOGIN and USEREMAIL preferences are stored
 * and the intent of the left menu's selected item is opened as a fresh task top. On failure the
 * server's message is shown in a dialog.
 */
package com.talvolix.mobil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.Constants;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.helpers.LeftMenu;
import com.talvolix.mobil.items.LeftMenuItem;
import com.talvolix.mobil.resItems.LoginResponse;
import com.talvolix.mobil.volley.VolleyReqStringCustomResUrlEncoded;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity {
	
	private ActionBar actionbar;
	private Context mContext;
	private View mLayout;
	private final String TAG = "LOGIN";
	/**
	 * Reassigned in onCreate and onStart from the application's tracker.
	 */
	public Tracker mGaTracker;
	private EditText email, password;
    private Button btnLogin;
	private String countryCode;

	/**
	 * Request code passed with the phone-state permission request and matched in
	 * onRequestPermissionsResult.
	 */
	private final static int REQUEST_PHONE_STATE = 1;
	private static String[] PERMISSIONS_PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};

	/**
	 * Read from the register_url string in onCreate and opened by the registration link's click
	 * listener.
	 */
	private String newMembershipLink;

	static final String STATE_PHOTO_1 = "PHOTO_1";
	static final String STATE_PHOTO_2 = "PHOTO_2";
	static final String STATE_PHOTO_3 = "PHOTO_3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	//Her zaman portrait veya landscape modunda acilmasini istiyoruz.
    	mContext = this;
    	// The orientation is requested before super.onCreate and setContentView. Tablets get
    	// landscape and other devices get portrait. When Helper.isAuto returns true, the system
    	// orientation is left alone.
    	if (!Helper.isAuto(this)) {
			if (Helper.isTablet(mContext)) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_login);
        
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		mLayout = findViewById(R.id.root);
			
		
		setSupportActionBar(toolbar);
 	    toolbar.setLogo(R.drawable.ic_home);

 	    actionbar = getSupportActionBar();
  	    actionbar.setDisplayHomeAsUpEnabled(true);
  	    actionbar.setTitle(""); 
  	   
  	   // onStart sends the same screen name again, so a fresh launch logs two view hits.
  	   mGaTracker = ((ApplicationTrack) mContext.getApplicationContext()).getTracker();
 		 
  		mGaTracker.setScreenName(TAG);
 		mGaTracker.send(new HitBuilders.AppViewBuilder().build());
  		
  		//Eger uye giris yapmis ise bu ekran kapatiliyor.
  		if (Helper.getPrefString(this, "USERLOGIN").equals("")==false) {
  			
  			// finish only marks the activity for closing; the rest of onCreate still runs and
  			// wires the views.
  			finish();
  		}
  		
  		//Bir onceki oturumda uyenin eposta bilgisini goster.
  		String lastLogin = Helper.getPrefString(this, "USEREMAIL");
  		
  		//Form elemanlarini hazirla.
  		email = (EditText) findViewById(R.id.editText_UserName);
  		password = (EditText) findViewById(R.id.editText_Password);
  		btnLogin = (Button) findViewById(R.id.button_Login);

		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
										  KeyEvent keyEvent) {
				boolean handled = false;
				// Only the Next action is consumed, moving focus to the password field; other
				// actions get the default handling.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					email.clearFocus();
					password.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
										  KeyEvent keyEvent) {
				boolean handled = false;
				// Send moves focus to the login button but does not submit; the user still has to
				// tap it.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					password.clearFocus();
					btnLogin.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		// The email is filled in only when an earlier successful login saved a non-empty value.
		if (!lastLogin.equals("")) {
			email.setText(lastLogin);
		}

		//Forget password icin
		final Button btnRemember = (Button) findViewById(R.id.button_RememberPassword);
		btnRemember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, RememberPasswordActivity.class);
				startActivity(intent);
			}
		});
		
		//Kullanici giris butonu
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Finds the same email view by id again before validating.
				email = (EditText) findViewById(R.id.editText_UserName);
						
				//Email alanı boş mu kontrolü			
				if (email.getText().toString().trim().equals("")) {
					
					// Values are trimmed, so whitespace-only input counts as empty. The email is
					// checked first, so when both fields are empty only the email alert appears.
					showMessage(getResources().getString(R.string.alert_emptyEmail));
					
				} else if (password.getText().toString().trim().equals("")) {
					
					showMessage(getResources().getString(R.string.alert_emptyPassword));
				} else {
					loginRequest();
				}
			}
		});

		countryCode = Helper.getPrefString(mContext, "USERCOUNTRYCODE");

		newMembershipLink = mContext.getString(R.string.register_url);
		
		TextView textView = (TextView) findViewById(R.id.newMembership);
		
		textView.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // A browsable VIEW intent hands register_url to an app that can open web links.
		        Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_VIEW);
		        intent.addCategory(Intent.CATEGORY_BROWSABLE);
		        intent.setData(Uri.parse(newMembershipLink));
		        startActivity(intent);
		    }
		});

		// Both country checks compare case-insensitively against the stored USERCOUNTRYCODE and
		// only write a log line.
		if (mContext.getString(R.string.str_country_ru).equalsIgnoreCase(Helper.getPrefString(mContext, "USERCOUNTRYCODE"))) {
			Log.e("LoginActivity", "RU country");
		}

		if (mContext.getString(R.string.str_country_tr).equalsIgnoreCase(Helper.getPrefString(mContext, "USERCOUNTRYCODE"))) {
			Log.e("LoginActivity", "TR country");
		}

    }

	private void requestPhoneStatePermissions() {
		if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.READ_PHONE_STATE)) {
			// Request the permission. The result will be received in onRequestPermissionResult().
			ActivityCompat.requestPermissions(this, PERMISSIONS_PHONE_STATE,
					REQUEST_PHONE_STATE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case REQUEST_PHONE_STATE:

				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_login, menu);
        
        //Eger Map gozukecek cografyada degil ise harita ikonu gizlenir.
        if (!Helper.isLocationAzerbaijan(mContext)) {
    		// The map item stays visible only when Helper.isLocationAzerbaijan returns true.
    		menu.findItem(R.id.menu_map).setVisible(false);
    	}
    	
        return true;
    }
        
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Both handled items return false just like unhandled ones; home closes this screen.
		switch (item.getItemId()) {
			
	        case android.R.id.home:
	        	
	        	//Bu ekrandan cikiliyor.
	        	finish();
	        	break;
	        case R.id.menu_map:
	        	
	        	// The map item opens the app_website string in a viewer, not an in-app map.
	        	String url = mContext.getString(R.string.app_website);	
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
	        	break;

	      default:
	    	  break;
		}
			  
		return false;
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
  		mGaTracker = ((ApplicationTrack) getApplicationContext()).getTracker();
  		
  		mGaTracker.setScreenName(TAG);
 		mGaTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}
    
    private void showMessage(String message) {
    	// The dialog is not cancelable, so only its close button dismisses it.
    	new AlertDialog.Builder(this).setMessage(message)
		.setTitle(getString(R.string.str_info))
		.setCancelable(false)	
		.setIcon(R.drawable.busy_wheel)
		.setPositiveButton(getString(R.string.btn_close),
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						
						dialog.dismiss();
					}
				}).show();
    }

	/**
	 * Success is decided only by the reply having no error object. The email saved to preferences
	 * is read from the field when the reply arrives.
	 */
	private void parseLoginResponse(String loginResponse) {
		Gson gson = new Gson();
		LoginResponse response = gson.fromJson(loginResponse, LoginResponse.class);
		com.talvolix.mobil.resItems.Error error = response.getError();

		if (error == null) {
			//Goruntuleme Ekranina Gec
			String memberEmail = email.getText().toString().trim();
			
			Helper.putPrefString(LoginActivity.this, "USERLOGIN", "true");
			Helper.putPrefString(LoginActivity.this, "USEREMAIL", memberEmail);	

			/*--> Google Analytics Event Tracking*/
			Helper.sendAnalyticsEvent(mContext, "Login", "Try-Login", "Success");

			// Giris basarili oldugundan listeye gec.
			Constants c = new Constants();
			// The screen to open is the main-menu entry at the index LeftMenu.getSelectedMenuItem
			// returns, so the user lands on the currently selected menu item.
			ArrayList<LeftMenuItem> leftMenuItems = (ArrayList<LeftMenuItem>) c.GetMainMenu(this);
			LeftMenuItem menuItem = leftMenuItems.get(LeftMenu
					.getSelectedMenuItem());

			Intent intent = menuItem.getMenuIntent();
			// CLEAR_TOP and NEW_TASK, followed by finish, keep this login screen out of the back
			// stack after a successful login.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			finish();
		} else {
			showMessage(error.getMessage());
			/*--> Google Analytics Event Tracking*/
			Helper.sendAnalyticsEvent(mContext, "Login", "Try-Login", "Fail");
		}
	}

	public void loginRequest() {

		// Back can cancel the progress dialog, but that does not stop the request; a later reply
		// is still parsed unless the activity is finishing.
		final ProgressDialog mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getResources().getString(R.string.info_busy));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();

		email = (EditText) findViewById(R.id.editText_UserName);
		password = (EditText) findViewById(R.id.editText_Password);

		// Values are URL encoded before being placed in the form body, so "&", "=" or "+" in a
		// field are sent as part of that field.
		String requestBodyForm = "grant_type=password&username=" + Uri.encode(email.getText().toString().trim())+ "&password="+ Uri.encode(password.getText().toString().trim());
		String url = new Helper().SERVICE_URL_LOGIN;

		VolleyReqStringCustomResUrlEncoded jsonObjReq = new VolleyReqStringCustomResUrlEncoded(mContext, Request.Method.POST,
				url, requestBodyForm,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// When the activity is finishing, the reply is dropped, so no dialog or
						// navigation starts from a closing screen.
						if(!((Activity) mContext).isFinishing()) {
							mProgressDialog.cancel();
							parseLoginResponse(response);
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (mProgressDialog != null) {
					mProgressDialog.cancel();
				}

				try {
					Gson gson = new Gson();
					// The Volley error message is read as a JSON Error object. Any exception
					// during parsing falls back to the same generic toast as a reply with no
					// message.
					com.talvolix.mobil.resItems.Error response = gson.fromJson(
							error.getMessage(), com.talvolix.mobil.resItems.Error.class);

					// The dialog shows the server's message; without one the generic error toast
					// shows.
					if (response != null && response.getMessage() != null) {

						Helper.showErrorDialog(mContext, response.getMessage());
					} else {
						VolleyRequestApplication.getInstance(mContext).showErrorToast();
					}
				} catch (Exception e) {
					VolleyRequestApplication.getInstance(mContext).showErrorToast();
				}

			}
		});

		// Adding request to request queue
		VolleyRequestApplication.getInstance(mContext).addToRequestQueue(jsonObjReq);
	}
    
	//Ekranda mesaj gosterecek metot
	public void displayMessage(String message) {
		
		Context context = mContext;
		CharSequence text = message;
		int duration = Toast.LENGTH_LONG;
		
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
}
