package de.galrivio.sopas.datalogger.apiimpl.config;

import de.galrivio.sopas.datalogger.api.config.ILogItem;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

/**
 * LogItem represents one value to be logged.<br>
 * 
 */
public class LogItem implements ILogItem, Cloneable {
	/**
	 * The name is fixed at construction and may be null. Equality and hashing rely on it alone.
	 */
	private final String m_variableName;
	private ITypeElement m_typeElement;
	private IDAVariable m_variable;

	/**
	 * Creates a LogItem with the specified name. <br>
	 * The name of the variable should be set otherwise an empty log item is useless. <br>
	 * 
	 * @param variableName Name of the variable
	 */
	public LogItem(String variableName) {
		this(variableName, null);
	}

	/**
	 * Sets the type description for this log item.<br>
	 * This method can only be called if there was no type element provided in the factory method.
	 * 
	 * @param typeElement Type element if no type element was passed to the factory method.
	 */
	public void setTypeElement(ITypeElement typeElement) {
		// The type element can be set only once. With assertions enabled, a second call fails;
		// without them, it is ignored and the first value stays.
		assert m_typeElement == null;
		if (m_typeElement == null) {
			m_typeElement = typeElement;
		}
	}

	/**
	 * Creates a LogItem with the specified name and type. <br>
	 * The name of the variable should be set otherwise an empty log item is useless. <br>
	 * The type element is a hint to interpret the raw data. Otherwise the data of a group job can not be split into
	 * meaningful parts.<br>
	 * 
	 * @param variableName Name of the variable
	 * @param typeElement Type description optional.
	 */
	public LogItem(String variableName, ITypeElement typeElement) {
		m_variableName = variableName;
		m_typeElement = typeElement;
	}

	@Override
	public LogItem clone() {
		// The clone shares the name, type element and bound variable with this item. It is a
		// separate object, so unbinding the clone leaves this item bound.
		LogItem l_clone = new LogItem(m_variableName, m_typeElement);
		if (m_variable != null) {
			l_clone.bind(m_variable);
		}
		return l_clone;
	}

	/** @return Returns the associated variable name. */
	public String getName() {
		return m_variableName;
	}

	/** @return Returns the associated type element. */
	public ITypeElement getTypeElement() {
		return m_typeElement;
	}

	/** Binds the specified variable to this log item. */
	public void bind(IDAVariable variable) {
		m_variable = variable;
	}

	/** Removes the associated variable. */
	public void unbind() {
		m_variable = null;
	}

	@Override
	public String getVariableName() {
		return m_variableName;
	}

	@Override
	public boolean isBound() {
		// An item counts as bound exactly while a variable is set.
		if (m_variable != null) {
			return true;
		}
		return false;
	}

	@Override
	public IDAVariable getVariable() {
		return m_variable;
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int l_result = 1;
		// Only the variable name is hashed, which matches equals. Two items with the same name are
		// equal whatever their type element or binding.
		l_result = PRIME * l_result + ((m_variableName == null) ? 0 : m_variableName.hashCode());
		return l_result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final LogItem l_other = (LogItem) obj;
		if (m_variableName == null) {
			if (l_other.m_variableName != null)
				return false;
		} else if (!m_variableName.equals(l_other.m_variableName))
			return false;
		return true;
	}
}
