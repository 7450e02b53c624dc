/*
 * Writes a structured-text file with a TYPE that holds one member per inspection data element, and
 * a FUNCTION that fills those members from a linked byte array of process data. The byte sizes of
 * the members are summed, and getPdoSize turns that sum into a set of process data containers,
 * pushing each one onto usedContainer. The FUNCTION's comment header then pops the stack to list
 * them. The body is written element by element through writeCode, which moves the shared address
 * counter forward. write does not reset address, so a second call on the same instance starts
 * where the first left off.
 */
package de.galrivio.vision.generator.plc;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;
import java.util.TreeMap;

public class FileOutputTC
{
	private BufferedWriter out;
	/**
	 * 1-based index into arrPDOData of the next member's first byte, so members are laid out back
	 * to back in dataMap key order.
	 */
	private int address = 1;
	/**
	 * getPdoSize fills this largest first and the header pops it, so the containers are listed
	 * smallest first.
	 */
	private Stack<String> usedContainer = new Stack<String>();

	/**
	 * 
	 * @param dataMap
	 *            Map of inspection data
	 * @param path
	 *            path of the output file
	 * @param device
	 * @throws Exception
	 */
	protected void write(
		TreeMap<Integer, Element> dataMap,
		String path,
		DeviceObject device)
		throws Exception
	{
		out = new BufferedWriter(new FileWriter(path));
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss");
		Date currentTime = new Date();

		// Sum of member byte lengths; a type that getDatatypeLength does not know adds 0.
		int pdSize = 0;
		int containerSize = 0;

		writeLine("(* @NESTEDCOMMENTS := 'Yes' *)");
		writeLine("(* @PATH := '\\/SICK " + device.getSensorName() + "' *)");
		writeLine("TYPE " + device.getStructureName() + " :");
		writeLine("STRUCT");
		writeLine("(*" + device.getSensorName() + " process data objects*)");

		// Keys are read as 1 to size, so dataMap needs consecutive keys starting at 1.
		for (int i = 1; i <= dataMap.size(); i++)
		{
			writeLine("\t" + dataMap.get(i).getName() + ": " + dataMap.get(i).getType() + ";\t(*" + dataMap.get(i).getComment() + "*)");
			pdSize += this.getDatatypeLength(dataMap.get(i).getType());
		}

		writeLine("END_STRUCT");
		writeLine("END_TYPE");
		writeLine("(* @END_DECLARATION := '0' *)");
		// determine process data object container for given process data size
		containerSize = this.getPdoSize(pdSize);

		writeLine("(* @NESTEDCOMMENTS := 'Yes' *)");
		writeLine("(* @PATH := '\\/SICK " + device.getSensorName() + "' *)");
		writeLine("(* @SYMFILEFLAGS := '2048' *)");
		writeLine("FUNCTION " + device.getBlockName() + " : " + device.getStructureName());
		writeLine("(*");
		writeLine("Name:\t" + device.getSensorName() + " Result Output");
		writeLine("Author:\tSICK AG");
		writeLine("Date:\t" + formatter.format(currentTime));
		writeLine("Generator version: V3.83");
		writeLine("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
		out.newLine();
		writeLine("Description:");
		writeLine("This Function supports the Result Output of the SICK Inspector " + device.getSensorName() + " vision sensor.");
		writeLine("It allows receiving coordinates and angle results and others");
		writeLine("The configuration can be arbitrarily user defined and can be different for each");
		writeLine("reference object.");
		out.newLine();
		writeLine("Due to high flexibility of the " + device.getSensorName() + " result output configuration, a generator is");
		writeLine("needed to generate this Function.");
		out.newLine();
		writeLine("This Function is sensor-specific and thus only applicable for the SICK " + device.getSensorName() + " vision");
		writeLine("sensors. If the configuration of the " + device.getSensorName() + " changes, a new Function must be generated");
		writeLine("with the SICK generator tool. Otherwise it can not be ensured that the received data");
		writeLine("are interpreted correctly.");
		out.newLine();
		// containerSize is the sum of the chosen containers, for example 40 data bytes give 32 +
		// 16 = 48.
		writeLine("Please use the following process data containers with a additional size of " + containerSize + " Bytes");
		writeLine("and link it to your PLC programm:");
		// Popping empties the stack, which getPdoSize filled during this call.
		while (!usedContainer.empty())
		{
			writeLine("==> Inspection Result " + usedContainer.pop());
		}
		out.newLine();
		writeLine("(Use the \"Multi-Link\" option to combine more than one process data container");
		writeLine("to one array)");
		writeLine("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
		out.newLine();
		writeLine("Version history:");
		writeLine("Date                | Version       | created under                 | Author           | Remark");
		writeLine("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
		writeLine("05/04/2012    | 1.0.0              | V2.11.0 (Build 1518)      | SICK AG       | Initial version");
		writeLine("28/08/2013    | 1.0.1              | V2.11.0 (Build 1518)      | SICK AG       | Add PIM60 support");
		writeLine("*)");
		out.newLine();
		writeLine("VAR_INPUT");
		// The input array is sized to the containers, not the data, so bytes beyond pdSize are
		// never read.
		writeLine("\tarrPDOData:\tARRAY[1.." + containerSize + "] OF BYTE;\t(*Link to the " + device.getSensorName() + " Process Data Objects (PDO)*)");
		writeLine("END_VAR");
		writeLine("VAR");
		writeLine("\tpAccess:\tPOINTER TO BYTE;\t\t(*Access pointer*)");
		writeLine("\tiIterator:\t\tINT;\t\t\t\t\t\t(*Iterator*)");
		writeLine("END_VAR");
		writeLine("(* @END_DECLARATION := '0' *)");

		for (int i = 1; i <= dataMap.size(); i++)
		{
			writeLine("(*"
				+ dataMap.get(i).getName()
				+ ": "
				+ dataMap.get(i).getComment()
				+ " ["
				+ dataMap.get(i).getType()
				+ "]"
				+ "*)");
			// The member is reached through the block name because the FUNCTION returns the
			// structure under its own name.
			writeCode(device.getBlockName() + "." + dataMap.get(i).getName(), getDatatypeLength(dataMap.get(i).getType()));
			out.newLine();
		}
		out.close();
	}

	/**
	 * 
	 * @param code
	 * @throws IOException
	 */
	protected void writeLine(String code) throws IOException
	{
		// newLine writes the platform line separator, not a fixed "\n".
		out.write(code);
		// Line end
		out.newLine();
	}

	/**
	 * @param variable
	 *            PLC variable
	 * @param size
	 *            Size of the variable
	 * @throws IOException
	 */
	protected void writeCode(String variable, int size) throws IOException
	{
		// A one-byte member is assigned directly. Wider members are copied byte by byte through a
		// pointer in array order, for example a REAL at address 3 gives FOR 3 TO 6. A size of 0
		// leads to a loop whose end is one below its start, and address stays where it is.
		if (size == 1)
		{
			writeLine(variable + ":= arrPDOData[" + address + "];");
		}
		else
		{
			out.write("pAccess:= ADR(");
			out.write(variable + ");");
			out.newLine();
			writeLine("FOR iIterator:=" + address + " TO " + (address + size - 1) + " DO");
			writeLine("\tpAccess^:=arrPDOData[iIterator];");
			writeLine("\tpAccess:= pAccess+1;");
			writeLine("END_FOR");
		}
		address += size;
	}

	/**
	 * 
	 * @param datatype
	 *            Datatype of the variable
	 * @return Size of the variable
	 */
	private int getDatatypeLength(String datatype)
	{
		// Types other than the seven listed return 0.
		int byteLength = 0;

		if (datatype.equals("USINT"))
		{
			byteLength = 1;
		}
		else if (datatype.equals("SINT"))
		{
			byteLength = 1;
		}
		else if (datatype.equals("UINT"))
		{
			byteLength = 2;
		}
		else if (datatype.equals("INT"))
		{
			byteLength = 2;
		}
		else if (datatype.equals("UDINT"))
		{
			byteLength = 4;
		}
		else if (datatype.equals("DINT"))
		{
			byteLength = 4;
		}
		else if (datatype.equals("REAL"))
		{
			byteLength = 4;
		}

		return byteLength;
	}

	/**
	 * Determine the process data object container size for the given
	 * process data size
	 * 
	 * @param processDataSize
	 *            Size of the Process Data
	 * @return Determined container size
	 * @throws Exception
	 */
	private int getPdoSize(int processDataSize) throws Exception
	{
		int containerSize = 0;
		int pdSize = processDataSize;

		// Each step takes the container when the remaining bytes plus 15 reach its size, because
		// the last 16-byte container can absorb up to 16 leftover bytes. With 500, 515 ≥ 512 takes
		// 512 and leaves -12, and no further step applies, so the result is 512. With 20, 35 ≥ 32
		// takes 32 and leaves -12, so the result is 32.
		if (pdSize + 15 >= 512)
		{
			containerSize += 512;
			pdSize -= 512;
			usedContainer.push("512");
		}

		if (pdSize + 15 >= 256)
		{
			containerSize += 256;
			pdSize -= 256;
			usedContainer.push("256");
		}

		if (pdSize + 15 >= 128)
		{
			containerSize += 128;
			pdSize -= 128;
			usedContainer.push("128");
		}

		if (pdSize + 15 >= 64)
		{
			containerSize += 64;
			pdSize -= 64;
			usedContainer.push("64");
		}

		if (pdSize + 15 >= 32)
		{
			containerSize += 32;
			pdSize -= 32;
			usedContainer.push("32");
		}

		// Covers any remainder of 1 to 16 bytes. With 0 bytes of data nothing is chosen and 0 is
		// returned.
		if (pdSize > 0)
		{
			containerSize += 16;
			pdSize -= 16;
			usedContainer.push("16");
		}

		// All containers together hold 512 + 256 + 128 + 64 + 32 + 16 = 1008 bytes, so any larger
		// size still leaves a positive remainder here.
		if (pdSize > 0)
		{
			throw new Exception("Process data size > 1008 Bytes");
		}

		return containerSize;
	}
}
