/*
 * Describes a double-typed device item. On construction it builds the item's default node once and
 * reads both the default number and its min/max attributes into a range. Those probed values are
 * kept for the descriptor's lifetime. The factory methods create writable or read-only value
 * objects bound to the same item and member path.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.IDFXRange;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXDoubleDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXDoubleValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyDoubleValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

final class DoubleDescriptor extends DescriptorBase<Double> implements IDFXDoubleDescriptor {

	// region Construction and destruction

	DoubleDescriptor(IDFXCidItem cidItem, DFXCidItemType cidItemType, String[] memberPath) {
		super(Double.class, cidItem, cidItemType, memberPath);

		// Any DAException while probing is rethrown as IllegalArgumentException, so no descriptor
		// exists without a default and a range.
		try {
			// Probe default value
			IDANode l_defaultNode = createDefaultNode();
			m_defaultValue = l_defaultNode.getNumber().doubleValue();

			// Probe range
			double l_minValue = l_defaultNode.getNumberAttributes().getMinValue().doubleValue();
			double l_maxValue = l_defaultNode.getNumberAttributes().getMaxValue().doubleValue();
			// Both bounds pass through doubleValue(), so attributes of min 0 and max 100 give a
			// range of 0.0 to 100.0 whatever number type the device uses.
			m_range = new Range<>(l_minValue, l_maxValue);
		} catch (DAException e) {
			throw new IllegalArgumentException(e);
		}
	}

	// endregion

	// region Methods

	@Override
	public Double getDefaultValue() {
		return m_defaultValue;
	}

	@Override
	public IDFXRange<Double> getRange() {
		return m_range;
	}

	@Override
	public IDFXDoubleValue createValue(IDFXTrigger trigger) {
		// The optional trigger is turned into an array by the base class helper before it is
		// handed to the new value.
		return new DoubleValue(this, createTriggerArray(trigger), m_cidItem, m_cidItemType, m_memberPath);
	}

	@Override
	public IDFXDoubleValue createValue() {
		return createValue(null);
	}

	@Override
	public IDFXReadOnlyDoubleValue createReadOnlyValue() {
		return new ReadOnlyDoubleValue(this, m_cidItem, m_cidItemType, m_memberPath);
	}

	// endregion

	// region Fields

	private final double		m_defaultValue;
	private final Range<Double>	m_range;

	// endregion

}
