/*
 * Robolectric tests of the tracks and options dialogs: each opens a dialog from the menu, changes
 * its controls and reads back the integers the view then holds by id, and the last test checks
 * that changes during playback restart the player at the right position. open digs the list of
 * controls out of the dialog's ScrollView, release moves a seek bar and fires its stop-tracking
 * callback, and engine turns a list of ids into their values.
 */
package org.android.TEView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.belriren.core.AudioPlayer;
import org.belriren.custom.CompatibilityUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class TracksOptionsTest extends AppHarness {

    private LinearLayout open(int item, String tag) {
        menu(item);
        AlertDialog box = (AlertDialog) ((DialogFragment) dialog(tag)).getDialog();
        // getView gives the custom view set on the AlertDialog; its first child is the list whose
        // child indices the tests use.
        return (LinearLayout) ((ScrollView) shadowOf(box).getView()).getChildAt(0);
    }

    private AudioPlayer player() {
        // mPlayer is a private field of the fragment, so the test reads it by reflection.
        return ReflectionHelpers.getField(fragment, "mPlayer");
    }

    private int release(LinearLayout list, int index, int progress) {
        // The position is taken before the change, so a caller can compare it with the position
        // after the restart.
        int position = player().getPosition();
        SeekBar bar = (SeekBar) list.getChildAt(index);
        bar.setProgress(progress);
        // setProgress does not count as a release, so the test calls onStopTrackingTouch itself,
        // as a finger lifting off the bar would, and the dialog then acts on the new value.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        return position;
    }

    private int[] engine(int... ids) {
        for (int i = 0; i < ids.length; i++)
            ids[i] = view.GetInteger(ids[i]);
        return ids;
    }

    @Test
    public void tracksDialogListsAndSends() {
        launch(sample("Studio"));
        LinearLayout list = open(R.id.tracks, "instruments");
        assertEquals("Melody", ((TextView) list.getChildAt(2)).getText().toString());
        assertEquals(32, ((Spinner) list.getChildAt(9)).getSelectedItemPosition());
        release(list, 8, 60);
        list.getChildAt(7).performClick();
        ((Spinner) list.getChildAt(9)).setSelection(40);
        release(list, 1, 14);
        list.getChildAt(6).performClick();
        // 1043 ends at 0x30.
        assertArrayEquals(new int[] {60, 0x30, 40, 2, 1}, engine(1027, 1043, 1075, 702, 1009));
    }

    @Test
    public void optionsDialogShowsAndSends() {
        launch(sample("Studio"));
        view.SetInteger(1001, 120);
        LinearLayout list = open(R.id.settings, "options");
        // 1001 set to 120 shows as progress 70, and progress 30 then sends 80: this bar's progress
        // sits 50 below its value.
        assertEquals(70, ((SeekBar) list.getChildAt(1)).getProgress());
        release(list, 1, 30);
        // Progress 100 sends 120 to 440, as 180 sends 200 in the last test: an offset of 20.
        release(list, 6, 100);
        for (String tag : new String[] {"stems", "metronome", "countdown", "tablanoteon", "notation", "tuning",
                "notenames", "screenmode", "backgroundcolor", "foregroundcolor"}) {
            View control = list.findViewWithTag(tag);
            // Spinners go to position 2 and every other control is clicked once; the values below
            // follow the two seek bars, then the tags in order.
            if (control instanceof Spinner)
                ((Spinner) control).setSelection(2);
            else
                control.performClick();
        }
        idle();
        assertArrayEquals(new int[] {80, 120, 1, 1, 1, 1, 2, 2, 2, 2, 0xFFFFF8E7, 0xFF00008B},
                engine(1001, 440, 1002, 1005, 1006, 1099, 1003, 1096, 1097, 200, 1102, 1103));
        assertEquals("Screen mode: rows", ShadowToast.getTextOfLatestToast());
        // The first click on showprogress hides the seek bar and the second shows it again.
        for (int shown : new int[] {View.INVISIBLE, View.VISIBLE}) {
            list.findViewWithTag("showprogress").performClick();
            assertEquals(shown, seekBar().getVisibility());
        }
        // The zoom is first set to 250 so that the reset to the screen density times 100 shows.
        view.SetInteger(1390, 250);
        list.findViewWithTag("default").performClick();
        assertEquals((int) (CompatibilityUtil.density * 100), view.GetInteger(1390));
    }

    @Test
    public void changesWhilePlayingRestartInPlace() {
        launch(sample("Studio"));
        menu(R.id.play);
        // Three seconds of playback give a nonzero position to restart from.
        later(3000);
        // The old MediaPlayer is kept so the test can show that the change replaced it instead of
        // reusing it.
        Object before = ReflectionHelpers.getField(player(), "mMediaPlayer");
        assertEquals(release(open(R.id.tracks, "instruments"), 4, 50), player().getPosition());
        assertNotSame(before, ReflectionHelpers.getField(player(), "mMediaPlayer"));
        // With 440 going to 200 the player resumes at half the old position: when the file plays
        // twice as fast, the same point of the music comes after half the time.
        assertEquals(release(open(R.id.settings, "options"), 6, 180) / 2, player().getPosition());
        assertEquals(200, view.GetInteger(440));
    }
}
