package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAEnum;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCIDEnumMapping;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXEnumConverter;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-way mapping between enum constants and device choices. It only covers constants whose
 * annotated code exists in the device enum.
 */
public class EnumConverter<T extends Enum<T>> implements IDFXEnumConverter<T> {
	private final Class<T> m_enumClass;

	private final List<T> m_values;

	private final Map<T, IDAChoice> m_enumToChoice;

	private final Map<IDAChoice, T> m_choiceToEnum;

	/**
	 * Creates a new EnumConverter for an enum class
	 * Each constant of the enum class has to provide an DFXCIDEnumMapping annotation linking the enum constant to the enum stored at the device.
	 *
	 * @param enumClass - the enum class
	 * @param deviceEnum - the device enum to map
	 */
	public EnumConverter(Class<T> enumClass, IDAEnum deviceEnum) {
		this.m_enumClass = enumClass;
		this.m_enumToChoice = new HashMap<>();
		this.m_choiceToEnum = new HashMap<>();
		this.m_values = new ArrayList<>();

		Enum[] l_enumConstants = m_enumClass.getEnumConstants();

		// Each constant is paired with its field by name.
		for (int i = 0; i < l_enumConstants.length; ++i) {
			T l_enumValue = (T) l_enumConstants[i];
			Field l_field = getConstantField(l_enumValue);
			// Every constant needs the annotation, even one the device does not support. A single
			// missing annotation makes construction fail.
			if (!l_field.isAnnotationPresent(DFXCIDEnumMapping.class)) {
				throw new IllegalArgumentException(String.format("Missing annotation %s at enum constant %s.%s", DFXCIDEnumMapping.class.getName(), l_enumValue.getClass().getName(), l_enumValue.name()));
			}

			DFXCIDEnumMapping l_annotation = l_field.getAnnotation(DFXCIDEnumMapping.class);
			int l_cidEnumValue = l_annotation.value();
			IDAChoice l_choice = deviceEnum.getChoice(l_cidEnumValue);

			// Had the device an appropriate entry for the mapping?
			if (l_choice != null) {
				// Yes - add t to values
				m_values.add(l_enumValue);

				// add a mapping from enum to choice
				m_enumToChoice.put(l_enumValue, l_choice);
				// Constants without a device choice are left out of values() and of both maps. If
				// two constants share a code, the later one wins in choiceToEnum.
				m_choiceToEnum.put(l_choice, l_enumValue);
			}
		}
	}

	private Field getConstantField(T constant) {
		try {
			return m_enumClass.getField(constant.name());
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Gets the list of enum constants of the enum class
	 *
	 * @return the values, that are defined
	 */
	public final T[] values() {
		// Returns a fresh array of only the mapped constants in declaration order. It is empty if
		// none matched.
		return m_values.toArray((T[]) Array.newInstance(m_enumClass, m_values.size()));
	}

	@Override
	public T toEnum(IDAChoice node) {
		// Returns null for a choice that has no mapped constant.
		return m_choiceToEnum.get(node);
	}

	@Override
	public IDAChoice fromEnum(T value) {
		return m_enumToChoice.get(value);
	}
}
