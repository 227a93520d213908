/*
 * Shows the song information read-only, one "label: value" line per field, from an
 * InformationModel that must be set before creation.
 */
package org.belriren.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import org.android.TEView.R;
import org.belriren.core.custom.InformationModel;

public class InformationFragment extends DialogFragment {

	private InformationModel settings;

	public void setSettings(InformationModel settings) {
		this.settings = settings;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Labels follow the order of these values.
		String[] labels = getResources().getStringArray(R.array.info_labels);
		// The tempo is turned into text; a null string field shows as "null" through
		// StringBuilder.append.
		String[] values = { settings.title, settings.subTitle, settings.comments, settings.notes,
				settings.url, settings.fileName, String.valueOf(settings.tempo) };
		StringBuilder text = new StringBuilder();
		// info_labels needs at least seven entries; a title "Song" gives the line "Title: Song"
		// when the first label is "Title".
		for (int i = 0; i < values.length; i++)
			text.append(labels[i]).append(": ").append(values[i]).append('\n');
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.song_button_title)
				.setMessage(text)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
