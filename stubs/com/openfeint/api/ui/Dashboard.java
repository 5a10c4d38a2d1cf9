package com.openfeint.api.ui;

/** Stand-in for the game network's dashboard screen: it only notes that it was opened. */
public class Dashboard {

    public static boolean opened = false;

    public static void open() {
        opened = true;
    }
}
