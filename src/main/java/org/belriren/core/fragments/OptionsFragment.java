/*
 * Builds a scrollable options dialog in code from an OptionsModel. The helpers add each view to
 * mList in order and tag it with the name the target is told. The shared listeners dispatch on
 * that tag: check boxes, spinners and colour buttons write the matching field at once, while the
 * two bars update their labels during a drag and commit on release. The model is written in place
 * before tell, so the target reads the new value. setOptions must be called before creation.
 */
package org.belriren.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.android.TEView.R;
import org.belriren.core.custom.OptionsModel;
import org.belriren.custom.util.Constants;

// Options dialog: edits the model it is given and tells the target each change at once.
// Each control's tag is the name the target is told.
public class OptionsFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener,
		AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	public interface OnOptionsChangedListener {
		void onOptionsChanged(String who);
	}

	// The colours each colour button steps through.
	private static final int[] COLORS = { 0xFFFFFFFF, 0xFFFFF8E7, 0xFFD3D3D3, 0xFF000000, 0xFF00008B };

	private OptionsModel mOptions;
	private LinearLayout mList;
	private TextView mMeasuresText;
	private TextView mTempoText;
	private SeekBar mMeasures;
	private SeekBar mTempo;

	public void setOptions(OptionsModel options) {
		mOptions = options;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		OptionsModel o = mOptions;
		mList = new LinearLayout(getActivity());
		mList.setOrientation(LinearLayout.VERTICAL);
		mList.setPadding(32, 16, 32, 16);
		// Labels get a null tag because they never report.
		mMeasuresText = add(new TextView(getActivity()), null);
		// The bar holds width minus 50, so it covers widths 50 to 300; a width of 100 sits at 50.
		mMeasures = seekBar(250, o.measureWidth - 50);
		spinner(R.string.tracks_display, getResources().getStringArray(R.array.Display_array), o.display, "notation");
		check(R.string.tracks_stems, o.tabStems == 1, "stems");
		mTempoText = add(new TextView(getActivity()), null);
		// The bar holds speed unshifted, from 0 to 180, and the label adds 20.
		mTempo = seekBar(180, o.speed);
		// Runs only after both bars and both labels exist.
		showValues();
		check(R.string.tracks_metronome, o.metronome == 1, "metronome");
		check(R.string.tracks_countdown, o.countdown, "countdown");
		check(R.string.tracks_showprogress, o.showProgressBar, "showprogress");
		spinner(R.string.tracks_tuning, Constants.tuning, o.tuning, "tuning");
		check(R.string.tracks_tablanoteon, o.tablaNoteOnOff, "tablanoteon");
		spinner(R.string.tracks_notenames, getResources().getStringArray(R.array.Notenames_array), o.language, "notenames");
		spinner(R.string.tracks_screenmode, getResources().getStringArray(R.array.Screenmode_array), o.screenmode, "screenmode");
		paint(button(R.string.tracks_backgroundcolor, "backgroundcolor"), o.backgroundColor);
		paint(button(R.string.tracks_foregroundcolor, "foregroundcolor"), o.foregroundColor);
		button(R.string.tracks_default, "default");

		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(mList);
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.tracks_options).setView(scroll)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	/**
	 * Generic so each helper keeps the concrete view type it created.
	 */
	private <T extends View> T add(T view, String who) {
		view.setTag(who);
		mList.addView(view);
		return view;
	}

	private SeekBar seekBar(int max, int value) {
		SeekBar s = add(new SeekBar(getActivity()), null);
		s.setMax(max);
		s.setProgress(value);
		s.setOnSeekBarChangeListener(this);
		return s;
	}

	private void check(int text, boolean value, String who) {
		CheckBox b = add(new CheckBox(getActivity()), who);
		b.setText(text);
		b.setChecked(value);
		b.setOnCheckedChangeListener(this);
	}

	private void spinner(int label, String[] items, int value, String who) {
		add(new TextView(getActivity()), null).setText(label);
		Spinner s = add(new Spinner(getActivity()), who);
		s.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, items));
		s.setSelection(value);
		s.setOnItemSelectedListener(this);
	}

	private Button button(int text, String who) {
		Button b = add(new Button(getActivity()), who);
		b.setText(text);
		b.setOnClickListener(this);
		return b;
	}

	// A colour button shows its colour, with the text in the opposite colour.
	private void paint(Button b, int color) {
		b.setBackgroundColor(color);
		// XOR flips the RGB bits and keeps alpha: white becomes 0xFF000000 and 0xFF00008B becomes
		// 0xFFFFFF74.
		b.setTextColor(color ^ 0xFFFFFF);
	}

	private void showValues() {
		// Measure bar at 50 shows 100; tempo bar at 80 shows 100.
		mMeasuresText.setText(getString(R.string.tracks_measures, mMeasures.getProgress() + 50));
		mTempoText.setText(getString(R.string.tracks_tempo, mTempo.getProgress() + 20));
	}

	private void tell(String who) {
		((OnOptionsChangedListener) getTargetFragment()).onOptionsChanged(who);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Redraws both labels whichever bar moves.
		showValues();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	// Sent when the bar is let go, as a tempo change restarts playback.
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == mMeasures) {
			// Adds back the 50 taken off when the bar was set.
			mOptions.measureWidth = seekBar.getProgress() + 50;
			tell("measures");
		} else {
			mOptions.speed = seekBar.getProgress();
			tell("tempo");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		String who = (String) button.getTag();
		// The tag chooses the field; default covers "tablanoteon", the one remaining check box.
		switch (who) {
		case "stems":
			mOptions.tabStems = checked ? 1 : 0;
			break;
		case "metronome":
			mOptions.metronome = checked ? 1 : 0;
			break;
		case "countdown":
			mOptions.countdown = checked;
			break;
		case "showprogress":
			mOptions.showProgressBar = checked;
			break;
		default:
			mOptions.tablaNoteOnOff = checked;
		}
		tell(who);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String who = (String) parent.getTag();
		OptionsModel o = mOptions;
		int old;
		switch (who) {
		case "notation":
			old = o.display;
			o.display = position;
			break;
		case "tuning":
			old = o.tuning;
			o.tuning = position;
			break;
		case "notenames":
			old = o.language;
			o.language = position;
			break;
		// Default covers "screenmode", the one remaining spinner.
		default:
			old = o.screenmode;
			o.screenmode = position;
		}
		// The first layout reports the value already set, which is no change.
		if (old != position)
			tell(who);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// Colour buttons step to the next colour; "default" resets in the engine and closes the dialog.
	@Override
	public void onClick(View view) {
		String who = (String) view.getTag();
		if (who.equals("default")) {
			tell(who);
			// Tells first, then closes, so the target receives "default" while the dialog is still
			// attached.
			dismiss();
			return;
		}
		boolean background = who.equals("backgroundcolor");
		int color = background ? mOptions.backgroundColor : mOptions.foregroundColor;
		// A colour not in COLORS leaves next at 0, so it steps to white.
		int next = 0;
		// 0xFFD3D3D3 at index 2 steps to black; 0xFF00008B at index 4 wraps to index 0.
		for (int i = 0; i < COLORS.length; i++)
			if (COLORS[i] == color)
				next = (i + 1) % COLORS.length;
		if (background)
			mOptions.backgroundColor = COLORS[next];
		else
			mOptions.foregroundColor = COLORS[next];
		paint((Button) view, COLORS[next]);
		tell(who);
	}
}
