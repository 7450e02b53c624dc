/*
 * Stores a file's content in a byte buffer that is read and written through streams created on
 * demand. At most one stream, of either kind, may be open at a time; opening another or calling
 * getRaw while one is open throws IOException. Closing a stream clears its field so the next one
 * can be opened. Opening an output stream resets the buffer, so each write session replaces the
 * content, and getSize counts bytes by reading through an input stream.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InMemoryFile implements IDAFile {

	private final IFileType m_fileType;
	private OutputStream m_outStream;
	/**
	 * Non-null exactly while the stream it holds is open; checkForOpenStream relies on this.
	 */
	private InputStream m_inStream;
	private final ByteBuffer m_byteBuffer;

	public InMemoryFile(final IFileType fileType) {
		m_fileType = fileType;
		m_byteBuffer = new ByteBuffer(1024);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public String getName() {
		return m_fileType.getName();
	}

	@Override
	public boolean isWritable() {
		return true;
	}

	@Override
	public DAUserLevel getUserLevel() {
		return DAUserLevel.RUN;
	}

	@Override
	public String getFileName() {
		return m_fileType.getFileName();
	}

	@Override
	public InputStream createInputStream() throws IOException {
		checkForOpenStream();
		m_inStream = new InputStream() {
			// Each input stream keeps its own position starting at 0, so every new stream reads
			// from the beginning.
			private int m_currentPosition = 0;

			@Override
			public int read() throws IOException {
				if (m_currentPosition < m_byteBuffer.getSize()) {
					// Masking maps a stored byte to 0..255, so the byte 0xFF (-1 as a byte) reads
					// as 255 instead of looking like end of stream.
					return m_byteBuffer.getByteAt(m_currentPosition++) & 0xFF;
				}
				return -1;
			}

			@Override
			public void close() throws IOException {
				// Clearing the field is what lets later calls open a new stream.
				m_inStream = null;
				super.close();
			}
		};
		return m_inStream;
	}

	@Override
	public OutputStream createOutputStream() throws IOException {
		checkForOpenStream();
		// Reset before writing, so new content replaces the old instead of following it.
		m_byteBuffer.reset();
		m_outStream = new OutputStream() {

			@Override
			public void write(final int b) throws IOException {
				// The cast keeps the low 8 bits of the int, as OutputStream.write requires.
				m_byteBuffer.append((byte) b);
			}

			@Override
			public void close() throws IOException {
				m_outStream = null;
				super.close();
			}
		};
		return m_outStream;
	}

	private void checkForOpenStream() throws IOException {
		if (m_inStream != null) {
			throw new IOException("InputStream already open");
		}

		if (m_outStream != null) {
			throw new IOException("OutputStream already open");
		}
	}

	public byte[] getRaw() throws IOException {
		checkForOpenStream();
		// Returns a new array sized to the current content, so callers get their own copy.
		final byte[] l_result = new byte[m_byteBuffer.getSize()];
		m_byteBuffer.copyInto(l_result, 0, 0, l_result.length);
		return l_result;
	}

	@Override
	public int getSize() throws IOException {
		// Opens an input stream, so this throws IOException when another stream is already open.
		final InputStream l_is = createInputStream();
		final byte l_buf[] = new byte[1024];
		int l_len;

		final ByteBuffer l_buffer = new ByteBuffer();

		// Copy the stream into a buffer to count its bytes
		while ((l_len = l_is.read(l_buf)) != -1) {
			l_buffer.append(l_buf, 0, l_len);
		}
		l_is.close();
		return l_buffer.getSize();
	}

}
