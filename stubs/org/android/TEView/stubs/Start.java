/*
 * The start: the host's part of launching the app. A device would start TEFviewActivity and keep its
 * data between launches; here Robolectric starts it, optionally with a tune file handed in as
 * ACTION_VIEW (-Dtune=PATH), lets it run to its first frame, prints the action bar's title and
 * subtitle and the seek bar's range, and keeps the app's files and preferences in -Dhome (default
 * target/start-home) for the next launch.
 * Run: mvn -q test -Dtest=Start [-Dtune=PATH]   (or main() with the tune's path as argument)
 */
package org.android.TEView.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.android.TEView.R;
import org.android.TEView.TEFviewActivity;
import org.belriren.core.util.FileUtils;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        if (args.length > 0)
            System.setProperty("tune", args[0]);
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Path home = new File(System.getProperty("home", "target/start-home")).getAbsoluteFile().toPath();
        Path[] dirs = {app.getDataDir().toPath(), FileUtils.myGetCacheDir(app).toPath()};
        restore(home, dirs);
        MidiDuration.install();

        Intent intent = new Intent(app, TEFviewActivity.class);
        String tune = System.getProperty("tune", "");
        if (!tune.isEmpty())
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(tune).getAbsoluteFile()));
        ActivityController<TEFviewActivity> controller = Robolectric.buildActivity(TEFviewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        TEFviewActivity activity = controller.get();
        android.view.View bar = activity.getActionBar().getCustomView();
        SeekBar seekBar = activity.findViewById(R.id.main_progress);
        System.out.println("Title:" + ((TextView) bar.findViewById(R.id.title_ab)).getText());
        System.out.println("Subtitle:" + ((TextView) bar.findViewById(R.id.subTitle_ab)).getText());
        System.out.println("Seek bar: " + seekBar.getMin() + ".." + seekBar.getMax());

        controller.pause().stop().destroy();
        save(home, dirs);
    }

    /** Copies the saved folders in, and points the saved preferences at the new folders. */
    private static void restore(Path home, Path[] dirs) throws Exception {
        Path paths = home.resolve("paths");
        if (!Files.exists(paths))
            return;
        String[] old = new String(Files.readAllBytes(paths), StandardCharsets.UTF_8).split("\n");
        for (int i = 0; i < dirs.length; i++)
            copyTree(home.resolve("dir" + i), dirs[i]);
        try (Stream<Path> prefs = Files.list(dirs[0].resolve("shared_prefs"))) {
            for (Path p : (Iterable<Path>) prefs::iterator) {
                String xml = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
                for (int i = 0; i < dirs.length; i++)
                    xml = xml.replace(old[i], dirs[i].toString());
                Files.write(p, xml.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void save(Path home, Path[] dirs) throws Exception {
        StringBuilder paths = new StringBuilder();
        for (int i = 0; i < dirs.length; i++) {
            copyTree(dirs[i], home.resolve("dir" + i));
            paths.append(dirs[i]).append('\n');
        }
        Files.write(home.resolve("paths"), paths.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void copyTree(Path from, Path to) throws Exception {
        if (!Files.exists(from))
            return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f))
                    Files.createDirectories(target);
                else
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
