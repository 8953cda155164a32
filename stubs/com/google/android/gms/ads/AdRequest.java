// Stand-in for Google Mobile Ads' AdRequest: an empty request; there is no ad server to ask.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
