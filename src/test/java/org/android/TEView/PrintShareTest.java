/*
 * Robolectric tests of the print preview and what it produces: each test launches a file through
 * the harness, then drives menu items, touches or dialogs and checks the subtitle, a toast, the
 * started intent or an integer the view reads back by id. The helpers pinch and cell synthesize a
 * two-finger spread and reach into the print options dialog by reflection. The zoom is read at id
 * 1390, and the PDF prefix is shared by the share and open tests.
 */
package org.android.TEView;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PrintShareTest extends AppHarness {

	/**
	 * MIME type, a space, then the provider's content URI prefix; tests append the file name and
	 * compare against type + " " + uri, so a change to the authority breaks both share and open
	 * tests.
	 */
	static final String PDF = "application/pdf content://org.android.TEView.provider/";

	private void preview(String path) {
		launch(path);
		menu(R.id.preview);
	}

	// Two fingers spread from 200 to 300 pixels apart: the zoom grows by half.
	private void pinch() {
		// The actions are DOWN, POINTER_DOWN for pointer 1 (0x100 | 5), MOVE, MOVE, POINTER_UP for
		// pointer 1 (0x100 | 6) and UP; spans are each pointer's distance from x = 160.
		int[] actions = {0, 0x105, 2, 2, 0x106, 1}, spans = {70, 70, 100, 150, 150, 150};
		for (int i = 0; i < 6; i++) {
			PointerCoords[] c = {new PointerCoords(), new PointerCoords()};
			for (int p = 0; p < 2; p++) {
				// Pointer 0 goes left of centre and pointer 1 right, so span 100 places them at 60
				// and 260.
				c[p].x = 160 + (p * 2 - 1) * spans[i];
				c[p].y = 200;
			}
			// The first and last events (i = 0 and 5) carry one pointer, as a single-finger DOWN
			// or UP must; the event time i keeps the six events in order.
			view.dispatchTouchEvent(obtain(0, i, actions[i], i % 5 == 0 ? 1 : 2, new int[] {0, 1}, c, 0, 1, 1, 0, 0, 0, 0));
			// idle lets the work each event posts run before the next event arrives.
			idle();
		}
	}

	@Test
	public void previewKeepsTheScreenZoom() {
		launch(sample("Studio"));
		// On the screen the pinch takes the zoom from 100 to 150, and the preview opened next
		// starts from that.
		pinch();
		menu(R.id.preview);
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.share));
		assertEquals("  Page 1 / 1", subtitle());
		assertEquals(View.INVISIBLE, seekBar().getVisibility());
		pinch();
		// A pinch in the preview grows 150 by half to 225.
		assertEquals(225, view.GetInteger(1390));
		menu(android.R.id.home);
		// Leaving by Home brings back the screen's 150, not the preview's 225.
		assertEquals(150, view.GetInteger(1390));
		menu(R.id.preview);
		pinch();
		menu(R.id.preview);
		// Toggling the preview off with the same menu item also restores 150.
		assertEquals(150, view.GetInteger(1390));
		pinch();
		pinch();
		// Two growths by half from 150 would give 337, but two more pinches are expected to stop
		// at 300.
		assertEquals(300, view.GetInteger(1390));
	}

	@Test
	public void dragAndDoubleTapTurnPages() throws Exception {
		File tune = new File(appDir(), "Long.abc");
		// Each "C4 C4|" is one measure, so the tune has 70 measures, which the test expects to
		// fill three pages.
		Files.write(tune.toPath(), ("X:1\nT:Long\nK:C\n" + "C4 C4|".repeat(70)).getBytes());
		preview(tune.getPath());
		// A leftward drag of 200 pixels turns the preview forward from page 1 to page 2.
		touch(ACTION_DOWN, 250, 200);
		touch(ACTION_MOVE, 50, 200);
		touch(ACTION_UP, 50, 200);
		assertEquals("  Page 2 / 3", subtitle());
		// later(100) spaces the two taps at one point 100 ms apart, which the test expects to
		// count as a double tap and turn one page forward.
		for (int i = 0; i < 2; i++) {
			later(100);
			touch(ACTION_DOWN, 200, 200);
			touch(ACTION_UP, 200, 200);
		}
		assertEquals("  Page 3 / 3", subtitle());
	}

	@Test
	public void openingAFileLeavesThePreview() {
		preview(sample("Studio"));
		pinch();
		// pause, newIntent and resume deliver a second ACTION_VIEW to the running activity, as
		// Android does when a file is opened while the activity is shown.
		controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(sample("Blues"))))).resume();
		idle();
		assertEquals(" Blues", title());
		// The new file ends the preview and drops the earlier pinch, both in the saved state and
		// in the zoom the view reads.
		assertFalse(state().isPrinting);
		assertEquals(100, state().scale);
		assertEquals(100, view.GetInteger(1390));
	}

	// Row 4 holds the measures per line; rows 18 and 19 the tracks: name, notation and tablature boxes.
	private View cell(int row, int index) {
		// rows is a private field of the dialog fragment, read by reflection; row picks one of its
		// children and index a view inside that row.
		ViewGroup rows = ReflectionHelpers.getField(dialog("printOptions"), "rows");
		return ((ViewGroup) rows.getChildAt(row)).getChildAt(index);
	}

	@Test
	public void printOptionsShowAndSendTheEngineValues() {
		preview(sample("Studio"));
		menu(R.id.settings);
		((TextView) cell(4, 1)).setText("2");
		assertEquals("Bass", ((TextView) cell(19, 0)).getText());
		((CheckBox) cell(19, 2)).setChecked(false);
		((AlertDialog) ((DialogFragment) dialog("printOptions")).getDialog()).getButton(-1).performClick();
		// idle lets the positive button's handling reach the view before the values are read back.
		idle();
		assertEquals(2, view.GetInteger(953));
		// The second track, row 19, reads at 1043: unchecking its tablature box leaves 0x21, where
		// the first track keeps 0x31, so the box clears bit 0x10.
		assertEquals(0x31, view.GetInteger(1042));
		assertEquals(0x21, view.GetInteger(1043));
		// Reopening the dialog shows the sent values again, not only the controls' earlier state.
		menu(R.id.settings);
		assertEquals("2", ((TextView) cell(4, 1)).getText().toString());
		assertTrue(((CheckBox) cell(19, 1)).isChecked());
		assertFalse(((CheckBox) cell(19, 2)).isChecked());
	}

	@Test
	public void shareOffersThePdfToMail() {
		preview(sample("Studio"));
		menu(R.id.share);
		// The started intent carries the send intent in its EXTRA_INTENT extra, which holds the
		// type and the stream.
		Intent send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(PDF + "Studio.pdf", send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
		// With checkActivities(true) Robolectric throws ActivityNotFoundException for an intent
		// that no known activity handles, so the second share fails and the toast appears.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		menu(R.id.share);
		assertEquals(activity.getString(R.string.cantsend_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openPdfHandsItToAViewer() {
		preview(sample("Session"));
		menu(R.id.openpdf);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The file Session gives a PDF named Session Reel, and the URI carries its space as %20.
		assertEquals(PDF + "Session%20Reel.pdf", intent.getType() + " " + intent.getData());
		// Comparing the whole flags value also proves that no other flag is set.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		menu(R.id.openpdf);
		assertEquals("No application available to view PDF", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void providerServesAFileByItsEncodedName() throws Exception {
		// No file is opened; only the provider is used.
		launch(null);
		byte[] bytes = "X:1".getBytes();
		Files.write(new File(appDir(), "My tune.tef").toPath(), bytes);
		// The provider must decode %20 back to the space in the name of the file written to the
		// app folder.
		Uri uri = Uri.parse("content://org.android.TEView.provider/My%20tune.tef");
		assertEquals("application/tef", activity.getContentResolver().getType(uri));
		try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}
}
