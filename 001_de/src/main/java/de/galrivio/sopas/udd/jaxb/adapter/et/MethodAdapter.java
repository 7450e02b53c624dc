/*
 * Presents one method definition from the device description as an IMethodInType. Each property is
 * read from the JAXB element on demand, with a fixed fallback when an optional attribute is
 * absent. The parameter and return value adapters are created lazily on first request and then
 * cached in the two mutable fields. The return-value adapter is an inner class so that it can
 * reach the outer factory for struct and user-type lookups.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IParameterType;
import de.galrivio.sopas.typesystem.definition.IReturnValueType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.udd.jaxb.cid.TComplexData;
import de.galrivio.sopas.udd.jaxb.cid.TMethodIn;
import de.galrivio.sopas.udd.jaxb.cid.TVariableLink;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

import java.util.HashSet;
import java.util.Set;

/**
 * Null safe in terms of @NonNull, @Nullable, @NonEmpty.
 */
final class MethodAdapter extends TypeSystemBase implements IMethodInType {
	private static final String METHODTYPE_DEVICERESET = "DeviceReset";

	private final TMethodIn m_jaxbType;
	private final /* @NonEmpty */ String m_fullName;
	/**
	 * Both stay null until first requested, and remain null when the method has no parameter or no
	 * return value.
	 */
	private /* @Nullable */ IParameterType m_parameterType;
	private /* @Nullable */ IReturnValueType m_returnValueType;

	MethodAdapter(/* @NonNull */ final TMethodIn jaxbType,
			/* @NonNull */ final String fullName,
			/* @NonNull */ final AdapterFactory factory) {

		super(factory);
		m_jaxbType = jaxbType;
		m_fullName = fullName;
		m_parameterType = null;
		m_returnValueType = null;
	}

	@Override
	public int getInvocationAccessRef() {
		// Without an explicit access reference, invocation requires the RUN user level.
		if (m_jaxbType.getInvocationAccessRef() != null) {
			return Util.valueOf(m_jaxbType.getInvocationAccessRef());
		} else {
			return DAUserLevel.RUN.intValue();
		}
	}

	@Override
	public int getMethodIndex() {
		// -1 marks a method without an index; the same sentinel is used for a missing execution
		// timeout below.
		if (m_jaxbType.getSMIdx() == null) {
			return -1;
		} else {
			return Util.parseSopasInteger(m_jaxbType.getSMIdx());
		}
	}

	@Override
	/* @NonEmpty */
	public String getName() {
		return m_jaxbType.getName();
	}

	@Override
	/* @NonNull */
	public String getCommunicationName() {
		return m_jaxbType.getCommunicationName();
	}

	@Override
	public boolean hasParameter() {
		if (m_jaxbType.getParameter() != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	/* @Nullable */
	public IParameterType getParameter() {
		if (m_parameterType == null && hasParameter()) {
			m_parameterType = new ParameterType(m_jaxbType.getParameter(), getAdapterFactory());
		}
		return m_parameterType;
	}

	@Override
	public boolean hasReturnValue() {
		if (m_jaxbType.getReturnValue() != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	/* @Nullable */
	public IReturnValueType getReturnValue() {
		if (m_returnValueType == null && hasReturnValue()) {
			m_returnValueType = new ReturnValueType(m_jaxbType.getReturnValue());
		}
		return m_returnValueType;
	}

	@Override
	public boolean hasExecutionTimeout() {
		if (m_jaxbType.getExecutionTimeout() != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getExecutionTimeout() {
		if (!hasExecutionTimeout()) {
			return -1;
		} else {
			return Util.parseSopasInteger(m_jaxbType.getExecutionTimeout());
		}
	}

	@Override
	public boolean isAsynchronous() {
		// A missing attribute counts as false.
		return StSopasBoolean.TRUE.equals(m_jaxbType.getAsynchronous());
	}

	@Override
	/* @Nullable */
	public MethodType getMethodType() {
		// Only DeviceReset maps to DEVICE_RESET; a missing or any other method type yields NORMAL,
		// so the result is never null.
		if (m_jaxbType.getMethodType() != null
				&& METHODTYPE_DEVICERESET.equals(m_jaxbType.getMethodType().value())) {
			return IMethodInType.MethodType.DEVICE_RESET;
		} else {
			return IMethodInType.MethodType.NORMAL;
		}
	}

	@Override
	/* @Nullable */
	public Set<String> getRefreshList() {
		// A new set is built on every call and is empty rather than null when there is no refresh
		// list; repeated variable names appear once.
		final Set<String> l_refreshList = new HashSet<>();
		if (m_jaxbType.getRefreshList() != null) {
			for (final TVariableLink vl :
					m_jaxbType.getRefreshList().getVariableLink()) {
				l_refreshList.add(vl.getVariableName());
			}
			return l_refreshList;
		} else {
			return l_refreshList;
		}
	}


	private final class ReturnValueType implements IReturnValueType {
		private final TComplexData m_jaxbTypeReturnType;
		private /* @Nullable */ IStructType m_struct;

		ReturnValueType(/* @NonNull */ final TComplexData jaxbType) {
			m_jaxbTypeReturnType = jaxbType;
		}

		@Override
		/* @Nullable */
		public final IStructType getStruct() {
			// Resolved once. An inline struct is created by the factory, and a user type must
			// resolve to a struct. A non-struct user type throws IllegalStateException, and so
			// does a return value with neither.
			if (m_struct == null) {
				if (m_jaxbTypeReturnType.getStruct() != null) {
					m_struct = (IStructType) getAdapterFactory().createTypeElement(
							m_jaxbTypeReturnType.getStruct());
				} else if (m_jaxbTypeReturnType.getUserType() != null) {
					final ITypeElement l_userType = getAdapterFactory().getUserType(
							m_jaxbTypeReturnType.getUserType());
					if (l_userType instanceof IStructType) {
						m_struct = (IStructType) getAdapterFactory().getUserType(
							m_jaxbTypeReturnType.getUserType());
					} else {
						throw new IllegalStateException("UserType is not a struct");
					}
				} else {
					throw new IllegalStateException();
				}
			}
			return m_struct;
		}

		@Override
		public boolean hasDefaultValue() {
			// True exactly when the element carries a default value string, even an empty one.
			if (getDefaultValue() != null) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		/* @Nullable */
		public String getDefaultValue() {
			return m_jaxbTypeReturnType.getDefaultValue();
		}
	}
}
