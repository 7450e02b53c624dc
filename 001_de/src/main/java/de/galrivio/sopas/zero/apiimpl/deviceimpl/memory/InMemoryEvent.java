/*
 * Represents a device event using only its type description. Listener registration is ignored, so
 * this class notifies no one. A default parameter value is built from the type on request.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.typesystem.definition.IEventOutType;

public class InMemoryEvent implements IDAEvent {

	private final IEventOutType m_eventType;
	private final INodeFactory m_nodeFactory;

	public InMemoryEvent(final IEventOutType eventType,
			final INodeFactory nodeFactory) {
		m_eventType = eventType;
		m_nodeFactory = nodeFactory;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public String getName() {
		return m_eventType.getName();
	}

	@Override
	public void addEventListener(final DAEventListener listener) {
		// nothing to do
	}

	@Override
	public void removeEventListener(final DAEventListener listener) {
		// nothing to do
	}

	@Override
	public IDANode createValue() {
		try {
			// An event without a parameter yields null rather than a node, so callers must handle
			// null.
			if (!m_eventType.hasParameter()) {
				return null;
			}
			// Built from the parameter's struct and default value each time it is called.
			return m_nodeFactory.createNode(
					m_eventType.getParameter().getStruct(),
					m_eventType.getParameter().getDefaultValue());
		} catch (final DAException ex) {
			// A factory failure surfaces as an unchecked IllegalStateException that carries the
			// event name and the original cause.
			throw new IllegalStateException(new StringBuilder()
					.append("Can't create default value for event ")
					.append(getName()).toString(), ex);
		}
	}

}
