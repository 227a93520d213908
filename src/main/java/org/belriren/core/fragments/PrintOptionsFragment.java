/*
 * Builds a print options form in code: twelve number fields, two spinners, four check boxes, and
 * notation and tablature boxes for each track, all placed in rows. Nothing is stored until OK.
 * Then the positive button reads every control back into the same PrintOptionsModel, keeping old
 * values for unparsable numbers, and passes the model to the target under "options". Cancel drops
 * all edits. setOptions must be called before creation.
 */
package org.belriren.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import org.android.TEView.R;
import org.belriren.core.custom.PrintModuleModel;
import org.belriren.core.custom.PrintOptionsModel;

public class PrintOptionsFragment extends DialogFragment {

	public interface OnPrintOptionsChangedListener {
		void onPrintOptionsChanged(String who, Object value);
	}

	private PrintOptionsModel options;
	private LinearLayout rows;

	public void setOptions(PrintOptionsModel options) {
		this.options = options;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final PrintOptionsModel o = options;
		rows = new LinearLayout(getActivity());
		rows.setOrientation(LinearLayout.VERTICAL);
		rows.setPadding(40, 0, 40, 0);

		// Labels follow the order of these values, then the two spinners.
		String[] labels = getResources().getStringArray(R.array.print_labels);
		// This order must match numbers[0] to numbers[11] in the OK handler.
		int[] values = { o.tabLineSpacing, o.systemSpacing, o.notationTabSpacing, o.noteSpacing,
				o.measuresPerLine, o.printScale, o.numberPages, o.connectingLines,
				o.marginTop, o.marginBottom, o.marginLeft, o.marginRight };
		// Final arrays so that the OK lambda can read the controls after creation.
		final EditText[] numbers = new EditText[values.length];
		for (int i = 0; i < values.length; i++) {
			numbers[i] = new EditText(getActivity());
			numbers[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			numbers[i].setEms(4);
			numbers[i].setText(String.valueOf(values[i]));
			addRow(labels[i], numbers[i]);
		}
		// labels[12] and labels[13] follow the twelve number labels, so print_labels needs at
		// least 14 entries.
		final Spinner pageSize = spinner(labels[12], R.array.print_page_sizes, o.pageSize);
		final Spinner orientation = spinner(labels[13], R.array.print_orientations, o.orientation);

		// The switch labels line up with boxes[0] to boxes[3] in the OK handler.
		String[] switches = getResources().getStringArray(R.array.print_switches);
		boolean[] checked = { o.proportionalOnOff, o.pageNumberOnOff, o.measureNumbersOnOff,
				o.allMeasuresOnOff };
		final CheckBox[] boxes = new CheckBox[checked.length];
		for (int i = 0; i < checked.length; i++) {
			boxes[i] = checkBox(switches[i], checked[i]);
			rows.addView(boxes[i]);
		}

		// One row per track: its name, then its notation and tablature boxes.
		final int nModules = o.modules.size();
		final CheckBox[] notation = new CheckBox[nModules];
		final CheckBox[] tablature = new CheckBox[nModules];
		for (int i = 0; i < nModules; i++) {
			PrintModuleModel module = o.modules.get(i);
			notation[i] = checkBox(getString(R.string.print_notation), module.notationChecked);
			tablature[i] = checkBox(getString(R.string.print_tablature), module.tablatureChecked);
			addRow(module.name, notation[i], tablature[i]);
		}

		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(rows);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.print_options_title)
				.setView(scroll)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					o.tabLineSpacing = number(numbers[0], o.tabLineSpacing);
					o.systemSpacing = number(numbers[1], o.systemSpacing);
					o.notationTabSpacing = number(numbers[2], o.notationTabSpacing);
					o.noteSpacing = number(numbers[3], o.noteSpacing);
					o.measuresPerLine = number(numbers[4], o.measuresPerLine);
					o.printScale = number(numbers[5], o.printScale);
					o.numberPages = number(numbers[6], o.numberPages);
					o.connectingLines = number(numbers[7], o.connectingLines);
					o.marginTop = number(numbers[8], o.marginTop);
					o.marginBottom = number(numbers[9], o.marginBottom);
					o.marginLeft = number(numbers[10], o.marginLeft);
					o.marginRight = number(numbers[11], o.marginRight);
					// Spinner positions are stored directly as the values.
					o.pageSize = pageSize.getSelectedItemPosition();
					o.orientation = orientation.getSelectedItemPosition();
					o.proportionalOnOff = boxes[0].isChecked();
					o.pageNumberOnOff = boxes[1].isChecked();
					o.measureNumbersOnOff = boxes[2].isChecked();
					o.allMeasuresOnOff = boxes[3].isChecked();
					for (int i = 0; i < nModules; i++) {
						o.modules.get(i).notationChecked = notation[i].isChecked();
						o.modules.get(i).tablatureChecked = tablature[i].isChecked();
					}
					((OnPrintOptionsChangedListener) getTargetFragment())
							.onPrintOptionsChanged("options", o);
				})
				.create();
	}

	// An empty or too long entry keeps the previous value.
	private static int number(EditText field, int previous) {
		try {
			// "" or "3000000000", which is beyond int, throws and keeps the previous value.
			return Integer.parseInt(field.getText().toString());
		} catch (NumberFormatException e) {
			return previous;
		}
	}

	private CheckBox checkBox(String text, boolean checked) {
		CheckBox box = new CheckBox(getActivity());
		box.setText(text);
		box.setChecked(checked);
		return box;
	}

	private Spinner spinner(String label, int entries, int selected) {
		Spinner spinner = new Spinner(getActivity());
		// The items come from a string array resource; the position is the stored value.
		spinner.setAdapter(ArrayAdapter.createFromResource(getActivity(), entries,
				android.R.layout.simple_spinner_dropdown_item));
		spinner.setSelection(selected);
		addRow(label, spinner);
		return spinner;
	}

	private void addRow(String label, View... views) {
		LinearLayout row = new LinearLayout(getActivity());
		row.setGravity(Gravity.CENTER_VERTICAL);
		TextView text = new TextView(getActivity());
		text.setText(label);
		// Width 0 with weight 1 lets the label take the spare width while the controls keep their
		// own size.
		row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		for (View view : views)
			row.addView(view);
		rows.addView(row);
	}
}
