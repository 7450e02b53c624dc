/*
 * Keeps the last argument node and result node per method in two maps, each guarded by its own
 * monitor. Setters store the node and notify through the inherited fire methods while still
 * holding the lock. Getters create and store a default node from the method the first time one is
 * requested, so later gets return that same node until a set replaces it.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.util.AbstracMethodRegister;

import java.util.HashMap;
import java.util.Map;

/**
 * The method register stores the registered nodes for all methods called
 * 
 */
final class InMemoryMethodRegister extends AbstracMethodRegister {

	private final Map<IDAMethod, IDANode> m_argumentRegister = new HashMap<IDAMethod, IDANode>();
	private final Map<IDAMethod, IDANode> m_resultRegister = new HashMap<IDAMethod, IDANode>();

	@Override
	public void setArgumentRegister(final IDAMethod method, final IDANode value) {

		synchronized (m_argumentRegister) {
			m_argumentRegister.put(method, value);

			// Listeners run inside the synchronized block, so a slow listener delays all other
			// argument-register access.
			fireArgumentRegisterChanged(method, value);
		}
	}

	@Override
	public IDANode getArgumentRegister(final IDAMethod method) {

		synchronized (m_argumentRegister) {
			IDANode m_value = m_argumentRegister.get(method);
			// A null entry is rebuilt with createArgs, even one stored explicitly by a set. For a
			// method without parameters, createArgs returns null, so the lookup repeats on every
			// call.
			if (m_value == null) {
				m_value = method.createArgs();
				m_argumentRegister.put(method, m_value);
			}

			return m_value;
		}
	}

	@Override
	public void setResultRegister(final IDAMethod method, final IDANode value) {

		synchronized (m_resultRegister) {
			m_resultRegister.put(method, value);

			fireResultRegisterChanged(method, value);
		}
	}

	@Override
	public IDANode getResultRegister(final IDAMethod method) {
		synchronized (m_resultRegister) {
			IDANode m_value = m_resultRegister.get(method);
			// Same rule as for arguments: a null entry is rebuilt with createResult, which is null
			// for methods without a return value.
			if (m_value == null) {
				m_value = method.createResult();
				m_resultRegister.put(method, m_value);
			}

			return m_value;
		}
	}
}
