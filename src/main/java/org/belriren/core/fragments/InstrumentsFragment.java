/*
 * Builds a scrollable tracks dialog in code: a transposition bar, then for each InstrumentModel a
 * tappable name, a played box, a volume bar from 0 to 127 and a program spinner. Every change goes
 * to the target fragment through changed as a selector number, a track index and a new value; the
 * models are not written here. The fragment listens to all bars and spinners itself, telling them
 * apart by comparing with mTranspose or by the Integer tag holding the track index. Instruments,
 * transposition and selected index must be set before creation.
 */
package org.belriren.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.android.TEView.R;
import org.belriren.core.custom.InstrumentModel;
import org.belriren.custom.util.Constants;

// Tracks dialog: transposition, then per track its name (a tap selects it), played, volume and MIDI program.
public class InstrumentsFragment extends DialogFragment
		implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener {

	public interface OnInstrumentChangedListener {
		// selector: 1 volume, 2 played toggle, 3 program, 4 transposing (0..24), 5 selected track
		void onInstrumentChanged(int selector, int index, Object value);
	}

	private List<InstrumentModel> mInstruments;
	/**
	 * Bar position from 0 to 24, shown as -12 to +12.
	 */
	private int mTransposing;
	private int mSelected;
	private TextView[] mNames;
	private TextView mTransposeText;
	private SeekBar mTranspose;

	public void setInstruments(List<InstrumentModel> instruments) {
		mInstruments = instruments;
	}

	public void setTransposing(int transposing) {
		mTransposing = transposing;
	}

	public void setSelected(int selected) {
		mSelected = selected;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context c = getActivity();
		LinearLayout list = new LinearLayout(c);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(32, 16, 32, 16);
		mTransposeText = new TextView(c);
		list.addView(mTransposeText);
		mTranspose = new SeekBar(c);
		// Position 12 is the middle and is shown as 0.
		mTranspose.setMax(24);
		mTranspose.setProgress(mTransposing);
		mTranspose.setOnSeekBarChangeListener(this);
		list.addView(mTranspose);
		// Called only after mTranspose exists, because it reads the bar's position.
		showTransposing();

		// One adapter is shared by every spinner; the spinner position is the program number.
		ArrayAdapter<String> programs = new ArrayAdapter<>(c,
				android.R.layout.simple_spinner_dropdown_item, Constants.midiP);
		mNames = new TextView[mInstruments.size()];
		for (int i = 0; i < mNames.length; i++) {
			// A final copy, so each click lambda keeps its own track index.
			final int index = i;
			InstrumentModel im = mInstruments.get(i);
			TextView name = mNames[i] = new TextView(c);
			name.setText(im.name);
			name.setTextSize(18);
			name.setPadding(0, 24, 0, 8);
			name.setOnClickListener(v -> {
				mSelected = index;
				highlight();
				changed(5, index, index);
			});
			list.addView(name);
			CheckBox played = new CheckBox(c);
			played.setText(R.string.tracks_played);
			played.setChecked(im.played);
			// Check boxes report at once, unlike the bars, which wait for release.
			played.setOnCheckedChangeListener((b, checked) -> changed(2, index, checked));
			list.addView(played);
			SeekBar volume = new SeekBar(c);
			volume.setMax(127);
			volume.setProgress(im.volume);
			// The tag boxes the track index, which onStopTrackingTouch reads back.
			volume.setTag(index);
			volume.setOnSeekBarChangeListener(this);
			list.addView(volume);
			Spinner program = new Spinner(c);
			program.setAdapter(programs);
			program.setSelection(im.midiInstrument);
			program.setTag(index);
			program.setOnItemSelectedListener(this);
			list.addView(program);
		}
		// Marks the starting track once all name views exist.
		highlight();

		ScrollView scroll = new ScrollView(c);
		scroll.addView(list);
		return new AlertDialog.Builder(c).setTitle(R.string.tracks_title).setView(scroll)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	private void highlight() {
		for (int i = 0; i < mNames.length; i++)
			mNames[i].setBackgroundColor(i == mSelected ? 0x4033B5E5 : 0);
	}

	private void showTransposing() {
		// Position 15 shows +3 and position 0 shows -12.
		mTransposeText.setText(getString(R.string.tracks_transpose, mTranspose.getProgress() - 12));
	}

	private void changed(int selector, int index, Object value) {
		((OnInstrumentChangedListener) getTargetFragment()).onInstrumentChanged(selector, index, value);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for volume bars too; the label reads only mTranspose, so they just redraw the same
		// value.
		showTransposing();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	// Values are sent when the bar is let go; the fragment restarts playback on each change.
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == mTranspose)
			changed(4, 0, seekBar.getProgress());
		else
			changed(1, (Integer) seekBar.getTag(), seekBar.getProgress());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The tag was set before the listener, so it is always present here.
		int index = (Integer) parent.getTag();
		// The first layout reports the program already set, which is no change.
		if (position != mInstruments.get(index).midiInstrument)
			changed(3, index, position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
