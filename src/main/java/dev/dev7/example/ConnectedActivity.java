/*
 * The connected-state screen: onCreate binds the views, starts an asynchronous public-IP and
 * location lookup, calls UpdateDialogHelper.showUpdateDialogIfAllowed, and wires an exit button
 * and two share buttons. The lookup goes through the app-wide Volley queue in MainApplication, and
 * its callbacks write into txt_ip and txt_location, so those views must be bound before
 * getNetworkDetail runs. When called, sendAndRecieveSet registers a receiver that copies speed
 * strings from "V2RAY_CONNECTION_INFO" broadcasts into two labels bound in onCreate. share offers
 * the same two share routes as the buttons, but in a dialog.
 */
package dev.dev7.example;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvedex.org.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import dev.dev7.example.Helper.ApplicationHelper;
import dev.dev7.example.Helper.UpdateDialogHelper;
import dev.dev7.example.Helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectedActivity extends ParentActivity {

    ImageView img_exit;
    private BroadcastReceiver v2rayBroadCastReceiver;
            private TextView txt_status_connected;
            private TextView txt_ip;
            private TextView txt_location;
            private ImageView img_directShare;


    public boolean isUserPresent;
    private int LAST_V2RAY_STATE = 2313;
    public LinearLayout lnlShare;

    private TextView core_state;
    private TextView connection_traffic;
    private TextView connection_time;
    private TextView connection_speed;
    private TextView server_delay;

    private TextView txt_sendSpeed, txt_recieveSpeed;
    private ImageView img_playShare;

    public AlertDialog dialog;
    boolean isAdmobTimeOutAC = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DisConnectActivity inflates this same layout, so a view id that is renamed or removed
        // here breaks both screens.
        setContentView(R.layout.activity_connected);

        img_exit = findViewById(R.id.img_exit);

        txt_ip = findViewById(R.id.txt_ip);
        txt_location = findViewById(R.id.txt_location);
        img_directShare = findViewById(R.id.img_directShare);
        img_playShare = findViewById(R.id.img_playShare);

        // This must come after txt_ip and txt_location are bound, because the response callbacks
        // write straight into them.
        getNetworkDetail();

        UpdateDialogHelper.showUpdateDialogIfAllowed(ConnectedActivity.this);

        img_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this screen closes; whatever activity sits beneath it in the task comes
                // back.
                finish();
            }
        });

        // The exit button only appears after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The Handler was built on the main thread in onCreate, so this runnable runs
                // there and may change the view directly; the delay is 2000 ms.
                img_exit.setVisibility(View.VISIBLE);

            }
        }, 2000);

        // Both speed labels must be bound before sendAndRecieveSet registers its receiver, which
        // writes into them.
        txt_sendSpeed = findViewById(R.id.txt_sentSpeed);
        txt_recieveSpeed = findViewById(R.id.recive_speed);

        txt_status_connected = findViewById(R.id.txt_status_connected);
        // Green marks the connected state; DisConnectActivity sets its own text and red on this
        // same view.
        txt_status_connected.setTextColor(getResources().getColor(R.color.colorGreen));

        img_directShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain-text send intent whose subject is a fixed literal and whose body comes
                // from ApplicationHelper.getShareUiString; createChooser makes the system show the
                // picker on every tap.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = ApplicationHelper.getShareUiString(ConnectedActivity.this);
                String shareSub = "\u0628\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0644\u06cc\u0646\u06a9 \u0632\u06cc\u0631 \u0641\u06cc\u0644\u062a\u0631\u0634\u06a9\u0646 \u067e\u0631\u0642\u062f\u0631\u062a Aid \u0631\u0627 \u0627\u0632 \u06af\u0648\u06af\u0644 \u067e\u0644\u06cc \u0646\u0635\u0628 \u06a9\u0646\u06cc\u062f";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

        img_playShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store-link share is handed entirely to Utils.shareApp.
                Utils.shareApp(ConnectedActivity.this);
            }
        });

    }

    /**
     * Makes one GET to ip-api.com and writes the IP and "region,city" into the labels, through the
     * app's one request queue. Volley delivers both callbacks on the main thread, so the views
     * can be touched directly.
     */
    public void getNetworkDetail() {

        // A GET with no request body; Volley parses the reply as one JSONObject and passes it to
        // onResponse.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, "http://ip-api.com/json/", null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            // The IP comes from the "query" key. Any missing key makes getString
                            // throw before the setText calls, so both labels keep their earlier
                            // text.
                            String ip = object.getString("query");
                            Log.e("devlog", "ip : " + ip);

                            String regionName = object.getString("regionName");
                            String city = object.getString("city");
                            // For regionName "Bavaria" and city "Munich" this gives
                            // "Bavaria,Munich", shown as "Location : Bavaria,Munich".
                            String cityName = regionName + "," + city;
                            Log.e("devlog", "location : " + cityName);

                            // The ISP is only logged and never shown, yet a missing "isp" key
                            // still stops both labels from being set.
                            String isp = object.getString("isp");
                            Log.e("devlog", "isp : " + isp);
                            txt_ip.setText("ip : " + ip);
                            txt_location.setText("Location : " + cityName);


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("devlog", "onErrorResponse ");
                        error.printStackTrace();
                        // On a timeout or network error the labels fall back to their bare
                        // prefixes with no value.
                        txt_ip.setText("ip : ");
                        txt_location.setText("Location : ");
                    }
                });

        // A 10000 ms timeout with 0 retries means exactly one attempt, so the backoff multiplier
        // has no effect.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // requestQueue is created in MainApplication.onCreate, which runs before any activity is
        // created.
        MainApplication.requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("teta", "onStopAC");
        isUserPresent = false;
    }

    @Override
    protected void onStart() {
        // super.onStart also runs ParentActivity.onStart, which stores this activity in
        // MainApplication.recentActivity.
        super.onStart();
        Log.e("teta", "onStartAC");
    }



    public void share() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ConnectedActivity.this);

        // The local dialog built below is the androidx type and is separate from the dialog field
        // of this class.
        builder.setMessage("Share Teta VPN with :");

        // The positive button follows the same store route as img_playShare.
        builder.setPositiveButton("Play store", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.shareApp(ConnectedActivity.this);
            }
        });


        builder.setNegativeButton("APK Link", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The negative button builds the same send intent as img_directShare.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = ApplicationHelper.getShareUiString(ConnectedActivity.this);
                String shareSub = "\u0628\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0644\u06cc\u0646\u06a9 \u0632\u06cc\u0631 \u0641\u06cc\u0644\u062a\u0631\u0634\u06a9\u0646 \u067e\u0631\u0642\u062f\u0631\u062a Aid \u0631\u0627 \u0627\u0632 \u06af\u0648\u06af\u0644 \u067e\u0644\u06cc \u0646\u0635\u0628 \u06a9\u0646\u06cc\u062f";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();

        dialog.show();


    }

    public void sendAndRecieveSet() {
        // Each call creates a new receiver and stores it in v2rayBroadCastReceiver.
        v2rayBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The speeds arrive as ready-made strings under "UPLOAD_SPEED" and
                // "DOWNLOAD_SPEED" and are shown exactly as received.
                txt_sendSpeed.setText(intent.getExtras().getString("UPLOAD_SPEED"));
                txt_recieveSpeed.setText(intent.getExtras().getString("DOWNLOAD_SPEED"));

            }
        };
        // A receiver registered on the activity context runs onReceive on the main thread, which
        // is why the labels are set directly.
        registerReceiver(v2rayBroadCastReceiver, new IntentFilter("V2RAY_CONNECTION_INFO"));

    }

}
