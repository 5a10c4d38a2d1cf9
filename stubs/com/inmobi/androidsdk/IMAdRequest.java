package com.inmobi.androidsdk;

/** Stand-in for the ad network's request: it only keeps the test-mode flag. */
public class IMAdRequest {

    /** Why a request failed; the stand-in's requests never fail. */
    public enum ErrorCode {
    }

    private boolean testMode;

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
}
