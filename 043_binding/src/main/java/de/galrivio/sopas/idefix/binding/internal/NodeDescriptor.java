/*
 * Describes a structured value of type T that a node converter maps to and from device nodes. At
 * construction it builds a default node, keeps the converter and derives the default T from that
 * node. It hands out writable and read-only node values that share this descriptor's item, item
 * type and member path. It converts single values in either direction, and builds a fresh default
 * node when no target node is given.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.converter.DFXNodeConverter;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNodeDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXNodeValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyNodeValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

/**
 * Class representing the descriptor for a structured node.
 */
final class NodeDescriptor<T> extends DescriptorBase<T> implements IDFXNodeDescriptor<T> {

	/**
	 * The default value.
	 */
	private final T m_defaultValue;

	/**
	 * The node converter.
	 */
	private final DFXNodeConverter<T> m_nodeConverter;

	/**
	 * Constructor.
	 */
	NodeDescriptor(final Class<T> clazz, final DFXNodeConverter<T> nodeConverter, final IDFXCidItem cidItem,
			final DFXCidItemType cidItemType, final String... memberPath) {
		super(clazz, cidItem, cidItemType, memberPath);
		// Both final fields are assigned inside the try block. A DAException while building the
		// default node becomes an IllegalArgumentException, so no descriptor is created.
		try {
			final IDANode l_defaultNode = createDefaultNode();
			m_nodeConverter = nodeConverter;
			m_defaultValue = nodeConverter.extractFromNode(l_defaultNode);
		} catch (final DAException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNodeDescriptor#createValue(de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger)
	 */
	@Override
	public IDFXNodeValue<T> createValue(final IDFXTrigger trigger) {
		// Each call creates a new, independent value object, so values made from one descriptor do
		// not share state.
		return new NodeValue<>(this, createTriggerArray(trigger), m_cidItem, m_cidItemType, m_memberPath);
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNodeDescriptor#createValue()
	 */
	@Override
	public IDFXNodeValue<T> createValue() {
		// The cast selects the single-trigger overload and passes no trigger.
		return createValue((IDFXTrigger)null);
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNodeDescriptor#createReadOnlyValue()
	 */
	@Override
	public IDFXReadOnlyNodeValue<T> createReadOnlyValue() {
		return new ReadOnlyNodeValue<>(this, m_cidItem, m_cidItemType, m_memberPath);
	}

	/**
	 * @see de.galrivio.sopas.idefix.binding.api.descriptors.IDFXNodeDescriptor#getDefaultValue()
	 */
	@Override
	public T getDefaultValue() {
		return m_defaultValue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void convertToNode(final T value, final IDANode targetNode) {
		// The converter writes into the caller's node in place; no new node is created.
		m_nodeConverter.writeIntoNode(value, targetNode);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDANode convertToNode(final T value) {
		try {
			// Each call starts from a fresh default node, so any part the converter does not write
			// keeps its default content. A DAException is rethrown as an unchecked
			// RuntimeException.
			final IDANode l_defaultNode = createDefaultNode();
			convertToNode(value, l_defaultNode);
			return l_defaultNode;
		} catch (final DAException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T convertFromNode(final IDANode sourceNode) {
		return m_nodeConverter.extractFromNode(sourceNode);
	}
}
