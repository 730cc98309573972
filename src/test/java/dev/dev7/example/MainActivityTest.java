/*
 * Exercises MainActivity's connect button and its dialogs against the backend replacement from
 * AppHost. Each test starts through toMain with a SIM operator name that picks the settings the
 * backend returns. Tests tap the connection view, then either follow the next started activity,
 * poll the looper with idleUntil, or read dialogs and toasts through Robolectric shadows.
 * Assertions read the States value, the ConnectToServerChecker flags, the values stored behind
 * ApplicationHelper and BackendServer.logs, all of which AppHost resets before each test.
 */
package dev.dev7.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvedex.org.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import backend.BackendServer;
import dev.dev7.example.AdmobLoader.AdmobManager;
import dev.dev7.example.Helper.ApplicationHelper;
import dev.dev7.example.Helper.ConnectToServerChecker;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHost {

    private static int imageOf(MainActivity main) {
        // getCreatedFromResId gives the resource the button image was loaded from, for comparison
        // with btn_on and btn_off.
        return shadowOf(main.connection.getDrawable()).getCreatedFromResId();
    }

    /** After the connecting animation, the button is opaque again. */
    private static void assertButtonFullyShown(MainActivity main) {
        // Both the view alpha and the image alpha are checked, since either one left below full
        // keeps the button faded.
        assertEquals(1f, main.connection.getAlpha(), 0f);
        assertEquals(255, main.connection.getImageAlpha());
    }

    private static String dialogText(Dialog dialog) {
        // The wait messages are read from the txt_dialog view of the dialog's layout.
        return ((TextView) dialog.findViewById(R.id.txt_dialog)).getText().toString();
    }

    @Test
    public void aTapConnectsChecksTheConnectionSendsTheLogAndOpensConnectedActivityAfterTheAd() throws Exception {
        ActivityController<MainActivity> controller = toMain("");
        MainActivity main = controller.get();
        main.connection.performClick();
        // MainActivity stays alive in its controller after ConnectedActivity starts. Its status
        // text, button image, background and progress bar can then be checked as the connection
        // left them.
        follow(controller, ConnectedActivity.class, 5000);
        assertEquals(3813, States.getCurrentState());
        assertTrue(ConnectToServerChecker.isConnectedToNormalServer);
        assertTrue(BackendServer.logs.contains("server success " + ApplicationHelper.getServerId(app)));
        assertEquals("CONNECTED", main.status.getText().toString());
        assertEquals(R.drawable.btn_on, imageOf(main));
        assertButtonFullyShown(main);
        assertEquals(R.drawable.background_connected, shadowOf(main.findViewById(R.id.lnl_bg).getBackground()).getCreatedFromResId());
        assertEquals(100, main.prg_server.getProgress());
    }

    @Test
    public void aTapWithoutTheVpnPermissionAsksForItAndConnectsOnceGiven() throws Exception {
        ActivityController<MainActivity> controller = toMain("noads");
        Intent prepare = new Intent("android.net.vpn.PREPARE");
        // A non-null prepare result makes VpnService.prepare return this intent, as when the
        // permission is not yet given.
        ShadowVpnService.setPrepareResult(prepare);
        controller.get().connection.performClick();
        idleFor(1000);
        assertEquals(4329, States.getCurrentState());
        // The activity must start this exact intent for a result, and the state stays 4329 while
        // the request is open.
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(prepare, request);

        ShadowVpnService.setPrepareResult(null);
        // The prepare result is cleared first so the next prepare call sees the permission as
        // given. RESULT_OK is then delivered as the system screen would.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
        follow(controller, ConnectedActivity.class, 5000);
        assertEquals(3813, States.getCurrentState());
    }

    @Test
    public void withNoStoredServerTheServerIsFetchedWhileTheDialogShowsThenConnected() throws Exception {
        ActivityController<MainActivity> controller = toMain("noserver");
        // With these settings no server config is stored, so a tap has to fetch one.
        assertNull(ApplicationHelper.getServerConfig(app));
        idleFor(1000);
        // A fetch that fails closes the dialog and says so; the next tap fetches again.
        cutBackendOff();
        controller.get().connection.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("Server List not found", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        restoreBackend();
        controller.get().connection.performClick();

        follow(controller, ConnectedActivity.class, 5000);
        // getShownDialogs keeps every dialog shown in the test, so the wait dialog is found
        // although it has closed.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialogText(dialog).equals("please wait for getting server")));
        assertTrue(BackendServer.logs.contains("server request Loopback_Telecom"));
        assertEquals("Amsterdam  Server 1", ApplicationHelper.getServerLocation(app) + "  " + ApplicationHelper.getServerName(app));
        assertEquals(3813, States.getCurrentState());
    }

    @Test
    public void afterAFailedCheckTheFailLogBringsTheNextServerWhichIsShownAndConnected() throws Exception {
        MainActivity main = toMain("failcheck").get();
        assertEquals("Berlin  Settings Server", text(main, R.id.txt_country));
        main.connection.performClick();

        // The country text changes only once the next server has been stored and shown. Polling it
        // waits out the failed check, the fail log and the reply.
        idleUntil(() -> text(main, R.id.txt_country).equals("Amsterdam  Server 1"), 10000);
        assertTrue(BackendServer.logs.contains("server fail "));
        assertEquals("server-1", ApplicationHelper.getServerId(app));
        // 2313 is the value the other tests wait for right after a tap.
        idleUntil(() -> States.getCurrentState() == 2313, 2000);
    }

    @Test
    public void whenTheFailLogCannotBeSentServerNotFoundOffersRetryAndOk() throws Exception {
        MainActivity main = toMain("failcheck").get();
        // The backend is cut after the settings have loaded, so the check fails as before but the
        // fail log cannot be sent.
        cutBackendOff();
        main.connection.performClick();

        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Server not found", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("ok", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(4329, States.getCurrentState());
    }

    @Test
    public void aTapWhileConnectingCancels() throws Exception {
        MainActivity main = toMain("noads").get();
        main.connection.performClick();
        // The second tap has to land while the state is 2313, before the first tap's connection is
        // made.
        idleUntil(() -> States.getCurrentState() == 2313, 2000);
        main.connection.performClick();
        idleFor(1000);

        assertEquals(4329, States.getCurrentState());
        assertEquals("DISCONNECTED", main.status.getText().toString());
        assertEquals(R.drawable.btn_off, imageOf(main));
        assertButtonFullyShown(main);
        // No activity was started, so the cancelled attempt opened no next screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void disconnectAsksFirstThenShowsTheAdAndOpensDisConnectActivity() throws Exception {
        ActivityController<MainActivity> controller = toMain("");
        MainActivity main = controller.get();
        main.connection.performClick();
        follow(controller, ConnectedActivity.class, 5000);

        main.connection.performClick();
        // Answering no must leave the connection as it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_no).performClick();
        idleFor(500);
        assertEquals(3813, States.getCurrentState());

        main.connection.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        // The disconnect wait message must show within a second of answering yes, before
        // DisConnectActivity starts.
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing() && dialogText(ShadowDialog.getLatestDialog()).equals("please wait for Disconnecting"), 1000);
        follow(controller, DisConnectActivity.class, 5000);
        assertEquals(4329, States.getCurrentState());
    }

    @Test
    public void theForeignAdShowsOnceBeforeConnecting() throws Exception {
        ActivityController<MainActivity> controller = toMain("");
        // The ad is used up at the tap itself, while the state is still 4329, so it comes before
        // the connection.
        assertTrue(AdmobManager.isForeignReadyToShow());
        controller.get().connection.performClick();
        assertFalse(AdmobManager.isForeignReadyToShow());
        assertEquals(4329, States.getCurrentState());

        follow(controller, ConnectedActivity.class, 5000);
        assertEquals(3813, States.getCurrentState());
    }

    @Test
    public void aTapWhileOnTheAdServerDropsItAndConnectsToTheNormalServer() throws Exception {
        ActivityController<MainActivity> controller = toMainThroughAdServer();
        assertTrue(ConnectToServerChecker.isConnectedToAdServer);
        controller.get().connection.performClick();

        follow(controller, ConnectedActivity.class, 5000);
        assertFalse(ConnectToServerChecker.isConnectedToAdServer);
        assertTrue(ConnectToServerChecker.isConnectedToNormalServer);
        assertTrue(BackendServer.logs.contains("server success " + ApplicationHelper.getServerId(app)));
    }

    @Test
    public void aNewerStoreVersionIsOfferedAndAForcedUpdateLeavesTheAppInstead() throws Exception {
        // The update settings bring a cancelable dialog with Later. The forceupdate settings bring
        // one that cannot be cancelled, and its negative button finishes MainActivity.
        toMain("update");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // A second toMain in the same test launches a new run, so the latest dialog is this run's.
        MainActivity main = toMain("forceupdate").get();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theRateDialogShowsFromTheThirdRunUntilTheUserAnswers() throws Exception {
        // toMain is the first run, and each setup of a new MainActivity after it is one more run.
        toMain("noads");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you like the app? Please rate it.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);

        // The dialog record is cleared so that a null latest dialog proves the fourth run showed
        // nothing.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
