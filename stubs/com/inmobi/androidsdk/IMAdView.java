package com.inmobi.androidsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad network's banner view: a grey strip that reaches no network. A request
 * completes at once and goes through to the listener.
 */
public class IMAdView extends View {

    private IMAdRequest request;
    private IMAdListener listener;

    public IMAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF808080);
    }

    public void setIMAdRequest(IMAdRequest request) {
        this.request = request;
    }

    public void setIMAdListener(IMAdListener listener) {
        this.listener = listener;
    }

    public void loadNewAd() {
        if (listener != null) {
            listener.onAdRequestCompleted(this);
        }
    }
}
