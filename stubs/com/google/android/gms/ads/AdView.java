package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the ads SDK's banner: a plain view that the layout inflates and colours.
 * loadAd and destroy only log; no ad is fetched or drawn.
 */
public class AdView extends View {

    private static final String TAG = "AdView";

    /**
     * Only the inflation constructor; the SDK's AdView also takes a Context alone, for views built
     * in code.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd");
    }

    public void destroy() {
        Log.d(TAG, "destroy");
    }
}
