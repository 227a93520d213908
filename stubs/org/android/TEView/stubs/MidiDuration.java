// Stands in for the device's MIDI playback timing: Robolectric's MediaPlayer gets each file's length from the file.
package org.android.TEView.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class MidiDuration {

	// Robolectric clears the provider after each test, so each test (and the launcher) installs it.
	public static void install() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource ->
				new ShadowMediaPlayer.MediaInfo(duration(ReflectionHelpers.getField(dataSource, "dataSource")), 0));
	}

	// Milliseconds: the longest track in ticks, times the tempo (microseconds a quarter), over the division.
	private static int duration(String path) {
		try {
			ByteBuffer midi = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path)));
			int tracks = midi.getShort(10), division = midi.getShort(12), tempo = 500000;
			long longest = 0;
			midi.position(14);
			for (int track = 0; track < tracks; track++) {
				midi.getInt(); // "MTrk"
				int end = midi.getInt() + midi.position(), status = 0;
				long ticks = 0;
				while (midi.position() < end) {
					ticks += readLength(midi);
					int event = midi.get() & 0xFF;
					if (event >= 0xF0) {
						int type = event == 0xFF ? midi.get() : 0;
						int length = readLength(midi);
						if (type == 0x51)
							tempo = midi.getInt(midi.position() - 1) & 0xFFFFFF;
						midi.position(midi.position() + length);
					} else {
						// A data byte repeats the last status (running status).
						if (event < 0x80)
							midi.position(midi.position() - 1);
						else
							status = event;
						midi.position(midi.position() + ((status & 0xE0) == 0xC0 ? 1 : 2));
					}
				}
				longest = Math.max(longest, ticks);
			}
			return (int) (longest * tempo / division / 1000);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static int readLength(ByteBuffer midi) {
		int value = 0, part;
		do {
			part = midi.get();
			value = value << 7 | part & 0x7F;
		} while (part < 0);
		return value;
	}
}
