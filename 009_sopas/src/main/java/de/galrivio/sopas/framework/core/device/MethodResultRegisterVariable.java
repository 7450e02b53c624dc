/*
 * Exposes the result register of a device method as a device parameter. Reads fetch the register
 * node from the inherited register and convert it with NodeConverter, using the method's
 * return-value struct as the target type. Writes convert the other way and store the node back
 * into the register. Each added IParameterListener is wrapped in a DAMethodResultRegisterListener
 * and kept in m_listeners, so that removal can pass the same delegate object back to the register.
 * The modification, sync, replay and timestamp queries, and two of the setValue variants, throw
 * UnsupportedOperationException.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAMethodResultRegisterListener;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.common.IParameterListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.staticimpl.StructType;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is an implementation of the {@link IDeviceParameter} interface for 
 * {@link IDAMethod}s. This class only delegates all
 * operations to existing implementation and translates exceptions accordingly.
 * 
 * All function calls to this variable runs to the result register of the method.
 * <p>
 * This is a special variable. The following functions are only a dummy-implementations and not suited:
 * <li>{@link #getTimeStamp()}
 * <li>{@link #isComplexType()}
 * </p>
 */
public class MethodResultRegisterVariable extends MethodRegisterVariable
{
    /** Suffix to append to the name of the method for this variable. */
    private static final String SUFFIX = "MethodResult";

    /** map from all parameter listeners to their respective delegate parameter listener */
    private final Map<IParameterListener, DAMethodResultRegisterListener> m_listeners = new HashMap<IParameterListener, DAMethodResultRegisterListener>();

    /**
     * Instantiates a new method result register variable.
     * 
     * @param register the DA node
     * @param method the (core) method
     */
    public MethodResultRegisterVariable(IDALegacyMethodRegister register, ICoreMethod method)
    {
        super(register, method);
    }

    @Override
    protected String getSuffix()
    {
        return SUFFIX;
    }

    @SuppressWarnings("boxing")
    @Override
    public Object getValue() throws TypeCheckException
    {
        // A DAException raised while reading the register or converting its node is rethrown
        // wrapped in a TypeCheckException.
        try
        {
            IDANode l_node = m_register.getResultRegister(m_method);
			// A method without a return value yields null, even though its register node was
			// already fetched.
			if(!m_method.getType().hasReturnValue())
			{
				return null;
			}
            return new NodeConverter().node2object(l_node, m_method.getType().getReturnValue().getStruct());
        }
        catch (DAException e)
        {
            throw new TypeCheckException(e);
        }
    }

    @SuppressWarnings("boxing")
    @Override
    public boolean isModified()
    {
        throw new UnsupportedOperationException();
    }

    @SuppressWarnings("boxing")
    @Override
    public boolean isInSync()
    {
        throw new UnsupportedOperationException();
    }

    @SuppressWarnings("boxing")
    @Override
    public boolean isReplayActive()
    {
        throw new UnsupportedOperationException();
    }

    // setter
    @SuppressWarnings("boxing")
    @Override
    public void setValue(Object newValue) throws TypeCheckException, NapiException
    {
        try
        {
            // The node that is written depends on the return value. With one, the object is
            // converted against the return struct, using its default value as the base. Without
            // one, it is converted against an empty struct with no default.
            IDANode l_value = null;
			if(m_method.getType().hasReturnValue())
			{
				l_value = new NodeConverter().object2node(newValue, m_method.getType().getReturnValue().getStruct(), m_method.getType().getReturnValue().getDefaultValue());
			}
			else
			{
				l_value = new NodeConverter().object2node(newValue, new StructType.Builder().build(), null);
			}
            // Reached only after conversion succeeded. A DAException from either step is thrown
            // as TypeCheckException.
            m_register.setResultRegister(m_method, l_value);
        }
        catch (DAException e)
        {
            throw new TypeCheckException(e);
        }
    }

    // UnsupportedOperationException
    @SuppressWarnings("boxing")
    @Override
    public void setValue(Object newValue, UserLevel userLevel, String password, boolean storePassword) throws TypeCheckException, NapiException
    {
        // The variant that takes a user level and password is not supported for result registers.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     * 
     * Sets the value of the child node of the result register
     * at the given location.
     */
    @Override
    public void setValue(String locationString, Object newValue) throws TypeCheckException, NapiException
    {
        // The register is fetched outside the try block. A path, type or value error on the child
        // is only printed, and the call then returns normally without throwing.
        IDANode l_resultRegister = m_register.getResultRegister(m_method);
		try
        {
            IDANode l_child = l_resultRegister.getChild(locationString);
            l_child.setValue(newValue);
        }
        catch (DAInvalidPathException e)
        {
            e.printStackTrace();
        }
        catch (DAInvalidTypeException e)
        {
            e.printStackTrace();
        }
        catch (DAInvalidValueException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * {@inheritDoc}
     * 
     * This method is not supported.
     */
    @Override
    public void setValue(Object container, String locationString, Object newValue) throws TypeCheckException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addParameterListener(IParameterListener listener)
    {
        // Registering without a mode is the same as registering with RefreshMode.none().
        addParameterListener(listener, RefreshMode.none());
    }

    @Override
    public void addParameterListener(final IParameterListener listener, RefreshMode refreshMode)
    {
        // Each listener gets one delegate, which is reused on later adds. The register is still
        // asked to add the delegate on every call, including calls that reuse it.
        DAMethodResultRegisterListener l_listenerDelegate = m_listeners.get(listener);

        if (l_listenerDelegate == null)
        {
            l_listenerDelegate = new DAMethodResultRegisterListener()
            {

                @Override
                public void resultRegisterChanged(IDAMethod method, IDANode node)
                {
                    // The register can report changes for any method, so events are matched to
                    // this variable's method by comparing method names.
                    if (method.getName().equals(m_method.getName()))
                    {
						try
						{
							Object l_node2object;
							// As in setValue, a method without a return value is converted against
							// an empty struct.
							if(m_method.getType().hasReturnValue())
							{
								l_node2object = new NodeConverter().node2object(node, m_method.getType().getReturnValue().getStruct());
							}
							else
							{
								l_node2object = new NodeConverter().node2object(node, new StructType.Builder().build());
							}
							// The converted value is reported with this variable as the source
							// parameter.
							listener.valueChanged(MethodResultRegisterVariable.this, l_node2object);
						}
						catch (DAInvalidTypeException e)
						{
							// If the conversion fails, the error is printed and the listener is
							// not called for that change.
							e.printStackTrace();
						}
                    }
                }
            };
            m_listeners.put(listener, l_listenerDelegate);
        }

        m_register.addMethodResultRegisterListener(l_listenerDelegate);
    }

    @Override
    public void removeParameterListener(IParameterListener listener)
    {
        // Removing a listener that was never added does nothing. Otherwise the map entry is
        // dropped and the same delegate is unregistered from the register.
        DAMethodResultRegisterListener l_listenerDelegate = m_listeners.get(listener);
        if (l_listenerDelegate != null)
        {
            m_listeners.remove(listener);
            m_register.removeMethodResultRegisterListener(l_listenerDelegate);
        }
    }

    @SuppressWarnings("boxing")
    @Override
    public long getTimeStamp()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getProperty(String location, String key)
    {
        // The default value is built by converting a fresh result node from createResult. A
        // conversion error is ignored, which leaves the default as null.
        Object l_defaultValue = null;
		try
		{
			if(!m_method.getType().hasReturnValue())
			{
				return null;
			}
			l_defaultValue = new NodeConverter().node2object(m_method.createResult(), m_method.getType().getReturnValue().getStruct());
		}
		catch (DAInvalidTypeException e)
		{
		}
		// The else branch handles any key other than "DefaultValue". It also handles
		// "DefaultValue" itself when the default could not be built: that key is then looked up as
		// an ordinary property on the subtype at location.
		if("DefaultValue".equals(key) && l_defaultValue != null)
        {
			try
			{
				// A TypeCheckException raised while reading the location inside the default is
				// ignored, and the method returns null at its end.
				return getValue(l_defaultValue, location );
			}
			catch (TypeCheckException e)
			{
			}
        }
		else 
		{
			ITypeElement l_type = m_method.getType().getReturnValue().getStruct();
			// The return struct is converted to a BasicType and the location is resolved inside
			// it. A location with no matching subtype gives null.
			BasicType l_subType = TypeConverter.getType(l_type).getSubType(location);
			if(l_subType == null)
			{
				return null;
			}
			return l_subType.getProperty(key);
		}
		return null;
    }

    public BasicType getType()
    {
		// Without a return value there is no type to describe, so null is returned.
		if(m_method.getType().hasReturnValue())
		{
			return TypeConverter.getType(m_method.getType().getReturnValue().getStruct());
		}
		return null;
    }
	
    public boolean isComplexType()
    {
        return false;
    }
}
