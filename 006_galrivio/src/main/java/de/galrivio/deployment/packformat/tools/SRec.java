/*
 * Reads a Motorola S-record text file and returns, one call at a time, runs of contiguous data
 * records inside an address range as Blocks. Open must be called before getNextCoherentBlock. The
 * reader's mark is the shared state. Each call resets to the mark, and the mark moves past every
 * record consumed, so the next call resumes at the record that ended the previous block.
 */
package de.galrivio.deployment.packformat.tools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SRec {

	//address length in bytes per record type S0..S9
	private static final int[] _addrlen = { 2, 2, 3, 4, 0, 2, 0, 4, 3, 2 };

	private File _infile;
	private BufferedReader _reader = null;

	public SRec(File infile)
	{
		_infile     = infile;
	}

	public boolean Open()
	{
		boolean result = false;
		try {
			FileReader reader = new FileReader(_infile);
			_reader = new BufferedReader (reader);
			try {
				// Marks the file start so the first reset rereads from the beginning. reset fails
				// if more than 100000 chars are read past a mark.
				_reader.mark(100000);
			} catch (IOException e) {
				e.printStackTrace();
			}
			result = true;
		} catch (FileNotFoundException e) {
			_reader = null;
		}

		return result;
	}


	public void Close()
	{
		try {
			_reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	private long getAddress(String line)
	{
		String sub = getAddressString(line);
		return Long.parseLong(sub,16);
	}

	private String getAddressString(String line)
	{
		// Byte 0 is "S" plus a digit; Byte maps the 'S' to '0', so "S1" parses as type 1.
		int type = Byte(line, 0);

		// Address hex digits start at char 4, after the type and count. S1 has 2 address bytes, so
		// chars 4 to 7.
		return line.substring(4,4+(_addrlen[type])*2);
	}

	/**
	 * The count byte covers address, data and checksum. Example: S1 with count 0x13 = 19 gives 19
	 * - 2 - 1 = 16 data bytes, starting at byte 4.
	 */
	private byte[] getContent(String line)
	{
		int type = Byte(line, 0);

		int offset = 2+_addrlen[type];
		int len    = Byte(line, 1);
		len = len - _addrlen[type] - 1;

		byte [] field = new byte[len];

		for (int i = 0; i < len; i++) {
			field[i] = (byte) (Byte(line, offset + i)&0xff);
		}
		return field;
	}

	/**
	 * Sums the count, address and data bytes, takes the ones' complement of the low byte and
	 * compares it with the last byte.
	 */
	private boolean isValid(String testString)
	{
		int bytes = testString.length()/2;
		int cs = 0;

		for (int i = 1; i < (bytes-1); i++) {
			cs = cs + Byte(testString,i);
		}

		cs  = (~cs) & 0xff;
		if (cs != Byte(testString,bytes-1)) {
			return false;
		}
		return true;
	}


	/**
	 * Returns -1 when the index lies beyond the line.
	 */
	private int Byte(String line,int index)
	{
		int result = -1;

		if ((index*2)< line.length()) {
			String sub = line.substring(index*2,index*2+2);
			sub = sub.replace('S', '0');
			result = Integer.parseInt(sub, 16);
		}

		return result;
	}

	private String ReadRawLine()
	{
		try {
			return _reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads records while the type is below 5, the checksum is valid, the address is in range, and
	 * each address equals the previous address plus its data length. Example: 16 bytes at 0x1000
	 * followed by 0x1010 stay in one block. resultRange grows to cover each start and end.
	 */
	public Block getNextCoherentBlock(Range range, Range resultRange)
	{
		Block result = new Block();
		boolean coherent = true;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		try {
			_reader.reset();

			String rawString = null;
			int stype = 0;

			//skip S0 header records
			while ((rawString = ReadRawLine()) != null && (stype = Byte(rawString, 0)) == 0)
				;
			// The end of a file without a terminator record ends the block stream.
			if (rawString == null) {
				// With no data left, the block has no bytes and start address 0.
				result.setBytes(stream.toByteArray());
				return result;
			}

			long address = getAddress(rawString);
			// Keeps the address as an unsigned 32-bit value.
			address &= 0xffffffffL;
			result.setStartAddress((int)address);


			while (
					(stype < 5) && coherent
					&& isValid(rawString)
					&& range.isIn(address))
			{
				resultRange.expand(address);

				byte[] b = getContent(rawString);
				stream.write(b);
				// The mark is set after each accepted record, so a record that breaks the block is
				// reread by the next call.
				_reader.mark(100000);

				rawString = ReadRawLine();
				long addressold = address;
				if (rawString == null) {
					// At end of file, the range is still extended to the end of the last record.
					resultRange.expand(addressold + b.length);
					break;
				}
				address = getAddress(rawString);
				address &= 0xffffffffL;
				
				coherent = (address == (addressold + b.length ))? true: false;				
				long temp = addressold + b.length;
				resultRange.expand(temp);

				stype = Byte(rawString,0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		result.setBytes(stream.toByteArray());

		return result;
	}

}
