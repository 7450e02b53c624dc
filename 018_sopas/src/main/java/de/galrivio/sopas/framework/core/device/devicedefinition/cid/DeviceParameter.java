package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.common.IParameterListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.communication.CommunicationLoadClassification;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.base.TransferableBase;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.defaultvalues.DefaultValueHelper;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.parameterlistenersupport.LoggerListenerSupport;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.parameterlistenersupport.VariableListenerSupport;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer.TypeFactory;
import de.galrivio.sopas.framework.core.device.model.ICoreEvent;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;
import de.galrivio.sopas.framework.core.device.model.IValueLogListener;
import de.galrivio.sopas.framework.core.device.model.IValueUpdateVerifier;
import de.galrivio.sopas.framework.core.device.refresh.IRefreshableListener;
import de.galrivio.sopas.framework.core.device.refresh.RefreshableHelper;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A device parameter.
 * 
 */
public class DeviceParameter extends TransferableBase implements IParameter
{
	/** the logger */
	private static final Logger LOG = Logger.getLogger(DeviceParameter.class.getName());

	/** The TypeFactory is used if we need to compute the type of our managed variable*/
	protected static final TypeFactory TYPE_FACTORY = new TypeFactory();	
	
	/** whether initialize has been called (reset by terminate) */
	private boolean m_init = false;
	/** the type of this parameter */
	private final BasicType m_type;
	
	/**
	 * Returned as is by getRefreshRelations; null for every parameter built by the factory methods
	 * below.
	 */
	private final String[] m_refreshRelations;
	
	/** the real variable managed by NAPI */
	private final CoreVariable m_variable;

	/** adapter for variable listener and depending helper objects */
	private final VariableListenerAdapter m_variableListenerAdapter;
	
	/** adapter for log value listener and depending helper objects */
	private final ValueLogListenerAdapter m_valueLogListenerAdapter;
	
	/** helper object for loggable listeners */
	private final LoggerListenerSupport m_loggableListeners;
	
	/** the variable listeners */
	private final VariableListenerSupport m_parameterListeners;
	
	/** helper object for refreshable (and log value listener) features */
	private RefreshableHelper m_refreshableHelper;
	
	/** the mutex (the CID root, taken when initializing) */
	private Object m_mutex;
	
	/**
	 * Null for every parameter built by the factory methods below.
	 */
	private final String m_communicationName;
	
	/** get objectDefaultValue by parsing stringDefaultValue once */
	private final String m_stringDefaultValue;
	/** lazy initialized */
	private Object m_objectDefaultValue;


	// protected constructor -- use factory methods instead
	protected DeviceParameter(String name, String communicationName, boolean published, int sopasIndex, UserLevel userLevel, int eventIndex, BasicType type,
			boolean reliable, boolean syncRelevance, UserLevel visibilityUserLevel, String defaultValue, String[] refreshRelations, boolean hashValuesSupported) 
	{
		// type must not be null here, because getLoadClassification reads its struct and array
		// properties before any field of this object is set.
		super(name, published, sopasIndex, eventIndex, getLoadClassification(type), reliable);
		m_type = type;
		m_refreshRelations = refreshRelations;
		m_communicationName = communicationName;
		
		m_loggableListeners = new LoggerListenerSupport();
		m_parameterListeners = new VariableListenerSupport();
		m_variableListenerAdapter = new VariableListenerAdapter();
		m_valueLogListenerAdapter = new ValueLogListenerAdapter();
		
		// getVarType is overridable and runs inside the constructor, so an override sees the
		// subclass fields still at their default values and must not depend on them.
		IVariableType m_variableType = this.getVarType(this, defaultValue, userLevel, visibilityUserLevel, syncRelevance, hashValuesSupported);
		// The variable receives this object before construction finishes. The helper built at the
		// end of the constructor needs this variable, so the variable has to be created first.
		m_variable = new CoreVariable(this, m_variableType, syncRelevance, hashValuesSupported, userLevel, visibilityUserLevel);
	
		// Only the string is kept here; getDefaultValue parses it on first use.
		m_stringDefaultValue = defaultValue;
		m_objectDefaultValue = null;
		
		// helper for refreshable function
		m_refreshableHelper = new RefreshableHelper(this, m_variable); 
	}
	
	/**
	 * Factory method for Type of our variable
	 * @param parameter 
	 * @param defaultValue 
	 * @param userLevel 
	 * @param syncRelevance 
	 * @param visibilityUserLevel 
	 * @return new Type object for this parameter
	 */
	protected IVariableType getVarType(IParameter parameter, String defaultValue, UserLevel userLevel,UserLevel visibilityUserLevel, boolean syncRelevance, boolean hashValuesSupported)
	{
		return TYPE_FACTORY.getType(parameter, defaultValue, userLevel, visibilityUserLevel, syncRelevance, hashValuesSupported);
	}

	/**
	 * Factory method for synchronistable parameter without event index, default value, and refresh relations.
	 * 
	 * @param sopasIndex the index of the variable in the SOPAS protocol
	 * @param name the name of the parameter
	 * @param userLevel the NAPI user level
	 * @param syncRelevance whether to compare this parameter for synchronism across devices
	 * @param type the parameter type
	 * @param visibilityUserLevel the visibility user level of this parameter
	 * 
	 * @return a new parameter
	 */
	public static DeviceParameter createParameter(int sopasIndex, String name, UserLevel userLevel, boolean syncRelevance, BasicType type, UserLevel visibilityUserLevel)
	{
		// All factories pass null for the communication name and refresh relations and false for
		// hash support. An event index of -1 means no event, which isEventEnabled relies on.
		return new DeviceParameter(name, null, true, sopasIndex, userLevel, -1, type, false, syncRelevance, visibilityUserLevel, null, null, false);
	}

	/**
	 * Factory method for synchronistable parameter without event index and refresh relations.
	 * 
	 * @param sopasIndex the index of the variable in the SOPAS protocol
	 * @param name the name of the parameter
	 * @param userLevel the NAPI user level
	 * @param syncRelevance whether to compare this parameter for synchronism across devices
	 * @param type the parameter type
	 * @param visibilityUserLevel the visibility user level of this parameter
	 * @param defaultValue the (optional) default value for this parameter
	 * 
	 * @return a new parameter
	 */
	public static DeviceParameter createParameter(int sopasIndex, String name, UserLevel userLevel, boolean syncRelevance, BasicType type, UserLevel visibilityUserLevel, String defaultValue)
	{
		return new DeviceParameter(name, null, true, sopasIndex, userLevel, -1, type, false, syncRelevance, visibilityUserLevel, defaultValue, null, false);
	}
	
	/**
	 * Factory method for synchronistable parameter with visibility user level '<code>RUN</code>' and without event index, default value, and refresh relations.
	 * 
	 * @param sopasIndex the index of the variable in the SOPAS protocol
	 * @param name the name of the parameter
	 * @param userLevel the NAPI user level
	 * @param syncRelevance whether to compare this parameter for synchronism across devices
	 * @param type the parameter type
	 * 
	 * @return a new parameter
	 */
	public static DeviceParameter createParameter(int sopasIndex, String name, UserLevel userLevel, boolean syncRelevance, BasicType type)
	{
		return new DeviceParameter(name, null, true, sopasIndex, userLevel, -1, type, false, syncRelevance, UserLevel.RUN, null, null, false);
	}
	
	/**
	 * Factory method for synchronistable parameter with visibility user level '<code>RUN</code>' and without event index and refresh relations.
	 * 
	 * @param sopasIndex the index of the variable in the SOPAS protocol
	 * @param name the name of the parameter
	 * @param userLevel the NAPI user level
	 * @param syncRelevance whether to compare this parameter for synchronism across devices
	 * @param type the parameter type
	 * @param defaultValue the (optional) default value for this parameter
	 * 
	 * @return a new parameter
	 */
	public static DeviceParameter createParameter(int sopasIndex, String name, UserLevel userLevel, boolean syncRelevance, BasicType type, String defaultValue)
	{
		return new DeviceParameter(name, null, true, sopasIndex, userLevel, -1, type, false, syncRelevance, UserLevel.RUN, defaultValue, null, false);
	}
	
	/**
	 * Factory method for parameter with event and without default value or refresh relations.
	 * 
	 * @param sopasIndex the index of the variable in the SOPAS protocol
	 * @param eventIndex the index of the event in the SOPAS protocol
	 * @param name the name of the parameter
	 * @param userLevel the NAPI user level 
	 * @param reliableEvent whether the event is reliable
	 * @param syncRelevance whether to compare this parameter for synchronism across devices
	 * @param type the parameter type 
	 * @param visibilityUserLevel the visibility user level of this parameter
	 * 
	 * @return a new parameter
	 */
	public static DeviceParameter createParamWithEvent(int sopasIndex, int eventIndex, String name, UserLevel userLevel, boolean reliableEvent, boolean syncRelevance, BasicType type, UserLevel visibilityUserLevel)
	{
		return new DeviceParameter(name, null, true, sopasIndex, userLevel, eventIndex, type, reliableEvent, syncRelevance, visibilityUserLevel, null, null, false);
	}
	
	/**
	 * Factory method for parameter with event and without refresh relations.
	 * 
	 * @param sopasIndex the index of the variable in the SOPAS protocol
	 * @param eventIndex the index of the event in the SOPAS protocol
	 * @param name the name of the parameter
	 * @param userLevel the NAPI user level 
	 * @param reliableEvent whether the event is reliable
	 * @param syncRelevance whether to compare this parameter for synchronism across devices
	 * @param type the parameter type 
	 * @param visibilityUserLevel the visibility user level of this parameter
	 * @param defaultValue the (optional) default value for this parameter
	 * 
	 * @return a new parameter
	 */
	public static DeviceParameter createParamWithEvent(int sopasIndex, int eventIndex, String name, UserLevel userLevel, boolean reliableEvent, boolean syncRelevance, BasicType type, UserLevel visibilityUserLevel, String defaultValue)
	{
		return new DeviceParameter(name, null, true, sopasIndex, userLevel, eventIndex, type, reliableEvent, syncRelevance, visibilityUserLevel, defaultValue, null, false);
	}
	
	/**
	 * Factory method for parameter with event, visibility user level '<code>RUN</code>', and without default value or refresh relations.
	 * 
	 * @param sopasIndex the index of the variable in the SOPAS protocol
	 * @param eventIndex the index of the event in the SOPAS protocol
	 * @param name the name of the parameter
	 * @param userLevel the NAPI user level 
	 * @param reliableEvent whether the event is reliable
	 * @param syncRelevance whether to compare this parameter for synchronism across devices
	 * @param type the parameter type 
	 * 
	 * @return a new parameter
	 */
	public static DeviceParameter createParamWithEvent(int sopasIndex, int eventIndex, String name, UserLevel userLevel, boolean reliableEvent, boolean syncRelevance, BasicType type)
	{
		return new DeviceParameter(name, null, true, sopasIndex, userLevel, eventIndex, type, reliableEvent, syncRelevance, UserLevel.RUN, null, null, false);
	}
	
	/**
	 * Factory method for parameter with event, visibility user level '<code>RUN</code>', and without refresh relations.
	 * 
	 * @param sopasIndex the index of the variable in the SOPAS protocol
	 * @param eventIndex the index of the event in the SOPAS protocol
	 * @param name the name of the parameter
	 * @param userLevel the NAPI user level 
	 * @param reliableEvent whether the event is reliable
	 * @param syncRelevance whether to compare this parameter for synchronism across devices
	 * @param type the parameter type 
	 * @param defaultValue the (optional) default value for this parameter
	 * 
	 * @return a new parameter
	 */
	public static DeviceParameter createParamWithEvent(int sopasIndex, int eventIndex, String name, UserLevel userLevel, boolean reliableEvent, boolean syncRelevance, BasicType type, String defaultValue)
	{
		return new DeviceParameter(name, null, true, sopasIndex, userLevel, eventIndex, type, reliableEvent, syncRelevance, UserLevel.RUN, defaultValue, null, false);
	}
	
	/**
	 * Factory method for unpublished parameter without default value or refresh relations.
	 * 
	 * @param name the name of the parameter
	 * @param userLevel the NAPI user level 
	 * @param syncRelevance whether to compare this parameter for synchronism across devices
	 * @param type the parameter type 
	 * @param visibilityUserLevel the visibility user level of this parameter
	 * 
	 * @return a new parameter
	 */
	public static DeviceParameter createUnpublishedParameter(String name, UserLevel userLevel, boolean syncRelevance, BasicType type, UserLevel visibilityUserLevel)
	{
		// Unpublished parameters get -1 as sopas index and published false.
		return new DeviceParameter(name, null, false, -1, userLevel, -1, type, false, syncRelevance, visibilityUserLevel, null, null, false);
	}
	
	/**
	 * Factory method for unpublished parameter without refresh relations.
	 * 
	 * @param name the name of the parameter
	 * @param userLevel the NAPI user level 
	 * @param syncRelevance whether to compare this parameter for synchronism across devices
	 * @param type the parameter type 
	 * @param visibilityUserLevel the visibility user level of this parameter
	 * @param defaultValue the (optional) default value for this parameter
	 * 
	 * @return a new parameter
	 */
	public static DeviceParameter createUnpublishedParameter(String name, UserLevel userLevel, boolean syncRelevance, BasicType type, UserLevel visibilityUserLevel, String defaultValue)
	{
		return new DeviceParameter(name, null, false, -1, userLevel, -1, type, false, syncRelevance, visibilityUserLevel, defaultValue, null, false);
	}
		
	/**
	 * Factory method for unpublished parameter with visibility user level '<code>RUN</code>' and without default value or refresh relations.
	 * 
	 * @param name the name of the parameter
	 * @param userLevel the NAPI user level 
	 * @param syncRelevance whether to compare this parameter for synchronism across devices
	 * @param type the parameter type 
	 * 
	 * @return a new parameter
	 */
	public static DeviceParameter createUnpublishedParameter(String name, UserLevel userLevel, boolean syncRelevance, BasicType type)
	{
		return new DeviceParameter(name, null, false, -1, userLevel, -1, type, false, syncRelevance, UserLevel.RUN, null, null, false);
	}
	
	/**
	 * Factory method for unpublished parameter with visibility user level '<code>RUN</code>'.
	 * 
	 * @param name the name of the parameter
	 * @param userLevel the NAPI user level 
	 * @param syncRelevance whether to compare this parameter for synchronism across devices
	 * @param type the parameter type 
	 * @param defaultValue the (optional) default value for this parameter
	 * 
	 * @return a new parameter
	 */
	public static DeviceParameter createUnpublishedParameter(String name, UserLevel userLevel, boolean syncRelevance, BasicType type, String defaultValue)
	{
		return new DeviceParameter(name, null, false, -1, userLevel, -1, type, false, syncRelevance, UserLevel.RUN, defaultValue, null, false);
	}
	
	/**
	 * Registers the necessary listeners.
	 * @See TransferableBase
	 */
	public void initialize(int subIndex) 
	{
		// The base class is initialized first; after that the CID root is taken as mutex, so
		// getMutex returns null until initialize has run.
		super.initialize(subIndex);
		m_init = true;
		m_mutex = getCIDRoot();
		// This verifier accepts every value update.
		m_variable.setValueUpdateVerifier(new IValueUpdateVerifier()
		{
			/** accepts every value update */
			public void beforeValueUpdate(ICoreVariable src, IDANode newValue) throws NapiException, TypeCheckException
			{
				//NOP
			}
		});

		// These three registrations are undone by terminate, in reverse order.
		m_variable.addVariableListener(m_variableListenerAdapter);
		m_variable.addValueLogListener(m_valueLogListenerAdapter);
		m_variable.addRefreshableListener(m_refreshableHelper);
	}

	/**
	 * @return <code>true</code> if the type of the managed variable is a struct or an array
	 */
	public boolean isComplexType()
	{				
		return (m_variable.getType().isStruct() || m_variable.getType().isArray()); 
	}

	/**
	 * Deregisters the listeners.
	 * @See TransferableBase
	 */
	public void terminate() 
	{
		// Removes the listeners in reverse order of initialize. m_init is cleared before the base
		// class terminates, and m_mutex is kept.
		m_variable.removeRefreshableListener(m_refreshableHelper);
		m_variable.removeValueLogListener(m_valueLogListenerAdapter);
		m_variable.removeVariableListener(m_variableListenerAdapter);
		m_init = false;
		super.terminate();
	}
	
	/**
	 * Don't use before initialization
	 */
	protected void checkInit()
	{
		// The reason is only logged. The ApplicationException is thrown without a message.
		if(! m_init)
		{
			LOG.log(Level.SEVERE, "DeviceParameter {0} has not been initialized", getName());
			throw new ApplicationException();
		}
	}		

	/**
	 * @return the default value.
	 */
	public Object getDefaultValue()
	{
		// Null marks "not parsed yet". If parsing yields null, parsing runs again on every call.
		if(m_objectDefaultValue == null)
		{
			try
			{
				m_objectDefaultValue = DefaultValueHelper.getDefaultValue(m_type, m_stringDefaultValue);
			}
			catch (TypeCheckException ex)
		    {
				// An illegal default value is logged at SEVERE and a RuntimeException is thrown,
				// on every call until parsing succeeds.
				String l_msg = MessageFormat.format("The Parameter {0} has an illegal default value", getName());
				LOG.log(Level.SEVERE, l_msg,ex);
				throw new RuntimeException();
		    }
		}
		return m_objectDefaultValue;
	}

	/**
	 * @return The  user level of this parameter.
	 */
	public UserLevel getUserLevel()
	{
		return m_variable.getCoreUserLevel();
	}

	/**
	 * @return whether this parameter is to be compared for synchronism
	 */
	public boolean isSyncRelevant()
	{
		return m_variable.isSyncRelevant();
	}
	
	/** 
	 * Simple getter.
	 * @See IParameter#getType()
	 */
	public BasicType getType()
	{
		if (m_type == null)
		{
			LOG.log(Level.SEVERE, "Initialization error: {0} {1} has a Type of null.", new Object[]{getClass().getName(), getName()});
			throw new ApplicationException();			
		}			
		return m_type;
	}

	/**
	 * Method to read various properties. Redirects to the type object of this parameter.
	 */
	public Object getProperty(String location, String key) 
	{
		// The default value is computed before the key is checked, so an illegal default value
		// makes every getProperty call throw, whatever the key.
		Object l_defaultValue = getDefaultValue();
		if("DefaultValue".equals(key) && l_defaultValue != null)
		{
			try
			{
				// Projects the default value onto location. If it does not fit, the result is null
				// rather than an exception.
				return getValue( l_defaultValue, location);
			}
			catch (TypeCheckException ex)
			{
				return null;
			}
		}

		// A location the type does not know yields null.
		BasicType l_subType = getType().getSubType(location);
		if (l_subType == null)
			return null;
		else
			return l_subType.getProperty(key);
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#isInSync()
	 */
	public boolean isInSync() 
	{							
		return m_variable.isSynchron();
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#setInSync(boolean)
	 */
	public void setInSync(boolean synchron) 
	{											
		m_variable.setSynchron(synchron);
	}
	
	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#isModified()
	 */
	public boolean isModified()
	{										
		return m_variable.isModified();
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#setModified(boolean)
	 */
	public void setModified(boolean modified) 
	{												
		m_variable.setModified(modified);
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#isConsistent()
	 */
	public boolean isConsistent() 
	{												
		return m_variable.isConsistent();
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#setConsistent(boolean)
	 */
	public void setConsistent(boolean consistent) 
	{								
		m_variable.setConsistent(consistent);
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#isReplayActive()
	 */
	public boolean isReplayActive() 
	{									
		return m_variable.isReplayActive();
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#setReplayActive(boolean)
	 */
	public void setReplayActive(boolean enabled)
	{						
		m_variable.setReplayActive(enabled);
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#isAvailable()
	 */
	public boolean isAvailable()
	{							
		return m_variable.isAvailable();
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#setAvailable(boolean)
	 */
	public void setAvailable(boolean available)
	{						
		m_variable.setAvailable(available);
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#getToolValue()
	 */
	public Object getToolValue() 
	{
		// Unchecked wrapper: a TypeCheckException from reading the value becomes a
		// RuntimeException.
		try {
			return getValue();
		} catch (TypeCheckException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#setToolValue(Object, long)
	 */
	public void setToolValue(Object newValue, long timestamp)
	{
		try
		{
			// Goes through setValue with a timestamp instead of write. A DAException is only
			// logged, so the caller gets no sign that the value was not set.
			IDANode l_node = new NodeConverter().object2node(newValue,  m_variable.getType(), m_stringDefaultValue);
			m_variable.setValue(l_node, timestamp);
		} catch (DAException e)
		{
			LOG.log(Level.SEVERE, "{0} (Parameter {1}", new Object[]{e.getMessage(), getName()});
		}
	}


	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#getTimeStamp()
	 */
	public long getTimeStamp()
	{
		return m_variable.getTimeStamp();
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#getValue()
	 */
	public Object getValue() throws TypeCheckException 
	{
		// Reads the node from the variable and converts it into a Java object of the variable
		// type.
		IDANode l_node = m_variable.read();
		
		try
		{
			return new NodeConverter().node2object(l_node, m_variable.getType());
		}
		catch (DAInvalidTypeException e)
		{
			throw new TypeCheckException(e);
		}
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#getValue(String)
	 */
	public Object getValue(String location) throws TypeCheckException 
	{
		// Reads the whole value, then extracts the part at location.
		return getValue(getValue(), location);
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#getValue(Object, String)
	 */
	public Object getValue(Object container, String location) throws TypeCheckException
	{
		return AccessHelper.getValue(this, container, location);
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#setValue(String, Object)
	 */
	public void setValue(String location, Object value) throws TypeCheckException, NapiException
	{
		Object l_temp = getValue();
		// An empty location on a basic value writes directly. Everything else is read-modify-write
		// of the whole value.
		if (location.equals("") && AccessHelper.isBasicType(l_temp))
			setValue(value);
		else
		{
			// Changes the part at location inside the copy read above, then writes the whole value
			// back, so the device sees one full write per partial change.
			setValue(l_temp, location, value);
			setValue(l_temp);
		}
	}

	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#setValue(Object, String, Object)
	 */
	public void setValue(Object container, String location, Object value) throws TypeCheckException
	{
		AccessHelper.setValue(this, container, location, value);
	}

	/** 
	 * Redirets to managed variable object (also for all methods down from here).
	 * The user level, password and storePW arguments are not evaluated.
	 * @See IParameter#setValue(java.lang.Object, de.galrivio.sopas.framework.common.UserLevel, String, boolean)
	 */
	public void setValue(Object value, UserLevel userLevel, String password, boolean storePW) throws TypeCheckException, NapiException
	{
		setValue(value);
	}
	
	/**
	 * Redirets to managed variable object (also for all methods down from here).
	 * @See IParameter#setValue(Object)
	 */
	public void setValue(Object value) throws TypeCheckException, NapiException
	{
		try
		{	
			// convert to IDANode
			IDANode l_value = new NodeConverter().object2node(value,  m_variable.getType(), m_stringDefaultValue);
			m_variable.write(l_value);
		}
		catch (DAInvalidValueException ex)
		{
			// get out of the exception the right message
			String l_reason = ex.getMessage();
			String l_message;
			// Exact message match. These two texts are replaced by localized resource texts, and
			// any other message is passed through unchanged.
			if ("Value too low".equals(l_reason))
				l_message = Resources.getText("TYPE_SCALAR_VALUE_TOO_LOW");
			else if ("Value too high".equals(l_reason))
				l_message = Resources.getText("TYPE_SCALAR_VALUE_TOO_HIGH");
			else
				l_message = ex.getMessage();
			throw new TypeCheckException(l_message, ex); 
		}
		catch (DAException ex)
		{
			// Reached only after the DAInvalidValueException clause, so range errors keep their
			// translated message. Connection failures become NapiException; every other DA failure
			// becomes TypeCheckException.
			if (ex instanceof DAConnectionException)
				throw new NapiException(ex);
			else
				throw new TypeCheckException(ex);
		}
	}
	
	
    /**
     * Not supported anymore.
     * 
	 * @param data byte array containing the raw data received from the device
	 * @param startAt 	the position within data, where to start reading
	 * @param trafo	the ILegacyTransformer used to transform the received (byte-representation) to the real (object) data
	 * @return never returns
	 * @throws UnsupportedOperationException always
	 */
	public int setEventData(byte[] data, int startAt, ILegacyTransformer trafo) throws TypeCheckException
	{
		throw new UnsupportedOperationException("This method is not supported anymore");
	}
	
    /**
     * Not supported anymore.
     * 
	 * @param data byte array containing the raw data received from the device
	 * @param startAt 	the position within data, where to start reading
	 * @param trafo	the ILegacyTransformer used to transform the received (byte-representation) to the real (object) data
	 * @return never returns
	 * @throws UnsupportedOperationException always
	 */
	public int setUploadData(byte[] data, int startAt, ILegacyTransformer trafo) throws TypeCheckException
	{
		throw new UnsupportedOperationException("This method is not supported anymore");
	}

	/**
	 * Not supported anymore.
     * 
	 * @param trafo	the ILegacyTransformer used to transform the internal (a java object) to the device (a byte array)
	 * @return never returns
	 * @throws UnsupportedOperationException always
	 */
	public byte[] getDownloadData(ILegacyTransformer trafo)
	{
		throw new UnsupportedOperationException("This method is not supported anymore");
	}
	
	/** 
	 * Redirects to managed variable object.
	 * @see IParameter#compareForSynchronism()
	 */
	public boolean compareForSynchronism()
	{
		// Delegates to checkAndUpdateSyncState, so the sync state of the variable may change as
		// part of this call.
		return m_variable.checkAndUpdateSyncState();
	}

	/** 
	 * Redirects to managed variable object.
	 * @See IParameter#commitData()
	 */
	public void commitData()
	{
		m_variable.commit();
	}

	/** 
	 * Redirects to inner maintained object.
	 * @see IParameter#addParameterListener(IParameterListener)
	 */
	public synchronized void addParameterListener(IParameterListener listener)
	{
		// A listener added without a mode gets RefreshMode.none().
		addParameterListener(listener, RefreshMode.none());		
	}

	/**
	 * Redirects to inner maintained objects.
	 * @see IParameter#addParameterListener(IParameterListener, RefreshMode)
	 */
	public synchronized void addParameterListener(IParameterListener listener, RefreshMode refreshMode)
	{
		// The listener is stored both for event delivery and for its refresh mode.
		// removeParameterListener clears both.
		m_parameterListeners.addParameterListener(listener);
		m_refreshableHelper.addRefreshMode(listener, refreshMode);			
	}

	/** 
	 * Redirects to inner maintained object.
	 * @see IParameter#removeParameterListener(IParameterListener)
	 */
	public synchronized void removeParameterListener(IParameterListener listener)
	{
		m_parameterListeners.removeListener(listener);
		m_refreshableHelper.removeRefreshMode(listener);		
	}

	/** 
	 * Redirects to inner maintained type object.
	 * @See IParameter#compareToolValueTo(Object)
	 */
	public boolean compareToolValueTo(Object value)
	{
		// Reads the current value through getToolValue, so a read failure surfaces as a
		// RuntimeException.
		return getType().compare(getToolValue(), value);
	}

	/** 
	 * Redirects to inner maintained type objects.
	 * @See IParameter#isSameTypeAs(IParameter)
	 */
	public boolean isSameTypeAs(IParameter param)
	{
		return getType().equals(param.getType());
	}

	
	/**
	 * Redirects to RefreshableHelper
	 * @See IParameter#addRefreshableListener(IRefreshableListener) 
	 */
	public synchronized void addRefreshableListener(IRefreshableListener listener)
	{
		m_refreshableHelper.addRefreshableListener(listener);
	}

	/** 
	 * Redirects to RefreshableHelper
	 * @See IParameter#removeRefreshableListener(IRefreshableListener)
	 */
	public void removeRefreshableListener(IRefreshableListener listener)
	{		
		m_refreshableHelper.removeRefreshableListener(listener);
	}

	/**
	 * Redirects to managed variable object.
	 * @See IParameter#isEventEnabled()
	 */
	public boolean isEventEnabled()
	{			
		// A parameter without an event index (-1) never reports events as enabled.
		if (getEventIndex() != -1)
		{
			return DARefreshInstruction.EVENT.equals(m_variable.getCurrentRefreshInstruction());
		}
		return false;
	}

	/** 
	 * Redirects to managed variable object.
	 * @See IParameter#getTimerInterval()
	 */
	public long getTimerInterval()
	{
					
		DARefreshInstruction l_refreshInstruction = m_variable.getCurrentRefreshInstruction();
		// No refresh instruction means an interval of 0.
		if (l_refreshInstruction == null)
			return 0;
		return l_refreshInstruction.getPeriod();
	}

	/** 
	 * Redirects to getTimerInterval. 	 
	 * @See IParameter#getCyclicInterval()
	 */	
	public long getCyclicInterval()
	{
		return getTimerInterval();
	}

	/** 
	 * Redirects to inner maintained object.
	 * @See IParameter#convertValueToString(Object)
	 */
	public String convertValueToString(Object value)
	{
		return getType().toString(value);
	}

	/** 
	 * Redirects to inner maintained object
	 * @See IParameter#convertStringToValue(String)
	 */
	public Object convertStringToValue(String string) throws TypeCheckException
	{
		return getType().fromString(string);
	}

	/** 
	 * Redirects to inner maintained objects
	 * @See IParameter#addLoggableListener(ILoggableListener, RefreshMode)
	 */
	public void addLoggableListener(ILoggableListener listener, RefreshMode refreshMode)
	{
		// Like parameter listeners, loggable listeners are stored twice: in the logger support and
		// with their refresh mode.
		m_loggableListeners.addLoggableListener(listener);
		m_refreshableHelper.addRefreshMode(listener, refreshMode);
	}

	/**
	 * Redirects to inner maintained objects.
	 * @See IParameter#removeLoggableListener(ILoggableListener)
	 */
	public void removeLoggableListener(ILoggableListener listener)
	{
		m_loggableListeners.removeLoggableListener(listener);
		m_refreshableHelper.removeRefreshMode(listener);
	}

	/** 
	 * Redirects to managed variable object.
	 * @See IParameter#getVisibilityUserLevel()
	 */
	public UserLevel getVisibilityUserLevel() 
	{											
		return m_variable.getCoreVisibilityUserLevel();
	}

	/**
	 * Returns the array passed to the constructor itself, so the caller and this object share it.
	 */
	public String[] getRefreshRelations() 
	{												
		return m_refreshRelations;
	}

	/**
	 * Redirects to managed variable object. 
	 * @see IParameter#setWritable(boolean)
	 */
	public void setWritable(boolean writable)
	{
		m_variable.setWritable(writable);
	}
	
	/**
	 * Redirects to managed variable object.
	 * @see IParameter#isWritable()
	 */
	public boolean isWritable()
	{
		return m_variable.isWritable();
	}

	/** 
	 * Returns the name to use when parsing a legacy format file. 
	 * May differ from the CID common name which
	 * is in getName() e.g. due to NAPI specific capitalization.
	 * @see IParameter#getCommunicationName()
	 */
	public final String getCommunicationName()
	{
		// Null for every parameter built by the factory methods, since all of them pass null.
		return m_communicationName;
	}

	/**
	 * @param type the parameter type
	 * @return the communication load classification for this parameter (or a parameter with such a type)
	 */
	private static final CommunicationLoadClassification getLoadClassification(BasicType type)
	{
		/* structs and arrays are complex, everything else is simple */
		if (Boolean.TRUE.equals(type.getProperty("Struct.IsStruct"))
			|| Boolean.TRUE.equals(type.getProperty("ArrayType.IsArray")))
		{
			return CommunicationLoadClassification.COMPLEX;
		}					
		return CommunicationLoadClassification.SIMPLE;
	}
	
	/**
	 * Format: <ul>
	 * <li> <i>NAME</i> = { <i>VALUE</i> } </li>
	 * <li> <i>NAME</i>[value not available] </li>
	 * </ul>
	 * <i>NAME</i> is getName().
	 * <i>VALUE</i> is the string representation of getValue().
	 * The second form is used if the value cannot be read.
	 * 	 
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{

		// Only a TypeCheckException yields the "value not available" form; any other exception
		// from getValue propagates.
		StringBuffer l_ret = new StringBuffer();

		l_ret.append(getName());

		try 
		{								
			String l_value = getValue().toString();
			l_ret.append(" = {").append(l_value).append("}");
		} 
		catch (TypeCheckException e) 
		{
			l_ret.append("[value not available]");
		}
		return l_ret.toString();
	}

	/**
	 * The hash support flag is fixed by the constructor; all factory methods pass false.
	 */
	public boolean isHashValueSupported()
	{
		return m_variable.isHashValueSupported();
	}

	public long getHashValue()
	{
		return m_variable.getHashValue();
	}

	public void setHashValue(long hashValue)
	{
		m_variable.setHashValue(hashValue);
	}
	
	/**
	 * @return the refreshable helper object used to model the refresh functionality of the parameter
	 */
	RefreshableHelper getRefreshableHelper()
	{
		// Package-private so that classes in this package can reach the refresh model of the
		// parameter.
		return m_refreshableHelper;
	}


	/**
	 * Inner class that adapts the variable listener interface.
	 */
	private class VariableListenerAdapter extends DAVariableListener
	{

		/**
		 * Will be forwarded to parameter listeners.
		 */
		public void consistentChanged(IDAVariable source, boolean isConsistent)
		{
			// The IDAVariable source is dropped. Listeners always receive this DeviceParameter as
			// source.
			m_parameterListeners.fireConsistentChanged(DeviceParameter.this, isConsistent);
		}

		/**
		 * Will be forwarded to parameter listeners.
		 */
		public void modifiedChanged(IDAVariable source, boolean isModified)
		{
			m_parameterListeners.fireModifiedChanged(DeviceParameter.this, isModified);
		}

		/**
		 * Will be forwarded to parameter listeners.
		 */
		public void replayActiveChanged(IDAVariable source, boolean isReplayActive)
		{
			m_parameterListeners.fireReplayActiveChanged(DeviceParameter.this, isReplayActive);
		}

		/**
		 * Will be forwarded to parameter listeners.
		 */
		public void synchronChanged(IDAVariable source, boolean isSynchron)
		{
			m_parameterListeners.fireSynchronChanged(DeviceParameter.this, isSynchron);
		}

		/**
		 * Will be forwarded to parameter listeners.
		 */
		public void valueChanged(IDAVariable source, IDANode value)
		{
			// The value is passed on as the raw IDANode, not converted into a Java object.
			m_parameterListeners.fireValueChanged(DeviceParameter.this, value);
		}

		/**
		 * Will be forwarded to parameter listeners.
		 */
		public void writableChanged(IDAVariable source, boolean isWritable)
		{
			m_parameterListeners.fireWritableChanged(DeviceParameter.this, isWritable);
		}	
		
		/**
		 * Will be forwarded to parameter listeners.
		 */
		public void availableChanged(IDACidItem source, boolean isAvailable)
		{
			m_parameterListeners.fireAvailableChanged(DeviceParameter.this, isAvailable);
		}

	}
	
	/**
	 * Implementation of the log value listener interface for parameters. Forwards newly logged values
	 * to the loggable listeners.
	 *
	 */
	private class ValueLogListenerAdapter implements IValueLogListener
	{
		public void newLogValue(IDACidItem source, IDANode value, long timestamp)
		{
			// Forwards the node and timestamp unchanged, with this DeviceParameter as source.
			m_loggableListeners.fireNewLogValue(DeviceParameter.this, value, timestamp);
			
		}
	}

	/**
	 * @return the underlying variable
	 */
	public ICoreVariable getCoreVariable()
	{
		// getCoreVariable and getCoreEvent return the same object; the variable serves both roles.
		return m_variable;
	}

	/**
	 * @return the underlying variable
	 */
	public ICoreEvent getCoreEvent()
	{
		return m_variable;
	}

	/**
	 * @return the mutex (the CID root) of this parameter
	 */
	Object getMutex()
	{
		// Null before initialize has been called.
		return m_mutex;
	}
}
