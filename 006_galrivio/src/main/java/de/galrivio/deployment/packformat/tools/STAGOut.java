package de.galrivio.deployment.packformat.tools;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a STAG image: one segment per coherent block, each a 4-byte start address and a 4-byte
 * length (big endian) followed by the data; end() writes the closing segment of length 0 and
 * closes the file. Write errors are printed.
 */
public class STAGOut
{
	private DataOutputStream _out = null;

	public STAGOut(File file)
	{
		try
		{
			_out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	public void writeSegment(Block block)
	{
		try
		{
			_out.writeInt(block.getStartAddress());
			_out.writeInt(block.getLength());
			_out.write(block.getBytes());
		}
		catch (IOException | NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	public void end()
	{
		try
		{
			_out.writeInt(0);
			_out.writeInt(0);
			_out.close();
		}
		catch (IOException | NullPointerException e)
		{
			e.printStackTrace();
		}
	}
}
