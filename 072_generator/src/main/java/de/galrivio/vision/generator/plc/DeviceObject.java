package de.galrivio.vision.generator.plc;

/**
 * Holds the settings for one generator run. Every field stays null until its setter runs, and the
 * getters return it as stored. The constant strings below are instance fields, not static, so
 * reading them needs an instance.
 */
public class DeviceObject
{
	private String sensorName;
	private String sensorConfigPath;
	private String plcVendorName;
	private String plcTool;
	private String plcCommunicationType;
	private String plcComment;
	private String sopasConfigPath;
	private String outputPath;
	/**
	 * Kept as text. FileOutputS7 appends it directly after "DB" in the DATA_BLOCK header.
	 */
	private String dataBlockNumber;
	/**
	 * FileOutputTC uses this as the FUNCTION name and as the prefix of every assigned member.
	 */
	private String blockName;
	/**
	 * FileOutputTC uses this as the TYPE name and as the return type of the FUNCTION.
	 */
	private String structureName;

	// PLC tools
	public final String STEP7_V5 = "Step7 V5.x";
	public final String TIA_V12 = "TIA V12.x";
	public final String TWINCAT_V2 = "TwinCAT V2.x";

	// Communication types
	public final String ETHERCAT = "EtherCAT";
	public final String TCP = "TCP";
	// Sensors
	public final String PI50 = "PI50";
	public final String PIM60 = "PIM60";
	public final String P30 = "P30";
	
	// CPUs
	public final String S71200_V1 = "S7-1200 V1.x";
	public final String S71200_V2_V3 = "S7-1200 V2.x/V3.x";
	public final String S71200_V4 = "S7-1200 V4.x";
	public final String S71500 = "S7-1500";

	/**
	 * @return the sensorName
	 */
	public String getSensorName()
	{
		return sensorName;
	}
	
	/**
	 * @return the plcVendorName
	 */
	public String getPlcVendorName()
	{
		return plcVendorName;
	}

	/**
	 * @return the sensorConfigPath
	 */
	public String getSensorConfigPath()
	{
		return sensorConfigPath;
	}

	/**
	 * @return the plcTool
	 */
	public String getPlcTool()
	{
		return plcTool;
	}

	/**
	 * @return the plcCommunicationType
	 */
	public String getPlcCommunicationType()
	{
		return plcCommunicationType;
	}

	/**
	 * @return the plcComment
	 */
	public String getPlcComment()
	{
		return plcComment;
	}

	/**
	 * @return the sopasConfigPath
	 */
	public String getSopasConfigPath()
	{
		return sopasConfigPath;
	}

	/**
	 * @return the outputPath
	 */
	public String getOutputPath()
	{
		return outputPath;
	}

	/**
	 * @return the dataBlockNumber
	 */
	public String getDataBlockNumber()
	{
		return dataBlockNumber;
	}

	/**
	 * @return the blockName
	 */
	public String getBlockName()
	{
		return blockName;
	}

	/**
	 * @return the structureName
	 */
	public String getStructureName()
	{
		return structureName;
	}

	/**
	 * @param sensorName
	 *            the sensor name
	 * @param sensorConfigPath
	 *            the sensor config path
	 */
	public void setSensorProperies(String sensorName, String sensorConfigPath)
	{
		// The sensor name goes into the headers, paths and comments of the generated files.
		this.sensorName = sensorName;
		this.sensorConfigPath =sensorConfigPath;
	}

	/**
	 * @param plcVendorName
	 *            the plc vendor name
	 * @param plcTool
	 *            the plc tool name
	 * @param plcComment
	 *            the plc comment
	 */
	public void setPlcProperties(String plcVendorName, String plcTool, String plcComment)
	{
		this.plcVendorName = plcVendorName;
		this.plcTool = plcTool;
		this.plcComment = plcComment;		
	}
	
	/**
	 * @param plcCommunicationType
	 */
	public void setCommunicationType(String plcCommunicationType)
	{
		this.plcCommunicationType = plcCommunicationType;
				
	}
	
	/**
	 * @param sopasConfigPath
	 */
	public void setSopasConfigPath(String sopasConfigPath)
	{
		this.sopasConfigPath = sopasConfigPath;
	}

	/**
	 * @param outputPath
	 *            the output path
	 */
	public void setOutputPath(String outputPath)
	{
		this.outputPath = outputPath;
	}

	/**
	 * @param dataBlockNumber
	 *            the data block number
	 */
	public void setDataBlockNumber(String dataBlockNumber)
	{
		this.dataBlockNumber = dataBlockNumber;
	}

	/**
	 * @param blockName
	 */
	public void setBlockName(String blockName)
	{
		this.blockName = blockName;
	}

	/**
	 * @param structureName
	 */
	public void setStructureName(String structureName)
	{
		this.structureName = structureName;
	}
}
