/*
 * Overrides only write. It reads a second element file holding the device configuration and marks
 * each configuration comment as a comment. It rewrites each data element's type as an S7
 * declaration fragment and passes both maps to FileOutputS7.
 */
package de.galrivio.vision.generator.plc;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Step7 V5 output (AWL data block, written by FileOutputS7): the device configuration read from
 * the sensor's type configuration (DeviceObject.getSensorConfigPath(), Element entries with a
 * hexadecimal byte value) and the inspection data. Step7 V5 has no short or unsigned integers,
 * so these map to BYTE, WORD and DWORD.
 */
public class GeneratorS7 extends GeneratorBase
{
	private static final Map<String, String> S7_TYPES = new HashMap<String, String>();
	static
	{
		S7_TYPES.put("USINT", "BYTE");
		S7_TYPES.put("SINT", "BYTE");
		S7_TYPES.put("UINT", "WORD");
		S7_TYPES.put("INT", "INT");
		S7_TYPES.put("UDINT", "DWORD");
		S7_TYPES.put("DINT", "DINT");
		S7_TYPES.put("REAL", "REAL");
	}

	@Override
	protected void write(TreeMap<Integer, Element> dataMap, DeviceObject device) throws Exception
	{
		TreeMap<Integer, Element> configMap = new TreeMap<Integer, Element>();
		for (Map.Entry<Integer, Element> entry : readElements(device.getSensorConfigPath()).entrySet())
		{
			Element config = entry.getValue();
			// Keys keep the document order numbers from readElements; the type and the hexadecimal
			// value pass through unchanged.
			configMap.put(entry.getKey(), new Element(config.getName(), config.getType(), config.getValue(), "// " + config.getComment()));
		}
		TreeMap<Integer, Element> s7Map = new TreeMap<Integer, Element>();
		for (Map.Entry<Integer, Element> entry : dataMap.entrySet())
		{
			Element data = entry.getValue();
			// The type field carries declaration text; for example, INT becomes " : INT ;" and
			// UINT becomes " : WORD ;". startGenerator has already checked every type, and
			// S7_TYPES has the same keys as TYPE_SIZES, so the lookup never gives null.
			s7Map.put(entry.getKey(), new Element(data.getName(), " : " + S7_TYPES.get(data.getType()) + " ;", null, " // " + data.getComment()));
		}
		new FileOutputS7().write(configMap, s7Map, device.getOutputPath(), device);
	}
}
