package org.belriren.core.custom;

/** The song information shown by InformationFragment. */
public class InformationModel {
	public String title;
	public String subTitle;
	public String comments;
	public String notes;
	public String url;
	public String unnamedFile;
	public String fileName;
	public int tempo;

	// An empty name shows the unnamed-file text, so unnamedFile is set first.
	public void setFileName(String name) {
		fileName = name.isEmpty() ? unnamedFile : name;
	}
}
