/*
 * Builds a backup document by appending one Device element under a given DOM node. It first writes
 * an Ident/DeviceInfo block from the device description, then
 * DeviceDefinitions/DeviceDefinition/Parameters with one Parameter element per variable and one
 * per file. The variable and file names come from the description's listVariables and listFiles,
 * and their values are read live from the device: variables are serialized with FileValueParser
 * and file contents are Base64-encoded. A read or serialize failure is recorded in a
 * name-to-message map and that entry is skipped, while a listed name the device does not have
 * aborts the write with IllegalArgumentException. writeDeviceIdent must run before
 * writeDeviceDefinitions, because it sets the instance name that the latter writes.
 */
package de.galrivio.sopas.zero.apiimpl.sdv;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.serializer.nodes.FileValueParser;
import de.galrivio.sopas.serializer.nodes.LazyNodeException;
import de.galrivio.sopas.utils.Base64;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.SubProgressSupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the parameters of a device into the dom tree of a document.
 * 
 */
public class DeviceWriter {

    private static final Logger LOG = Logger.getLogger(DeviceWriter.class.getName());

    /**
     * Element and attribute names of the Users block built by writePasswords.
     */
    public static final String XML_NODE_USERSROOT_DEV = "Users";
    public static final String XML_NODE_USER = "User";
    public static final String XML_ATTR_USERLEVEL = "Level";
    public static final String XML_ATTR_PASSWORD = "Password";
    
    public static final String KEY_ENCODING = "Encoding";

    /**
     * Factory for every element this writer creates, so all new nodes belong to this document.
     */
    private Document m_dom;

    /**
     * Receives the finished Device element only at the very end, so a write that throws leaves
     * this node without a Device child.
     */
    private Node m_root;

    /**
     * Names the variables and files to back up; set by a constructor or replaced by the
     * six-argument writeDevice.
     */
    private IDeviceDescription m_deviceDescription;
    
    /**
     * Device name taken from the description by writeDeviceIdent and then written as the
     * DeviceDefinition InstanceName.
     */
    private String m_name;
    
    /**
     * Failures of the last write, keyed by variable or file name; null until a writeDevice call.
     */
    private Map <String, String> m_invalidParameters;

    public DeviceWriter(DeviceDocument document, IDeviceDescription deviceDescription) {
        // Uses the document element of the DeviceDocument's DOM as the node that receives the
        // Device element.
        this(document.getDOM(), document.getDOM().getDocumentElement(), deviceDescription);
    }

    public DeviceWriter(Document document, Node deviceRoot, IDeviceDescription deviceDescription) {

        m_dom = document;

        m_root = deviceRoot;

        m_deviceDescription = deviceDescription;
    }

    /**
     * No description is stored here, so only the six-argument writeDevice, which sets one, has
     * what it needs.
     */
    public DeviceWriter(Document document, Node deviceRoot) {

        m_dom = document;
        m_root = deviceRoot;
    }

    /**
     * @param channelInfo
     *            may be null if not used in this SDV.
     * @param softSensor
     *            may be null if not used in this SDV.
     * @throws DAException
     */
    public void writeDevice(IDADevice device, IDeviceDescription description, Element channelInfo, Element softSensor,
            Map<String, String> userLevels, IProgressListener progress) throws DAException {
    	
    	try
    	{
	        m_invalidParameters= new LinkedHashMap <String, String> ();
	
	        m_deviceDescription = description;
	        Element l_eDevice = m_dom.createElement("Device");
	        // The UID is written as lowercase hex without leading zeros, e.g. 255 becomes "ff"; a
	        // negative UID gives 16 hex digits.
	        l_eDevice.setAttribute("UID", Long.toHexString(device.getUID()));
	
	        // Must come before writeDeviceDefinitions, because it sets m_name.
	        writeDeviceIdent(l_eDevice, description);
	        writeDeviceDefinitions(l_eDevice, device,  progress);
	
	
	        // a soft sensor takes precedence over the channel info
	        if (softSensor != null) {
	
	            writeSoftSensorFlag(l_eDevice, softSensor);
	
	        } else if (channelInfo != null) {
	
	            writeChannelInfo(l_eDevice, channelInfo);
	        }
	
	
	        // userLevels must not be null, since writePasswords iterates its entries.
	        writePasswords(l_eDevice, userLevels);
	
	        m_root.appendChild(l_eDevice);
    	}
    	finally
    	{
    		// Progress reaches 100 even when writing throws.
    		if(progress!=null)
    			progress.progress(100);
    	}
    }

    public void writePasswords(Element deviceElement, Map<String, String> passwords) {

        // New elements come from the owner document of deviceElement, not from m_dom.
        Document l_doc = deviceElement.getOwnerDocument();

        Element l_levelRoot = l_doc.createElement(XML_NODE_USERSROOT_DEV);
        deviceElement.appendChild(l_levelRoot);

        // One User element per entry, with the key as Level and the value as Password; an empty
        // map leaves an empty Users element.
        for (Map.Entry<String, String> l_entry : passwords.entrySet()) {

            Element l_level = l_doc.createElement(XML_NODE_USER);
            l_level.setAttribute(XML_ATTR_USERLEVEL, l_entry.getKey());
            l_level.setAttribute(XML_ATTR_PASSWORD, l_entry.getValue());

            l_levelRoot.appendChild(l_level);
        }
    }

    private void writeChannelInfo(Element device, Element channelInfo) {
        // The element is appended as is, so it must belong to m_dom, or DOM appendChild throws a
        // WRONG_DOCUMENT_ERR DOMException.
        device.appendChild(channelInfo);
    }

    private void writeSoftSensorFlag(Element device, Element softSensor) {
        device.appendChild(softSensor);
    }

    /**
     * Writing parmeter to a xml tree similar like the one from a sdv, but
     * without Channels / Applications / Signal Reference Waveforms
     * 
     * @param device
     * @throws DAException
     */
    public void writeDevice(IDADevice device,  IProgressListener progress) throws DAException {

    	try
    	{
	        // Unlike the six-argument overload, this adds no UID attribute, no soft sensor or
	        // channel info, and no Users block, and it needs a description from the constructor.
	        m_invalidParameters = new LinkedHashMap <String, String> ();
	        
	        Element l_eDevice = m_dom.createElement("Device");
	
	        writeDeviceIdent(l_eDevice, m_deviceDescription);
	        writeDeviceDefinitions(l_eDevice, device,  progress);
	
	        m_root.appendChild(l_eDevice);
    	}
    	finally{
    		
    		if(progress!=null)
    			progress.progress(100);
    	}
    }
    
    /**
     * Only valid if writing was executed before. 
     */
    public Map <String, String> getInvalidParameters(){
    	
    	// Before any write, m_invalidParameters is null, and Collections.unmodifiableMap then
    	// throws NullPointerException.
    	return Collections.unmodifiableMap(m_invalidParameters);
    }
    

    private void writeDeviceDefinitions(Element parent, IDADevice device,  IProgressListener progress) throws DAException {

    	if(progress!=null)
    		progress.progress(0);
    	
        Element l_deviceDefinitionsRoot = m_dom.createElement("DeviceDefinitions");
        parent.appendChild(l_deviceDefinitionsRoot);

        Element l_deviceDefinitionElement = m_dom.createElement("DeviceDefinition");
        l_deviceDefinitionsRoot.appendChild(l_deviceDefinitionElement);

        l_deviceDefinitionElement.setAttribute("InstanceName", m_name);
        
        // the label is taken from the LocationName variable, if present
        IDAVariable l_locNameVar = device.getVariable("LocationName");
        String l_locationName = "";
        if (l_locNameVar != null) {
            // The label comes from the device's LocationName variable as read now, or is empty
            // when the device has no such variable.
            l_locationName = l_locNameVar.read().getString();
        }
        l_deviceDefinitionElement.setAttribute("label", l_locationName);
        
        long l_start = System.currentTimeMillis();
        
        writeParameters(l_deviceDefinitionElement, device, progress);
        
        long l_stop = System.currentTimeMillis();
        long l_duration =  l_stop - l_start;

        LOG.log(Level.INFO,"writeParameters() took="+l_duration+" ms");

    }
    
    /**
     * Produces the text form of a node with FileValueParser.build, the inverse of the
     * FileValueParser.parse call the restore side uses.
     */
    private String serializeValue(IDANode node) throws DAInvalidTypeException{
    	
    	FileValueParser l_parser = new FileValueParser();
    	StringBuilder l_sb = new StringBuilder();
    	l_parser.build(node, l_sb);
    	return l_sb.toString();
    	
    }

    private void writeParameters(Element eDeviceDefinition,  IDADevice device,  IProgressListener progress) {

        Element l_parametersRoot = m_dom.createElement("Parameters");
        eDeviceDefinition.appendChild(l_parametersRoot);

        // Progress is split into two jobs, variables first and files second, and nextJob switches
        // from one to the other.
        SubProgressSupport l_subProgressSupport = new SubProgressSupport(progress, 2);
        writeNormalParameters(l_parametersRoot, device, l_subProgressSupport );
        l_subProgressSupport.nextJob();
        writeFiles(l_parametersRoot, device , l_subProgressSupport);    	
    }

    private void writeFiles(Element parametersRoot, IDADevice device,  SubProgressSupport subP) {

    	// i counts every listed file, skipped ones included, so the progress reported after the
    	// third of four files is 3*100/4 = 75.
    	int i = 0;
        for (String l_fileName : m_deviceDescription.listFiles()) {

        	i++;
            IDAFile l_file = device.getFile(l_fileName);
            // A file listed in the description but missing on the device throws an exception that
            // is not caught here, so writeDevice stops and the Device element is never attached.
            if (l_file != null) {
            	
            	String l_value;
            	
            	try {
            		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
            		
                    InputStream l_in = l_file.createInputStream();            		

                    // Copies in 16 KiB chunks until read returns -1; a read of zero bytes writes
                    // nothing and the loop goes on.
                    byte[] l_buf = new byte[16*1024];
                    int l_bytesRead = 0;
                    do{
                    	l_bytesRead = l_in.read(l_buf);
                    	if(l_bytesRead>0)
                    		l_out.write(l_buf,0,l_bytesRead);
                    }
                    while(l_bytesRead!=-1);
                    
                    byte[] l_bytes = l_out.toByteArray();
                    l_out.close();
                    l_in.close();
                    
                    l_value =  Base64.byteArrayToBase64(l_bytes);
                    
            	} catch (IOException e) {
            		
            		LOG.log(Level.SEVERE, e.getMessage());
            		// A file that cannot be read is recorded and skipped with continue, so no
            		// progress is reported for it.
            		m_invalidParameters.put(l_fileName,"Unexptected error reading the file '"+l_fileName+"'");
            		continue;
            	}

                appendParameter(parametersRoot, l_file, l_value);
            } else {
                throw new IllegalArgumentException("The file: " + l_fileName + " is not available. Will stop writing...");
            }
            
            if(subP!=null)
            	subP.progress(i*100/m_deviceDescription.listFiles().size());
        }
    }
    
    private void writeNormalParameters(Element parametersRoot, IDADevice device,  SubProgressSupport subP) {

    	int i = 0;
        for (String l_varName : m_deviceDescription.listVariables()) {

        	i++;
            IDAVariable l_var = device.getVariable(l_varName);
            if (l_var != null) {
            	
            	String l_value;
            	try {
            		// Reading from the device (DAException) and serializing the node
            		// (LazyNodeException) are told apart in the recorded message; either one skips
            		// this variable.
            		IDANode l_node = l_var.read();
					l_value = serializeValue(l_node);
				} catch (DAException e) {
            		
            		LOG.log(Level.SEVERE, e.getMessage());
            		m_invalidParameters.put(l_varName, "Error reading the variable '"+l_varName+"'. "+e.getMessage());
            		continue;
					
				}
            	catch  (LazyNodeException e2) {
            		
            		LOG.log(Level.SEVERE, e2.getMessage());
            		m_invalidParameters.put(l_varName, "Error serializing the variable '"+l_varName+"'. "+e2.getMessage());
            		continue;
					
				}

                appendParameter(parametersRoot, l_var, l_value);
            } else {
                // An unknown variable stops the whole write, unlike a read failure, which only
                // skips that variable.
                throw new IllegalArgumentException("The variable " + l_varName + " is not available. Will stop writing...");
            }
            
            // Example: with 10 variables, the progress reported after the fifth is 5*100/10 = 50.
            if(subP!=null)
            	subP.progress(i*100/m_deviceDescription.listVariables().size());
            
        }
    }

    /**
     * Maps each known user level to the name of its constant; any other level throws
     * IllegalArgumentException, which ends the write.
     */
    private String convertUserLevel(DAUserLevel level) {
        if (level.equals(DAUserLevel.RUN)) {
            return "RUN";
        } else if (level.equals(DAUserLevel.OPERATOR)) {
            return "OPERATOR";
        } else if (level.equals(DAUserLevel.AUTHORIZEDCLIENT)) {
            return "AUTHORIZEDCLIENT";
        } else if (level.equals(DAUserLevel.SERVICE)) {
            return "SERVICE";
        } else if (level.equals(DAUserLevel.SICKSERVICE)) {
            return "SICKSERVICE";
        } else if (level.equals(DAUserLevel.MAINTENANCE)) {
            return "MAINTENANCE";
        } else if (level.equals(DAUserLevel.PRODUCTION)) {
            return "PRODUCTION";
        } else if (level.equals(DAUserLevel.DEVELOPER)) {
            return "DEVELOPER";
        } else if (level.equals(DAUserLevel.READONLY)) {
            return "READONLY";
        } else {
            throw new IllegalArgumentException("Cannot convert " + level);
        }
    }

    private void appendParameter(Element parent, IDAVariable var, String value) {

        Element l_parameterElement = m_dom.createElement("Parameter");
        parent.appendChild(l_parameterElement);


        // Variables carry both a write access level and a view access level.
        l_parameterElement.setAttribute("WriteAccessRef", convertUserLevel(var.getUserLevel()));
        l_parameterElement.setAttribute("ViewAccessRef", convertUserLevel(var.getVisibilityUserLevel()));
    	// store the name of the parameter, not the UID
        l_parameterElement.setAttribute("name", var.getName());
        l_parameterElement.setAttribute("value", value);
    }

    private void appendParameter(Element parent, IDAFile var, String value) {

        // File parameters carry only a write access level and no ViewAccessRef.
        Element l_parameterElement = m_dom.createElement("Parameter");
        parent.appendChild(l_parameterElement);

        l_parameterElement.setAttribute("WriteAccessRef", convertUserLevel(var.getUserLevel()));
        l_parameterElement.setAttribute("name", var.getName());
        l_parameterElement.setAttribute("value", value);
    }

    private void writeDeviceIdent(Element parent, IDeviceDescription description) throws DAException {


        Element l_identNode = m_dom.createElement("Ident");
        parent.appendChild(l_identNode);

        Element l_deviceInfoNode = m_dom.createElement("DeviceInfo");
        l_identNode.appendChild(l_deviceInfoNode);

        // The description must not be null; the name read here is stored for the InstanceName
        // attribute.
        m_name = description.getDeviceIdent().getName();
        l_deviceInfoNode.setAttribute("Name", m_name);
        l_deviceInfoNode.setAttribute("Version", description.getDeviceIdent().getVersion());

    }

}
