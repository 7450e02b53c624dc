package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.IStandardMethod;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Definition of a lookup table instance to access lookup table instance.<br><br>
 * 
 * Lookup table implements standard variables such as DeviceIdent, SOPASVersion,
 * SerialNumber etc. and methods such as SetAccessMode, Run.
 */
public interface ILookupTable
{
    /**
     * @return true, if the requested {@link ItemIdentifier} references a 
     * standard variable.
     */
    public boolean isStandardVariable(final ItemIdentifier variableIdentifier);
    
    /**
     * Gets the standard variable using the passed {@link ItemIdentifier}.
     * <p>
     * Only valid, after {@link #isStandardVariable(ItemIdentifier)} returned 
     * true. 
     * Otherwise <code>null</code> is returned.
     * 
     * @return a {@link ByteBuffer} including the content of the internal
     * variable referenced by the passed {@link ItemIdentifier} or 
     * <code>null</code>.
     */
    public ByteBuffer getStandardVariable(final ItemIdentifier variableIdentifier);
    
    /**
     * @return true, if the requested {@link ItemIdentifier} references a 
     * standard method.
     */
    public boolean isStandardMethod(final ItemIdentifier methodIdentifier);
    
    /**
     * Gets the standard method implementation using the passed 
     * {@link ItemIdentifier}.
     * 
     * Only valid, after {@link #isStandardMethod(ItemIdentifier)} returned 
     * true.
     * Otherwise <code>null</code> is returned.
     * 
     * @return a {@link IStandardMethod} implementing the method referenced 
     * by the passed {@link ItemIdentifier} or <code>null</code>.
     */
    public IStandardMethod getStandardMethod(final ItemIdentifier methodIdentifier);

	/**
	 * Sets the firmware version string that getStandardVariable may use. LookupTable reads it only
	 * for DeviceIdent, looking at its leading characters; null keeps the built-in default. The
	 * value is read on each call, so a change applies to the next read.
	 */
	public void setFWVersion(String fwVersion);
}
