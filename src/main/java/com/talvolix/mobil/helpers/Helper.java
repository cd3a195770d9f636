/*
 * Static helpers plus a per-instance table of service URLs that the screens share. Each new Helper
 * reads the server address preference once and derives every URL from it, so a changed server only
 * reaches Helper objects created afterwards. Preferences go through the default SharedPreferences
 * with synchronous commits, and reads of a missing key give an empty string or false. The static
 * fields carry state between screens: the last init answer and its completion flag, set by
 * initRequestVolley's response; the menu tree loaded by isMenuAvailableAlready; and content and
 * channel maps keyed by string.
 */
package com.talvolix.mobil.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.talvolix.mobil.LoginActivity;
import com.talvolix.mobil.MainActivity;
import com.talvolix.mobil.PlayerLiveExo;
import com.talvolix.mobil.R;
import com.talvolix.mobil.resItems.Channel;
import com.talvolix.mobil.resItems.Content;
import com.talvolix.mobil.resItems.InitResponse;
import com.talvolix.mobil.resItems.MenuTree;
import com.talvolix.mobil.resItems.Season;
import com.talvolix.mobil.volley.CacheManagerServiceData;
import com.talvolix.mobil.volley.VolleyReqJsonResString;
import com.talvolix.mobil.volley.VolleyRequestApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Shared helpers: the service URLs (built from the stored server address), preferences, login
 * state, caches shared by the screens, device measures and small formatting utilities.
 */
public class Helper {

	/**
	 * Provider code of a CDN list entry that streams over the Prirono P2P network.
	 */
	public static final int OCTO_CDN_TYPE = 2;

	public static final String SELECTED_URL = "com.talvolix.selectedUrl";
	public static int AdSkipButtonDelay = 5;
	/**
	 * Evaluated once, when the class loads, from the external storage root, so it does not follow
	 * a later change of that root.
	 */
	public static String DX_CONTENT_DIR = Environment.getExternalStorageDirectory().getPath() + "/DxContent";
	public static final int OCTO_PARAM_HQ = 2500;
	public static final int OCTO_PARAM_LQ = 800;
	public static final int OCTO_PARAM_TAB_HQ = 1500;

	/**
	 * initRequestVolley sets this and isInitCompleted together, and only when Gson produced a
	 * non-null answer; a failed or empty answer leaves the earlier value in place.
	 */
	public static InitResponse mInitResponse;
	public static boolean isInitCompleted = false;
	public static boolean isCompabilityChecked = false;
	public static boolean isUpdateChecked = false;
	/**
	 * Filled by isMenuAvailableAlready only when the stored tree passes all of its checks;
	 * otherwise that method leaves the current value unchanged.
	 */
	public static MenuTree menuTree;
	public static boolean isMenuUpdated = false;
	public static boolean HAS_LAYOUT_LAND = false;
	public static String TEMP_MULTIPLAY_SESSIONKEY = "";
	public static Map<String, List<Content>> ContentList = new HashMap<>();
	/**
	 * The channel pages by catalog; the same map as CacheManagerServiceData's channel cache, so
	 * dropping that cache drops these.
	 */
	public static Map<String, List<Channel>> channels = CacheManagerServiceData.getInstance().getLiveTvDataFromCache();
	/**
	 * Starts null; Helper itself never assigns it.
	 */
	public static List<Season> seasons;

	/**
	 * The server address with one trailing slash removed, so the suffixes below, which all start
	 * with '/', do not produce a double slash.
	 */
	private final String serviceReference;

	/**
	 * Instance fields rather than constants because they depend on the stored server; read them
	 * from a fresh Helper after the server preference changes.
	 */
	public String SERVICE_URL_INIT;
	public String SERVICE_URL_MENU;
	public String SERVICE_URL_GETSHOWCASE;
	public String SERVICE_URL_LOGIN;
	public String SERVICE_URL_LOGOUT;
	public String SERVICE_URL_REMEMBERPASSWORD;
	public String SERVICE_URL_QRCODE;
	public String SERVICE_URL_ISMULTILOGIN;
	public String SERVICE_URL_CONTENTS;
	public String SERVICE_URL_CONTENTDETAIL;
	public String SERVICE_URL_VERSIONS;
	public String SERVICE_URL_VOD_MULTI_DRM_CDN_LIST;
	public String SERVICE_URL_VOD_MULTI_DRM_TICKET;
	public String SERVICE_URL_LIVE_EVENTS;
	public String SERVICE_URL_LIVE_LIST;
	public String SERVICE_URL_LIVE_MULTI_DRM_CDN_LIST;
	public String SERVICE_URL_LIVE_MULTI_DRM_TICKET;
	public String SERVICE_URL_EVENT_MULTI_DRM_CDN_LIST;
	public String SERVICE_URL_EVENT_MULTI_DRM_TICKET;
	public String SERVICE_GET_TV_GUIDE_DAILY;
	public String SERVICE_URL_CHECK_COMPABILITY;
	public String SERVICE_URL_GCM_REGISTER;
	public String SERVICE_URL_SET_SERVER;
	public String SERVICE_URL_GETLOCATION;
	public String SERVICE_URL_SENDERRORLOG;
	public String SERVICE_URL_SEARCH;

	/**
	 * The URLs are built from the server address stored under DTPLAYINTSERVERURL (written by the
	 * server switch of the settings screen), or the default server when none is stored.
	 */
	public Helper() {
		// Takes the application-wide context from ApplicationTrack, which is why the constructor
		// needs no arguments.
		Context context = ApplicationTrack.get();
		// A missing key reads as an empty string, which the next check treats the same as an unset
		// server.
		String server = getPrefString(context, "DTPLAYINTSERVERURL");
		if (server.isEmpty())
			server = context.getString(R.string.default_server_url);
		// Example: a stored 'host/' becomes 'host', and the init URL below then becomes
		// 'host/api/init'.
		serviceReference = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;

		String api = serviceReference + "/api";
		SERVICE_URL_INIT = api + "/init";
		SERVICE_URL_MENU = api + "/menu";
		SERVICE_URL_GETSHOWCASE = api + "/showcase";
		// The login URL sits at the server root, not under /api like the others.
		SERVICE_URL_LOGIN = serviceReference + "/token";
		SERVICE_URL_LOGOUT = api + "/account/logout";
		SERVICE_URL_REMEMBERPASSWORD = api + "/account/rememberpassword";
		SERVICE_URL_QRCODE = api + "/account/qrcode";
		// Ends with a slash, ready for a path segment to be appended.
		SERVICE_URL_ISMULTILOGIN = api + "/sessions/";
		// These three URLs are identical; they differ only in how callers use them.
		SERVICE_URL_CONTENTS = api + "/contents";
		SERVICE_URL_CONTENTDETAIL = api + "/contents";
		SERVICE_URL_VERSIONS = api + "/contents";
		// Ends with a slash for an appended segment, unlike the ticket URL that follows.
		SERVICE_URL_VOD_MULTI_DRM_CDN_LIST = api + "/vod/";
		SERVICE_URL_VOD_MULTI_DRM_TICKET = api + "/vod/ticket";
		// Ends with the query parameter name, so the catalog value is appended directly.
		SERVICE_URL_LIVE_EVENTS = api + "/events?catalog=";
		SERVICE_URL_LIVE_LIST = api + "/channels";
		SERVICE_URL_LIVE_MULTI_DRM_CDN_LIST = api + "/channels";
		SERVICE_URL_LIVE_MULTI_DRM_TICKET = api + "/channels/ticket";
		SERVICE_URL_EVENT_MULTI_DRM_CDN_LIST = api + "/events";
		SERVICE_URL_EVENT_MULTI_DRM_TICKET = api + "/events/ticket";
		SERVICE_GET_TV_GUIDE_DAILY = api + "/guide/daily";
		SERVICE_URL_CHECK_COMPABILITY = api + "/compability";
		SERVICE_URL_GCM_REGISTER = api + "/gcm/register";
		// The trailing '#' is kept literally; nothing in this class substitutes it.
		SERVICE_URL_SET_SERVER = api + "/server/#";
		SERVICE_URL_GETLOCATION = api + "/location";
		SERVICE_URL_SENDERRORLOG = api + "/errorlog";
		SERVICE_URL_SEARCH = api + "/search";
	}

	/**
	 * The normalized server address this instance was built with, without the trailing slash.
	 */
	public String getServiceReferencev2() {
		return serviceReference;
	}

	// ---- preferences

	private static SharedPreferences getPreferences(Context context) {
		// All preference helpers below use this default file, except getGcmPreferences, which uses
		// its own 'gcm' file.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Never null: a missing key reads as an empty string.
	 */
	public static String getPrefString(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void putPrefString(Context context, String key, String value) {
		// commit() writes to disk synchronously on the calling thread; its boolean result is not
		// checked.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void removePrefString(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}

	public static boolean getPrefBoolean(Context context, String key) {
		// A missing key reads as false.
		return getPreferences(context).getBoolean(key, false);
	}

	public static void putPrefBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Drops the licence acceptances stored by other versions of the app ("LICENSE" + version code).
	 */
	public static void DeleteOldPreferences(Context context) {
		// Example: with version code 42 the key 'LICENSE42' is kept and 'LICENSE41' is removed, as
		// is any other key starting with 'LICENSE'. If the package info cannot be read, the kept
		// key is 'LICENSE0'.
		String current = "LICENSE" + getApplicationVersionCode(context);
		// All removals are gathered in one editor and written with a single commit after the loop.
		SharedPreferences.Editor editor = getPreferences(context).edit();
		for (String key : getPreferences(context).getAll().keySet()) {
			if (key.startsWith("LICENSE") && !key.equals(current))
				editor.remove(key);
		}
		editor.commit();
	}

	/**
	 * Kept apart from the default preferences in a private file named 'gcm'.
	 */
	public static SharedPreferences getGcmPreferences(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}

	/**
	 * Keeps the push registration id with the app version it was taken for, and as the
	 * registration_id preference that the registration upload sends.
	 */
	public static void storeRegistrationId(Context context, String registrationId) {
		// The id and the version code go into one editor and are committed together.
		getGcmPreferences(context).edit().putString("registration_id", registrationId)
				.putInt("appVersion", getApplicationVersionCode(context)).commit();
		// The same id is written a second time, to the default preferences, with its own commit.
		putPrefString(context, "registration_id", registrationId);
	}

	// ---- device and platform

	public static boolean isTablet(Context context) {
		// 600 dp of smallest width splits phones from tablets for the poster and item size helpers
		// below; the smallest width does not change with rotation.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean IsTablet(Context context) {
		return isTablet(context);
	}

	/**
	 * True on a TV or car device, where the system keeps the orientation.
	 */
	public static boolean isAuto(Context context) {
		int mode = ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType();
		return mode == Configuration.UI_MODE_TYPE_TELEVISION || mode == Configuration.UI_MODE_TYPE_CAR;
	}

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Diagonal of the screen in inches.
	 */
	public static double getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels divided by the physical dots per inch give inches per axis. Example: 1080 by 1920
		// at 420 dpi gives about 2.57 by 4.57 inches, a diagonal of about 5.24.
		double x = dm.widthPixels / (double) dm.xdpi;
		double y = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(x * x + y * y);
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's status bar dimension by name; 0 when that resource is not found.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getActionBarHeight(Context context) {
		TypedValue tv = new TypedValue();
		// Resolves the theme's action bar size attribute to pixels; 0 when the theme does not
		// define it.
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
		return 0;
	}

	public static int CalculatePixel(Context context, int dp) {
		// Example: 16 dp at density 2.75 gives 44 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int getLeftMenuHeaderSize(Context context) {
		// Screens under 7 inches diagonal get a 50 dp header, larger ones 62 dp, both converted to
		// pixels.
		return CalculatePixel(context, getScreenSize(context) < 7 ? 50 : 62);
	}

	/**
	 * Width and height of a poster in the catalogue grid: five columns on tablets, three on phones.
	 */
	public static Integer[] calculatePosterSize(Context context) {
		// Example: a 1080 px wide phone gives posters 360 px wide and 540 px tall; integer
		// division drops any leftover pixels.
		int width = context.getResources().getDisplayMetrics().widthPixels / (isTablet(context) ? 5 : 3);
		return new Integer[]{width, width * 3 / 2};
	}

	public static Integer[] calculateLiveSportItemSize(Context context) {
		// One item per row on phones and three on tablets, each half as tall as it is wide.
		// Example: a 1200 px wide tablet gives 400 by 200.
		int width = context.getResources().getDisplayMetrics().widthPixels / (isTablet(context) ? 3 : 1);
		return new Integer[]{width, width / 2};
	}

	public static Integer[] getPosterSizesForProductDetailPage(Context context) {
		// Six columns on tablets here, against five in the catalogue grid, with the same 2:3
		// shape.
		int width = context.getResources().getDisplayMetrics().widthPixels / (isTablet(context) ? 6 : 3);
		return new Integer[]{width, width * 3 / 2};
	}

	public static void hideSystemUI(View view, Context context) {
		// Immersive sticky mode: the bars hide, reappear briefly after a swipe and hide again,
		// while the layout flags let content draw where the bars were.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public static void showSystemUI(View view) {
		// Clears only the hide flags and keeps the layout flags, so content stays laid out under
		// the bars and does not jump when they return.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	public static String getPhoneId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String GetCustomClientId(Context context) {
		return getPhoneId(context);
	}

	public static String getApplicationVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// An empty name when the package info cannot be read.
		return info == null ? "" : info.versionName;
	}

	public static int getApplicationVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// 0 when the package info cannot be read.
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks only for the basic package info; a NameNotFoundException yields null,
			// which the two callers above turn into defaults.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * JSON text describing this app and device, posted to the init and registration calls.
	 */
	public static String CreateVersionString(Context context) {
		// Example output: {"app_version":"1.2","version_code":12,"os":"android",...}; os_version
		// carries the SDK number, not the release name.
		JSONObject version = new JSONObject();
		try {
			version.put("app_version", getApplicationVersionName(context));
			version.put("version_code", getApplicationVersionCode(context));
			version.put("os", "android");
			version.put("os_version", getAndroidVersion());
			version.put("device", Build.MODEL);
			version.put("language", Locale.getDefault().getLanguage());
		} catch (JSONException e) {
			// put throws only for a null key or a non-finite number, neither of which occurs here,
			// so the catch only logs.
			e.printStackTrace();
		}
		return version.toString();
	}

	public static boolean CheckInternetConnectionExistence(Context context) {
		// Null when no network is active; a network that exists but is not connected also gives
		// false.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkPlayServices(Context context) {
		// Any status other than SUCCESS, including one the user could resolve by updating, counts
		// as unavailable.
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	/**
	 * Push messages are wanted while the app's notifications are allowed in the system settings.
	 */
	public static boolean isUserWantsNotification(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	public static File createCachedDirectory(Context context) {
		// mkdirs() result is ignored, so an existing 'volley' directory is simply returned.
		File dir = new File(context.getCacheDir(), "volley");
		dir.mkdirs();
		return dir;
	}

	public static void deleteCachedFiles(Context context) {
		// Empties the whole cache directory, including the 'volley' directory, but keeps the cache
		// directory itself.
		deleteContents(context.getCacheDir());
	}

	private static void deleteContents(File dir) {
		// listFiles() gives null when the path is not a readable directory.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			// Recurses first because File.delete() removes a directory only once it is empty; the
			// results of delete are not checked.
			if (file.isDirectory())
				deleteContents(file);
			file.delete();
		}
	}

	public static boolean isOcto(Integer cdnType) {
		// A null cdnType gives false instead of an unboxing exception.
		return cdnType != null && cdnType == OCTO_CDN_TYPE;
	}

	public static boolean isLocationAzerbaijan(Context context) {
		// Compared without regard to case; a missing preference reads as empty and gives false.
		return "AZ".equalsIgnoreCase(getPrefString(context, "USERCOUNTRYCODE"));
	}

	// ---- user and session

	public static boolean isUserLogin(Context context) {
		// Needs both the login flag and a non-empty stored Authorization; the flag is stored as
		// the text 'true', not as a boolean preference.
		return "true".equals(getPrefString(context, "USERLOGIN")) && !getPrefString(context, "Authorization").isEmpty();
	}

	public static void RedirectToLoginActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// Starting an activity from a context that is not an activity, such as the application,
		// requires FLAG_ACTIVITY_NEW_TASK or the platform throws.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void RedirectToLoginActivity(Context context, String message) {
		// The toast is shown before navigating, so the message stays visible over the login
		// screen.
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		RedirectToLoginActivity(context);
	}

	public static void reDirectToMainPage(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP finishes any activities above an existing MainActivity in the task, so the
		// back stack ends at the main screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Posts the init call again (after a logout) and keeps its answer for the other screens.
	 */
	public static void initRequestVolley(final Context context) {
		JSONObject params = new JSONObject();
		try {
			// Reparses the version JSON text into an object for the request body; if that failed,
			// the empty object created above would be posted.
			params = new JSONObject(CreateVersionString(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A fresh Helper, so the URL follows the server preference as it is now.
		VolleyReqJsonResString request = new VolleyReqJsonResString(context, Request.Method.POST, new Helper().SERVICE_URL_INIT, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Gson returns null for empty input; a null answer leaves the earlier init
						// state untouched.
						InitResponse initResponse = new Gson().fromJson(response, InitResponse.class);
						if (initResponse != null) {
							mInitResponse = initResponse;
							isInitCompleted = true;
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a toast; mInitResponse and isInitCompleted keep their earlier values.
				VolleyRequestApplication.getInstance(context).showErrorToast();
			}
		});
		// Asynchronous: the method returns before the answer arrives, so mInitResponse cannot be
		// read right after calling it.
		VolleyRequestApplication.getInstance(context).addToRequestQueue(request);
	}

	/**
	 * Reads the menu tree stored under "MenuTree" into menuTree; true when it holds sections and was
	 * loaded for the device's current language.
	 */
	public static boolean isMenuAvailableAlready(Context context) {
		String stored = getPrefString(context, "MenuTree");
		if (stored.isEmpty())
			return false;
		MenuTree tree = new Gson().fromJson(stored, MenuTree.class);
		// Example: a tree saved with language 'en' is rejected after the device language changes
		// to 'de'.
		if (tree == null || isNullOrEmpty(tree.getMenu()) || !Locale.getDefault().getLanguage().equals(tree.getLanguage()))
			return false;
		// menuTree is replaced only after every check has passed.
		menuTree = tree;
		return true;
	}

	public static Intent getPlayerIntent(Context context) {
		return new Intent(context, PlayerLiveExo.class);
	}

	public static Intent getShareIntent(Context context, String title, String posterUrl) {
		// ACTION_SEND with plain text: the subject carries the title, and the body carries the
		// title with the decoded poster URL on the next line.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + DecodeUrl(posterUrl));
		return intent;
	}

	public static void sendAnalyticsEvent(Context context, String category, String action, String label) {
		((ApplicationTrack) context.getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
				.setCategory(category).setAction(action).setLabel(label).build());
	}

	// ---- messages

	public static void showErrorDialog(Context context, String message) {
		// Showing a dialog needs an activity context; the OK button only dismisses it.
		new AlertDialog.Builder(context).setTitle(R.string.str_info).setMessage(message)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * An "ERR:" answer of HTTPConnection is shown in the error dialog and reported as handled.
	 */
	public static boolean isHandleErrorMessages(String response, Context context) {
		// A null response, or one with any other prefix, is left for the caller to handle.
		if (response == null || !response.startsWith("ERR:"))
			return false;
		// Drops the four characters of 'ERR:'. Example: 'ERR:Session expired' shows 'Session
		// expired'.
		showErrorDialog(context, response.substring(4));
		return true;
	}

	// ---- text, dates and XML

	public static boolean IsNullOrWhiteSpace(String value) {
		// Text made only of whitespace counts as empty; trim() strips characters up to U+0020.
		return value == null || value.trim().isEmpty();
	}

	public static boolean isNullOrEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isEmailValid(String email) {
		// Null is invalid; otherwise the whole text must match the platform's email pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String DecodeUrl(String url) {
		try {
			// Decodes percent escapes and turns '+' into a space. Example: 'a%2Fb+c' gives 'a/b
			// c'.
			return URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// A malformed escape such as a lone '%' raises IllegalArgumentException, and the text
			// is then returned undecoded.
			return url;
		}
	}

	/**
	 * Parses text written in the given zone; null when it does not match the pattern.
	 */
	public static Date ConvertDateTimeFromZone1ToDefaultZone(String pattern, TimeZone zone, String text) {
		// Locale.US keeps digits and month names independent of the device language.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		// The zone tells the parser how to read the text; the resulting Date is an absolute
		// instant that shows in local time only when formatted later.
		format.setTimeZone(zone);
		try {
			return format.parse(text);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	/**
	 * The date as the local clock shows it in the pattern's precision.
	 */
	public static Date GetLocalDateTime(String pattern, Date date) {
		// No zone is set, so format and parse both use the device's default zone.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		try {
			// Formatting and then parsing back drops every field the pattern lacks. Example: with
			// 'yyyy-MM-dd' the time is cut to local midnight.
			return format.parse(format.format(date));
		} catch (ParseException e) {
			return date;
		}
	}

	public static String GetTimeFromUTCTimeDate(Date date, String pattern) {
		// Formats in the device's default zone with Locale.US.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * The attribute values of the root's child elements, in document order.
	 */
	public static String[] parseXMLByDOM(String xml, String root, String node, String attribute) {
		// Any parse failure gives null here and then an empty array.
		Document document = GetDomElement(xml);
		if (document == null)
			return new String[0];
		// getElementsByTagName searches the whole tree; only the first matching root is used.
		NodeList roots = document.getElementsByTagName(root);
		if (roots.getLength() == 0)
			return new String[0];
		// Takes elements with the node name at any depth below the root, not only its direct
		// children.
		NodeList nodes = ((Element) roots.item(0)).getElementsByTagName(node);
		String[] values = new String[nodes.getLength()];
		for (int i = 0; i < values.length; i++)
			values[i] = ((Element) nodes.item(i)).getAttribute(attribute);
		return values;
	}

	public static Document GetDomElement(String xml) {
		try {
			// The text is encoded to UTF-8 bytes before parsing; the default factory is not
			// namespace-aware, so tag names match exactly as written.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			// Every exception, including malformed XML and a null input, gives null.
			return null;
		}
	}
}
