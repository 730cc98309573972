/*
 * Runs the main VPN screen. One button starts, cancels or stops a V2Ray tunnel through
 * V2rayController, and a broadcast receiver on "V2RAY_CONNECTION_INFO" sends state changes back
 * into onConnected and onDisconnected. After a connect, checkConnection requests a configured URL
 * under a retry budget. Success goes to connectedSuccessfully, which shows an interstitial through
 * admobLoaderAC or opens ConnectedActivity; running out of retries goes to
 * notConnectedSuccessfully, which logs the failure and clicks the button again for the next
 * server. The steps are tied together by instance flags, static state in States and
 * ConnectToServerChecker, and delayed connection.callOnClick calls posted on a Handler.
 */
package dev.dev7.example;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zalvedex.org.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import dev.dev7.example.AdmobLoader.AdmobInterstitialLoadListener;
import dev.dev7.example.AdmobLoader.AdmobManager;
import dev.dev7.example.AdmobLoader.InterstitialAdLoaderAC;
import dev.dev7.example.AdmobLoader.InterstitialAdLoaderAD;
import dev.dev7.example.AdmobLoader.InterstitialAdLoaderPreOne;
import dev.dev7.example.AdmobLoader.OnCloseAdListener;
import dev.dev7.example.Helper.ApplicationHelper;
import dev.dev7.example.Helper.ConnectToServerChecker;
import dev.dev7.example.Helper.LogStateListener;
import dev.dev7.example.Helper.RateDialogHelper;
import dev.dev7.example.Helper.SendLogToBackend;
import dev.dev7.example.Helper.ServerHelper;
import dev.dev7.example.Helper.ServerResponseListener;
import dev.dev7.example.Helper.UpdateDialogHelper;
import dev.dev7.example.Helper.Validator;
import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.AppConfigs;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ParentActivity {
    /**
     * Static, so it outlives any single activity instance. The receiver sets it only while not on
     * the ad server, so it holds the last state that was acted on; a repeat of that state is
     * ignored.
     */
    public static String last = "";
    public ImageView connection;
    public ProgressBar prg_server;

    public TextView txt_country, txt_server;
    /**
     * isConnecting is true from a tap until connectedSuccessfully or onDisconnected; the click
     * handler reads it to tell a cancel apart from a disconnect. isAllowedChangeServer is cleared
     * on cancel so getNewServerAndTryConnect stops clicking again.
     */
    public boolean isAllowedChangeServer, isConnected, isConnecting;
    public boolean isInMainActivity;
    public boolean isOnDisconnecting = false;
    public boolean isStatusTapToConnect;
    public ImageView privacyButton, shareButton;
    public TextView status;
    public TelephonyManager tm;
    public boolean canCallBC;
    /**
     * Read once in onCreate from the stored check-IP setting. checkConnection also reads it before
     * retrying, so false stops further probes after an error.
     */
    public boolean isCheckConnectionAllowed;
    public String serverConf;
    /**
     * retryNumber is the probe budget. It is reloaded from ApplicationHelper on each connect
     * attempt and in notConnectedSuccessfully, and decremented once per failed probe in
     * checkConnection.
     */
    public int responseTimeOut, retryNumber;
    private BroadcastReceiver v2rayBroadCastReceiver;
    private ProgressBar progressBar;
    /**
     * Running total for the progress bar; setProgressPercentage adds to it rather than setting it.
     * It is reset to 0 on a new tap and when retries run out.
     */
    private int currentProgress = 0;
    private Animator connectingAnimator;
    /**
     * Used by isPermissionGranted to show the system VPN consent screen. RESULT_OK is turned into
     * a boolean for onPermissionAllowed, which repeats the click on grant.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                boolean isAllowed = (result.getResultCode() == RESULT_OK);
                onPermissionAllowed(isAllowed);
            }
    );
    private boolean isAdmobActive;
    private TextView txt_dialog;
    private LinearLayout lnl_bg;
    /**
     * When false, connectedSuccessfully skips the connect interstitial and opens ConnectedActivity
     * directly. onCreate sets it, onDisconnected sets it back to true, and so does onResume unless
     * the state is 3813.
     */
    private boolean isAdmobLoaderAllowed;
    private Dialog dialogAC;
    private int adServerRunCount;
    private Dialog dialogBar;
    private String android_id;
    private String country;
    private String isp;
    private boolean isLogAllowed;
    private TextView txt_sendSpeed;
    private TextView txt_recieveSpeed;
    private String sendSpeed;
    private String recieveSpeed;
    private InterstitialAd interstitialAd;
    private Dialog dialogAD;
    private Dialog confirmDialog;
    private String city;
    private String org;
    private String operatorname;
    private String countryCode;
    private int runCount;
    /**
     * ISP and location from getNetworkDetail with spaces replaced by underscores, or "unknown" if
     * the lookup failed. They stay null until the asynchronous request finishes.
     */
    private String mainIsp, mainCountry;
    /**
     * Guards for admobLoaderAD and admobLoaderAC, each shared between a timeout timer and the ad
     * callbacks. Whichever sets it first acts; the later ones mostly do nothing.
     */
    public boolean isAdmobTimeOutAD = false;
    public boolean isAdmobTimeOutAC = false;
    private Dialog nullConfDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hide status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        txt_sendSpeed = findViewById(R.id.txt_sentSpeed);
        txt_recieveSpeed = findViewById(R.id.recive_speed);
        serverConf = ApplicationHelper.getServerConfig(this);

        isAdmobActive = ApplicationHelper.getIsAdmobActive(this);
        // If the activity is created while the state is 3813 and the normal-server flag is already
        // set, no connect ad should run. The connectedSuccessfully call further down then goes
        // straight to ConnectedActivity.
        if (States.LAST_V2RAY_STATE == 3813 && ConnectToServerChecker.isConnectedToNormalServer) {
            isAdmobLoaderAllowed = false;
        } else {
            isAdmobLoaderAllowed = true;
        }
        ApplicationHelper.increaseRunCount(this);
        android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.e("aid", "device id is : " + android_id);
        isLogAllowed = ApplicationHelper.getIsLogAllowed(this);
        isCheckConnectionAllowed = ApplicationHelper.getIsCheckIp(this);
        Log.e("aid", "locationServer is : " + ApplicationHelper.getServerLocation(this));
        Log.e("aid", "server id is :" + ApplicationHelper.getServerId(this));

        txt_country = findViewById(R.id.txt_country);
        txt_country.setText(ApplicationHelper.getServerLocation(this) + "  " + ApplicationHelper.getServerName(this));
        connection = findViewById(R.id.btn_connection);
        progressBar = findViewById(R.id.prg_server);

        status = findViewById(R.id.txt_status);
        txt_server = findViewById(R.id.txt_sever);
        prg_server = findViewById(R.id.prg_server);
        lnl_bg = findViewById(R.id.lnl_bg);
        // The alpha animator pulses the button. checkConnection and onConnecting start it; the
        // cancel, connect and disconnect paths stop it.
        connectingAnimator = AnimatorInflater.loadAnimator(this, R.animator.alpha);
        connectingAnimator.setTarget(connection);

        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        operatorname = tm.getSimOperatorName();
        Log.e("log", "operatorname is :" + operatorname);
        // The update dialog is offered only when a store version has been saved.
        if (ApplicationHelper.getStoreVersion(this) != null) {
            UpdateDialogHelper.showUpdateDialogIfAllowed(this);
        }
        //RateDialog
        RateDialogHelper.showRateDialogIfAllowed(this);

        // Starts an asynchronous lookup, so isp and mainIsp may still be null when the URL below
        // is built or when the null-config path fetches servers.
        getNetworkDetail();
        // Each builder assigns txt_dialog, so after these three calls it points at the text view
        // of nullConfDialog.
        AcDialog();
        ADDialog();
        nullConfDialog();
        //V2RAY READ BROADCAST RECEIVER
        v2rayBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String currentState;
                try {
                    // A missing extra or a missing STATE value throws here. That case stops V2Ray
                    // and is handled as a disconnect.
                    currentState = intent.getExtras().getSerializable("STATE").toString();
                } catch (Exception e) {
                    V2rayController.StopV2ray(MainActivity.this);
                    currentState = "V2RAY_DISCONNECTED";
                }
                // Traffic figures are only stored here; checkConnection copies them into the speed
                // labels once a probe succeeds.
                sendSpeed = intent.getExtras().getString("UPLOAD_TRAFFIC");
                recieveSpeed = intent.getExtras().getString("DOWNLOAD_TRAFFIC");

                // The state is handled only when it differs from last and the tunnel is not on the
                // ad server. While on the ad server, last is not updated, so the first state after
                // leaving it is still processed.
                if (currentState != last) {
                    if (!ConnectToServerChecker.isConnectedToAdServer) {
                        last = currentState;
                        switch (currentState) {
                            case "V2RAY_CONNECTED":
                                Log.e("alit", "V2RAY_CONNECTED Main");
                                States.updateStates(AppConfigs.V2RAY_STATES.V2RAY_CONNECTED);
                                onConnected();
                                break;
                            // Connecting only updates States; the screen keeps whatever the click
                            // path set.
                            case "V2RAY_CONNECTING":
                                States.updateStates(AppConfigs.V2RAY_STATES.V2RAY_CONNECTING);
                                Log.e("alit", "V2RAY_DISCONNECTED Main");
                                break;
                            case "V2RAY_DISCONNECTED":
                                Log.e("alit", "V2RAY_DISCONNECTED Main");
                                States.updateStates(AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED);
                                onDisconnected();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };
        // Registered as not exported, so other apps cannot send these broadcasts to it; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, v2rayBroadCastReceiver, new IntentFilter("V2RAY_CONNECTION_INFO"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Rebuilds the connected screen when the activity is created while a normal-server tunnel
        // is already up.
        if (States.getCurrentState() == 3813 && ConnectToServerChecker.isConnectedToNormalServer) {
            connectedSuccessfully();
        }

        String url = "http://backend.example/api/GetServer/app" + "/" + isp + "/" + operatorname;
        Log.e("server", "url is ==>>> " + url);
        //Connect to Server onclick
        connection.setOnClickListener(v -> {

            Log.e("log", "connected to ad server : " + ConnectToServerChecker.isConnectedToAdServer);
            // isPermissionGranted returns true when it had to launch the consent screen. In that
            // case this tap does nothing more, and onPermissionAllowed repeats the click once the
            // user answers.
            if (!isPermissionGranted()) {
                Log.e("log", "allowed");
                if (States.getCurrentState() == 4329) {
                    currentProgress = 0;
                    // A preloaded foreign interstitial is shown first. When it closes, the click
                    // is repeated after 100 ms, so the handler runs again from the top.
                    if (AdmobManager.isForeignReadyToShow()) {
                        Log.e("log", "bc ready to show");

                        InterstitialAdLoaderPreOne.show(new OnCloseAdListener() {
                            @Override
                            public void onCloseAd() {

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        connection.callOnClick();
                                    }
                                }, 100);
                            }
                        }, MainActivity.this);

                    } else {
                        // Flags are set before the tunnel starts so that onConnected and
                        // checkConnection see an attempt in progress with a full retry budget.
                        // serverConf is re-read so a server saved by getNewServerAndTryConnect's
                        // flow is used.
                        isConnecting = true;
                        isStatusTapToConnect = true;
                        retryNumber = ApplicationHelper.getRetryNumber(this);
                        isAllowedChangeServer = true;
                        serverConf = ApplicationHelper.getServerConfig(this);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // With no saved config, a waiting dialog is shown while the server
                                // list is fetched with mainIsp and the operator name. On success
                                // the config is re-read and started after 200 ms; on failure only
                                // a toast appears and isConnecting stays true.
                                if (serverConf != null) {
                                    V2rayController.StartV2ray(MainActivity.this, "Default", serverConf, null);
                                } else {
                                    nullConfDialog.show();
                                    ServerHelper.getServerJsonFromBackend(MainActivity.this, mainIsp, operatorname, new ServerResponseListener() {
                                        @Override
                                        public void onResponse(String response) {
                                            nullConfDialog.cancel();
                                            serverConf = ApplicationHelper.getServerConfig(MainActivity.this);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    V2rayController.StartV2ray(MainActivity.this, "Default", serverConf, null);
                                                }
                                            }, 200);
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                            nullConfDialog.cancel();
                                            Toast.makeText(MainActivity.this, "Server List not found", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }, 200);
                    }
                } else if (isConnecting) {
                    connectingAnimator.cancel();
                    canCallBC = false;
                    isStatusTapToConnect = false;
                    isAllowedChangeServer = false;
                    prg_server.setVisibility(View.INVISIBLE);
                    txt_server.setText("you are disconnected,tap to connect");
                    V2rayController.StopV2ray(this);
                    connection.setAlpha(1f);
                    if (dialogAC != null) {
                        dialogAC.dismiss();
                    }
                } else {
                    // Connected case: a normal server asks the user to confirm, while an ad-server
                    // tunnel is stopped and a normal connection is started.
                    Log.e("log", "else connecting");
                    if (!ConnectToServerChecker.isConnectedToAdServer) {
                        Log.e("log", "isConnectedToAdServer false");
                        confirmDisconnect();
                    } else {
                        if (AdmobManager.isForeignReadyToShow()) {
                            Log.e("log", "bc ready to show adserver");
                            // If a foreign interstitial is ready, the ad-server tunnel is stopped
                            // after it closes, and the click is repeated after 200 ms. The
                            // ad-server flag is now false, so the next pass goes through the
                            // normal paths.
                            AdmobManager.showForeignInterstitial(new OnCloseAdListener() {
                                @Override
                                public void onCloseAd() {
                                    V2rayController.StopV2ray(MainActivity.this);
                                    ConnectToServerChecker.isConnectedToAdServer = false;
                                    //startConnect again
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            connection.callOnClick();
                                        }
                                    }, 200);
                                }
                            }, MainActivity.this);

                        } else {
                            // Without an ad, the tunnel is stopped and restarted after 200 ms with
                            // the current serverConf. The flags are reset the same way as a fresh
                            // tap.
                            V2rayController.StopV2ray(this);
                            ConnectToServerChecker.isConnectedToAdServer = false;
                            //startConnect again
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isConnecting = true;
                                    isStatusTapToConnect = true;
                                    retryNumber = ApplicationHelper.getRetryNumber(MainActivity.this);
                                    isAllowedChangeServer = true;
                                    V2rayController.StartV2ray(getApplicationContext(), "Default", serverConf, null);
                                }
                            }, 200);
                        }

                    }

                }
            } else {
                Log.e("log", "permission not allowed");
            }
        });
    }


    //AcDialog
    public void AcDialog() {
        dialogAC = new Dialog(this);
        dialogAC.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogAC.setContentView(R.layout.dialog);
        dialogAC.setCancelable(false);
        txt_dialog = dialogAC.findViewById(R.id.txt_dialog);
        txt_dialog.setText("please wait for connecting");
    }

    /**
     * Builds the same kind of dialog for the disconnect interstitial and gives it its own wait
     * text.
     */
    public void ADDialog() {
        dialogAD = new Dialog(this);
        dialogAD.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogAD.setContentView(R.layout.dialog);
        dialogAD.setCancelable(false);
        txt_dialog = dialogAD.findViewById(R.id.txt_dialog);
        txt_dialog.setText("please wait for Disconnecting");
    }

    /**
     * Builds the wait dialog shown while a server config is fetched or a failure log is sent.
     */
    public void nullConfDialog() {
        nullConfDialog = new Dialog(this);
        nullConfDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        nullConfDialog.setContentView(R.layout.dialog);
        nullConfDialog.setCancelable(false);
        txt_dialog = nullConfDialog.findViewById(R.id.txt_dialog);
        txt_dialog.setText("please wait for getting server");
    }
    //on connected to V2Ray

    public void onConnected() {
        Log.e("log", "onConnected MainActivity");
        isStatusTapToConnect = false;
        canCallBC = false;
        isConnecting = true;
        retryNumber = ApplicationHelper.getRetryNumber(this);
        if (ApplicationHelper.getIsCheckIp(this)) {
            if (isCheckConnectionAllowed && isAdmobLoaderAllowed) {
                isConnecting = true;
                checkConnection();
            } else {
                Log.e("log", "isAdmobLoaderAllowed false in onConnected");
                connectedSuccessfully();
            }
        } else {
            connectedSuccessfully();
        }
    }

    /**
     * Puts the screen into a connecting look and starts the button pulse. It does not touch the
     * retry budget or the tunnel.
     */
    public void onConnecting() {
        connectingAnimator.start();
        Log.e("log", "onConnecting MainActivity");
        isConnected = false;
        isStatusTapToConnect = false;
        isConnecting = true;
        status.setText("CONNECTING...");
        canCallBC = false;
        status.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    /**
     * Resets everything to disconnected. It clears the static normal-server flag and re-enables
     * the ad loader so the next successful connect can show an ad again.
     */
    public void onDisconnected() {
        connectingAnimator.cancel();
        Log.e("log", "onDisconnected MainActivity");
        ConnectToServerChecker.isConnectedToNormalServer = false;
        isAdmobLoaderAllowed = true;
        isConnected = false;
        canCallBC = true;
        connection.setAlpha(1f);
        isConnecting = false;
        isStatusTapToConnect = true;
        status.setText("DISCONNECTED");
        txt_server.setText("");
        prg_server.setVisibility(View.INVISIBLE);
        status.setTextColor(getResources().getColor(R.color.colorRed));
        connection.setImageResource(R.drawable.btn_off);
        lnl_bg.setBackgroundResource(R.drawable.background_disconnect);
    }

    /**
     * A grant repeats the click so the original tap goes on to connect; a denial only shows a
     * toast.
     */
    public void onPermissionAllowed(boolean isAllowed) {

        String message;
        if (isAllowed) {
            message = "Permission  granted.";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            connection.callOnClick();
        } else {
            message = "Permission not granted";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A new dialog is built each time. Yes either starts the disconnect ad flow or stops at once
     * and opens DisConnectActivity; No only closes the dialog.
     */
    public void confirmDisconnect() {
        confirmDialog = new Dialog(this);
        confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirmDialog.setContentView(R.layout.confirm_dis_dialog);

        TextView txt_yes = confirmDialog.findViewById(R.id.txt_yes);
        TextView txt_no = confirmDialog.findViewById(R.id.txt_no);
        confirmDialog.show();

        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad path runs only when a valid interstitial ID is stored and ads are active.
                // In the direct path the activity reference in InterstitialAdLoaderAD is cleared
                // before leaving.
                boolean isAdm = Validator.isValid(ApplicationHelper.getAdmobInterstitialAD(MainActivity.this));
                if (isAdm && isAdmobActive) {
                    admobLoaderAD();
                    confirmDialog.cancel();
                } else {
                    V2rayController.StopV2ray(getApplicationContext());
                    InterstitialAdLoaderAD.setActivity(null, null);
                    Intent intent = new Intent(MainActivity.this, DisConnectActivity.class);
                    startActivity(intent);
                }

            }
        });
        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.cancel();

            }
        });

    }

    /**
     * VpnService.prepare returns null when consent already exists. So this returns true only when
     * the consent screen had to be launched.
     */
    public boolean isPermissionGranted() {

        Intent vpnPrepareIntent = VpnService.prepare(getApplicationContext());
        if (vpnPrepareIntent != null) {
            activityResultLauncher.launch(vpnPrepareIntent);
        }
        return vpnPrepareIntent != null;
    }

    /**
     * Races a timeout against the disconnect ad load. With a splash timeout of 5 the timer fires
     * after 5000 ms; if no callback has set the flag and the user is in the app, it stops the
     * tunnel and opens DisConnectActivity without an ad.
     */
    public void admobLoaderAD() {

        isAdmobTimeOutAD = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdmobTimeOutAD) {
                    if (MainApplication.isUserPresent) {
                        isAdmobTimeOutAD = true;
                        V2rayController.StopV2ray(getApplicationContext());
                        txt_server.setText("");
                        dialogAD.dismiss();
                        Intent intent = new Intent(MainActivity.this, DisConnectActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }, ApplicationHelper.getSplashTimeOut(this) * 1000);


        AdmobManager.loadAD(this, new AdmobInterstitialLoadListener() {
            @Override
            public void onAdLoadingStart() {
                Log.e("log", "onAdLoadingStart AD");
                if (dialogAD != null) {
                    dialogAD.show();
                }
                Toast.makeText(MainActivity.this, "Dont leave Application while Disconnecting", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onLoadedAd(InterstitialAd ad) {
                Log.e("log", "onLoadedAd AD");
                // The ad is shown only if the timer has not already moved on.
                // InterstitialAdLoaderAD then handles the full-screen callbacks.
                if (!isAdmobTimeOutAD) {
                    isAdmobTimeOutAD = true;
                    dialogAD.dismiss();
                    InterstitialAdLoaderAD.fullScreenCallBack(MainActivity.this, ad);
                }
            }

            @Override
            public void onFailToLoadAd() {
                Log.e("log", "onFailToLoadAd AD");
                if (!isAdmobTimeOutAD) {
                    isAdmobTimeOutAD = true;
                    dialogAD.dismiss();
                    V2rayController.StopV2ray(getApplicationContext());
                    if (MainApplication.isUserPresent) {
                        Intent intent = new Intent(MainActivity.this, DisConnectActivity.class);
                        startActivity(intent);
                    }
                    txt_server.setText("");
                } else {
                    isAdmobTimeOutAD = true;
                    V2rayController.StopV2ray(MainActivity.this);
                    txt_server.setText("");
                    dialogAD.dismiss();
                }
                isAdmobTimeOutAD = true;
                V2rayController.StopV2ray(MainActivity.this);
                txt_server.setText("");
                dialogAD.dismiss();
            }

            // Closing the disconnect ad finishes the disconnect and opens DisConnectActivity.
            @Override
            public void onCloseAd() {
                Log.e("log", "onCloseAd AD");
                txt_server.setText("");
                V2rayController.StopV2ray(getApplicationContext());
                Intent intent = new Intent(MainActivity.this, DisConnectActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Connect counterpart of admobLoaderAD: a splash-timeout timer and the ad callbacks compete
     * through isAdmobTimeOutAC, and every outcome leads to ConnectedActivity. The one exception is
     * a user who stays away after the ad loads.
     */
    public void admobLoaderAC() {

        Log.e("aid", "success log send to server");
        isAdmobTimeOutAC = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdmobTimeOutAC) {
                    if (MainApplication.isUserPresent) {
                        Log.e("log", "timeOut in AC");
                        isAdmobTimeOutAC = true;
                        dialogAC.dismiss();
                        Intent intent = new Intent(MainActivity.this, ConnectedActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }, ApplicationHelper.getSplashTimeOut(this) * 1000);
        AdmobManager.loadAC(this, new AdmobInterstitialLoadListener() {
            @Override
            public void onAdLoadingStart() {
                Log.e("log", "onAdLoadingStart AC before check isAdmobTimeOut");
                if (!isAdmobTimeOutAC) {
                    Log.e("log", "onAdLoadingStart AC");
                    // The wait dialog and toast appear only after 100 ms and only if the timer has
                    // not fired yet.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialogAC.show();
                            Toast.makeText(MainActivity.this, "Dont leave Application while connecting", Toast.LENGTH_LONG).show();

                        }
                    }, 100);


                }
            }


            @Override
            public void onLoadedAd(InterstitialAd ad) {
                Log.e("log", "onLoadedAd AC");
                if (!isAdmobTimeOutAC) {
                    // If the user has left when the ad loads, it waits 10 s. If they are still
                    // away, the tunnel is stopped, the loader flags are reset and the activity
                    // finishes. If they came back, nothing runs here, and the splash timer may
                    // still act if it has not fired.
                    if (MainApplication.isUserPresent) {
                        isAdmobTimeOutAC = true;
                        dialogAC.dismiss();
                        InterstitialAdLoaderAC.fullScreenCallBack(MainActivity.this, ad);
                    } else {
                        //wait for 10 seconds if user not present
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!MainApplication.isUserPresent) {
                                    V2rayController.StopV2ray(MainActivity.this);
                                    dialogAC.cancel();
                                    isAdmobTimeOutAC = true;
                                    ConnectToServerChecker.isConnectedToNormalServer = false;
                                    InterstitialAdLoaderAC.isAdLoading = false;
                                    InterstitialAdLoaderAC.isAdLoaded = false;
                                    Toast.makeText(MainActivity.this, "Dont leave Application while connecting", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        }, 10000);
                    }
                }

            }

            @Override
            public void onFailToLoadAd() {
                // A failed load counts as a plain success and opens ConnectedActivity, unless the
                // timer already did.
                if (!isAdmobTimeOutAC) {
                    isAdmobTimeOutAC = true;
                    dialogAC.dismiss();
                    Intent intent = new Intent(MainActivity.this, ConnectedActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onCloseAd() {
                Intent intent = new Intent(MainActivity.this, ConnectedActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Probes connectivity through the tunnel and adds 20 to the progress on each call. A first
     * call gives 20, one retry gives 40, and success then adds 100.
     */
    private void checkConnection() {
        connection.setImageResource(R.drawable.btn_connecting_n);
        status.setText("Connecting ...");
        status.setTextColor(getResources().getColor(R.color.colorYellow));
        connectingAnimator.start();
        setProgressPercentage(20);
        Log.e("el", "checkConnection");
        txt_server.setText("checking server connection ...");
        txt_server.setTextColor(getResources().getColor(R.color.colorWhite));
        prg_server.setVisibility(View.VISIBLE);
        isConnecting = true;
        String url = ApplicationHelper.getUrl(this);
        Log.e("elph", "url is :" + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A success preloads the foreign interstitial for later taps. The result counts
                // only if the state is still 3813; a response arriving after the tunnel dropped is
                // ignored.
                AdmobManager.preLoadForeign(MainActivity.this);
                if (States.getCurrentState() == 3813) {
                    txt_sendSpeed.setText(sendSpeed);
                    txt_recieveSpeed.setText(recieveSpeed);
                    ConnectToServerChecker.isConnectedToNormalServer = true;
                    setProgressPercentage(100);

                    Log.e("elph", "onResponse in check");
                    // Both branches call connectedSuccessfully; logging only adds the success
                    // report before it.
                    if (isLogAllowed) {
                        sendSuccessLogToServer();
                        connectedSuccessfully();
                        Log.e("log", "sendSuccessLogToServer");
                    } else {
                        connectedSuccessfully();
                    }

                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("net", "onErrorResponse ");
                error.printStackTrace();
                // Each failure uses one unit of the budget. With retryNumber 3 the failures leave
                // 2 and 1, so it retries; the third leaves 0 and gives up, making three requests
                // in all.
                retryNumber--;
                Log.e("net", "retryNumber" + retryNumber);
                if (retryNumber > 0) {
                    if (isCheckConnectionAllowed) {
                        checkConnection();
                    }
                } else {
                    currentProgress = 0;
                    notConnectedSuccessfully();
                }
            }

        });

        // The timeout from ApplicationHelper applies per request, and Volley's own retries are set
        // to 0 because retries are counted by hand above.
        int timeOut = ApplicationHelper.getResponseTimeOut(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MainApplication.requestQueue.add(stringRequest);
    }

    public void setSendAndRecieve() {

    }
    public void sendAndRecieveSet() {
        v2rayBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }


        };
        IntentFilter filter = new IntentFilter("V2RAY_CONNECTION_INFO");
        ContextCompat.registerReceiver(this, v2rayBroadCastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Marks the normal server as connected before choosing between the connect ad and
     * ConnectedActivity. The screen is then switched to connected whichever was chosen.
     */
    public void connectedSuccessfully() {
        Log.e("log", "connectedSuccessfully");
        Log.e("log", "isAdmobLoaderAllowed" + isAdmobLoaderAllowed);
        connectingAnimator.cancel();
        ConnectToServerChecker.isConnectedToNormalServer = true;
        if (isAdmobLoaderAllowed && isAdmobActive) {
            admobLoaderAC();
        } else {
            Intent intent = new Intent(MainActivity.this, ConnectedActivity.class);
            startActivity(intent);
        }


        isConnected = true;
        isStatusTapToConnect = false;

        connection.setAlpha(1f);
        txt_server.setText("");
        txt_server.setTextColor(getResources().getColor(R.color.colorGreen));
        prg_server.setVisibility(View.INVISIBLE);

        isConnecting = false;
        status.setText("CONNECTED");
        connection.setImageResource(R.drawable.btn_on);
        lnl_bg.setBackgroundResource(R.drawable.background_connected);
        status.setTextColor(getResources().getColor(R.color.colorGreen));
    }

    /**
     * Refills the retry budget for the next server and stops the current tunnel. After 300 ms it
     * either sends a fail log, whose success moves on, or moves on directly.
     */
    public void notConnectedSuccessfully() {
        retryNumber = ApplicationHelper.getRetryNumber(getApplicationContext());
        txt_server.setText("Please wait,trying connect to next server ...");
        txt_server.setTextColor(getResources().getColor(R.color.colorYellow));
        V2rayController.StopV2ray(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLogAllowed) {
                    sendFailLogToServer();
                } else {
                    getNewServerAndTryConnect();
                }
            }
        }, 300);
        prg_server.setVisibility(View.INVISIBLE);
    }

    /**
     * Re-enables the connect ad on return unless the state is still 3813, so an existing
     * connection does not trigger another ad.
     */
    @Override
    protected void onResume() {
        Log.e("log", "onResume in main");
        if (States.getCurrentState() != 3813) {
            isAdmobLoaderAllowed = true;
        }
        super.onResume();
        isInMainActivity = true;
    }

    /**
     * Adds to the running total rather than setting it.
     */
    public void setProgressPercentage(int percentage) {
        currentProgress += percentage;
        progressBar.setProgress(currentProgress);
        progressBar.setMax(100);
    }

    /**
     * Looks up public IP details to fill the location and ISP fields used in logs and server
     * requests. For example, an isp of "Some Net" gives mainIsp "Some_Net". A missing JSON key
     * leaves the later fields unset, and a network error sets only the two main fields to
     * "unknown". The request has a 10 s timeout and no retries.
     */
    public void getNetworkDetail() {
        String url = "http://ip-api.com/json/";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    country = response.getString("regionName") + "," + response.getString("city");
                    Log.e("net", "location : " + country);
                    isp = response.getString("isp");
                    Log.e("net", "isp : " + isp);
                    city = response.getString("city");
                    org = response.getString("isp");
                    countryCode = response.getString("countryCode");

                    mainIsp = isp.replace(" ", "_");
                    Log.e("log", "mainIsp is : " + mainIsp);
                    mainCountry = country.replace(" ", "_");
                    Log.e("log", "mainCountry is : " + mainCountry);
                    boolean isIranian = ApplicationHelper.getIsIranian(MainActivity.this);
                    // The flag is only ever set here, never cleared; any country code containing
                    // "ir" turns it on once.
                    if (countryCode.toLowerCase().contains("ir") && !isIranian) {
                        ApplicationHelper.setIsIranian(MainActivity.this, true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("net", "onErrorResponse ");
                error.printStackTrace();
                mainCountry = "unknown";
                mainIsp = "unknown";
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApplication.requestQueue.add(jsonObjectRequest);


    }

    /**
     * Reports a failed server. If the report succeeds, the wait dialog is closed and the next
     * server is tried. If it fails, an error dialog offers a retry or closing the app.
     */
    public void sendFailLogToServer() {
        LogStateListener logStateListener = new LogStateListener() {
            @Override
            public void onResponseLog() {
                nullConfDialog.dismiss();
                getNewServerAndTryConnect();
            }

            @Override
            public void onErrorResponseLog() {
                showGetNewServerErrorDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        };
        SendLogToBackend.sendFailLogToServer(this, android_id, operatorname, isp, country, city, org, logStateListener);

    }

    /**
     * Retry shows the wait dialog again and resends the fail log. Ok closes the dialog, finishes
     * the activity and ends the process. The dialog is shown only while the activity is not
     * finishing.
     */
    private void showGetNewServerErrorDialog(DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Server not found")
                .setCancelable(false)
                .setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                nullConfDialog.show();
                                sendFailLogToServer();
                            }
                        }).setNegativeButton("ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                nullConfDialog.dismiss();
                                finish();
                                System.exit(0);

                            }
                        });

        AlertDialog alert = alertDialog.create();
        if (!isFinishing()) {
            alert.show();
        } else {
            finish();
        }
    }


    /**
     * Reports a successful connection; both outcomes are only logged, and the connect flow does
     * not wait for them.
     */
    public void sendSuccessLogToServer() {
        LogStateListener logStateListener = new LogStateListener() {
            @Override
            public void onResponseLog() {
                Log.e("log", "onResponseLog");
            }

            @Override
            public void onErrorResponseLog() {
                Log.e("log", "onErrorResponseLog");
            }
        };
        SendLogToBackend.sendSuccessLogToServer(this, android_id, operatorname, isp, country, city, org, logStateListener);
    }

    /**
     * Does nothing once a cancel has cleared isAllowedChangeServer. Otherwise it updates the
     * server label after 300 ms and clicks again 400 ms later. The click, with the state back at
     * 4329, re-reads serverConf and starts the next attempt.
     */
    public void getNewServerAndTryConnect() {

        if (isAllowedChangeServer) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("server", "server config is : " + serverConf);
                    Log.e("server", "server name  is : " + ApplicationHelper.getServerLocation(MainActivity.this) + "  " + ApplicationHelper.getServerName(MainActivity.this));
                    txt_country.setText(ApplicationHelper.getServerLocation(MainActivity.this) + "  " + ApplicationHelper.getServerName(MainActivity.this));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connection.callOnClick();
                        }
                    }, 400);
                }
            }, 300);
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, so the exception is caught and
     * ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(v2rayBroadCastReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        isInMainActivity = true;
        super.onStart();
    }

    /**
     * Closes any wait or confirm dialog still showing so none is left open while the activity is
     * stopped, then marks the activity as no longer in the foreground.
     */
    @Override
    public void onStop() {

        if (dialogAC != null && dialogAC.isShowing()) {
            dialogAC.cancel();
        }

        if (dialogAD != null && dialogAD.isShowing()) {
            dialogAD.cancel();
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.cancel();
        }
        isInMainActivity = false;

        super.onStop();
    }
}
