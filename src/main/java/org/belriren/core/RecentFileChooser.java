/*
 * Shows the file names of recent paths followed by two fixed rows, and tells the target fragment
 * which row was tapped as an index or a negative code. The list is kept in the arguments, so
 * setRecentFileList must be called before the dialog is shown.
 */
package org.belriren.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.android.TEView.R;
import org.belriren.core.util.FileUtils;

/** Recent files, then "browse" (answers -1) and "system picker" (answers -2). */
public class RecentFileChooser extends DialogFragment {

	public interface OnRecentFileChanged {
		void onRecentFileChanged(int index);
	}

	public void setRecentFileList(List<String> recentFiles) {
		Bundle args = new Bundle();
		// Bundle stores only an ArrayList, so the list is copied into one.
		args.putStringArrayList("list", new ArrayList<String>(recentFiles));
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		List<String> recentFiles = getArguments().getStringArrayList("list");
		final int count = recentFiles.size();
		String[] items = new String[count + 2];
		for (int i = 0; i < count; i++)
			items[i] = FileUtils.getFileNameFromPath(recentFiles.get(i));
		items[count] = getString(R.string.files_browse);
		items[count + 1] = getString(R.string.files_system_picker);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.files_open)
				.setItems(items, (dialog, which) -> ((OnRecentFileChanged) getTargetFragment())
						.onRecentFileChanged(which < count ? which : count - 1 - which))
				.create();
	}
}
