/*
 * startGenerator reads the inspection elements from XML into a map numbered in document order. It
 * rejects any type missing from the size table, and write() then chooses the output by PLC tool.
 * For TIA it writes SCL text itself: a structure type, then a function block. The block takes a
 * byte array sized to the sum of all element sizes and builds each field from consecutive bytes in
 * the chosen order. Subclasses override write to produce other formats from the same checked map.
 */
package de.galrivio.vision.generator.plc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Generates the PLC source for the result output of a vision sensor. The inspection data comes
 * from the exported "Ethernet Result Output" XML (DeviceObject.getSopasConfigPath()): every
 * &lt;Element name="..." type="..." comment="..."/&gt; in document order is one variable, typed
 * USINT, SINT, UINT, INT, UDINT, DINT or REAL. TwinCAT output is written by FileOutputTC, TIA
 * output (SCL) here. The byte order ("big" or "little") is the order in which the sensor sends
 * the bytes of a multi-byte value.
 */
public class GeneratorBase
{
	/**
	 * Byte size of each supported type; the key set is also the list of accepted types, since
	 * startGenerator rejects anything not listed.
	 */
	protected static final Map<String, Integer> TYPE_SIZES = new HashMap<String, Integer>();
	static
	{
		TYPE_SIZES.put("USINT", 1);
		TYPE_SIZES.put("SINT", 1);
		TYPE_SIZES.put("UINT", 2);
		TYPE_SIZES.put("INT", 2);
		TYPE_SIZES.put("UDINT", 4);
		TYPE_SIZES.put("DINT", 4);
		TYPE_SIZES.put("REAL", 4);
	}

	/**
	 * Set by startGenerator and read by writeScl. "little" reverses the shift order, and any other
	 * value is treated as big-endian.
	 */
	protected String byteOrder;

	/**
	 * @param device
	 *            settings of the wizard
	 * @param byteOrder
	 *            "big" or "little"
	 * @throws Exception
	 *             if a file cannot be read or written, or an element has an unknown type
	 */
	public void startGenerator(DeviceObject device, String byteOrder) throws Exception
	{
		this.byteOrder = byteOrder;
		// The type check below runs before anything is written, so an unknown type leaves no
		// output file.
		TreeMap<Integer, Element> dataMap = readElements(device.getSopasConfigPath());
		for (Element element : dataMap.values())
		{
			if (!TYPE_SIZES.containsKey(element.getType()))
			{
				throw new Exception("Unknown data type \"" + element.getType() + "\" of " + element.getName());
			}
		}
		write(dataMap, device);
	}

	protected void write(TreeMap<Integer, Element> dataMap, DeviceObject device) throws Exception
	{
		// Compares the chosen tool with each known constant; any other tool throws before a file
		// is opened.
		if (device.TWINCAT_V2.equals(device.getPlcTool()))
		{
			new FileOutputTC().write(dataMap, device.getOutputPath(), device);
		}
		else if (device.TIA_V12.equals(device.getPlcTool()))
		{
			writeScl(dataMap, device);
		}
		else
		{
			throw new Exception("No generator for PLC tool " + device.getPlcTool());
		}
	}

	/**
	 * @return the Element entries of the XML file, keyed 1..n in document order
	 */
	protected TreeMap<Integer, Element> readElements(String path) throws Exception
	{
		// getElementsByTagName finds Element nodes at any depth, in document order.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		NodeList nodes = doc.getElementsByTagName("Element");
		TreeMap<Integer, Element> map = new TreeMap<Integer, Element>();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			org.w3c.dom.Element node = (org.w3c.dom.Element) nodes.item(i);
			// Keys start at 1, and missing attributes come back as empty strings.
			map.put(i + 1, new Element(node.getAttribute("name"), node.getAttribute("type"),
				node.getAttribute("value"), node.getAttribute("comment")));
		}
		return map;
	}

	/**
	 * TIA source: a structure type and a function block that fills it from the received bytes,
	 * each multi-byte value put together in the sensor's byte order.
	 */
	protected void writeScl(TreeMap<Integer, Element> dataMap, DeviceObject device) throws IOException
	{
		// Total byte count; for example, USINT, INT and REAL give 1+2+4 = 7, which becomes the
		// upper bound of arrData.
		int size = 0;
		for (Element element : dataMap.values())
		{
			size += TYPE_SIZES.get(element.getType());
		}
		// Overwrites any existing file; the finally block closes it even if a write fails.
		BufferedWriter out = new BufferedWriter(new FileWriter(device.getOutputPath()));
		try
		{
			out.write("TYPE \"" + device.getStructureName() + "\"\nVERSION : 0.1\n   STRUCT\n");
			for (Element element : dataMap.values())
			{
				out.write("      " + element.getName() + " : " + element.getType() + ";   // " + element.getComment() + "\n");
			}
			out.write("   END_STRUCT;\nEND_TYPE\n\n");
			out.write("FUNCTION_BLOCK \"" + device.getBlockName() + "\"\nTITLE = " + device.getSensorName()
				+ " Result Output\n// " + device.getPlcComment() + "\nVERSION : 0.1\n");
			out.write("   VAR_INPUT\n      arrData : Array[1.." + size + "] of Byte;   // result output of the "
				+ device.getSensorName() + "\n   END_VAR\n");
			out.write("   VAR_OUTPUT\n      Result : \"" + device.getStructureName() + "\";\n   END_VAR\n");
			out.write("   VAR_TEMP\n      tmpWord : Word;\n      tmpDWord : DWord;\n   END_VAR\n\nBEGIN\n");
			// arrData is declared as 1-based, so the first element reads arrData[1].
			int address = 1;
			for (Element element : dataMap.values())
			{
				int length = TYPE_SIZES.get(element.getType());
				out.write("   // " + element.getName() + ": " + element.getComment() + " [" + element.getType() + "]\n");
				// A single byte converts directly with BYTE_TO_<type> and needs no temporary.
				if (length == 1)
				{
					out.write("   #Result." + element.getName() + " := BYTE_TO_" + element.getType() + "(#arrData[" + address + "]);\n");
				}
				else
				{
					// Two-byte values go through a Word, and four-byte values (UDINT, DINT, REAL)
					// go through a DWord.
					String temp = length == 2 ? "tmpWord" : "tmpDWord";
					String bits = length == 2 ? "WORD" : "DWORD";
					out.write("   #" + temp + " := ");
					for (int i = 0; i < length; i++)
					{
						// Example: a 2-byte INT at address 3 in big order gets shift 8 for i=0 and
						// shift 0 for i=1. That gives SHL(IN := BYTE_TO_WORD(#arrData[3]), N := 8)
						// OR BYTE_TO_WORD(#arrData[4]); little order swaps the shifts.
						int shift = 8 * ("little".equals(byteOrder) ? i : length - 1 - i);
						String part = "BYTE_TO_" + bits + "(#arrData[" + (address + i) + "])";
						// A zero shift leaves out SHL, and OR joins each part after the first.
						out.write((i > 0 ? " OR " : "") + (shift > 0 ? "SHL(IN := " + part + ", N := " + shift + ")" : part));
					}
					out.write(";\n   #Result." + element.getName() + " := " + bits + "_TO_" + element.getType() + "(#" + temp + ");\n");
				}
				// Each element starts right after the previous one, with no padding between them.
				address += length;
			}
			out.write("END_FUNCTION_BLOCK\n");
		}
		finally
		{
			out.close();
		}
	}
}
