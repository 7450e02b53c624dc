/*
 * Java wrapper over native functions that create a configuration file and edit a project document.
 * The project is opened, its configuration filename and system entries are set, devices are added
 * and given configuration and conversion entries by device index, and the document is closed with
 * or without saving. Every method passes its arguments unchanged to the matching static native
 * method and returns that method's int result. An instance has no state of its own, and calls
 * throw UnsatisfiedLinkError unless a library providing these natives has been loaded.
 */
package de.galrivio.div05.firmwaredownload;

public class Configurator {

	/**
	 * The natives are static, so all instances share the same native-side document state.
	 */
	private native static int CreateConfigFileIF(String sFWPCFilename);
	private native static int OpenProjectDocumentIF(String sFilename);
	private native static int CloseProjectDocumentIF(boolean bSave);
	private native static int SetProjectConfigFilenameEntryIF(String sConfigFilename);
	private native static int SetProjectSystemEntryIF(String sKey, String sValue, boolean bTransparent);
	private native static int AddProjectDeviceIF();
	private native static int SetProjectDeviceConfigurationEntryIF(int iDevice, String sKey, String sValue, boolean bTransparent);
	private native static int AddProjectDeviceConfigurationEntryIF(int iDevice, String sKey, String sValue, boolean bTransparent);
	private native static int SetProjectDeviceConversionEntryAttributeIF(int iDevice, String sKey, String sAttr, String sValue);
	private native static int SetProjectDeviceConversionEntryIF(int iDevice, String sKey, String sValue);

	public int CreateFWPFile(final String sFWPCFilename) {
		return CreateConfigFileIF(sFWPCFilename);
	}

	public int OpenProjectDocument(final String sFilename) {
		return OpenProjectDocumentIF(sFilename);
	}

	public int CloseProjectDocument(final boolean bSave) {
		return CloseProjectDocumentIF(bSave);
	}

	/**
	 * From here on, methods are package-private and can be called only from classes in this
	 * package.
	 */
	int SetProjectConfigFilenameEntry(final String sConfigFilename) {
		return SetProjectConfigFilenameEntryIF(sConfigFilename);
	}

	int SetProjectSystemEntry(final String sKey, final String sValue, final boolean bTransparent) {
		return SetProjectSystemEntryIF(sKey, sValue, bTransparent);
	}

	/**
	 * The int from the native is returned as is, and the caller has to interpret it.
	 */
	int AddProjectDevice() {
		return AddProjectDeviceIF();
	}

	/**
	 * iDevice selects the device and bTransparent is passed straight through. Set and Add differ
	 * only in which native they call.
	 */
	int SetProjectDeviceConfigurationEntry(final int iDevice, final String sKey, final String sValue, final boolean bTransparent) {
		return SetProjectDeviceConfigurationEntryIF(iDevice, sKey, sValue, bTransparent);
	}

	int AddProjectDeviceConfigurationEntry(final int iDevice, final String sKey, final String sValue, final boolean bTransparent) {
		return AddProjectDeviceConfigurationEntryIF(iDevice, sKey, sValue, bTransparent);
	}

	int SetProjectDeviceConversionEntryAttribute(final int iDevice, final String sKey, final String sAttr, final String sValue) {
		return SetProjectDeviceConversionEntryAttributeIF(iDevice, sKey, sAttr, sValue);
	}

	int SetProjectDeviceConversionEntry(final int iDevice, final String sKey, final String sValue) {
		return SetProjectDeviceConversionEntryIF(iDevice, sKey, sValue);
	}
}
