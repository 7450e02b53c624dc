package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.typesystem.definition.IParameterType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.udd.jaxb.cid.TComplexData;

final class ParameterType extends TypeSystemBase implements IParameterType {
	private final TComplexData m_jaxbType;
	private /* @Nullable */ IStructType m_struct;

	ParameterType(/* @NonNull */ final TComplexData jaxbType,
			/* @NonNull */ final AdapterFactory adapterFactory) {

		super(adapterFactory);
		m_jaxbType = jaxbType;
	}

	@Override
	/* @Nullable */
	public final IStructType getStruct() {
		// An inline struct is preferred over a user type, and the resolved struct is kept for
		// later calls.
		if (m_struct == null) {
			if (m_jaxbType.getStruct() != null) {
				m_struct = (IStructType) getAdapterFactory().createTypeElement(
						m_jaxbType.getStruct());
			} else if (m_jaxbType.getUserType() != null) {
				final ITypeElement l_userType = getAdapterFactory().getUserType(
						m_jaxbType.getUserType());
				// A user type that is not a struct, or data with neither a struct nor a user type,
				// throws IllegalStateException.
				if (l_userType instanceof IStructType) {
					m_struct =
						(IStructType) getAdapterFactory().getUserType(m_jaxbType.getUserType());
				} else {
					throw new IllegalStateException("UserType is not a struct");
				}
			} else {
				throw new IllegalStateException();
			}
		}
		return m_struct;
	}

	/**
	 * Indicates if there is a default value for the parameter.
	 * @return boolean value representing if there is a default value or not
	 */
	@Override
	public boolean hasDefaultValue() {
		if (getDefaultValue() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the default value for the struct definition.
	 * @return String value representing the default value of the parameter.
	 */
	@Override
	/* @Nullable */
	public String getDefaultValue() {
		return m_jaxbType.getDefaultValue();
	}
}
