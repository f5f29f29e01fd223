// Stand-in for the ad SDK's banner view: a plain View that shows nothing (no ad service here).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is fetched; the view's visibility stays the caller's. */
    public void loadAd(AdRequest request) {
    }
}
