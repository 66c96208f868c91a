package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest: a request for an ad, given to AdView.loadAd. The
 * stand-in has nothing to configure.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
