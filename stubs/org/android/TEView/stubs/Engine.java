// Stands in for CBelriRenView's native engine: keeps what is set by id, reads ABC text (or a .zip of it),
// writes play.mid and a PDF into the folder named by 1100 and hit-tests a plain layout of the measures.
package org.android.TEView.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

public class Engine {

	private static final Pattern TITLE = Pattern.compile("(?m)^T:(.*)$");
	private static final Pattern VOICE_NAME = Pattern.compile("name=(\"[^\"]*|\\S+)");
	private static final Map<Integer, Integer> integers = new HashMap<>();
	private static final Map<Integer, String> strings = new HashMap<>();
	// The tunes of an ABC file, and the titles or zip entry names that 1400/1401 list.
	private static final List<String> tunes = new ArrayList<>();
	private static final List<String> names = new ArrayList<>();
	private static File zipFile;
	private static String fileName;
	private static final int[] selection = new int[2];
	private static int listIndex, width, height, meterNumerator, meterDenominator, page, drag, offset, anchor;
	private static boolean rendered, preview, playing, selecting;

	static {
		reset();
	}

	static void reset() {
		integers.clear();
		strings.clear();
		tunes.clear();
		names.clear();
		// Speed (440, a percent that writeMidi and message 1007 scale the tempo by) and the
		// row-height percent 1390 start at 100; any other integer reads 0 until set.
		integers.put(440, 100);
		integers.put(1390, 100);
		zipFile = null;
		listIndex = width = height = page = drag = offset = anchor = 0;
		rendered = preview = playing = selecting = false;
		select(0);
	}

	static void start() {
		// nothing to set up
	}

	static void resize(int surfaceWidth, int surfaceHeight) {
		width = surfaceWidth;
		height = surfaceHeight;
	}

	/**
	 * Only marks that a frame has run: after it, setString stores 102 as a plain string instead of
	 * opening it, and nothing is drawn.
	 */
	static void render() {
		rendered = true;
	}

	static int getInteger(int id) {
		if (id == 990)
			return pages();
		if (id == 991)
			return page;
		// 992 and 996 read back the selection's first and last measure.
		if (id == 992)
			return selection[0];
		if (id == 996)
			return selection[1];
		return integers.getOrDefault(id, 0);
	}

	static String getString(int id) {
		if (id == 1400 || id == 1401) {
			// Each call hands out the next name; past the last it gives "" and rewinds, so names
			// A, B read as A, B, "", A.
			if (listIndex < names.size())
				return names.get(listIndex++);
			listIndex = 0;
			return "";
		}
		return strings.getOrDefault(id, "");
	}

	static int setString(int id, String value) {
		if (id == 101 || id == 102 && !rendered) {
			int result = open(value);
			// 102 shows no list: a file of several tunes opens at its first.
			return id == 102 && result > 0 ? importTune(1) : result;
		}
		strings.put(id, value);
		return 0;
	}

	static int setInteger(int id, int value) {
		if (id == 1000 || id == 993) {
			setStart(value);
		} else if (id >= 1042 && id < 1058) {
			// 1 toggles "played"; other values set the print sections.
			int flags = getInteger(id);
			integers.put(id, value == 1 ? flags ^ 1 : (flags & ~0x30) | (value & 0x30));
		} else {
			integers.put(id, value);
		}
		return 0;
	}

	static int sendMessage(int id, int data) {
		int measures = getInteger(999), perLine = measuresPerLine(), row = rowHeight();
		switch (id) {
		case 105:
			return writePdf();
		case 109:
			if (data == 0)
				preview = !preview;
			else if (preview)
				page = (page + 1) % pages();
			return preview ? 1 : 0;
		case 116:
			return importTune(data);
		case 400: {
			int tracks = writeMidi();
			playing = tracks > 0;
			return tracks;
		}
		case 988:
			// A drag of a quarter of the surface turns the page; a positive one goes forward.
			drag += data;
			if (Math.abs(drag) < width / 4)
				return 0;
			page = Math.max(0, Math.min(pages() - 1, page + Integer.signum(drag)));
			drag = 0;
			return 100 + page;
		case 992:
			if (selecting)
				select(anchor);
			return anchor;
		case 995: {
			// While playing, 1 asks the app to play again from the measure pressed; while idle, a press
			// on the start measure begins a selection there (2), which 996 and 992 then set, and a
			// press on another measure makes it the start.
			int measure = measureAt(data);
			selecting = false;
			if (measure < 0)
				return 0;
			anchor = measure;
			if (!playing && measure == getInteger(1000)) {
				selecting = true;
				return 2;
			}
			setStart(measure);
			return playing ? 1 : measure * 0x10000 + 1000;
		}
		case 996: {
			int measure = measureAt(data);
			if (selecting && measure >= 0) {
				select(anchor);
				selection[anchor < measure ? 1 : 0] = measure;
			}
			return Math.max(measure, 0);
		}
		case 997: {
			// Scrolls by a whole row and starts at its first measure.
			int top = offset / row;
			int newTop = Math.abs(data) < row / 2 ? top : scrolled(offset + Integer.signum(data) * row) / row;
			if (newTop == top)
				return -1;
			offset = newTop * row;
			setStart(newTop * perLine);
			return newTop * perLine;
		}
		case 998:
			offset = scrolled(offset + data);
			return offset;
		// At 120 a minute, speed 100 and 4/4, data 20 (two seconds) gives 20·120·100·4 /
		// (240000·4) = 1 measure past the start, capped at the last measure.
		case 1007:
			// Tenths of a second played since the start measure, at the tempo times the speed.
			return Math.min(getInteger(1000) + (int) ((long) data * getInteger(1004) * getInteger(440)
					* meterDenominator / (240000L * meterNumerator)), measures - 1);
		case 0x1001: // left, right: one measure, 4 with Shift, to the end with Ctrl; up, down: one row
		case 0x1002:
		case 0x1003:
		case 0x1004: {
			int step = id > 0x1002 ? perLine : (data & 2) != 0 ? measures : (data & 1) != 0 ? 4 : 1;
			setStart(Math.max(0, Math.min(measures - 1, getInteger(1000) + (id % 2 == 1 ? -step : step))));
			return 0;
		}
		case 420: // stop
			playing = false;
			// falls through
		default: // the rest
			integers.put(id, data);
			return 0;
		}
	}

	private static void setStart(int measure) {
		integers.put(1000, measure);
		integers.put(993, measure);
	}

	private static void select(int measure) {
		selection[0] = selection[1] = measure;
	}

	private static int measuresPerLine() {
		int perLine = getInteger(953);
		return perLine > 0 ? perLine : 4;
	}

	private static int rowHeight() {
		return 120 * getInteger(1390) / 100;
	}

	private static int pages() {
		int perPage = measuresPerLine() * 8;
		return Math.max(1, (getInteger(999) + perPage - 1) / perPage);
	}

	// Rows of measures across the surface; -1 off the measures.
	private static int measureAt(int packed) {
		int x = packed & 0xFFFF, y = packed / 0x10000, perLine = measuresPerLine();
		if (x >= width)
			return -1;
		// With width 800, 4 measures a line, rows of 120 and no scroll, x 450 and y 130 fall in
		// row 1, quarter 2, so measure 6.
		int measure = (y + offset) / rowHeight() * perLine + x * perLine / width;
		return measure < getInteger(999) ? measure : -1;
	}

	private static int scrolled(int newOffset) {
		int perLine = measuresPerLine(), rows = (getInteger(999) + perLine - 1) / perLine;
		return Math.max(0, Math.min(newOffset, rows * rowHeight() - height));
	}

	private static int fail(IOException e) {
		strings.put(1420, String.valueOf(e.getMessage()));
		return -1;
	}

	private static int open(String path) {
		File file = new File(path);
		try {
			if (!file.exists())
				throw new FileNotFoundException("File not found");
			tunes.clear();
			names.clear();
			listIndex = 0;
			zipFile = null;
			fileName = file.getName();
			if (path.toLowerCase(Locale.ROOT).endsWith(".zip")) {
				try (ZipFile zip = new ZipFile(file)) {
					zip.stream().filter(entry -> !entry.isDirectory()).forEach(entry -> names.add(entry.getName()));
				}
				zipFile = file;
				return 1401;
			}
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			for (String tune : text.split("(?m)^(?=X:)"))
				if (tune.startsWith("X:"))
					tunes.add(tune);
			if (tunes.size() > 1) {
				for (String tune : tunes) {
					Matcher title = TITLE.matcher(tune);
					names.add(title.find() ? title.group(1).trim() : "Tune " + (names.size() + 1));
				}
				return 1400;
			}
			load(text, fileName);
			return 0;
		} catch (IOException e) {
			return fail(e);
		}
	}

	private static int importTune(int number) {
		try {
			if (zipFile == null) {
				load(tunes.get(number - 1), fileName);
			} else {
				try (ZipFile zip = new ZipFile(zipFile)) {
					String entry = names.get(number - 1);
					load(new String(zip.getInputStream(zip.getEntry(entry)).readAllBytes(), StandardCharsets.UTF_8), entry);
				}
			}
			return 0;
		} catch (IOException e) {
			return fail(e);
		}
	}

	// Reads one ABC tune: the fields, its voices as tracks and the measures of the first voice.
	private static void load(String text, String name) {
		String title = "", subtitle = "", composer = "", comments = "", notes = "", url = "";
		List<String> voices = new ArrayList<>();
		int voice = -1, tempo = 120, measures = 0, tuneCount = 0;
		boolean inMeasure = false;
		meterNumerator = meterDenominator = 4;
		addTrack(0, "");
		for (String line : text.split("\\R")) {
			if (line.startsWith("X:") && tuneCount++ > 0)
				break;
			String value = line.length() > 1 ? line.substring(2).trim() : "";
			if (line.startsWith("%%MIDI program")) {
				integers.put(1074 + Math.max(voice, 0), number(line, 0));
			} else if (line.startsWith("%")) {
				if (!line.startsWith("%%"))
					comments = join(comments, line.substring(1).trim());
			} else if (line.matches("[A-Za-z]:.*")) {
				switch (line.charAt(0)) {
				case 'T':
					if (title.isEmpty())
						title = value;
					else if (subtitle.isEmpty())
						subtitle = value;
					break;
				case 'C':
					if (composer.isEmpty())
						composer = value;
					break;
				case 'N':
					notes = join(notes, value);
					break;
				case 'F':
					url = value;
					break;
				case 'Q':
					tempo = number(value.substring(value.indexOf('=') + 1), 120);
					break;
				case 'M':
					if (value.contains("/")) {
						meterNumerator = number(value, 4);
						meterDenominator = number(value.substring(value.indexOf('/') + 1), 4);
					}
					break;
				case 'V':
					voice = voice(voices, value);
					break;
				}
			} else {
				if (line.startsWith("[V:"))
					voice = voice(voices, line.substring(3));
				// A bar line closes a measure when notes came since the last one.
				char close = 0;
				for (int i = 0; voice <= 0 && i < line.length(); i++) {
					char c = line.charAt(i);
					if (close != 0) {
						if (c == close)
							close = 0;
					} else if (c == '%') {
						break;
					} else if (c == '"' || c == '!') {
						close = c;
					} else if (c == '[' && line.indexOf(':', i) == i + 2 && Character.isLetter(line.charAt(i + 1))) {
						close = ']';
					} else if (c == '|') {
						if (inMeasure)
							measures++;
						inMeasure = false;
					} else if ("ABCDEFGabcdefgzxZ".indexOf(c) >= 0) {
						inMeasure = true;
					}
				}
			}
		}
		if (inMeasure)
			measures++;
		if (voices.isEmpty())
			strings.put(1010, title.isEmpty() ? "Track 1" : title);
		strings.put(1090, title.isEmpty() ? name : title);
		strings.put(1091, subtitle.isEmpty() ? composer : subtitle);
		strings.put(1092, comments);
		strings.put(1093, notes);
		strings.put(1094, url);
		strings.put(460, name);
		integers.put(999, Math.max(measures, 1));
		integers.put(1004, tempo);
		integers.put(1008, Math.max(voices.size(), 1));
		setStart(0);
		page = offset = anchor = 0;
	}

	private static int voice(List<String> voices, String value) {
		String id = value.split("[\\s\\]]")[0];
		if (!voices.contains(id)) {
			Matcher name = VOICE_NAME.matcher(value);
			addTrack(voices.size(), name.find() ? name.group(1).replace("\"", "") : id);
			voices.add(id);
		}
		return voices.indexOf(id);
	}

	private static void addTrack(int index, String name) {
		strings.put(1010 + index, name);
		integers.put(1026 + index, 100);
		integers.put(1042 + index, 0x31);
		integers.put(1074 + index, 0);
	}

	private static int number(String text, int fallback) {
		Matcher digits = Pattern.compile("\\d+").matcher(text);
		return digits.find() ? Integer.parseInt(digits.group()) : fallback;
	}

	private static String join(String text, String line) {
		return text.isEmpty() ? line : text + "\n" + line;
	}

	// Format 1 at 480 ticks a quarter: a tempo track, then one beat-long note a beat for each played track.
	private static int writeMidi() {
		List<ByteArrayOutputStream> tracks = new ArrayList<>();
		for (int i = 0; i < getInteger(1008); i++) {
			if ((getInteger(1042 + i) & 1) == 0)
				continue;
			int channel = i < 9 ? i : (i + 1) & 15; // channel 9 is drums
			ByteArrayOutputStream track = new ByteArrayOutputStream();
			track.writeBytes(new byte[] {0, (byte) (0xC0 | channel), (byte) getInteger(1074 + i),
					0, (byte) (0xB0 | channel), 7, (byte) Math.min(getInteger(1026 + i), 127)});
			// A start measure of 2 in 4/4 skips 8 beats; 1920 / denominator ticks makes each note
			// one beat (480 in 4/4), and every note is middle C at velocity 100, whatever the tune
			// holds.
			for (int beat = getInteger(1000) * meterNumerator; beat < getInteger(999) * meterNumerator; beat++) {
				track.writeBytes(new byte[] {0, (byte) (0x90 | channel), 60, 100});
				writeLength(track, 1920 / meterDenominator, 0);
				track.writeBytes(new byte[] {(byte) (0x80 | channel), 60, 0});
			}
			tracks.add(track);
		}
		if (tracks.isEmpty())
			return 0;
		// Microseconds a quarter: 120 a minute at speed 100 gives 6000000000 / 120 / 100 = 500000.
		int tempo = (int) (6000000000L / getInteger(1004) / getInteger(440));
		ByteArrayOutputStream tempoTrack = new ByteArrayOutputStream();
		tempoTrack.writeBytes(new byte[] {0, -1, 0x51, 3, (byte) (tempo >> 16), (byte) (tempo >> 8), (byte) tempo});
		tracks.add(0, tempoTrack);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(strings.get(1100), "play.mid")))) {
			out.writeBytes("MThd");
			out.writeInt(6);
			out.writeShort(1);
			out.writeShort(tracks.size());
			out.writeShort(480);
			for (ByteArrayOutputStream track : tracks) {
				track.writeBytes(new byte[] {0, -1, 0x2F, 0});
				out.writeBytes("MTrk");
				out.writeInt(track.size());
				track.writeTo(out);
			}
		} catch (IOException e) {
			return fail(e);
		}
		// The tempo track is not counted, so one played track returns 1, which is what makes
		// sendMessage 400 mark playing.
		return tracks.size() - 1;
	}

	private static void writeLength(ByteArrayOutputStream out, int value, int more) {
		if (value >= 0x80)
			writeLength(out, value >> 7, 0x80);
		out.write(value & 0x7F | more);
	}

	// One page a preview page, each with the title in Helvetica.
	private static int writePdf() {
		if (getInteger(1008) == 0)
			return 0;
		String title = getString(1090), file = getString(460);
		String base = (title.equals(file) ? file.replaceFirst("\\.[^.]*$", "") : title).replaceAll("[^\\w -]", "_");
		int pages = pages();
		List<String> objects = new ArrayList<>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages; i++)
			kids.append(4 + 2 * i).append(" 0 R ");
		objects.add("<</Type/Catalog/Pages 2 0 R>>");
		objects.add("<</Type/Pages/Kids[" + kids + "]/Count " + pages + ">>");
		objects.add("<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>");
		for (int i = 0; i < pages; i++) {
			// Each page holds only its title line and number, such as Song 1/3, without any
			// notation.
			String text = "BT /F1 18 Tf 72 770 Td (" + base + " " + (i + 1) + "/" + pages + ") Tj ET";
			objects.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 3 0 R>>>>/Contents "
					+ (5 + 2 * i) + " 0 R>>");
			objects.add("<</Length " + text.length() + ">>stream\n" + text + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<</Size ").append(objects.size() + 1).append("/Root 1 0 R>>\nstartxref\n")
				.append(start).append("\n%%EOF\n");
		try {
			Files.write(new File(strings.get(1100), base + ".pdf").toPath(), pdf.toString().getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			return fail(e);
		}
		strings.put(123, base + ".pdf");
		return pages;
	}
}
