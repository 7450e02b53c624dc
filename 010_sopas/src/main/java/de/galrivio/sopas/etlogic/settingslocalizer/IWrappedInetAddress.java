/*
 * Host name and address pair that the formatter prints.
 */
package de.galrivio.sopas.etlogic.settingslocalizer;

interface IWrappedInetAddress
{

	public String getHostName();

	public String getHostAddress();
}
