package de.galrivio.sopas.control.api;

import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.utils.ByteBuffer;

import java.net.URL;

/**
 * This interface represents the means to access specific modules of the
 * application.
 *
 */
public interface IDAToolAccess
{

	/**
	 * The ASCII protocol variant Cola A.
	 */
	public static final String PROTOCOL_COLA_A = "Cola A";

	/**
     * Invoke the parameterization assistant.
     * @param protocol the protocol to which the assistent must be switched. i.e. {@link IDAToolAccess#PROTOCOL_COLA_A}
     * @param deviceFamily the device family that must be selected.
     * @throws DAToolException - in case that the Parameterization Assistant gets blocked
     * by some other activities - i.e. a deviceType mismatch  
     */
    public void invokeParameterizationAssistant(String protocol, String deviceFamily) throws DAToolException;
    
    /**
     * Set the ToolBar in offline state.
     */
    public void goOffline();
    
    /**
     * Set the ToolBar in online state.
     * 
     * @throws DAConnectionException An exception that indicates that we cannot go online
     */
    public void goOnline() throws DAConnectionException;

    /**
     * Gets the current download mode from toolbar.
     * @return The current download mode.
     */
    public DADownloadMode getDownloadMode();
    
    /**
     * Sets the current download mode directly on the toolbar.
     * @param mode The download mode to use.
     */
    public void setDownloadMode(DADownloadMode mode);

    /**
     * Print immediately to the linked printer.
     * 
     * @param protocolUrl Specialized protocol URL the document is loaded from. Below this URL the
     * <br/><i>protocolUrl</i>/&lt;deviceName&gt;/Document.xml and <i>protocolUrl</i>/&lt;deviceName&gt;/Document.html 
     * are specified or need to be computed.
     * @param deviceUrl If Document.html exists in the device URL the HTML document is used
     * and read from the serialized version or the device
     * @param devices Devices that can be used for collecting the data
     * @param callback Optional callback nodes provider
     */
    public void print(URL protocolUrl, URL deviceUrl, IDADevice devices, DAPrintCallback callback);

    /**
     * Print immediately to a preview page.
     * 
     * @param protocolUrl Specialized protocol URL the document is loaded from. Below this URL the
     * <i>protocolUrl</i>/&lt;deviceName&gt;/Document.xml and <i>protocolUrl</i>/&lt;deviceName&gt;/Document.html 
     * are specified or need to be computed.
     * @param deviceUrl If Document.html exists in the device URL the HTML document is used
     * and read from the serialized version or the device
     * @param devices Devices that can be used for collecting the data
     * @param callback Optional callback nodes provider
     */
    public void printPreview(URL protocolUrl, URL deviceUrl, IDADevice devices, DAPrintCallback callback);

    /**
     * Print immediately to a PDF File.
     * 
     * @param protocolUrl Specialized protocol URL the document is loaded from. Below this URL the
     * <i>protocolUrl</i>/&lt;deviceName&gt;/Document.xml and <i>protocolUrl</i>/&lt;deviceName&gt;/Document.html 
     * are specified or need to be computed.
     * @param deviceUrl If Document.html exists in the device URL the HTML document is used
     * and read from the serialized version or the device
     * @param devices Devices that can be used for collecting the data
     * @param callback Optional callback nodes provider.
     */
    public void printPDF(URL protocolUrl, URL deviceUrl, IDADevice devices, DAPrintCallback callback);

    /**
     * Returns the write command for given variable.
     * 
     * @param var The variable used for getting the write command.
     * @return A string containing the ASCII based write command.
     * @throws DAToolException An exception that indicates that we cannot provide the write command or access the value of the variable.
     */
    public String getWriteCommand(IDAVariable var) throws DAToolException;
    
    /**
     * Serializes the values on the specific device in the file specified by fileName
     * @param cid identifier for selecting/creating model to serialize
     * @param deviceNode node used to identify the device
     * @param fileName where modeldata is stored to
     * @param fileNameXsd resourcefile with xml-schema ( id =  "xmlSchema")
     * @throws DAToolException on serialization errors
     */
    public void serialize( IDACidItem cid, IDANode deviceNode, String fileName, ByteBuffer fileNameXsd) throws DAToolException; 
    
    /**
     * Forces a read action of all parameters (variables).
     * @throws DAToolException if reading parameter were not possible.
     */
    public void forceUploadAllVariables() throws DAToolException;
	
	/**
	 * Forces the read action of the given parameter (variable).
	 * @param presettedVariableProperties the variable to read
	 * @throws DAToolException when some things went wrong 
	 */
	public void forceUploadVariable(IDAVariable presettedVariableProperties) throws DAToolException;
}
