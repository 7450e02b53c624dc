/*
 * Builds a backup of a device as DOM elements: a Device element gets an Ident block with the name
 * and version from the device description, then a DeviceDefinitions block whose single
 * DeviceDefinition holds a Parameters list. That list has every described variable, serialized
 * with FileValueParser, followed by every described file, read fully and Base64-encoded. The
 * finished Device element is appended to the root node. Read and serialization errors are recorded
 * per name in m_invalidParameters and the entry is skipped, but a variable or file that the device
 * lacks aborts the write with an exception. writeDeviceIdent must run before
 * writeDeviceDefinitions because it sets m_name, which becomes the InstanceName.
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
import de.galrivio.sopas.zero.apiimpl.common.IProgressListener;
import de.galrivio.sopas.zero.apiimpl.common.SubProgressSupport;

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
 * This utility class allows to write the values of a {@link IDADevice} to a given
 * {@link DeviceDocument}.
 */
public class DeviceWriter
{
	/** logger for this class */
	private final static Logger LOG = Logger.getLogger(DeviceWriter.class.getName());

	/** following constants are used in backup/restore-file for pw backup/restore*/
	public static final String XML_NODE_USERSROOT_DEV = "Users"; //$NON-NLS-N$
	/**
	 * writePasswords creates one User element per map entry under the Users element, with the map
	 * key as the Level attribute and the map value as the Password attribute.
	 */
	public static final String XML_NODE_USER = "User"; //$NON-NLS-N$
	public static final String XML_ATTR_USERLEVEL = "Level"; //$NON-NLS-N$
	public static final String XML_ATTR_PASSWORD = "Password"; //$NON-NLS-N$
	
	// TODO: encoding not used
	public static final String KEY_ENCODING = "Encoding"; //$NON-NLS-N$

	/**
	 * Factory for every element this writer creates; elements from another document cannot be
	 * appended here.
	 */
	private Document m_dom;

	/**
	 * Parent that each finished Device element is appended to; with the DeviceDocument constructor
	 * this is the document element.
	 */
	private Node m_root;

	/**
	 * Supplies the variable and file names to export; the six-argument writeDevice replaces it
	 * with its own description, and the two-argument constructor leaves it unset until then.
	 */
	private IDeviceDescription m_deviceDescription;

	/** device name, used as instance name of the device definition */
	private String m_name;

	/** Mapping name of parameter to the cause of the error while writing */
	private Map<String, String> m_invalidParameters;

	/**
	 * @param document The document the device values are written to.
	 * @param deviceDescription The description which indicates the names of the device's variables
	 *            and files which shall be extracted.
	 */
	public DeviceWriter(DeviceDocument document, IDeviceDescription deviceDescription)
	{
		// Delegates with the document's root element as the parent for the Device element.
		this(document.getDOM(), document.getDOM().getDocumentElement(), deviceDescription);
	}

	/**
	 * Constructor.
	 * 
	 * @param document 
	 * @param deviceRoot 
	 * @param deviceDescription 
	 */
	public DeviceWriter(Document document, Node deviceRoot, IDeviceDescription deviceDescription)
	{
		m_dom = document;
		m_root = deviceRoot;
		m_deviceDescription = deviceDescription;
	}

	/**
	 * Constructor.
	 * 
	 * @param document 
	 * @param deviceRoot 
	 */
	public DeviceWriter(Document document, Node deviceRoot)
	{
		m_dom = document;
		m_root = deviceRoot;
	}

	/**
	 * @param device 
	 * @param description 
	 * @param channelInfo 
	 * @param softSensor 
	 * @param userLevels 
	 * @param progress 
	 * @throws DAException 
	 */
	public void writeDevice(IDADevice device, IDeviceDescription description,
		Element channelInfo, Element softSensor, Map<String, String> userLevels, IProgressListener progress)
		throws DAException
	{
		try
		{
			// A fresh map on every call, so getInvalidParameters reports only the most recent
			// write.
			m_invalidParameters = new LinkedHashMap<String, String>();

			m_deviceDescription = description;
			Element l_eDevice = m_dom.createElement("Device");
			// Hex text without leading zeros, e.g. a UID of 255 is written as "ff"; a negative
			// long gives 16 hex digits in two's complement.
			l_eDevice.setAttribute("UID", Long.toHexString(device.getUID()));

			// Must precede writeDeviceDefinitions, since it sets m_name that is used there as the
			// InstanceName.
			writeDeviceIdent(l_eDevice, description);

			writeDeviceDefinitions(l_eDevice, device, progress);
			
			// A soft sensor element wins; the channel info is appended only when no soft sensor
			// element is given. Both are appended as they are, so they must already belong to
			// m_dom.
			if(softSensor != null)
				writeSoftSensorFlag(l_eDevice, softSensor);
			else if(channelInfo != null)
				writeChannelInfo(l_eDevice, channelInfo);
				
			// The Users element is written even when the map is empty.
			writePasswords(l_eDevice, userLevels);

			// The Device element is attached only after all of its children are built, so a step
			// that throws leaves the root unchanged; the finally block still reports 100.
			m_root.appendChild(l_eDevice);
		}
		finally
		{
			if (progress != null)
			{
				progress.progress(100);
			}
		}
	}
	
	public void writePasswords(Element deviceElement, Map<String,String> passwords)
	{
		Document l_doc = deviceElement.getOwnerDocument();
		Element l_levelRoot = l_doc.createElement(XML_NODE_USERSROOT_DEV);
		deviceElement.appendChild(l_levelRoot);
		for(Map.Entry<String, String> l_entry : passwords.entrySet())
		{
			Element l_level = l_doc.createElement(XML_NODE_USER);
			l_level.setAttribute(XML_ATTR_USERLEVEL, l_entry.getKey());
			l_level.setAttribute(XML_ATTR_PASSWORD, l_entry.getValue());
			l_levelRoot.appendChild(l_level);
		}
	}
	
	private void writeChannelInfo(Element device, Element channelInfo)
	{
		device.appendChild(channelInfo);
	}
	
	private void writeSoftSensorFlag(Element device, Element softSensor)
	{
		device.appendChild(softSensor);
	}

	/**
	 * Write the complete device to the devicedocument.
	 * 
	 * @param device The device
	 * @throws DAException
	 */
	public void writeDevice(IDADevice device, IProgressListener progress) throws DAException
	{
		try
		{
			m_invalidParameters = new LinkedHashMap<String, String>();

			Element l_eDevice = m_dom.createElement("Device");
			
			// Unlike the six-argument overload, this writes no UID attribute, no channel info or
			// soft sensor element, and no Users block.
			writeDeviceIdent(l_eDevice, m_deviceDescription);

			writeDeviceDefinitions(l_eDevice, device, progress);

			m_root.appendChild(l_eDevice);
		}
		finally
		{
			if (progress != null)
			{
				progress.progress(100);
			}
		}
	}

	/**
	 * Read-only view of the name-to-cause map filled during the last writeDevice call.
	 */
	public Map<String, String> getInvalidParameters()
	{
		return Collections.unmodifiableMap(m_invalidParameters);
	}

	/**
	 * @param eDevice
	 * @param device
	 * @throws DAException
	 */
	private void writeDeviceDefinitions(Element eDevice, IDADevice device, IProgressListener progress) throws DAException
	{
		if (progress != null)
		{
			progress.progress(0);
		}
		Element l_deviceDefinitionsRoot = m_dom.createElement("DeviceDefinitions");
		eDevice.appendChild(l_deviceDefinitionsRoot);

		Element l_deviceDefinitionElement = m_dom.createElement("DeviceDefinition");
		l_deviceDefinitionsRoot.appendChild(l_deviceDefinitionElement);
		// m_name was set just before by writeDeviceIdent.
		l_deviceDefinitionElement.setAttribute("InstanceName", m_name);
		// write location name as label
		IDAVariable l_locNameVar = device.getVariable("LocationName");
		// The label falls back to an empty string when the device has no LocationName variable; a
		// failing read throws DAException to the caller.
		String l_locationName = "";
		if(l_locNameVar!=null)
			l_locationName = l_locNameVar.read().getString();

		l_deviceDefinitionElement.setAttribute("label", l_locationName);

		// Timing is measured only for the INFO log line below.
		long l_start = System.currentTimeMillis();

		writeParameters(l_deviceDefinitionElement, device, progress);
		long l_stop = System.currentTimeMillis();

		long l_duration = l_stop - l_start;

		LOG.log(Level.INFO, "writeParameters() took=" + l_duration + " ms");
	}

	/**
	 * @param node
	 * @return the serialized value
	 * @throws DAInvalidTypeException
	 */
	private String serializeValue(IDANode node) throws DAInvalidTypeException
	{
		// FileValueParser.build produces the text form that DeviceDocumentParser hands back to
		// FileValueParser.parse during a restore.
		FileValueParser l_parser = new FileValueParser();
		StringBuilder l_sb = new StringBuilder();
		l_parser.build(node, l_sb);
		return l_sb.toString();
	}

	/**
	 * 
	 * @param eDeviceDefinition
	 * @param device
	 * @param progress 
	 */
	private void writeParameters(Element eDeviceDefinition, IDADevice device, IProgressListener progress)
	{
		Element l_parametersRoot = m_dom.createElement("Parameters");
		eDeviceDefinition.appendChild(l_parametersRoot);

		// Progress is split into two sub-jobs: variables first, then files after nextJob. This
		// order also places all variable Parameter elements before the file ones.
		SubProgressSupport l_subProgressSupport = new SubProgressSupport(progress, 2);

		writeNormalParameters(l_parametersRoot, device, l_subProgressSupport);
		l_subProgressSupport.nextJob();
		writeFiles(l_parametersRoot, device, l_subProgressSupport);
	}

	/**
	 * 
	 * @param parametersRoot
	 * @param device
	 * @param subP
	 */
	private void writeFiles(Element parametersRoot, IDADevice device, SubProgressSupport subP)
	{

		// One-based counter used to compute the percentage of files done.
		int i = 0;
		for (String l_fileName : m_deviceDescription.listFiles())
		{
			i++;

			IDAFile l_file = device.getFile(l_fileName);
			// A described file that the device lacks aborts the whole backup, unlike read errors,
			// which only skip the entry.
			if (l_file == null)
			{
				throw new IllegalArgumentException("The file: " + l_fileName + " is not available. Will stop writing...");

			}
			String l_value;
			try
			{
				ByteArrayOutputStream l_out = new ByteArrayOutputStream();
				InputStream l_in = l_file.createInputStream();
				int l_bytesRead = 0;
				// Copies in 16 KB chunks until read returns -1; a read of zero bytes writes
				// nothing and the loop tries again.
				byte[] l_buf = new byte[16384];
				do
				{
					l_bytesRead = l_in.read(l_buf);
					if (l_bytesRead > 0)
					{
						l_out.write(l_buf, 0, l_bytesRead);
					}
				}
				while (l_bytesRead != -1);

				byte[] l_bytes = l_out.toByteArray();
				l_out.close();
				l_in.close();

				// Restore reverses this with Base64.base64ToByteArray.
				l_value = Base64.byteArrayToBase64(l_bytes);
			}
			catch (IOException e)
			{
				LOG.log(Level.SEVERE, e.getMessage());
				// The file is skipped: no Parameter element is written and progress is not updated
				// for it.
				m_invalidParameters.put(l_fileName, "Unexptected error reading the file '" + l_fileName + "'");
				continue;
			}
			appendParameter(parametersRoot, l_file, l_value);

			if (subP != null)
			{
				// Integer percentage of files done, e.g. the 3rd of 4 files gives 75 and the 1st
				// of 3 gives 33, because the division truncates.
				subP.progress(i * 100 / m_deviceDescription.listFiles().size());
			}
		}

	}

	private void writeNormalParameters(Element parametersRoot, IDADevice device, SubProgressSupport subP)
	{
		int i = 0;
		for (String l_varName : m_deviceDescription.listVariables())
		{
			i++;
			IDAVariable l_var;

			l_var = device.getVariable(l_varName);
			// A described variable that the device lacks aborts the whole backup with
			// IllegalArgumentException.
			if (l_var == null)
			{
				throw new IllegalArgumentException("The variable " + l_varName + " is not available. Will stop writing...");
			}
			String l_value;
			IDANode l_node;
			try
			{
				l_node = l_var.read();
				l_value = serializeValue(l_node);
			}
			catch (DAException e)
			{
				LOG.log(Level.SEVERE, e.getMessage());
				m_invalidParameters.put(l_varName, "Error reading the variable '" + l_varName + "'. " + e.getMessage());
				continue;
			}
			catch (LazyNodeException e)
			{
				LOG.log(Level.SEVERE, e.getMessage());
				m_invalidParameters.put(l_varName, "Error serializing the variable '" + l_varName + "'. " + e.getMessage());
				continue;
			}

			appendParameter(parametersRoot, l_var, l_value);

			if (subP != null)
			{
				// Same truncating percentage as for files, counted over the variable names.
				subP.progress(i * 100 / m_deviceDescription.listVariables().size());
			}
		}
	}

	/**
	 * @param level
	 * @return the name of the user level
	 */
	private String convertUserLevel(DAUserLevel level)
	{
		// Maps each known level to its constant name; any other level throws
		// IllegalArgumentException, which aborts the whole backup.
		if (level.equals(DAUserLevel.RUN))
			return "RUN";
		if (level.equals(DAUserLevel.OPERATOR))
			return "OPERATOR";
		if (level.equals(DAUserLevel.AUTHORIZEDCLIENT))
			return "AUTHORIZEDCLIENT";
		if (level.equals(DAUserLevel.SERVICE))
			return "SERVICE";
		if (level.equals(DAUserLevel.SICKSERVICE))
			return "SICKSERVICE";
		if (level.equals(DAUserLevel.MAINTENANCE))
			return "MAINTENANCE";
		if (level.equals(DAUserLevel.PRODUCTION))
			return "PRODUCTION";
		if (level.equals(DAUserLevel.DEVELOPER))
			return "DEVELOPER";
		if (level.equals(DAUserLevel.READONLY))
			return "READONLY";
		throw new IllegalArgumentException("Cannot convert " + level);
	}

	private void appendParameter(Element parent, IDAVariable var, String value)
	{
		Element l_parameterElement = m_dom.createElement("Parameter");
		parent.appendChild(l_parameterElement);
		// TODO which is the writeAccessRef of this parameter, the userlevel of the operation
		// necessary to read it acc. to device definition?
		l_parameterElement.setAttribute("WriteAccessRef", convertUserLevel(var.getUserLevel()));
		// Only variables carry a ViewAccessRef, taken from their visibility level.
		l_parameterElement.setAttribute("ViewAccessRef", convertUserLevel(var.getVisibilityUserLevel()));
		l_parameterElement.setAttribute("name", var.getName());
		// An empty value here is skipped by DeviceDocumentParser on restore.
		l_parameterElement.setAttribute("value", value);
	}

	/**
	 * File overload: writes only WriteAccessRef, name and value, with no ViewAccessRef.
	 */
	private void appendParameter(Element parent, IDAFile var, String value)
	{
		Element l_parameterElement = m_dom.createElement("Parameter");
		parent.appendChild(l_parameterElement);

		l_parameterElement.setAttribute("WriteAccessRef", convertUserLevel(var.getUserLevel()));
		l_parameterElement.setAttribute("name", var.getName());
		l_parameterElement.setAttribute("value", value);
	}

	/**
	 * @param parent
	 * @param description 
	 * @throws DAException
	 */
	private void writeDeviceIdent(Element parent, IDeviceDescription description) throws DAException
	{
		Element l_identNode = m_dom.createElement("Ident");
		parent.appendChild(l_identNode);

		Element l_deviceInfoNode = m_dom.createElement("DeviceInfo");
		l_identNode.appendChild(l_deviceInfoNode);

		// Kept in m_name for the InstanceName attribute of the DeviceDefinition.
		m_name = description.getDeviceIdent().getName();
		l_deviceInfoNode.setAttribute("Name", m_name);
		l_deviceInfoNode.setAttribute("Version", description.getDeviceIdent().getVersion());
	}

}
