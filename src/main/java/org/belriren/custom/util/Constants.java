package org.belriren.custom.util;

public class Constants {

    public static String appVersion = "";

    /** One empty entry from the start, as onTefDataChanged leaves it when no list is read. */
    public static String[] tuneList = {""};

    /** General MIDI program names and tunings, filled from the resources before a dialog shows them. */
    public static String[] midiP;

    public static String[] tuning;

    public static int iLanguage = 0;

    /** Store that the review prompt opens: 0 Google, 1 Samsung, any other the web page. */
    public static int MARKET = 0;
}
