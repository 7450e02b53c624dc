/*
 * Writes the configuration and inspection data as a PLC data block text file at the given path: a
 * header from the device's data block number and sensor name, a CONFIG struct giving each
 * configuration element a B#16# initial value, then a DATA struct of the inspection elements.
 */
package de.galrivio.vision.generator.plc;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.TreeMap;

public class FileOutputS7
{
	private BufferedWriter out;

	/**
	 * 
	 * @param configMap
	 *            Configuration of the device
	 * @param dataMap
	 *            Map of inspection data
	 * @param path
	 *            path of the output file
	 * @param device
	 * @throws IOException
	 */
	protected void write(
		TreeMap<Integer, Element> configMap,
		TreeMap<Integer, Element> dataMap,
		String path,
		DeviceObject device)
		throws IOException

	{
		out = new BufferedWriter(new FileWriter(path));
		out.write("DATA_BLOCK DB"
			+ device.getDataBlockNumber()
			+ " \n TITLE = Data "
			+ device.getSensorName() + " \n VERSION : 0.1 \n");
		out.write("STRUCT \n CONFIG : STRUCT // Configuration \n");

		// Keys are read as 1 to size, so both maps need consecutive keys starting at 1; a gap
		// makes get return null.
		for (int i = 1; i <= configMap.size(); i++)
		{
			out.write(" "
				+ configMap.get(i).getName()
				+ " : "
				+ configMap.get(i).getType()
				+ " := B#16#"
				+ configMap.get(i).getValue()
				+ "; "
				+ configMap.get(i).getComment()
				+ "\n");
		}
		out.write("END_STRUCT ;\n\n");

		out.write("DATA : STRUCT //Data \n");
		for (int i = 1; i <= dataMap.size(); i++)
		{
			out.write(" "
				+ dataMap.get(i).getName()
				+ dataMap.get(i).getType()
				+ dataMap.get(i).getComment()
				+ "\n");
		}

		out.write("END_STRUCT ;\nBEGIN \nEND_DATA_BLOCK");
		out.close();
	}
}
