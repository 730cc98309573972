package dev.dev7.example;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start, run by the README's start command: the launcher activity, with the backend
 * replacement running, until the app settles on its next screen; prints that screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppHost {

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> splash = launch();
        Activity next = follow(splash, MainActivity.class, 30000).get();
        idleFor(1000);
        System.out.println(next.getClass().getSimpleName() + ", reached from " + splash.get().getClass().getSimpleName() + ", shows:");
        for (String text : visibleTexts(next.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
