/*
 * Collects an email address, checks it locally and posts it to the password-reminder service.
 * Validation happens on the send button: an empty or malformed address shows an info dialog and no
 * request is made. A valid address goes out as a Volley POST behind a busy dialog. The parsed
 * response either redirects to login or shows the server's error message; a network failure shows
 * a generic toast.
 */
package com.talvolix.mobil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.resItems.ForgotPassRes;
import com.talvolix.mobil.volley.VolleyReqJsonResString;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RememberPasswordActivity extends AppCompatActivity{

    private Context mContext;
    private Gson mGson = new Gson();
    /**
     * Replaced on every successful response by the freshly parsed result.
     */
    private ForgotPassRes mForgotPassRes = new ForgotPassRes();
    private static AsyncTask<Void,String,String> getDataTask;

    public Tracker mGaTracker;
    private final static String TAG = "REMEMBERPASSWORD";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        mContext = this;
        // Orientation is fixed before super.onCreate; when Helper.isAuto is true, nothing is
        // locked.
        if (!Helper.isAuto(this))
            if (Helper.isTablet(mContext))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rememberpassword);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setLogo(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            }
        });

        // Checks run in order, empty then format, so only one message is shown per tap.
        Button buttonGonder = (Button) findViewById(R.id.button_gonder);
        buttonGonder.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                EditText usermail = (EditText) findViewById(R.id.editText_UserName);

                if (usermail.getText().toString().trim().equals("")){
                    showMessage(getResources().getString(R.string.alert_emptyEmail));
                } else if (!Helper.isEmailValid(usermail.getText().toString().trim())){
                    showMessage(getResources().getString(R.string.alert_invalidemail));
                } else
                {
                    getDataTaskVolley();
                }
            }
        });
    }

    /**
     * The busy dialog can be cancelled by back, but not by touching outside it.
     */
    protected void getDataTaskVolley() {

        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.info_busy));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        EditText usermail = (EditText) findViewById(R.id.editText_UserName);

        JSONObject jObjParent = new JSONObject();

        try {
            // The body is {"Username": trimmed email}, using the same field the validation read.
            jObjParent.put("Username", usermail.getText().toString().trim());
            String SERVICE_URL_REMEMBERPASSWORD = new Helper().SERVICE_URL_REMEMBERPASSWORD;
            VolleyReqJsonResString req = new VolleyReqJsonResString(mContext,Request.Method.POST,
                    SERVICE_URL_REMEMBERPASSWORD, jObjParent, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // The reply is parsed before the busy dialog is closed.
                    mForgotPassRes = mGson.fromJson(response,ForgotPassRes.class);

                    if (mProgressDialog != null){
                        mProgressDialog.cancel();
                    }
                    // A null error object means success, which redirects to login with an
                    // explanatory message; otherwise the server's message is shown.
                    if (mForgotPassRes.getError() == null){
                        Helper.RedirectToLoginActivity(mContext, mContext.getResources().getString(R.string.str_login_redirect));
                    } else {
                        Helper.showErrorDialog(mContext,	mForgotPassRes.getError().getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // HTTP or network failures close the dialog and show the shared error toast;
                    // no response parsing happens.
                    mProgressDialog.cancel();
                    VolleyRequestApplication.getInstance(mContext).showErrorToast();
                }
            });
            VolleyRequestApplication.getInstance(mContext).addToRequestQueue(req);
        } catch (JSONException e) {
            VolleyRequestApplication.getInstance(mContext).showErrorToast();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sends a screen-view hit on every start, including returns from other screens.
        final ApplicationTrack application = (ApplicationTrack) mContext.getApplicationContext();
        mGaTracker = application.getTracker();
        mGaTracker.setScreenName(TAG);
        mGaTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {	
        int id = item.getItemId();
        // Home just closes this screen; false is returned in every case.
        if (id == android.R.id.home) {

            finish();

        }
        return false;
    }

    private void showMessage(String message) {

        // The dialog cannot be dismissed by back or outside touches, so the close button is the
        // only way out.
        new AlertDialog.Builder(this)
        .setMessage(message)
        .setTitle(getString(R.string.str_info))
        .setCancelable(false)
        .setIcon(R.drawable.busy_wheel)
        .setPositiveButton(getString(R.string.btn_close),
        new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        })
        .show();
    }
}
