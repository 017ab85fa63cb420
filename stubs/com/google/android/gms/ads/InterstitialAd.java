package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the ads SDK's full-screen ad. loadAd leaves it loading until its load, posted to
 * the main thread, marks it loaded and tells the listener. There is no ad to show.
 */
public class InterstitialAd {

    private static final String TAG = "InterstitialAd";
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    /**
     * The context is dropped.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always succeeds and ignores the request; onAdFailedToLoad is never called, whereas the SDK
     * reports a failed load through it.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd " + adUnitId);
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Displays nothing and never calls onAdClosed, which the SDK calls once the shown ad is
     * dismissed.
     */
    public void show() {
        Log.d(TAG, "show: the stand-in has no ad to display");
    }
}
