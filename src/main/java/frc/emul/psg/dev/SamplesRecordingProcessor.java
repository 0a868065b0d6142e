package frc.emul.psg.dev;

import frc.emul.psg.IAudioSettings;
import frc.emul.psg.IPsgCore;
import frc.emul.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A processor to generate a WAV audio file with the PSG chip output.
 * <p>
 * Each sample is output to the file as a 16-bit value with the mixed audio of all channels.
 */
public class SamplesRecordingProcessor implements ISamplesProcessor {

	/** Output file */
	private File targetFile;

	/** OutputStream to the audio file */
	private OutputStream out;

	/** Current number of written sample bytes */
	private int writtenBytes;

	/** Muting state */
	private boolean mute;

	/*******************************************************************************************************************
	 * 
	 * Basics.
	 * 
	 *******************************************************************************************************************/

	/**
	 * @return when recording is on
	 */
	public boolean isRecording() {
		return (out != null);
	}

	/**
	 * Starts the recording process. It will stop it first, if it was active.
	 * 
	 * @param settings
	 * @param psg
	 * @param filePath
	 */
	public synchronized void startRecording(final IAudioSettings settings, final IPsgCore psg, final String filePath) {
		try {
			startup(settings, psg, filePath);
		} catch (final IOException e) {
			throw new RuntimeException("I/O error while starting the sound recording.", e);
		}
	}

	/**
	 * Stops the recording process. It will finish the output file, in case.
	 */
	public synchronized void stopRecording() {
		try {
			shutdown();
		} catch (final IOException e) {
			throw new RuntimeException("I/O error while ending the sound recording.", e);
		}
	}

	/*******************************************************************************************************************
	 * 
	 * ISamplesProcessor Impl.
	 * 
	 *******************************************************************************************************************/

	@Override
	public void feedSample(final int abc, final int a, final int b, final int c) {
		// Muted samples are skipped, not replaced with silence, so the recording gets shorter.
		if (!mute) {
			try {
				// Only the mix is written, little-endian: 0x1234 is stored as 34 12.
				out.write((byte) (abc));
				out.write((byte) (abc >> 8));
				// Data chunk length, patched into the header when recording stops.
				writtenBytes += 2;

			} catch (final IOException e) {
				throw new RuntimeException("I/O error while recording the sound.", e);
			}
		}
	}

	@Override
	public void startFeeding(final int size) {
	}

	@Override
	public void endFeeding(final int size) {
	}

	/** Mutes the samples processing */
	@Override
	public void setMute(final boolean mute) {
		this.mute = mute;
	}

	/** @return when the samples processing is muted for some reason */
	@Override
	public boolean isMute() {
		return mute;
	}

	/*******************************************************************************************************************
	 * 
	 * Wav Output support.
	 * 
	 *******************************************************************************************************************/

	private void emitWORD(final int data) throws IOException {
		out.write((byte) (data));
		out.write((byte) (data >> 8));
	}

	private void emitLONG(final int data) throws IOException {
		emitWORD(data);
		emitWORD(data >> 16);
	}

	private void startup(final IAudioSettings settings, final IPsgCore psg, final String filePath) throws IOException {
		if (isRecording()) {
			// Finishes the previous file before a new one is opened.
			stopRecording();
		}

		targetFile = Utils.getFile(filePath);

		writtenBytes = 0;
		// An existing file at that path is overwritten.
		out = new BufferedOutputStream(new FileOutputStream(targetFile));

		// Stream header
		out.write(new byte[] { 'R', 'I', 'F', 'F', (byte) (1184 & 255), (byte) (1184 >> 8), 0, 0, 'W', 'A', 'V', 'E' });
		out.write(new byte[] { 'f', 'm', 't', ' ' });
		// Length of the fmt chunk body that follows.
		emitLONG(16);
		emitWORD(1); // audio type
		// One channel.
		emitWORD(1);
		emitLONG(settings.getSampleRate());
		// Byte rate of 2 bytes per sample, e.g. 44100 Hz gives 88200.
		emitLONG(2 * settings.getSampleRate());
		// Block align of 2 bytes, with 16 bits per sample.
		emitWORD(2);
		emitWORD(16);
		out.write(new byte[] { 'd', 'a', 't', 'a' });
		// Data size placeholder, patched on shutdown
		emitLONG(0xABADCAFE);

		// Start feeding
		psg.setSamplesProcessor(this);
	}

	private void shutdown() throws IOException {
		// Closing flushes buffered bytes before the header is patched, and ends isRecording.
		out.close();
		out = null;

		// Update stream header with the data chunk size
		final RandomAccessFile rf = new RandomAccessFile(targetFile, "rw");
		// Data size field offset: 12 RIFF bytes, 8 fmt chunk header, 16 fmt body and 4 for "data"
		// make 40.
		rf.skipBytes(40);
		// Written little-endian, as in the rest of the header.
		rf.writeByte((writtenBytes) & 0xff);
		rf.writeByte((writtenBytes >> 8) & 0xff);
		rf.writeByte((writtenBytes >> 16) & 0xff);
		rf.writeByte((writtenBytes >> 24) & 0xff);
		// RIFF chunk size at offset 4: the 36 header bytes after it plus the data
		rf.seek(4);
		rf.writeInt(Integer.reverseBytes(36 + writtenBytes));
		rf.close();
	}
}
