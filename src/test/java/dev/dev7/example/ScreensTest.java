/*
 * Checks the two screens MainActivity opens, ConnectedActivity and DisConnectActivity, by reaching
 * them with follow and reading their views. The sharedText helper takes the next started intent,
 * requires it to be a chooser, and reads the text of the intent it wraps.
 */
package dev.dev7.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvedex.org.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dev.dev7.example.Helper.ApplicationHelper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppHost {

    /** The text that the activity's share chooser carries. */
    private static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theConnectedScreenShowsTheAddressSharesTheAppAndClosesWithItsExitButton() throws Exception {
        ActivityController<MainActivity> main = toMain("");
        main.get().connection.performClick();
        ConnectedActivity connected = follow(main, ConnectedActivity.class, 5000).get();

        // The address is polled because the screen fills it in only after it has started.
        idleUntil(() -> text(connected, R.id.txt_ip).equals("ip : 127.0.0.1"), 5000);
        assertEquals("Location : Tehran,Tehran", text(connected, R.id.txt_location));
        TextView status = connected.findViewById(R.id.txt_status_connected);
        assertEquals("You Are Connected", status.getText().toString());
        assertEquals(connected.getColor(R.color.colorGreen), status.getCurrentTextColor());

        connected.findViewById(R.id.img_directShare).performClick();
        // Each share button starts a chooser. The direct one carries ApplicationHelper's share
        // string, the other the store page address.
        assertEquals(ApplicationHelper.getShareUiString(app), sharedText(connected));
        connected.findViewById(R.id.img_playShare).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.zalvedex.org", sharedText(connected));

        View exit = connected.findViewById(R.id.img_exit);
        // The exit button starts invisible and shows within two seconds of paced looping. Tapping
        // it finishes ConnectedActivity.
        assertEquals(View.INVISIBLE, exit.getVisibility());
        idleFor(2000);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        assertTrue(connected.isFinishing());
    }

    @Test
    public void theDisconnectedScreenIsRedAndRecordsAUserSeenInIran() throws Exception {
        ActivityController<MainActivity> main = toMain("noads");
        main.get().connection.performClick();
        follow(main, ConnectedActivity.class, 5000);
        main.get().connection.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        // The flag is cleared before DisConnectActivity starts, so the poll below proves that
        // screen sets it again.
        ApplicationHelper.setIsIranian(app, false);

        DisConnectActivity disconnected = follow(main, DisConnectActivity.class, 5000).get();
        TextView status = disconnected.findViewById(R.id.txt_status_connected);
        assertEquals("You Are Disconnected", status.getText().toString());
        assertEquals(disconnected.getColor(R.color.colorRed), status.getCurrentTextColor());
        idleUntil(() -> ApplicationHelper.getIsIranian(app), 5000);
        assertEquals("ip : 127.0.0.1", text(disconnected, R.id.txt_ip));
    }
}
