package org.belriren.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/** Arguments "title", "list" (String[]) and "selected" (-1 for none). */
public class GenericListFragment extends DialogFragment {

	public interface OnListChangedListener {
		void onListChanged(int position);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// A pick leaves the list open: the target dismisses it when it wants to.
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString("title"))
				.setSingleChoiceItems(args.getStringArray("list"), args.getInt("selected"),
						(dialog, which) -> ((OnListChangedListener) getTargetFragment())
								.onListChanged(which))
				.create();
	}
}
