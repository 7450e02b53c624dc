/*
 * Parses a whole service pack from a stream into a header and a list of firmware images. The
 * Builder constructor does all the reading. It reads header lines up to the end marker and checks
 * a CRC32 over everything read so far. Then, for each component of each board, it jumps to the
 * component's offset, reads a firmware header line and the image bytes, and checks a CRC32 over
 * the image alone.
 */
package de.galrivio.sopas.div06.firmwareupdate.ssp;

import de.galrivio.sopas.div06.firmwareupdate.Util;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class SickServicePack implements ISickServicePack {

	private static final String PROP_DISABLE_CHECKSUM = "de.galrivio.sopas.div06.firmwareupdate.ssp.disable_checksum";
	private static final int CHECKSUM_LENGTH = 4;
	private final ISSPHeader m_header;
	private final List<IFirmware> m_firmware;

	private SickServicePack(ISSPHeader header, List<IFirmware> firmware) {
		if (header == null || firmware.isEmpty())
			throw new IllegalArgumentException();
		m_header = header;
		m_firmware = firmware;
	}

	@Override
	public ISSPHeader getHeader() {
		return m_header;
	}

	@Override
	public List<IFirmware> getFirmware() {
		return m_firmware;
	}

	@Override
	public String toString() {
		return "SickServicePack{header=" + getHeader() + "; firmware="
				+ getFirmware() + "}";
	}

	/**
	 * Read anew on every call; Boolean.parseBoolean accepts "true" in any letter case, and any
	 * other or absent value keeps checksum errors fatal.
	 */
	public static boolean isChecksumDisabled() {
		return Boolean.parseBoolean(System.getProperty(
				PROP_DISABLE_CHECKSUM, "false"));
	}

	public static final class Builder{

		private ISSPHeader m_header = null;
		private final ArrayList<IFirmware> m_firmware = new ArrayList<IFirmware>();

		public Builder(InputStream is) throws IOException {
			SSPReader l_sspReader = new SSPReader(is);
			LineParser l_lineParser = new LineParser();
			
			/* Build header */
			SSPHeader.Builder l_headerBuilder = new SSPHeader.Builder();
			// Stops just before the end marker, which reachedEndOfHeader leaves unread; empty
			// parsed lines are skipped.
			while (!l_sspReader.reachedEndOfHeader()) {
				List<String> l_line = l_lineParser.parse(l_sspReader.readLine());
				if (l_line.isEmpty()) {
					continue;
				} 
				l_headerBuilder.appendLine(l_line);
			}
			m_header = l_headerBuilder.build();
			
			/* Read and analyze last part of header: CRC 32  4 Bytes: 
			 * appended binary CRC32 value to detect transmission errors using Java CRC32 */
			
			// skip mandatory 0x1A 0x00
			l_sspReader.readBytes(new byte[2], 0, 2);
			
			// The marker bytes went through the checksummed reader, so the header checksum covers
			// every byte from the stream start through the marker. It is taken before the four
			// stored bytes are read, which keeps them out.
			long l_calculatedChecksum = l_sspReader.getChecksum();
			byte[] l_checksum = new byte[CHECKSUM_LENGTH];
			
			if (CHECKSUM_LENGTH != l_sspReader.readBytes(l_checksum, 0, CHECKSUM_LENGTH)) {
				if (isChecksumDisabled()) {
					System.err.println("Checksum invalid!");
				} else {
					throw new IllegalArgumentException();
				}
			} else if (l_calculatedChecksum != Util.bytesToLong(l_checksum, Util.ByteOrder.LITTLE_ENDIAN)) {
				if (isChecksumDisabled()) {
					System.err.println("Checksum invalid!");
				}else{
					throw new IOException("Checksum error.");
				}
			} 
			
			
			/* Process firmware part of SSP file */
			for (IBoard l_board : m_header.getBoards()) {
				for (IComponent l_component : l_board.getComponents()) {
					// Components are visited in header order and the reader only moves forward, so
					// their offsets must not decrease.
					l_sspReader.gotoPos(l_component.getOffset());

					List<String> l_line = l_lineParser.parse(l_sspReader.readLine());
					IFirmwareHeader l_header = new FirmwareHeader.Builder(l_line).build();

					if ((l_header.getBoardIndex() != l_board.getIndex())
							|| (l_header.getComponentIndex() != l_component.getIndex()))
						throw new IllegalArgumentException();
					
					// Resetting after the firmware header line limits the checksum to the image
					// bytes.
					l_sspReader.resetChecksum();
					
					/* Big picture of firmware image: | ImageLength bytes image data | CRC 32 | */
					
					/* First read image data, ImageLength */
					ByteBuffer l_data = new ByteBuffer();
					int l_numberOfBytes = l_sspReader.readInto(l_data, l_header.getImageLength());
					
					/* Verify Checksum for image data */
					long l_calculatedChecksum1 = l_sspReader.getChecksum();
					byte[] l_checksum1 = new byte[CHECKSUM_LENGTH];
					
					if (CHECKSUM_LENGTH != l_sspReader.readBytes(l_checksum1, 0, CHECKSUM_LENGTH)) {
						if (isChecksumDisabled()) {
							System.err.println("Checksum invalid");
						} else {
							throw  new IllegalArgumentException();
						}
					} else if (l_calculatedChecksum1 != Util.bytesToLong(l_checksum1, Util.ByteOrder.LITTLE_ENDIAN)) {
						if (isChecksumDisabled()) {
							System.err.println("Checksum invalid");
						} else {
							throw new IOException("Checksum error.");
						}
					}
					
					// Checked after the checksum, so a truncated image is rejected here even with
					// checking disabled.
					if (l_numberOfBytes != l_header.getImageLength())
						throw new IllegalArgumentException();
					
					// The stored checksum bytes stay at the end of the data handed to the firmware
					// builder.
					l_data.append(l_checksum1);
					
					Firmware l_firmware = new Firmware.Builder(l_header, l_data)
							.build();
					m_firmware.add(l_firmware);
				}
			}
		}

		public SickServicePack build() {
			return new SickServicePack(m_header, m_firmware);
		}

	}

}
