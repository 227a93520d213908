/*
 * Covers the routes to opening a file: a view intent at launch or while running, with a file or
 * provider Uri, the recent list, the in-app folder browser, the system picker, and tune lists read
 * from an ABC file or a zip archive. Dialogs are found by fragment tag; tap clicks a list item by
 * its text, and button presses a button of the latest alert. Each check reads the title, subtitle,
 * seek bar or saved state once the looper is idle.
 */
package org.android.TEView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OpenFilesTest extends AppHarness {

	/**
	 * Fragment tags of the tune-list dialog and the folder browser.
	 */
	static final String LIST = "GenericListFragment", BROWSER = "File Chooser";

	static byte[] abc(String title, String bars) {
		// A minimal ABC tune whose C line reads By plus the title, which the subtitle shows; the
		// bars string sets the measure count.
		return ("X:1\nT:" + title + "\nC:By " + title + "\nK:C\n" + bars).getBytes();
	}

	// A file handed in while running: the system pauses, delivers, resumes.
	void view(Uri uri) {
		controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, uri)).resume();
		idle();
	}

	AlertDialog shown(String tag) {
		return (AlertDialog) ((DialogFragment) dialog(tag)).getDialog();
	}

	void tap(String tag, String item) {
		AlertDialog d = shown(tag);
		// A dialog built on a custom view has no built-in list, so the list is taken from the view
		// the shadow recorded.
		ListView list = d.getListView() != null ? d.getListView() : (ListView) shadowOf(d).getView();
		for (int i = 0; i < list.getCount(); i++)
			if (item.equals(list.getItemAtPosition(i).toString()) && list.performItemClick(null, i, i))
				break;
		idle();
	}

	void button(int which) {
		// Acts on the most recent alert rather than a tagged one, so it must be the dialog on
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	void pickRecent(String item) {
		menu(R.id.open);
		tap("RecentFileChooser", item);
	}

	@Test
	public void viewIntentOpensAtLaunchAndWhileRunning() throws Exception {
		launch(sample("Studio"));
		assertEquals(" Studio", title());
		menu(R.id.preview);
		// Preview followed by space leaves both playing and printing set, which opening a new file
		// must clear.
		activity.onKeyUp(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
		assertTrue(state().isPlaying && state().isPrinting);
		Files.write(new File(appDir(), "Jig.abc").toPath(), abc("Jig", "CDEF|GABc|cBAG|"));
		// The provider resolves this Uri to Jig.abc in the app folder.
		view(Uri.parse("content://org.android.TEView.provider/Jig.abc"));
		assertFalse(state().isPlaying || state().isPrinting);
		// Three bars give a seek bar max of 2, one less than the measure count.
		assertEquals(" Jig By Jig 2", title() + subtitle() + " " + seekBar().getMax());
	}

	@Test
	public void recentFilesReopenButNotTheOpenOneAndAMissingOneAlerts() {
		launch(sample("Studio"));
		view(Uri.fromFile(new File(sample("Blues"))));
		// Recent files are listed by name; Studio sits second after Blues was opened, and picking
		// it reopens it.
		pickRecent("Studio.png");
		assertEquals(" Studio", title());
		new File(appDir(), "Studio.png").delete();
		new File(appDir(), "Blues.png").delete();
		// Studio is now the open file, so picking it again does nothing: its deleted copy goes
		// unnoticed and both entries stay.
		pickRecent("Studio.png");
		assertEquals(2, state().recentFiles.size());
		// Blues is missing, so the can't-open alert names its path and its entry is dropped.
		pickRecent("Blues.png");
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.cantopen_message), alert.getTitle());
		assertTrue(alert.getMessage().toString().endsWith("/Blues.png\nFile not found"));
		assertEquals(1, state().recentFiles.size());
	}

	@Test
	public void browserEntersFoldersOpensACopyAndSends() throws Exception {
		launch(sample("Studio"));
		// A file one level above the app folder, reached later through "..".
		Files.write(new File(appDir().getParentFile(), "Up.abc").toPath(), abc("Up", "CDEF|"));
		String browse = activity.getString(R.string.files_browse);
		pickRecent(browse);
		tap(BROWSER, "Studio.tef");
		// The neutral button sends the chosen file: the started chooser wraps a send intent whose
		// stream is the provider Uri.
		button(AlertDialog.BUTTON_NEUTRAL);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("content://org.android.TEView.provider/Studio.tef", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		pickRecent(browse);
		// The browser opens in the app folder, whose path is the dialog title.
		assertEquals(appDir().getPath(), shadowOf(shown(BROWSER)).getTitle());
		// ".." goes up, and the folder name with a trailing slash goes back in.
		tap(BROWSER, "..");
		tap(BROWSER, appDir().getName() + "/");
		tap(BROWSER, "..");
		tap(BROWSER, "Up.abc");
		// Positive opens the file from a copy in the app folder, as tefPath shows, and closes the
		// browser.
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(" Up", title());
		assertEquals(new File(appDir(), "Up.abc").getPath(), state().tefPath);
		assertNull(dialog(BROWSER));
	}

	@Test
	public void systemPickerResultIsCopiedInAndOpened() {
		launch(sample("Studio"));
		pickRecent(activity.getString(R.string.files_system_picker));
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The picker is wrapped in a chooser whose inner intent is GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri uri = Uri.parse("content://other.app/tunes/Reel.abc");
		// The resolver shadow serves the tune's bytes for this Uri; the copy is named Reel.abc,
		// like the Uri's last segment.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(abc("Reel", "C|")));
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		assertEquals(" Reel", title());
		assertEquals(new File(appDir(), "Reel.abc").getPath(), state().tefPath);
	}

	@Test
	public void tuneListsOfAbcAndZipLoadTheirTunes() throws Exception {
		launch(sample("Studio"));
		view(Uri.fromFile(new File(appDir(), "Session.abc")));
		// Session.abc, copied in at first launch, holds three tunes, and their count appears in
		// the list title.
		assertEquals(activity.getString(R.string.abc_title) + " (3)", shadowOf(shown(LIST)).getTitle());
		tap(LIST, "Session Jig");
		assertEquals(" Session Jig", title());
		File zip = new File(Files.createTempDirectory("t").toFile(), "Two.zip");
		// Two entries of 2 and 5 bars, so their seek bars end at 1 and 4.
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
			out.putNextEntry(new ZipEntry("A.abc"));
			out.write(abc("Alpha", "C|D|"));
			out.putNextEntry(new ZipEntry("B.abc"));
			out.write(abc("Beta", "C|D|E|F|G|"));
		}
		view(Uri.fromFile(zip));
		assertEquals(activity.getString(R.string.zip_title) + " (2)", shadowOf(shown(LIST)).getTitle());
		tap(LIST, "B.abc");
		// Right arrow moves the start measure to 1, shown as progress.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DPAD_RIGHT, 0, 0, 1, 0));
		assertEquals(" Beta 4 1", title() + " " + seekBar().getMax() + " " + seekBar().getProgress());
		// The archive joins the recent list, and picking it shows its tune list again.
		pickRecent("Two.zip");
		tap(LIST, "A.abc");
		assertEquals(" Alpha 1 0", title() + " " + seekBar().getMax() + " " + seekBar().getProgress());
		// An archive that lists no tunes, then an ordinary file.
		File none = new File(zip.getParentFile(), "None.zip");
		// Closing at once writes an archive with no entries.
		new ZipOutputStream(Files.newOutputStream(none.toPath())).close();
		view(Uri.fromFile(none));
		// After the empty archive an ordinary file still opens.
		view(Uri.fromFile(new File(sample("Blues"))));
		assertEquals(" Blues", title());
	}
}
