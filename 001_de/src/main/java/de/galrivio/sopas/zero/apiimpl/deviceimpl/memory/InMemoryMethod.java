/*
 * Models a device method with no behaviour of its own. Argument and result nodes are built from
 * the method type's structs and default values. Invoking the method ignores the arguments and
 * returns a newly built default result.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.typesystem.definition.IMethodInType;

public class InMemoryMethod implements IDAMethod {

	private final IMethodInType m_methodType;
	private final INodeFactory m_nodeFactory;

	public InMemoryMethod(final IMethodInType methodType,
			final INodeFactory nodeFactory) {
		m_methodType = methodType;
		m_nodeFactory = nodeFactory;
	}

	@Override
	public String getName() {
		return m_methodType.getName();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public DAUserLevel getUserLevel() {
		return DAUserLevel.RUN;
	}

	@Override
	public IDANode createArgs() {
		try {
			// A method without a parameter yields null, which callers must treat as having no
			// arguments.
			if (!m_methodType.hasParameter()) {
				return null;
			}
			// Built from the parameter's struct and default value on every call.
			return m_nodeFactory.createNode(
					m_methodType.getParameter().getStruct(),
					m_methodType.getParameter().getDefaultValue());
		} catch (final DAException ex) {
			// A factory failure becomes an unchecked IllegalStateException that names the method
			// and keeps the cause.
			throw new IllegalStateException(new StringBuilder()
					.append("Can't create args for method ").append(getName())
					.toString(), ex);
		}
	}

	@Override
	public IDANode createResult() {
		try {
			// With no return value this returns null, and so does invoke.
			if (!m_methodType.hasReturnValue()) {
				return null;
			}
			return m_nodeFactory.createNode(
					m_methodType.getReturnValue().getStruct(),
					m_methodType.getReturnValue().getDefaultValue());
		} catch (final DAException ex) {
			throw new IllegalStateException(new StringBuilder()
					.append("Can't create result for method ")
					.append(getName()).toString(), ex);
		}
	}

	@Override
	public DAMethodState getMethodState() {
		throw new RuntimeException("Not implemented yet");
	}

	@Override
	public IDANode invoke(final IDANode args) throws DAException {
		// The arguments are ignored; the caller receives the type's default result, or null when
		// none is declared.
		return createResult();
	}

	@Override
	public void interrupt() throws DAException {
		throw new RuntimeException("Not implemented yet");
	}

	@Override
	public void addMethodListener(final DAMethodListener listener) {
		// nothing to do
	}

	@Override
	public void removeMethodListener(final DAMethodListener listener) {
		// nothing to do
	}
}
