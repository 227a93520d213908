/*
 * Shows a yes/no dialog built through newInstance, which stores the texts in the arguments and
 * sets the target fragment. Both buttons report messageRes back as the id, so one target can tell
 * several boxes apart.
 */
package org.belriren.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;

import org.android.TEView.R;

public class MessageBoxFragment extends DialogFragment {

	public interface YesNoListener {
		void onYes(int id);

		void onNo(int id);
	}

	// The extra text is appended to the message; the answer carries messageRes.
	public static MessageBoxFragment newInstance(Fragment target, int messageRes, int titleRes,
			String extra) {
		MessageBoxFragment box = new MessageBoxFragment();
		Bundle args = new Bundle();
		args.putInt("messageRes", messageRes);
		args.putInt("titleRes", titleRes);
		// The extra is appended by string concatenation, so a null extra shows as "null".
		args.putString("extra", extra);
		box.setArguments(args);
		// The target must implement YesNoListener; the cast happens only when a button is pressed.
		box.setTargetFragment(target, 0);
		return box;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		final int messageRes = args.getInt("messageRes");
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getInt("titleRes"))
				.setMessage(getString(messageRes) + args.getString("extra"))
				.setPositiveButton(R.string.messagebox_yes, (dialog, which) ->
						((YesNoListener) getTargetFragment()).onYes(messageRes))
				.setNegativeButton(R.string.messagebox_no, (dialog, which) ->
						((YesNoListener) getTargetFragment()).onNo(messageRes))
				.create();
	}
}
