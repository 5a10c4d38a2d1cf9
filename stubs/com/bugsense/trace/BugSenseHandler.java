package com.bugsense.trace;

import android.content.Context;

/** Stand-in for the crash-report service: it keeps the key and sends nothing. */
public class BugSenseHandler {

    public static String apiKey;

    public static void setup(Context context, String apiKey) {
        BugSenseHandler.apiKey = apiKey;
    }
}
