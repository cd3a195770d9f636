/*
 * Exercises the account flows of the app as a user drives them through Robolectric: login and
 * logout, the login error messages, the password reminder, the periodic session check and login by
 * QR code. It relies on the server, waitFor and texts inherited from AppTest. The login state is
 * read back through Helper's preferences. Several tests log in through openLogin() and logIn()
 * before reaching the part they check, and some add users or codes on the server first. Waits go
 * through waitFor, and timers are driven by advancing the main looper, either inside a waitFor
 * condition or directly.
 */
package com.talvolix.mobil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.helpers.LeftMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * These two accounts are logged in with fixed passwords below, and the second one is expected
     * to be stored with user id 10002.
     */
    static final String AYSE = "ayse.demir@example.com";
    static final String MURAD = "murad.aliyev@example.com";

    @Before
    public void homeSection() {
        // The static menu selection outlives each test; resetting it to 0 keeps openLogin's wait
        // for the home screen's film button from depending on what an earlier test selected.
        LeftMenu.setSelectedMenuItem(0);
    }

    /** Starts the home screen and opens the login screen from its action bar, as a user does. */
    private LoginActivity openLogin() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen fills its buttons asynchronously, so the menu is used only after they
        // show.
        waitFor(() -> texts(home.findViewById(R.id.BtnMainFilm)).contains("Film"));
        shadowOf(home).clickMenuItem(R.id.menu_login);
        // The login screen is built from the intent that the menu click started.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void submit(Activity login, int button, String email, String password) {
        ((EditText) login.findViewById(R.id.editText_UserName)).setText(email);
        // A null password leaves the password field untouched, so the reminder screen, which
        // submits only an email through the same field id, can use this helper too.
        if (password != null)
            ((EditText) login.findViewById(R.id.editText_Password)).setText(password);
        login.findViewById(button).performClick();
    }

    @Test
    public void twoUsersLogInAndOut() {
        LoginActivity login = openLogin();
        submit(login, R.id.button_Login, AYSE, "Deniz2024");
        // The login screen finishes only on a successful login, so the wait also acts as the
        // success check.
        waitFor(login::isFinishing);
        assertTrue(Helper.isUserLogin(login));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> texts(home.findViewById(R.id.menuLeft_txtFooter)).contains(AYSE));
        // The login menu item is hidden while a user is logged in.
        assertFalse(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_login).isVisible());
        shadowOf(home).clickMenuItem(R.id.menu_logout);
        assertFalse(Helper.isUserLogin(home));
        // Logout takes effect at once and is confirmed with a toast.
        assertEquals(home.getString(R.string.info_userloggedout), ShadowToast.getTextOfLatestToast());

        LoginActivity second = openLogin();
        // The login screen opened after logout is prefilled with the last email used.
        assertEquals(AYSE, ((EditText) second.findViewById(R.id.editText_UserName)).getText().toString());
        submit(second, R.id.button_Login, MURAD, "Xezer77");
        waitFor(second::isFinishing);
        assertEquals(MURAD, Helper.getPrefString(second, "USEREMAIL"));
        // The user id is stored as a string.
        assertEquals("10002", Helper.getPrefString(second, "USERID"));
        assertTrue(Helper.isUserLogin(second));
    }

    @Test
    public void aPasswordWithFormCharactersLogsIn() {
        JsonObject user = new JsonObject();
        user.addProperty("email", "kerem.yildiz@example.com");
        // The password contains &, + and =, which would split or change the form fields unless it
        // is URL-encoded in the login request.
        user.addProperty("password", "Kum&Deniz+1=");
        user.addProperty("id", 10009);
        user.addProperty("country_code", "TR");
        // The user is added to the server's user list before anyone logs in as them.
        server.data("users").getAsJsonArray("users").add(user);

        LoginActivity login = logIn("kerem.yildiz@example.com", "Kum&Deniz+1=");
        assertTrue(Helper.isUserLogin(login));
        assertEquals("10009", Helper.getPrefString(login, "USERID"));
    }

    @Test
    public void anEmptyEmailAndAWrongPasswordGiveTheirMessages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, R.id.button_Login, "", "Deniz2024");
        // The empty email is reported at once without any wait, unlike the wrong password below,
        // whose message the test has to wait for.
        assertEquals(login.getString(R.string.alert_emptyEmail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        submit(login, R.id.button_Login, AYSE, "yanlis");
        waitFor(() -> "E-posta adresi veya sifre hatali.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(Helper.isUserLogin(login));
        // A failed login leaves the screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void theReminderAnswersAKnownAndAnUnknownAddress() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_RememberPassword).performClick();
        RememberPasswordActivity remember = Robolectric.buildActivity(RememberPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        submit(remember, R.id.button_gonder, "kimse@example.com", null);
        // An address with no account gets the server's error message in a dialog.
        waitFor(() -> "Bu e-posta adresiyle kayitli uye bulunamadi.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        submit(remember, R.id.button_gonder, AYSE, null);
        // A known address is confirmed with a toast, and the reminder screen then starts the login
        // screen.
        waitFor(() -> remember.getString(R.string.str_login_redirect).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(remember).getNextStartedActivity().getComponent().getClassName());
    }

    private LoginActivity logIn(String email, String password) {
        LoginActivity login = openLogin();
        submit(login, R.id.button_Login, email, password);
        waitFor(login::isFinishing);
        return login;
    }

    /**
     * Returns true so it can be chained with && inside a waitFor condition; each poll then moves
     * the main looper four minutes ahead, so the check's timer can fire.
     */
    private static boolean fourMinutesLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        return true;
    }

    @Test
    public void aSecondLoginOfTheSameUserMakesTheFirstSessionsCheckerLogOut() throws Exception {
        LoginActivity login = logIn(AYSE, "Deniz2024");
        // As the players do with the multi-play session key of a ticket answer.
        Helper.TEMP_MULTIPLAY_SESSIONKEY = server.account.sessionKey(Helper.getPrefString(login, "Authorization").substring(7));
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(login).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("DT-BROADCAST-EVENTS"));
        // The service is created and started with flags 0 and start id 1.
        SessionChecker checker = Robolectric.buildService(SessionChecker.class).create().startCommand(0, 1).get();
        // A clean answer has the check made again four minutes later.
        waitFor(() -> fourMinutesLater() && server.log.stream().filter(l -> l.endsWith("/check")).count() == 2);
        assertTrue(Helper.isUserLogin(login) && broadcasts.isEmpty());

        // A second password login of the same user, made outside the app, with the same form
        // fields the app would send.
        HttpURLConnection other = (HttpURLConnection) new URL(server.getUrl() + "/token").openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write(("grant_type=password&username=" + AYSE + "&password=Deniz2024").getBytes());
        }
        // A 200 answer means a new login was accepted, which should make the first session's next
        // check fail.
        assertEquals(200, other.getResponseCode());
        // The next check after that second login has to lead to a broadcast on the checker's
        // action.
        waitFor(() -> fourMinutesLater() && !broadcasts.isEmpty());
        assertEquals("Hesabiniza baska bir cihazdan giris yapildi.", broadcasts.get(0).getStringExtra("DT-BROADCAST-FRAUD-MESSAGE"));
        assertFalse(Helper.isUserLogin(login));
        // After logging the user out, the checker stops itself.
        assertTrue(shadowOf(checker).isStoppedBySelf());
    }

    @Test
    public void aFailedSessionCheckIsMadeAgainFourMinutesLater() {
        CatalogTest.logIn(server);
        Helper.TEMP_MULTIPLAY_SESSIONKEY = "unknown"; // the server answers 404 for a key it never issued
        Robolectric.buildService(SessionChecker.class).create().startCommand(0, 1);
        // The first check is made with the unknown key.
        waitFor(() -> server.log.contains("GET /api/sessions/unknown/check"));
        // The error answer has the check made again four minutes later, as a clean one does.
        waitFor(() -> fourMinutesLater() && server.log.stream().filter(l -> l.endsWith("/check")).count() == 2);
    }

    @Test
    public void theSettingsOpenTheQrScreenWhichAcceptsAnIssuedCodeOnce() {
        logIn(MURAD, "Xezer77");
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission, a back-facing camera2 entry, the camera feature flag and a legacy
        // camera info for id 0 give the QR screen a camera to open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The server issues the code before the QR screen is opened.
        String code = server.account.issueQrCode();

        PreferencesActivity settings = SettingsTest.openSettings();
        SettingsTest.click(settings, "pref_smart_tv_login");
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(QrCodeLoginActivity.class.getName(), started.getComponent().getClassName());
        QrCodeLoginActivity tv = Robolectric.buildActivity(QrCodeLoginActivity.class, started).setup().get();
        // The scan result is handed in directly with no camera frame, and a valid code finishes
        // the screen.
        tv.onQRCodeRead(code, null);
        waitFor(tv::isFinishing);

        // A second QR screen is started on its own through newInstance to submit the same code
        // again.
        QrCodeLoginActivity again = Robolectric.buildActivity(QrCodeLoginActivity.class, QrCodeLoginActivity.newInstance(app)).setup().get();
        again.onQRCodeRead(code, null);
        // The reused code is refused with a toast, and the screen stays open.
        waitFor(() -> "Gecersiz veya kullanilmis kod.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
