/*
 * Builds the byte form of a command that sets the baud rate of a slave chosen by address. A struct
 * type with three fields (slave address, function code and a baud rate enum) is defined once as
 * static constants. getSerializedSetBaudrateCommand creates a node from that type, fills its
 * fields and serializes it with a Cola2 transformer into a new byte array. Errors from node
 * handling or serialization are printed and give a null return.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.Enum8Type;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Class CSBSetBaudrateDescription. <br>
 * <br>
 * Builds the serialized CSB Set Baudrate command.
 *
 */
public final class CSBSetBaudrateDescription {

	/**
	 * Baudrate Enum
	 */
	public enum CSBBaudrate {
		/** Value: 115.2K*/
		_115k2,
		/** Value: 57.6K*/
		_57k6,
		/** Value: 38.4K*/
		_38k4,
		/** Value: 19.2K*/
		_19k2,
	}
	
	
	/** Field name for slave address */
	private static final String SLAVE_ADDRESS_NAME = "SlaveAddress";
	/** Field name for function */
	private static final String FUNCTION_NAME = "Function";
	/** Field name for baudrate */
	private static final String BAUDRATE_NAME = "Baudrate";
	
	/**
	 * Choice names for the baud rate enum; the node is set by each choice's numeric value, not by
	 * these names.
	 */
	private static final String _19K2 = "19k2"; 
	private static final String _38K4 = "38k4"; 
	private static final String _57K6 = "57k6"; 
	private static final String _115K2 = "115k2"; 

	static final BasicTypeType SLAVE_ADDRESS_TYPE = new BasicTypeType.Builder(new USIntType.Builder().build()).name(SLAVE_ADDRESS_NAME).build();
	static final BasicTypeType FUNCTION_TYPE = new BasicTypeType.Builder(new USIntType.Builder().build()).name(FUNCTION_NAME).build();
	/**
	 * The enum maps 115k2 to 1, 57k6 to 2, 38k4 to 3 and 19k2 to 6; the switch in
	 * getSerializedSetBaudrateCommand must use the same numbers, because it looks choices up by
	 * value.
	 */
	static final BasicTypeType BAUDRATE_TYPE = 
		new BasicTypeType.Builder(
			new Enum8Type.Builder()
				.choice(new ChoiceType.Builder(_115K2, 1).build())
				.choice(new ChoiceType.Builder(_57K6, 2).build())
				.choice(new ChoiceType.Builder(_38K4, 3).build())
				.choice(new ChoiceType.Builder(_19K2, 6).build())
				.build())
		.name(BAUDRATE_NAME).build();
	
	private static final String SET_BAUDRATE_NODE_NAME = "CSBSetBaudrateNode";
	/**
	 * The element order here sets the field order in the serialized bytes: address, then function,
	 * then baud rate.
	 */
	static final StructType COMPLETE_NODE_TYPE =
		new StructType.Builder()
			.element(SLAVE_ADDRESS_TYPE)
			.element(FUNCTION_TYPE)
			.element(BAUDRATE_TYPE)
			.name(SET_BAUDRATE_NODE_NAME)
			.build();

	private static final NodeFactory NODE_FACTORY = new NodeFactory();

	/**
	 * Creates and serialize a node containing the CSB Set Baudrate Command
	 * 
	 * @param slaveAddress
	 * 				Slave address (for example: 0x00)
	 * @param baudrate
	 * 				Baudrate value, one of the CSBBaudrate values
	 * @return Serialized byte array of the Set Baudrate command, or null on error
	 */
	public static byte[] getSerializedSetBaudrateCommand(short slaveAddress, CSBBaudrate baudrate)
	{
		// A new transformer and serializer are built on every call, so calls share no serializer
		// state.
		IByteArrayTransformer l_transformer = new TransformerFactory().createCola2Transformer();
		Serializer l_ser = new Serializer(l_transformer);
		try {
			IDANode l_node = NODE_FACTORY.createNode(COMPLETE_NODE_TYPE);
			l_node.getChild(SLAVE_ADDRESS_NAME).setNumber(slaveAddress);
			l_node.getChild(FUNCTION_NAME).setNumber(CSBCommand.SET_BAUDRATE.getByte());
			IDANode l_baudrateNode = l_node.getChild(BAUDRATE_NAME);
			
			// The default of 3 is kept only if no case matches; a null baudrate throws
			// NullPointerException at the switch, which the catch blocks below do not handle.
			// Example: _19k2 gives 6, and getChoice(6) selects the "19k2" choice.
			int l_value = 3;
			switch(baudrate) {
			case _115k2: l_value = 1; break;
			case _57k6: l_value = 2; break;
			case _38k4: l_value = 3; break;
			case _19k2: l_value = 6; break;
			}
			
			IDAChoice l_choice = l_baudrateNode.getChoiceAttributes().getEnum().getChoice(l_value);
			l_baudrateNode.setChoice(l_choice);
			
			l_node.getChild(SLAVE_ADDRESS_NAME).setNumber(slaveAddress);
			
			ByteBuffer l_buf = new ByteBuffer();
			
			l_ser.serialize(l_node, l_buf, COMPLETE_NODE_TYPE);
			
			// The array is sized to the bytes actually written, so it holds nothing beyond the
			// serialized command.
			byte[] l_ret = new byte[l_buf.getSize()];
			l_buf.copyInto(l_ret, 0, 0, l_buf.getSize());
			return l_ret;

		} catch (DAException e) {
			e.printStackTrace();
		} catch (SerializerException e) {
			e.printStackTrace();
		}
		// Reached only after one of the two caught exceptions, so callers must check for null.
		return null;
	}
}
