package de.galrivio.sopas.framework.core.device.devicedefinition.conditions.evaluate;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.ICIDLookup;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base implementation of the {@link IConditionEvaluator} interface.
 * Most of the work is done by calling the method resolved by <code>getMethodNameFor</code>, which has
 * the parameters specified by <code>m_methodArgs</code> and returning a <code>m_methodResult</code>.
 * 
 */
public abstract class AbstractConditionEvaluator implements IConditionEvaluator {

	private static final Logger LOG = Logger.getLogger(AbstractConditionEvaluator.class.getName());

	/**
	 * Implementor instances by class name. After a failed load null is stored, so the next lookup
	 * finds null and tries loading again.
	 */
	private final Map<Object, Object> m_instancesByName = new HashMap<Object, Object>();
	private final Map<Object, Object> m_methodsByCondition = new HashMap<Object, Object>();

	private final Class<?>[] m_methodArgs;
	private final Class<?> m_methodResult;

	private Object m_defaultImplementor;
	private ClassLoader m_classLoader;
	private ICIDLookup m_cidLookup;

	/**
	 * Creates a new instance.
	 * 
	 * @param methodArgs
	 *            arguments of the function to call.
	 * @param methodResult
	 *            return value of the function to call.
	 * @throws IllegalArgumentException
	 *             if one of the arguments is <code>null</code>.
	 */
	public AbstractConditionEvaluator(Class<?>[] methodArgs, Class<?> methodResult) {
		if (methodArgs == null) {
			throw new IllegalArgumentException("methodArgs");
		}
		if (methodResult == null) {
			throw new IllegalArgumentException("methodResult");
		}

		// Copied so that later changes to the caller's array do not alter the signature looked up.
		m_methodArgs = methodArgs.clone();
		m_methodResult = methodResult;
	}

	@Override
	public void initialize(ICIDLookup cidLookup, ClassLoader classLoader, Object defaultImplementor) {
		// The class loader may be null; implementors are then loaded with Class.forName.
		if (cidLookup == null) {
			throw new IllegalArgumentException("cidLookup");
		} else if (defaultImplementor == null) {
			throw new IllegalArgumentException("defaultImplementor");
		}

		m_cidLookup = cidLookup;
		m_classLoader = classLoader;
		m_defaultImplementor = defaultImplementor;
	}

	@Override
	public void terminate() {
		// Only the default implementor is released; cached implementor instances stay.
		m_defaultImplementor = null;
	}

	/**
	 * Returns the lookup currently used by this instance.
	 * 
	 * @return lookup, <code>null</code> if not {@link #initialize(ICIDLookup, ClassLoader, Object) initialized}.
	 */
	public ICIDLookup getCidLookup() {
		return m_cidLookup;
	}

	/**
	 * Validates the method.
	 * 
	 * @param method
	 *            method to validate.
	 */
	protected void validateMethod(Method method) {
		Class<?> l_returnType = method.getReturnType();
		// A mismatch is only logged and the method is still used. Boolean.TYPE and Boolean.class
		// are not equal, so a method returning Boolean fails a check for boolean.
		if (!m_methodResult.equals(l_returnType)) {
			String l_msg = MessageFormat.format("Invalid method: result type is {0} (expected {1}).", l_returnType.getName(),
					m_methodResult.getName());
			LOG.log(Level.SEVERE, l_msg);
		}
	}

	/**
	 * Returns the object to call the method of.
	 * 
	 * @param condition
	 *            the parameter object representing the condition.
	 * @return object to call, <code>null</code> if the implementing class could not be loaded or instantiated
	 *         (the error is logged).
	 */
	private Object getMethodImplementor(IConditionInfo condition) {
		String l_implementorName = condition.getImplementorName();
		// Null or empty implementor name selects the default implementor.
		if (l_implementorName == null || l_implementorName.length() == 0) {
			return m_defaultImplementor;
		}

		Object l_result = m_instancesByName.get(l_implementorName);
		if (l_result == null) {
			try {
				if (m_classLoader != null) {
					// newInstance needs an accessible no-argument constructor.
					l_result = m_classLoader.loadClass(l_implementorName).newInstance();
				} else {
					l_result = Class.forName(l_implementorName).newInstance();
				}
			} catch (ClassNotFoundException e) {
				LOG.log(Level.SEVERE, "Error loading class ".concat(l_implementorName), e);
			} catch (InstantiationException e) {
				LOG.log(Level.SEVERE, "Error instantiating ".concat(l_implementorName), e);
			} catch (IllegalAccessException e) {
				LOG.log(Level.SEVERE, "Error accessing ".concat(l_implementorName), e);
			}

			m_instancesByName.put(l_implementorName, l_result);
		}

		return l_result;
	}

	/**
	 * Returns the {@link Method} to call for the given condition.
	 * 
	 * @param condition
	 *            the parameter object representing the condition.
	 * @return method to call, never <code>null</code>.
	 * @throws NullPointerException
	 *             if <code>condition</code> is <code>null</code>.
	 * @throws RuntimeException
	 *             in case of errors.
	 * @see #getMethodImplementor(IConditionInfo)
	 * @see #getMethodNameFor(IConditionInfo)
	 */
	private Method getMethod(IConditionInfo condition) {
		if (condition == null) {
			throw new NullPointerException("condition");
		}

		Method l_result = (Method) m_methodsByCondition.get(condition);
		if (l_result == null) {
			Object l_implementor = getMethodImplementor(condition);
			String l_methodName = getMethodNameFor(condition);
			// If the implementor could not be loaded it is null here and getClass throws
			// NullPointerException.
			Class<?> l_implementingClass = l_implementor.getClass();
			try {
				// Only public methods are found, and the parameter types must match m_methodArgs
				// exactly.
				l_result = l_implementingClass.getMethod(l_methodName, m_methodArgs);
				validateMethod(l_result);
				m_methodsByCondition.put(l_methodName, l_result);
			} catch (NoSuchMethodException e) {
				StringBuffer l_sig = new StringBuffer();
				l_sig.append(l_implementingClass.getName()).append('.');
				l_sig.append(l_methodName);
				l_sig.append('(');
				for (int i = 0; i < m_methodArgs.length; i++) {
					l_sig.append(m_methodArgs[i].getName());
					if (i < m_methodArgs.length - 1) {
						l_sig.append(", ");
					}
				}
				l_sig.append(')');

				LOG.log(Level.SEVERE, "Method ".concat(l_sig.toString()).concat(" not found."), e);
				// A missing method is fatal, unlike an exception thrown by the method itself.
				throw new RuntimeException(e);
			}
		}

		return l_result;
	}

	/**
	 * Returns the name of the method to call for the given condition.
	 * 
	 * @param condition
	 *            the parameter object representing the condition.
	 * @return name, never <code>null</code>.
	 */
	protected abstract String getMethodNameFor(IConditionInfo condition);

	/**
	 * Calls the method representing the condition, or returns the default result if the method throws an exception.
	 * 
	 * @param condition
	 *            the parameter object representing the condition.
	 * @param args
	 *            the arguments for the method to evaluate.
	 * @param defaultResult
	 *            the value to return if the method throws an exception.
	 */
	protected final Object callMethod(IConditionInfo condition, Object[] args, Object defaultResult) {
		Object l_implementor = getMethodImplementor(condition);
		Method l_method = getMethod(condition);

		if (LOG.isLoggable(Level.INFO)) {
			LOG.log(Level.INFO, "Calling method {0}.", l_method.toString());
		}

		try {
			// Exceptions thrown inside the condition method arrive wrapped in
			// InvocationTargetException and yield defaultResult; argument or access errors are
			// rethrown.
			return l_method.invoke(l_implementor, args);
		} catch (InvocationTargetException e) {
			LOG.log(Level.SEVERE, "Method returned an exception".concat(l_method.toString()), e.getCause());
			return defaultResult;
		} catch (IllegalArgumentException e) {
			LOG.log(Level.SEVERE, "Error calling ".concat(l_method.toString()), e);
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			LOG.log(Level.SEVERE, "Error calling ".concat(l_method.toString()), e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean evaluate(IConditionInfo condition) {
		// A null parameter name means no value is replaced.
		return evaluate(condition, (String) null, (Object) null);
	}

	@Override
	public boolean evaluate(IConditionInfo conditionInfo, Map<String, IDANode> variableValues, Map<String, ITypeElement> types) {
		// Any failure here, including missing values or a non-Boolean result, gives false rather
		// than the condition's default result.
		try {
			Map<String, Object> l_args = new HashMap<String, Object>();
			for (String l_key : conditionInfo.getInputParameters()) {
				IDANode l_node = variableValues.get(l_key);
				// Falls back to the name after the last dot, e.g. "a.b.c" is looked up as "c".
				if (l_node == null) {
					l_node = variableValues.get(simplifyCIDItemName(l_key));
				}
				// The type is always looked up by the full key, never by the shortened name.
				l_args.put(l_key, new NodeConverter().node2object(l_node, types.get(l_key)));
			}

			for (String l_key : conditionInfo.getInputConditions()) {
				IDANode l_node = variableValues.get(l_key);
				// Input conditions have no short-name fallback; a missing node throws and ends in
				// false.
				l_args.put(l_key, l_node.getBoolean());
			}

			Boolean l_defaultResult = conditionInfo.getDefaultResult();

			// The method receives a single Map argument, matching a signature of one Map
			// parameter.
			Object l_result = callMethod(conditionInfo, new Object[] { l_args }, l_defaultResult);

			return mapResultToBoolean(conditionInfo, l_result);
		} catch (Exception e) {
			return false;
		}
	}

	private static String simplifyCIDItemName(String name) {
		// Names without a dot are returned unchanged.
		if (name.indexOf(".") < 0) {
			return name;
		} else {
			return name.substring(name.lastIndexOf(".") + 1);
		}
	}

	@Override
	public boolean evaluate(IConditionInfo condition, String parameterName, Object value) {
		Object[] l_argArray = buildArguments(condition, parameterName, value);

		Boolean l_defaultResult = condition.getDefaultResult();

		Object l_result = callMethod(condition, l_argArray, l_defaultResult);

		return mapResultToBoolean(condition, l_result);
	}

	/**
	 * Maps the condition's result to an boolean state (<code>true</code> or <code>false</code>).
	 * Performs a cast of <code>result</code> to <code>Boolean</code>.
	 * 
	 * @param condition
	 *            the condition representing the method which has been called.
	 * @param result
	 *            the result returned after calling the condition's method.
	 * @return <code>result</code> as <code>boolean</code> value.
	 * @see #callMethod(IConditionInfo, Object[], Object)
	 */
	protected boolean mapResultToBoolean(IConditionInfo condition, Object result) {
		// Null or any non-Boolean result throws; the map-based evaluate turns this into false, the
		// other variants pass it on.
		if (result instanceof Boolean) {
			return ((Boolean) result).booleanValue();
		} else {
			LOG.log(Level.SEVERE, "Result of Method {0} result was not a Boolean!", condition.getName());
			throw new RuntimeException();
		}
	}

	/**
	 * Creates the arguments for the method specified by the condition.
	 * 
	 * @param condition
	 *            the parameter object representing the condition.
	 * @param parameterName
	 *            the name of the parameter to replace to modify the condition's state or <code>null</code> if no simulation to be done.
	 * @param value
	 *            the value to set for the parameter given by <code>parameterName</code> if exists, <code>null</code> otherwise.
	 * @return array of objects to be passed to the method.
	 * @throws RuntimeException
	 *             in case of errors.
	 */
	protected abstract Object[] buildArguments(IConditionInfo condition, String parameterName, Object value);

}
