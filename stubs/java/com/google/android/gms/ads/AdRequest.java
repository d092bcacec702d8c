// Stand-in for the ads SDK's ad request: carries nothing, built by AdRequest.Builder.
package com.google.android.gms.ads;

public final class AdRequest {

    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
