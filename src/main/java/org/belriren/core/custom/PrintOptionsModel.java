/*
 * Holds the print settings and the per-track print choices; PrintOptionsFragment writes them back
 * on OK and passes the same object on.
 */
package org.belriren.core.custom;

import java.util.ArrayList;
import java.util.List;

/** The print settings edited by PrintOptionsFragment. */
public class PrintOptionsModel {
	public int tabLineSpacing;
	public int systemSpacing;
	public int notationTabSpacing;
	public int noteSpacing;
	public int measuresPerLine;
	public int printScale;
	public int numberPages;
	public int connectingLines;
	public int pageSize;
	public int orientation;
	public int marginTop;
	public int marginBottom;
	public int marginLeft;
	public int marginRight;
	public boolean proportionalOnOff;
	public boolean pageNumberOnOff;
	public boolean measureNumbersOnOff;
	public boolean allMeasuresOnOff;
	/**
	 * Starts empty rather than null, so the size can be read without a check; it holds one entry
	 * per track row.
	 */
	public List<PrintModuleModel> modules = new ArrayList<PrintModuleModel>();
}
