/*
 * Exposes the argument register of a legacy device method as a device parameter. Values are read
 * from and written to the register using the method's parameter struct type, and NodeConverter
 * converts between register nodes and plain objects. Field-level reads and writes go through
 * AccessHelper; a field write reads the whole struct, changes the field, then writes the whole
 * struct back. Each parameter listener gets one register-listener delegate, which passes on only
 * events for this method's name.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAMethodArgumentRegisterListener;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.common.IParameterListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.AccessHelper;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.HashMap;
import java.util.Map;

/**
 * MethodArgumentRegisterVariable gives access to the additional arguments of a legacy method
 * of a device.
 */
public class MethodArgumentRegisterVariable extends MethodRegisterVariable {

	/**
	 * Appended by the base getName, so names take the form methodName.MethodArg.
	 */
	private static final String SUFFIX = "MethodArg";

	/**
	 * Keeps the delegate created for each parameter listener so that removeParameterListener can
	 * unregister that same delegate object.
	 */
	private final Map<IParameterListener, DAMethodArgumentRegisterListener> m_listeners //
	= new HashMap<IParameterListener, DAMethodArgumentRegisterListener>();

	/**
	 * Constructor.
	 * 
	 * @param register reference
	 * @param method reference
	 */
	public MethodArgumentRegisterVariable(IDALegacyMethodRegister register,
			ICoreMethod method) {
		super(register, method);
	}

	@Override
	protected String getSuffix() {
		return SUFFIX;
	}

	@Override
	public Object getValue() throws TypeCheckException {
		// A method without a parameter has no argument struct, so null is returned without
		// touching the register.
		if (!m_method.getType().hasParameter())
			return null;

		try {
			IDANode l_node = m_register.getArgumentRegister(m_method);
			Object l_value = new NodeConverter().node2object(l_node, m_method
					.getType().getParameter().getStruct());

			return l_value;
		} catch (DAException e) {
			throw new TypeCheckException(e);
		}
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean isInSync() {
		return false;
	}

	@Override
	public boolean isReplayActive() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setValue(Object newValue) throws TypeCheckException,
			NapiException {
		try {
			// The parameter's default value is passed to the converter along with the struct type.
			IDANode l_value = new NodeConverter().object2node(newValue, m_method.getType().getParameter().getStruct(), m_method.getType().getParameter().getDefaultValue());
			m_register.setArgumentRegister(m_method, l_value);
		} catch (DAException e) {
			// Every device-access failure from conversion or the register write is reported as
			// TypeCheckException.
			throw new TypeCheckException(e);
		}
	}

	@Override
	public void setValue(Object newValue, UserLevel userLevel, String password,
			boolean storePassword) throws TypeCheckException, NapiException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setValue(String location, Object newValue)
			throws TypeCheckException, NapiException {
		Object l_temp = getValue();

		// An empty location on a scalar value is written directly; otherwise the field is set
		// inside the struct just read and the whole struct is written back, so one field write
		// costs a full read and a full write.
		if (location.equals("") && AccessHelper.isBasicType(l_temp)) {
			setValue(newValue);
		} else {
			setValue(l_temp, location, newValue);
			setValue(l_temp);
		}
	}

	@Override
	public void setValue(Object container, String location, Object value)
			throws TypeCheckException {
		AccessHelper.setValue(this, container, location, value);
	}

	@Override
	public void addParameterListener(IParameterListener listener) {
		addParameterListener(listener, RefreshMode.none());
	}

	@Override
	public void addParameterListener(final IParameterListener listener,
			RefreshMode refreshMode) {
		DAMethodArgumentRegisterListener l_listenerDelegate = m_listeners
				.get(listener);
		if (l_listenerDelegate == null) {
			// Forward argument register changes of this method only
			l_listenerDelegate = new DAMethodArgumentRegisterListener() {
				public void argumentRegisterChanged(IDAMethod method, IDANode node) {
					// The register reports argument changes for its methods through this listener,
					// so events are matched by method name and those for other methods are
					// dropped.
					if (method.getName().equals(m_method.getName())) {
						try {
							Object l_node2object = new NodeConverter().node2object(node, m_method.getType().getParameter().getStruct());
							listener.valueChanged(MethodArgumentRegisterVariable.this, l_node2object);
						} catch (DAInvalidTypeException e) {
							// TODO wait for exception handling
							e.printStackTrace();
						}
					}
				}
			};
			m_listeners.put(listener, l_listenerDelegate);
		}

		// The delegate is registered with the register on every call, whether it was just created
		// or reused from the map.
		m_register.addMethodArgumentRegisterListener(l_listenerDelegate);
	}

	@Override
	public void removeParameterListener(IParameterListener listener) {
		DAMethodArgumentRegisterListener l_listenerDelegate = m_listeners
				.get(listener);

		if (l_listenerDelegate != null) {
			m_listeners.remove(listener);
			m_register.removeMethodArgumentRegisterListener(l_listenerDelegate);
		}
	}

	@Override
	public long getTimeStamp() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getProperty(String location, String key) {
		// The default comes from a freshly created argument set converted to the parameter struct;
		// a conversion failure leaves it null.
		Object l_defaultValue = null;
		try {
			l_defaultValue = new NodeConverter().node2object(m_method.createArgs(), m_method.getType().getParameter().getStruct());
		} catch (DAInvalidTypeException ex) {
			l_defaultValue = null;
		}
		// For key "DefaultValue" with a field location, that field of the default struct is
		// returned, or null if navigation fails; if no default could be built, the lookup falls
		// through to the type properties.
		if ("DefaultValue".equals(key) && l_defaultValue != null) {
			try {
				return getValue(l_defaultValue, location);
			} catch (TypeCheckException ex) {
				return null;
			}
		}

		// Other keys, such as MinValue, come from the subtype at the location; a location with no
		// subtype yields null.
		ITypeElement l_type = m_method.getType().getParameter().getStruct();
		BasicType l_subType = TypeConverter.getType(l_type).getSubType(location);
		if (l_subType == null)
			return null;
		return l_subType.getProperty(key);
	}

	//FW2 support
	public BasicType getType() {
		return TypeConverter.getType(m_method.getType().getParameter()
				.getStruct());
	}

	public boolean isComplexType() {
		return false;
	}

}
