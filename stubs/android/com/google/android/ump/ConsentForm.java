// Stand-in for Google's User Messaging Platform (a consent service, not rebuilt here).
package com.google.android.ump;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
