/*
 * Builds typed value descriptors for device items named by string. Each getter first resolves the
 * name to a variable, method or event of the device according to the item type. It then wraps that
 * item, the type and the member path in the matching descriptor class. The availability checks are
 * passed straight to the device, and no descriptor is cached, so each call yields a new object.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.IDFXDevice;
import de.galrivio.sopas.idefix.binding.api.converter.DFXNodeConverter;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXBigIntegerDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXBooleanDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXDescriptorFactory;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXDoubleDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXEnumDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXFloatDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXIntegerDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXLongDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNodeDescriptor;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXStringDescriptor;

public class DescriptorFactory implements IDFXDescriptorFactory {

	/**
	 * Device used for every item lookup and availability check.
	 */
	private final IDFXDevice m_device;

	public DescriptorFactory(final IDFXDevice device) {
		this.m_device = device;
	}

	/**
	 * The member path is passed on as given; DescriptorBase turns null into an empty path, which
	 * addresses the item's root node.
	 */
	@Override
	public IDFXIntegerDescriptor getInteger(final DFXCidItemType cidItemType, final String cidItemName,
			final String... memberPath) {
		return new IntegerDescriptor(resolveCidItem(cidItemName, cidItemType), cidItemType, memberPath);
	}

	@Override
	public IDFXBigIntegerDescriptor getBigInteger(final DFXCidItemType cidItemType, final String cidItemName,
			final String... memberPath) {
		return new BigIntegerDescriptor(resolveCidItem(cidItemName, cidItemType), cidItemType, memberPath);
	}

	@Override
	public IDFXDoubleDescriptor getDouble(final DFXCidItemType cidItemType, final String cidItemName,
			final String... memberPath) {
		return new DoubleDescriptor(resolveCidItem(cidItemName, cidItemType), cidItemType, memberPath);
	}

	@Override
	public IDFXFloatDescriptor getFloat(final DFXCidItemType cidItemType, final String cidItemName,
			final String... memberPath) {
		return new FloatDescriptor(resolveCidItem(cidItemName, cidItemType), cidItemType, memberPath);
	}

	@Override
	public IDFXLongDescriptor getLong(final DFXCidItemType cidItemType, final String cidItemName,
			final String... memberPath) {
		return new LongDescriptor(resolveCidItem(cidItemName, cidItemType), cidItemType, memberPath);
	}

	@Override
	public IDFXStringDescriptor getString(final DFXCidItemType cidItemType, final String cidItemName,
			final String... memberPath) {
		return new StringDescriptor(resolveCidItem(cidItemName, cidItemType), cidItemType, memberPath);
	}

	@Override
	public IDFXBooleanDescriptor getBoolean(final DFXCidItemType cidItemType, final String cidItemName,
			final String... memberPath) {
		return new BooleanDescriptor(resolveCidItem(cidItemName, cidItemType), cidItemType, memberPath);
	}

	/**
	 * Same item resolution as the other getters; only the extra enum class argument is added for
	 * the descriptor.
	 */
	@Override
	public <T extends Enum<T>> IDFXEnumDescriptor<T> getEnum(final Class<T> enumClass, final DFXCidItemType cidItemType,
			final String cidItemName,
			final String... memberPath) {
		return new EnumDescriptor<T>(enumClass, resolveCidItem(cidItemName, cidItemType), cidItemType, memberPath);
	}

	/**
	 * The converter and custom class go to the descriptor; resolution of the item is the same as
	 * for the primitive getters.
	 */
	@Override
	public <T> IDFXNodeDescriptor<T> getNode(final Class<T> customClass, final DFXNodeConverter<T> nodeConverter,
			final DFXCidItemType cidItemType, final String cidItemName,
			final String... memberPath) {
		return new NodeDescriptor<T>(customClass, nodeConverter, resolveCidItem(cidItemName, cidItemType), cidItemType,
				memberPath);
	}

	/**
	 * Lets callers check a name before asking for a descriptor, since resolveCidItem does no check
	 * of its own.
	 */
	@Override
	public boolean isVariableAvailable(final String variableName) {
		return m_device.isVariableAvailable(variableName);
	}

	@Override
	public boolean isMethodAvailable(final String methodName) {
		return m_device.isMethodAvailable(methodName);
	}

	@Override
	public boolean isEventAvailable(String eventName) {
		return m_device.isEventAvailable(eventName);
	}

	/**
	 * Maps a name and item type to the device's item; the lookup result is not checked here, so
	 * whatever the device returns, including null, ends up in the descriptor.
	 */
	private final IDFXCidItem resolveCidItem(final String cidItemName, final DFXCidItemType cidItemType) {
		switch (cidItemType) {
			case VARIABLE:
				return m_device.getVariable(cidItemName);
			// Parameter and result descriptors both refer to the method itself; DescriptorBase
			// later picks createParameter or createResult from the item type.
			case METHOD_PARAMETER:
				return m_device.getMethod(cidItemName);
			case METHOD_RESULT:
				return m_device.getMethod(cidItemName);
			case EVENT:
				return m_device.getEvent(cidItemName);
			// Any other item type yields a null item.
			default:
				return null;
		}
	}

}
