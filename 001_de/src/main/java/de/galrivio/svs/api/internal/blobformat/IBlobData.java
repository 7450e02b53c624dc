package de.galrivio.svs.api.internal.blobformat;

import de.galrivio.svs.api.IData;

/**
 * Interface for organization of data and its metadata for internal implementation.
 * 
 */
public interface IBlobData {
	/**
	 * This method parses ethe metadata string into a internal data structure
	 * @param metaData Metadata as string
	 */
	public void parse(String metaData);
	
	/**
	 * Returns internal Data object for further organization of data, chanels and its metadata.
	 * @return Returns data as IData object
	 */
	public IData getData();
}
