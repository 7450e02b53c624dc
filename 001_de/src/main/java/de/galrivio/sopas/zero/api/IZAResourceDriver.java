package de.galrivio.sopas.zero.api;

import java.net.URL;

import org.w3c.dom.Document;

/**
 * The Resource Driver provides access to resources, typically basic data like
 * text, strings, bitmaps etc.
 */
public interface IZAResourceDriver {

	/**
	 * Retrieves a Document according to the passed resource key.
	 * @param resource reference of the requested Document from the uddcollection
	 * @return Document
	 */
	public Document getDocument(String resource);

	/**
	 * Retrieves a URL according to the passed resource key. The key is
	 * typically the name of the entry in the uddcollection.
	 * @param resource reference to the requested file
	 * @return URL
	 */
	public URL getURL(String resource);
	
	/**
	 * Retrieves the URL of an image. The key is
	 * typically the name of the entry in the uddcollection. In the model file
	 * the defining block looks like this:
	 * 
	 * <code>
	 *        &lt;Resource Key="ImageKey" Value="/pics/home.png" /&gt;
	 * </code>
	 * 
	 * @param resource reference to the requested image
	 * @return URL of the image
	 */
	public URL getImage(String resource);

	/**
	 * Returns a single character from the resources file for a given key. The
	 * value (text) is expected to be exactly one character. If more
	 * characters are given, the first one will be used. If no value is
	 * defined for the key, an exception is thrown.
	 * @param resource reference to the requested character from the uddcollection
	 * @return char
	 */
	public char getChar(String resource);

	/**
	 * Returns the text message of a given key. If no properties file has been
	 * initialized and no value is defined for the key, an exception is thrown.
	 * @param resource reference to the requested String from the uddcollection
	 * @return String
	 */
	public String getMessage(String resource, Object argument);

	/**
	 * Returns the text message of a given key. If no properties file has been
	 * initialized and no value is defined for the key, an exception is thrown.
	 * @param resource reference to the requested String from the uddcollection
	 * @return String
	 */
	public String getMessage(String resource, Object... arguments);

	/**
	 * Returns the text string of a given key. If no properties file has been
	 * initialized and no value is defined for the key, an exception is thrown.
	 * @param resource reference to the requested String from the uddcollection
	 * @return String
	 */
	public String getString(String resource);
	
	/**
     * Retrieves a Bean Instance
     * @param resource reference of the requested Bean
     * @return The bean instance.
     */
	public  IZABean getBean(String resource);
	
	/**
     * Retrieves a Bean Configuration
     * @param resource reference of the requested Bean
     * @return The bean configuration.
     */
    public IZABeanConfiguration getBeanConfiguration(String resource);

}
