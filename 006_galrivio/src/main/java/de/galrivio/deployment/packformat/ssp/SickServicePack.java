package de.galrivio.deployment.packformat.ssp;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Object model of a SSP file.<br>
 * Note: An SSP package contains
 * header information and the firmware images (payload) in it.
 * Header Information indicate the Device Types (i.e. product codes)
 * this package supports, its own SSP version and the downloader version,
 * the supported Hardware Version Range and the list of boards and components (with their firmware)
 * which make up the package.
 * @see ISSPHeader
 * @see IFirmware
 * @see IBoard
 * @see IComponent
 * */
public final class SickServicePack implements ISickServicePack {
	private static final int  CHECKSUM_LENGTH = 4;

	private final ISSPHeader m_header;
	private final List<IFirmware> m_firmware;
	
	private SickServicePack(final ISSPHeader header, final List<IFirmware> firmware) {
		// A pack needs a header and at least one firmware image.
		if(header == null || firmware.isEmpty()) {
			throw new IllegalArgumentException();
		}
		this.m_header = header;
		this.m_firmware = firmware;
	}
	
	@Override
	public ISSPHeader getHeader() {
		return this.m_header;
	}
	
	@Override
	public List<IFirmware> getFirmware() {
		return this.m_firmware;
	}

	@Override
	public String toString() {
		return "SickServicePack{header=" + getHeader() + "; firmware=" + getFirmware() + "}";
	}

	public static final class Builder {
		private ISSPHeader m_header = null;
		private final ArrayList<IFirmware> m_firmware = new ArrayList<>();
		
		public Builder(final InputStream is) throws IOException {
			final SSPReader    l_sspReader = new SSPReader(is);
			final LineParser   l_lineParser = new LineParser();
			final SSPHeader.Builder  l_headerBuilder = new SSPHeader.Builder();
			
			// 1st: Read the String header and parse
			while(!l_sspReader.reachedEndOfHeader()) {
				// The loop stops when the next two bytes are the end marker. Blank and
				// comment-only lines are skipped.
				final List<String>       l_line = l_lineParser.parse(l_sspReader.readLine());
				if(l_line.isEmpty()) {
					continue;
				}
				l_headerBuilder.appendLine(l_line);
			}
			this.m_header = l_headerBuilder.build();
			
			// 2nd: Read the end of header marker and verify the header checksum
			l_sspReader.readBytes(new byte[2], 0, 2);
			
			// The two marker bytes were read through the reader, so this header checksum covers
			// every byte from the stream start through the marker.
			final long       l_calculatedChecksum = l_sspReader.getChecksum();
			final byte[]     l_checksum = new byte[CHECKSUM_LENGTH];
			// The stored checksum is 4 bytes, little-endian. A short read throws
			// IllegalArgumentException, a mismatch throws IOException.
			if(CHECKSUM_LENGTH != l_sspReader.readBytes(l_checksum, 0, CHECKSUM_LENGTH)) {
				throw new IllegalArgumentException();
			} else if(l_calculatedChecksum != Util.bytesToLong(l_checksum, Util.ByteOrder.LITTLE_ENDIAN)) {
				throw new IOException("Checksum error.");
			}

			// Iterate through all boards and its components
			for(IBoard l_board : this.m_header.getBoards()) {
				// Components are visited in header order and gotoPos cannot move back, so offsets
				// must rise along that order.
				for(IComponent l_component : l_board.getComponents()) {
					// Goto src Pos
					l_sspReader.gotoPos(l_component.getOffset());
					final List<String>       l_line = l_lineParser.parse(l_sspReader.readLine());
					
					final IFirmwareHeader       l_header = new FirmwareHeader.Builder(l_line).build();
					// The firmware header line must name the board and component it was reached
					// through.
					if(l_header.getBoardIndex() != l_board.getIndex() || l_header.getComponentIndex() != l_component.getIndex()) {
						throw new IllegalArgumentException();
					}
					
					// Reset after the header line so the image checksum covers only the image
					// bytes.
					l_sspReader.resetChecksum();
					
					final ByteBuffer       l_data = new ByteBuffer();
					final int              l_numberOfBytes = l_sspReader.readInto(l_data, l_header.getImageLength());
					
					final long       l_calculatedChecksum1 = l_sspReader.getChecksum();
					final byte[]     l_checksum1 = new byte[CHECKSUM_LENGTH];
					if(CHECKSUM_LENGTH != l_sspReader.readBytes(l_checksum1, 0, CHECKSUM_LENGTH)) {
						throw new IllegalArgumentException();
					} else if(l_calculatedChecksum1 != Util.bytesToLong(l_checksum1, Util.ByteOrder.LITTLE_ENDIAN)) {
						throw new IOException("Checksum error.");
					} else if(l_numberOfBytes != l_header.getImageLength()) {
						throw new IllegalArgumentException();
					}
					// Stored data is the image followed by its 4 checksum bytes.
					l_data.append(l_checksum1);
					
					final Firmware            l_firmware = new Firmware.Builder(l_header, l_data).build();
					this.m_firmware.add(l_firmware);
				}
			}
		}
		
		public SickServicePack build() {
			return new SickServicePack(this.m_header, this.m_firmware);
		}
	}
}
