/*
 * Holds the viewer's live flags, position counters, open file, recent-file list and options.
 * restorePreferences rebuilds the persisted subset from one private preferences file, and
 * savePreferences writes the same keys back, so key names and value types must match in both.
 * savePreferences reads options, which only restorePreferences creates here, so a fresh object
 * must be restored before it is saved. setTefPath keeps recentFiles ordered newest first, without
 * duplicates, and capped in length.
 */
package org.belriren.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.belriren.core.custom.InstrumentModel;
import org.belriren.core.custom.OptionsModel;

/**
 * The fragment's state. restorePreferences and savePreferences keep in SharedPreferences what must
 * outlive a launch; the flags and counters of the running screen start anew.
 */
public class SaveState {

    private static final String PREFS = "TEViewState";
    /**
     * Cap on recentFiles; setTefPath trims the list back to this size.
     */
    private static final int MAX_RECENT_FILES = 10;

    public boolean isPlaying, isPausing, isPrinting, isRepeating, isWaiting;
    /**
     * These defaults match the ones restorePreferences passes for missing keys (scale 100,
     * transposing 12), so a first launch and a fresh object agree.
     */
    public int scale = 100, launches, rated, transposing = 12;
    public int debMeasure, measures = 1, secondsToPlay, currentSecond;
    public String tefPath = null;
    /** Entry 0 is the open file. */
    public List<String> recentFiles = new ArrayList<String>();
    /**
     * Null until restorePreferences builds it.
     */
    public OptionsModel options;
    public List<InstrumentModel> instruments = new ArrayList<InstrumentModel>();

    public void setDebMeasure(int measure) {
        debMeasure = measure;
    }

    public void setMeasures(int count) {
        measures = count;
    }

    public void setIsRepeating() {
        // Flips the flag instead of setting it, so two calls leave it unchanged.
        isRepeating = !isRepeating;
    }

    /** Makes the path the open file and, unless empty, the head of the recent files. */
    public void setTefPath(String path) {
        tefPath = path;
        // A null or empty path still clears tefPath but leaves the recent list as it was.
        if (path == null || path.isEmpty())
            return;
        // Removing first keeps each path once: reopening the entry at index 4 moves it to 0
        // without growing the list.
        recentFiles.remove(path);
        recentFiles.add(0, path);
        // Example: a full list of 10 gains a new head and reaches 11, so the entry now at index
        // 10, the oldest, is dropped.
        while (recentFiles.size() > MAX_RECENT_FILES)
            recentFiles.remove(MAX_RECENT_FILES);
    }

    public void removeRecentFile(int index) {
        recentFiles.remove(index);
    }

    public void restorePreferences(Activity activity) {
        SharedPreferences p = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String recent = p.getString("recentFiles", "");
        recentFiles = new ArrayList<String>();
        // Splitting an empty string gives one empty entry, so an empty stored value must yield an
        // empty list instead.
        if (!recent.isEmpty())
            recentFiles.addAll(Arrays.asList(recent.split("\n")));
        tefPath = p.getString("tefPath", null);
        scale = p.getInt("scale", 100);
        launches = p.getInt("launches", 0);
        rated = p.getInt("rated", 0);
        isRepeating = p.getBoolean("repeat", false);
        transposing = p.getInt("transposing", 12);
        debMeasure = p.getInt("debMeasure", 0);
        options = new OptionsModel();
        try {
            // Each public field is read under "options." plus its name, with the fresh object's
            // own value as the default, so a missing key keeps the constructor default; boolean
            // fields use boolean keys and all others int keys.
            for (Field f : OptionsModel.class.getFields()) {
                String key = "options." + f.getName();
                if (f.getType() == boolean.class)
                    f.setBoolean(options, p.getBoolean(key, f.getBoolean(options)));
                else
                    f.setInt(options, p.getInt(key, f.getInt(options)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void savePreferences(Activity activity) {
        SharedPreferences.Editor e = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Newline-joined; restorePreferences splits on the same separator.
        e.putString("recentFiles", String.join("\n", recentFiles));
        e.putString("tefPath", tefPath);
        e.putInt("scale", scale);
        e.putInt("launches", launches);
        e.putInt("rated", rated);
        e.putBoolean("repeat", isRepeating);
        e.putInt("transposing", transposing);
        e.putInt("debMeasure", debMeasure);
        try {
            // Same keys and the same boolean/int split as restorePreferences, so every saved
            // option is read back.
            for (Field f : OptionsModel.class.getFields()) {
                String key = "options." + f.getName();
                if (f.getType() == boolean.class)
                    e.putBoolean(key, f.getBoolean(options));
                else
                    e.putInt(key, f.getInt(options));
            }
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        // commit writes synchronously before returning, so the values are stored once this method
        // ends.
        e.commit();
    }
}
