package dev.dev7.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import dev.dev7.example.Helper.ConnectToServerChecker;

/**
 * The host's part, as Android does it around the app, shared by the tests and the start: the
 * backend replacement on the proxy port, the manifest's startup provider, and a launch of the
 * manifest's launcher activity. Robolectric has already created MainApplication.
 */
public abstract class AppHost {
    static final int PORT = Integer.getInteger("http.proxyPort");
    private static boolean backendStarted;
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startHost() throws Exception {
        if (!backendStarted) {
            try {
                BackendServer.start(PORT, Paths.get("src/test/resources/backend"), Paths.get("stubs/data"));
            } catch (BindException alreadyRunning) {
                // started by an earlier sandbox of this JVM
            }
            backendStarted = true;
        }
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        BackendServer.logs.clear();
        // The sandbox is reused between tests: what a new process would start with.
        States.LAST_V2RAY_STATE = 4329;
        ConnectToServerChecker.isConnectedToNormalServer = false;
        ConnectToServerChecker.isConnectedToAdServer = false;
        MainActivity.last = "";
        Class<?> foreign = Class.forName("dev.dev7.example.AdmobLoader.InterstitialAdLoaderPreOne");
        set(foreign, null, "interstitialAd", null);
        set(foreign, null, "isAdLoading", false);
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, owner, "startedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "resumedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "pauseSent", true);
        set(ProcessLifecycleOwner.class, owner, "stopSent", true);
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
        set(AppInitializer.class, null, "sInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.zalvedex.org.androidx-startup");
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The SIM's operator name, which picks the settings that the backend replacement sends. */
    void setOperator(String operator) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName(operator);
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Waits until the activity starts the next one, and starts it as Android would. */
    <T extends Activity> ActivityController<T> follow(Activity from, Class<T> next, long timeoutMs) {
        Intent[] started = new Intent[1];
        // Intents for the system's own screens (the permission request) have no component.
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null, timeoutMs);
        assertEquals(next.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(next, started[0]).setup();
    }

    /** Runs the main looper, its clock about as fast as the real one, until the condition holds. */
    static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        for (long waited = 0; !condition.getAsBoolean(); waited += step()) {
            assertTrue("timed out", waited < timeoutMs);
        }
    }

    static void idleFor(long ms) {
        for (long waited = 0; waited < ms; waited += step()) {
        }
    }

    private static long step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return 20;
    }

    /** The texts that the activity shows. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
