/*
 * Covers the app's start. launch starts the manifest's launcher activity, and follow waits until
 * it starts MainActivity. Each test picks settings through the SIM operator name or cuts the
 * backend off. It then checks the backend log, what ApplicationHelper stored, and what the
 * launcher screen or MainActivity shows.
 */
package dev.dev7.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvedex.org.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;
import dev.dev7.example.Helper.ApplicationHelper;
import dev.dev7.example.Helper.ConnectToServerChecker;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppHost {

    @Test
    public void startLoadsTheSettingsAndGoesOnToMainActivity() throws Exception {
        // An operator's name with a space and a slash still reaches the settings hosts as one name.
        setOperator("Irancell / MTN");
        ActivityController<? extends Activity> splash = launch();
        MainActivity main = follow(splash, MainActivity.class, 10000).get();

        // The launcher screen must have asked for the notification permission before moving on.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(BackendServer.logs.contains("settings request Irancell / MTN"));
        assertTrue(ApplicationHelper.getIsIranian(app));
        assertEquals("http://connectivity-check.example/generate_204", ApplicationHelper.getUrl(app));
        assertEquals("Amsterdam  Server 1", text(main, R.id.txt_country));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutBackendTheServiceUnavailableDialogShowsAfterTheSplashTimeOutAndRetries() throws Exception {
        cutBackendOff();
        ActivityController<? extends Activity> controller = launch();
        Activity splash = controller.get();
        // One second in, before the splash time-out, no dialog may show yet.
        idleFor(1000);
        assertNull(ShadowDialog.getLatestDialog());

        // A ten-second jump of the looper clock passes the splash time-out at once. The dialog
        // shows while the launcher screen stays open behind it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Service UnAvailable,Please try later", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(!splash.isFinishing());

        restoreBackend();
        // Retry with the backend restored must load the settings again and reach MainActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(controller, MainActivity.class, 10000);
    }

    @Test
    public void settingsThatAreNotJsonAreNotStoredAndTheAppGoesOnWithItsDefaults() throws Exception {
        MainActivity main = toMain("broken").get();
        // Nothing is stored from the reply, so the check address keeps its default. The country
        // text is just the two-space separator between an empty location and an empty name.
        assertNull(ApplicationHelper.getServerConfig(app));
        assertEquals("http://www.google.com", ApplicationHelper.getUrl(app));
        assertEquals("  ", text(main, R.id.txt_country));
    }

    @Test
    public void theSplashAdShowsAndClosesBeforeMainActivity() throws Exception {
        ActivityController<? extends Activity> splash = launch();
        // Before the splash time-out: only the closed ad goes on once the ad has loaded.
        follow(splash, MainActivity.class, 5000);
        // The progress text reads 100% when the splash ends through the closed ad.
        assertEquals("100%", text(splash.get(), R.id.text_view_progress));
    }

    @Test
    public void withoutASplashAdUnitSplashGoesStraightOn() throws Exception {
        setOperator("noads");
        ActivityController<? extends Activity> splash = launch();
        follow(splash, MainActivity.class, 5000);
        // Without a splash ad unit the progress stops at 70% and no ad is awaited.
        assertEquals("70%", text(splash.get(), R.id.text_view_progress));
    }

    @Test
    public void aSecondRunInIranConnectsToTheAdServerChecksItAndGoesOn() throws Exception {
        // The assertions read the second run: the ad server flag, the 3813 state and a success log
        // for ad-1.
        ActivityController<MainActivity> main = toMainThroughAdServer();

        assertTrue(ConnectToServerChecker.isConnectedToAdServer);
        assertEquals(3813, States.getCurrentState());
        assertTrue(BackendServer.logs.contains("adServer success ad-1"));
        assertEquals("Amsterdam  Server 1", text(main.get(), R.id.txt_country));
    }

    @Test
    public void whenTheAdServerCheckFailsTheNextAdServerIsTried() throws Exception {
        toMain("").pause().stop().destroy();
        ActivityController<? extends Activity> splash = launch();
        // The backend is cut while the first ad server's check runs, at 2313. Waiting for 4329
        // shows that attempt has failed before the backend returns.
        idleUntil(() -> States.getCurrentState() == 2313, 5000);
        cutBackendOff();
        idleUntil(() -> States.getCurrentState() == 4329, 5000);
        restoreBackend();

        follow(splash, MainActivity.class, 10000);
        // After that failure the stored ad server id has moved on to ad-2, whose check succeeds.
        assertEquals("ad-2", ApplicationHelper.getAdServerId(app));
        assertTrue(BackendServer.logs.contains("adServer success ad-2"));
        assertTrue(ConnectToServerChecker.isConnectedToAdServer);
    }
}
