package org.belriren.core;

/**
 * Loads the native layer once and holds the values shared with it: isInitialized stays 0 until the
 * first frame's 9999 has been handled, and intentPath carries a file handed in by another app.
 */
public class Native {

    public static int isInitialized = 0;

    public static String intentPath = null;

    private static Native instance = null;

    private Native() {
        System.loadLibrary("teview");
    }

    public static synchronized Native getInstance() {
        if (instance == null) {
            instance = new Native();
        }
        return instance;
    }
}
