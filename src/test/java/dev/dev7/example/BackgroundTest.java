/*
 * Drives the app's background behaviour on top of the AppHost setup. A push message is handed
 * straight to the messaging service. MainActivity is sent to the background after a run through
 * the ad server. The leave helper stops the activity and waits until the application's
 * isUserPresent flag drops. Both background tests then jump the main looper ten seconds, to
 * compare a user who stays away with one who returns in time.
 */
package dev.dev7.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.zalvedex.org.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import dev.dev7.example.Helper.ConnectToServerChecker;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppHost {

    @Test
    public void aPushMessageWithANotificationIsShownAsTheCustomNotificationAndADataOnlyOneIsNot() {
        // The service is built by Robolectric and onMessageReceived is called directly, so no
        // messaging transport takes part. A bundle with only a data key must post nothing.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Bundle data = new Bundle();
        data.putString("offer", "1");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(notifications).size());

        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Fast servers");
        message.putString("gcm.n.body", "Two new locations");
        service.onMessageReceived(new RemoteMessage(message));
        // The first posted notification's custom view is inflated with apply, so the title and
        // message views of the notification layout can be read.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("notification_channel", notification.getChannelId());
        assertEquals(R.layout.notification, notification.contentView.getLayoutId());
        View content = notification.contentView.apply(app, null);
        assertEquals("Fast servers", ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertEquals("Two new locations", ((TextView) content.findViewById(R.id.message)).getText().toString());
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }

    /** The app leaves the foreground as Android sees it: its visible activity stops. */
    private static void leave(ActivityController<?> activity) {
        activity.pause().stop();
        // 800 ms of paced looper steps give the process lifecycle's delayed stop report time to
        // arrive before the flag is checked.
        idleFor(800);
        assertFalse(MainApplication.isUserPresent);
    }

    @Test
    public void awayPastTheSplashTimeOutTheAdServerIsDroppedAndTheAppClosed() throws Exception {
        ActivityController<MainActivity> main = toMainThroughAdServer();
        leave(main);
        // One jump of ten seconds on the looper clock, without idleFor's real-time pacing, lets
        // the app's pending timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertFalse(ConnectToServerChecker.isConnectedToAdServer);
        // 4329 is the value AppHost writes before each test, so the state is back where a fresh
        // process starts.
        assertEquals(4329, States.getCurrentState());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void comingBackInTimeStopsBothTimers() throws Exception {
        ActivityController<MainActivity> main = toMainThroughAdServer();
        leave(main);
        // Resuming before the ten seconds pass must bring the flag back. It must also keep the ad
        // server connection and the 3813 state that toMainThroughAdServer left.
        main.start().resume();
        assertTrue(MainApplication.isUserPresent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertTrue(ConnectToServerChecker.isConnectedToAdServer);
        assertEquals(3813, States.getCurrentState());
        assertFalse(main.get().isFinishing());
    }
}
