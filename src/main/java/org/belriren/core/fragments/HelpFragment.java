/*
 * Shows a help dialog with three buttons. Two of them open a web page whose URL comes from a
 * string resource id stored in the arguments under "helpResID" or "aboutResID". The third tells
 * the target fragment "rating".
 */
package org.belriren.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.android.TEView.R;

public class HelpFragment extends DialogFragment {

	public interface OnHelpChangedListener {
		void onHelpChanged(String who);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setPositiveButton(R.string.help_help, (dialog, which) -> browse("helpResID"))
				.setNeutralButton(R.string.help_about, (dialog, which) -> browse("aboutResID"))
				.setNegativeButton(R.string.help_rate, (dialog, which) ->
						((OnHelpChangedListener) getTargetFragment()).onHelpChanged("rating"))
				.create();
	}

	// Opens the URL string whose id is in the named argument.
	private void browse(String argument) {
		// getInt gives 0 for an absent key, so both ids must be in the arguments before a button
		// is pressed.
		String url = getString(getArguments().getInt(argument));
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
