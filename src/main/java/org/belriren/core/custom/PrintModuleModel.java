package org.belriren.core.custom;

/** One track of the print options: whether its notation and tablature are printed. */
public class PrintModuleModel {
	public String name;
	public boolean notationChecked;
	public boolean tablatureChecked;

	public PrintModuleModel(String name, boolean notationChecked, boolean tablatureChecked) {
		this.name = name;
		this.notationChecked = notationChecked;
		this.tablatureChecked = tablatureChecked;
	}
}
