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

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.sun.net.httpserver.HttpServer;
import dev.dev7.example.Helper.ConnectToServerChecker;

/**
 * The host's part, as Android does it around the app, shared by the tests and the start: the
 * backend replacement on the proxy port, the manifest's startup provider, and a launch of the
 * manifest's launcher activity. Robolectric has already created MainApplication.
 */
public abstract class AppHost {
    final Context app = RuntimeEnvironment.getApplication();
    private HttpServer backend;

    @Before
    public void startHost() throws Exception {
        backend = BackendServer.start(0, Paths.get("src/test/resources/backend"), Paths.get("stubs/data"));
        System.setProperty("http.proxyPort", String.valueOf(backend.getAddress().getPort()));
        BackendServer.logs.clear();
        // The sandbox is reused between tests: what a new process would start with.
        States.LAST_V2RAY_STATE = 4329;
        ConnectToServerChecker.isConnectedToNormalServer = false;
        ConnectToServerChecker.isConnectedToAdServer = false;
        MainActivity.last = "";
        // The user gave the VPN permission on an earlier run; the test of its request takes it back.
        ShadowVpnService.setPrepareResult(null);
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

    @After
    public void stopHost() {
        backend.stop(0);
    }

    /** Points the app's proxy at a port where nothing listens: no backend can be reached. */
    static void cutBackendOff() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    void restoreBackend() {
        System.setProperty("http.proxyPort", String.valueOf(backend.getAddress().getPort()));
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

    /** Waits until the activity starts the next one, starts it, and ends the first if it finished. */
    <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> next, long timeoutMs) {
        Intent[] started = new Intent[1];
        // Intents for the system's own screens (the permission request, a chooser) have no component.
        idleUntil(() -> (started[0] = shadowOf(from.get()).getNextStartedActivity()) != null && started[0].getComponent() != null, timeoutMs);
        assertEquals(next.getName(), started[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(next, started[0]).setup();
        if (from.get().isFinishing()) {
            from.pause().stop().destroy();
        }
        return controller;
    }

    /** Starts the app with the settings for that SIM operator, and follows it to MainActivity. */
    ActivityController<MainActivity> toMain(String operator) throws ClassNotFoundException {
        setOperator(operator);
        return follow(launch(), MainActivity.class, 10000);
    }

    /**
     * A second run of a user seen in Iran, after a first run stored settings that allow the ad
     * server: the splash connects to the ad server, then goes on to MainActivity.
     */
    ActivityController<MainActivity> toMainThroughAdServer() throws ClassNotFoundException {
        toMain("").pause().stop().destroy();
        return follow(launch(), MainActivity.class, 15000);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
