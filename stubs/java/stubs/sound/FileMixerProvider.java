package stubs.sound;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound device: a mixer provider (registered in META-INF/services) whose one
 * source data line writes the PCM it is given to the file that the system property
 * "stubs.sound.file" names, rewritten at each open, and plays it out as a card does: what is
 * written stays queued in the line's buffer and drains at the format's byte rate while the line
 * is started. Without that property it offers no mixer, so a machine with a sound card uses the
 * card. Only the members the emulator calls do anything; the others answer false, 0 or null.
 */
public class FileMixerProvider extends MixerProvider {

	public static final String FILE_PROPERTY = "stubs.sound.file";

	private static final Mixer.Info INFO = new Mixer.Info("PCM file", "stand-in", "Writes the PCM it plays to a file", "1") {};

	@Override
	public Mixer.Info[] getMixerInfo() {
		return System.getProperty(FILE_PROPERTY) == null ? new Mixer.Info[0] : new Mixer.Info[] { INFO };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO || System.getProperty(FILE_PROPERTY) == null)
			throw new IllegalArgumentException("Mixer not provided: " + info);
		return proxy(Mixer.class, (p, method, args) -> switch (method.getName()) {
			case "getMixerInfo" -> INFO;
			case "isLineSupported" -> ((Line.Info) args[0]).getLineClass() == SourceDataLine.class;
			case "getLine" -> proxy(SourceDataLine.class, new FileLine((Line.Info) args[0]));
			default -> defaultValue(method);
		});
	}

	/** The line: open, start, write, stop and close it as a sound card's. */
	private static final class FileLine implements InvocationHandler {
		private final Line.Info info;
		private AudioFormat format;
		private int bufferSize;
		private OutputStream out;
		private boolean running;
		/** Bytes written and not yet played, as of the time {@code played} (System.nanoTime). */
		private double queued;
		private long played;

		FileLine(Line.Info info) {
			this.info = info;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws IOException {
			play();
			switch (method.getName()) {
				case "open":
					format = (AudioFormat) args[0];
					bufferSize = args.length > 1 ? (Integer) args[1] : (int) format.getFrameRate() * format.getFrameSize() / 2;
					out = new FileOutputStream(System.getProperty(FILE_PROPERTY));
					queued = 0;
					return null;
				case "close":
					running = false;
					if (out != null)
						out.close();
					out = null;
					return null;
				// Takes all bytes at once and never blocks, unlike Java Sound, whose write blocks
				// until everything fits in the buffer.
				case "write":
					out.write((byte[]) args[0], (Integer) args[1], (Integer) args[2]);
					queued += (Integer) args[2];
					return args[2];
				case "flush":
					queued = 0;
					return null;
				case "start":
				case "stop":
					running = method.getName().equals("start");
					return null;
				case "isOpen":
					return out != null;
				case "isRunning":
				case "isActive":
					return running;
				case "available":
					return Math.max(0, bufferSize - (int) Math.ceil(queued));
				case "getBufferSize":
					return bufferSize;
				case "getFormat":
					return format;
				case "getLineInfo":
					return info;
				// drain also lands here and returns at once, where Java Sound blocks until queued
				// data has played.
				default:
					return defaultValue(method);
			}
		}

		/** Drains what the time since the last call has played, while the line is started. */
		private void play() {
			final long now = System.nanoTime();
			if (running)
				queued = Math.max(0, queued - (now - played) * (double) format.getFrameRate() * format.getFrameSize() / 1e9);
			played = now;
		}
	}

	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(FileMixerProvider.class.getClassLoader(), new Class<?>[] { type }, handler));
	}

	private static Object defaultValue(Method method) {
		final Class<?> type = method.getReturnType();
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		if (type == long.class)
			return 0L;
		if (type == float.class)
			return 0f;
		return type.isArray() ? Array.newInstance(type.getComponentType(), 0) : null;
	}
}
