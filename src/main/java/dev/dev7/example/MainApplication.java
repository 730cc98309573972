/*
 * Sets up process-wide state shared through statics: the application context, one Volley request
 * queue used by the screens, and V2rayController with a notification icon and a display name. It
 * also watches the process lifecycle. ProcessLifecycleOwner sends ON_STOP once the app as a whole
 * leaves the foreground and ON_START when it comes back, and the two handlers flip isUserPresent
 * and stop or start the two timer helpers in opposite order. ParentActivity.onStart writes
 * recentActivity.
 */
package dev.dev7.example;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zalvedex.org.R;

import dev.dev7.example.Helper.AdServerTimerHelper;
import dev.dev7.example.Helper.TimerHelper;
import dev.dev7.lib.v2ray.V2rayController;

public class MainApplication extends Application implements LifecycleObserver {

    public static Context context;
    public static Activity recentActivity;
    public static boolean isUserPresent;
    public static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        requestQueue = Volley.newRequestQueue(this);

        V2rayController.init(this, R.drawable.ic_alight, "Alight VPN");
        // Observing the process lifecycle rather than single activities means that moving between
        // screens does not fire these handlers.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        Log.e("life", "onAppBackgrounded");
        isUserPresent = false;
        TimerHelper.beginTimerCount();
        AdServerTimerHelper.beginTimerCount();

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        Log.e("life", "onAppForegrounded");
        isUserPresent = true;
        TimerHelper.endTimerCount();
        AdServerTimerHelper.endTimerCount();
    }

}
