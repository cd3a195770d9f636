/*
 * Scans QR codes with the device camera and posts each decoded text to a server as an auth code,
 * closing the screen once a reply reports status "200". onCreate restores saved flags, builds the
 * full-screen reader view and finishes at once if no camera exists; each onResume then either
 * starts the camera or asks for the camera permission after a short delay. The EasyPermissions
 * callbacks steer the flags: denials either ask again, finish the screen, or send the user to this
 * app's settings page once. Decoded texts pass a gate that allows only one request in flight and
 * none within 2000 ms of the last reply.
 */
package com.talvolix.mobil;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.reqItems.SessionExchangeRequest;
import com.talvolix.mobil.resItems.SessionExchangeResponse;
import com.talvolix.mobil.volley.VolleyReqJsonResString;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.RationaleDialogFragmentCompat;

/**
 * Permission results, rationale dialog buttons and decoded QR text are all delivered to this
 * activity through the three implemented interfaces, so the boolean fields below are the shared
 * state that links these callbacks.
 */
public class QrCodeLoginActivity extends AppCompatActivity implements EasyPermissions.RationaleCallbacks, EasyPermissions.PermissionCallbacks, QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Each key is written in onSaveInstanceState and read back in initializeResources, so a key
     * must stay the same in both places and distinct from the others.
     */
    private static final String KEY_HAS_PERMISSION_RATIONALE_ACCEPTED = "has_permission_rationale_accepted";
    private static final String KEY_HAS_PERMISSION_RATIONALE_DENIED = "has_permission_rationale_denied";
    private static final String KEY_IS_REDIRECTED_TO_APPLICATION_SETTINGS = "is_redirected_to_application_settings";
    private static final String KEY_IS_RETURNED_FROM_APPLICATION_SETTINGS = "is_returned_from_application_settings";
    private static final String KEY_IS_SESSION_EXCHANGE_REQUEST_PRESENT = "request_permission_count";

    /**
     * The list form exists because containsAll and somePermissionPermanentlyDenied take a List
     * rather than an array.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[] { Manifest.permission.CAMERA };
    private static final List<String> REQUIRED_PERMISSION_LIST = Arrays.asList(REQUIRED_PERMISSIONS);
    /**
     * Distinct codes let onActivityResult react only to the settings screen and let the permission
     * callbacks ignore other requests.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;
    private static final int REQUEST_CODE_APPLICATION_SETTINGS = 2;

    private static final long RE_REQUEST_PERMISSION_DELAY_TIME_IN_MS = 1000L;
    private static final long RE_REQUEST_SESSION_EXCHANGE_REQUEST_DELAY_IN_MS = 2000L;

    /**
     * A denied rationale makes the next scheduled request finish the screen, while an accepted one
     * makes any later denial finish it.
     */
    private boolean hasPermissionRationaleDenied = false;
    private boolean hasPermissionRationaleAccepted = false;
    /**
     * While redirected is true and returned is false, onResume skips the permission check so the
     * screen waits for the user to come back from settings.
     */
    private boolean isRedirectedToApplicationSettings = false;
    private boolean isReturnedFromApplicationSettings = false;
    private boolean isSessionExchangeRequestPresent = false;

    /**
     * Starting at zero means the first scan always passes the 2000 ms gate, since the current
     * epoch time is far larger.
     */
    private long lastSessionExchangeResponseTime = 0L;

    private QRCodeReaderView qrCodeReaderView;
    private ProgressDialog progressDialog;
    private CompositeDisposable compositeDisposable;

    private enum CameraType {
        FRONT,
        BACK
    }

    /**
     * Returns an explicit intent only; the caller is responsible for starting it.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, QrCodeLoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeResources(savedInstanceState);
        initializeWindow();
        initializeViews();
        checkCameraAvailability();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: never redirected gives true; redirected and not yet back gives false; back from
        // settings, where onActivityResult runs before onResume, gives true again.
        boolean isNeededContinue = !isRedirectedToApplicationSettings || isReturnedFromApplicationSettings;
        if (isNeededContinue) {
            checkRequiredPermissions();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The rationale dialog is closed and the camera stopped on every pause, and onResume
        // starts the camera again if permission is held.
        dismissRationaleDialog();
        stopCamera();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // All five flags are saved so a recreate, including the one after a grant, keeps the
        // permission history.
        outState.putBoolean(KEY_HAS_PERMISSION_RATIONALE_ACCEPTED, hasPermissionRationaleAccepted);
        outState.putBoolean(KEY_HAS_PERMISSION_RATIONALE_DENIED, hasPermissionRationaleDenied);
        outState.putBoolean(KEY_IS_REDIRECTED_TO_APPLICATION_SETTINGS, isRedirectedToApplicationSettings);
        outState.putBoolean(KEY_IS_RETURNED_FROM_APPLICATION_SETTINGS, isReturnedFromApplicationSettings);
        outState.putBoolean(KEY_IS_SESSION_EXCHANGE_REQUEST_PRESENT, isSessionExchangeRequestPresent);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the settings screen counts as a return; resultCode is not checked.
        if (requestCode == REQUEST_CODE_APPLICATION_SETTINGS) {
            isReturnedFromApplicationSettings = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the result and calls back into onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // Easy Permissions Rationale Callbacks

    @Override
    public void onRationaleAccepted(int requestCode) {

        // Rationale Acceptance
        hasPermissionRationaleAccepted = true;
        // Clearing the denied flag lets the delayed request go ahead instead of finishing.
        hasPermissionRationaleDenied = false;
        dismissRationaleDialog();

        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Asking again after a delay lets the dismissed dialog go away before the system
            // prompt appears.
            requestRequiredPermissionsWithDelay();
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {

        // Rationale Rejection
        hasPermissionRationaleAccepted = false;
        // No new request is scheduled here; the next one from onResume sees this flag and finishes
        // the screen.
        hasPermissionRationaleDenied = true;
        dismissRationaleDialog();
    }

    // Easy Permissions Permission Callbacks

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

        // Dismiss Dialog
        dismissRationaleDialog();

        // The activity is only recreated when every required permission is in the granted list;
        // after recreate, onResume finds the permission and starts the camera.
        boolean shouldRestartActivity = requestCode == REQUEST_CODE_PERMISSIONS && perms.containsAll(REQUIRED_PERMISSION_LIST);
        if (shouldRestartActivity) {
            recreate();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        // The order of branches matters: a denial after an accepted rationale ends the screen
        // before the permanent-denial check is reached.
        if (hasPermissionRationaleAccepted) {
            // Permission Denied After Rationale Acceptance
            showToastRationaleMessage();
            finish();
        } else if (EasyPermissions.somePermissionPermanentlyDenied(this, REQUIRED_PERMISSION_LIST)) {
            // Permission Denied Permanently
            showToastRationaleMessage();
            // Only the first permanent denial opens settings; a second one after having been
            // redirected finishes the screen.
            if (isRedirectedToApplicationSettings) {
                finish();
            } else {
                startApplicationSettings();
                isReturnedFromApplicationSettings = false;
                isRedirectedToApplicationSettings = true;
            }
        } else {
            // Permission Denied Regularly
            if (requestCode == REQUEST_CODE_PERMISSIONS && perms.containsAll(REQUIRED_PERMISSION_LIST)) {
                // A plain denial of the camera permission schedules another request after 1000 ms.
                requestRequiredPermissionsWithDelay();
            }
        }
    }

    // QRCodeReaderView Callbacks

    @Override
    public void onQRCodeRead(String text, PointF[] points) {

        // Null text from the reader is dropped without touching the gate.
        if (text == null) return;

        // Example: a reply at time t and a scan at t+1500 gives 1500, which is below 2000, so
        // nothing is sent; a scan at t+2000 or later goes through.
        long elapsedTimeInMsAfterLastResponse = getCurrentTime() - lastSessionExchangeResponseTime;
        boolean isSufficientElapsedTime = elapsedTimeInMsAfterLastResponse >= RE_REQUEST_SESSION_EXCHANGE_REQUEST_DELAY_IN_MS;
        boolean isNeededSendRequest = !isSessionExchangeRequestPresent && isSufficientElapsedTime;

        if (isNeededSendRequest) {
            sendSessionExchangeRequest(text);
        }
    }

    // Private Camera Methods

    @SuppressWarnings("deprecation")
    private boolean hasCameraTypeCameraApi(CameraType type) {
        // Legacy Camera API path: returns on the first camera whose facing matches the requested
        // type.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if ((type == CameraType.BACK ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT) == info.facing) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean hasCameraTypeCamera2Api(CameraType type) {
        boolean result = false;
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // The loop stops on the first matching lens; if getCameraIdList or the characteristics
            // call throws, the trace is printed and false is returned.
            for (String cameraId : cameraManager.getCameraIdList()) {
                result = false;
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                int facing = type == CameraType.BACK ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT;
                Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing != null && lensFacing == facing) {
                    result = true;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean hasCameraType(CameraType type) {
        // Picks the camera2 check from Lollipop up and the legacy API below it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                hasCameraTypeCamera2Api(type) :
                hasCameraTypeCameraApi(type);
    }

    private boolean hasAnyCamera() {
        // The front check runs only when no back camera is found.
        return hasCameraType(CameraType.BACK) || hasCameraType(CameraType.FRONT);
    }

    // Private Permission Methods

    private boolean hasRequiredPermissions() {
        return EasyPermissions.hasPermissions(this, REQUIRED_PERMISSIONS);
    }

    private void requestRequiredPermissions() {

        // After the user rejected the rationale, a new request ends the screen with a toast
        // instead of asking again.
        if (hasPermissionRationaleDenied) {

            showToastRationaleMessage();
            finish();
        } else {

            // EasyPermissions shows the rationale dialog with these strings when a rationale is
            // needed; otherwise it asks the system directly.
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, REQUEST_CODE_PERMISSIONS, REQUIRED_PERMISSIONS)
                            .setRationale(R.string.message_qr_code_login_camera_permission_rationale)
                            .setPositiveButtonText(R.string.message_qr_code_login_rationale_allow)
                            .setNegativeButtonText(R.string.message_qr_code_login_rationale_reject)
                            .build()
            );
        }
    }

    private void requestRequiredPermissionsWithDelay() {
        // The request runs on the main looper after 1000 ms and is skipped if the screen is
        // finishing by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    requestRequiredPermissions();
                }
            }
        }, RE_REQUEST_PERMISSION_DELAY_TIME_IN_MS);
    }

    // Private Method

    private void checkRequiredPermissions() {
        // With permission the camera starts at once; without it a delayed request is made, so this
        // runs again on each resume until granted or finished.
        if (hasRequiredPermissions()) {
            startCamera();
        } else {
            requestRequiredPermissionsWithDelay();
        }
    }

    private void checkCameraAvailability() {
        // A device with neither a back nor a front camera gets a toast and the screen is finished.
        boolean isNeededFinish = !hasAnyCamera();
        if (isNeededFinish) {
            showToastMessage(R.string.message_qr_code_login_no_camera_present_on_device);
            finish();
        }
    }

    private void initializeResources(Bundle savedInstanceState) {

        // On first launch the bundle is null and the flags keep their false defaults.
        compositeDisposable = new CompositeDisposable();
        if (savedInstanceState == null) return;

        hasPermissionRationaleAccepted = savedInstanceState.getBoolean(KEY_HAS_PERMISSION_RATIONALE_ACCEPTED, false);
        hasPermissionRationaleDenied = savedInstanceState.getBoolean(KEY_HAS_PERMISSION_RATIONALE_DENIED, false);
        isRedirectedToApplicationSettings = savedInstanceState.getBoolean(KEY_IS_REDIRECTED_TO_APPLICATION_SETTINGS, false);
        // A request from the previous instance replies to that instance, so the gate starts open.
        isSessionExchangeRequestPresent = false;
        isReturnedFromApplicationSettings = savedInstanceState.getBoolean(KEY_IS_RETURNED_FROM_APPLICATION_SETTINGS, false);
    }

    private void initializeWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lays out behind a transparent status bar so the camera view can fill the whole
            // screen.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @SuppressWarnings("deprecation")
    private void initializeViews() {

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // The reader view is built in code and becomes the whole content; decoding is on and reads
        // go to onQRCodeRead.
        qrCodeReaderView = new QRCodeReaderView(this);
        qrCodeReaderView.setLayoutParams(layoutParams);
        qrCodeReaderView.setQRDecodingEnabled(true);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        setContentView(qrCodeReaderView);
    }

    private void dismissRationaleDialog() {
        // Looks the dialog up by the tag string used here; dismissAllowingStateLoss lets this run
        // even after state has been saved.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        RationaleDialogFragmentCompat dialogFragmentCompat = (RationaleDialogFragmentCompat)
                supportFragmentManager.findFragmentByTag("RationaleDialogFragmentCompat");

        if (dialogFragmentCompat != null) {
            dialogFragmentCompat.dismissAllowingStateLoss();
        }
    }

    private void startApplicationSettings() {

        // A package URI built from this app's name opens this app's own details page in settings.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        Intent applicationDetailsSettingsIntent = new Intent();
        applicationDetailsSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        applicationDetailsSettingsIntent.setData(uri);
        startActivityForResult(applicationDetailsSettingsIntent, REQUEST_CODE_APPLICATION_SETTINGS);
    }

    private void showToastRationaleMessage() {
        showToastMessage(R.string.message_qr_code_login_camera_permission_denied_permanently);
    }

    private void showToastMessage(int id) {
        showToastMessage(getString(id));
    }

    private void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void startCamera() {
        // The back camera is preferred; the front camera is used only if there is no back camera.
        if (hasCameraType(CameraType.BACK)) {
            qrCodeReaderView.setBackCamera();
        } else if (hasCameraType(CameraType.FRONT)) {
            qrCodeReaderView.setFrontCamera();
        }
    }

    private void stopCamera() {
        // Stopping is limited to when the permission is held, the only case in which startCamera
        // was reached.
        if (hasRequiredPermissions()) {
            qrCodeReaderView.stopCamera();
        }
    }

    /**
     * Wall-clock milliseconds, used only for the 2000 ms gap between replies.
     */
    private Long getCurrentTime() {
        return Calendar.getInstance().getTimeInMillis();
    }

    private void sendSessionExchangeRequest(String authCode)
    {
        // The flag is set before anything else so scans arriving during the request are dropped by
        // onQRCodeRead.
        isSessionExchangeRequestPresent = true;

        // Generate Session Exchange Request
        SessionExchangeRequest sessionExchangeRequest = new SessionExchangeRequest();
        sessionExchangeRequest.setAuthCode(authCode);

        String waitingMessage = this.getString(R.string.message_qr_code_login_waiting);

        Gson gson = new Gson();
        JSONObject obj = null;
        // The request object is serialised with Gson and reparsed into a JSONObject because the
        // request class takes a JSONObject body; if parsing throws, obj stays null.
        String requestBody = gson.toJson(sessionExchangeRequest, SessionExchangeRequest.class);
        try {
            obj = new JSONObject(requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = new Helper().SERVICE_URL_QRCODE;

        //  Show Progress Dialog
        showProgressDialog(waitingMessage);

        // Send request to the server
        VolleyReqJsonResString req = new VolleyReqJsonResString(QrCodeLoginActivity.this, Request.Method.POST,
                url, obj,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        SessionExchangeResponse sessionExchangeResponse = new SessionExchangeResponse();
                        Gson gson = new Gson();
                        sessionExchangeResponse = gson.fromJson(str, SessionExchangeResponse.class);

                        // The gate is reset and the reply time stamped before the isFinishing
                        // check, so the state is current even when the screen is closing.
                        isSessionExchangeRequestPresent = false;
                        lastSessionExchangeResponseTime = getCurrentTime();

                        if (isFinishing()) return; // Never do an action after isFinishing.

                        hideProgressDialog();
                        if (sessionExchangeResponse == null) return;
                        handleSessionExchangeResponse(sessionExchangeResponse);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // Both the Volley message and the application's generic error toast are
                        // shown; the gate is reset so a scan at least 2000 ms later can retry.
                        hideProgressDialog();

                        Toast.makeText(getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_LONG).show();

                        isSessionExchangeRequestPresent = false;
                        lastSessionExchangeResponseTime = getCurrentTime();
                        VolleyRequestApplication.getInstance(getApplicationContext()).showErrorToast();
                    }
                }
        );
        VolleyRequestApplication.getInstance(this).addToRequestQueue(req);
    }

    private void handleSessionExchangeResponse(SessionExchangeResponse sessionExchangeResponse) {


        if (sessionExchangeResponse == null) {
            finish();
            return;
        }

        // A reply without an error object counts as success, but the screen only closes when the
        // status code string equals "200"; otherwise scanning goes on.
        boolean isSessionExchangeSuccessful = sessionExchangeResponse.getErrorResponse() == null;
        if (isSessionExchangeSuccessful) {


            boolean isFinished = sessionExchangeResponse.getStatusCode().equals("200");
            if (isFinished == true) {
                finish();
            }
        } else {

            // A non-empty server message is shown as a toast and the screen stays open, so the
            // user can scan again once the gate allows it.
            String message = sessionExchangeResponse.getErrorResponse().getMessage();


            if (message != null && !message.isEmpty()) {
                showToastMessage(message);
            }
        }
    }

    private void showProgressDialog(String waitingMessage) {
        // A new dialog is created for each request, and the field always holds the latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(waitingMessage);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // Must only run after showProgressDialog, since progressDialog starts null.
        progressDialog.dismiss();
    }

}
