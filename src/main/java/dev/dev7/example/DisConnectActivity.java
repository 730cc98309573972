/*
 * The disconnected-state screen reuses the connected layout, replacing its status with a red "You
 * Are Disconnected", and wires the same exit and share buttons. Its IP lookup works the same way
 * as the one in ConnectedActivity, but it also reads the country code into countryCode and records
 * a flag through ApplicationHelper when that code is Iran; this class only ever sets the flag to
 * true. onStart and onStop switch isUserPresent on and off.
 */
package dev.dev7.example;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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
import dev.dev7.example.Helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DisConnectActivity extends ParentActivity {

    ImageView img_exit;
    private TextView core_state;
    private TextView connection_traffic;
    private TextView connection_time;
    private TextView connection_speed;
    private TextView server_delay;
    private TextView txt_ip;
    private TextView txt_location;
    private int LAST_V2RAY_STATE = 2313;
    private LinearLayout lnl_store;
    private LinearLayout lnl_apk;
    private TextView txt_status_connected;
    private ImageView img_directShare;
    private ImageView img_playShare;
    public boolean isUserPresent;
    public AlertDialog dialog;
    boolean isAdmobTimeOutAD = false;
    public String countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout belongs to ConnectedActivity; the status text and color are overwritten just
        // below.
        setContentView(R.layout.activity_connected);

        img_exit = findViewById(R.id.img_exit);
        txt_ip = findViewById(R.id.txt_ip);
        txt_location = findViewById(R.id.txt_location);
        img_directShare = findViewById(R.id.img_directShare);
        img_playShare = findViewById(R.id.img_playShare);
        txt_status_connected = findViewById(R.id.txt_status_connected);
        txt_status_connected.setText("You Are Disconnected");
        txt_status_connected.setTextColor(getResources().getColor(R.color.colorRed));

        // It is called after txt_ip and txt_location are bound, because its callbacks write into
        // them.
        getNetworkDetail();

        img_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });


        img_directShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same plain-text share as in ConnectedActivity: a fixed subject literal, a
                // body from ApplicationHelper, and a chooser on every tap.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = ApplicationHelper.getShareUiString(DisConnectActivity.this);
                String shareSub = "\u0628\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0644\u06cc\u0646\u06a9 \u0632\u06cc\u0631 \u0641\u06cc\u0644\u062a\u0631\u0634\u06a9\u0646 \u067e\u0631\u0642\u062f\u0631\u062a Aid \u0631\u0627 \u0627\u0632 \u06af\u0648\u06af\u0644 \u067e\u0644\u06cc \u0646\u0635\u0628 \u06a9\u0646\u06cc\u062f";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

        img_playShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.shareApp(DisConnectActivity.this);
            }
        });

    }

    public void getNetworkDetail() {

        // The same single GET as in ConnectedActivity; the only extra is the country-code step.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, "http://ip-api.com/json/", null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            String ip = object.getString("query");
                            Log.e("devlog", "ip : " + ip);

                            String regionName = object.getString("regionName");
                            String city = object.getString("city");
                            String cityName = regionName + "," + city;
                            Log.e("devlog", "location : " + cityName);

                            String isp = object.getString("isp");
                            Log.e("devlog", "isp : " + isp);
                            txt_ip.setText("ip : " + ip);
                            txt_location.setText("Location : " + cityName);

                            // It is read after the labels are set, so a missing "countryCode" key
                            // still leaves the IP and location shown, while countryCode keeps its
                            // earlier value, which is null at first.
                            countryCode = object.getString("countryCode");
                            Log.e("log", "countryCode is " + countryCode);
                            // Remember once that the user has been seen in Iran
                            boolean isIranian = ApplicationHelper.getIsIranian(DisConnectActivity.this);
                            // For the two-letter code "IR" the lowercase "ir" matches and the flag
                            // is set; "US" becomes "us" and does not match. The !isIranian check
                            // skips the write when the flag is already stored.
                            if (countryCode.toLowerCase().contains("ir") && !isIranian) {
                                ApplicationHelper.setIsIranian(DisConnectActivity.this, true);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("devlog", "onErrorResponse ");
                        error.printStackTrace();
                        // On error the labels are reset and countryCode and the stored flag stay
                        // as they were.
                        txt_ip.setText("ip : ");
                        txt_location.setText("Location : ");
                    }
                });

        // One attempt with a 10 s timeout and no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApplication.requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isUserPresent = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // super.onStart also records this activity as MainApplication.recentActivity through
        // ParentActivity.
        isUserPresent = true;
    }

}
