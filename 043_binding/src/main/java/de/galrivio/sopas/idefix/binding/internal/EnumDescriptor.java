/*
 * Describes an enum-typed device item by mapping a Java enum class onto the device's choice list.
 * The constructor reads the default node once, builds an EnumConverter from the enum in its choice
 * attributes, and converts the default choice into a Java constant. values() lists only the
 * constants whose mapped choice exists on the device. Values created by the factory methods refer
 * back to this descriptor.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAEnum;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXEnumConverter;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXEnumDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXEnumValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyEnumValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

final class EnumDescriptor<T extends Enum<T>> extends DescriptorBase<T> implements IDFXEnumDescriptor<T> {

	// region Construction and destruction

	EnumDescriptor(Class<T> clazz, IDFXCidItem cidItem, DFXCidItemType cidItemType, String... memberPath) {
		super(clazz, cidItem, cidItemType, memberPath);

		try {
			// Probe default and enum converter
			IDANode l_defaultNode = createDefaultNode();
			IDAChoice l_defaultChoice = l_defaultNode.getChoice();
			IDAEnum l_cidEnum = l_defaultNode.getChoiceAttributes().getEnum();
			// Building the converter throws IllegalArgumentException if any constant lacks its
			// mapping annotation. Constants whose mapped choice the device lacks are left out
			// rather than rejected.
			m_enumConverter = new EnumConverter<>(clazz, l_cidEnum);
			// toEnum returns null when the default choice has no mapped constant, so
			// getDefaultValue can return null.
			m_defaultValue = m_enumConverter.toEnum(l_defaultChoice);
		} catch (DAException e) {
			// Device access failures surface as IllegalArgumentException, the same exception type
			// the converter throws for mapping problems.
			throw new IllegalArgumentException(e);
		}
	}

	// endregion

	// region Methods

	@Override
	public IDFXEnumValue<T> createValue(IDFXTrigger trigger)
	{
		return new EnumValue<>(this, createTriggerArray(trigger), m_cidItem, m_cidItemType, m_memberPath);
	}


	@Override
	public IDFXEnumValue<T> createValue() {
		return createValue(null);
	}

	@Override
	public IDFXReadOnlyEnumValue<T> createReadOnlyValue() {
		return new ReadOnlyEnumValue<>(this, m_cidItem, m_cidItemType, m_memberPath);
	}

	@Override
	public T getDefaultValue() {
		return m_defaultValue;
	}

	@Override
	public T[] values() {
		return m_enumConverter.values();
	}

	@Override
	public IDFXEnumConverter<T> getEnumConverter() {
		return m_enumConverter;
	}

	// endregion

	// region Fields

	private final T					m_defaultValue;
	private final EnumConverter<T>	m_enumConverter;

	// endregion
}
