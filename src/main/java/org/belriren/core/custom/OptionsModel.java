package org.belriren.core.custom;

/** The display and playback options; the defaults are those of a first launch. */
public class OptionsModel {

    public int measureWidth = 100;
    public int display = 0;
    public int tabStems = 0;
    public int screenmode = 0;
    /** Sent to the view as speed + 20 percent, so 80 plays at 100 %. */
    public int speed = 80;
    public int metronome = 0;
    public int tuning = 0;
    public int language = 0;
    public int pageSize = 0;
    public int orientation = 0;
    public int marginTop = 0;
    public int marginBottom = 0;
    public int marginLeft = 0;
    public int marginRight = 0;
    public int backgroundColor = 0xFFFFFFFF;
    public int foregroundColor = 0xFF000000;
    public boolean countdown = false;
    public boolean tablaNoteOnOff = false;
    public boolean showProgressBar = true;
}
