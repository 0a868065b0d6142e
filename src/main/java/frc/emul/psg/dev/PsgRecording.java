/*
 * Collects PSG register writes into one shared singleton list while recording is on, and loads,
 * saves and thins that list as text. Saving writes each record with its time relative to the first
 * record plus a trailing comment, and loading parses each line back into a record. strip drops a
 * write that repeats the one before it within a time threshold.
 */
package frc.emul.psg.dev;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class PsgRecording {

	private List<PsgRecord> records;

	private boolean recording;

	/*******************************************************************************************************************
	 * 
	 * Singleton.
	 * 
	 *******************************************************************************************************************/

	public final static PsgRecording INSTANCE = new PsgRecording();

	private PsgRecording() {
		records = new ArrayList<PsgRecord>(1000);
	}

	/*******************************************************************************************************************
	 * 
	 * Configuration.
	 * 
	 *******************************************************************************************************************/

	public int getSize() {
		return (records == null ? 0 : records.size());
	}

	public List<PsgRecord> getRecords() {
		return records;
	}

	/**
	 * Replaces the list instead of emptying it, so a list obtained earlier from getRecords keeps
	 * its contents.
	 */
	public void clear() {
		records = new ArrayList<PsgRecord>(1000);
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(final boolean recording) {
		this.recording = recording;
	}

	/*******************************************************************************************************************
	 * 
	 * Functionality.
	 * 
	 *******************************************************************************************************************/

	public void addRecord(final int reg, final int data) {
		// Writes are dropped unless setRecording(true) has been called.
		if (recording) {
			records.add(new PsgRecord(reg, data));
		}
	}

	public void loadRecords(final InputStream in) throws IOException {
		final BufferedReader br = new BufferedReader(new InputStreamReader(in));

		// Unlike clear, this empties the current list in place, so a list returned earlier by
		// getRecords is emptied too.
		records.clear();

		try {
			String line;
			while ((line = br.readLine()) != null) {
				// A malformed line throws and stops loading, keeping the records read before it.
				records.add(new PsgRecord(line));
			}
		} finally {
			// Closes the caller's stream after reading, also after a malformed line.
			in.close();
		}
	}

	public void loadRecords(final String filePath) {
		try {
			System.out.println("Loading sound history from [" + filePath + "]");
			loadRecords(new FileInputStream(filePath));

		} catch (final Exception e) {
			System.err.println("Error while loading sound history");
			e.printStackTrace();
		}
	}

	public void saveRecords(final OutputStream out) throws IOException {
		final PrintStream ps = new PrintStream(out);

		if (!records.isEmpty()) {
			// Times are written relative to the first record, so the first line always has time 0.
			final long baseTime = records.get(0).getTime();

			for (int i = 0; i < records.size(); i++) {
				final PsgRecord pr = records.get(i);
				// The trailing comment holds the offset in milliseconds, for example 2,500,000 ns
				// gives 2, and it supplies the space that parsing needs after the time.
				ps.println(pr.serialize(baseTime) + "   \t// " + ((pr.getTime() - baseTime) / 1000000));
			}
		}

		// Closing the PrintStream also closes the given stream.
		ps.close();
	}

	public void saveRecords(final String filePath) {
		// An empty list writes no file, so an existing file at the path is left as it is.
		if (records.isEmpty()) {
			return;
		}

		try {
			System.out.println("Saving sound history to [" + filePath + "]");
			saveRecords(new FileOutputStream(filePath));

		} catch (final Exception e) {
			System.err.println("Error while saving sound history");
			e.printStackTrace();
		}
	}

	/**
	 * Strips repeated records (same register and data) whose timestamps are within the specified threshold of the
	 * previous record.
	 */
	public void strip(final long thresholdNS) {
		if (records.isEmpty()) {
			return;
		}

		final List<PsgRecord> strippedRecords = new ArrayList<PsgRecord>(records.size() / 4);

		PsgRecord curR = records.get(0);
		strippedRecords.add(curR);
		for (int i = 1; i < records.size(); i++) {

			final PsgRecord prevR = curR;
			// curR advances even when a record is skipped, so each record is compared with its
			// direct neighbour: three identical writes 1 ms apart with a 1.5 ms threshold keep
			// only the first.
			curR = records.get(i);

			if (curR.isSameRecord(prevR) && (prevR.getTime() + thresholdNS >= curR.getTime())) {
				continue;
			}

			strippedRecords.add(curR);
		}

		// The list is replaced, so lists returned earlier by getRecords keep the unstripped
		// records.
		records = strippedRecords;
	}
}
