/*
 * Stand-in for the ads SDK (com.google.ads): a banner view that contacts no ad service. loadAd
 * shows a plain placeholder banner and tells the listener that the ad was received.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final AdSize size;
    private AdListener listener;

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        this.size = size;
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * request is ignored and onReceiveAd fires at once, inside loadAd; the SDK fetches an ad and
     * reports later.
     */
    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
        setText("AD");
        if (listener != null) {
            listener.onReceiveAd(this);
        }
    }
}
