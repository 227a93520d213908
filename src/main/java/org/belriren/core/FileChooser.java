/*
 * Lets the user browse folders in one list and pick a file to open or send. Folders, including
 * "..", are entered in place by browse, which refills the list and keeps entries aligned row for
 * row with the adapter so that a tap maps back to its File. A file tap opens a second dialog whose
 * buttons report "open" or "send" and close the chooser. Cancelling reports "cancel" with a null
 * file. Activity, start folder, marked path and listener must be set before the dialog is created.
 */
package org.belriren.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.android.TEView.R;

/** The in-app file browser: folders are entered, a file is opened or sent. */
public class FileChooser extends DialogFragment {

	public interface FileSelectedListener {
		/** what is "open", "send" or "cancel". */
		void fileSelected(String what, File file);
	}

	private Activity activity;
	private File currentPath;
	private String tefPath;
	private FileSelectedListener fileListener;

	private AlertDialog dialog;
	private ListView listView;
	private ArrayAdapter<String> adapter;
	/**
	 * Same index as the adapter rows; the ".." row holds the parent File.
	 */
	private final List<File> entries = new ArrayList<File>();

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setCurrentPath(File currentPath) {
		this.currentPath = currentPath;
	}

	public void setTefPath(String tefPath) {
		this.tefPath = tefPath;
	}

	public void setFileListener(FileSelectedListener fileListener) {
		this.fileListener = fileListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		listView = new ListView(activity);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_activated_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> pick(entries.get(position)));
		dialog = new AlertDialog.Builder(activity)
				.setTitle(currentPath.getPath())
				.setView(listView)
				.setNegativeButton(android.R.string.cancel, (d, which) -> d.cancel())
				.create();
		// Runs after the dialog is built, because browse sets the dialog's title.
		browse(currentPath);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface d) {
		super.onCancel(d);
		fileListener.fileSelected("cancel", null);
	}

	/** Lists a folder: ".." first when it has a parent, then folders, then files; the open file is marked. */
	private void browse(File folder) {
		currentPath = folder;
		dialog.setTitle(folder.getPath());
		entries.clear();
		adapter.clear();
		// Clears the old mark so it does not stay on a row of the new folder.
		listView.clearChoices();
		File parent = folder.getParentFile();
		if (parent != null) {
			entries.add(parent);
			adapter.add("..");
		}
		File[] files = folder.listFiles();
		// listFiles gives null for an unreadable folder, which is then listed as empty apart from
		// "..".
		if (files == null)
			files = new File[0];
		// Folders come before files and names compare ignoring case: "zeta", "Beta.tef" and
		// "alpha.tef" list as zeta/, alpha.tef, Beta.tef.
		Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
				: a.getName().compareToIgnoreCase(b.getName()));
		for (File file : files) {
			entries.add(file);
			adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
			// Needs an exact match of the absolute path string.
			if (file.getAbsolutePath().equals(tefPath))
				listView.setItemChecked(entries.size() - 1, true);
		}
	}

	private void pick(File file) {
		if (file.isDirectory()) {
			browse(file);
			return;
		}
		// This dialog has no cancel button; closing it without a choice leaves the chooser open on
		// the same folder.
		new AlertDialog.Builder(activity)
				.setTitle(file.getName())
				.setPositiveButton(R.string.files_open, (d, which) -> answer("open", file))
				.setNeutralButton(R.string.files_send, (d, which) -> answer("send", file))
				.show();
	}

	private void answer(String what, File file) {
		fileListener.fileSelected(what, file);
		// DialogFragment.dismiss does not go through onCancel, so the listener gets only this one
		// answer.
		dismiss();
	}
}
