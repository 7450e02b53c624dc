package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class CSBUDI. Object for easy serialization of the
 * CSB Unique Identifier (UDI).
 * 
 */
public class CSBUDI {

	static final String UDI_NODE_NAME = "UDINode";
	
	/** Field names of the CSB UDI. */
	static final String SERIAL_NUMBER_NAME = "SerialNumber";
	static final String DEVICE_NAME_NAME = "DeviceName";
	static final String VENDOR_ID_NAME = "VendorID";
	
    private static final Logger LOG = Logger.getLogger(CSBUDI.class.getName());
	
	/** Type for vendor ID. */
	static final BasicTypeType VENDOR_ID_TYPE =
		new BasicTypeType.Builder(new USIntType.Builder().build()).name(VENDOR_ID_NAME).build();
	/** Type for device name. */
	static final BasicTypeType DEVICE_NAME_TYPE =
		new BasicTypeType.Builder(new StringType.Builder(20).fixedLength(false).build()).name(DEVICE_NAME_NAME).build();
	/** Type for serial number. */
	static final BasicTypeType SERIAL_NUMBER_TYPE =
		new BasicTypeType.Builder(new StringType.Builder(20).fixedLength(false).build()).name(SERIAL_NUMBER_NAME).build();
	
	/** Type of complete CSB UDI. */
	static final StructType COMPLETE_NODE_TYPE =
		new StructType.Builder()
			.element(VENDOR_ID_TYPE)
			.element(DEVICE_NAME_TYPE)
			.element(SERIAL_NUMBER_TYPE)
			.name(UDI_NODE_NAME).build();

	/** The node factory. */
	private static final NodeFactory NODE_FACTORY = new NodeFactory();

	/** Vendor ID. */
	private int m_vendorID;
	/** Device name. */
	private String m_deviceName;
	/** Serial number. */
	private String m_serialNumber;
	
	/**
	 * Instantiates a new CSB UDI.
	 * 
	 * @param vendorID The Vendor ID.
	 * @param deviceName The device name.
	 * @param serialNumber The serial number.
	 */
	public CSBUDI(int vendorID, String deviceName, String serialNumber)
	{
		// Arguments are stored as given; equals and hashCode accept null strings.
		m_vendorID = vendorID;
		m_deviceName = deviceName;
		m_serialNumber = serialNumber;
	}
	
	/** Get the device name. */
	public String getDeviceName() {
		return m_deviceName;
	}

	/** Get the serial number. */
	public String getSerialNumber() {
		return m_serialNumber;
	}

	/** Get the Vendor ID. */
	public int getVendorID() {
		return m_vendorID;
	}

	/**
	 * Creates and serialize a node containing the CSB UDI.
	 * 
	 * @param vendorID The Vendor ID.
	 * @param deviceName The device name.
	 * @param serialNumber The serial number.
	 * @return Serialized byte array of the CSB UDI, or null on error
	 */
	public static byte[] getCSBUDI(short vendorID, String deviceName, String serialNumber) {
		// This method is static and does not read the fields of any CSBUDI. Its vendorID is a
		// short, while the constructor takes an int.
		try {
			IDANode l_vendorIDNode = NODE_FACTORY.createNode(VENDOR_ID_TYPE);
			l_vendorIDNode.setNumber(vendorID);
			IDANode l_deviceNameNode = NODE_FACTORY.createNode(DEVICE_NAME_TYPE);
			l_deviceNameNode.setString(deviceName);
			IDANode l_serialNumberNode = NODE_FACTORY.createNode(SERIAL_NUMBER_TYPE);
			l_serialNumberNode.setString(serialNumber);
			
			IByteArrayTransformer l_transformer = new TransformerFactory().createCola2Transformer();
			Serializer l_ser = new Serializer(l_transformer);

			IDANode l_completeNode = NODE_FACTORY.createNode(COMPLETE_NODE_TYPE);
			l_completeNode.getChild(VENDOR_ID_NAME).setNumber(vendorID);
			l_completeNode.getChild(DEVICE_NAME_NAME).setString(deviceName);
			l_completeNode.getChild(SERIAL_NUMBER_NAME).setString(serialNumber);
			
			ByteBuffer l_bb = new ByteBuffer();
			l_ser.serialize(l_completeNode, l_bb, COMPLETE_NODE_TYPE);
			
			
			byte[] l_ret = new byte[l_bb.getSize()];
			l_bb.copyInto(l_ret, 0, 0, l_bb.getSize());
			return l_ret;

		} catch (DAException e) {
			// Both exceptions are logged at SEVERE and the method returns null, so callers must
			// check the result.
			LOG.log(Level.SEVERE, "Error creating the CSB UDI: ", e);
		} catch (SerializerException e) {
			LOG.log(Level.SEVERE, "Error creating the CSB UDI: ", e);	
		}
		
		return null;
	}
	
	
	@Override
	public String toString() {
		return "CSBUDI [m_vendorID=" + m_vendorID + ", m_deviceName=" + m_deviceName + ", m_serialNumber=" + m_serialNumber + "]";
	}

	
	@Override
	public int hashCode() {
		// This uses the same fields as equals, and a null string hashes as 0. Example: null name,
		// null serial and vendor ID 5 give 31 * 31 * 31 + 5 = 29796.
		final int l_prime = 31;
		int l_result = 1;
		l_result = l_prime * l_result + ((m_deviceName == null) ? 0 : m_deviceName.hashCode());
		l_result = l_prime * l_result + ((m_serialNumber == null) ? 0 : m_serialNumber.hashCode());
		l_result = l_prime * l_result + m_vendorID;
		return l_result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Comparing classes instead of using instanceof keeps a subclass instance unequal to a
		// CSBUDI, so equals stays symmetric.
		if (getClass() != obj.getClass()) return false;
		CSBUDI l_other = (CSBUDI) obj;
		// Two null device names, or two null serial numbers, count as equal.
		if (m_deviceName == null) {
			if (l_other.m_deviceName != null) return false;
		} else if (!m_deviceName.equals(l_other.m_deviceName)) return false;
		if (m_serialNumber == null) {
			if (l_other.m_serialNumber != null) return false;
		} else if (!m_serialNumber.equals(l_other.m_serialNumber)) return false;
		if (m_vendorID != l_other.m_vendorID) return false;
		return true;
	}
}
