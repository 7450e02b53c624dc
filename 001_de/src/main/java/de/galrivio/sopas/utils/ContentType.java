package de.galrivio.sopas.utils;

/**
 * The SOPAS content type. Since the content is just a binary blob
 * the content type determines how to decode the content.
 * 
 *
 */
public enum ContentType {
	/**
	 * Constant order fixes ordinal() and compareTo; reordering changes both.
	 */
	DATA, // Data log
	IOLINK_PROCESS_DATA, // IO Link Process data
	IOLINK_EVENT // IO Link event data
}
