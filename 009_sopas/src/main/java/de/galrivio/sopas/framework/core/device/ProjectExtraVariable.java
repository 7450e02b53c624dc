/*
 * Represents one item of a reading conflict as a device parameter that holds only the item's name.
 * Each getter returns a fixed value: an empty string as the value, null for the property and the
 * type, a zero timestamp, and constant flags. Each setter and each listener method ignores its
 * arguments and does nothing, so nothing is ever stored or notified.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IParameterListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;

/**
 * Variable created for an item of a reading conflict.
 * 
 * It is implemented as an empty parameter that just carries its name.
 *
 */
final class ProjectExtraVariable implements IDeviceParameter
{
	/** Name of the variable. */
    private String m_name;

    /**
     * Instantiates a new project extra variable.
     * 
     * @param conflict the conflict
     */
    ProjectExtraVariable(ISpcReadingConflict conflict)
    {
    	// The name is read from the conflict once, at construction, and is not updated afterwards.
    	this.m_name = conflict.getItemName();
    }
    
	@Override
	public Object getValue() throws TypeCheckException
	{
		// The value is an empty string, and both location variants return this same value.
		return "";
	}

	@Override
	public Object getValue(String location) throws TypeCheckException
	{
		return this.getValue();
	}

	public Object getValue(Object container, String location) throws TypeCheckException
	{
		return this.getValue();
	}

	@Override
	public String getName()
	{
		return this.m_name;
	}

	@Override
	public String getFullName()
	{
		// The full name is the plain item name, with no path or prefix added.
		return this.getName();
	}

	@Override
	public UserLevel getUserLevel()
	{
		// Returns the same fixed level as getVisibilityUserLevel.
		return UserLevel.SICKSERVICE;
	}
	
    @Override
    public boolean isConsistent()
    {	
        return true;
    }

	@SuppressWarnings("boxing")
	public boolean isModified()
	{
		return false;
	}

	@SuppressWarnings("boxing")
	@Override
	public boolean isSyncRelevant()
	{
		// The variable takes no part in syncing and always reports itself as in sync.
		return false;
	}

	@SuppressWarnings("boxing")
	@Override
	public boolean isInSync()
	{
		return true;
	}

	@SuppressWarnings("boxing")
	@Override
	public boolean isReplayActive()
	{
		return false;
	}

	@SuppressWarnings("boxing")
	@Override
	public boolean isAvailable()
	{
		return true;
	}

	@Override
	public Object getProperty(String location, String key)
	{
		return null;
	}

	/**
	 * Every setValue variant accepts and discards its input without throwing.
	 */
	@Override
	public void setValue(Object newValue) throws TypeCheckException, NapiException
	{
	}

	public void setValue(Object newValue, UserLevel userLevel, String password, boolean storePassword) throws TypeCheckException, NapiException
	{
	}

	@Override
	public void setValue(String locationString, Object newValue) throws TypeCheckException, NapiException
	{
	}

	@Override
	public void setValue(Object container, String locationString, Object newValue) throws TypeCheckException
	{
	}

	/**
	 * Listeners are not stored, so they are never called back.
	 */
	@Override
	public void addParameterListener(IParameterListener listener)
	{
	}

	@Override
	public void addParameterListener(IParameterListener listener, RefreshMode refreshMode)
	{
	}

	@Override
	public void removeParameterListener(IParameterListener listener)
	{
	}

	@Override
	public UserLevel getVisibilityUserLevel()
	{
		return UserLevel.SICKSERVICE;
	}

	@Override
	public long getTimeStamp()
	{
		return 0;
	}

	@Override
	public boolean isWritable()
	{
		// Reports itself as not writable, although the setters accept calls silently.
		return false;
	}

	public BasicType getType()
	{
		return null;
	}

	public boolean isComplexType()
	{
		return false;
	}
}
