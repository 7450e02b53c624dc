package de.galrivio.svs.api.internal.blobformat;

import de.galrivio.svs.api.data.IDataComponent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for description of Data-Component from Metadata blob.
 * Implements IDataComponent interface.
 */
public class DataComponent implements IDataComponent {
	private static final Logger LOGGER = Logger.getLogger (DataComponent.class.getName ());
	
	/** Attribute for name of data component in metadata blob*/
	Name m_name = null;
	/** Attribute for data type of data component in metadata blob*/
	DataType m_dataType = null;

	/**
	 * Constructor, which sets name and type over passed parameter
	 * @param name name of data component in metadata blob
	 * @param typeAsString data type of data component as string type in metadata blob
	 */
	DataComponent(Name name, String typeAsString) {
		m_name = name;
		// Type names match case-insensitively, and anything other than uint_16 or uint_8 becomes
		// UNKNOWN. A null typeAsString throws NullPointerException.
		if( typeAsString.equalsIgnoreCase("uint_16")) {
			m_dataType = DataType.UINT_16;
		} else if( typeAsString.equalsIgnoreCase("uint_8")) {
			m_dataType = DataType.UINT_8;
		} else {
			m_dataType = DataType.UNKNOWN;
		}
	}


	@Override
	public Name getName() {
		return m_name;
	}
	
	@Override
	public DataType getDataType() {
		return m_dataType;
	}
	
	/**
	 * Converts the DataType enum to number of Bytes
	 */
	public int getNumBytesFromType() {
		// Gives 2 bytes for UINT_16 and 1 for UINT_8. UNKNOWN is logged and returns 0, so a size
		// computed from it comes out as 0.
		if(m_dataType.name().equalsIgnoreCase("UINT_16")) {
			return 2;
		} else if (m_dataType.name().equalsIgnoreCase("UINT_8")) {
			return 1;
		} else {
			LOGGER.log(Level.SEVERE, "Unknown data type.");
			return 0;
		}	
	}

}
