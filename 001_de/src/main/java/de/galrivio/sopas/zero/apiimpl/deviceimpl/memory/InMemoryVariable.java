/*
 * Keeps a device variable's value in memory both as a node and as its serialized bytes, using the
 * shared serializer and the variable's type. The first read creates the default value and
 * serializes it. write replaces the node, re-serializes it and synchronously notifies each
 * registered listener. readAsBytes performs that first read when needed and then copies the raw
 * bytes. Refresh instructions are ignored.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.ArrayList;
import java.util.List;

public class InMemoryVariable implements IDAVariable {
	/**
	 * Null until the first read or write; read treats null as not yet initialized.
	 */
	private IDANode m_variableNode;
	/**
	 * Holds the serialized form of m_variableNode, filled by read and write.
	 */
	private final ByteBuffer m_rawValue;
	private final INodeFactory m_nodeFactory;
	private final IVariableType m_variableType;
	private final ISerializer m_colaSerializer;
	/**
	 * Listeners are kept in registration order; a listener added twice is notified twice, and
	 * remove drops only its first occurrence.
	 */
	private final List<DAVariableListener> m_variableListener;

	public InMemoryVariable(final IVariableType variableType,
			final INodeFactory nodeFactory, final ISerializer colaSerializer) {
		m_nodeFactory = nodeFactory;
		m_variableType = variableType;
		m_colaSerializer = colaSerializer;
		m_rawValue = new ByteBuffer();
		m_variableListener = new ArrayList<DAVariableListener>();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public String getName() {
		return m_variableType.getName();
	}

	@Override
	public void addRefreshInstruction(
			final DARefreshInstruction refreshInstruction)
			throws DAInvalidTypeException {
		// nothing to do
	}

	@Override
	public void removeRefreshInstruction(
			final DARefreshInstruction refreshInstruction)
			throws DAInvalidTypeException {
		// nothing to do
	}

	@Override
	public boolean isEventProvided() {
		// Only UNRELIABLE_EVENT counts as providing events; every other event type reports false.
		if (m_variableType.getProvideEvent() == IVariableType.EventType.UNRELIABLE_EVENT) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isConsistent() {
		return true;
	}

	@Override
	public boolean isSynchron() {
		return true;
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean isReplayActive() {
		return false;
	}

	@Override
	public boolean isWritable() {
		return true;
	}

	@Override
	public DAUserLevel getUserLevel() {
		return DAUserLevel.RUN;
	}

	@Override
	public DAUserLevel getVisibilityUserLevel() {
		return DAUserLevel.RUN;
	}

	@Override
	public void addVariableListener(final DAVariableListener listener) {
		m_variableListener.add(listener);
	}

	@Override
	public void removeVariableListener(final DAVariableListener listener) {
		m_variableListener.remove(listener);
	}

	@Override
	public IDANode read() throws DAException {
		if (m_variableNode == null) {
			// The node is assigned before serializing, so if serialization fails, later reads
			// return this node without retrying serialization.
			m_variableNode = createValue();
			try {
				// Serializing here gives readAsBytes bytes to return even when nothing has been
				// written yet.
				m_colaSerializer.serialize(m_variableNode, m_rawValue,
						m_variableType.getType());
			} catch (final SerializerException e) {
				throw new DAException(e);
			}
		}
		return m_variableNode;
	}

	@Override
	public byte[] readAsBytes() throws DAException {
		if (m_variableNode == null) {
			read();
		}

		final byte l_result[] = new byte[m_rawValue.getSize()];
		// Callers receive their own copy of the raw bytes.
		m_rawValue.copyInto(l_result, 0, 0, l_result.length);
		return l_result;
	}

	@Override
	public void write(final IDANode value) throws DAException {

		try {
			// Assigned before serializing, so a failed serialization leaves the new node stored
			// and no listener notified.
			m_variableNode = value;
			m_colaSerializer.serialize(m_variableNode, m_rawValue,
					m_variableType.getType());

			// Listeners run on the writer's thread. A listener must not add or remove listeners on
			// this variable from valueChanged, because the for-each over the ArrayList would then
			// throw ConcurrentModificationException.
			for (final DAVariableListener l_variableListener : m_variableListener) {
				l_variableListener.valueChanged(this, m_variableNode);
			}

		} catch (final SerializerException e) {
			throw new DAException(e);
		}
	}

	@Override
	public IDANode createValue() {
		try {
			// Uses the description's default value when one exists, otherwise the node factory's
			// own default for the type.
			if (m_variableType.hasDefaultValue()) {
				return m_nodeFactory.createNode(m_variableType.getType(),
						m_variableType.getDefaultValue());
			}

			return m_nodeFactory.createNode(m_variableType.getType());
		} catch (final DAException e) {
			// A factory failure becomes an unchecked IllegalStateException that names the variable
			// and keeps the cause.
			throw new IllegalStateException(new StringBuilder()
					.append("Can't create default value for variable ")
					.append(getName()).toString(), e);
		}
	}
}
