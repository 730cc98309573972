/*
 * The result of a server fetch: the body that was stored, or a Volley error.
 */
package dev.dev7.example.Helper;

import com.android.volley.VolleyError;

public interface ServerResponseListener {
    void onResponse(String response);

    void onErrorResponse(VolleyError error);
}
