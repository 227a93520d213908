/*
 * Base for the Robolectric tests of the app. Before each test it resets the app's static fields to
 * their launch values; a test then calls launch, after which activity, fragment and view refer to
 * the live screen. Helpers drive the main looper, where idle runs pending work and later advances
 * its clock, and they click menu items, dispatch touches, read the action-bar titles and seek bar,
 * and reach the fragment's private state by reflection. Each acting helper idles afterwards, so
 * assertions see the settled screen.
 */
package org.android.TEView;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.android.TEView.stubs.MidiDuration;
import org.android.TEView.stubs.ShadowCBelriRenView;
import org.belriren.core.Native;
import org.belriren.core.util.FileUtils;
import org.belriren.core.util.SaveState;
import org.belriren.custom.util.Constants;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as a user would, and reads what it shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected ActivityController<TEFviewActivity> controller;
    protected TEFviewActivity activity;
    protected TEFviewFragment fragment;
    protected CBelriRenView view;

    @Before
    public void resetProcess() {
        // A new process: the statics of the app start as they would.
        Native.isInitialized = 0;
        Native.intentPath = null;
        Constants.tuneList = new String[] {""};
        Constants.MARKET = 0;
        TEFviewFragment.mPauseShown = View.INVISIBLE;
        // Set through ReflectionHelpers, as a plain assignment is not used for this field.
        ReflectionHelpers.setStaticField(CBelriRenView.class, "isFontReady", false);
        ShadowCBelriRenView.reset();
        MidiDuration.install();
    }

    protected static File appDir() {
        return FileUtils.myGetCacheDir(RuntimeEnvironment.getApplication());
    }

    /** Launches the app, with a file handed in by another app when path is not null. */
    protected void launch(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TEFviewActivity.class);
        if (path != null)
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(path)));
        // setup runs the whole start-up through create, start, resume and visible.
        controller = Robolectric.buildActivity(TEFviewActivity.class, intent).setup();
        // Work posted during start-up must run before the fields below are read.
        idle();
        activity = controller.get();
        // The tag must match the one the activity adds its main fragment under, or fragment is
        // null.
        fragment = (TEFviewFragment) activity.getFragmentManager().findFragmentByTag("TefviewMain");
        view = activity.findViewById(R.id.ctableditview);
    }

    /** A sample tune as another app would hand it in (the assets hold them as ABC text). */
    protected static String sample(String name) {
        // Resolved against the working directory, so tests must run from the module root.
        return new File("src/main/assets/" + name + ".png").getAbsolutePath();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected SaveState state() {
        // The reference itself is returned, so later reads see whatever the fragment has changed
        // since.
        return ReflectionHelpers.getField(fragment, "state");
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T dialog(String tag) {
        // Queued fragment transactions run first, so a dialog that was just shown can be found by
        // its tag.
        activity.getFragmentManager().executePendingTransactions();
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    protected String title() {
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title_ab)).getText().toString();
    }

    protected String subtitle() {
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.subTitle_ab)).getText().toString();
    }

    protected SeekBar seekBar() {
        return activity.findViewById(R.id.main_progress);
    }

    protected void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each call is a single event with equal down and event times; gestures are built from
        // successive calls, with later setting the time between them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    /** Lets the looper's clock run, as time passes on a device. */
    protected static void later(long millis) {
        // idleFor advances the clock and runs whatever falls due, so timed playback and long
        // presses take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
