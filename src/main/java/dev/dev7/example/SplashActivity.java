/*
 * Drives the startup screen: it looks up the device's network location, fetches app settings from
 * two mirror backends in parallel, gathers ad consent, then either opens a V2Ray tunnel to an ad
 * server and verifies it, or goes straight to a splash interstitial before opening MainActivity.
 * Control passes through Volley callbacks in a fixed chain: getNetworkDetails,
 * onGetNetworkDetailsDone, callBackends, handleApiResponse, requestConsentForm, then
 * connectToAdServer or onGetDataFromServerFinished. Tunnel state arrives asynchronously through a
 * broadcast receiver that feeds onConnected and checkAdServerConnection. Settings are persisted
 * through ApplicationHelper and read back by later stages, while static flags on
 * ConnectToServerChecker and States are shared with the rest of the app. One progress counter
 * advances at each stage, and boolean flags make racing timeouts and callbacks act only once.
 */
package dev.dev7.example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalvedex.org.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import dev.dev7.example.AdmobLoader.AdmobInterstitialLoadListener;
import dev.dev7.example.AdmobLoader.AdmobManager;
import dev.dev7.example.AdmobLoader.InterstitialAdLoaderSP;
import dev.dev7.example.Api.Response.GetProxiesResponse;
import dev.dev7.example.Helper.AdServerHelper;
import dev.dev7.example.Helper.AdServerResponseListener;
import dev.dev7.example.Helper.ApplicationHelper;
import dev.dev7.example.Helper.ConnectToServerChecker;
import dev.dev7.example.Helper.JsonParser;
import dev.dev7.example.Helper.LogStateListener;
import dev.dev7.example.Helper.SendAdServerLogToBackend;
import dev.dev7.example.Helper.ServerHelper;
import dev.dev7.example.Helper.ServerResponseListener;
import dev.dev7.example.Helper.Validator;
import dev.dev7.example.model.GeneralApp;
import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.AppConfigs;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends ParentActivity {
    /**
     * Two-letter country code from the geolocation response; a code containing "ir" sets the
     * persistent Iranian flag.
     */
    public String countryCode;
    private String org;
    /**
     * Copied from stored settings in onCreate and not updated afterwards, so
     * isAdServerAllowedToRun sees the value saved by an earlier launch rather than the response
     * handled in this one.
     */
    boolean isAdServerAllowed;
    private String city;
    private String android_id;
    private String operatorname;
    private String isp;
    /**
     * Read once in onCreate; decides whether the ad server check reports through
     * sendSuccessLogToServer or sendFailLogToServer before continuing, or continues directly.
     */
    boolean isLogAllowed;
    /**
     * Splash interstitial ad unit; reread in onGetDataFromServerFinished because handleApiResponse
     * may have stored a new one after onCreate ran.
     */
    public String interSp;
    /**
     * In seconds; multiplied by 1000 wherever it is used as a Handler delay.
     */
    private int splash_timeOut;
    /**
     * Static, so it outlives this activity instance; holds the last tunnel state the receiver
     * acted on. onCreate resets it to empty so the first broadcast of a new splash is always
     * handled.
     */
    public static String last = "";
    /**
     * Process-wide guard so MobileAds.initialize runs at most once, even across recreated splash
     * activities.
     */
    public static final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Static so the consent callbacks, which run after requestConsentForm has returned, can still
     * query canRequestAds.
     */
    public static ConsentInformation consentInformation;
    /**
     * Filled from stored settings in checkAdServerConnection; the request there reads the stored
     * value directly rather than this field.
     */
    public int responseTimeOut;
    private String country;
    private String state;
    /**
     * ISP and region with spaces turned into underscores, or "unknown" when the lookup fails;
     * mainIsp becomes a path segment of every backend URL.
     */
    private String mainIsp,mainCountry;
    /**
     * One retry budget shared by both settings mirrors, the ad server check and the backend list
     * requests; each error from any of them decrements it. The initial 3 is replaced from stored
     * settings in onCreate and restored on dialog retry and in connectToAdServer.
     */
    private int retryNumber = 3;
    /**
     * Set by whichever of the splash timeout, onLoadedAd or onFailToLoadAd comes first, so only
     * that one moves the flow forward.
     */
    private boolean isAdmobProcessFinished = false;
    /**
     * Set once the ad server check has resolved, by a response or by its watchdog; later
     * responses, errors and watchdog runs then do nothing.
     */
    public boolean isCheckConnectionProcessFinished;
    /**
     * Taken from the settings response; together with a valid interSp it decides whether the
     * splash interstitial is attempted.
     */
    private boolean isSplashActive;
    private int adServerRunCount;
    /**
     * Compared with adServerRunCount in isAdServerAllowedToRun: the ad server path is only
     * considered once runCount reaches it.
     */
    private int runCount;
    private int currentProgress = 0;

    public int LAST_V2RAY_STATE;
    /**
     * Set by whichever settings mirror answers first; later responses and errors from either
     * mirror return early.
     */
    public boolean dataRecieved;
    /**
     * Refreshed from storage each time isAdServerAllowedToRun runs, so a flag stored by
     * getNetworkDetails during this launch is seen by the consent step.
     */
    public boolean isIraninan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clears the normal-server flag when the shared state equals 4329, so the receiver
        // registered below does not ignore tunnel events during this splash.
        if(ConnectToServerChecker.isConnectedToNormalServer && States.getCurrentState() == 4329){
            ConnectToServerChecker.isConnectedToNormalServer = false;
        }
        last="";
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        super.onCreate(savedInstanceState);
        adServerRunCount = ApplicationHelper.getAdServerRunCount(this);
        Log.e("run", "adServerRunCount is ==> " + adServerRunCount);
        runCount = ApplicationHelper.getRunCount(this);
        Log.e("run", "runCount  is ==> "+runCount);
        // The views must be found before updateProgressBar, which writes to them directly.
        progressBar = findViewById(R.id.progress_bar);
        txt_percent = findViewById(R.id.text_view_progress);
        updateProgressBar();
        // Values saved by a previous launch; handleApiResponse may overwrite the stored settings,
        // but splash_timeOut keeps what was read here.
        splash_timeOut = ApplicationHelper.getSplashTimeOut(this);
        retryNumber = ApplicationHelper.getRetryNumber(this);
        Log.e("splash","timeis:" + splash_timeOut);
        boolean isIranian = ApplicationHelper.getIsIranian(this);
        Log.e("iran","isIranian =>>" + isIranian);
        isAdServerAllowed = ApplicationHelper.getIsAdServerAllowed(this);
        isLogAllowed = ApplicationHelper.getIsLogAllowed(this);
        Log.e("log","isLogAlloed : "+ isLogAllowed);
        // ANDROID_ID is sent with the ad server success and failure logs.
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e("aid","device id is : "+ android_id);
         interSp = ApplicationHelper.getAdmobInterstitialSP(this);

        Log.e("log", "isConnectedToNormalServer" + ConnectToServerChecker.isConnectedToNormalServer);
        // Kept in a static field of ServerHelper; the SIM operator name becomes the second path
        // segment of the backend URLs.
        ServerHelper.tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        operatorname = ServerHelper.tm.getSimOperatorName();
        Log.e("log", "operatorname is :" + operatorname);
        // Starts the whole startup chain; every later stage is triggered from this request's
        // callbacks.
        getNetworkDetails();
        requestNotificationPermission();

        Log.e("isAdServer","is Ad allowed to run "+ isAdServerAllowedToRun());
        Log.e("isAdServer","beforeIfisAdServerAllowed");
        // Acts on an event only while no normal server connection is flagged; CONNECTED updates
        // the shared state and starts onConnected, DISCONNECTED clears the ad server flag,
        // CONNECTING only updates the state, and each handled state is stored in last.
        v2rayBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                state = intent.getExtras().getSerializable("STATE").toString();
                Log.e("log","last connection splash is :" + last);
                Log.e("log"," state splash is :" + state);
                if(state != last && !ConnectToServerChecker.isConnectedToNormalServer) {
                    switch(state) {
                        case "V2RAY_CONNECTED":
                            Log.e("alit","V2RAY_CONNECTED Main");
                            States.updateStates(AppConfigs.V2RAY_STATES.V2RAY_CONNECTED);
                            onConnected();
                            break;
                        case "V2RAY_CONNECTING":
                            States.updateStates(AppConfigs.V2RAY_STATES.V2RAY_CONNECTING);
                            Log.e("alit","V2RAY_DISCONNECTED Main");
                            break;
                        case "V2RAY_DISCONNECTED":
                            Log.e("alit","V2RAY_DISCONNECTED Main");
                            States.updateStates(AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED);
                            onDisconnected();
                            break;
                    }
                    last = state;
                }
            }
        };

        // From API 33 the receiver is registered with an explicit export flag; older versions use
        // the two-argument call, which has no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(v2rayBroadCastReceiver, new IntentFilter("V2RAY_CONNECTION_INFO"), Context.RECEIVER_EXPORTED);
        else
            registerReceiver(v2rayBroadCastReceiver, new IntentFilter("V2RAY_CONNECTION_INFO"));


    }
    /**
     * Asks for POST_NOTIFICATIONS only when it is not yet granted; the request code 100 identifies
     * this request in the permission result.
     */
    public void requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION);
            // تعیین یک کد برای شناسایی درخواست
        }
    }
    private static final int NOTIFICATION_PERMISSION = 100;
    /**
     * Races both settings mirrors and arms a watchdog that can show a blocking retry dialog if
     * neither has answered in time.
     */
    public void callBackends() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After splash_timeOut seconds, progr still equal to 10 means only the two
                // network-detail steps (5 + 5) have counted and no mirror response has added its
                // 10. Example: splash_timeOut 6 waits 6000 ms. Retry restores the retry budget
                // from storage and starts this method again.
                if (progr == 10) {
                    showNetworkErrorDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            retryNumber = ApplicationHelper.getRetryNumber(SplashActivity.this);
                            callBackends();
                        }
                    });
                }
            }
        }, splash_timeOut * 1000);

        // Both requests are issued at once; dataRecieved keeps only the first successful response.
        getJsonFromServer();
        getJsonFromServer2();
    }
    /**************************************************************************/
    /****************************server related*******************************/
    /***********************************************************************/
    private boolean isAdServerAllowedToRun() {
        // All five must hold: stored Iranian flag, stored ad server permission,
        // isPermissionGranted false, no normal server connection, and runCount at least
        // adServerRunCount. Example: runCount 2 with adServerRunCount 3 returns false even when
        // the rest hold.
        isIraninan = ApplicationHelper.getIsIranian(this);
        Log.e("log", "is permision granted : " + isPermissionGranted());
        if (isIraninan && isAdServerAllowed && !isPermissionGranted() && !ConnectToServerChecker.isConnectedToNormalServer && runCount >= adServerRunCount) {
            return true;
        }
        return false;
    }
    /**
     * Returns true exactly when VpnService.prepare hands back an intent, which the platform does
     * while the app is not yet approved as the VPN; once approved prepare returns null and this
     * returns false.
     */
    public boolean isPermissionGranted() {
        Intent intent = VpnService.prepare(getApplicationContext());
        if (intent != null) {
            return true;
        }
        return false;
    }

    /**
     * First settings mirror. On success the response is stored, progress moves 10 and consent is
     * requested; on error the shared retryNumber is decremented and this same mirror is requested
     * again while the budget stays above zero.
     */
    private void getJsonFromServer()
    {
        // An empty operator name would leave an empty path segment, so a fixed placeholder is used
        // instead.
        if ("".equals(operatorname)) {
            operatorname = "hamrahd";
        }
        String url = "http://generalapp-one.example/api/getgeneralapp/alightnew/" + Uri.encode(mainIsp) + "/" + Uri.encode(operatorname);

        Log.e("server", "getJsonFromServer");
        StringRequest getJsonRequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Another mirror already delivered; returning keeps handleApiResponse and
                // requestConsentForm from running twice.
                if (dataRecieved) {
                    return;
                }
                Log.e("url","url is : " + url);
                dataRecieved = true;
                Log.e("general","general json is ===>>> " + response);
                handleApiResponse(response);
                if (progr  <= 100) {
                    progr += 10;
                    updateProgressBar();
                }
                Log.e("log","is ad server allowed : "+ isAdServerAllowed);
                requestConsentForm();
            }

        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {

                if (dataRecieved) {
                    return;
                }
                // retry until the retry count runs out, then stop a running connection and start over
                retryNumber--;
                Log.e("trace","retryNumber"+retryNumber);
                // Example: with retryNumber 3 the first error leaves 2 and retries, the second
                // leaves 1 and retries, the third leaves 0 and stops; errors from either mirror
                // draw on the same count.
                if (retryNumber>0){
                    getJsonFromServer();
                }else {

                    // When the budget is spent and the shared state is 3813, the tunnel is
                    // stopped, the normal-server flag cleared and the whole backend stage
                    // restarted after 200 ms; in any other state nothing more happens here and the
                    // callBackends watchdog is what can still show the dialog.
                    if (States.getCurrentState() == 3813){
                        V2rayController.StopV2ray(SplashActivity.this);
                        ConnectToServerChecker.isConnectedToNormalServer = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callBackends();
                            }
                        } , 200);
                    }
                }

            }
        });
        // Volley timeout of 6000 ms with zero Volley retries; retrying is done by the error
        // listener, so each attempt costs exactly one retryNumber.
        getJsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                6000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApplication.requestQueue.add(getJsonRequest);

    }
    /**
     * Second settings mirror with the same flow as getJsonFromServer, except that on error it
     * re-requests itself; both mirrors share dataRecieved and retryNumber.
     */
    private void getJsonFromServer2()
    {
        if ("".equals(operatorname)) {
            operatorname = "hamrahd";
        }
        String url = "http://generalapp-two.example/api/getgeneralapp/alightnew/" + Uri.encode(mainIsp) + "/" + Uri.encode(operatorname);

        Log.e("server", "getJsonFromServer");
        StringRequest getJsonRequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (dataRecieved) {
                    return;
                }
                Log.e("url","url is : " + url);
                dataRecieved = true;
                Log.e("general","general json is ===>>> " + response);
                handleApiResponse(response);
                if (progr  <= 100) {
                    progr += 10;
                    updateProgressBar();
                }
                Log.e("log","is ad server allowed : "+ isAdServerAllowed);
                requestConsentForm();
            }

        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {

                if (dataRecieved) {
                    return;
                }
                // retry until the retry count runs out, then stop a running connection and start over
                retryNumber--;
                Log.e("trace","retryNumber"+retryNumber);
                if (retryNumber>0){
                    getJsonFromServer2();
                }else {

                    if (States.getCurrentState() == 3813){
                        V2rayController.StopV2ray(SplashActivity.this);
                        ConnectToServerChecker.isConnectedToNormalServer = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callBackends();
                            }
                        } , 200);
                    }
                }

            }
        });
        getJsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                6000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApplication.requestQueue.add(getJsonRequest);

    }
    /**
     * Updates consent information, then loads and shows the consent form when one is required.
     * Whatever the form result, routing continues: the ad server path runs if
     * isAdServerAllowedToRun holds, otherwise progress jumps 40 and onGetDataFromServerFinished
     * runs. If the consent information update itself fails, only a warning is logged and neither
     * route is taken from here.
     */
    public void requestConsentForm() {
        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
         consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this,
                        loadAndShowError -> {
                            if (loadAndShowError != null) {
                                // Consent gathering failed.
                                Log.w("FirebaseMessaging", String.format(
                                        "%s: %s",
                                        loadAndShowError.getErrorCode(),
                                        loadAndShowError.getMessage()));
                                Log.e("GDPR","error"+loadAndShowError);

                            }

                            // Both branches route the same way; the only difference is that the
                            // Mobile Ads SDK is initialized when ads may be requested.
                            if (consentInformation.canRequestAds()) {
                                Log.e("GDPR","canRequestAds");
                                initializeMobileAdsSdk(SplashActivity.this);
                                if (!isAdServerAllowedToRun()) {
                                    Log.e("tost","raftim vase load admob");
                                    if (progr  <= 100) {
                                        // Example: network details (10) plus a mirror response
                                        // (10) give 20, this step makes 60, and
                                        // onGetDataFromServerFinished then adds 10 for 70.
                                        progr += 40;
                                        updateProgressBar();
                                    }
                                    onGetDataFromServerFinished();
                                } else {
                                    connectToAdServer();
                                }

                            }else {
                                if (!isAdServerAllowedToRun()) {
                                    Log.e("tost","raftim vase load admob");
                                    if (progr  <= 100) {
                                        progr += 40;
                                        updateProgressBar();
                                    }
                                    onGetDataFromServerFinished();
                                } else {
                                    connectToAdServer();
                                }
                            }
                        }
                ),
                formError -> Log.w("FirebaseMessaging", String.format(
                        "%s: %s",
                        formError.getErrorCode(),
                        formError.getMessage()))
        );

    }
    /**
     * getAndSet reads and sets the static flag in one atomic step, so only the first caller in the
     * process reaches MobileAds.initialize.
     */
    public void initializeMobileAdsSdk(Context context) {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(context);
    }
    /**
     * Not cancelable, so the user must pick Retry, which runs the caller's listener, or Exit,
     * which finishes and ends the process. When the activity is already finishing, the dialog is
     * skipped and finish is called instead.
     */
    private void showNetworkErrorDialog(DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Service UnAvailable,Please try later")
                .setCancelable(false)
                .setPositiveButton("Retry", onClickListener)
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        System.exit(0);
                    }
                });

        AlertDialog alertDialog = builder.create();
        if (!isFinishing()){
            alertDialog.show();
        }else{
            finish();
        }
    }
    /**
     * Parses the response and persists every setting through ApplicationHelper, where later stages
     * read them: retry count, timeouts, check URL, ad server config, ad unit ids. A missing
     * settings object or a null tunnel config stores fixed defaults instead: splash timeout 0,
     * retry count 4, response timeout 5000, logging and ad server off. A null parse result stores
     * nothing.
     */
    public void handleApiResponse(String response) {
        Log.e("server","handleApiResponse");
        GetProxiesResponse proxiesResponse = JsonParser.parseJsonGeneral(response);
        Log.e("aid","proxiesResponse is : " + proxiesResponse);
        if (proxiesResponse != null) {
            GeneralApp generalApp = proxiesResponse.getGeneralApp();
            if(generalApp!= null) {
                // These locals shadow the fields of the same names, so the fields responseTimeOut
                // and retryNumber stay unchanged; isSplashActive is the only field written here.
                int responseTimeOut = generalApp.getResponseTimeOut();
                int retryNumber  = generalApp.getRetryNumber();
                String appId = generalApp.getAppId();
                String interAC = generalApp.getInterAC();
                String interAD = generalApp.getInterAD();
                String interSP = generalApp.getInterSP();
                String interPreOne = generalApp.getInterPreOne();
                String interPreTwo = generalApp.getInterPreTwo();
                String banner = generalApp.getBanner();
                String shareUi = generalApp.getShareUi();
                boolean checkIp = generalApp.isCheckIp();
                int splashTimeOut = generalApp.getSplashTimeOut();
                int adServerRunCount = generalApp.getAdServerRunCount();
                boolean admobActive = generalApp.isAdmobActive();
                // Assigned before the config check below, so the field keeps the parsed value even
                // when the defaults are the ones stored.
                isSplashActive = generalApp.isSplashActive();
                boolean updateForce = generalApp.isUpdateForce();
                String storeVersion = generalApp.getStoreVersion();
                String url = generalApp.getUrl();
                String serverApiRoute = generalApp.getServerApiRoute();
                boolean logAllowed = generalApp.isLogAllowed();
                boolean adserverAllowed = generalApp.isAdserverAllowed();
                String adServerId = generalApp.getAdServerId();
                String serverName = generalApp.getServerName();
                Log.e("name","serverName is ==> " + serverName);
                String adServerIp = generalApp.getAdServerIp();
                String v2Config = generalApp.getV2Config();
                String location = generalApp.getLocation();

                String adName = generalApp.getAdServerName();
                String adIp = generalApp.getAdServerIp();
                String adConfig = generalApp.getAdServerV2Config();
                String adLocation = generalApp.getAdServerLocation();

                // Both the normal and the ad server configs are needed; if either is absent, the
                // defaults are stored instead of the response.
                if (v2Config == null || adConfig == null) {
                    ApplicationHelper.setGeneralAppDetails(this,"","","","","","","",0,true,true,"",false,4,5000,false,"","http://www.google.com","",false,false,0,"","","","","","","","","","");
                } else {
                    ApplicationHelper.setGeneralAppDetails(this, appId, interAC, interAD, interSP,interPreOne,interPreTwo,banner, splashTimeOut, admobActive, isSplashActive, storeVersion, updateForce,retryNumber,responseTimeOut,checkIp,shareUi,url,serverApiRoute,logAllowed,adserverAllowed,adServerRunCount,adServerId,adLocation,adName,adIp,adConfig,adServerId,location,serverName,adServerIp,v2Config);
                }
            }

            else
            {
                ApplicationHelper.setGeneralAppDetails(this,"","","","","","","",0,true,true,"",false,4,5000,false,"","http://www.google.com","",false,false,0,"","","","","","","","","","");

            }
        }
    }
    /**
     * Final stage before MainActivity, reached from the consent routing, the ad server check and
     * the log senders. It preloads ads unless tunneled to the ad server, rereads the splash ad
     * unit, and when that unit is valid and the splash is active it races a timeout against the ad
     * load; otherwise it goes straight on.
     */
    private void onGetDataFromServerFinished() {
        if (progr  <= 100) {
            progr += 10;
            updateProgressBar();
        }
        if (!ConnectToServerChecker.isConnectedToAdServer)
        {
            AdmobManager.preLoadForeign(this);
        }

         interSp = ApplicationHelper.getAdmobInterstitialSP(this);
        Log.e("log", "adServerId is : " + ApplicationHelper.getAdServerId(this));
        Log.e("server", "onGetDataFromServerFinished");
        Log.e("teta", "onGetDataFromServerFinished");
        Log.e("teta", "appId : " + ApplicationHelper.getAdmobAppId(this));
        Log.e("log", "load foreign started");
        if (Validator.isValid(interSp) && isSplashActive) {
            Log.e("teta", "else");
            // Delay comes from the stored splash timeout, read now, after handleApiResponse.
            // Example: the default of 0 stored on a bad response posts this with no delay, so it
            // competes immediately with the ad load.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!isAdmobProcessFinished) {
                        Log.e("splash","timeoute");
                        isAdmobProcessFinished = true;
                        goToMainActivity();
                    }
                }
            }, ApplicationHelper.getSplashTimeOut(this) * 1000);

            AdmobManager.loadSP(this, new AdmobInterstitialLoadListener() {
                @Override
                public void onAdLoadingStart() {
                    Log.e("", "onAdLoadingStart SP");
                    // When the user has left the app, the load is abandoned: any tunnel to the ad
                    // server is stopped and the splash finishes.
                    if (MainApplication.isUserPresent) {
                        if (progr  <= 100) {
                            progr += 10;
                            updateProgressBar();
                        }
                    }else {
                        if (ConnectToServerChecker.isConnectedToAdServer){
                            V2rayController.StopV2ray(SplashActivity.this);
                            ConnectToServerChecker.isConnectedToAdServer = false;
                        }
                        finish();

                    }
                }

                @Override
                public void onLoadedAd(InterstitialAd interstitialAd) {
                    Log.e("", "onLoadedAd SP");
                    // Reached only if the load beat the timeout; the ad is shown only while the
                    // user is present, and navigation then happens from onCloseAd.
                    if (!isAdmobProcessFinished) {
                        isAdmobProcessFinished = true;
                        if (progr  <= 100) {
                            progr += 20;
                            updateProgressBar();
                        }

                        if (MainApplication.isUserPresent)

                            InterstitialAdLoaderSP.fullScreenCallBack(SplashActivity.this, interstitialAd);
                    }
                }

                @Override
                public void onFailToLoadAd() {
                    Log.e("", "onFailToLoadAd==>" );
                    if (!isAdmobProcessFinished) {
                        isAdmobProcessFinished = true;
                        goToMainActivity();
                        if (progr  <= 100) {
                            progr += 20;
                            updateProgressBar();
                        }
                    }
                }

                @Override
                public void onCloseAd() {
                    Log.e("", "onCloseAd Splash");
                    goToMainActivity();
                }
            });
        } else {
            Log.e("aid", "spNull");
            // No usable splash ad: the loader's activity reference is cleared and the flow moves
            // on immediately.
            InterstitialAdLoaderSP.setActivity(null, "", null);
            isAdmobProcessFinished = true;
            goToMainActivity();
        }
    }

    /**************************************************************************/
    /*************************Ad Server related ******************************/
    /*************************************************************************/

    public void connectToAdServer() {
        // Starts a tunnel to the stored ad server config; the outcome is not returned but arrives
        // later as a broadcast to the receiver registered in onCreate.
        if (progr  <= 100) {
            progr += 10;
            updateProgressBar();
        }

        Log.e("server", "connectToAdServer");
        // The flag stays false until the receiver reports CONNECTED and onConnected sets it.
        ConnectToServerChecker.isConnectedToAdServer = false;
        Log.e("log", "connectToAdServer start");
        // The tunnel starts only when isPermissionGranted is false, that is when
        // VpnService.prepare returned null.
        if(!isPermissionGranted())
        {
            Log.e("log", "allowed");
            currentProgress = 0;
            String adConfig = ApplicationHelper.getAdServerConfig(this);
            Log.e("log","adConfig is : " + adConfig);
            Log.e("log","adConfig is : "+ ApplicationHelper.getAdServerName(this));
            // Restores the budget so the connection check that follows onConnected starts with the
            // full retry count.
            retryNumber = ApplicationHelper.getRetryNumber(this);
            Log.e("log", "adServerId connect to server : " + ApplicationHelper.getAdServerId(this));

            V2rayController.StartV2ray(getApplicationContext(), "Default",adConfig, null);

        }
        else
        {
            Log.e("log", "permission is not granted");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // goToMainActivity may already have unregistered the receiver, and unregistering twice
        // throws IllegalArgumentException, so any exception here is swallowed.
        try {
            unregisterReceiver(v2rayBroadCastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Treats a CONNECTED event as the ad server tunnel only when no normal server connection is
     * flagged, then starts verifying that traffic passes through it.
     */
    public void onConnected() {
        Log.e("server", "onConnected");
        if(!ConnectToServerChecker.isConnectedToNormalServer) {
            ConnectToServerChecker.isConnectedToAdServer = true;
            checkAdServerConnection();
        }
    }

    public void onConnecting() {
        Log.e("server","onConnecting");
    }

    public void onDisconnected() {
        Log.e("server","onDisconnected");
        // Clears the ad server flag so onGetDataFromServerFinished preloads ads again on the next
        // pass.
        ConnectToServerChecker.isConnectedToAdServer = false;
    }

    /**
     * Verifies the ad server tunnel by fetching the stored check URL. A watchdog after
     * splash_timeOut seconds gives up if nothing has resolved. Errors spend the shared retry
     * budget and call this method again, so every retry also posts another watchdog; once the
     * budget is spent the tunnel is stopped and another ad server is tried after 200 ms.
     */
    private void checkAdServerConnection() {
        Log.e("server","checkAdServerConnection");
        // check is time out is over to check connection is established or not
        // if all processes not finished then allow the user to enter the app
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The watchdog acts only while the user is present; otherwise it leaves the check
                // unresolved.
                if (!isCheckConnectionProcessFinished && MainApplication.isUserPresent) {
                    Log.e("log","time out in check ad  server connection");
                    isCheckConnectionProcessFinished = true;
                    // Only with state 3813 is the tunnel stopped; the next step runs 1000 ms
                    // later, reporting the failure when logging is allowed or going on directly.
                    if (States.getCurrentState() == 3813) {
                        V2rayController.StopV2ray(SplashActivity.this);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isLogAllowed) {
                                    sendFailLogToServer();
                                } else {
                                    onGetDataFromServerFinished();
                                }
                            }
                        },1000);
                    }
                }
            }
        },splash_timeOut* 1000);
        // get delay time from shared preferences
         responseTimeOut = ApplicationHelper.getResponseTimeOut(this);

        String url = ApplicationHelper.getUrl(this);
        Log.e("elph","url is :" + url);
        StringRequest getJsonRequest = new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response counts only while the shared state is 3813; otherwise it is
                        // dropped and the watchdog or later events decide.
                        if (States.getCurrentState() == 3813) {
                            if (progr  <= 100) {
                                progr+=20;
                                updateProgressBar();
                            }
                            AdmobManager.preLoadForeign(SplashActivity.this);
                            if (!isCheckConnectionProcessFinished){
                                // If the user has left, the tunnel is stopped and the activity
                                // finishes, but the flag below is still set and the log or next
                                // stage still runs.
                                if (!MainApplication.isUserPresent){
                                    V2rayController.StopV2ray(SplashActivity.this);
                                    ConnectToServerChecker.isConnectedToAdServer = false;
                                    finish();
                                }

                                isCheckConnectionProcessFinished = true;
                                Log.e("elph","onResponse in check");
                                if (isLogAllowed){
                                    sendSuccessLogToServer();
                                    Log.e("log","sendSuccessLogToServer");
                                } else {
                                    Log.e("log","notAllowedLog");
                                    onGetDataFromServerFinished();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("trace","onErrorResponse ");
                error.printStackTrace();
                if (!isCheckConnectionProcessFinished){
                    retryNumber--;
                    Log.e("trace","retryNumber check adServer "+retryNumber);
                    if (retryNumber > 0){
                        checkAdServerConnection();
                    } else {
                        if (States.getCurrentState() == 3813) {
                            V2rayController.StopV2ray(SplashActivity.this);
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getNewServerAndTryConnect();
                            }
                        } , 200);
                    }
                }
            }
        });
        // Example: the default stored response timeout of 5000 gives a 5 s request timeout; Volley
        // retries are 0 because the error listener retries.
        getJsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                ApplicationHelper.getResponseTimeOut(this),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MainApplication.requestQueue.add(getJsonRequest);

    }

    /**
     * Unregisters the receiver after 200 ms and, 200 ms later, starts MainActivity with NEW_TASK
     * and CLEAR_TOP and finishes the splash; with the receiver gone first, tunnel events during
     * the switch no longer reach onConnected.
     */
    public void goToMainActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    unregisterReceiver(v2rayBroadCastReceiver);
                } catch (Exception e) {

                }
            }
        }, 200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(SplashActivity.this, MainActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                finish();
            }
        } , 400);

    }

    /**************************************************************************/
    /*************************Misc. ******************************************/
    /************************************************************************/
    public void getNetworkDetails() {
        // Queries an IP geolocation service for region, city, ISP and country code. Success and
        // failure both end in onGetNetworkDetailsDone, so the backend stage starts either way; a
        // 3000 ms timeout with no Volley retries bounds the wait. Progress moves 5 before the
        // request and 5 after it.
        if (progr  <= 100) {
            progr+=5;
            updateProgressBar();
        }
        JsonObjectRequest getdetails = new JsonObjectRequest(
                Request.Method.GET,
                "http://ip-api.com/json/",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("server","onResponse in network" );
                        try {
                            country = response.getString("regionName") + "," + response.getString("city");
                            Log.e("trace","location : "+country);
                            isp = response.getString("isp");
                            Log.e("trace","isp : "+isp);
                            countryCode = response.getString("countryCode");
                            Log.e("log","countryCode is :" + countryCode);

                            // Spaces become underscores because mainIsp is used as a URL path
                            // segment. Example: an ISP of two words separated by a space becomes
                            // both words joined by an underscore.
                            mainIsp = isp.replace(" ", "_");

                            Log.e("log","mainIsp is : "+ mainIsp);
                            mainCountry = country.replace(" ", "_");
                            Log.e("log","mainCountry is : "+ mainCountry);
                            city = response.getString("city");
                            org = response.getString("isp");
                            boolean isIranian = ApplicationHelper.getIsIranian(SplashActivity.this);
                            // Case-insensitive substring test on the code; once stored as true the
                            // flag is not cleared here. Example: "IR" lowers to "ir" and matches.
                            if (countryCode.toLowerCase().contains("ir") && !isIranian) {
                                ApplicationHelper.setIsIranian(SplashActivity.this, true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onGetNetworkDetailsDone();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("server","onErrorResponse in network" );
                        error.printStackTrace();
                        // On failure both values become "unknown", so the backend URLs still get a
                        // path segment.
                        mainCountry = "unknown";
                        mainIsp = "unknown";
                        onGetNetworkDetailsDone();
                    }
                });
        getdetails.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApplication.requestQueue.add(getdetails);
    }

    private void onGetNetworkDetailsDone() {
        if (progr  <= 100) {
            progr+=5;
            updateProgressBar();
        }
        callBackends();
    }

    /**
     * Requests an ad server list for this ISP and operator. On success it connects only if
     * isAdServerAllowedToRun still holds; on error it shows a toast, spends the shared retry
     * budget and retries, and once the budget is spent it falls back to
     * onGetDataFromServerFinished.
     */
    public void getAdServerFromBackend() {
        Log.e("server","getAdServerFromBackend");

        AdServerResponseListener adServerResponseListener = new AdServerResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("server","onResponseGetAdServer");
               if(isAdServerAllowedToRun())
               {
                   connectToAdServer();
               } else {
                   Log.e("log","ad server not allowed or not iranian or vpn is connected");
               }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("server","onErrorResponseGetAdServer");
                Toast.makeText(SplashActivity.this, " D Server List not found", Toast.LENGTH_SHORT).show();
                retryNumber--;
                if (retryNumber>0){
                    getAdServerFromBackend();
                }else {
                    onGetDataFromServerFinished();
                }
            }
        };

        AdServerHelper.getAdServerJsonFromBackend(this, mainIsp, operatorname, adServerResponseListener);
    }
    /**
     * Success needs no handling in this listener; errors spend the shared retry budget and retry,
     * and once it reaches zero a toast is shown and no further stage is started.
     */
    public void getServerFromBackend() {
        ServerHelper.getServerJsonFromBackend(this, mainIsp, operatorname, new ServerResponseListener() {
            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

                retryNumber--;
                if (retryNumber>0){
                    getServerFromBackend();
                } else{
                    Toast.makeText(SplashActivity.this, "Server List not found", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Reports a failed ad server check with the device id, operator, ISP (passed as both isp and
     * org), region and city. Either outcome continues to onGetDataFromServerFinished, so the
     * splash goes on whether or not the log arrives.
     */
    public void sendFailLogToServer() {
        LogStateListener logResponseListener = new LogStateListener() {
            @Override
            public void onResponseLog() {
                Log.e("log","AdOnResponseLog");
                onGetDataFromServerFinished();
            }

            @Override
            public void onErrorResponseLog() {
                Log.e("log","AdOnErrorResponseLog");
                onGetDataFromServerFinished();
            }
        };

        SendAdServerLogToBackend.sendFailLogToServer(this, android_id, operatorname, isp, country, city,org,logResponseListener);


    }
    /**
     * Reports a successful ad server check with the same details as the failure log; either
     * outcome adds 10 to progress and continues to onGetDataFromServerFinished.
     */
    public void sendSuccessLogToServer() {
        LogStateListener logResponseListener = new LogStateListener() {
            @Override
            public void onResponseLog() {
                if (progr  <= 100) {
                    progr+=10;
                    updateProgressBar();
                }
                Log.e("log", "AdOnResponseLog");
                Log.e("log", "serverId is  =>>" + ApplicationHelper.getServerId(SplashActivity.this));
                onGetDataFromServerFinished();
            }

            @Override
            public void onErrorResponseLog() {
                if (progr  <= 100) {
                    progr+=10;
                    updateProgressBar();
                }
                Log.e("log","AdOnErrorResponseLog");
                onGetDataFromServerFinished();
            }
        };

        SendAdServerLogToBackend.sendSuccessLogToServer(this, android_id , operatorname, isp, country, city,org, logResponseListener);

    }

    /**
     * Stops the current tunnel, clears the ad server flag and, 300 ms later, asks for another ad
     * server. Success reconnects through connectToAdServer, which restores the retry budget so the
     * check cycle can repeat; an error moves on to the final stage.
     */
    public void getNewServerAndTryConnect() {
        Log.e("log","getNewServerAndTryConnect");
        V2rayController.StopV2ray(this);
        ConnectToServerChecker.isConnectedToAdServer = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdServerResponseListener adServerResponseListener = new AdServerResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("log","onResponse adServer next");
                        // get new server
                        // connect to it
                        connectToAdServer();
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("log", "onErrorResponse adServer next");
                        onGetDataFromServerFinished();
                    }
                } ;
                AdServerHelper.getAdServerJsonFromBackend(SplashActivity.this, mainIsp, operatorname, adServerResponseListener);
            }
        },300);
    }

    private ProgressBar progressBar;
    private TextView txt_percent;
    /**
     * Percentage shown by the bar; each stage adds a fixed step only while the value is at most
     * 100.
     */
    private int progr = 0;
    /**
     * Mirrors progr into the bar and the percent label; it touches views, so it is only called
     * from main-thread callbacks: Handler posts on the main thread and Volley listeners, which
     * Volley delivers on the main thread by default.
     */
    private void updateProgressBar() {

        progressBar.setProgress(progr);

        txt_percent.setText(progr + "%");

    }
    /**
     * Created in onCreate; unregistered in goToMainActivity and attempted again in onDestroy.
     */
    private BroadcastReceiver v2rayBroadCastReceiver;
}
