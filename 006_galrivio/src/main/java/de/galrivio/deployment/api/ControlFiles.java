/*
 * Names each kind of control file a package can carry and gives its fixed file name; KEY and CKEY
 * both map to the same name.
 */
package de.galrivio.deployment.api;

public enum ControlFiles
{
	MODEL("packageloadermodel.xml"), CONTRACT("contract.htm"), NOTES(
			"notes.htm"), SCRIPT("script.scr"), KEY(
			"embedded.key"), CKEY("embedded.key"), DEVICEDESCRIPTION(
			"device.cid"), DEVICEDESCRIPTION2("device2.cid"),DEVICEDESCRIPTION3("device3.cid"),DEVICEDESCRIPTION4("device4.cid"), PLUGIN(
			"plugin.jar"), USER("user.dat");

	private String _filename;

	private ControlFiles(String filename)
	{
		_filename = filename;
	}

	public String getFilename()
	{
		return _filename;
	}
}
