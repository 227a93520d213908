/*
 * Drives the tab view of the Studio sample with touches and hardware keys and checks the start
 * measure held in state, the seek bar, the subtitle during playback and values the view reports
 * through GetInteger. Touch sequences are separated with later so taps, double taps and long
 * presses are told apart by their timing.
 */
package org.android.TEView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;

public class InputTest extends AppHarness {

    private float measureX(int measure) {
        // Assumes four measures across the view and aims at the centre of column measure % 4:
        // measure 2 on a 400-pixel view gives 400 * 2.5 / 4 = 250.
        return view.getWidth() * (measure % 4 + 0.5f) / 4;
    }

    @Test
    public void touchSelectsStepsScrollsAndRewinds() {
        launch(sample("Studio"));
        // A tap on the third measure makes it the start measure.
        touch(MotionEvent.ACTION_DOWN, measureX(2), 60);
        touch(MotionEvent.ACTION_UP, measureX(2), 60);
        assertEquals(2, seekBar().getProgress());
        assertEquals(2, state().debMeasure);
        // A leftward swipe steps one measure on, a rightward one back.
        float y = view.getHeight() - 10;
        touch(MotionEvent.ACTION_DOWN, 200, y);
        touch(MotionEvent.ACTION_MOVE, 150, y);
        assertEquals(3, state().debMeasure);
        assertEquals(3, view.GetInteger(1000));
        // Moving back to the start point reverses the step, so the measure returns to 2 by the
        // time the finger lifts.
        touch(MotionEvent.ACTION_MOVE, 200, y);
        touch(MotionEvent.ACTION_UP, 200, y);
        assertEquals(2, state().debMeasure);
        // A double tap rewinds.
        for (int i = 0; i < 2; i++) {
            // Taps 100 ms apart fall within the platform's double-tap timeout.
            later(100);
            touch(MotionEvent.ACTION_DOWN, 200, y);
            touch(MotionEvent.ACTION_UP, 200, y);
        }
        assertEquals(0, view.GetInteger(1000));
        assertEquals(0, seekBar().getProgress());
        // A press on the start measure begins a selection, a drag extends it, a long press selects its first.
        later(500);
        touch(MotionEvent.ACTION_DOWN, measureX(0), 60);
        touch(MotionEvent.ACTION_MOVE, measureX(3), 60);
        touch(MotionEvent.ACTION_UP, measureX(3), 60);
        assertEquals(0, view.GetInteger(992));
        assertEquals(3, view.GetInteger(996));
        later(500);
        touch(MotionEvent.ACTION_DOWN, measureX(0), 60);
        // Holding a full second exceeds the platform long-press timeout.
        later(1000);
        touch(MotionEvent.ACTION_UP, measureX(0), 60);
        assertEquals(0, view.GetInteger(996));
        // During playback a tap on a measure plays again from it.
        menu(R.id.play);
        later(1000);
        touch(MotionEvent.ACTION_DOWN, measureX(2), 60);
        touch(MotionEvent.ACTION_UP, measureX(2), 60);
        // The tap restarts playback from the third measure, so the clock is back at 00:00 with M:
        // 3.
        assertEquals("  00:00-00:04 - 100% - M:  3", subtitle());
    }

    private boolean key(int keyCode, int meta) {
        // meta becomes the event's meta state, so shift and ctrl variants reach onKeyDown.
        KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta, 1, 0);
        boolean handled = activity.onKeyDown(keyCode, down);
        idle();
        return handled;
    }

    @Test
    public void arrowKeysMoveTheStartMeasureAndBackLeaves() {
        launch(sample("Studio"));
        assertTrue(key(KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        assertEquals(1, state().debMeasure);
        assertEquals(1, seekBar().getProgress());
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_SHIFT_ON);
        // Shift+right moves the start to one below the value GetInteger(999) reports; ctrl+left
        // then returns it to 0.
        assertEquals(view.GetInteger(999) - 1, state().debMeasure);
        key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_CTRL_ON);
        assertEquals(0, state().debMeasure);
        key(KeyEvent.KEYCODE_BACK, 0);
        // Back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
