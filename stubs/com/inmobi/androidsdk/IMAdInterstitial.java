package com.inmobi.androidsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Stand-in for the ad network's full-screen ad. It reaches no network: a request loads at once,
 * and show() then opens a plain screen, which hands the ad back when it is dismissed.
 */
public class IMAdInterstitial {

    public enum State {
        INIT, READY, ACTIVE
    }

    private final Activity activity;
    private IMAdInterstitialListener listener;
    private State state = State.INIT;

    public IMAdInterstitial(Activity activity, String appId) {
        this.activity = activity;
    }

    public void setImAdInterstitialListener(IMAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadNewAd(IMAdRequest request) {
        state = State.READY;
        if (listener != null) {
            listener.onAdRequestLoaded(this);
        }
    }

    public State getState() {
        return state;
    }

    public void show() {
        if (state != State.READY) {
            return;
        }
        state = State.ACTIVE;
        Dialog screen = new Dialog(activity);
        screen.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                state = State.INIT;
                if (listener != null) {
                    listener.onDismissAdScreen(IMAdInterstitial.this);
                }
            }
        });
        screen.show();
        if (listener != null) {
            listener.onShowAdScreen(this);
        }
    }
}
