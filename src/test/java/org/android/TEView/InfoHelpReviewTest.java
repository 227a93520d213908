/*
 * Checks the song information box, the help box's two page buttons and the review prompt. Each
 * dialog is found by its fragment tag, its buttons are pressed, and the page opened is read from
 * the Intent the activity started. reopen opens the first recent file, a clean open that advances
 * the launch counter the review prompt depends on.
 */
package org.android.TEView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.belriren.custom.util.Constants;
import org.junit.Test;

public class InfoHelpReviewTest extends AppHarness {

    private static String song() throws IOException {
        File file = new File(appDir(), "Song.abc");
        // The header fields T, T, %, N, F and Q fill the title, subtitle, comments, notes, URL and
        // tempo lines of the information box.
        Files.write(file.toPath(), "X:1\nT:Song\nT:Sub\n%Hi\nN:Note\nF:Url\nQ:1/4=90\nK:G\n|GABc|\n".getBytes());
        return file.getPath();
    }

    private AlertDialog box(String tag) {
        return (AlertDialog) ((DialogFragment) dialog(tag)).getDialog();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void answer(String tag, int button) {
        box(tag).getButton(button).performClick();
        idle();
    }

    private String started() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    // A clean open, through the recent files list.
    private void reopen() {
        menu(R.id.open);
        shadowOf(box("RecentFileChooser")).clickOnItem(0);
        idle();
    }

    private String information() {
        return shadowOf(box("information")).getMessage().toString();
    }

    @Test
    public void songInformationShowsTheEngineFields() throws IOException {
        launch(null);
        click(R.id.title_ab);
        // With no file open every field is blank, the file shows as Unnamed and the tempo as 0.
        assertEquals("Title: \nSubtitle: \nComments: \nNotes: \nURL: \nFile: Unnamed\nTempo: 0\n", information());
        answer("information", DialogInterface.BUTTON_POSITIVE);
        // Delivers the file while running, as the system does: pause, new intent, resume.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(song())))).resume();
        idle();
        String shown = "Title: Song\nSubtitle: Sub\nComments: Hi\nNotes: Note\nURL: Url\nFile: Song.abc\nTempo: 90\n";
        // The same box opens from the menu item and from either action-bar title.
        menu(R.id.songTitle);
        assertEquals(shown, information());
        answer("information", DialogInterface.BUTTON_POSITIVE);
        click(R.id.subTitle_ab);
        assertEquals(shown, information());
    }

    @Test
    public void helpOpensBothPages() {
        launch(null);
        click(R.id.helpbutton);
        answer("help", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.helpurl), started());
        click(R.id.helpbutton);
        answer("help", DialogInterface.BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string.abouturl), started());
    }

    @Test
    public void yesOpensTheStoreAndStopsThePrompt() throws IOException {
        launch(song());
        String[] pages = {"samsungapps://ProductDetails/", "http://www.amazon.com/gp/mas/dl/android?p=",
                "market://details?id="};
        for (int market = 1; market < 4; market++) {
            // market 1, 2 and 3 give MARKET 1, 2 and 0, so the loop checks pages in order and ends
            // with the default store.
            Constants.MARKET = market % 3;
            click(R.id.helpbutton);
            answer("help", DialogInterface.BUTTON_NEGATIVE);
            answer("tag", DialogInterface.BUTTON_POSITIVE);
            assertEquals(pages[market - 1] + "org.android.TEView", started());
        }
        assertEquals(41, state().rated);
        state().launches = 30;
        // A yes stops the prompt for good: even with launches raised to 30, a reopen shows no
        // review box.
        reopen();
        assertNull(dialog("tag"));
    }

    @Test
    public void cleanOpensCountToTheReviewBoxAndNoPutsItOff() throws IOException {
        launch(song());
        // A fresh process starts launches at 0.
        assertEquals(0, state().launches);
        state().launches = 19;
        // From 19 the first reopen reaches 20 with no box; the second reaches 21 and shows it.
        reopen();
        assertNull(dialog("tag"));
        reopen();
        assertEquals(21, state().launches);
        // No sets launches back to 20, so the next reopen reaches 21 again and the box returns.
        answer("tag", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(20, state().launches);
        reopen();
        assertNotNull(dialog("tag"));
    }
}
