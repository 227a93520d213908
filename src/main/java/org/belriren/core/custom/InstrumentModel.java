/*
 * Holds one track's name, MIDI name, volume, played flag and program number for the tracks dialog.
 */
package org.belriren.core.custom;

// One track as the tracks dialog shows it.
public class InstrumentModel {
	public String name;
	public String midiName;
	public int volume;
	public boolean played;
	public int midiInstrument;

	public InstrumentModel(String name, String midiName, int volume, boolean played, int midiInstrument) {
		this.name = name;
		this.midiName = midiName;
		this.volume = volume;
		this.played = played;
		this.midiInstrument = midiInstrument;
	}
}
