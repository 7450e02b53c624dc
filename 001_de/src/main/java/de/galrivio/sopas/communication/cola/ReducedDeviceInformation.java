/*
 * Decodes a reduced device information record from a byte buffer and keeps its values as read-only
 * fields. The constructor first builds an empty node from the static COMPLETE_NODE description. It
 * then deserializes the bytes into that node with a CoLa 2 transformer and reads each child by
 * name into a field. The getters, equals, hashCode, isBaudrateSupported and toString only read
 * those fields afterwards. COMPLETE_NODE lists the record's elements as slave address, function,
 * the UDI block, MTU size, polling interval and the baud rate flags.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BoolXType;
import de.galrivio.sopas.typesystem.staticimpl.SContType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;

public final class ReducedDeviceInformation {
	/**
	 * Element names of the baud rate container. The constructor looks the flags up by these same
	 * names, so each one must match the name given to its BoolXType below.
	 */
	private static final String BAUDRATE_19K_NAME = "_19k";
	private static final String BAUDRATE_38K_NAME = "_38k";
	private static final String BAUDRATE_57K_NAME = "_57k";
	private static final String BAUDRATE_115K_NAME = "_115k";
	private static final String SLAVE_ADDRESS_NAME = "SlaveAddress";
	private static final String FUNCTION_NAME = "Function";
	private static final String MTU_SIZE_NAME = "MTUSize";
	private static final String POLLING_INTERVALL_NAME = "PollingIntervall";
	private static final String SUPPORTED_BAUD_RATES_NAME = "SupportedBaudRates";
	private static final BasicTypeType SLAVE_ADDRESS = new BasicTypeType.Builder(
			new USIntType.Builder().build()).name(SLAVE_ADDRESS_NAME).build();
	private static final BasicTypeType FUNCTION = new BasicTypeType.Builder(
			new SIntType.Builder().build()).name(FUNCTION_NAME).build();
	private static final BasicTypeType MTU_SIZE = new BasicTypeType.Builder(
			new UIntType.Builder().build()).name(MTU_SIZE_NAME).build();
	/**
	 * Package-visible, unlike the other element descriptions, so other classes in this package can
	 * reuse the polling interval type.
	 */
	static final BasicTypeType POLLING_INTERVALL_TYPE = new BasicTypeType.Builder(
			new UIntType.Builder().build()).name(POLLING_INTERVALL_NAME).build();
	/**
	 * A container of four named boolean elements, declared in the order 115k, 57k, 38k, 19k. The
	 * decoded values are read back by name, not by position.
	 */
	private static final BasicTypeType SUPPORTED_BAUD_RATES = new BasicTypeType.Builder(
			new SContType.Builder().element(
					new BoolXType.Builder(BAUDRATE_115K_NAME).build()).element(
					new BoolXType.Builder(BAUDRATE_57K_NAME).build()).element(
					new BoolXType.Builder(BAUDRATE_38K_NAME).build()).element(
					new BoolXType.Builder(BAUDRATE_19K_NAME).build()).build())
			.name(SUPPORTED_BAUD_RATES_NAME).build();
	/**
	 * Full record layout named ReducedDeviceInfo. The UDI block uses the element type that CSBUDI
	 * publishes, and the constructor reads that block back as the child "UDINode".
	 */
	private static final StructType COMPLETE_NODE = new StructType.Builder()
			.element(SLAVE_ADDRESS).element(FUNCTION).element(CSBUDI.COMPLETE_NODE_TYPE)
			.element(MTU_SIZE).element(POLLING_INTERVALL_TYPE)
			.element(SUPPORTED_BAUD_RATES).name("ReducedDeviceInfo").build();
	
	/**
	 * Shared by all instances. Each constructor call asks it for a new, empty node built from
	 * COMPLETE_NODE.
	 */
	private static final NodeFactory NODE_FACTORY = new NodeFactory();
	
	private int m_slaveAddress;
	private char m_function;
	private CSBUDI m_udi;
	private int m_mtuSize;
	private int m_pollIntervall;
	private boolean m_is115kBaudSupported = false;
	private boolean m_is57kBaudSupported = false;
	private boolean m_is38kBaudSupported = false;
	private boolean m_is19kBaudSupported = false;
	
	/**
	 * With includingCRC, the last two bytes are dropped before decoding. A buffer that cannot be
	 * decoded, e.g. a truncated one, throws an IOException.
	 */
	public ReducedDeviceInformation(final ByteBuffer buf, final boolean includingCRC) throws IOException {
		IDANode l_reducedDeviceInfoNode = null;
		try {
			// The node is created inside the outer try, so a DAException from the factory is also
			// turned into an IOException at the outer catch.
			l_reducedDeviceInfoNode = NODE_FACTORY.createNode(COMPLETE_NODE);
			// The caller's buffer is copied rather than decoded in place. With a CRC the copy
			// stops two bytes short, so a 40-byte buffer leaves 38 bytes to decode.
			ByteBuffer l_buf = new ByteBuffer();
			if (includingCRC) {
				l_buf.append(buf, 0, buf.getSize() - 2);
			} else {
				l_buf.append(buf);
			}
			// A new transformer and serializer are built on every call, so no decoding state is
			// shared between instances.
			final IByteArrayTransformer l_transformer = new TransformerFactory().createCola2Transformer();
			final Serializer l_ser = new Serializer(l_transformer);
			m_udi = null;
			try {
				l_ser.deserialize(l_buf, l_reducedDeviceInfoNode, COMPLETE_NODE);
				m_slaveAddress = l_reducedDeviceInfoNode.getChild(SLAVE_ADDRESS_NAME).getNumber().intValue();
				m_function = (char)l_reducedDeviceInfoNode.getChild(FUNCTION_NAME).getNumber().byteValue();
				// VendorID, DeviceName and SerialNumber are read by name from the UDI child and
				// passed straight to the CSBUDI constructor.
				IDANode l_udiChild = l_reducedDeviceInfoNode.getChild("UDINode");
				m_udi = new CSBUDI(
						l_udiChild.getChild("VendorID").getNumber().intValue(),
						l_udiChild.getChild("DeviceName").getString(), 
						l_udiChild.getChild("SerialNumber").getString());
				m_mtuSize = l_reducedDeviceInfoNode.getChild(MTU_SIZE_NAME).getNumber().intValue();
				m_pollIntervall = l_reducedDeviceInfoNode.getChild(POLLING_INTERVALL_NAME).getNumber().intValue();
				// The flags are taken by name from the container node, so the order of the four
				// reads below does not matter.
				IDANode l_baudrates = l_reducedDeviceInfoNode.getChild(SUPPORTED_BAUD_RATES_NAME);
				m_is115kBaudSupported = l_baudrates.getChild(BAUDRATE_115K_NAME).getBoolean();
				m_is57kBaudSupported = l_baudrates.getChild(BAUDRATE_57K_NAME).getBoolean();
				m_is38kBaudSupported = l_baudrates.getChild(BAUDRATE_38K_NAME).getBoolean();
				m_is19kBaudSupported = l_baudrates.getChild(BAUDRATE_19K_NAME).getBoolean();
			} catch (SerializerException e) {
				throw new IOException(e);
			} catch (DAInvalidTypeException e) {
				throw new IOException(e);
			} catch (DAInvalidPathException e) {
				throw new IOException(e);
			}
		} catch (DAException e1) {
			throw new IOException(e1);
		}
	}

	public int getSlaveAddress() {
		return m_slaveAddress;
	}

	/**
	 * returns the function on character level in ASCII
	 */
	public char getFunction() {
		return m_function;
	}

	public int getMtuSize() {
		return m_mtuSize;
	}

	public int getPollIntervall() {
		return m_pollIntervall;
	}

	public CSBUDI getUdi() {
		return m_udi;
	}

	/**
	 * The four flags start as false, but every successful decode overwrites all of them.
	 */
	public boolean is115200BaudSupported() {
		return m_is115kBaudSupported;
	}

	public boolean is57600BaudSupported() {
		return m_is57kBaudSupported;
	}

	public boolean is38400BaudSupported() {
		return m_is38kBaudSupported;
	}

	public boolean is19200BaudSupported() {
		return m_is19kBaudSupported;
	}

	@Override
	public int hashCode() {
		// Combines exactly the fields that equals compares, so equal instances hash alike.
		// Booleans add 1231 or 1237, as Boolean.hashCode does. m_function adds its char code, so
		// 'A' adds 65.
		final int l_prime = 31;
		int l_result = 1;
		l_result = l_prime * l_result + m_function;
		l_result = l_prime * l_result + (m_is115kBaudSupported ? 1231 : 1237);
		l_result = l_prime * l_result + (m_is19kBaudSupported ? 1231 : 1237);
		l_result = l_prime * l_result + (m_is38kBaudSupported ? 1231 : 1237);
		l_result = l_prime * l_result + (m_is57kBaudSupported ? 1231 : 1237);
		l_result = l_prime * l_result + m_mtuSize;
		l_result = l_prime * l_result + m_pollIntervall;
		l_result = l_prime * l_result + m_slaveAddress;
		l_result = l_prime * l_result + (m_udi == null ? 0 : m_udi.hashCode());
		return l_result;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares every field, including the UDI through its own equals. Two instances whose UDIs
		// are both null count as equal on that field.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReducedDeviceInformation l_other = (ReducedDeviceInformation) obj;
		if (m_function != l_other.m_function)
			return false;
		if (m_is115kBaudSupported != l_other.m_is115kBaudSupported)
			return false;
		if (m_is19kBaudSupported != l_other.m_is19kBaudSupported)
			return false;
		if (m_is38kBaudSupported != l_other.m_is38kBaudSupported)
			return false;
		if (m_is57kBaudSupported != l_other.m_is57kBaudSupported)
			return false;
		if (m_mtuSize != l_other.m_mtuSize)
			return false;
		if (m_pollIntervall != l_other.m_pollIntervall)
			return false;
		if (m_slaveAddress != l_other.m_slaveAddress)
			return false;
		if (m_udi == null) {
			if (l_other.m_udi != null)
				return false;
		} else if (!m_udi.equals(l_other.m_udi))
			return false;
		return true;
	}

	/**
	 * Maps each of the four handled baud rate constants to its flag. Any other CSBBaudrate
	 * constant falls to default and reports false.
	 */
	public boolean isBaudrateSupported(CSBSetBaudrateDescription.CSBBaudrate baudrate) {
		boolean l_isSupported = false;
		switch(baudrate) {
			case _115k2:
				l_isSupported = is115200BaudSupported();
				break;
			case _57k6:
				l_isSupported = is57600BaudSupported();
				break;
			case _38k4:
				l_isSupported = is38400BaudSupported();
				break;
			case _19k2:
				l_isSupported = is19200BaudSupported();
				break;
			default:
				break;
		}
		return l_isSupported;
	}
	
	@Override
	public String toString() {
		final StringBuilder l_sb = new StringBuilder();
		l_sb.append("---------------------------------------------------------------------------------------\n");
		l_sb.append("General Information:\n");
		l_sb.append("\tSlave Address:\t" + getSlaveAddress() + "\n");
		l_sb.append("\tMTU Size:\t" + getMtuSize() + "\n");
		l_sb.append("\tFunction:\t" + getFunction() + "\n");
		l_sb.append("\tPoll Intervall:\t" + getPollIntervall() + "\n");
		l_sb.append("UDI: \n");
		l_sb.append("\tDevice Name:\t" + getUdi().getDeviceName() + "\n");
		l_sb.append("\tSerial Number:\t" + getUdi().getSerialNumber() + "\n");
		l_sb.append("\tVendor:\t\t" + getUdi().getVendorID() + "\n");
		l_sb.append("Baudrates: \n");
		l_sb.append("\t115200 Baud supported:\t" + is115200BaudSupported() + "\n");
		l_sb.append("\t57600 Baud supported:\t" + is57600BaudSupported() + "\n");
		l_sb.append("\t38400 Baud supported:\t" + is38400BaudSupported() + "\n");
		l_sb.append("\t19200 Baud supported:\t" + is19200BaudSupported() + "\n");
		l_sb.append("---------------------------------------------------------------------------------------\n");
		return l_sb.toString();
	}
	
}
