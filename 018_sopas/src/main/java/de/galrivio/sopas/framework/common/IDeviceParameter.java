package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;

/**
 * Proxy for one device parameter value. A sub value is reached by subName, or by index plus
 * subName one level deeper. Type mismatches throw TypeCheckException. The index form of setValue
 * declares only TypeCheckException, while the other setters also declare NapiException. The state
 * queries are separate: consistent means a mandatory value exists, modified means it was changed
 * locally since the last download, and in sync means it matches the device value. The SUFFIX
 * constants are the suffixes for method register arguments and results, which IMethodContext hands
 * out as parameters.
 */
public interface IDeviceParameter
{

    /** method register argument suffix. **/
    public static final String SUFFIX_METH_REG_ARGS = ".MethodArg";

    /** method register result suffix **/
    public static final String SUFFIX_METH_REG_RESULT = ".MethodResult";

    /**
     * Get the current value.
     *
     * @return The content of this parameter as an !Object! .
     */
    public Object getValue() throws TypeCheckException;

    /**
     * Gets the value of the sub parameter identified by the given subName.
     *
     * @return The value of the sub parameter specified by given subName.
     * @throws TypeCheckException if the sub parameter can't be accessed
     */
    public Object getValue(String subName) throws TypeCheckException;

    /**
     * Gets the value one level deeper at the offset given.
     *
     * @param index   representation of the offset.
     * @param subName identification of the subParameter.
     * @return The value of the parameter.
     * @throws TypeCheckException when it is type incompatible
     */
    public Object getValue(Object index, String subName) throws TypeCheckException;

    /**
     * Returns the name of the parameter.
     *
     * @return the name of the parameter.
     */
    public String getName();

    /**
     * Returns the fully qualified name of the parameter.
     *
     * @return the fully qualified name of the parameter.
     */
    public String getFullName();


    /**
     * Returns the user level of the parameter.
     * 
     * @return the user level of the parameter.
     */
    public UserLevel getUserLevel();

    /**
     * Tests whether the parameter is consistent.
     * Parameter marked as mandatory must have an existing value.
     *
     * @return true if the parameter is consistent.
     */
    public boolean isConsistent();

    /**
     * Tests whether the parameter is modified.
     * A parameter is considered to be modified if it's value was changed locally since last download.
     *
     * @return true if the parameter has been modified.
     */
    public boolean isModified();

    /**
     * Returns sync relevance.
     * @return true if the parameter is sync relevant.
     */
    public boolean isSyncRelevant();

    /**
     * Returns if the parameter is in sync.
     * 
     * @return true if the parameter value is in syncronization with device value.
     */
    public boolean isInSync();

    
    /**
     * Tests whether the parameter is in replay mode.
     * @return true if the parameter is in replay mode.
     */
    public boolean isReplayActive();

    /**
     * Returns whether the parameter is available.
     * Parameter may always be available by default, or become available in certain communication situations.
     *
     * @return true if the parameter is available.
     */
    public boolean isAvailable();

    /**
     * Set the explicit value.
     *
     * @param value         - the new value.
     * @throws TypeCheckException  If the Parameter is not of the necesarry type.
     */
    public void setValue(Object value) throws TypeCheckException, NapiException;

    /**
     * Sets the explicit value. Method requires authentication data.
     *
     * @deprecated use non-authentication version instead.
     *
     * @param value the new value
     * @param userLevel the user level
     * @param password the password for the given level
     * @param handleSyncRelevant consider sync relevance
     * @throws TypeCheckException the value cannot be set
     * 
     */
    @Deprecated
    public void setValue(Object value, UserLevel userLevel, String password, boolean handleSyncRelevant) throws TypeCheckException, NapiException;

    
    /**
     * Set the value of the sub parameter identified by the given subName.
     *
     * @param subName     - the identifier of the sub parameter.
     */
    public void setValue(String subName, Object value) throws TypeCheckException, NapiException;

    /**
     * Sets the sub parameter identified by the given subName to the value given.
     *
     * @param value to set
     * @param subName of the sub parameter
     * @throws TypeCheckException
     */
    public void setValue(Object index, String subName, Object value) throws TypeCheckException;

    /**
     * Looks up a property by key for the given parameter name. The result is an untyped Object, so
     * its meaning and type depend on the key.
     */
    public Object getProperty(String key, String paramName);


    /**
     * Add a listener for parameter change events.
     *
     * @param listener - the listener to add
     */
    public void addParameterListener(IParameterListener listener);

    /**
     * Add a listener for parameter change events.
     *
     * @param listener    the listener to add.
     * @param refreshMode refresh mode.
     */
    public void  addParameterListener(IParameterListener listener, RefreshMode refreshMode);

    /**
     * Removes a listener for parameter change events.
     *
     * @param ipl Listener to remove.
     */
    public void removeParameterListener(IParameterListener ipl);

    /**
     * Returns the visibility user level of this parameter.
     * @return  the visibility user level.
     */
    public UserLevel getVisibilityUserLevel();

    /**
     * Returns the timestamp associated with this parameter.
     * @return timestamp in actual milliseconds.
     */
    public long getTimeStamp();

    /**
     * Checks if the parameter is writable.
     */
    public boolean isWritable();

    /**
     * Get the type of this parameter.
     *
     * @return the type of this parameter
     */
    public BasicType getType();

    /**
     * Identifies if the parameter value is a complex type.
     *
     * @return <code>true</code> iff this is a complex type
     */
    public boolean isComplexType();
}
