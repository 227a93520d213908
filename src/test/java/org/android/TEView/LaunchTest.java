/*
 * Checks what a launch sets up: the files copied into the app folder on first start, the open file
 * and options that survive a destroy and restart through saved preferences, and, on an older SDK
 * level, how the answer to the storage permission request decides whether the screen is built.
 */
package org.android.TEView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

import org.belriren.core.Native;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LaunchTest extends AppHarness {

    @Test
    public void firstLaunchCopiesFilesAndPushesSavedOptions() {
        launch(null);
        for (String name : new String[] {"tef265.ttf", "pdftef.ttf", "Session.abc", "Studio.tef", "SaltyDog.tef",
                "Blues.tef", "Daybreak.tef", "Bourree.tef", "HolidayRag.tef"})
            assertTrue(name, new File(appDir(), name).length() > 0);
        assertEquals(1, Native.isInitialized);
        assertEquals(" " + activity.getString(R.string.unnamed_file), title());
        assertEquals(100, view.GetInteger(440));
        assertEquals(0xFFFFFFFF, view.GetInteger(1102));
    }

    @Test
    public void preferencesOutliveALaunch() {
        String tune = sample("Blues");
        launch(tune);
        assertEquals(" Blues", title());
        state().options.speed = 130;
        fragment.onOptionsChanged("tempo");
        // The full shutdown runs, so whatever the app saves on the way out is written before the
        // relaunch.
        controller.pause().stop().destroy();

        // Resetting statics makes the second launch behave as a new process, so only stored
        // preferences carry over.
        resetProcess();
        launch(null);
        assertEquals(" Blues", title());
        assertEquals(150, view.GetInteger(440));
        // The handed-in asset is recorded as its copy in the app folder, keeping its .png name.
        assertEquals(new File(appDir(), "Blues.png").getPath(), state().recentFiles.get(0));
        assertEquals(130, state().options.speed);
    }

    @Test
    public void permissionAnswerSetsUpTheScreenOnlyWhenGranted() {
        int sdk = Build.VERSION.SDK_INT;
        // At SDK 28 the created activity has no tab view until storage permission is granted; the
        // real level is restored in finally so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            TEFviewActivity a = Robolectric.buildActivity(TEFviewActivity.class).create().get();
            assertNull(a.findViewById(R.id.ctableditview));
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // One denied permission shows the needPermission toast and builds nothing.
            a.onRequestPermissionsResult(1111, permissions,
                    new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
            assertEquals(a.getString(R.string.needPermission), ShadowToast.getTextOfLatestToast());
            assertNull(a.findViewById(R.id.ctableditview));
            // With both granted the screen is built at once.
            a.onRequestPermissionsResult(1111, permissions,
                    new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertNotNull(a.findViewById(R.id.ctableditview));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
