package de.galrivio.sopas.terminalfx.internal.data.framing;

import de.galrivio.sopas.one.toolkit.fx.validation.HexValidationHelper;
import de.galrivio.sopas.terminalfx.api.DataRepresentation;
import de.galrivio.sopas.terminalfx.internal.common.TerminalByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.Arrays;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * base class representing the concept of framing in general
 */
public class Framing
{

	/** a byte representing a zero (null) */
	public static final byte _0 = 0x00;

	/** a byte representing the STX character */
	public static final byte _STX = 0x02;

	/** a byte representing the ETX character */
	public static final byte _ETX = 0x03;

	/** the type of the framing */
	private final FramingType m_type;

	/** the start frame */
	private byte[] m_startFrame;

	/** the end frame */
	private byte[] m_endFrame;

	/** property for the start frame string */
	private final StringProperty m_startProperty = new SimpleStringProperty(null);

	/** property for the end frame string */
	private final StringProperty m_endProperty = new SimpleStringProperty(null);

	/** the data representation setting */
	private DataRepresentation m_dataRepresentationSetting = DataRepresentation.HEX;

	/**
	 * a Framing with no start frame and no end frame
	 *
	 * @param type
	 *            the type to set
	 */
	protected Framing(FramingType type)
	{
		// Empty arrays instead of null keep the length getters, applyTo and the string properties
		// working.
		this(type, new byte[0], new byte[0]);
	}

	/**
	 * default constructor
	 *
	 * @param type
	 *            the type of the framing
	 * @param startFrame
	 *            the start frame
	 * @param endFrame
	 *            the end frame
	 */
	protected Framing(FramingType type, byte[] startFrame, byte[] endFrame)
	{
		// The arrays are stored without copying. toCustomFraming copies them so the new instance
		// does not share them.
		m_type = type;
		m_startFrame = startFrame;
		m_endFrame = endFrame;
		// Renders both frames in the default HEX representation.
		updateStringProperties();
	}

	/**
	 * getter of the start frame
	 *
	 * @return on success, the start frame bytes
	 */
	public byte[] getStartFrame()
	{
		// Returns the stored array itself. Changing its content does not refresh the start frame
		// string property.
		return m_startFrame;
	}

	/**
	 * getter of the start frame length
	 *
	 * @return the length of the start frame
	 */
	public int getStartFrameLength()
	{
		return m_startFrame.length;
	}

	/**
	 * getter of the end frame
	 *
	 * @return on success, the end frame bytes
	 */
	public byte[] getEndFrame()
	{
		return m_endFrame;
	}

	/**
	 * getter of the end frame length
	 *
	 * @return the length of the end frame
	 */
	public int getEndFrameLength()
	{
		return m_endFrame.length;
	}

	/**
	 * this method removes the frame
	 *
	 * @param p_data
	 *            the data to remove the frame from
	 * @return the modified data
	 */
	public byte[] removeFraming(byte[] p_data)
	{
		// The base class leaves the input as it is. An EMPTY framing therefore never changes
		// incoming data.
		return p_data;
	}

	/**
	 * this method applies the framing
	 *
	 * @param data
	 *            the data to apply the framing to
	 * @return the data with framing
	 */
	public byte[] applyTo(byte[] data)
	{
		// Wraps the array so that subclasses only need to override the ByteBuffer variant.
		return applyTo(new ByteBuffer(data.length).append(data));
	}

	/**
	 * this method applies the framing
	 *
	 * @param data
	 *            the data to apply the framing to
	 * @return the data with framing
	 */
	public byte[] applyTo(ByteBuffer data)
	{
		// Capacity is start plus data plus end. For example, a 1 byte start, 5 data bytes and a 1
		// byte end give 7.
		final ByteBuffer l_buffer = new ByteBuffer(m_startFrame.length + data.getSize() + m_endFrame.length);
		l_buffer.append(m_startFrame).append(data).append(m_endFrame);
		final byte[] l_result = new byte[l_buffer.getSize()];
		l_buffer.copyInto(l_result, 0, 0, l_result.length);
		return l_result;
	}

	/**
	 * getter of the start frame as string property
	 *
	 * @return the start frame as string property
	 */
	public ReadOnlyStringProperty startFrameStringProperty()
	{
		return m_startProperty;
	}

	/**
	 * convenceince method to get the start frame as string
	 * 
	 * @return the start frame as string
	 */
	public String getStartFrameString()
	{
		return m_startProperty.get();
	}

	/**
	 * getter of the end frame as string property
	 *
	 * @return the end frame as string property
	 */
	public ReadOnlyStringProperty endFrameStringProperty()
	{
		return m_endProperty;
	}

	/**
	 * convenceince method to get the end frame as string
	 * 
	 * @return the end frame as string
	 */
	public String getEndFrameString()
	{
		return m_endProperty.get();
	}

	/**
	 * setter of the data representation<br>
	 * this also triggers an update of the string properties
	 *
	 * @param representation
	 *            the representation to set
	 */
	public void setDataRepresentation(DataRepresentation representation)
	{
		// If the representation is unchanged, the strings are not re-rendered.
		if (!m_dataRepresentationSetting.equals(representation))
		{
			m_dataRepresentationSetting = representation;
			updateStringProperties();
		}
	}

	/**
	 * getter of the data representation
	 *
	 * @return the data representation
	 */
	public DataRepresentation getDataRepresentation()
	{
		return m_dataRepresentationSetting;
	}

	private void updateStringProperties()
	{
		// Both strings are always rendered from the full arrays in the current representation.
		m_startProperty.set(TerminalByteArrayUtil.arrayToString(m_startFrame, m_dataRepresentationSetting, m_startFrame.length));
		m_endProperty.set(TerminalByteArrayUtil.arrayToString(m_endFrame, m_dataRepresentationSetting, m_endFrame.length));
	}

	/**
	 * getter of the type
	 *
	 * @return the type
	 */
	public FramingType getType()
	{
		return m_type;
	}

	/**
	 * setter method for the start frame
	 *
	 * @param startFrame
	 *            the start frame bytes
	 */
	protected void setStartFrame(byte[] startFrame)
	{
		m_startFrame = startFrame;
		// Uses the one argument arrayToString, not the data representation setting. The next
		// representation change re-renders both strings.
		m_startProperty.set(TerminalByteArrayUtil.arrayToString(startFrame));
	}

	/**
	 * setter method for the end frame
	 *
	 * @param endFrame
	 *            the end frame bytes
	 */
	protected void setEndFrame(byte[] endFrame)
	{
		m_endFrame = endFrame;
		// Uses the one argument arrayToString, not the data representation setting.
		m_endProperty.set(TerminalByteArrayUtil.arrayToString(endFrame));
	}

	/**
	 * this method creates c custom framing
	 * 
	 * @return the newly created custom framing
	 */
	public static CustomFraming createCustomFraming()
	{
		// Creates a custom framing with empty frames, which removeFraming passes through
		// untouched.
		return createCustomFraming(new byte[0], new byte[0]);
	}

	/**
	 * this method creates c custom framing
	 * 
	 * @param startFrame
	 *            the start frame
	 * @param endFrame
	 *            the end frame
	 * @return the newly created custom framing
	 */
	public static CustomFraming createCustomFraming(byte[] startFrame, byte[] endFrame)
	{
		return new CustomFraming(startFrame, endFrame);
	}

	/**
	 * this method creates a custom framing as hex string
	 * 
	 * @param startFrameHexString
	 *            the start frame as hex string
	 * @param endFrameHexString
	 *            the end frame as hex string
	 * @return the newly created custom framing
	 */
	public static Framing createCustomFraming(String startFrameHexString, String endFrameHexString)
	{
		// Non hex characters are stripped before the strings are converted to bytes.
		final ByteBuffer l_startFrameBuffer = TerminalByteArrayUtil.hexStringToByteBuffer(HexValidationHelper.removeNonHexCharacters(startFrameHexString, true));
		final ByteBuffer l_endFrameBuffer = TerminalByteArrayUtil.hexStringToByteBuffer(HexValidationHelper.removeNonHexCharacters(endFrameHexString, true));
		byte[] l_startFrame = new byte[l_startFrameBuffer.getSize()];
		byte[] l_endFrame = new byte[l_endFrameBuffer.getSize()];
		l_startFrameBuffer.copyInto(l_startFrame, 0, 0, l_startFrame.length);
		l_endFrameBuffer.copyInto(l_endFrame, 0, 0, l_endFrame.length);
		return new CustomFraming(l_startFrame, l_endFrame);
	}

	/**
	 * convenience method to convert this framing to a custom framing with the
	 * same start and end frame
	 *
	 * @return the custom framing
	 */
	public CustomFraming toCustomFraming()
	{
		// create a copy to prevent modifications on reference if this instance
		// is no custom framing
		return createCustomFraming(Arrays.copyOf(getStartFrame(), getStartFrameLength()), Arrays.copyOf(m_endFrame, getEndFrameLength()));
	}

	/**
	 * this methods creates a framing with no start and end frame
	 * 
	 * @return the newly created framing
	 */
	public static Framing createEmptyFraming()
	{
		// EMPTY uses the base class, so applyTo returns only a copy of the data and removeFraming
		// returns its input.
		return new Framing(FramingType.EMPTY);
	}

	/**
	 * this method creates a CoLa A Framing
	 * 
	 * @return the newly created framing
	 */
	public static Framing createColaAFraming()
	{
		return new ColaAFraming();
	}

	/**
	 * this method creates a CoLa B Framing
	 * 
	 * @return the newly created framing
	 */
	public static Framing createColaBFraming()
	{
		return new ColaBFraming();
	}

	/**
	 * this method creates a CoLa 2 Framing
	 * 
	 * @return the newly created framing
	 */
	public static Framing createCola2Framing()
	{
		return new Cola2Framing();
	}
}
