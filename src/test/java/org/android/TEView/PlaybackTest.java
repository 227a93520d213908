/*
 * Plays the Studio sample and advances the looper clock to check the play button's icon, the
 * keep-screen-on flag, the subtitle's times and measure, the seek bar, pausing, repeat, seeking
 * and the end of playback. icon rebuilds the options menu before reading an item, so icons reflect
 * the current state, and gives 0 for an item the menu lacks.
 */
package org.android.TEView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlaybackTest extends AppHarness {

    private void play() {
        launch(sample("Studio"));
        menu(R.id.play);
    }

    /** The resource of the icon a menu item shows, 0 when the menu has no such item. */
    private int icon(int id) {
        // Menu icons change only when the menu is rebuilt, so it is invalidated and the looper
        // idled first.
        activity.invalidateOptionsMenu();
        idle();
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(id);
        return item == null ? 0 : resource(item.getIcon());
    }

    private static int resource(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private boolean screenOn() {
        // Keep-screen-on is one bit of the window flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void playShowsThePlayingMenuAndAdvancesTheSubtitle() {
        play();
        assertEquals(R.drawable.stop32, icon(R.id.play));
        assertTrue(screenOn());
        // After 3.5 s playback is in the second measure, as the subtitle's M field shows.
        later(3500);
        assertEquals("  00:03-00:08 - 100% - M:  2", subtitle());
    }

    @Test
    public void aTapShowsThePauseButtonWhichPausesAndResumes() {
        play();
        later(1000);
        ImageView pause = activity.findViewById(R.id.pauseButton);
        float y = view.getHeight() - 10;
        // A tap during playback shows the pause button.
        touch(MotionEvent.ACTION_DOWN, 200, y);
        touch(MotionEvent.ACTION_UP, 200, y);
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        later(1000);
        // Progress stops near 10 while paused and reaches about 20 a second after resuming.
        assertEquals(10, seekBar().getProgress(), 1);
        assertEquals(R.drawable.resume, icon(R.id.play));
        assertEquals(R.drawable.resume, resource(pause.getDrawable()));
        assertEquals(activity.getString(R.string.pause_string), ShadowToast.getTextOfLatestToast());
        // Pausing clears keep-screen-on; resuming sets it again.
        assertFalse(screenOn());
        pause.performClick();
        later(1000);
        assertEquals(20, seekBar().getProgress(), 1);
        assertEquals(R.drawable.stop32, icon(R.id.play));
        assertEquals(View.INVISIBLE, pause.getVisibility());
        assertTrue(screenOn());
    }

    @Test
    public void repeatTogglesItsIconAndStartsOverAtTheEnd() {
        play();
        menu(R.id.repeat);
        assertEquals(R.drawable.repeaton, icon(R.id.repeat));
        // Ten seconds passes the end of the tune, about 8 s long, yet with repeat on playback has
        // started over.
        later(10000);
        assertTrue(state().isPlaying && seekBar().getProgress() < 20);
        menu(R.id.repeat);
        assertEquals(R.drawable.repeatoff, icon(R.id.repeat));
        // With repeat off, 9 s reaches the end and playback stops.
        later(9000);
        assertFalse(state().isPlaying);
    }

    @Test
    public void toBeginAndDraggingTheBarSeek() {
        play();
        later(3000);
        menu(R.id.tobegin);
        later(500);
        assertEquals("  00:00-00:08 - 100% - M:  1", subtitle());
        SeekBar bar = seekBar();
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // A drag reports progress 60 as coming from the user; half a second later the bar is near
        // 65 and the measure is 3.
        drag.onProgressChanged(bar, 60, true);
        drag.onStopTrackingTouch(bar);
        later(500);
        assertEquals(65, bar.getProgress(), 1);
        assertEquals("  00:06-00:08 - 100% - M:  3", subtitle());
    }

    @Test
    public void stopKeepsTheMeasureReachedAsStart() {
        play();
        later(3000); // in the second measure
        menu(R.id.play);
        assertEquals(R.drawable.play32, icon(R.id.play));
        // Stopping in the second measure leaves it as the start measure, index 1.
        assertEquals(1, state().debMeasure);
        assertEquals(1, seekBar().getProgress());
        menu(R.id.play); // plays from there
        // Playing again counts from that measure, so the second time falls from 00:08 to 00:06.
        assertEquals("  00:00-00:06 - 100% - M:  2", subtitle());
    }

    @Test
    public void atTheEndPlaybackStopsAndTheIdleScreenReturns() {
        launch(sample("Studio"));
        view.SetInteger(420, -1); // 420 sent with 0 overwrites it
        // Space released starts playback as the play menu item does.
        activity.onKeyUp(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        idle();
        assertTrue(state().isPlaying && screenOn());
        later(9000);
        assertFalse(state().isPlaying || screenOn());
        assertEquals(0, view.GetInteger(420));
        assertEquals(0, icon(R.id.repeat));
        assertEquals(R.drawable.play32, icon(R.id.play));
        assertEquals(3, seekBar().getMax());
    }

    @Test
    public void withEveryTrackMutedPlayDoesNothing() {
        play();
        // Stops the playback play() started before the tracks are changed.
        menu(R.id.play);
        menu(R.id.tracks);
        // With the tracks muted through these two calls, play leaves the state stopped and the
        // icon at play.
        fragment.onInstrumentChanged(2, 0, null);
        fragment.onInstrumentChanged(2, 1, null);
        menu(R.id.play);
        assertFalse(state().isPlaying || screenOn());
        assertEquals(R.drawable.play32, icon(R.id.play));
    }
}
