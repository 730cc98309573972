// Stand-in for Google's User Messaging Platform (a consent service, not rebuilt here).
package com.google.android.ump;

public class FormError {
    public int getErrorCode() {
        return 0;
    }

    public String getMessage() {
        return "";
    }
}
