/*
 * Creates SPC readers and writers over files or streams, and loads the key that SpcReader uses to
 * decrypt packages. Each create method only constructs a new SpcWriter or SpcReader, so every
 * SpcException comes from that constructor.
 */
package de.galrivio.sopas.zero.apiimpl.spc;

import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @see ISpcAccess
 * @threadsafe
 */
public class SpcAccess implements ISpcAccess {
	public static final String SPC_FILECHOOSER_EXTENSION = "*.sopas";

	@Override
	public ISpcWriter createSpcWriter(File destSpc) throws SpcException {
		return new SpcWriter(destSpc);
	}

	@Override
	public ISpcWriter createSpcWriter(OutputStream out) throws SpcException {
		return new SpcWriter(out);
	}

	@Override
	public ISpcWriter createSpcWriter(File destSpc, String creator) throws SpcException {
		return new SpcWriter(destSpc, creator);
	}

	@Override
	public ISpcWriter createSpcWriter(OutputStream out, String creator) throws SpcException {
		return new SpcWriter(out, creator);
	}

	@Override
	public ISpcReader createSpcReader(File srcSpc) throws SpcException {
		return new SpcReader(srcSpc);
	}

	@Override
	public ISpcReader createSpcReader(InputStream in) throws SpcException {
		return new SpcReader(in);
	}

	/**
	 * Skips a fixed offset in the bundled resource and reads the 16 bytes after it. The loop
	 * repeats because one read may return fewer bytes than asked for. An IOException becomes an
	 * unchecked RuntimeException, and the stream is closed in every case.
	 */
	public static final byte[] readKey() {
		final InputStream is = SpcAccess.class.getResourceAsStream("pane.txt");
		try {
			is.skip(1153);
			final byte[] l_buf = new byte[16];
			int i = 0;
			while (i != l_buf.length) {
				i += is.read(l_buf, i, l_buf.length - i);
			}
			return l_buf;
		} catch (IOException e) {
			throw new RuntimeException("Internal spc access failure.");
		} finally {
			Safely.close(is);
		}
	}
}
