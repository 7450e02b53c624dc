package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IContType;
import de.galrivio.sopas.typesystem.definition.IDContType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IIntType;
import de.galrivio.sopas.typesystem.definition.ILContType;
import de.galrivio.sopas.typesystem.definition.ILIntType;
import de.galrivio.sopas.typesystem.definition.ISContType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IUDIntType;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.TypeUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An <code>IByteArrayTransformer</code> implementation using IOLink mechanisms.
 */
public class IOLinkTransformer implements IByteArrayTransformer {

	/**
	 * Unknown types and short buffers are logged here before the exception is thrown.
	 */
	private final static Logger LOG = Logger.getLogger(IOLinkTransformer.class.getName());
	/**
	 * Default character set (UTF-8) used for string type transfers
	 */
	private final static Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

	
	/**
	 * @see de.galrivio.sopas.serializer.trafo.IByteArrayTransformer#serialize(TransformerContext)
	 */
	@Override
	public void serialize(TransformerContext context) {
		ByteBuffer buffer = context.getBuffer();
		IBasicTypeElement type = context.getType();
		// Each branch reads the context value through the getter that matches its type. A type
		// that matches no branch is logged and then rejected.
		if (TypeUtil.isBooleanType(type)) {
			boolean boolValue = context.getBooleanValue();
			this.serializeBool(boolValue, buffer, type);
		}
		else if (TypeUtil.isIntegerType(type) || TypeUtil.isSContType(type)
				|| TypeUtil.isContType(type) || TypeUtil.isLContType(type) || TypeUtil.isDContType(type)) {
			long value = this.getAsLongValue(context);
			this.serializeNumber(value, buffer, type);
		}
		else if (TypeUtil.isFloatType(type)) {
			this.serializeFloat(context.getFloatValue(), buffer, type);
		}
		else if (TypeUtil.isEnumType(type)) {
			int enumValue = context.getChoiceValue();
			this.serializeEnum(enumValue, buffer, type);
		}
		else if (TypeUtil.isStringType(type)) {
			String value = context.getStringValue();
			this.serializeString(value, buffer, type);
		}
		else if (TypeUtil.isXByteType(type)) {
			List<? extends XByteValue> values = context.getXByteValue();
			this.serializeXByte(values, buffer, type);
		}
		else {
			String msg = MessageFormat.format("Unknown type: {0}.", type.getClass().getName());
			LOG.log(Level.SEVERE, msg);
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Serialize a Boolean type value<br/>
	 * The encoding by a Boolean value is <code>1 byte</code>: 0xFF =&gt; True, 0x00 =&gt; False
	 * @param boolValue The Boolean value to be serialized
	 * @param buffer The buffer to append the serialized value to
	 * @param type The <code>IBasicTypeElement</code> describing the type of boolValue
	 */
	private void serializeBool(boolean boolValue, ByteBuffer buffer, IBasicTypeElement type) {
		assert TypeUtil.isBooleanType(type) : "Type must be a Boolean type.";
		// The cast turns 0xFF into (byte)-1. The reader accepts any non-zero byte as true.
		byte value = (byte)(boolValue ? 0xFF : 0x00);
		buffer.append(value);
	}
	
	/**
	 * Serialize an Integer type value (int, uint, usint,...)<br/> 
	 * The encoding by an integer value depends on its underlying type (see subclasses of "IAbstractIntegerType")
	 * @param longValue The Integer value to be serialized
	 * @param buffer The buffer to append the serialized value to
	 * @param type The <code>IBasicTypeElement</code> describing the type of longValue
	 */
	private void serializeNumber(long longValue, ByteBuffer buffer, IBasicTypeElement type) {		
		assert TypeUtil.isIntegerType(type) || TypeUtil.isXContType(type): "Type must be an Integer type."; 
		// setup a PackedAccess buffer of correct size
		int transferSize = this.getIntegerSizeInBytes(type);
		boolean isSigned = TypeUtil.isSignedIntegerType(type);
		// The buffer is exactly the type's wire size, and the value fills all transferSize * 8
		// bits of it.
		PackedAccess packed = PackedAccess.init(new byte[transferSize], true);
		// write value to packed access buffer
		packed.setValue(0, transferSize * 8, longValue, isSigned);
		// append packed access buffer to serialized buffer
		buffer.append(packed.getBuffer());
	}
	
	/**
	 * Serialize a float type value<br/> 
	 * The encoding by a float value is in IEEE754 floating point type <code>binary32</code> ("float")<br/>
	 * <code>4Byte, [SIGN:1bit]  [BIASED EXPONENT:8bit]  [SIGNIFICAND:23bit]</code><br/>
	 * @param floatValue The float value to be serialized
	 * @param buffer The buffer to append the serialized value to
	 * @param type The <code>IBasicTypeElement</code> describing the type of floatValue
	 */
	private void serializeFloat(float floatValue, ByteBuffer buffer, IBasicTypeElement type) {
		assert TypeUtil.isFloatType(type) : "Type must be a Float type.";
		int transferSize = 4; // 4 bytes tranferred for float values
	    java.nio.ByteBuffer byteBuffer = java.nio.ByteBuffer.allocate(transferSize);
	    // java.nio.ByteBuffer writes big-endian by default. Example: 1.0f goes out as 3F 80 00 00.
	    byteBuffer.putInt(Float.floatToIntBits(floatValue));
		buffer.append(byteBuffer.array());
	}

	/**
	 * Serialize an Enum type value<br/> 
	 * The encoding by an Enum value depends on the underlying size for the Enum type i.e. <code>IEnum8Type</code> vs. <code>IEnum16Type</code>
	 * @param enumValue The Enum (choice) value to be serialized
	 * @param buffer The buffer to append the serialized value to
	 * @param type The <code>IBasicTypeElement</code> describing the type of enumValue
	 */
	private void serializeEnum(int enumValue, ByteBuffer buffer, IBasicTypeElement type) {
		assert TypeUtil.isEnumType(type): "Type is not an Enum type.";
		// setup a PackedAccess buffer of correct size
		int transferSize = TypeUtil.isEnum8Type(type) ? 1 : 2; // 1 byte transfer size for Enum8Type, 2 bytes for Enum16Type
		PackedAccess packed = PackedAccess.init(new byte[transferSize], true);
		// The value is written as unsigned whatever its sign.
		packed.setValue(0, transferSize * 8, enumValue, false); // unsigned values even for negative numbers
		// append packed access buffer to serialized buffer
		buffer.append(packed.getBuffer());
	}
	
	/**
	 * Serialize a String type value<br/> 
	 * The encoding by a string value depends on:<br/>
	 * - fixed or variable length of string<br/>
	 * - maximum length allowed for string<br/> 
	 * @param value The String value to be serialized
	 * @param buffer The buffer to append the serialized value to
	 * @param type The <code>IBasicTypeElement</code> describing the type of value
	 */
	private void serializeString(String value, ByteBuffer buffer, IBasicTypeElement type) {
		assert TypeUtil.isStringType(type) : "Type must be a String type.";
		IStringType stringType = (IStringType)type;
		
		// create a string builder from the input string for applying length rules
		StringBuilder builder = new StringBuilder(value);
		
		// handle maximum length & adjust accordingly
		int maxLength = stringType.getMaxLength();
		
		// for proper maximum length handling with wide String characters, we need to consider byte length and truncate on character boundaries 

		String truncatedValue = builder.toString();
		byte[] stringBytes = truncatedValue.getBytes(DEFAULT_CHARSET);
		// Drops one char at a time until the UTF-8 encoding fits maxLength bytes, so a multi-byte
		// character is never cut in half. Example: "äb" with maxLength 2 is 3 bytes and becomes
		// "ä", which is 2 bytes.
		while (stringBytes.length > maxLength) {
			truncatedValue = truncatedValue.substring(0, truncatedValue.length() - 1);
			stringBytes = truncatedValue.getBytes(DEFAULT_CHARSET);
		}
		byte[] transferData = stringBytes;
		
		// handle fixed length strings by padding them to fill out maximum length
		if (stringType.hasFixedLength()
			&& stringBytes.length < stringType.getMaxLength()) {
			transferData = new byte[maxLength]; // new buffer with maximum size
			System.arraycopy(stringBytes, 0, transferData, 0, stringBytes.length); // copy from original string buffer
		}
		
		// append string buffer to serialized buffer
		buffer.append(transferData);
	}
	
	/**
	 * XByte types are composed of a series of lower-level types<br/>
	 * Therefore the serialization depends on the values of the underlying types.<br/>
	 * Those (low-level) types are: BOOL X, ENUM X, UINT X, INT X
	 * @param values The values to write to the buffer in order 
	 * @param buffer The buffer to append the serialized values to
	 * @param type The <code>IBasicTypeElement</code> describing the type of values
	 */
	private void serializeXByte(List<? extends XByteValue> values, ByteBuffer buffer, IBasicTypeElement type) {
		assert TypeUtil.isXByteType(type):"Type must be an XByte type.";
		IAbstractXByteType xByteType = (IAbstractXByteType)type;
		int bitSize = this.countXByteBits(xByteType);
		
		// calculate underlying number of bytes to align on 8 bit boundaries
		int byteSize = (bitSize + (8 - 1)) / 8;
		
		PackedAccess access = PackedAccess.init(new byte[byteSize], true);
		
		List<IXByteElement> typeElements = xByteType.getElements(); 
		// The assert runs only with assertions enabled. The loop count comes from values.size(),
		// and each index is looked up in both lists.
		assert typeElements.size() == values.size(); // we must have a value for every type description entry
		
		int bitOffset = 0;
		// Walks the elements from last to first, so the last element gets bit offset 0 and the
		// first gets the highest offset. Example: widths [1, 3, 4] put element 2 at offsets 0-3,
		// element 1 at 4-6 and element 0 at 7. The deserializer must walk in the same direction.
		for (int i = (values.size() - 1); i >= 0; --i) {
			XByteValue value = values.get(i);
			IXByteElement elementType = typeElements.get(i);
			int bitCount = elementType.getWidth(); // bit count of current (sub) entry
			
			// A BoolX writes a single bit at bitOffset, yet the offset still advances by the
			// element's declared width.
			if (TypeUtil.isBoolX(elementType)) {
				boolean boolValue = value.getBoolX();
				access.setBool(bitOffset, boolValue);
			}
			else if (TypeUtil.isIntX(elementType)){
				// IntX values are carried as a signed short and written as signed.
				short shortValue = value.getIntX();
				access.setValue(bitOffset, bitCount, shortValue, true);
			}
			else if (TypeUtil.isUIntX(elementType)) {
				int intValue = value.getUIntX();
				access.setValue(bitOffset, bitCount, intValue, false); // unsigned value even for negative numbers
			}
			else if (TypeUtil.isEnumX(elementType)){
				int enumValue = value.getEnumX();
				access.setValue(bitOffset, bitCount, enumValue, false); // unsigned value even for negative numbers
			}
			else {
				String msg = MessageFormat.format("Unknown IXByteElement type: {0}", elementType.getClass().getName());
				LOG.log(Level.SEVERE, msg);
				throw new IllegalArgumentException(msg);
			}
			
			// The offset must advance after every element, including BoolX, so that the following
			// fields stay aligned.
			bitOffset += bitCount;
		}
		
		buffer.append(access.getBuffer());
	}
	
	/**
	 * @see de.galrivio.sopas.serializer.trafo.IByteArrayTransformer#deserialize(TransformerContext)
	 */
	@Override
	public void deserialize(TransformerContext context) {
		IBasicTypeElement type = context.getType();
		if (TypeUtil.isBooleanType(type)) {
			this.deserializeBool(context);
		}
		else if (TypeUtil.isIntegerType(type) || TypeUtil.isSContType(type) || TypeUtil.isContType(type)
					|| TypeUtil.isLContType(type) || TypeUtil.isDContType(type)) {
			this.deserializeNumber(context);
		}
		else if (TypeUtil.isFloatType(type)) {
			this.deserializeFloat(context);
		}
		else if (TypeUtil.isEnumType(type)) {
			this.deserializeEnum(context);
		}
		else if (TypeUtil.isStringType(type)) {
			this.deserializeString(context);
		}
		else if (TypeUtil.isXByteType(type)) {
			this.deserializeXByte(context);
		}
		else {
			String msg = MessageFormat.format("Unknown type: {0}", type.getClass().getName());
			LOG.log(Level.SEVERE, msg);
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Deserialize a Boolean type value<br/>
	 * Any non-zero byte is read as True
	 * @param context The calling context (which holds the <code>ByteBuffer</code> and the target <code>IBasicTypeElement</code>)
	 */
	private void deserializeBool(TransformerContext context) {
		IBasicTypeElement type = context.getType();
		assert TypeUtil.isBooleanType(type) : "Type must be a Boolean type.";
		
		int bytesNeeded = 1; // 1 byte
		ByteBuffer buffer = context.getBuffer();
		int offset = context.getPos();
		int bytesAvailable = buffer.getSize() - offset;
		if (bytesAvailable < bytesNeeded) {
			String msg = MessageFormat.format("Needed {0} bytes for Boolean but Sensor only sent {1}.", bytesNeeded, bytesAvailable);
			LOG.log(Level.WARNING, msg);
			throw new IllegalArgumentException(msg);
		}

		PackedAccess packed = PackedAccess.init(new byte[bytesNeeded], true);
		buffer.copyInto(packed.getBuffer(), offset, 0, bytesNeeded);
		
		long encodedBool = packed.getValue(0, 8, false);
		// Any non-zero byte reads as true, so 0x01 and 0xFF both decode as true.
		context.setBooleanValue(encodedBool != 0x00); // if non-zero this is True

		context.setPos(offset + bytesNeeded);
	}
	
	/**
	 * Deserialize an Integer type value (int, uint, usint,...)<br/>
	 * The encoding by an integer value depends on its underlying type (see subclasses of "IAbstractIntegerType")<br/>
	 * The current position in the buffer is moved to record the number of bytes consumed for the Integer value<br/>
	 * Note: When there is too few data in the buffer to fill a <code>USInt</code> value it will be faked as 0x00!
	 * @param context The calling context (which holds the <code>ByteBuffer</code> and the target <code>IBasicTypeElement</code>)
	 */
	private void deserializeNumber(TransformerContext context) {
		IBasicTypeElement type = context.getType();
		assert (TypeUtil.isIntegerType(type) || TypeUtil.isXContType(type)) : "Type must be an Integer type.";
		
		ByteBuffer buffer = context.getBuffer();
		int offset = context.getPos();
		
		int bytesNeeded = this.getIntegerSizeInBytes(type);		
		int bytesAvailable = buffer.getSize() - offset;
		if (bytesAvailable < bytesNeeded) {
			// Only USInt tolerates missing data. The value is set to 0 and the position is left
			// unchanged. Every other integer type throws.
			if (type instanceof IUSIntType) {
				// fake a value of 0x00 without consuming any data
				LOG.log(Level.WARNING, "Need more data for USInt value. Faking 0x00.");
				this.setFromLongValue(context, 0x00);
				return;
			}
			String msg = MessageFormat.format("Needed {0} bytes for Number but Sensor only sent {1}.", bytesNeeded, bytesAvailable);
			LOG.log(Level.SEVERE, msg);
			throw new IllegalArgumentException(msg);
		}

		PackedAccess packed = PackedAccess.init(new byte[bytesNeeded], true);
		buffer.copyInto(packed.getBuffer(), offset, 0, bytesNeeded);

		boolean isSigned = TypeUtil.isSignedIntegerType(type);
		// isSigned decides whether the top bit is read as a sign. The result is then narrowed to
		// the Java type that the context holds.
		long value = packed.getValue(0, bytesNeeded * 8, isSigned);
		this.setFromLongValue(context, value);
		
		// The position advances only after a successful read, so a thrown exception leaves it
		// where it was.
		context.setPos(offset + bytesNeeded);
	}
	
	/**
	 * Deserialize a float type value<br/> 
	 * The encoding by a float value is in IEEE754 floating point type <code>binary32</code> ("float")<br/>
	 * <code>4Byte, [SIGN:1bit]  [BIASED EXPONENT:8bit]  [SIGNIFICAND:23bit]</code><br/><br/>
	 * The current position in the buffer is moved to record the number of bytes consumed for the float value
	 * @param context The calling context (which holds the <code>ByteBuffer</code> and the target <code>IBasicTypeElement</code>)
	 */
	private void deserializeFloat(TransformerContext context) {		
		ByteBuffer buffer = context.getBuffer();
		int offset = context.getPos();
		
		int bytesNeeded = 4; // 4 bytes for float values
		PackedAccess packed = PackedAccess.init(new byte[bytesNeeded], true);
		buffer.copyInto(packed.getBuffer(), offset, 0, bytesNeeded);
	    
	    // Read big-endian, which matches serializeFloat.
	    float floatValue = java.nio.ByteBuffer.wrap(packed.getBuffer()).getFloat();
		context.setFloatValue(floatValue);

		context.setPos(offset + bytesNeeded);
	}
	
	/**
	 * Deserialize an Enum type value<br/> 
	 * The encoding by an Enum value depends on the underlying size for the Enum type i.e. <code>IEnum8Type</code> vs. <code>IEnum16Type</code>
	 * The current position in the buffer is moved to record the number of bytes consumed for the Enum value
	 * @param context The calling context (which holds the <code>ByteBuffer</code> and the target <code>IBasicTypeElement</code>)
	 */
	private void deserializeEnum(TransformerContext context) {
		IBasicTypeElement type = context.getType();
		assert TypeUtil.isEnumType(type) : "Type must be an Enum type";
		
		ByteBuffer buffer = context.getBuffer();
		int offset = context.getPos();
		
		int bytesNeeded = TypeUtil.isEnum8Type(type) ? 1 : 2; // 1 byte for Enum8Type, 2 bytes for Enum16Type
		
		int bytesAvailable = buffer.getSize() - offset;
		if (bytesAvailable < bytesNeeded) {
			String msg = MessageFormat.format("Needed {0} bytes for Enum but Sensor only sent {1}.", bytesNeeded, bytesAvailable);
			LOG.log(Level.SEVERE, msg);
			throw new IllegalArgumentException(msg);
		}
		
		PackedAccess packed = PackedAccess.init(new byte[bytesNeeded], true);
		buffer.copyInto(packed.getBuffer(), offset, 0, bytesNeeded);
		
		// Read as unsigned, so a byte of 0xFF becomes 255 rather than -1.
		int value = (int)packed.getValue(0, (bytesNeeded * 8), false); // NOTE: we do want to use unsigned even when value is technically negative 
		context.setChoiceValue(value);
		
		context.setPos(offset + bytesNeeded);
	}
	
	/**
	 * Deserialize a String type value<br/> 
	 * The decoding of a string value depends on:<br/>
	 * - fixed or variable length of string<br/>
	 * - maximum length allowed for string<br/><br/>
	 * The current position in the buffer is moved to record the number of bytes consumed for the String value
	 * @param context The calling context (which holds the <code>ByteBuffer</code> and the target <code>IBasicTypeElement</code>)
	 */
	private void deserializeString(TransformerContext context) {
		IBasicTypeElement type = context.getType();
		assert TypeUtil.isStringType(type) : "Type must be a String type.";
		IStringType stringType = (IStringType)type;

		// retrieve meta data 
		boolean hasFixedLength = stringType.hasFixedLength();
		int maxLength = stringType.getMaxLength();
		
		ByteBuffer buffer = context.getBuffer();
		int offset = context.getPos();
		
		int bytesAvailable = buffer.getSize() - offset;

		// Takes every byte left in the buffer. The end of the string is found afterwards from the
		// first 0x00 or from maxLength.
		byte[] stringData = new byte[bytesAvailable];
		buffer.copyInto(stringData, offset, 0, bytesAvailable);

		// build string from the remaining buffer data
		StringBuilder value = new StringBuilder();
		value.append(new String(stringData, DEFAULT_CHARSET));

		int firstZero = value.indexOf(String.valueOf('\0')); // find first <null> position
		// a leading <null> byte is skipped
		if (firstZero == 0) {
			value = new StringBuilder();
			stringData = new byte[bytesAvailable - 1]; // one byte less than previous, the first is used to skip

			buffer.copyInto(stringData, offset + 1, 0, bytesAvailable - 1);
			value.append(new String(stringData, DEFAULT_CHARSET));
		}

		// <null> signalizes end of string
		int zeroPos = value.indexOf(String.valueOf('\0'));
		
		int bytesConsumed = bytesAvailable;

		// maxLength is applied to chars here, while serializeString applies it to encoded bytes.
		if (value.length() > maxLength) {
			value.setLength(maxLength);
		}

		// handle the variable length string by finding actual zeros or
		// the maximum length
		if (zeroPos >= 0) {
			value.setLength(Math.min(zeroPos, maxLength)); // cut  off either at current zero position or at maximum (whatever is smaller)
			
			byte[] actualBytes = value.toString().getBytes(DEFAULT_CHARSET);

			bytesConsumed = actualBytes.length;

			// Skips the 0x00 bytes that follow the text, but never reaches the last byte of
			// stringData. Example: data "ab" 00 00 00 with maxLength 10 gives "ab" and
			// bytesConsumed 4, not 5.
			while (bytesConsumed + 1 < stringData.length && stringData[bytesConsumed] == 0x00) {
				bytesConsumed++;
			}
		}
		
		// for fixed length strings, expand the string to maximum length specified by adding spaces (0x20)
		if (hasFixedLength) {
			while (value.length() < maxLength) {
				value.append(' ');
			}
		}

		context.setStringValue(value.toString());
		
		// The position moves by at most maxLength bytes. When no 0x00 is found, everything that
		// remained counts as consumed before this cap.
		context.setPos(offset + Math.min(maxLength, bytesConsumed));
	}

	/**
	 * XByte types are composed of a series of lower-level types<br/>
	 * Therefore the deserialization depends on the values of the underlying types.<br/>
	 * Those (low-level) types are: BOOL X, ENUM X, UINT X, INT X<br/>
	 * The order they are given in a string defines their position starting with highest bit of byte and going down to lowest bit
	 * @param context The calling context (which holds the <code>ByteBuffer</code> and the target <code>IBasicTypeElement</code>)
	 */
	private void deserializeXByte(TransformerContext context) {
		IBasicTypeElement type = context.getType();
		assert TypeUtil.isXByteType(type) : "Type must be an XByte type.";
		IAbstractXByteType xByteType = (IAbstractXByteType)type;

		int bitSize = this.countXByteBits(xByteType);
		
		// calculate underlying number of bytes to align on 8 bit boundaries
		int bytesNeeded = (bitSize + (8-1)) / 8;

		// verify that needed amount of data is present
		ByteBuffer buffer = context.getBuffer();
		int pos = context.getPos();
		
		int bytesAvailable = buffer.getSize() - pos;
		if (bytesNeeded > bytesAvailable) {
			String msg = MessageFormat.format("Needed {0} bytes for XByte but Sensor only sent {1}.", bytesNeeded, bytesAvailable);
			LOG.log(Level.SEVERE, msg);
			throw new IllegalArgumentException(msg);
		}					
		
		// bytes holding all packed values
		PackedAccess access = PackedAccess.init(new byte[bytesNeeded], true);
		buffer.copyInto(access.getBuffer(), pos, 0, bytesNeeded);

		List<XByteValue> values = new ArrayList<XByteValue>();
		
		List<IXByteElement> elementTypes = xByteType.getElements();

		int bitOffset = 0;
		// Must mirror the reversed walk in serializeXByte; walking forward would swap the bit
		// positions of the elements.
		for (int i = (elementTypes.size() - 1); i >= 0; --i) {
			IXByteElement elementType = elementTypes.get(i);
			int bitCount = elementType.getWidth();
			XByteValue value = null;
			
			if (TypeUtil.isBoolX(elementType)) {
				boolean boolValue = access.getBool(bitOffset);
				value = XByteValue.createBoolX(boolValue);
			}
			else if (TypeUtil.isIntX(elementType)){
				// Read as signed and narrowed to short, which matches the short that
				// serializeXByte writes for IntX.
				short shortValue = (short)access.getValue(bitOffset, bitCount, true);
				value = XByteValue.createIntX(shortValue);
			}
			else if (TypeUtil.isUIntX(elementType)) {
				int intValue = (int)access.getValue(bitOffset, bitCount, false); // NOTE: we do want to use unsigned even when value is technically negative
				value = XByteValue.createUIntX(intValue);
			}
			else if (TypeUtil.isEnumX(elementType)){
				int enumValue = (int)access.getValue(bitOffset, bitCount, false); // NOTE: we do want to use unsigned even when value is technically negative
				value = XByteValue.createEnumX(enumValue);
			}
			else {
				String msg = MessageFormat.format("Unknown IXByteElement type: {0}", elementType.getClass().getName());
				LOG.log(Level.SEVERE, msg);
				throw new IllegalArgumentException(msg);
			}
			
			// Inserting at the front undoes the reversed walk, so the list ends up in the same
			// order as getElements().
			values.add(0, value); // add new value at beginning of list to preserve order
			
			bitOffset += bitCount;
		}
		// write values to transformer context
		context.setXByteValue(values);
		
		// Always advances by the rounded-up byte count, not by the exact number of bits used.
		context.setPos(pos + bytesNeeded); // move current position of transformer context
	}
	
	/**
	 * 
	 * Internal helper for counting up the number of bits needed for an <code>IAbstractXByteType</code>	
	 * 
	 * @param type The <code>IAbstractXByteType</code> to count bits for
	 * @return The number of bits needed for the whole XByte type
	 */
	private int countXByteBits(IAbstractXByteType type) {
		int bitCount = 0;
		
		// The total is the sum of the declared widths. An empty element list gives 0.
		for (IXByteElement e : type.getElements()) {
			bitCount += e.getWidth();
		}
		
		return bitCount;
	}
	
	/**
	 * Generic getter to fetch an integer value a context as a <code>long</code><br/>
	 * Based on the actual underlying type of the passed <code>IBasicTypeElement</code> 
	 * @param context The <code>TransformerContext</code> holding and <code>IBasicTypeElement</code> (and a value)
	 * @return The integer value as <code>long</code>
	 */
	private long getAsLongValue(TransformerContext context) {
		IBasicTypeElement type = context.getType();
		assert TypeUtil.isIntegerType(type) || TypeUtil.isXContType(type) : "Type must be an Integer type.";
		
		// SCont is carried as a short, Cont as an int, and DCont and LCont as a long.
		// setFromLongValue must use the same mapping.
		if (TypeUtil.isByteType(type)) {
			return context.getByteValue();
		}
		else if (TypeUtil.isShortType(type) || TypeUtil.isSContType(type)) {
			return context.getShortValue();
		}
		else if (TypeUtil.isIntType(type) || TypeUtil.isContType(type)) {
			return context.getIntValue();
		}
		else if (TypeUtil.isLongType(type) || TypeUtil.isDContType(type) || TypeUtil.isLContType(type)) {
			return context.getLongValue();
		}
		else {
			String msg = MessageFormat.format("Unknown Integer type: {0}.", type.getClass().getName());
			LOG.log(Level.SEVERE, msg);
			throw new IllegalArgumentException(msg);
		}
	}
	
	/**
	 * Generic setter to set the value of a context from a <code>long</code> value<br/>
	 * Based on the actual underlying type of the passed <code>IBasicTypeElement</code> 
	 * @param context The <code>TransformerContext</code> holding the type and the value is to be set on
	 * @param value the <code>long</code> value to set
	 */
	private void setFromLongValue(TransformerContext context, long value) {
		IBasicTypeElement type = context.getType();
		assert TypeUtil.isIntegerType(type) || TypeUtil.isXContType(type) : "Type must be an Integer type.";
		
		// This mapping must match getAsLongValue, otherwise a value would be written and read
		// through different context fields.
		if (TypeUtil.isByteType(type)) {
			// Narrowing casts keep only the low bits. Example: (short)65535 is -1 and (byte)255 is
			// -1.
			context.setByteValue((byte)value);
		}
		else if (TypeUtil.isShortType(type) || TypeUtil.isSContType(type)) {
			context.setShortValue((short)value);
		}
		else if (TypeUtil.isIntType(type) || TypeUtil.isContType(type)) {
			context.setIntValue((int)value);
		}
		else if (TypeUtil.isLongType(type) || TypeUtil.isDContType(type) || TypeUtil.isLContType(type)) {
			context.setLongValue(value);
		}
		else {
			String msg = MessageFormat.format("Unknown Integer type: {0}.", type.getClass().getName());
			LOG.log(Level.SEVERE, msg);
			throw new IllegalArgumentException(msg);
		}
	}
	
	/**
	 * Internal helper for getting a the size of an <code>IAbstractIntegerType</code> in bytes.
	 * @param type The <code>IAbstractIntegerType</code> to get the size for
	 * @return The size of the given <code>IAbstractIntegerType</code> in bytes
	 */
	private int getIntegerSizeInBytes(IBasicTypeElement type) {
		assert TypeUtil.isIntegerType(type) || TypeUtil.isXContType(type) : "Type must be an Integer type.";
		
		// The wire size is fixed by the type alone. A type that is not listed throws, even if
		// TypeUtil counts it as an integer.
		if (type instanceof IUSIntType
			|| type instanceof ISIntType
			|| type instanceof ISContType) {
			return 1; // USINT, SINT & SCONT are always 8 bit
		}
		else if (type instanceof IUIntType
					|| type instanceof IIntType
					|| type instanceof IContType) {
			return 2; // UINT, INT & CONT are always 16 bit
		}
		else if (type instanceof IUDIntType
					|| type instanceof IDIntType
					|| type instanceof IDContType) {
			return 4; // UDINT, DINT & DCONT are always 32 bit
		}
		else if (type instanceof ILIntType
					|| type instanceof ILContType) {
			return 8; // LINT & LCONT are always 64 bit
		}
		else {	
			String msg = MessageFormat.format("Unknown Integer type: {0}.", type.getClass().getName());
			LOG.log(Level.SEVERE, msg);
			throw new IllegalArgumentException(msg);
		}
	}
}
